/*
 * Builds a request body that names a feature and a platform by numeric id. Unlike most requests
 * here, the token is passed in by the caller instead of being fetched from the instance id.
 */
package com.zenrinex.darttaxi.rider.models;

import com.google.gson.annotations.SerializedName;

public class SwitchRequest {
    @SerializedName("api_key")
    private final String api_key;

    @SerializedName("feature_id")
    private final int feature_id;

    @SerializedName("platform_id")
    private final int platform_id;

    @SerializedName("token")
    private final String token;

    public SwitchRequest(String api_key, int feature_id, int platform_id, String token) {
        this.api_key = api_key;
        this.feature_id = feature_id;
        this.platform_id = platform_id;
        this.token = token;
    }
}
