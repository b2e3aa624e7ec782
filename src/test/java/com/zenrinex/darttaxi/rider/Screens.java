package com.zenrinex.darttaxi.rider;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.database.FirebaseDatabase;
import com.zenrinex.darttaxi.rider.activities.DropoffActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** What the tests do as the host and as the rider: start screens, grant, wait for the service. */
public final class Screens {

    private Screens() {
    }

    public static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * What the app's singletons keep from earlier tests of this JVM goes, as in a new process: the
     * tracking screens never take their listeners off the trip's Firebase nodes (trip ids repeat
     * after reset()) nor off the local broadcasts.
     */
    public static void freshProcess() {
        ((Map<?, ?>) ReflectionHelpers.getField(FirebaseDatabase.getInstance(), "listeners")).clear();
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller.get();
    }

    /** Runs the main looper until the condition holds (background threads and the service answer). */
    public static boolean waitFor(BooleanSupplier condition) {
        return run(condition, 400);
    }

    /** Runs the main looper for about three seconds. */
    public static void idle() {
        run(() -> false, 150);
    }

    private static boolean run(BooleanSupplier condition, int turns) {
        for (int i = 0; i < turns; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** The drop-off screen as a drop-off row (AdapterPlaces, from DropOffSelectionActivity) opens it. */
    public static DropoffActivity dropoff(String pickup, double pLat, double pLng, String drop, double dLat, double dLng) {
        return open(DropoffActivity.class, new Intent(RuntimeEnvironment.getApplication(), DropoffActivity.class)
                .putExtra("name", pickup).putExtra("latitude", pLat).putExtra("longitude", pLng)
                .putExtra("dName", drop).putExtra("dLatitude", dLat).putExtra("dLongitude", dLng));
    }

    /**
     * A quote taken as the rider takes it ("Confirm drop-off": checkActive, then quote and the fare dialog), and
     * the product chosen as the dialog's proceed does ("dart", "dartXL", "dartAround", "meter" or "stl").
     * Needs a stored rider (SLHelper.addUser) whose id the service knows. Returns the Summary screen's Intent.
     */
    public static Intent quote(String product, String pickup, double pLat, double pLng, String drop, double dLat, double dLng) {
        DropoffActivity screen = dropoff(pickup, pLat, pLng, drop, dLat, dLng);
        int dialogs = ShadowDialog.getShownDialogs().size();
        screen.findViewById(R.id.btDropoff).performClick();
        waitFor(() -> ShadowDialog.getShownDialogs().size() > dialogs);
        screen.onDataPass(product);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The next screen that the app started, or null. */
    public static Intent next() {
        idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
