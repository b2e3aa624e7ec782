// Stands in for the Bungee library (activity transition animations): slide transitions from res/anim/bungee_*.xml.
package spencerstudios.com.bungeelib;

import android.app.Activity;
import android.content.Context;

import com.zenrinex.darttaxi.rider.R;

public class Bungee {

    /** The new screen comes in from the right while the old one leaves to the left. */
    public static void slideLeft(Context context) {
        transition(context, R.anim.bungee_slide_in_right, R.anim.bungee_slide_out_left);
    }

    /** The new screen comes in from the left while the old one leaves to the right. */
    public static void slideRight(Context context) {
        transition(context, R.anim.bungee_slide_in_left, R.anim.bungee_slide_out_right);
    }

    private static void transition(Context context, int enterAnim, int exitAnim) {
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(enterAnim, exitAnim);
        }
    }
}
