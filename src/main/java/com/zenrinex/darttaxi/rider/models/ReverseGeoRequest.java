/*
 * Builds a request body from a latitude and longitude pair, the api key, and the Firebase instance
 * token read when the object is created.
 */
package com.zenrinex.darttaxi.rider.models;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.annotations.SerializedName;

public class ReverseGeoRequest {

    @SerializedName("api_key")
    private final String api_key;

    /**
     * Both coordinates are boxed Doubles, so a caller may pass null, and the constructor copies
     * them as given.
     */
    @SerializedName("latitude")
    private final Double latitude;

    @SerializedName("longitude")
    private final Double longitude;

    @SerializedName("token")
    private final String token;

    public String currToken = FirebaseInstanceId.getInstance().getToken();

    public ReverseGeoRequest(final String api_key,
                             final Double latitude,
                             final Double longitude) {

        this.api_key = api_key;
        this.latitude = latitude;
        this.longitude = longitude;
        this.token = currToken;

    }

}
