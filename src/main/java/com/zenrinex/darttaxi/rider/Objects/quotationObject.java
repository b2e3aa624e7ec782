/*
 * Fare quote holder whose values are fixed at construction: one constructor takes all nineteen
 * values in a set order and the getters return them. There are no setters, so a changed quote
 * needs a new object. The taxi, car, xl and around values are doubles, the two times are strings,
 * and the rest are ints or doubles stored exactly as passed.
 */
package com.zenrinex.darttaxi.rider.Objects;

public class quotationObject {

    private int quoteId;
    private int kbLock;
    /**
     * Times are strings, not numbers, so no unit or format is enforced.
     */
    private String timeToTaxi;
    private String timeToCar;
    private double taxi;
    private double car;
    private double xl;
    private double around;
    private double stl;
    private int dist_dartPlus;
    private double car_disc;
    private double xl_disc;
    private int dist_stat;
    private double balance;
    private double disc;
    private int beta;
    private int betaErr;
    private int bsp;
    private int min_time;

    /**
     * Arguments are positional and many share a type; taxi, car, xl, around and stl are five
     * consecutive doubles, and swapping any two still compiles, so keep call sites in exactly this
     * order.
     */
    public quotationObject(int quoteId,
                           int kbLock,
                           String timeToTaxi,
                           String timeToCar,
                           double taxi,
                           double car,
                           double xl,
                           double around,
                           double stl,
                           int dist_dartPlus,
                           double car_disc,
                           double xl_disc,
                           int dist_stat,
                           double balance,
                           double disc,
                           int beta,
                           int betaErr,
                           int bsp,
                           int min_time) {
        this.quoteId = quoteId;
        this.kbLock = kbLock;
        this.timeToTaxi = timeToTaxi;
        this.timeToCar = timeToCar;
        this.taxi = taxi;
        this.car = car;
        this.xl = xl;
        this.around = around;
        this.stl = stl;
        this.dist_dartPlus = dist_dartPlus;
        this.car_disc = car_disc;
        this.xl_disc = xl_disc;
        this.dist_stat = dist_stat;
        this.balance = balance;
        this.disc = disc;
        this.beta = beta;
        this.betaErr = betaErr;
        this.bsp = bsp;
        // Every field is assigned exactly once here; nothing else in the class writes them.
        this.min_time = min_time;
    }

    public int getQuoteId() {
        return quoteId;
    }

    public int getKbLock() {
        return kbLock;
    }

    public String getTimeToTaxi() {
        return timeToTaxi;
    }

    public String getTimeToCar() {
        return timeToCar;
    }

    public double getTaxi() {
        return taxi;
    }

    public double getCar() {
        return car;
    }

    public double getAround() {
        return around;
    }

    public double getStl() {
        return stl;
    }

    public int getDist_dartPlus() {
        return dist_dartPlus;
    }

    public double getCar_disc() {
        return car_disc;
    }

    public double getXl_disc() {
        return xl_disc;
    }

    public int getDist_stat() {
        return dist_stat;
    }

    public double getBalance() {
        return balance;
    }

    public double getDisc() {
        return disc;
    }

    public int getBeta() {
        return beta;
    }

    public int getBetaErr() {
        return betaErr;
    }

    public int getBsp() {
        return bsp;
    }

    public int getMin_time() {
        return min_time;
    }

    /**
     * Sits apart from the other per-product getters but returns xl, the third double argument of
     * the constructor.
     */
    public double getXl() {
        return xl;
    }
}
