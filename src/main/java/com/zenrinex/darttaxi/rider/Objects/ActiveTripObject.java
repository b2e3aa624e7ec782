/*
 * Mutable holder for one trip's details, all kept as strings: ids, status, pickup and dropoff
 * coordinates and addresses, driver identity, car and live position, contact number, price and
 * payment. Every field is written by its setter and read back unchanged, except the product label,
 * which getTripProductType derives from tripTypeId on each call. Coordinates and prices stay as
 * text, so callers parse them where numbers are needed, and every field is null until set.
 */
package com.zenrinex.darttaxi.rider.Objects;

//Object to store active trip data
public class ActiveTripObject {

    /**
     * Raw status text; no set of allowed values is enforced here.
     */
    private String tripStatus;
    /**
     * Trip id as text, whereas TripResponseObject and DartAroundTripResponseObject carry trip ids
     * as ints, so callers convert when moving between them.
     */
    private String tripId;
    /**
     * Has no setter; it is only the last label written by getTripProductType and is overwritten on
     * every call.
     */
    private String tripProductType;
    /**
     * Driver latitude as text, paired with tripDriverLng; the two are set separately and nothing
     * checks that both are present.
     */
    private String tripDriverLat;
    private String tripDropoffAddress;
    private String tripPickupAddress;
    /**
     * Numeric product code stored as a string; it must be set before getTripProductType, which
     * switches on it.
     */
    private String tripTypeId;
    /**
     * Pickup longitude as text, paired with tripPickupLat and set independently.
     */
    private String tripPickupLng;
    private String tripDriverLicensePlate;
    private String tripDriverLng;
    /**
     * Quote id as text, while quotationObject holds its quote id as an int.
     */
    private String tripQuoteId;
    /**
     * Dropoff latitude as text, paired with tripDropoffLng; neither is range-checked.
     */
    private String tripDropoffLat;
    /**
     * Country code is stored apart from tripPhoneNumber; combining them into a dialable number is
     * left to callers.
     */
    private String tripCountryCode;
    private String tripProfilePic;
    private String tripDriverName;
    private String tripNotes;
    private String tripPhoneNumber;
    private String tripPickupLat;
    private String tripDropoffLng;
    private String tripDriverCarColor;
    private String tripDriverCarModel;
    /**
     * Rating kept as unparsed text.
     */
    private String tripDriverRating;
    /**
     * Price as text; no currency or number format is enforced here.
     */
    private String tripPrice;
    private String tripPaymentId;
    private String tripAroundDuration;
    private String tripJoinedSince;

    public String getTripId() {
        return tripId;
    }

    public String getTripQuoteId() {
        return tripQuoteId;
    }

    public String getTripStatus() {
        return tripStatus;
    }

    public String getTripTypeId() {
        return tripTypeId;
    }

