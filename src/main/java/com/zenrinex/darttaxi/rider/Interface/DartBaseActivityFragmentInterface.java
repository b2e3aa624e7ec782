/*
 * Two host callbacks: one carries a payment type as int, one takes none.
 */
package com.zenrinex.darttaxi.rider.Interface;

public interface DartBaseActivityFragmentInterface {

    void selectedPaymentFragmentInteraction(int paymentType);

    void appFeedbackFragmentInteraction();
}
