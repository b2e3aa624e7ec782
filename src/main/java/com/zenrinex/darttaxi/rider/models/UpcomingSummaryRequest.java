/*
 * Request body for an upcoming-ride summary, serialized by Gson with each field under its
 * SerializedName key. The constructor copies every argument into a field. The one exception is the
 * token, which it reads from Firebase Instance ID once, so the request carries whatever token that
 * call returned when the object was built.
 */
package com.zenrinex.darttaxi.rider.models;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.annotations.SerializedName;

public class UpcomingSummaryRequest {
    @SerializedName("api_key")
    private final String api_key;
    @SerializedName("token")
    private final String token;
    @SerializedName("quote_id")
    private final Integer quote_id;
    @SerializedName("type_id")
    private final Integer type_id;
    @SerializedName("payment_id")
    private final Integer payment_id;
    @SerializedName("use_wallet")
    private final String use_wallet;
    @SerializedName("notes")
    private final String notes;
    @SerializedName("pickup_time")
    private final String pickup_time;
    /**
     * Public copy of the token read in the constructor; being non-transient and unannotated, Gson
     * also writes it under the key currToken.
     */
    public String currToken;

    public UpcomingSummaryRequest(String api_key, Integer quote_id, Integer type_id, Integer payment_id, String use_wallet, String notes, String pickup_time) {
        FirebaseInstanceId fii = FirebaseInstanceId.getInstance();
        this.currToken = fii.getToken();

        this.api_key = api_key;
        this.token = currToken;
        this.quote_id = quote_id;
        this.type_id = type_id;
        this.payment_id = payment_id;
        this.use_wallet = use_wallet;
        this.notes = notes;
        this.pickup_time = pickup_time;
    }
}
