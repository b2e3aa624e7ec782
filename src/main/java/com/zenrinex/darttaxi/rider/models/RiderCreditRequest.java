/*
 * Builds the request body for a rider's credit balance; the id is sent under the key "rider_id"
 * even though the field is named user_id.
 */
package com.zenrinex.darttaxi.rider.models;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.annotations.SerializedName;

public class RiderCreditRequest {
    @SerializedName("api_key")
    private final String api_key;
    @SerializedName("rider_id")
    private final int user_id;
    @SerializedName("token")
    private final String token;
    /**
     * Field initializers run before the constructor body, so currToken already holds the token
     * when it is copied into token.
     */
    public String currToken = FirebaseInstanceId.getInstance().getToken();

    /**
     * riderId is unboxed into an int, so a null argument throws NullPointerException.
     */
    public RiderCreditRequest(String api_key, Integer riderId) {
        this.api_key = api_key;
        this.user_id = riderId;
        this.token = currToken;
    }

    public int getUserId() {
        return user_id;
    }
}
