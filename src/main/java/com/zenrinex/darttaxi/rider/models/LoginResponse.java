/*
 * Holds the fields of a login reply that Gson decodes from JSON. Each JSON key is bound to one
 * final String field through @SerializedName and handed out unchanged by a getter. Nothing is
 * computed here, so a getter returns null when its key was missing from the reply.
 */
package com.zenrinex.darttaxi.rider.models;

import com.google.gson.annotations.SerializedName;

public class LoginResponse {

    @SerializedName("user_id")
    private final String user_id;

    @SerializedName("msg")
    private final String msg;

    @SerializedName("type")
    private final String type;

    @SerializedName("first_name")
    private final String first_name;

    @SerializedName("last_name")
    private final String last_name;

    @SerializedName("email")
    private final String email;

    @SerializedName("profile_pic")
    private final String profile_pic;



    /**
     * The class has no no-argument constructor, so Gson's default decoding skips this constructor
     * and fills the final fields reflectively. It is only used when a reply is built in code.
     */
    public LoginResponse(final String user_id,
                         final String msg,
                         final String type,
                         final String first_name,
                         final String last_name,
                         final String email,
                         final String profile_pic) {

        this.user_id = user_id;
        this.msg = msg;
        this.type = type;
        this.first_name = first_name;
        this.last_name = last_name;
        this.email = email;
        this.profile_pic = profile_pic;

    }

    public String getUser_id() {
        return user_id;
    }

    public String getProfile_pic() {
        return profile_pic;
    }

    public String getMsg() { return msg; }

    public String getType() { return type; }

    public String getFirst_name() { return first_name; }

    public String getLast_name() { return last_name; }

    public String getEmail() { return email; }


}