    /**
     * These setters and the matching getters store and return values as given, with no validation.
     */
    public void setTripQuoteId(String tripQuoteId) {
        this.tripQuoteId = tripQuoteId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public void setTripStatus(String tripStatus) {
        this.tripStatus = tripStatus;
    }

    /**
     * Changing the type id changes the next getTripProductType result; the stored label is not
     * refreshed until that call.
     */
    public void setTripTypeId(String tripTypeId) {
        this.tripTypeId = tripTypeId;
    }

    /**
     * Recomputes the label from tripTypeId on every call and stores it before returning. Example:
     * "4" yields "Dart XL" and "2" yields "Dart Car". Matching is exact, so "6", "" or " 1" reach
     * the default. A null tripTypeId throws NullPointerException, because a switch on a String
     * dereferences it.
     */
    public String getTripProductType() {
        switch (tripTypeId) {
            case "1":
                this.tripProductType = "Dart Taxi";
                break;
            case "2":
                this.tripProductType = "Dart Car";
                break;
            case "3":
                this.tripProductType = "Dart Around";
                break;
            case "4":
                this.tripProductType = "Dart XL";
                break;
            case "5":
                this.tripProductType = "Dart Car +";
                break;
            // Unknown codes produce an empty label, never null.
            default:
                this.tripProductType = "";
        }
        return tripProductType;
    }

    public String getTripPaymentId() {
        return tripPaymentId;
    }

    public void setTripPaymentId(String tripPaymentId) {
        this.tripPaymentId = tripPaymentId;
    }

    public String getTripPrice() {
        return tripPrice;
    }

    public void setTripPrice(String tripPrice) {
        this.tripPrice = tripPrice;
    }

    public String getTripPickupLat() {
        return tripPickupLat;
    }

    public void setTripPickupLat(String tripPickupLat) {
        this.tripPickupLat = tripPickupLat;
    }

    public String getTripPickupLng() {
        return tripPickupLng;
    }

    public void setTripPickupLng(String tripPickupLng) {
        this.tripPickupLng = tripPickupLng;
    }

    public String getTripDropoffLat() {
        return tripDropoffLat;
    }

    public void setTripDropoffLat(String tripDropoffLat) {
        this.tripDropoffLat = tripDropoffLat;
    }

    public String getTripDropoffLng() {
        return tripDropoffLng;
    }

    public void setTripDropoffLng(String tripDropoffLng) {
        this.tripDropoffLng = tripDropoffLng;
    }

    public String getTripPickupAddress() {
        return tripPickupAddress;
    }

    public void setTripPickupAddress(String tripPickupAddress) {
        this.tripPickupAddress = tripPickupAddress;
    }

    public String getTripDropoffAddress() {
        return tripDropoffAddress;
    }

    public void setTripDropoffAddress(String tripDropoffAddress) {
        this.tripDropoffAddress = tripDropoffAddress;
    }

    public String getTripNotes() {
        return tripNotes;
    }

    public void setTripNotes(String tripNotes) {
        this.tripNotes = tripNotes;
    }

    public String getTripDriverCarModel() {
        return tripDriverCarModel;
    }

    public void setTripDriverCarModel(String tripDriverCarModel) {
        this.tripDriverCarModel = tripDriverCarModel;
    }

    public String getTripDriverCarColor() {
        return tripDriverCarColor;
    }

    public void setTripDriverCarColor(String tripDriverCarColor) {
        this.tripDriverCarColor = tripDriverCarColor;
    }

    public String getTripDriverLicensePlate() {
        return tripDriverLicensePlate;
    }

    public void setTripDriverLicensePlate(String tripDriverLicensePlate) {
        this.tripDriverLicensePlate = tripDriverLicensePlate;
    }

    public String getTripDriverName() {
        return tripDriverName;
    }

    public void setTripDriverName(String tripDriverName) {
        this.tripDriverName = tripDriverName;
    }

    public String getTripDriverLat() {
        return tripDriverLat;
    }

    public void setTripDriverLat(String tripDriverLat) {
        this.tripDriverLat = tripDriverLat;
    }

    public String getTripDriverLng() {
        return tripDriverLng;
    }

    public void setTripDriverLng(String tripDriverLng) {
        this.tripDriverLng = tripDriverLng;
    }

    public String getTripCountryCode() {
        return tripCountryCode;
    }

    public void setTripCountryCode(String tripCountryCode) {
        this.tripCountryCode = tripCountryCode;
    }

    public String getTripPhoneNumber() {
        return tripPhoneNumber;
    }

    public void setTripPhoneNumber(String tripPhoneNumber) {
        this.tripPhoneNumber = tripPhoneNumber;
    }

    public String getTripProfilePic() {
        return tripProfilePic;
    }

    public void setTripProfilePic(String tripProfilePic) {
        this.tripProfilePic = tripProfilePic;
    }

    public String getTripDriverRating() {
        return tripDriverRating;
    }

    public void setTripDriverRating(String tripDriverRating) {
        this.tripDriverRating = tripDriverRating;
    }

    public String getTripAroundDuration() {
        return tripAroundDuration;
    }

    public void setTripAroundDuration(String tripAroundDuration) {
        this.tripAroundDuration = tripAroundDuration;
    }

    public String getTripJoinedSince() {
        return tripJoinedSince;
    }

    public void setTripJoinedSince(String tripJoinedSince) {
        this.tripJoinedSince = tripJoinedSince;
    }
}
