/*
 * Request body holding the API key, the user id and the Firebase token read at construction.
 */
package com.zenrinex.darttaxi.rider.models;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.annotations.SerializedName;

public class DriverMarkerRequest {
    public String currToken = FirebaseInstanceId.getInstance().getToken();

    @SerializedName("api_key")
    private final String api_key;

    @SerializedName("user_id")
    private final int user_id;

    @SerializedName("token")
    private final String token;

    public DriverMarkerRequest(String api_key, Integer userId) {
        this.api_key = api_key;
        // userId is an Integer unboxed into the int field, so passing null throws
        // NullPointerException here.
        this.user_id = userId;
        this.token = currToken;
    }

    public int getUserId() {
        return user_id;
    }
}
