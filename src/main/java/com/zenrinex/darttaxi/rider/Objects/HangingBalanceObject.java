/*
 * Mutable holder for a payment transaction record kept entirely as strings: amount, rider and
 * transaction ids, result and response codes, gateway and acquirer code and message, card number
 * and receipt. Each setter stores its value unchanged and each getter returns it. Every field is
 * null until set, and nothing checks formats or consistency between fields.
 */
package com.zenrinex.darttaxi.rider.Objects;

public class HangingBalanceObject {

    /**
     * Amount as text; callers must parse it before doing any arithmetic.
     */
    private String amt;
    private String riderId;
    private String transactionId;
    /**
     * Response code is a string here, unlike the int status in TripResponseObject, so compare it
     * as text.
     */
    private String responseCode;
    private String result;
    private String gatewayCode;
    private String cardNumber;
    private String receipt;
    /**
     * Acquirer code and acquirer message are set and read independently; nothing keeps them
     * paired.
     */
    private String acquirerCode;
    private String acquirerMsg;

    public void setRiderId(String riderId) {
        this.riderId = riderId;
    }

    public void setAcquirerCode(String acquirerCode) {
        this.acquirerCode = acquirerCode;
    }

    public void setAcquirerMsg(String acquirerMsg) {
        this.acquirerMsg = acquirerMsg;
    }

    public void setAmt(String amt) {
        this.amt = amt;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setGatewayCode(String gatewayCode) {
        this.gatewayCode = gatewayCode;
    }

    public void setReceipt(String receipt) {
        this.receipt = receipt;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getRiderId() {
        return riderId;
    }

    public String getAcquirerCode() {
        return acquirerCode;
    }

    public String getAcquirerMsg() {
        return acquirerMsg;
    }

    public String getAmt() {
        return amt;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getGatewayCode() {
        return gatewayCode;
    }

    public String getReceipt() {
        return receipt;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public String getResult() {
        return result;
    }

    public String getTransactionId() {
        return transactionId;
    }
}
