/*
 * Request body for verifying a changed phone number. It carries the api key, email, country code,
 * phone number and the Firebase token.
 */
package com.zenrinex.darttaxi.rider.models;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.annotations.SerializedName;

public class ChangeNumberVerification {

    @SerializedName("api_key")
    private final String api_key;

    @SerializedName("token")
    private final String token;

    public String currToken = FirebaseInstanceId.getInstance().getToken();

    @SerializedName("email")
    private final String email;

    @SerializedName("country_code")
    private final String country_code;

    @SerializedName("phone_no")
    private final String phone_no;

    public ChangeNumberVerification(String api_key, String email, String country_code, String phone_no) {

        this.api_key = api_key;
        this.email = email;
        this.country_code = country_code;
        this.phone_no = phone_no;
        // token is assigned last, but currToken was already set by its initializer before this
        // body ran, so the order of assignments here does not matter.
        this.token = currToken;
    }
}
