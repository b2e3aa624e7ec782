/*
 * Holds an API key and an int user id set by the constructor, plus a Firebase token read at
 * construction. The class has no getters.
 */
package com.zenrinex.darttaxi.rider.models;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.annotations.SerializedName;

public class LocationResponse {
    public String currToken = FirebaseInstanceId.getInstance().getToken();

    @SerializedName("api_key")
    private final String api_key;

    @SerializedName("user_id")
    private final int user_id;

    public LocationResponse(String api_key, int user_id){
        this.api_key = api_key;
        this.user_id = user_id;
    }
}
