/*
 * Request body that cancels an upcoming trip by trip_id, with the api key, the rider id, one
 * reason string and the Firebase token read during construction.
 */
package com.zenrinex.darttaxi.rider.models;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.annotations.SerializedName;

public class CancelUpcomingRequest {

    @SerializedName("api_key")
    private final String api_key;

    @SerializedName("token")
    private final String token;

    public String currToken = FirebaseInstanceId.getInstance().getToken();

    /**
     * The JSON key is "rider_id"; the Java name user_id does not appear in the output.
     */
    @SerializedName("rider_id")
    private final String user_id;

    @SerializedName("trip_id")
    private final int trip_id;

    @SerializedName("cancel_reason")
    private final String cancel_reason;

    public CancelUpcomingRequest(String api_key, String user_id, int trip_id, String cancel_reason) {

        this.api_key = api_key;
        this.token = currToken;
        this.user_id = user_id;
        this.trip_id = trip_id;
        this.cancel_reason = cancel_reason;
    }
}
