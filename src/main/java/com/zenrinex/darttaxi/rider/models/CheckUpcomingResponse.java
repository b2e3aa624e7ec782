/*
 * Immutable record of an upcoming trip returned by the server, with the same keys and types as
 * CheckTripResponse. Gson maps each JSON key given in @SerializedName onto the matching private
 * field, and each getter returns its field unchanged.
 */
package com.zenrinex.darttaxi.rider.models;

import com.google.gson.annotations.SerializedName;

public class CheckUpcomingResponse {

    /**
     * All fields are boxed, so every getter can return null. Code that unboxes status or id into
     * an int must check for null first, or it risks a NullPointerException.
     */
    @SerializedName("id")
    private final Integer id;

    @SerializedName("quote_id")
    private final Integer quote_id;

    @SerializedName("driver")
    private final String driver;

    @SerializedName("rider")
    private final String rider;

    @SerializedName("paid")
    private final Integer paid;

    @SerializedName("notes")
    private final String notes;

    @SerializedName("type_id")
    private final Integer type_id;

    @SerializedName("payment_id")
    private final Integer payment_id;

    @SerializedName("use_wallet")
    private final Integer use_wallet;

    @SerializedName("status")
    private final Integer status;

    /**
     * date_created stays a raw String and is never parsed here, so callers decide how to read its
     * format.
     */
    @SerializedName("date_created")
    private final String date_created;

    @SerializedName("rider_rating")
    private final Float rider_rating;

    @SerializedName("driver_rating")
    private final Float driver_rating;

    /**
     * Values are assigned without validation, so whatever the caller passes, null included, is
     * what the getters return.
     */
    public CheckUpcomingResponse(Integer id, Integer quote_id, String driver, String rider, Integer paid, String notes, Integer type_id, Integer payment_id, Integer use_wallet, Integer status, String date_created, Float rider_rating, Float driver_rating) {
        this.id = id;
        this.quote_id = quote_id;
        this.driver = driver;
        this.rider = rider;
        this.paid = paid;
        this.notes = notes;
        this.type_id = type_id;
        this.payment_id = payment_id;
        this.use_wallet = use_wallet;
        this.status = status;
        this.date_created = date_created;
        this.rider_rating = rider_rating;
        this.driver_rating = driver_rating;
    }

    public Integer getId(){
        return id;
    }

    public Integer getQuote_id() {
        return quote_id;
    }

    public String getDriver() {
        return driver;
    }

    public String getRider() {
        return rider;
    }

    public Integer getPaid() {
        return paid;
    }

    public String getNotes() {
        return notes;
    }

    public Integer getType_id() {
        return type_id;
    }

    public Integer getPayment_id() {
        return payment_id;
    }

    public Integer getUse_wallet() {
        return use_wallet;
    }

    /**
     * status comes back as the raw Integer code; this class maps it to no label.
     */
    public Integer getStatus() {
        return status;
    }

    public String getDate_created() {
        return date_created;
    }

    public Float getRider_rating() {
        return rider_rating;
    }

    public Float getDriver_rating() {
        return driver_rating;
    }
}
