/*
 * Full description of one trip returned by the server, covering rider, driver, coordinates, price,
 * vehicle and ratings. Gson fills each field from the JSON key in its @SerializedName. Two JSON
 * names differ from the field names: "id" lands in trip_id and "profilePic" in profile_pic. Most
 * getters return a field unchanged, while getType and getPayment turn the numeric type_id and
 * payment_id into display labels. currToken is the only mutable field, and no annotation ties it
 * to a JSON key.
 */
package com.zenrinex.darttaxi.rider.models;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.annotations.SerializedName;

public class DartAroundResponse {
    /**
     * Read from Firebase when the object is built by its constructor. setCurrToken can replace it
     * later, and no other field in this class depends on it.
     */
    public String currToken = FirebaseInstanceId.getInstance().getToken();

    @SerializedName("rider")
    private final String rider;

    /**
     * The key "id" maps onto trip_id, so getTrip_id returns the server's id value.
     */
    @SerializedName("id")
    private final int trip_id;

    /**
     * status, type_id, payment_id, use_wallet and duration are primitive int, so their getters can
     * never return null.
     */
    @SerializedName("status")
    private final int status;

    @SerializedName("pickup")
    private final String pickup;

    @SerializedName("pickup_time")
    private final String pickup_time;

    @SerializedName("dropoff")
    private final String dropoff;

    /**
     * The four coordinate fields are boxed Double, so each may be null and must be checked before
     * it is unboxed.
     */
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

    /**
     * price is a boxed Double, unlike the int codes, so it can be null.
     */
    @SerializedName("price")
    private final Double price;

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

    @SerializedName("duration")
    private final int duration;

    /**
     * Takes all 26 values in the same order as the field declarations and assigns them without
     * checks.
     */
    public DartAroundResponse(String rider, int trip_id, int status, String pickup, String pickup_time, String dropoff,
                              Double p_lat, Double p_long,
                              Double d_lat, Double d_long, String driver, String driver_phone,
                              String rider_phone, Double price,
                              String profile_pic, String notes, int type_id, int payment_id, int use_wallet, String date_created,
                              String car_model, String car_color, String license_plate,
                              Float rider_rating, Float driver_rating, int duration) {
        this.rider = rider;
        this.trip_id = trip_id;
        this.status = status;
        this.pickup = pickup;
        this.pickup_time = pickup_time;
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
        this.duration = duration;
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

    public int getType_id() {
        return type_id;
    }

    /**
     * Returns the raw payment code; getPayment gives the label for the same field.
     */
    public int getPaymentid() {
        return payment_id;
    }

    public int getUse_wallet() {
        return use_wallet;
    }

    /**
     * Returns date_created exactly as the server sent it, unparsed.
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

    public int getDuration() {
        return duration;
    }

    /**
     * Maps type_id through a chain of equality checks. Each of 1 to 4 yields a fixed label; for
     * example, 3 gives "Dart Around". Any other value, including 0 or 5, gives an empty string, so
     * the result is non-null for every input.
     */
    public String getType() {
        if (type_id == 1) {
            return "Dart Taxi";
        } else if (type_id == 2) {
            return "Dart Car";
        } else if (type_id == 3) {
            return "Dart Around";
        } else if (type_id == 4) {
            return "Dart XL";
        }
        return "";
    }

    /**
     * Same pattern for payment_id: 1, 2 and 3 map to labels, so 2 gives "Credit". Every other code
     * returns an empty string rather than null.
     */
    public String getPayment() {
        if (payment_id == 1) {
            return "Cash";
        } else if (payment_id == 2) {
            return "Credit";
        } else if (payment_id == 3) {
            return "Corperate";
        }
        return "";
    }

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
