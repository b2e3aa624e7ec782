/*
 * Gson model of an active trip reply: trip, quote and status ids, driver and car details, phone
 * numbers, pickup, dropoff and driver coordinates, ratings and timing. Most getters return fields
 * as stored. getType and getPayment_id turn the numeric type and payment codes into display text,
 * while getType_id and getPayment return the raw codes. When Gson reads JSON that lacks a key,
 * boxed fields stay null and int fields stay 0.
 */
package com.zenrinex.darttaxi.rider.models;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.annotations.SerializedName;

public class ActiveTripResponse {

    /**
     * Fetched from Firebase each time an instance is constructed; it has no annotation and the
     * constructor neither takes nor sets it.
     */
    public String currToken = FirebaseInstanceId.getInstance().getToken();

    @SerializedName("quote_id")
    private final String quote_id;

    /**
     * The JSON key "id" fills trip_id, which getTripId returns.
     */
    @SerializedName("id")
    private final int trip_id;

    @SerializedName("status")
    private final int status;

    @SerializedName("driver")
    private final String driver;

    /**
     * Read from the camel-case key "profilePic" and exposed by getDriverPic.
     */
    @SerializedName("profilePic")
    private final String profile_pic;

    @SerializedName("type_id")
    private final int type_id;

    @SerializedName("payment_id")
    private final int payment_id;

    @SerializedName("price")
    private final Double price;

    @SerializedName("p_lat")
    private final Double p_lat;

    @SerializedName("p_long")
    private final Double p_long;

    @SerializedName("d_lat")
    private final Double d_lat;

    @SerializedName("d_long")
    private final Double d_long;

    @SerializedName("pickup")
    private final String pickup;

    @SerializedName("dropoff")
    private final String dropoff;

    @SerializedName("notes")
    private final String notes;

    @SerializedName("car_model")
    private final String car_model;

    @SerializedName("car_color")
    private final String car_color;

    @SerializedName("license_plate")
    private final String license_plate;

    @SerializedName("country_code")
    private final String country_code;

    @SerializedName("driver_phone")
    private final String driver_phone;

    @SerializedName("rider_phone")
    private final String rider_phone;

    @SerializedName("driver_lat")
    private final Double driver_lat;

    @SerializedName("driver_long")
    private final Double driver_long;

    @SerializedName("rider_rating")
    private final Float rider_rating;

    @SerializedName("driver_rating")
    private final Float driver_rating;

    /**
     * A plain int, so a missing key leaves 0 rather than null.
     */
    @SerializedName("around_duration")
    private final int around_duration;

    @SerializedName("joined_since")
    private final String joined_since;


    /**
     * Argument order differs from field order: trip_id comes first, and quote_id and joined_since
     * come last, so positional calls must follow this list and not the field declarations.
     */
    public ActiveTripResponse(int trip_id, int status, String driver, String profile_pic, int type_id, int payment_id, Double price, int around_duration, Double p_lat,
                              Double p_long, Double d_lat, Double d_long, String pickup, String dropoff, String notes, String car_model,
                              String car_color, String license_plate, String country_code, String driver_phone, String rider_phone,
                              Double driver_lat, Double driver_long, Float rider_rating, Float driver_rating, String quote_id, String joined_since) {


        this.quote_id = quote_id;
        this.trip_id = trip_id;
        this.status = status;
        this.driver = driver;
        this.profile_pic = profile_pic;
        this.type_id = type_id;
        this.payment_id = payment_id;
        this.price = price;
        this.p_lat = p_lat;
        this.p_long = p_long;
        this.d_lat = d_lat;
        this.d_long = d_long;
        this.pickup = pickup;
        this.dropoff = dropoff;
        this.notes = notes;
        this.car_model = car_model;
        this.car_color = car_color;
        this.license_plate = license_plate;
        this.country_code = country_code;
        this.driver_phone = driver_phone;
        this.rider_phone = rider_phone;
        this.driver_lat = driver_lat;
        this.driver_long = driver_long;
        this.rider_rating = rider_rating;
        this.driver_rating = driver_rating;
        this.around_duration = around_duration;
        this.joined_since = joined_since;

    }

    /**
     * Kept as a String, while CancelTripRequest takes quote_id as an int, so passing it there
     * needs a conversion.
     */
    public String getQuoteId() {
        return quote_id;
    }

    public String getJoinedDate() {
        return joined_since;
    }

    public String getCountry_code() {
        return country_code;
    }

    public String getDriver_phone() {
        return driver_phone;
    }

    public String getRider_phone() {
        return rider_phone;
    }

    public int getStatus() {
        return status;
    }

    public int getTripId() {
        return trip_id;
    }

    public String getDriver() {
        return driver;
    }

    public String getDriverPic() {
        return profile_pic;
    }

    public int getAround_Duration() {
        return around_duration;
    }

    public int getType_id() {
        return type_id;
    }

    /**
     * Maps type_id codes 1 to 5 to fixed display names; for example 3 gives "Dart Around", and 0
     * or any other code gives an empty string, never null.
     */
    public String getType() {
        if (type_id == 1) {

            return "Dart Taxi";
        }
        if (type_id == 2) {

            return "Dart Car";
        }
        if (type_id == 3) {

            return "Dart Around";
        }
        if (type_id == 4) {

            return "Dart XL";
        }
        if (type_id == 5) {

            return "Dart Car +";
        }
        return "";
    }

    /**
     * Returns the raw payment code; getPayment_id returns the matching label instead.
     */
    public int getPayment() {
        return payment_id;
    }

    /**
     * Maps codes 1, 2 and 3 to label text and returns an empty string for any other code, such as
     * 0.
     */
    public String getPayment_id() {
        if (payment_id == 1) {

            return "Cash";
        }
        if (payment_id == 2) {

            return "Credit";
        }
        if (payment_id == 3) {

            return "Corperate";
        }
        return "";
    }

    /**
     * Price is boxed and may be null, so unboxing it without a check would throw
     * NullPointerException.
     */
    public Double getPrice() {
        return price;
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

    public String getPickup() {
        return pickup;
    }

    public String getDropoff() {
        return dropoff;
    }

    public String getNotes() {
        return notes;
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

    public Double getDriver_lat() {
        return driver_lat;
    }

    public Double getDriver_long() {
        return driver_long;
    }

    /**
     * Both ratings are boxed Float and may be null, so check them before unboxing.
     */
    public Float getRider_rating() {
        return rider_rating;
    }

    public Float getDriver_rating() {
        return driver_rating;
    }


}
