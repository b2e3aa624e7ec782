/*
 * Holds one upcoming trip for a listing, with the same fields and argument order as a ride entry.
 * It has no setters, so each value set in the constructor stays as given.
 */
package com.zenrinex.darttaxi.rider.listing;

public class UpcomingItem {

    private String pickup;
    private String dropoff;
    private String date_created;
    private double price;
    private int payment_id;
    private String around;

    /**
     * Arguments run pickup, dropoff, date_created, around, price, payment_id, which is not the
     * order the fields are declared in.
     */
    public UpcomingItem(String pickup, String dropoff, String date_created, String around, double price, int payment_id) {

        this.pickup = pickup;
        this.dropoff = dropoff;
        this.date_created = date_created;
        this.price = price;
        this.payment_id = payment_id;
        this.around = around;

    }

    public String getPickup() {
        return pickup;
    }

    public String getDropoff() {
        return dropoff;
    }

    public String getDate_created() {
        return date_created;
    }

    /**
     * Boxes the primitive price, so the result is never null.
     */
    public Double getPrice() {
        return price;
    }

    public int getPayment_id() {
        return payment_id;
    }

    public String getAround_Duration() {
        return around;
    }
}
