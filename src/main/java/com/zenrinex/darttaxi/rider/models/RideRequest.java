/*
 * Builds the request body for booking a ride. The pickup and dropoff coordinates, their addresses
 * and the notes are stored once in final fields under the JSON keys shown, and user_id is sent as
 * a number. No token is fetched here, unlike most of the other request classes.
 */
package com.zenrinex.darttaxi.rider.models;

import com.google.gson.annotations.SerializedName;

public class RideRequest {
    @SerializedName("api_key")
    private final String api_key;
    @SerializedName("user_id")
    private final int user_id;
    @SerializedName("latitude_pickup")
    private final Double latitude_pickup;
    @SerializedName("latitude_dropoff")
    private final Double latitude_dropoff;
    @SerializedName("longitude_pickup")
    private final Double longitude_pickup;
    @SerializedName("longitude_dropoff")
    private final Double longitude_dropoff;
    @SerializedName("address_pickup")
    private final String address_pickup;
    @SerializedName("address_dropoff")
    private final String address_dropoff;
    @SerializedName("notes")
    private final String notes;

    /**
     * Coordinates come grouped by axis, not by point: the third and fourth arguments are the
     * pickup and dropoff latitudes, and the fifth and sixth are the longitudes. So new
     * RideRequest(k, 7, 1.1, 2.2, 3.3, 4.4, ...) puts the pickup at (1.1, 3.3).
     */
    public RideRequest(String api_key, int user_id,
                       Double latitude_pickup, Double latitude_dropoff,
                       Double longitude_pickup, Double longitude_dropoff,
                       String address_pickup, String address_dropoff, String notes) {
        this.api_key = api_key;
        this.user_id = user_id;
        this.latitude_pickup = latitude_pickup;
        this.latitude_dropoff = latitude_dropoff;
        this.longitude_pickup = longitude_pickup;
        this.longitude_dropoff = longitude_dropoff;
        this.address_pickup = address_pickup;
        this.address_dropoff = address_dropoff;
        this.notes = notes;
    }
}
