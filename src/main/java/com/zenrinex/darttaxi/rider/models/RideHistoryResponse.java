/*
 * Holds one past trip as returned by the server. The @SerializedName keys map JSON fields such as
 * "id", "p_lat" and "profilePic" onto final fields, and the getters expose them read-only. Two
 * getters turn numeric codes into display text: getType reads type_id and getPayment reads
 * payment_id, and each falls back to an empty string. currToken is set from the instance-id token
 * when the constructor runs, and it is the only field with a setter.
 */
package com.zenrinex.darttaxi.rider.models;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.annotations.SerializedName;

public class RideHistoryResponse {
    @SerializedName("id")
    private final int trip_id;
    @SerializedName("status")
    private final int status;
    @SerializedName("pickup")
    private final String pickup;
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
    @SerializedName("driver_phone")
    private final String driver_phone;
    @SerializedName("rider_phone")
    private final String rider_phone;
    @SerializedName("price")
    private final Double price;
    /**
     * The JSON key is camel-case "profilePic", while the field and its getter use profile_pic.
     */
    @SerializedName("profilePic")
    private final String profile_pic;
    @SerializedName("notes")
    private final String notes;
    @SerializedName("type_id")
    private final int type_id;
    @SerializedName("payment_id")
    private final int payment_id;
    @SerializedName("use_wallet")
    private final int use_wallet;
    @SerializedName("date_created")
    private final String date_created;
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
     * This field has no annotation and is not final, so unlike the other fields it can be replaced
     * through setCurrToken.
     */
    public String currToken;
    @SerializedName("around_duration")
    private final int around_duration;

    /**
     * The parameter order differs from the field order: around_duration is the tenth argument,
     * right after driver, not after driver_rating where the field is declared, so callers must
     * follow the parameter list.
     */
    public RideHistoryResponse(int trip_id, int status, String pickup, String dropoff, Double p_lat, Double p_long, Double d_lat, Double d_long, String driver, int around_duration, String driver_phone, String rider_phone, Double price, String profile_pic, String notes, int type_id, int payment_id, int use_wallet, String date_created, String car_model, String car_color, String license_plate, Float rider_rating, Float driver_rating) {
        currToken = FirebaseInstanceId.getInstance().getToken();
        this.trip_id = trip_id;
        this.status = status;
        this.pickup = pickup;
        this.dropoff = dropoff;
        this.p_lat = p_lat;
        this.p_long = p_long;
        this.d_lat = d_lat;
        this.d_long = d_long;
        this.driver = driver;
        this.driver_phone = driver_phone;
        this.rider_phone = rider_phone;
        this.price = price;
        this.profile_pic = profile_pic;
        this.notes = notes;
        this.type_id = type_id;
        this.payment_id = payment_id;
        this.use_wallet = use_wallet;
        this.date_created = date_created;
        this.car_model = car_model;
        this.car_color = car_color;
        this.license_plate = license_plate;
        this.rider_rating = rider_rating;
        this.driver_rating = driver_rating;
        this.around_duration = around_duration;
    }

    public String getCurrToken() {
        return currToken;
    }

    public void setCurrToken(String currToken) {
        this.currToken = currToken;
    }

    public int getTrip_id() {
        return trip_id;
    }

    public int getStatus() {
        return status;
    }

    public String getPickup() {
        return pickup;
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
     * Returns the raw code; getType turns the same value into a label.
     */
    public int getTypeid() {
        return type_id;
    }

    /**
     * Returns the raw code behind getPayment's label.
     */
    public int getPaymentid() {
        return payment_id;
    }

    public int getUse_wallet() {
        return use_wallet;
    }

    /**
     * Returns the date_created string as received, with no parsing or formatting.
     */
    public String getDate() {
        return date_created;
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

    public int getAround_duration() {return around_duration; }

    /**
     * Maps type_id 1 to 5 onto a service name by checking each value in turn. For example, type_id
     * 4 fails the first three tests and returns "Dart XL", while 0, 6 or any other code falls
     * through to the empty string.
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
        // Returned for every code outside 1 to 5; the result is never null.
        return "";
    }

    /**
     * Maps payment_id 1, 2 and 3 onto labels in the same way as getType; for example, payment_id 2
     * returns "Credit".
     */
    public String getPayment() {
        if (payment_id == 1)
            return "Cash";
        else if (payment_id == 2)
            return "Credit";
        else if (payment_id == 3)
            return "Corperate";
        // Any other payment_id, including 0, yields the empty string.
        return "";
    }

    /**
     * The value is a boxed Float, so this returns null if the constructor or the JSON supplied
     * none.
     */
    public Float getRider_rating() {
        return rider_rating;
    }

    public Float getDriver_rating() {
        return driver_rating;
    }
}
