/*
 * Holds the "timeToPickup" value as a string and returns it as received, without parsing it into a
 * duration.
 */
package com.zenrinex.darttaxi.rider.models;

import com.google.gson.annotations.SerializedName;

public class TimeToPickupResponse {
    @SerializedName("timeToPickup")
    private final String timeToPickup;

    public TimeToPickupResponse(String timeToPickup) {
        this.timeToPickup = timeToPickup;
    }

    public String getTimeToPickup() { return timeToPickup; }
}
