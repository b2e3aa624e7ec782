/*
 * Request body holding a search string, the API key and the Firebase token read at construction.
 */
package com.zenrinex.darttaxi.rider.models;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.annotations.SerializedName;

public class GeocodeRequest {
    public String currToken = FirebaseInstanceId.getInstance().getToken();

    @SerializedName("api_key")
    private final String api_key;

    @SerializedName("search")
    private final String search;

    @SerializedName("token")
    private final String token;

    public GeocodeRequest(String api_key, String search) {
        this.api_key = api_key;
        this.search = search;
        // Uses currToken, whose initializer ran before this constructor body.
        this.token = currToken;
    }
}
