/*
 * Packs the outcome of a card payment, as reported by a payment gateway, into a JSON body for the
 * server, together with the api key, the Firebase instance token and the rider's id. Every value
 * travels as a String, amount included, so the caller decides how numbers are formatted.
 */
package com.zenrinex.darttaxi.rider.models;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.annotations.SerializedName;

public class PaymentGatewayRequest {

    @SerializedName("api_key")
    private final String api_key;

    @SerializedName("token")
    private final String token;

    /**
     * The Java field is named user_id, but it is written under the JSON key "rider_id".
     */
    @SerializedName("rider_id")
    private final String user_id;

    @SerializedName("acquirerCode")
    private final String acquirerCode;

    @SerializedName("acquirerMessage")
    private final String acquirerMessage;

    @SerializedName("amount")
    private final String amount;

    @SerializedName("gatewayCode")
    private final String gatewayCode;

    @SerializedName("cardNumber")
    private final String cardNumber;

    @SerializedName("receipt")
    private final String receipt;

    @SerializedName("responseCode")
    private final String responseCode;

    @SerializedName("result")
    private final String result;

    @SerializedName("transactionID")
    private final String transactionID;

    public String currToken = FirebaseInstanceId.getInstance().getToken();

    /**
     * Parameters are positional and their order differs from the field declarations: cardNumber
     * comes before gatewayCode here. Callers must follow this signature, or the two strings are
     * swapped without any error.
     */
    public PaymentGatewayRequest(final String api_key,
                                 final String user_id,
                                 final String acquirerCode,
                                 final String acquirerMessage,
                                 final String amount,
                                 final String cardNumber,
                                 final String gatewayCode,
                                 final String receipt,
                                 final String responseCode,
                                 final String result,
                                 final String transactionID) {

        this.api_key = api_key;
        // The token comes from the currToken initializer, which has already run when this body
        // starts.
        this.token = currToken;
        this.user_id = user_id;
        this.acquirerCode = acquirerCode;
        this.acquirerMessage = acquirerMessage;
        this.amount = amount;
        this.gatewayCode = gatewayCode;
        this.cardNumber = cardNumber;
        this.receipt = receipt;
        this.responseCode = responseCode;
        this.result = result;
        this.transactionID = transactionID;

    }

}
