// Stand-in for Twilio Chat's CallbackListener: the outcome of a chat call that yields a value.
package com.twilio.chat;

import android.util.Log;

public abstract class CallbackListener<T> {

    public abstract void onSuccess(T result);

    public void onError(ErrorInfo errorInfo) {
        Log.w("TwilioChat", "call failed: " + errorInfo.getMessage());
    }
}
