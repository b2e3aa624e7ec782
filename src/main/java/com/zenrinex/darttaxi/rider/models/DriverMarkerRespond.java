package com.zenrinex.darttaxi.rider.models;

import com.google.gson.annotations.SerializedName;

/**
 * One driver's position in the v1/drivers/locations answer.
 */
public class DriverMarkerRespond {

    @SerializedName("latitude")
    private double latitude;

    @SerializedName("longitude")
    private double longitude;
}
