/*
 * Builds the JSON body for a profile picture call from the given api key and user id, plus the
 * Firebase instance token read when the object is created.
 */
package com.zenrinex.darttaxi.rider.models;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.annotations.SerializedName;

public class ProfilePic {

    @SerializedName("api_key")
    private final String api_key;

    @SerializedName("user_id")
    private final String user_id;

    @SerializedName("token")
    private final String token;

    public String currToken = FirebaseInstanceId.getInstance().getToken();

    public ProfilePic(final String api_key,
                      final String user_id) {

        this.api_key = api_key;
        this.user_id = user_id;
        this.token = this.currToken;

    }

}
