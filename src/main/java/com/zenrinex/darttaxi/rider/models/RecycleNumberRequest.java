/*
 * Builds a request body holding the api key and a phone number split into country code and number.
 * The number is written under "phone_no", and there is no Firebase token.
 */
package com.zenrinex.darttaxi.rider.models;

import com.google.gson.annotations.SerializedName;

public class RecycleNumberRequest {

    @SerializedName("api_key")
    private final String api_key;

    @SerializedName("country_code")
    private final String country_code;

    @SerializedName("phone_no")
    private final String phone;

    public RecycleNumberRequest(final String apiKey,
                                final String countryCode,
                                final String phoneNumber) {
        this.api_key = apiKey;
        this.country_code = countryCode;
        this.phone = phoneNumber;

    }
}
