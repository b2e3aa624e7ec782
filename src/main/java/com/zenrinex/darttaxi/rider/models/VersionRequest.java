/*
 * Request body for a version check: the constructor stores the api key, an integer version and an
 * account id, and attaches the Firebase Instance ID token read at construction.
 */
package com.zenrinex.darttaxi.rider.models;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.annotations.SerializedName;

public class VersionRequest {
    @SerializedName("api_key")
    private final String api_key;
    @SerializedName("token")
    private final String token;
    @SerializedName("version")
    private final int version;
    @SerializedName("profile_id")
    private final int profile_id;

    public String currToken;

    /**
     * accountID is stored and sent as profile_id, and getProfileID returns it unchanged.
     */
    public VersionRequest(String api_key,int version, int accountID) {
        FirebaseInstanceId fii = FirebaseInstanceId.getInstance();
        this.currToken = fii.getToken();

        this.api_key = api_key;
        this.token = currToken;
        this.version=version;
        this.profile_id=accountID;
    }

    public int getVersion(){ return version;}
    public int getProfileID(){return profile_id;}
}
