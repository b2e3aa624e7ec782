package com.zenrinex.darttaxi.rider.models;

import com.google.gson.annotations.SerializedName;

/**
 * One place of the geocode, nearby and recent answers. type is not sent: the screens set it, "P"
 * for a pickup and "D" for a drop-off.
 */
public class Place {

    @SerializedName("name")
    private final String name;

    @SerializedName("latitude")
    private final double latitude;

    @SerializedName("longitude")
    private final double longitude;

    private String type;

    public Place(String name, double latitude, double longitude) {
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
