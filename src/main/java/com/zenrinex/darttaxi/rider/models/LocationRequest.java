/*
 * Request body reporting a position for one user: the API key, an int user id, and latitude and
 * longitude carried as Strings, with getters for the last three.
 */
package com.zenrinex.darttaxi.rider.models;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.annotations.SerializedName;

public class LocationRequest {
    public String currToken = FirebaseInstanceId.getInstance().getToken();

    @SerializedName("api_key")
    private final String api_key;

    @SerializedName("user_id")
    private final int user_id;

    /**
     * Coordinates are Strings, so they are sent in whatever text form the caller produced, with no
     * numeric check.
     */
    @SerializedName("latitude")
    private final String latitude;

    @SerializedName("longitude")
    private final String longitude;

    public LocationRequest(String api_key, int user_id, String latitude, String longitude) {
        this.api_key = api_key;
        this.user_id = user_id;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public int getUserId() {
        return user_id;
    }
}
