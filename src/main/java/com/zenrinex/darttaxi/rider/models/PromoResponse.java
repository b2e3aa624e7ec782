/*
 * Holds one promotion decoded from JSON: a numeric id and action, plus title, image url,
 * description, website and creation date as strings, all read through getters. id and action are
 * boxed Integers, so a missing key gives null rather than 0.
 */
package com.zenrinex.darttaxi.rider.models;

import com.google.gson.annotations.SerializedName;

public class PromoResponse {

    @SerializedName("id")
    private final Integer id;

    @SerializedName("title")
    private final String title;

    @SerializedName("image_url")
    private final String image_url;

    @SerializedName("description")
    private final String description;

    @SerializedName("website")
    private final String website;

    @SerializedName("date_created")
    private final String date_created;

    @SerializedName("action")
    private final Integer action;

    /**
     * action is taken as a primitive int and boxed into the Integer field, so this constructor
     * never leaves action null. An id passed as null stays null.
     */
    public PromoResponse(final Integer id,
                         final String title,
                         final String image_url,
                         final String description,
                         final String website,
                         final String date_created,
                         final int action) {

        this.id = id;
        this.title = title;
        this.image_url = image_url;
        this.description = description;
        this.website = website;
        this.date_created = date_created;
        this.action = action;
    }

    public String getTitle() { return title; }

    public Integer getId() {
        return id;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getDescription() { return description; }

    public String getWebsite() {
        return website;
    }

    /**
     * The server's raw string is returned as is; no date parsing happens here.
     */
    public String getDate_created() {
        return date_created;
    }

    public Integer getAction() {
        return action;
    }

}
