/*
 * Request body for a password change. It carries the api key, email, old and new passwords, and
 * the Firebase token obtained at construction.
 */
package com.zenrinex.darttaxi.rider.models;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.annotations.SerializedName;

public class ChangePasswordRequest {

    @SerializedName("api_key")
    private final String api_key;

    @SerializedName("token")
    private final String token;

    /**
     * Public and unannotated, so Gson's default settings also write it, under the key "currToken".
     */
    public String currToken = FirebaseInstanceId.getInstance().getToken();

    @SerializedName("email")
    private final String email;

    @SerializedName("old_password")
    private final String old_password;

    @SerializedName("new_password")
    private final String new_password;

    public ChangePasswordRequest(String api_key, String email, String old_password, String new_password) {

        this.api_key = api_key;
        this.email = email;
        this.old_password = old_password;
        this.new_password = new_password;
        this.token = currToken;
    }
}
