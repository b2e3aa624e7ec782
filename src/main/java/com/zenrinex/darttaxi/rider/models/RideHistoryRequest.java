/*
 * Builds the request body that asks for a user's ride history. The constructor reads the
 * instance-id token once, keeps it in currToken and copies it into the serialized token field, so
 * both hold the same value.
 */
package com.zenrinex.darttaxi.rider.models;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.annotations.SerializedName;

public class RideHistoryRequest {
    @SerializedName("api_key")
    private final String api_key;
    @SerializedName("token")
    private final String token;
    @SerializedName("user_id")
    private final String user_id;
    public String currToken;

    public RideHistoryRequest(String api_key, String user_id) {
        currToken = FirebaseInstanceId.getInstance().getToken();
        this.api_key = api_key;
        this.token = currToken;
        this.user_id = user_id;
    }
}
