/*
 * Builds a second form of requote body. It keeps RequoteRequest's quote_id and pickup but replaces
 * the three counts with a duration string and three ints, bn, tt and kb, alongside the api key.
 */
package com.zenrinex.darttaxi.rider.models;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.annotations.SerializedName;

public class RequoteRequest2 {

    @SerializedName("api_key")
    private final String api_key;

    @SerializedName("quote_id")
    private final int quote_id;

    @SerializedName("pickup")
    private final String pickup;

    @SerializedName("duration")
    private final String duration;

    /**
     * The field named bn is written under the JSON key "country_brunei", while tt and kb keep
     * their own names.
     */
    @SerializedName("country_brunei")
    private final int bn;

    @SerializedName("tt")
    private final int tt;

    @SerializedName("kb")
    private final int kb;


    public String currToken = FirebaseInstanceId.getInstance().getToken();

    /**
     * All three trailing ints are primitives, so callers must always supply a number for each.
     */
    public RequoteRequest2(final String api_key,
                           final int quote_id,
                           final String pickup,
                           final String duration,
                           final int bn,
                           final int tt,
                           final int kb) {


        this.api_key = api_key;
        this.quote_id = quote_id;
        this.pickup = pickup;
        this.duration = duration;
        this.bn = bn;
        this.tt = tt;
        this.kb = kb;

    }

}
