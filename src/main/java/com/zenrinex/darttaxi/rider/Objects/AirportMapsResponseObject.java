/*
 * Holds one popup entry: an int id, a boxed coordinate pair, an address, and title, image address
 * and details strings, each filled through its setter and read through getters.
 */
package com.zenrinex.darttaxi.rider.Objects;

public class AirportMapsResponseObject {

    /**
     * The coordinates are boxed, so they read as null until the response carries a place.
     */
    private int popupId;
    private Double pLat;
    private Double pLong;
    private String pAddress;
    private String title;
    private String imgUrl;
    private String details;

    public void setPopupId(int popupId) {
        this.popupId = popupId;
    }

    /**
     * The setter takes a primitive, so once set the coordinate can no longer go back to null.
     */
    public void setpLat(double pLat) {
        this.pLat = pLat;
    }

    public void setpLong(double pLong) {
        this.pLong = pLong;
    }

    public void setpAddress(String pAddress) {
        this.pAddress = pAddress;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    /**
     * A caller that unboxes this before setpLat has run gets a NullPointerException.
     */
    public Double getpLat() {
        return pLat;
    }

    public Double getpLong() {
        return pLong;
    }

    public String getpAddress() {
        return pAddress;
    }

    public String getTitle() {
        return title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getDetails() {
        return details;
    }
}
