/*
 * Holds the single "allowed" integer from a reply; it is 0 when Gson finds no such key.
 */
package com.zenrinex.darttaxi.rider.models;

import com.google.gson.annotations.SerializedName;

public class AirportRespond {

    @SerializedName("allowed")
    private final int allowed;

    public AirportRespond(int allowed) {

        this.allowed = allowed;

    }

    public int getAllowed() {
        return allowed;
    }
}
