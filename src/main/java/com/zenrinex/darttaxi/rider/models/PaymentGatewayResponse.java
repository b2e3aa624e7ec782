/*
 * Holds a payment gateway reply decoded by Gson and exposes each field through a getter, some
 * under shortened names such as getAcquirerMsg and getAcquirerSC. The fields are not final, but no
 * setters exist, so values change only through the constructor or through decoding.
 */
package com.zenrinex.darttaxi.rider.models;

import com.google.gson.annotations.SerializedName;

public class PaymentGatewayResponse {

    /**
     * This is a primitive int, unlike the String acquirerCode that PaymentGatewayRequest sends. A
     * reply without this key therefore leaves it at 0 rather than null.
     */
    @SerializedName("acquirerCode")
    private int acquirerCode;

    @SerializedName("acquirerMessage")
    private String acquirerMessage;

    @SerializedName("acquirerSecurityCode")
    private String acquirerSecurityCode;

    @SerializedName("gatewayCode")
    private String gatewayCode;

    @SerializedName("gatewayCode1")
    private String gatewayCode1;

    @SerializedName("result")
    private String result;

    public PaymentGatewayResponse(final int acquirerCode,
                                  final String acquirerMessage,
                                  final String acquirerSecurityCode,
                                  final String gatewayCode,
                                  final String gatewayCode1,
                                  final String result) {

        this.acquirerCode = acquirerCode;
        this.acquirerMessage = acquirerMessage;
        this.acquirerSecurityCode = acquirerSecurityCode;
        this.gatewayCode = gatewayCode;
        this.gatewayCode1 = gatewayCode1;
        this.result = result;
    }

    public int getAcquirerCode() {
        return acquirerCode;
    }

    public String getAcquirerMsg() {
        return acquirerMessage;
    }

    public String getAcquirerSC() {
        return acquirerSecurityCode;
    }

    public String getGatewayCode() {
        return gatewayCode;
    }

    public String getGatewayCode1() {
        return gatewayCode1;
    }

    public String getResult() {
        return result;
    }

}
