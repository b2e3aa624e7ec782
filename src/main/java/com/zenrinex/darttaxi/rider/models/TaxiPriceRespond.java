/*
 * Holds the "price" value as a primitive double.
 */
package com.zenrinex.darttaxi.rider.models;

import com.google.gson.annotations.SerializedName;

public class TaxiPriceRespond {
    @SerializedName("price")
    private final double price;

    /**
     * The boxed Double is unboxed on assignment, so a null argument throws NullPointerException.
     */
    public TaxiPriceRespond(Double priceValue) {
        this.price = priceValue;
    }

    public double getPrice() {
        return price;
    }
}
