/*
 * Builds the request body for a reverse-geocoding call. The constructor fetches the Firebase
 * instance-id token once and stores it both in the public currToken and in the serialized token
 * field, next to the key and the coordinates.
 */
package com.zenrinex.darttaxi.rider.models;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.annotations.SerializedName;

public class ReverseGeocodeRequest {
    @SerializedName("api_key")
    private final String api_key;
    @SerializedName("latitude")
    private final Double latitude;
    @SerializedName("longitude")
    private final Double longitude;
    @SerializedName("token")
    private final String token;
    public String currToken;

    public ReverseGeocodeRequest(String api_key, Double latitude, Double longitude) {
        currToken = FirebaseInstanceId.getInstance().getToken();
        this.api_key = api_key;
        this.latitude = latitude;
        this.longitude = longitude;
        this.token = currToken;
    }
}
