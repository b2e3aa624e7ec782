/*
 * Holds one trip record as returned by the server. It has the same layout as RideHistoryResponse
 * plus rider, quote_id, pickup_time, country_code and joined_since. JSON keys map onto final
 * fields through @SerializedName, and the getters return them unchanged, except getType and
 * getPayment, which turn type_id and payment_id into display labels. currToken is the only mutable
 * field; a field initializer fills it and setCurrToken can replace it.
 */
package com.zenrinex.darttaxi.rider.models;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.annotations.SerializedName;

public class UpcomingResponse {
    @SerializedName("rider")
    private final String rider;
    /**
     * The JSON key "id" is stored as trip_id; quote_id below is a separate number.
     */
    @SerializedName("id")
    private final int trip_id;
    @SerializedName("quote_id")
    private final int quote_id;
    @SerializedName("status")
    private final int status;
    @SerializedName("pickup")
    private final String pickup;
    /**
     * Kept as the string sent by the server; this class does no time parsing.
     */
    @SerializedName("pickup_time")
    private final String pickup_time;
    @SerializedName("dropoff")
    private final String dropoff;
    @SerializedName("p_lat")
    private final Double p_lat;
    @SerializedName("p_long")
    private final Double p_long;
    @SerializedName("d_lat")
    private final Double d_lat;
    @SerializedName("d_long")
    private final Double d_long;
    @SerializedName("driver")
    private final String driver;
    @SerializedName("country_code")
    private final String country_code;
    @SerializedName("driver_phone")
    private final String driver_phone;
    @SerializedName("rider_phone")
    private final String rider_phone;
    @SerializedName("price")
    private final Double price;
    /**
     * The camel-case JSON key "profilePic" maps to the snake-case field.
     */
    @SerializedName("profilePic")
    private final String profile_pic;
    @SerializedName("notes")
    private final String notes;
    @SerializedName("type_id")
    private final int type_id;
    @SerializedName("around_duration")
    private final int around_duration;
    @SerializedName("payment_id")
    private final int payment_id;
    @SerializedName("use_wallet")
    private final int use_wallet;
    @SerializedName("date_created")
    private final String date_created;
    @SerializedName("joined_since")
    private final String joined_since;
    @SerializedName("car_model")
    private final String car_model;
    @SerializedName("car_color")
    private final String car_color;
    @SerializedName("license_plate")
    private final String license_plate;
    @SerializedName("rider_rating")
    private final Float rider_rating;
    @SerializedName("driver_rating")
    private final Float driver_rating;
    /**
     * As a field initializer, this runs before the constructor body on each construction, so the
     * token is read once per object before any argument is stored.
     */
    public String currToken = FirebaseInstanceId.getInstance().getToken();

    /**
     * around_duration is the twenty-second argument, after use_wallet and before date_created,
     * while RideHistoryResponse takes it tenth, after driver. The two constructors cannot be
     * called with the same argument order.
     */
    public UpcomingResponse(String rider, int trip_id, int quote_id, int status, String pickup, String pickup_time, String dropoff, Double p_lat, Double p_long, Double d_lat, Double d_long, String driver, String country_code, String driver_phone, String rider_phone, Double price, String profile_pic, String notes, int type_id, int payment_id, int use_wallet, int around_duration, String date_created, String joined_since, String car_model, String car_color, String license_plate, Float rider_rating, Float driver_rating) {
        this.rider = rider;
        this.trip_id = trip_id;
        this.quote_id = quote_id;
        this.status = status;
        this.pickup = pickup;
        this.pickup_time = pickup_time;
        this.dropoff = dropoff;
        this.p_lat = p_lat;
        this.p_long = p_long;
        this.d_lat = d_lat;
        this.d_long = d_long;
        this.driver = driver;
        this.country_code = country_code;
        this.driver_phone = driver_phone;
        this.rider_phone = rider_phone;
        this.price = price;
        this.profile_pic = profile_pic;
        this.notes = notes;
        this.type_id = type_id;
        this.around_duration = around_duration;
        this.payment_id = payment_id;
        this.use_wallet = use_wallet;
        this.date_created = date_created;
        this.joined_since = joined_since;
        this.car_model = car_model;
        this.car_color = car_color;
        this.license_plate = license_plate;
        this.rider_rating = rider_rating;
        this.driver_rating = driver_rating;
    }

    /**
     * Holds null if the instance id had no token when the object was made; otherwise it holds that
     * token or whatever setCurrToken last stored.
     */
    public String getCurrToken() {
        return currToken;
    }

    public void setCurrToken(String currToken) {
        this.currToken = currToken;
    }

    public int getTrip_id() {
        return trip_id;
    }

    public int getQuote_id() {
        return quote_id;
    }

    public int getStatus() {
        return status;
    }

    public String getPickup() {
        return pickup;
    }

    public String getPickupTime() {
        return pickup_time;
    }

    public String getDropoff() {
        return dropoff;
    }

    public Double getP_lat() {
        return p_lat;
    }

    public Double getP_long() {
        return p_long;
    }

    public Double getD_lat() {
        return d_lat;
    }

    public Double getD_long() {
        return d_long;
    }

    public String getDriver() {
        return driver;
    }

    /**
     * Returned as stored; this class does not add it to either phone number.
     */
    public String getCountry_code() {
        return country_code;
    }

    public String getDriver_phone() {
        return driver_phone;
    }

    public String getRider_phone() {
        return rider_phone;
    }

    public Double getPrice() {
        return price;
    }

    public String getProfile_pic() {
        return profile_pic;
    }

    public String getNotes() {
        return notes;
    }

    /**
     * Named getType_id here but getTypeid in RideHistoryResponse, though both read the same
     * "type_id" key.
     */
    public int getType_id() {
        return type_id;
    }

    public int getPaymentid() {
        return payment_id;
    }

    public int getUse_wallet() {
        return use_wallet;
    }

    /**
     * Returns date_created; joined_since is a separate string with its own getter.
     */
    public String getDate() {
        return date_created;
    }

    public String getJoined_since() {
        return joined_since;
    }

    public String getCar_model() {
        return car_model;
    }

    public String getCar_color() {
        return car_color;
    }

    public String getLicense_plate() {
        return license_plate;
    }

    /**
     * Returned as the raw int; this class does no unit conversion.
     */
    public int getAround_duration() {
        return around_duration;
    }

    /**
     * Uses the same mapping as RideHistoryResponse.getType, testing each code 1 to 5 in order, so
     * type_id 3 returns "Dart Around" and type_id 5 returns "Dart Car +".
     */
    public String getType() {
        if (type_id == 1)
            return "Dart Taxi";
        else if (type_id == 2)
            return "Dart Car";
        else if (type_id == 3)
            return "Dart Around";
        else if (type_id == 4)
            return "Dart XL";
        else if (type_id == 5)
            return "Dart Car +";
        // Reached for any type_id outside 1 to 5; it gives an empty label, never null.
        return "";
    }

    /**
     * Maps payment_id 1, 2 and 3 to their labels in order; for instance, 1 gives "Cash".
     */
    public String getPayment() {
        if (payment_id == 1)
            return "Cash";
        else if (payment_id == 2)
            return "Credit";
        else if (payment_id == 3)
            return "Corperate";
        // Every other payment_id, such as 0 or 4, returns the empty string.
        return "";
    }

    /**
     * The boxed Float is passed through, so null reaches the caller unchanged.
     */
    public Float getRider_rating() {
        return rider_rating;
    }

    public Float getDriver_rating() {
        return driver_rating;
    }

    public String getRider() {
        return rider;
    }
}
