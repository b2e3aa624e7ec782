/*
 * Holds a fare quote decoded by Gson: prices for several vehicle kinds with their discounts,
 * distances, a balance, the quote id, and assorted flags and time strings, each returned by a
 * getter. Boxed Double and Integer fields are null when the reply omits them, while primitive int,
 * double and long fields fall back to 0. RequoteRequest and RequoteRequest2 take quote_id as a
 * primitive int, so a null from getQuote_id must be checked before it is passed to them.
 */
package com.zenrinex.darttaxi.rider.models;

import com.google.gson.annotations.SerializedName;

public class QuoteResponse {

    @SerializedName("taxi")
    private final Double taxi;

    @SerializedName("car")
    private final Double car;

    @SerializedName("xl")
    private final Double xl;

    @SerializedName("stl")
    private final Double stl;

    @SerializedName("stl_disc")
    private final Double stl_disc;

    /**
     * Read through getSTLDist, not through a getter named after this field or its key.
     */
    @SerializedName("dist_dartplus")
    private final int dist_dartplus;

    @SerializedName("car_disc")
    private final Double car_disc;

    @SerializedName("xl_disc")
    private final Double xl_disc;

    @SerializedName("dist_stat")
    private final int dist_stat;

    @SerializedName("balance")
    private final Double balance;

    @SerializedName("disc")
    private final Double disc;

    @SerializedName("quote_id")
    private final Integer quote_id;

    @SerializedName("kb_lock")
    private final Integer kb_lock;

    @SerializedName("timeToTaxi")
    private final String timeToTaxi;

    @SerializedName("timeToCar")
    private final String timeToCar;

    @SerializedName("beta")
    private final int beta;

    /**
     * The Java name betaErr differs from the JSON key "beta_err", which matters when searching for
     * either one.
     */
    @SerializedName("beta_err")
    private final int betaErr;

    @SerializedName("km")
    private final double km;

    @SerializedName("bsp")
    private final int bsp;

    @SerializedName("around")
    private final Double around;

    /**
     * A long, so values beyond the int range decode without overflow.
     */
    @SerializedName("min_time")
    private final long min_time;








    /**
     * Parameter order does not follow the field order: around is fourth, beta and betaErr come
     * before quote_id, and km is taken as a boxed Double. Positional callers must follow this
     * signature exactly.
     */
    public QuoteResponse(final Double taxi,
                         final Double car,
                         final Double xl,
                         final Double around,
                         final Double stl,
                         final Double stl_disc,
                         final int dist_dartplus,
                         final Double car_disc,
                         final Double xl_disc,
                         final int dist_stat,
                         final Double balance,
                         final Double disc,
                         final int beta,
                         final int betaErr,
                         final Integer quote_id,
                         final Integer kb_lock,
                         final String timeToTaxi,
                         final String timeToCar,
                         final Double km,
                         final int bsp,
                         final long min_time) {

        this.taxi = taxi;
        this.car = car;
        this.xl = xl;
        this.stl = stl;
        this.stl_disc = stl_disc;
        this.dist_dartplus = dist_dartplus;
        this.car_disc = car_disc;
        this.xl_disc = xl_disc;
        this.dist_stat = dist_stat;
        this.balance = balance;
        this.disc = disc;
        this.quote_id = quote_id;
        this.kb_lock = kb_lock;
        this.timeToTaxi = timeToTaxi;
        this.timeToCar = timeToCar;
        this.beta = beta;
        this.betaErr = betaErr;
        // Auto-unboxes the Double parameter into the primitive km field, so passing null here
        // throws a NullPointerException.
        this.km = km;
        this.bsp = bsp;
        this.around = around;
        this.min_time = min_time;
    }

    public Double getTaxi() { return taxi; }

    public Double getCar() { return car; }

    public Double getXL() {
        return xl;
    }

    /**
     * Returns a primitive int, which is 0 when the reply had no "dist_stat".
     */
    public int getDistStat() {
        return dist_stat;
    }

    public Double getSTL() { return stl; }

    public Double getSTLDisc() { return stl_disc; }

    /**
     * Returns dist_dartplus; the getter's name pairs it with the stl prices rather than with its
     * JSON key.
     */
    public int getSTLDist() { return dist_dartplus; }

    public Double getCarDisc() { return car_disc; }

    public Double getXLDisc() {
        return xl_disc;
    }

    public Double getBalance() { return balance; }

    public Double getDisc() {
        return disc;
    }

    public Integer getQuote_id() {
        return quote_id;
    }

    /**
     * Returns the boxed kb_lock unchanged, so callers comparing it must allow for null.
     */
    public Integer getKBLock() { return kb_lock; }

    public String getTimeToTaxi() { return timeToTaxi; }

    public String getTimeToCar() { return timeToCar; }

    public int getBeta() { return beta; }

    public int getBetaErr() { return betaErr; }

    /**
     * Boxes the primitive km, so this never returns null; a reply without "km" gives 0.0.
     */
    public Double getKM() { return km; }

    public int getBSP() { return bsp; }

    public Double getAround() { return around; }

    public long getMin_time() { return min_time; }

}
