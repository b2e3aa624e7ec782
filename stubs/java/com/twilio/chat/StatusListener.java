// Stand-in for Twilio Chat's StatusListener: the outcome of a chat call that yields no value.
package com.twilio.chat;

import android.util.Log;

public abstract class StatusListener {

    public abstract void onSuccess();

    public void onError(ErrorInfo errorInfo) {
        Log.w("TwilioChat", "call failed: " + errorInfo.getMessage());
    }
}
