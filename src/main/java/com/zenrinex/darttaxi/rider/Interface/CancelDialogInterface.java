/*
 * Two callbacks; onCancelSuccess passes the cancelled trip's integer id to the implementer.
 */
package com.zenrinex.darttaxi.rider.Interface;

public interface CancelDialogInterface {

    void onRideCancelledByDriverAlert();

    void onCancelSuccess(int tripId);

}
