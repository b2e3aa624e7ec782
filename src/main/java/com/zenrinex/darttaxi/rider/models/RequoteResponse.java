/*
 * Holds a requote reply of five boxed Double prices (price, taxi, xl, stl and around), each
 * returned unchanged by its getter. Any of them is null when the reply omits that key.
 */
package com.zenrinex.darttaxi.rider.models;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.annotations.SerializedName;

public class RequoteResponse {

    @SerializedName("price")
    private final Double price;

    @SerializedName("taxi")
    private final Double taxi;

    @SerializedName("xl")
    private final Double xl;

    @SerializedName("stl")
    private final Double stl;

    @SerializedName("around")
    private final Double around;

    public String currToken = FirebaseInstanceId.getInstance().getToken();

    /**
     * No no-argument constructor exists, so Gson's default decoding skips this constructor. It
     * only runs when a reply is built in code.
     */
    public RequoteResponse(final Double price,
                           final Double taxi,
                           final Double xl,
                           final Double stl,
                           final Double around) {


        this.price = price;
        this.taxi = taxi;
        this.xl = xl;
        this.stl = stl;
        this.around = around;

    }

    public Double getPrice() { return price; }

    public Double getTaxi() { return taxi; }

    public Double getXL() { return xl; }

    public Double getSTL() { return stl; }

    public Double getAround() { return around; }

}
