/*
 * Request body asking for the status of one trip. It holds the API key and the user and trip ids,
 * and the Firebase token is filled in when the object is built.
 */
package com.zenrinex.darttaxi.rider.models;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.annotations.SerializedName;

public class CheckTripStatusRequest {
    public String currToken = FirebaseInstanceId.getInstance().getToken();

    @SerializedName("api_key")
    private final String api_key;

    @SerializedName("user_id")
    private final Integer user_id;

    @SerializedName("trip_id")
    private final Integer trip_id;

    /**
     * Field initializers run in textual order, so currToken, declared above, is already set when
     * this field copies it.
     */
    @SerializedName("token")
    private final String token = currToken;

    public CheckTripStatusRequest(String api_key, Integer user_id, Integer trip_id) {
        this.api_key = api_key;
        this.user_id = user_id;
        this.trip_id = trip_id;
    }
}
