/*
 * Request body for phone verification. It sends the api key, the phone number under phone_no and
 * an integer result. It also sends a Firebase device token fetched once in the constructor.
 */
package com.zenrinex.darttaxi.rider.models;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.annotations.SerializedName;

public class VerificationRequest {
    @SerializedName("api_key")
    private final String api_key;
    @SerializedName("phone_no")
    private final String phone;
    @SerializedName("result")
    private final Integer result;
    @SerializedName("token")
    private final String token;
    /**
     * Public copy of the token; Gson serializes it too, under currToken.
     */
    public String currToken;

    public VerificationRequest(String api_key, String phone, Integer result) {
        FirebaseInstanceId fii = FirebaseInstanceId.getInstance();
        this.currToken = fii.getToken();

        this.api_key = api_key;
        this.phone = phone;
        this.result = result;
        this.token = currToken;
    }
}
