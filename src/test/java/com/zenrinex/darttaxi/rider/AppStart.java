/*
 * Starts the app from the launcher with the location permission granted, prints every visible text
 * of the login window, and renders that window to a PNG. The print walks the view tree before the
 * window is measured to a fixed size, drawn and written out.
 */
package com.zenrinex.darttaxi.rider;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrinex.darttaxi.rider.activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start, as the README's start command runs it (not part of the test run): the host opens the
 * launcher activity, the rider grants the location permission; prints the visible texts and writes
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Screens.grantLocation();
        LoginActivity login = Screens.open(LoginActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        View root = login.getWindow().getDecorView();
        print(root);
        // Measures and lays out with EXACTLY specs so the bitmap is drawn from a fixed 1080 by
        // 1920 frame, whatever size the window had; the NATIVE graphics mode makes draw produce
        // real pixels.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // The start.png system property overrides the output path; without it the file goes under
        // target.
        try (FileOutputStream out = new FileOutputStream(System.getProperty("start.png", "target/start.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(View view) {
        // Returning here skips the view and its whole subtree, since the children are never
        // visited.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextView with text prints the text and its hint in brackets; an empty one with a hint
        // prints only the bracketed hint; one with neither prints nothing. EditText fields count
        // as TextViews.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            CharSequence hint = ((TextView) view).getHint();
            System.out.println(((TextView) view).getText() + (hint == null ? "" : "  [" + hint + "]"));
        } else if (view instanceof TextView && ((TextView) view).getHint() != null) {
            System.out.println("[" + ((TextView) view).getHint() + "]");
        }
        // Children are visited in order after their parent, a depth-first walk of the tree.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
