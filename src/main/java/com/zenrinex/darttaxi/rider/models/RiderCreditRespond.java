/*
 * Wraps the credit amount read from the JSON key "credit" as a primitive double, which getCredit
 * returns.
 */
package com.zenrinex.darttaxi.rider.models;

import com.google.gson.annotations.SerializedName;

public class RiderCreditRespond {
    @SerializedName("credit")
    private final double credit;

    public RiderCreditRespond(double credit) {
        this.credit = credit;
    }

    public double getCredit() {
        return credit;
    }
}
