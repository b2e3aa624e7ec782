/*
 * Login request body holding the API key, email, password and the Firebase token read when the
 * object is built. Values are stored as given, with no checks.
 */
package com.zenrinex.darttaxi.rider.models;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.annotations.SerializedName;

public class LoginRequest {
    public String currToken = FirebaseInstanceId.getInstance().getToken();

    @SerializedName("api_key")
    private final String api_key;

    @SerializedName("email")
    private final String email;

    @SerializedName("password")
    private final String password;

    @SerializedName("token")
    private final String token;

    public LoginRequest(String api_key, String email, String password){
        this.api_key = api_key;
        this.email = email;
        this.password = password;
        // Field initializers run before the constructor body, so currToken is already set here.
        this.token = currToken;
    }
}
