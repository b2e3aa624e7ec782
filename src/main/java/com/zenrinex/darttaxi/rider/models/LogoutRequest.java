/*
 * Builds the JSON body of a logout call from the caller's api key and user id, plus the device's
 * Firebase instance token read once when the object is created.
 */
package com.zenrinex.darttaxi.rider.models;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.annotations.SerializedName;

public class LogoutRequest {

    @SerializedName("api_key")
    private final String api_key;

    @SerializedName("user_id")
    private final String user_id;

    @SerializedName("token")
    private final String token;

    public String currToken = FirebaseInstanceId.getInstance().getToken();

    public LogoutRequest(final String api_key,
                         final String user_id) {

        this.api_key = api_key;
        this.user_id = user_id;
        // Instance initializers run before the constructor body, so currToken is already set here.
        // It can be null if Firebase has not yet issued a token.
        this.token = this.currToken;

    }

}
