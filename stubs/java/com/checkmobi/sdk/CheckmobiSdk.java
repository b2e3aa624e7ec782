// Stand-in for the CheckMobi phone verification SDK: opens VerificationActivity, which returns the confirmed number.
package com.checkmobi.sdk;

import android.content.Context;
import android.content.Intent;

public class CheckmobiSdk {

    private static final CheckmobiSdk INSTANCE = new CheckmobiSdk();

    private String apiKey;

    public static CheckmobiSdk getInstance() {
        return INSTANCE;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public VerificationIntentBuilder createVerificationIntentBuilder() {
        return new VerificationIntentBuilder();
    }

    public class VerificationIntentBuilder {

        /** For startActivityForResult: RESULT_OK with VerificationActivity.EXTRA_PHONE_NUMBER, or RESULT_CANCELED. */
        public Intent build(Context context) {
            return new Intent(context, VerificationActivity.class).putExtra(VerificationActivity.EXTRA_API_KEY, apiKey);
        }
    }
}
