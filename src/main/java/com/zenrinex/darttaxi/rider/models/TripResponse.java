/*
 * Holds the server's "msg" text and the "trip_id" of the response; trip_id is a boxed Integer, so
 * getTrip_id can return null.
 */
package com.zenrinex.darttaxi.rider.models;

import com.google.gson.annotations.SerializedName;

public class TripResponse {
    @SerializedName("msg")
    private final String msg;
    @SerializedName("trip_id")
    private final Integer trip_id;

    public TripResponse(String msg, Integer trip_id) {
        this.msg = msg;
        this.trip_id = trip_id;
    }

    public String getMsg() {
        return msg;
    }

    public Integer getTrip_id() {
        return trip_id;
    }
}
