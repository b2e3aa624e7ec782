/*
 * Builds the JSON body for a profile lookup keyed by email instead of user id, adding the api key
 * and the Firebase instance token read when the object is created.
 */
package com.zenrinex.darttaxi.rider.models;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.annotations.SerializedName;

public class ProfileRequest {

    @SerializedName("api_key")
    private final String api_key;

    @SerializedName("email")
    private final String email;

    @SerializedName("token")
    private final String token;

    public String currToken = FirebaseInstanceId.getInstance().getToken();

    public ProfileRequest(final String api_key,
                          final String email) {

        this.api_key = api_key;
        this.email = email;
        this.token = this.currToken;

    }

}
