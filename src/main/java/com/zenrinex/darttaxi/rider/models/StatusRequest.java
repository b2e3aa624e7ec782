/*
 * Builds a request body that pairs the key with a user id, sent as a string under "user_id"; it
 * fetches no token.
 */
package com.zenrinex.darttaxi.rider.models;

import com.google.gson.annotations.SerializedName;

public class StatusRequest {
    @SerializedName("api_key")
    private final String api_key;
    @SerializedName("user_id")
    private final String user_id;

    public StatusRequest(String api_key, String user_id) {
        this.api_key = api_key;
        this.user_id = user_id;
    }
}
