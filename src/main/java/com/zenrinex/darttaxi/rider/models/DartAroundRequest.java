/*
 * Request body carrying the API key, the user id as a String, and the Firebase token taken when
 * the object is constructed.
 */
package com.zenrinex.darttaxi.rider.models;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.annotations.SerializedName;

public class DartAroundRequest {
    public String currToken = FirebaseInstanceId.getInstance().getToken();

    @SerializedName("api_key")
    private final String api_key;

    @SerializedName("user_id")
    private final String user_id;

    @SerializedName("token")
    private final String token;

    public DartAroundRequest(String api_key, String user_id) {
        this.api_key = api_key;
        this.user_id = user_id;
        // token copies currToken, which its initializer set before this constructor body runs.
        this.token = currToken;
    }
}
