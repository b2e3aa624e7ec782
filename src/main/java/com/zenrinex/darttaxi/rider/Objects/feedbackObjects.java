/*
 * Mutable holder for a trip summary kept as strings: driver name and picture, trip id, product
 * type, price and payment id. Values are set individually and returned unchanged, and each stays
 * null until set.
 */
package com.zenrinex.darttaxi.rider.Objects;

public class feedbackObjects {

    private String driverProfilePic;
    private String driverName;
    private String tripId;
    private String productTYpe;
    /**
     * Price is text, the same type as ActiveTripObject's tripPrice, so it can be copied across
     * without conversion.
     */
    private String price;
    private String paymentId;

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public void setProductTYpe(String productTYpe) {
        this.productTYpe = productTYpe;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public void setDriverProfilePic(String driverProfilePic) {
        this.driverProfilePic = driverProfilePic;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTripId() {
        return tripId;
    }

    public String getProductTYpe() {
        return productTYpe;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public String getDriverName() {
        return driverName;
    }

    public String getDriverProfilePic() {
        return driverProfilePic;
    }

    public String getPrice() {
        return price;
    }
}
