/*
 * Static helpers shared across the app: they load Muli font faces from assets, format the current
 * time and server timestamps for display, split a comma-separated address into two lines, and show
 * or hide the soft keyboard. The font and keyboard helpers reach assets and system services
 * through AppActivity.getInstance(), so they work only after the Application's onCreate has stored
 * that instance; before that they throw a NullPointerException.
 */
package com.zenrinex.darttaxi.rider.Utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zenrinex.darttaxi.rider.activities.AppActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DartTextUtils {

    public static Typeface setFontMuliLight() {
        return Typeface.createFromAsset(AppActivity.getInstance().getAssets(), "fonts/Muli-Light.ttf");
    }

    public static Typeface setFontMuliRegular() {
        return Typeface.createFromAsset(AppActivity.getInstance().getAssets(), "fonts/Muli-Regular.ttf");
    }

    public static Typeface setFontMuliSemiBold() {
        return Typeface.createFromAsset(AppActivity.getInstance().getAssets(), "fonts/Muli-SemiBold.ttf");
    }

    public static String getCurrentTimeNow(){
        Date currentTime = Calendar.getInstance().getTime();
        // "LLLL" gives the stand-alone full month name, so the output is day, full month,
        // four-digit year, a bar, then 12-hour time with an AM/PM marker, all in the device
        // locale.
        SimpleDateFormat sdf = new SimpleDateFormat("dd LLLL yyyy | hh:mm a" , Locale.getDefault());
        return sdf.format(currentTime);
    }

    public static String getFirstLineAddress(String address) {
        if(!address.contains(",")) {
            return address;
        }
        // Only the text before the first comma is kept, so "X, Y, Z" gives "X"; an address with no
        // comma comes back whole.
        return address.substring(0, address.indexOf(","));
    }

    /**
     * Expects exactly one space after the first comma, so "X, Y, Z" gives "Y, Z"; with no comma it
     * returns the whole address, the same text as the first line.
     */
    public static String getSecondLineAddress(String address) {
        if(!address.contains(",")) {
            return address;
        }else {
            // skip the comma and the following space
            return address.substring(address.indexOf(",") + 2);
        }
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager)(AppActivity.getInstance()).getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(){
        InputMethodManager imm = (InputMethodManager)(AppActivity.getInstance()).getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null)
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public static String getFormattedString(String dateStr) {
        SimpleDateFormat fromDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        SimpleDateFormat toDate = new SimpleDateFormat("dd LLL yyyy | hh:mm a", Locale.getDefault());
        try{
            // Input must match "yyyy-MM-dd HH:mm:ss"; on a ParseException the original string is
            // returned unchanged, and the output uses the abbreviated month name.
            dateStr = toDate.format(fromDate.parse(dateStr));
        } catch (ParseException ex) {/*ignore*/}
        return dateStr;
    }
}
