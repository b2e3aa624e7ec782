/*
 * Request body that cancels a quoted trip. It sends the api key, the Firebase token captured when
 * the object is built, the rider id, the quote id and the cancellation reasons.
 */
package com.zenrinex.darttaxi.rider.models;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.annotations.SerializedName;

public class CancelTripRequest {

    @SerializedName("api_key")
    private final String api_key;

    @SerializedName("token")
    private final String token;

    public String currToken = FirebaseInstanceId.getInstance().getToken();

    /**
     * Serialized as "rider_id", not under the field name.
     */
    @SerializedName("rider_id")
    private final String user_id;

    @SerializedName("quote_id")
    private final int quote_id;

    @SerializedName("cancel_reason")
    private final String cancel_reason;

    /**
     * Sent next to cancel_reason; when it is null, Gson's default settings leave the key out.
     */
    @SerializedName("reason_other")
    private final String reason_other;

    public CancelTripRequest(String api_key, String user_id, int quote_id, String cancel_reason, String reason_other) {

        this.api_key = api_key;
        this.token = currToken;
        this.user_id = user_id;
        this.quote_id = quote_id;
        this.cancel_reason = cancel_reason;
        this.reason_other = reason_other;
    }
}
