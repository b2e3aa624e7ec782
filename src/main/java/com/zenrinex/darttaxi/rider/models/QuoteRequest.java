/*
 * Builds a quote request body from two coordinate pairs, p_lat/p_long and d_lat/d_long, and their
 * address strings p_add and d_add. It also holds a numeric user id, the api key and the Firebase
 * instance token captured when the object is created.
 */
package com.zenrinex.darttaxi.rider.models;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.annotations.SerializedName;

public class QuoteRequest {

    @SerializedName("api_key")
    private final String api_key;

    @SerializedName("token")
    private final String token;

    /**
     * This is a boxed Integer, so the constructor accepts null, and getUserId is the only place
     * where that matters.
     */
    @SerializedName("user_id")
    private final Integer user_id;

    @SerializedName("p_lat")
    private final Double p_lat;

    @SerializedName("p_long")
    private final Double p_long;

    @SerializedName("d_lat")
    private final Double d_lat;

    @SerializedName("d_long")
    private final Double d_long;

    @SerializedName("p_add")
    private final String p_add;

    @SerializedName("d_add")
    private final String d_add;

    public String currToken = FirebaseInstanceId.getInstance().getToken();

    public QuoteRequest(final String api_key,
                        final Integer user_id,
                        final Double p_lat,
                        final Double p_long,
                        final Double d_lat,
                        final Double d_long,
                        final String p_add,
                        final String d_add) {


        this.api_key = api_key;
        // currToken is already filled here because instance initializers run before the
        // constructor body.
        this.token = currToken;
        this.user_id = user_id;
        this.p_lat = p_lat;
        this.p_long = p_long;
        this.d_lat = d_lat;
        this.d_long = d_long;
        this.p_add = p_add;
        this.d_add = d_add;

    }

    /**
     * Auto-unboxes user_id into an int, so calling this on a request built with a null user_id
     * throws a NullPointerException.
     */
    public int getUserId() {
        return user_id;
    }

}
