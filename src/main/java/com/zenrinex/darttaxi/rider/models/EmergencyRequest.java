/*
 * Request body carrying one emergency contact (name, relationship, phone number) with the user's
 * email and id, the API key and the Firebase token taken at construction. Every value is a String
 * stored as passed.
 */
package com.zenrinex.darttaxi.rider.models;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.annotations.SerializedName;

public class EmergencyRequest {
    public String currToken = FirebaseInstanceId.getInstance().getToken();

    @SerializedName("api_key")
    private final String api_key;

    @SerializedName("token")
    private final String token;

    @SerializedName("email")
    private final String email;

    @SerializedName("user_id")
    private final String user_id;

    @SerializedName("relationship")
    private final String relationship;

    @SerializedName("name")
    private final String name;

    @SerializedName("phone_no")
    private final String phone_no;

    public EmergencyRequest(String api_key, String email, String user_id, String relationship, String name, String phone_no) {
        this.api_key = api_key;
        // currToken is initialized before this body runs, so token gets the value read at
        // construction.
        this.token = currToken;
        this.email = email;
        this.user_id = user_id;
        this.relationship = relationship;
        this.name = name;
        this.phone_no = phone_no;
    }
}
