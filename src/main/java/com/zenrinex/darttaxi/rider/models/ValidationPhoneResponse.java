/*
 * Gson target for a phone-validation reply carrying a message, a numeric status and the echoed
 * country code and number.
 */
package com.zenrinex.darttaxi.rider.models;

import com.google.gson.annotations.SerializedName;

public class ValidationPhoneResponse {
    @SerializedName("msg")
    private String msg;

    @SerializedName("status")
    private int status;

    @SerializedName("country_code")
    private final String country_code;

    /**
     * Read from JSON key phone_no, the same key ValidatePhoneRequest sends the number under.
     */
    @SerializedName("phone_no")
    private final String phone;

    public ValidationPhoneResponse(String msg, int status,String country_code, String phone) {
        this.msg = msg;
        this.status = status;
        this.country_code = country_code;
        this.phone = phone;
    }

    /**
     * Returns the msg field; the getter name differs from the JSON key.
     */
    public String getMessage(){
    return msg;
    }

    public int getStatus(){
        return status;
    }

    public String getCountry_code(){return country_code;}

    public String getPhone(){return phone;}
}
