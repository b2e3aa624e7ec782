/*
 * Request body for a payment amount. It carries the API key, the user id, a double amount, a
 * currency string and the Firebase token taken at construction.
 */
package com.zenrinex.darttaxi.rider.models;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.annotations.SerializedName;

public class GatewayRequest {
    public String currToken = FirebaseInstanceId.getInstance().getToken();

    @SerializedName("api_key")
    private final String api_key;

    @SerializedName("token")
    private final String token;

    @SerializedName("user_id")
    private final String user_id;

    /**
     * amount is a binary double, so a value like 10.10 is carried as the nearest double and
     * serialized from that.
     */
    @SerializedName("amount")
    private final double amount;

    @SerializedName("currency")
    private final String currency;

    public GatewayRequest(String api_key, String user_id, double amount, String currency) {
        this.api_key = api_key;
        this.token = currToken;
        this.user_id = user_id;
        this.amount = amount;
        this.currency = currency;
    }
}
