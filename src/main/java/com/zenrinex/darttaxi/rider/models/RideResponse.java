/*
 * Holds one ride as returned by the server, mapping JSON keys onto final fields and exposing most
 * of them through getters. getStatus turns status_id into a status label. The constructor also
 * reads the instance-id token into currToken, which is separate from the token value passed in and
 * stored in the token field.
 */
package com.zenrinex.darttaxi.rider.models;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.annotations.SerializedName;

public class RideResponse {

    /**
     * api_key and token have no getters in this class.
     */
    @SerializedName("api_key")
    private final String api_key;
    @SerializedName("id")
    private final String id;
    @SerializedName("driver_id")
    private final String driver_id;
    @SerializedName("item_name")
    private final String item_name;
    @SerializedName("type")
    private final String type;
    @SerializedName("status_id")
    private final int status_id;
    /**
     * These are primitive doubles, unlike the boxed Double coordinates in RideHistoryResponse, so
     * they cannot be null.
     */
    @SerializedName("latitude")
    private final double latitude;
    @SerializedName("longitude")
    private final double longitude;
    @SerializedName("pickup_address")
    private final String pickup_address;
    @SerializedName("dropoff_address")
    private final String dropoff_address;
    @SerializedName("pickup_time")
    private final String pickup_time;
    @SerializedName("price")
    private final double price;
    @SerializedName("name")
    private final String name;
    @SerializedName("mobile_no")
    private final String mobile_no;
    @SerializedName("token")
    private final String token;
    /**
     * This field is public and mutable, with no getter or setter here.
     */
    public String currToken;
    @SerializedName("rider_rating")
    private final Float rider_rating;
    @SerializedName("driver_rating")
    private final Float driver_rating;

    public RideResponse(String api_key, String id, String driver_id, String item_name, String type, int status_id,
                        double latitude, double longitude, String pickup_address, String dropoff_address,
                        String pickup_time, double price, String name, String mobile_no, String token, Float rider_rating, Float driver_rating) {
        currToken = FirebaseInstanceId.getInstance().getToken();
        this.api_key = api_key;
        this.id = id;
        this.driver_id = driver_id;
        this.item_name = item_name;
        this.type = type;
        this.status_id = status_id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.pickup_address = pickup_address;
        this.dropoff_address = dropoff_address;
        this.pickup_time = pickup_time;
        this.price = price;
        this.name = name;
        this.mobile_no = mobile_no;
        this.token = token;
        this.rider_rating = rider_rating;
        this.driver_rating = driver_rating;
    }

    public String getItemName() {
        return item_name;
    }

    /**
     * Returns the raw type string; this class does no numeric-to-label mapping for it.
     */
    public String getItemType() {
        return type;
    }

    public int getStatusId() {
        return status_id;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getPickupAddress() {
        return pickup_address;
    }

    public String getDropoffAddress() {
        return dropoff_address;
    }

    public String getPickupTime() {
        return pickup_time;
    }

    public double getPrice() {
        return price;
    }

    public String getName() {
        return name;
    }

    public String getMobileNo() {
        return mobile_no;
    }

    /**
     * Checks status_id against 1 to 4 in turn. Every other value, including 0 or 5, falls to the
     * final else and reads "Cancelled", so any unknown code is shown as cancelled. For example,
     * status_id 3 returns "No Driver Found".
     */
    public String getStatus() {
        if (status_id == 1)
            return "Pending Ride";
        else if (status_id == 2)
            return "Rejected";
        else if (status_id == 3)
            return "No Driver Found";
        else if (status_id == 4)
            return "Ride Accepted";
        else
            return "Cancelled";
    }

    /**
     * id and driver_id are kept as strings here, while RideHistoryResponse reads "id" as an int.
     */
    public String getId() {
        return id;
    }

    public String getDriverId() {
        return driver_id;
    }

    /**
     * The value is a boxed Float, so null passes through unchanged.
     */
    public Float getRider_rating() {
        return rider_rating;
    }

    public Float getDriver_rating() {
        return driver_rating;
    }
}
