/*
 * Gson target for a version-check reply read through plain getters. Unlike VersionRequest, version
 * arrives as a String; profile_id, update and status are integers.
 */
package com.zenrinex.darttaxi.rider.models;

import com.google.gson.annotations.SerializedName;

public class VersionResponse {
    @SerializedName("profile_id")
    private final int profile_id;
    @SerializedName("version")
    private final String version;
    /**
     * Integer read from JSON key update; its meaning is set by the server and nothing here
     * interprets it.
     */
    @SerializedName("update")
    private final int update;
    @SerializedName("status")
    private final int status;

    public VersionResponse(int profile_id, String version, int update, int status) {
        this.profile_id = profile_id;
        this.version = version;
        this.update = update;
        this.status = status;
    }
    public int getProfileID(){ return profile_id;}
    public String getVersion(){ return version;}
    public int getUpdate(){return update;}
    public int getStatus(){return status;}
}
