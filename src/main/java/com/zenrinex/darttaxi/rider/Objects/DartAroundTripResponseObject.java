/*
 * Holds a message and an int trip id, which reads 0 until setTripId is called.
 */
package com.zenrinex.darttaxi.rider.Objects;

public class DartAroundTripResponseObject {

    private String msg;
    private int tripId;

    public void setTripId(int tripId) {
        this.tripId = tripId;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getTripId() {
        return tripId;
    }

    public String getMsg() {
        return msg;
    }
}
