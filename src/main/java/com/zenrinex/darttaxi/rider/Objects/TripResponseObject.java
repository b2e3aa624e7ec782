/*
 * Holds a message, an int status and a boxed trip id that stays null until setTripId is called.
 */
package com.zenrinex.darttaxi.rider.Objects;

public class TripResponseObject {

    private String msg;
    private int status;
    private Integer tripId;

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setTripId(int tripId) {
        this.tripId = tripId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Returns null, not 0, when no id was set; unboxing that to int throws NullPointerException.
     */
    public Integer getTripId() {
        return tripId;
    }

    public int getStatus() {
        return status;
    }
}
