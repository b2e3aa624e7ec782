/*
 * Wraps the server's "status" value for the user.
 */
package com.zenrinex.darttaxi.rider.models;

import com.google.gson.annotations.SerializedName;

public class StatusRespond {

    @SerializedName("status")
    private final Integer user_status;

    public StatusRespond(Integer user_status) {
        this.user_status = user_status;
    }

    /**
     * Unboxes the Integer, so a null status throws NullPointerException here.
     */
    public int getUser_status() {
        return user_status;
    }
}
