/*
 * Builds the JSON body of a profile edit: first and last name, the current and new email, date of
 * birth and gender. It also holds the api key, the user id and the Firebase instance token
 * captured at construction.
 */
package com.zenrinex.darttaxi.rider.models;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.annotations.SerializedName;

public class ProfileUpdate {

    @SerializedName("api_key")
    private final String api_key;

    @SerializedName("user_id")
    private final String user_id;

    @SerializedName("first_name")
    private final String first_name;

    @SerializedName("last_name")
    private final String last_name;

    @SerializedName("email")
    private final String email;

    @SerializedName("email_new")
    private final String email_new;

    @SerializedName("gender")
    private final String gender;

    @SerializedName("dob")
    private final String dob;

    @SerializedName("token")
    private final String token;

    public String currToken = FirebaseInstanceId.getInstance().getToken();

    /**
     * The constructor takes dob before gender, the reverse of the field declarations. Positional
     * callers must keep this order, or the two strings trade places with no error.
     */
    public ProfileUpdate(final String api_key,
                         final String user_id,
                         final String first_name,
                         final String last_name,
                         final String email,
                         final String email_new,
                         final String dob,
                         final String gender) {

        this.api_key = api_key;
        this.user_id = user_id;
        this.first_name = first_name;
        this.last_name = last_name;
        this.email = email;
        this.email_new = email_new;
        this.gender = gender;
        this.dob = dob;
        // The token is set last, but currToken already holds its value because field initializers
        // run before this body.
        this.token = this.currToken;

    }

}
