/*
 * Builds the body of a voucher redemption: the api key, the voucher code, the user id as a
 * primitive int, and the Firebase instance token read when the object is created.
 */
package com.zenrinex.darttaxi.rider.models;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.annotations.SerializedName;

public class RedeemVoucherRequest {

    @SerializedName("api_key")
    private final String api_key;

    @SerializedName("user_id")
    private final int user_id;

    @SerializedName("code")
    private final String code;

    @SerializedName("token")
    private final String token;

    public String currToken = FirebaseInstanceId.getInstance().getToken();

    public RedeemVoucherRequest(final String api_key,
                                final int user_id,
                                final String code) {

        this.api_key = api_key;
        this.user_id = user_id;
        this.code = code;
        // currToken was set by its initializer before this body ran, so the token is copied here.
        this.token = currToken;

    }

}
