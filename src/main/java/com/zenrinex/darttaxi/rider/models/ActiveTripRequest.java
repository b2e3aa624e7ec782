/*
 * Request body that Gson writes with the api key, the Firebase instance token and the user id
 * under the annotated keys.
 */
package com.zenrinex.darttaxi.rider.models;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.annotations.SerializedName;

public class ActiveTripRequest {

    @SerializedName("api_key")
    private final String api_key;

    @SerializedName("token")
    private final String token;

    public String currToken = FirebaseInstanceId.getInstance().getToken();

    @SerializedName("user_id")
    private final String user_id;

    public ActiveTripRequest(String api_key, String user_id) {

        this.api_key = api_key;
        // currToken's initializer runs before this constructor body, so token takes the value
        // fetched at construction.
        this.token = currToken;
        this.user_id = user_id;
    }
}
