/*
 * Writes the given payment method through AppActivity's shared database helper on a background
 * thread, keeping the write off the main thread; nothing is reported back.
 */
package com.zenrinex.darttaxi.rider.AsyncTasks;

import android.os.AsyncTask;

import com.zenrinex.darttaxi.rider.activities.AppActivity;

public class SetPaymentMethodTask extends AsyncTask<Void, Void, Void> {
    private String paymentMethod;

    public SetPaymentMethodTask(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        AppActivity.getInstance().getDbHelper().setPaymentMethod(paymentMethod);
        return null;
    }
}
