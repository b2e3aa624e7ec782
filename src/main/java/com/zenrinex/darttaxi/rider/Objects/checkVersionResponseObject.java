/*
 * Holds profile id, status, update and version values set one at a time; the three ints read 0 and
 * version reads null until their setters run.
 */
package com.zenrinex.darttaxi.rider.Objects;

public class checkVersionResponseObject {

    private int profileId;
    private int status;
    /**
     * Kept as an int; this class attaches no meaning to its values.
     */
    private int update;
    private String version;

    public void setProfileId(int profileId) {
        this.profileId = profileId;
    }

    public void setUpdate(int update) {
        this.update = update;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getProfileId() {
        return profileId;
    }

    public int getUpdate() {
        return update;
    }

    public int getStatus() {
        return status;
    }

    public String getVersion() {
        return version;
    }
}
