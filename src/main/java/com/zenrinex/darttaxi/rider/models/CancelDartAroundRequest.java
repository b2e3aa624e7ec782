/*
 * Request body that cancels a trip by its trip_id. It sends the api key, the Firebase token taken
 * at construction and the rider's id.
 */
package com.zenrinex.darttaxi.rider.models;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.annotations.SerializedName;

public class CancelDartAroundRequest {

    @SerializedName("api_key")
    private final String api_key;

    @SerializedName("token")
    private final String token;

    public String currToken = FirebaseInstanceId.getInstance().getToken();

    /**
     * Sent under the key "rider_id", although the field and argument are named user_id.
     */
    @SerializedName("rider_id")
    private final String user_id;

    @SerializedName("trip_id")
    private final int trip_id;

    public CancelDartAroundRequest(String api_key, String user_id, int trip_id) {

        this.api_key = api_key;
        this.token = currToken;
        this.user_id = user_id;
        this.trip_id = trip_id;

    }
}
