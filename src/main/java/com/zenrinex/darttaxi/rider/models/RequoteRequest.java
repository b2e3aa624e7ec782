/*
 * Builds a requote body for an existing quote, identified by the primitive int quote_id. It holds
 * a pickup string, the counts pax, bag and baby_seat, and the api key.
 */
package com.zenrinex.darttaxi.rider.models;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.annotations.SerializedName;

public class RequoteRequest {

    @SerializedName("api_key")
    private final String api_key;

    @SerializedName("quote_id")
    private final int quote_id;

    @SerializedName("pickup")
    private final String pickup;

    /**
     * These counts are primitive ints, so they can never be null and always appear in the JSON as
     * numbers.
     */
    @SerializedName("pax")
    private final int pax;

    @SerializedName("bag")
    private final int bag;

    @SerializedName("baby_seat")
    private final int baby_seat;

    public String currToken = FirebaseInstanceId.getInstance().getToken();

    public RequoteRequest(final String api_key,
                          final int quote_id,
                          final String pickup,
                          final int pax,
                          final int bag,
                          final int baby_seat) {


        this.api_key = api_key;
        this.quote_id = quote_id;
        this.pickup = pickup;
        this.pax = pax;
        this.bag = bag;
        this.baby_seat = baby_seat;

    }

}
