/*
 * Carries a user's map contribution to the server as JSON: a named place with a description, a
 * simpang value and its coordinates. It also holds the api key, the user id and the Firebase
 * instance token fetched when the object is created.
 */
package com.zenrinex.darttaxi.rider.models;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.annotations.SerializedName;

public class MapContributeRequest {

    @SerializedName("api_key")
    private final String api_key;

    @SerializedName("token")
    private final String token;

    @SerializedName("user_id")
    private final String user_id;

    @SerializedName("name")
    private final String name;

    @SerializedName("description")
    private final String description;

    @SerializedName("simpang")
    private final String simpang;

    /**
     * Both coordinates are primitive doubles, so they can never be null and are always written as
     * numbers, unlike the boxed pair in ReverseGeoRequest.
     */
    @SerializedName("latitude")
    private final double latitude;

    @SerializedName("longitude")
    private final double longitude;

    public String currToken = FirebaseInstanceId.getInstance().getToken();

    public MapContributeRequest(final String api_key,
                                final String user_id,
                                final String name,
                                final String description,
                                final String simpang,
                                final double latitude,
                                final double longitude) {
        this.api_key = api_key;
        // Copies currToken, which its initializer has already filled because instance initializers
        // run before the constructor body.
        this.token = currToken;
        this.user_id = user_id;
        this.name = name;
        this.description = description;
        this.simpang = simpang;
        this.latitude = latitude;
        this.longitude = longitude;
    }

}
