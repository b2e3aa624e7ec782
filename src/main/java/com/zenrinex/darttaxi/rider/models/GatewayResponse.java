/*
 * Trip details returned by the server, covering route, price, vehicle, driver position and
 * ratings. Gson maps each JSON key in @SerializedName onto its field, with "id" going to trip_id
 * and "profilePic" to profile_pic. Getters return fields unchanged except getType and
 * getPayment_id, which turn numeric codes into labels. It shares most keys with DartAroundResponse
 * but adds driver_lat and driver_long, and it uses around_duration where that class uses duration.
 */
package com.zenrinex.darttaxi.rider.models;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.annotations.SerializedName;

public class GatewayResponse {
    /**
     * Read from Firebase when the constructor runs; no other field in this class uses it.
     */
    public String currToken = FirebaseInstanceId.getInstance().getToken();

    /**
     * The JSON key "id" fills trip_id, which getTripId returns.
     */
    @SerializedName("id")
    private final int trip_id;

    @SerializedName("status")
    private final int status;

    @SerializedName("driver")
    private final String driver;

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

    @SerializedName("driver_phone")
    private final String driver_phone;

    @SerializedName("rider_phone")
    private final String rider_phone;

    /**
     * driver_lat and driver_long are separate from the four route coordinates above. All six are
     * boxed Double and may be null.
     */
    @SerializedName("driver_lat")
    private final Double driver_lat;

    @SerializedName("driver_long")
    private final Double driver_long;

    @SerializedName("rider_rating")
    private final Float rider_rating;

    @SerializedName("driver_rating")
    private final Float driver_rating;

    /**
     * around_duration is a primitive int, so getAround_Duration never returns null.
     */
    @SerializedName("around_duration")
    private final int around_duration;

    /**
     * The parameter order differs from the field order. For example, around_duration comes right
     * after price here but is declared last, so positional callers must follow this signature, not
     * the field list.
     */
    public GatewayResponse(int trip_id, int status,
                           String driver, String profile_pic,
                           int type_id, int payment_id,
                           Double price, int around_duration,
                           Double p_lat, Double p_long,
                           Double d_lat, Double d_long,
                           String pickup, String dropoff, String notes,
                           String car_model, String car_color, String license_plate,
                           String driver_phone, String rider_phone,
                           Double driver_lat, Double driver_long,
                           Float rider_rating, Float driver_rating) {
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
        this.driver_phone = driver_phone;
        this.rider_phone = rider_phone;
        this.driver_lat = driver_lat;
        this.driver_long = driver_long;
        this.rider_rating = rider_rating;
        this.driver_rating = driver_rating;
        this.around_duration = around_duration;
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
     * Maps type_id with a chain of equality tests. Each of 1 to 5 gives a label, one more than
     * DartAroundResponse handles, so 5 yields "Stl" here. Other values, such as 0 or 6, yield an
     * empty string.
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
        } else if (type_id == 5) {
            return "Stl";
        }
        return "";
    }

    /**
     * Returns the numeric payment_id; getPayment_id below gives its label.
     */
    public int getPayment() {
        return payment_id;
    }

    /**
     * Maps payment_id 1, 2 and 3 to labels; for example, 1 gives "Cash". Any other code returns an
     * empty string, so the result is never null.
     */
    public String getPayment_id() {
        if (payment_id == 1) {
            return "Cash";
        } else if (payment_id == 2) {
            return "Credit";
        } else if (payment_id == 3) {
            return "Corperate";
        }
        return "";
    }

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

    public Float getRider_rating() {
        return rider_rating;
    }

    public Float getDriver_rating() {
        return driver_rating;
    }
}
