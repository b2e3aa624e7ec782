/*
 * Gson target for a picture-upload reply, exposing the returned url string through getUrl.
 */
package com.zenrinex.darttaxi.rider.models;

import com.google.gson.annotations.SerializedName;

public class UploadPicResponse {
    @SerializedName("url")
    private final String url;

    public UploadPicResponse(String url) {
        this.url = url;
    }

    public String getUrl(){
        return url;
    }
}
