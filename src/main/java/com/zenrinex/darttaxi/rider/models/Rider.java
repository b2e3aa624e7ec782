/*
 * Holds a rider's profile under the JSON keys named by its SerializedName annotations, which Gson
 * uses to read and write it. The only constructor sets the two names, so an object built with it
 * returns null from every other getter; those fields get values only when Gson fills them.
 */
package com.zenrinex.darttaxi.rider.models;

import com.google.gson.annotations.SerializedName;

/**
 * The rider's profile, with the keys of RegisterRequest. SLHelper builds one from the stored
 * names only.
 */
public class Rider {

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    @SerializedName("dob")
    private String dob;

    @SerializedName("gender")
    private String gender;

    @SerializedName("country_code")
    private String countryCode;

    /**
     * The field keeps the underscore of its JSON key, and so does its getter, getPhone_No.
     */
    @SerializedName("phone_no")
    private String phone_no;

    @SerializedName("email")
    private String email;

    public Rider(String firstName, String lastName) {
        this.firstName = firstName;
        this.lastName = lastName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getDOB() {
        return dob;
    }

    public String getGender() {
        return gender;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getPhone_No() {
        return phone_no;
    }

    public String getEmail() {
        return email;
    }
}
