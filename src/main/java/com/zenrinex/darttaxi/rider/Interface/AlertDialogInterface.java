/*
 * Single-method callback interface; implementers react when onAirportReady is invoked.
 */
package com.zenrinex.darttaxi.rider.Interface;

public interface AlertDialogInterface {

    void onAirportReady();
}
