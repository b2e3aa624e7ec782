/*
 * Builds the login request body, carrying the key, email and password under their JSON keys.
 */
package com.zenrinex.darttaxi.rider.models;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.annotations.SerializedName;

public class RiderLogin {
    @SerializedName("api_key")
    private final String api_key;
    @SerializedName("email")
    private final String email;
    @SerializedName("password")
    private final String password;
    /**
     * Set by a field initializer when the object is created; the class copies it into no annotated
     * field.
     */
    public String currToken = FirebaseInstanceId.getInstance().getToken();

    public RiderLogin(String api_key, String email, String password) {
        this.api_key = api_key;
        this.email = email;
        this.password = password;
    }
}
