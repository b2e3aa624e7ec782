/*
 * Holds a reply about a phone number: a message, a status code, a duplicate count, and the country
 * code and number echoed back, all read through getters. status and duplicate_count are primitive
 * ints, so both read 0 when the reply leaves them out.
 */
package com.zenrinex.darttaxi.rider.models;

import com.google.gson.annotations.SerializedName;

public class RecycleNumberResponse {

    @SerializedName("msg")
    private String msg;

    @SerializedName("status")
    private int status;

    @SerializedName("duplicate_count")
    private int duplicate_count;

    @SerializedName("country_code")
    private final String country_code;

    @SerializedName("phone_no")
    private final String phone;

    public RecycleNumberResponse(final String msg,
                                 final int status,
                                 final int duplicate_count,
                                 final String country_code,
                                 final String phone) {
        this.msg = msg;
        this.status = status;
        this.duplicate_count = duplicate_count;
        this.country_code = country_code;
        this.phone = phone;
    }

    public String getMessage() {
        return msg;
    }

    public int getStatus() {return status; }

    /**
     * Returns duplicate_count under a shorter name.
     */
    public int getDuplicate() { return duplicate_count; }

    public String getCountry_code() { return country_code; }

    public String getPhone() { return phone; }

}
