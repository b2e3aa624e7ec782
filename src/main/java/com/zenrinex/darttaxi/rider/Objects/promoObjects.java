/*
 * Mutable holder for one promotion: id, title, description, image URL, name, fixed and percentage
 * amounts, status, expiry status and creation date. Each value is written by its own setter and
 * returned unchanged. Ints default to 0 and strings to null until set, and nothing here computes a
 * discount from the amounts.
 */
package com.zenrinex.darttaxi.rider.Objects;

public class promoObjects {

    private int promoId;
    private String promoTitle;
    private String promoDesc;
    private String promoImageUrl;
    private String promoName;
    /**
     * Fixed and percentage amounts are whole numbers; this class neither combines nor validates
     * them, so both may be non-zero at once.
     */
    private int promoFixedAmount;
    private int promoPercentageAmount;
    /**
     * Status and expiry status are separate ints with no check tying one to the other.
     */
    private int promoStatus;
    private int promoExpiredStatus;
    /**
     * Creation date kept as an unparsed string.
     */
    private String promoDateCreated;

    public void setPromoId(int promoId) {
        this.promoId = promoId;
    }

    public void setPromoTitle(String promoTitle) {
        this.promoTitle = promoTitle;
    }

    public void setPromoDesc(String promoDesc) {
        this.promoDesc = promoDesc;
    }

    public void setPromoImageUrl(String promoImageUrl) {
        this.promoImageUrl = promoImageUrl;
    }

    public void setPromoName(String promoName) {
        this.promoName = promoName;
    }

    public void setPromoFixedAmount(int promoFixedAmount) {
        this.promoFixedAmount = promoFixedAmount;
    }

    public void setPromoPercentageAmount(int promoPercentageAmount) {
        this.promoPercentageAmount = promoPercentageAmount;
    }

    public void setPromoStatus(int promoStatus) {
        this.promoStatus = promoStatus;
    }

    public void setPromoExpiredStatus(int promoExpiredStatus) {
        this.promoExpiredStatus = promoExpiredStatus;
    }

    public void setPromoDateCreated(String promoDateCreated) {
        this.promoDateCreated = promoDateCreated;
    }

    public int getPromoId() {
        return promoId;
    }

    public String getPromoTitle() {
        return promoTitle;
    }

    public String getPromoDesc() {
        return promoDesc;
    }

    public String getPromoImageUrl() {
        return promoImageUrl;
    }

    public String getPromoName() {
        return promoName;
    }

    public int getPromoFixedAmount() {
        return promoFixedAmount;
    }

    public int getPromoPercentageAmount() {
        return promoPercentageAmount;
    }

    public int getPromoStatus() {
        return promoStatus;
    }

    public int getPromoExpiredStatus() {
        return promoExpiredStatus;
    }

    public String getPromoDateCreated() {
        return promoDateCreated;
    }
}
