/*
 * Builds a promotions request body from the api key and user id passed to the constructor, each
 * written under its @SerializedName key.
 */
package com.zenrinex.darttaxi.rider.models;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.annotations.SerializedName;

public class PromoRequest {

    @SerializedName("api_key")
    private final String api_key;

    @SerializedName("user_id")
    private final String user_id;

    public String currToken = FirebaseInstanceId.getInstance().getToken();

    public PromoRequest(final String api_key,
                        final String user_id) {


        this.api_key = api_key;
        this.user_id = user_id;

    }

}
