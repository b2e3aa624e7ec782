/*
 * Holds the message of a cancel trip response, filled through setMsg.
 */
package com.zenrinex.darttaxi.rider.Objects;

public class CancelTripResponseObject {

    private String msg;

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
