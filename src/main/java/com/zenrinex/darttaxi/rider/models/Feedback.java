/*
 * Request body sending a rating and message for one trip, together with the API key and the
 * Firebase token read at construction.
 */
package com.zenrinex.darttaxi.rider.models;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.annotations.SerializedName;

public class Feedback {
    public String currToken = FirebaseInstanceId.getInstance().getToken();

    @SerializedName("api_key")
    private String api_key;

    @SerializedName("token")
    private String token;

    @SerializedName("trip_id")
    private int trip_id;

    @SerializedName("rating")
    private float rating;

    @SerializedName("message")
    private String message;

    public Feedback(String api_key, int trip_id, float rating, String message) {
        this.api_key = api_key;
        this.token = currToken;
        this.trip_id = trip_id;
        this.rating = rating;
        this.message = message;
    }

    /**
     * The primitive float rating is boxed on return, so this never yields null.
     */
    public Float getRating() {
        return rating;
    }

    /**
     * Returns the message text passed to the constructor.
     */
    public String getComment() {
        return message;
    }
}
