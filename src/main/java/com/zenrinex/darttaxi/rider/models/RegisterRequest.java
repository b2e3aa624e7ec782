/*
 * Builds the sign-up body from the api key, names, email, a phone number split into country code
 * and number, password, date of birth and gender, each under its @SerializedName key. Unlike most
 * requests here, it carries no Firebase token.
 */
package com.zenrinex.darttaxi.rider.models;

import com.google.gson.annotations.SerializedName;

public class RegisterRequest {

    @SerializedName("api_key")
    private final String api_key;

    /**
     * The Java names firstname and lastname map to the JSON keys "first_name" and "last_name".
     */
    @SerializedName("first_name")
    private final String firstname;

    @SerializedName("last_name")
    private final String lastname;

    @SerializedName("email")
    private final String email;

    @SerializedName("country_code")
    private final String country_code;

    @SerializedName("phone_no")
    private final String phone;

    @SerializedName("password")
    private final String password;

    @SerializedName("dob")
    private final String dob;

    @SerializedName("gender")
    private final String gender;

    /**
     * Every value is a String, date of birth included, so the caller alone decides its format.
     */
    public RegisterRequest(final String api_key,
                           final String firstname,
                           final String lastname,
                           final String email,
                           final String country_code,
                           final String phone,
                           final String password,
                           final String dob,
                           final String gender) {

        this.api_key = api_key;
        this.firstname = firstname;
        this.lastname = lastname;
        this.email = email;
        this.country_code = country_code;
        this.phone = phone;
        this.password = password;
        this.dob = dob;
        this.gender = gender;

    }
}
