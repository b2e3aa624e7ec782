/*
 * Request body holding the API key, the account email and the Firebase token read when the object
 * is constructed; getEmail reads the email back.
 */
package com.zenrinex.darttaxi.rider.models;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.annotations.SerializedName;

public class ForgetPassword {
    public String currToken = FirebaseInstanceId.getInstance().getToken();

    @SerializedName("api_key")
    private final String api_key;

    @SerializedName("email")
    private final String email;

    @SerializedName("token")
    private final String token;

    public ForgetPassword(String api_key, String email){
        this.api_key = api_key;
        this.email = email;
        // Set from currToken, whose initializer has already run.
        this.token = currToken;
    }

    public String getEmail() {
        return email;
    }
}
