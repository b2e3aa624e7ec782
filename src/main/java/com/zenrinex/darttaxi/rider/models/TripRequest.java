/*
 * Builds a request body that sends a quote_id together with type_id, payment_id, use_wallet and
 * notes. The constructor reads the instance-id token once and stores it both in currToken and in
 * the serialized token field.
 */
package com.zenrinex.darttaxi.rider.models;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.annotations.SerializedName;

public class TripRequest {
    @SerializedName("api_key")
    private final String api_key;
    @SerializedName("token")
    private final String token;
    @SerializedName("quote_id")
    private final Integer quote_id;
    public String currToken;
    @SerializedName("type_id")
    private final Integer type_id;
    @SerializedName("payment_id")
    private final Integer payment_id;
    /**
     * use_wallet is a primitive int, while type_id and payment_id are boxed Integers that may be
     * null.
     */
    @SerializedName("use_wallet")
    private final int use_wallet;
    @SerializedName("notes")
    private final String notes;

    public TripRequest(String api_key, Integer quote_id, Integer type_id, Integer payment_id, int use_wallet, String notes) {
        currToken = FirebaseInstanceId.getInstance().getToken();
        this.api_key = api_key;
        this.token = currToken;
        this.quote_id = quote_id;
        this.type_id = type_id;
        this.payment_id = payment_id;
        this.use_wallet = use_wallet;
        this.notes = notes;
    }
}
