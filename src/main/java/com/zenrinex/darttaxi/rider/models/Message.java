/*
 * Decodes a reply of which only the "msg" key is read; getMessage returns null when that key is
 * absent.
 */
package com.zenrinex.darttaxi.rider.models;

import com.google.gson.annotations.SerializedName;

public class Message {

    @SerializedName("msg")
    private String msg;

    public String getMessage() {
        return msg;
    }
}
