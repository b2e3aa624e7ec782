/*
 * Request body that asks about one trip by id, with the api key and the Firebase token.
 */
package com.zenrinex.darttaxi.rider.models;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.annotations.SerializedName;

public class CheckTripRequest {

    @SerializedName("api_key")
    private final String api_key;

    @SerializedName("token")
    private final String token;

    public String currToken = FirebaseInstanceId.getInstance().getToken();

    /**
     * A boxed Integer, so a null id is accepted here, and Gson's default settings then omit the
     * key.
     */
    @SerializedName("trip_id")
    private final Integer trip_id;


    public CheckTripRequest(String api_key, Integer trip_id) {

        this.api_key = api_key;
        this.token = currToken;
        this.trip_id = trip_id;

    }
}
