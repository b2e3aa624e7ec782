/*
 * Immutable request body for phone validation; Gson writes the api key, country code and number,
 * the number under the JSON key phone_no rather than its field name.
 */
package com.zenrinex.darttaxi.rider.models;

import com.google.gson.annotations.SerializedName;

public class ValidatePhoneRequest {
    @SerializedName("api_key")
    private final String api_key;

    @SerializedName("country_code")
    private final String country_code;

    @SerializedName("phone_no")
    private final String phone;

    public ValidatePhoneRequest(String api_key, String country_code, String phone) {
        this.api_key = api_key;
        this.country_code = country_code;
        this.phone = phone;
    }
}
