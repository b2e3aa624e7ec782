/*
 * Holds a smaller requote reply with three boxed Double prices (price, taxi and around), returned
 * unchanged by their getters. Each is null when its key is missing.
 */
package com.zenrinex.darttaxi.rider.models;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.annotations.SerializedName;

public class RequoteResponse2 {

    @SerializedName("price")
    private final Double price;

    @SerializedName("taxi")
    private final Double taxi;

    @SerializedName("around")
    private final Double around;

    public String currToken = FirebaseInstanceId.getInstance().getToken();

    public RequoteResponse2(final Double price,
                           final Double taxi,
                           final Double around) {


        this.price = price;
        this.taxi = taxi;
        this.around = around;

    }

    public Double getPrice() { return price; }

    public Double getTaxi() { return taxi; }

    public Double getAround() { return around; }

}
