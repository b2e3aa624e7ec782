/*
 * Builds the request body for a trip's price. The constructor fetches the instance-id token once,
 * keeps it in currToken and sends the same value under "token" together with trip_id.
 */
package com.zenrinex.darttaxi.rider.models;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.annotations.SerializedName;

public class TaxiPriceRequest {
    @SerializedName("api_key")
    private final String api_key;
    @SerializedName("trip_id")
    private final Integer trip_id;
    @SerializedName("token")
    private final String token;
    public String currToken;

    public TaxiPriceRequest(String api_key, Integer trip_id) {
        currToken = FirebaseInstanceId.getInstance().getToken();
        this.api_key = api_key;
        this.trip_id = trip_id;
        this.token = currToken;
    }
}
