/*
 * Two callbacks: one to edit the SOS number, one receiving the number to dial.
 */
package com.zenrinex.darttaxi.rider.Interface;

public interface SosDialogInterface {

    void onSosEditNumber();

    void onSosDialNumber(String sosNumber);
}
