/*
 * The process-wide Application that stores itself in a static field during onCreate, so static
 * helpers elsewhere can reach assets, system services and shared objects through getInstance().
 * The database helper and chat client manager are created from the application context on first
 * request and reused for every later call. getLogContent joins a timestamp, the rider id from the
 * database helper, and app and device details into one bracketed log line.
 */
package com.zenrinex.darttaxi.rider.activities;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.multidex.MultiDex;

import com.zenrinex.darttaxi.rider.Utils.DartTextUtils;
import com.zenrinex.darttaxi.rider.database.SLHelper;
import com.zenrinex.darttaxi.rider.services.ChatClientManager;

public class AppActivity extends Application {

    private static AppActivity instance;
    private SLHelper dbHelper;
    private ChatClientManager chatClientManager;

    /**
     * Get chat client manager.
     * @return Chat client manager. If chat client manager is null it returns a new instance of chat client manager.
     */
    public ChatClientManager getChatClientManager() {
        if(chatClientManager == null)
            chatClientManager = new ChatClientManager(this.getApplicationContext());
        return chatClientManager;
    }

    /**
     * Get database helper.
     * @return Database helper. If database helper is null it returns a new instance of db helper.
     */
    public SLHelper getDbHelper() {
        if (dbHelper == null)
            dbHelper = new SLHelper(this.getApplicationContext());
        return dbHelper;
    }

    /**
     * Get app instance.
     * @return instance of app activity.
     */
    public static AppActivity getInstance(){
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install must run in attachBaseContext, before other app classes load, so that
        // classes in secondary dex files can be found on older Android versions.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this line runs, getInstance() returns null and every helper that depends on it
        // fails.
        instance = this;
    }

    /**
     * The result is a run of bracketed fields in fixed order: time, rider id, action, message,
     * version code, version name, manufacturer, model, API level and OS release. String.concat
     * throws a NullPointerException if any argument is null, such as a null action or user id.
     */
    public String getLogContent(String message, String action) {
        return "[".concat(DartTextUtils.getCurrentTimeNow().concat("]"))
                .concat("[").concat("Rider Id: ").concat(getDbHelper().getUserId()).concat("]")
                .concat("[").concat("Action: ").concat(action).concat("]")
                .concat("[").concat(message).concat("]")
                .concat("[").concat("App Version code: ").concat(String.valueOf(84)).concat("]")
                .concat("[").concat("App Version Name: ").concat("4.0.2").concat("]")
                .concat("[").concat("android Manufacturer: ").concat(Build.MANUFACTURER).concat("]")
                .concat("[").concat("android Model: ").concat(Build.MODEL).concat("]")
                .concat("[").concat("android API Level: ").concat(String.valueOf(Build.VERSION.SDK_INT)).concat("]")
                .concat("[").concat("android OS Version: ").concat(String.valueOf(Build.VERSION.RELEASE)).concat("]");
    }

    public static void hideKeyboard(Context context, View view){
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
