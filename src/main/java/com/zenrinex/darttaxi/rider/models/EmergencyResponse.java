/*
 * Read-only record of one emergency contact returned by the server. It uses the same relationship,
 * name and phone_no keys the request sends, plus an id. Gson fills the fields, and the getters
 * return them unchanged.
 */
package com.zenrinex.darttaxi.rider.models;

import com.google.gson.annotations.SerializedName;

public class EmergencyResponse {

    @SerializedName("id")
    private final String id;

    @SerializedName("relationship")
    private final String relationship;

    @SerializedName("name")
    private final String name;

    @SerializedName("phone_no")
    private final String phone_no;

    public EmergencyResponse(String id, String relationship, String name, String phone_no) {
        this.id = id;
        this.relationship = relationship;
        this.name = name;
        this.phone_no = phone_no;
    }

    public String getRelationship() {
        return relationship;
    }

    public String getName() {
        return name;
    }

    public String getPhone_no() {
        return phone_no;
    }

    public String getId() {
        return id;
    }
}
