/*
 * Builds a request body carrying the key and a string user id. The constructor reads the
 * instance-id token once into currToken and copies it into the serialized token field.
 */
package com.zenrinex.darttaxi.rider.models;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.annotations.SerializedName;

public class UpcomingRequest {
    @SerializedName("api_key")
    private final String api_key;
    @SerializedName("user_id")
    private final String user_id;
    @SerializedName("token")
    private final String token;
    public String currToken;

    public UpcomingRequest(String api_key, String user_id) {
        currToken = FirebaseInstanceId.getInstance().getToken();
        this.api_key = api_key;
        this.user_id = user_id;
        this.token = currToken;
    }
}
