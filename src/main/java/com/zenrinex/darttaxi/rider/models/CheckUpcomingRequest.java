/*
 * Request body naming one trip to check, sent with the API key and the Firebase token read when
 * the object is constructed.
 */
package com.zenrinex.darttaxi.rider.models;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.annotations.SerializedName;

public class CheckUpcomingRequest {
    public String currToken = FirebaseInstanceId.getInstance().getToken();

    @SerializedName("api_key")
    private final String api_key;

    @SerializedName("token")
    private final String token;

    @SerializedName("trip_id")
    private final Integer trip_id;

    public CheckUpcomingRequest(String api_key, Integer trip_id){
        this.api_key = api_key;
        // currToken's initializer runs before the constructor body, so its value is already
        // available here.
        this.token = currToken;
        this.trip_id = trip_id;
    }
}
