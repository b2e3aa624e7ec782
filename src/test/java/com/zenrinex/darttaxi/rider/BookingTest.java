/*
 * Robolectric tests of the rider's booking path: the home drawer, the pickup dialog's nearby list
 * and search, a missing location fix, choosing a drop-off by dragging the map or from a list, the
 * fare dialog, an already active trip, an airport pickup, contributing a place, and the pickup
 * selection screen. Each test starts from a reset RideService with one rider and a granted
 * location permission, and ends with Screens.freshProcess. A test either logs in through the form
 * (home) or writes the rider straight to the store (loggedIn) and opens a screen with the extras
 * the app itself passes. Trips and vouchers are created through the app's own Retrofit client, so
 * they go to the same RideService the screens talk to.
 */
package com.zenrinex.darttaxi.rider;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.navigation.NavigationView;
import com.zenrinex.darttaxi.rider.Utils.RetrofitUtils;
import com.zenrinex.darttaxi.rider.activities.AppActivity;
import com.zenrinex.darttaxi.rider.activities.DriverOnWayActivity;
import com.zenrinex.darttaxi.rider.activities.DropOffSelectionActivity;
import com.zenrinex.darttaxi.rider.activities.DropoffActivity;
import com.zenrinex.darttaxi.rider.activities.LoginActivity;
import com.zenrinex.darttaxi.rider.activities.PickupActivity;
import com.zenrinex.darttaxi.rider.activities.PickupSelectionActivity;
import com.zenrinex.darttaxi.rider.activities.QuickTourActivity;
import com.zenrinex.darttaxi.rider.activities.SummaryCarActivity;
import com.zenrinex.darttaxi.rider.activities.SummaryXLActivity;
import com.zenrinex.darttaxi.rider.api.Client;
import com.zenrinex.darttaxi.rider.models.QuoteRequest;
import com.zenrinex.darttaxi.rider.models.RedeemVoucherRequest;
import com.zenrinex.darttaxi.rider.models.TripRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.Locale;

import rideservice.RideService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookingTest {

    /**
     * Full place names as the service gives them; list rows show only the part before the comma,
     * so this one appears as "Gadong Mall" in a row head.
     */
    private static final String GADONG = "Gadong Mall, Jalan Gadong";
    private static final String RIPAS = "RIPAS Hospital, Jalan Putera Al-Muhtadee Billah";
    /**
     * Sent as the key in the requests the test makes itself through the client.
     */
    private static final String KEY = "rider-api-key-0001";
    /**
     * The rider's id from addRider, used to store the rider and to book quotes and trips for them.
     */
    private int rider;

    @Before
    public void setUp() {
        RideService.reset();
        Screens.grantLocation();
        rider = RideService.addRider("ann@example.com", "secret1", "Ann", "Lee", "673", "7123456");
    }

    @After
    public void freshProcess() {
        Screens.freshProcess();
    }

    /** The rider as the login leaves them: stored in SQLite. */
    private void loggedIn() {
        // Stores the rider directly, skipping the login form, so screens opened by hand find a
        // logged-in user; the id goes in as a string, as the login stores it.
        AppActivity.getInstance().getDbHelper().addUser("Ann", "Lee", "ann@example.com", null, String.valueOf(rider), "");
    }

    /** Logs in through the form and opens the home screen that the app starts. */
    private static PickupActivity home() {
        LoginActivity login = Screens.open(LoginActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        ((EditText) login.findViewById(R.id.etEmail)).setText("ann@example.com");
        ((EditText) login.findViewById(R.id.etPassword)).setText("secret1");
        login.findViewById(R.id.btLogin).performClick();
        // After the form finishes, the next started screen must be PickupActivity; otherwise
        // started returns null.
        Screens.waitFor(login::isFinishing);
        return Screens.open(PickupActivity.class, started(PickupActivity.class));
    }

    /** The device's position, as the GPS reports it. */
    private static void at(double lat, double lng) {
        // Gives the fix the current time and hands it to the shadow LocationManager as the GPS
        // provider's position.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** Waits for the app to start a screen of this class; returns its Intent (null if none). */
    private static Intent started(Class<?> type) {
        // The array lets the lambda keep the intent it took. Each evaluation consumes one started
        // intent and keeps it only if its component is the wanted class, so screens of other
        // classes started first are dropped on the way. It returns null if no match turns up
        // before waitFor gives up.
        Intent[] next = new Intent[1];
        ComponentName screen = new ComponentName(RuntimeEnvironment.getApplication(), type);
        return Screens.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && screen.equals(next[0].getComponent())) ? next[0] : null;
    }

    private static Dialog shown() {
        // Returns the dialog shown last; with no dialog shown, get(-1) throws
        // IndexOutOfBoundsException.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        return dialogs.get(dialogs.size() - 1);
    }

    private static void touch(View view) {
        // Sends only a down event at the view's origin, with no matching up; the fare dialog's XL
        // button is chosen this way.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    private static void later(long ms) {
        // Advances the main looper's clock and runs the tasks due in that time; the tests wait
        // 1100 ms after typing so that the search the screen schedules has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** A place list, once the service's answer has put rows in it. */
    private static RecyclerView places(View root) {
        RecyclerView list = root.findViewById(R.id.recyclerView);
        // Waits until an adapter is set and at least one row is laid out; the list is returned
        // even if the wait runs out.
        Screens.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return list;
    }

    private static String head(RecyclerView list, int row) {
        // Reads by child index among the laid-out rows, not by adapter position.
        return text(list.getChildAt(row), R.id.textViewHead);
    }

    /** The drop-off screen as a pickup row (AdapterPlaces) or "current location" opens it. */
    private static DropoffActivity pickedUp(String name, double lat, double lng) {
        // The extras name, latitude and longitude give the pickup the screen starts from.
        return Screens.open(DropoffActivity.class, new Intent(RuntimeEnvironment.getApplication(), DropoffActivity.class)
                .putExtra("name", name).putExtra("latitude", lat).putExtra("longitude", lng));
    }

    /** The rider drags the map by dx, dy pixels; returns the map. */
    private static GoogleMap drag(DropoffActivity screen, float dx, float dy) {
        SupportMapFragment fragment = (SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map);
        GoogleMap[] map = new GoogleMap[1];
        // The map arrives through a callback, so the test waits until it has been handed over
        // before touching the view.
        fragment.getMapAsync(m -> map[0] = m);
        Screens.waitFor(() -> map[0] != null);
        View view = fragment.getView();
        // Down, move and up at (100,100) shifted by dx and dy, one drag gesture on the map's view;
        // the caller reads the camera target afterwards.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
        return map[0];
    }

    /** A trip of the rider from Gadong Mall, booked through the app's own client; returns its id. */
    private int trip(String drop, double lat, double lng) throws IOException {
        Client api = new RetrofitUtils().getClient();
        // Quotes a trip from Gadong Mall's coordinates to the given drop-off, then submits it with
        // the quote id the service returned.
        int quote = api.quote(new QuoteRequest(KEY, rider, 4.9050, 114.9163, lat, lng, GADONG, drop)).execute().body().getQuote_id();
        return api.submitTrip(new TripRequest(KEY, quote, 2, 1, 0, "")).execute().body().getTrip_id();
    }

    @Test
    public void homeDrawerShowsRiderAndCreditAndOpensEachScreen() throws Exception {
        // The voucher is redeemed before home opens, so the drawer's credit reads 10.00, formatted
        // with the default locale as the app formats it.
        new RetrofitUtils().getClient().redeemVoucher(new RedeemVoucherRequest(KEY, rider, "RIDE10")).execute();
        PickupActivity home = home();
        NavigationView nav = home.findViewById(R.id.navigation_menu);
        TextView wallet = nav.getMenu().findItem(R.id.nav_payment_setting).getActionView().findViewById(R.id.creditNumberNav);
        assertTrue(Screens.waitFor(() -> wallet.getText().toString().equals(String.format(Locale.getDefault(), "$ %.2f", 10.0))));
        assertEquals("Ann", text(nav.getHeaderView(0), R.id.tvFirstName));
        assertEquals("Lee", text(nav.getHeaderView(0), R.id.tvLastName));
        // Parallel arrays: each menu item must start the activity of the same index in the app's
        // activities package, and each check consumes that started intent.
        int[] items = {R.id.nav_ride_history, R.id.nav_payment_setting, R.id.nav_customer_care, R.id.nav_home, R.id.nav_promos};
        String[] screens = {"MyTripsActivity", "PaymentActivity", "HelpActivity", "PickupActivity", "PromoActivity"};
        for (int i = 0; i < items.length; i++) {
            nav.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(home.getPackageName() + ".activities." + screens[i],
                    shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        // The quick tour is opened as well, to check that its drawer header shows the rider's
        // email.
        nav.getMenu().performIdentifierAction(R.id.nav_quick_tour, 0);
        Intent toTour = shadowOf(home).getNextStartedActivity();
        assertEquals(QuickTourActivity.class.getName(), toTour.getComponent().getClassName());
        QuickTourActivity tour = Screens.open(QuickTourActivity.class, toTour);
        assertEquals("ann@example.com", text(((NavigationView) tour.findViewById(R.id.navigation_menu)).getHeaderView(0), R.id.tvEmail));
        nav.getMenu().performIdentifierAction(R.id.nav_app_feedback, 0);
        Intent mail = shadowOf(home).getNextStartedActivity();
        // App feedback opens an ACTION_SEND mail with the support address as first recipient.
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@rideco.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // Log out starts the login screen, finishes home and clears the stored email.
        nav.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertNull(AppActivity.getInstance().getDbHelper().getEmail());
    }

    @Test
    public void pickupDialogListsNearbyPlacesAndRowOpensDropoff() {
        // The fix is set before home opens; the screen must have registered for location updates.
        at(4.9052, 114.9160);
        PickupActivity home = home();
        assertFalse(shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());
        home.findViewById(R.id.constPickup).performClick();
        RecyclerView list = places(shown().getWindow().getDecorView());
        assertEquals("Gadong Mall", head(list, 0));
        list.getChildAt(0).performClick();
        Intent dropoff = started(DropoffActivity.class);
        // The row passes the place's full name and its own coordinates, 4.9050, not the device's
        // 4.9052.
        assertEquals(GADONG, dropoff.getStringExtra("name"));
        assertEquals(4.9050, dropoff.getDoubleExtra("latitude", 0), 1e-9);
    }

    @Test
    public void pickupSearchNeedsThreeLettersAndCurrentLocationIsGeocoded() {
        at(4.8897, 114.9437);
        home().findViewById(R.id.constPickup).performClick();
        View dialog = shown().getWindow().getDecorView();
        EditText search = dialog.findViewById(R.id.etPickup2);
        // Two letters are too few: after the wait no geocode request has been sent, and the nearby
        // rows stay shown.
        search.setText("ki");
        later(1100);
        assertTrue(RideService.requests("v1/mapper/geocode").isEmpty());
        RecyclerView nearby = places(dialog);
        search.setText("nowhere at all");
        later(1100);
        // A query with no match empties the list rather than keeping the nearby rows.
        assertTrue(Screens.waitFor(() -> nearby.getAdapter().getItemCount() == 0));
        search.setText("kiang");
        later(1100);
        assertEquals("Kianggeh Market", head(places(dialog), 0));
        // Current location geocodes the device's fix, so the name is the market's full name and
        // the latitude is the fix's 4.8897.
        dialog.findViewById(R.id.tvCurrent).performClick();
        Intent dropoff = started(DropoffActivity.class);
        assertEquals("Kianggeh Market, Jalan Residency", dropoff.getStringExtra("name"));
        assertEquals(4.8897, dropoff.getDoubleExtra("latitude", 0), 1e-9);
    }

    @Test
    public void withoutLocationFixNoNearbyAndCurrentLocationOpensNothing() {
        // No fix is simulated here, so the dialog has no position to work from.
        home().findViewById(R.id.constPickup).performClick();
        View dialog = shown().getWindow().getDecorView();
        dialog.findViewById(R.id.tvCurrent).performClick();
        assertNull(started(DropoffActivity.class));
        assertEquals("Unable to get user's location.", ShadowToast.getTextOfLatestToast());
        // Without a position no nearby request is sent at all.
        assertTrue(RideService.requests("v1/mapper/nearby").isEmpty());
    }

    @Test
    public void movingTheMapFindsTheDropoffAddress() {
        loggedIn();
        DropoffActivity screen = pickedUp(GADONG, 4.9050, 114.9163);
        Screens.waitFor(() -> text(screen, R.id.tvPickup2).equals(GADONG));
        // Dragging moves the camera; the drop-off is then named after the camera target with five
        // decimals in the US locale.
        LatLng target = drag(screen, -300, 300).getCameraPosition().target;
        String expected = String.format(Locale.US, "Dropped pin, %.5f %.5f", target.latitude, target.longitude);
        assertTrue(Screens.waitFor(() -> text(screen, R.id.tvDropoff2).equals(expected)));
        screen.findViewById(R.id.btDropoff).performClick();
        assertTrue(Screens.waitFor(() -> ShadowDialog.getShownDialogs().size() > 0));
        // onDataPass is called directly with "dart", and the car summary must start with the
        // dropped pin's name and the camera target's coordinates.
        screen.onDataPass("dart");
        Intent summary = started(SummaryCarActivity.class);
        assertEquals(expected, summary.getStringExtra("dName"));
        assertEquals(target.latitude, summary.getDoubleExtra("dLatitude", 0), 1e-9);
        assertEquals(target.longitude, summary.getDoubleExtra("dLongitude", 0), 1e-9);
    }

    @Test
    public void dropoffListShowsRecentPlacesAndSearchRowReturnsBoth() throws Exception {
        loggedIn();
        // A trip booked beforehand makes its drop-off the first recent place in the drop-off list.
        trip("Jerudong Park, Jalan Jerudong", 4.9380, 114.8360);
        DropoffActivity screen = pickedUp(GADONG, 4.9050, 114.9163);
        screen.findViewById(R.id.tvDropoff2).performClick();
        DropOffSelectionActivity select = Screens.open(DropOffSelectionActivity.class, started(DropOffSelectionActivity.class));
        assertEquals("Jerudong Park", head(places(select.getWindow().getDecorView()), 0));
        ((EditText) select.findViewById(R.id.etPickup2)).setText("ripas");
        later(1100);
        // The list shows the recent rows until the search answer arrives, so the test waits for
        // its first head to change.
        assertTrue(Screens.waitFor(() -> head(places(select.getWindow().getDecorView()), 0).equals("RIPAS Hospital")));
        ((RecyclerView) select.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        Intent back = started(DropoffActivity.class);
        // The chosen row returns to the drop-off screen with both ends: the pickup under name and
        // the chosen place under dName.
        assertEquals(RIPAS, back.getStringExtra("dName"));
        assertEquals(GADONG, back.getStringExtra("name"));
        DropoffActivity chosen = Screens.open(DropoffActivity.class, back);
        assertEquals(RIPAS, text(chosen, R.id.tvDropoff2));
        // With both ends set, the drop-off screen shows the button that asks for a quote.
        assertEquals(View.VISIBLE, chosen.findViewById(R.id.btDropoff).getVisibility());
    }

    @Test
    public void quoteShowsFaresAndChosenProductOpensItsSummary() {
        loggedIn();
        DropoffActivity screen = Screens.dropoff(GADONG, 4.9050, 114.9163, RIPAS, 4.8999, 114.9306);
        screen.findViewById(R.id.btDropoff).performClick();
        assertTrue(Screens.waitFor(() -> ShadowDialog.getShownDialogs().size() > 0));
        // Kept because shown() returns the info dialog once the info icon opens it.
        Dialog fares = shown();
        later(200);
        fares.findViewById(R.id.infoIcon).performClick();
        // The info icon opens a second dialog whose list holds five rows.
        assertEquals(5, ((RecyclerView) shown().findViewById(R.id.recyclerview1)).getAdapter().getItemCount());
        touch(fares.findViewById(R.id.useDartXLBtn));
        fares.findViewById(R.id.proceedBtn).performClick();
        Intent summary = started(SummaryXLActivity.class);
        // Choosing XL and Proceed starts the XL summary with the quote id the service gave.
        assertEquals(5001, summary.getIntExtra("quote_id", 0));
        // The prices shown in the fare dialog must equal the xl and car extras formatted as "$"
        // and two decimals.
        assertEquals("$" + String.format(Locale.getDefault(), "%.2f", summary.getDoubleExtra("xl", 0)), text(fares.getWindow().getDecorView(), R.id.discPriceXL));
        assertEquals("$" + String.format(Locale.getDefault(), "%.2f", summary.getDoubleExtra("car", 0)), text(fares.getWindow().getDecorView(), R.id.discPrice));
        assertEquals(RIPAS, summary.getStringExtra("dName"));
        assertEquals(4.8999, summary.getDoubleExtra("dLatitude", 0), 1e-9);
    }

    @Test
    public void activeTripAtQuoteTimeOpensThatTrip() throws Exception {
        loggedIn();
        int trip = trip(RIPAS, 4.8999, 114.9306);
        // The trip is accepted before the rider asks for a quote, so the service has an active
        // trip for them.
        RideService.accept(trip, "Sam", "", "Axia", "white", "BAA 1234", 4.8f, "7111111", 4.90, 114.92);
        Screens.dropoff(GADONG, 4.9050, 114.9163, RIPAS, 4.8999, 114.9306).findViewById(R.id.btDropoff).performClick();
        // Pressing the drop-off button then opens the driver screen for that trip, with the
        // accepted driver and car shown.
        DriverOnWayActivity active = Screens.open(DriverOnWayActivity.class, started(DriverOnWayActivity.class));
        View shown = active.getWindow().getDecorView();
        assertEquals("Sam", text(shown, R.id.driverName));
        assertEquals("Axia", text(shown, R.id.carName));
        assertEquals("BAA 1234", text(shown, R.id.carLicense));
        assertEquals("Gadong Mall", text(shown, R.id.pickupTv));
        // Only one quote request is recorded by the service in total.
        assertEquals(1, RideService.requests("v4/trips/quote").size());
        // Moving the driver must move the screen's camera to the new position within 1e-4 degrees,
        // read through TripTest.camera.
        RideService.move(trip, 4.9200, 114.9300);
        assertTrue(Screens.waitFor(() -> Math.abs(TripTest.camera(active).latitude - 4.92) < 1e-4));
    }

    @Test
    public void airportPickupMovesToTheFixedPointAndTheQuoteStartsThere() {
        loggedIn();
        DropoffActivity screen = pickedUp("Brunei International Airport, Jalan Airport", 4.9442, 114.9283);
        // An airport pickup is replaced by the arrival hall: the screen shows that name and a
        // dialog tagged "Airport dialog fragment".
        assertTrue(Screens.waitFor(() -> text(screen, R.id.tvPickup2).equals("Airport Arrival Hall, Jalan Airport")));
        Dialog alert = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("Airport dialog fragment")).getDialog();
        assertEquals("Airport pick-up", text(alert.getWindow().getDecorView(), R.id.welcomeBrunei));
        alert.findViewById(R.id.btnClose).performClick();
        // The drop-off button appears only once the airport dialog is closed.
        assertTrue(Screens.waitFor(() -> screen.findViewById(R.id.btDropoff).getVisibility() == View.VISIBLE));
        screen.findViewById(R.id.btDropoff).performClick();
        assertTrue(Screens.waitFor(() -> RideService.requests("v4/trips/quote").size() == 1));
        String quote = RideService.requests("v4/trips/quote").get(0);
        // The quote starts from the arrival hall's coordinates, 4.9447 and 114.9296, not from the
        // 4.9442 and 114.9283 the screen was opened with.
        assertTrue(quote, quote.contains("\"p_lat\":4.9447,\"p_long\":114.9296") && quote.contains("Airport Arrival Hall"));
    }

    @Test
    public void contributedPlaceIsFoundBySearch() {
        loggedIn();
        DropoffActivity screen = pickedUp(GADONG, 4.9050, 114.9163);
        Screens.waitFor(() -> text(screen, R.id.tvPickup2).equals(GADONG));
        // The drag leaves a dropped pin, which the add_mapper button uses for the form.
        drag(screen, -300, 300);
        assertTrue(Screens.waitFor(() -> text(screen, R.id.tvDropoff2).startsWith("Dropped pin")));
        screen.findViewById(R.id.add_mapper).performClick();
        Dialog formDialog = shown();
        View form = formDialog.getWindow().getDecorView();
        ((EditText) form.findViewById(R.id.locName)).setText("Kedai Makan Ani");
        ((EditText) form.findViewById(R.id.locDesc)).setText("restaurant");
        form.findViewById(R.id.mapButtonSubmit).performClick();
        // Lets the refused first submit finish before the address is typed in.
        Screens.idle();
        // The service refuses the form without an address; once it is filled in, the form can be sent.
        ((EditText) form.findViewById(R.id.locAdd)).setText("Simpang 32");
        assertTrue(formDialog.isShowing());
        form.findViewById(R.id.mapButtonSubmit).performClick();
        // A dialog with btDismissMap means the contribution was accepted.
        assertTrue(Screens.waitFor(() -> shown().findViewById(R.id.btDismissMap) != null));
        screen.findViewById(R.id.tvDropoff2).performClick();
        DropOffSelectionActivity select = Screens.open(DropOffSelectionActivity.class, started(DropOffSelectionActivity.class));
        ((EditText) select.findViewById(R.id.etPickup2)).setText("kedai makan");
        later(1100);
        assertEquals("Kedai Makan Ani", head(places(select.getWindow().getDecorView()), 0));
    }

    @Test
    public void pickupSelectionScreenListsNearbyAndRowOpensDropoff() {
        // The fix near the hospital makes it the first nearby row, so its click opens the drop-off
        // screen with that full name.
        at(4.9000, 114.9305);
        PickupSelectionActivity screen = Screens.open(PickupSelectionActivity.class, new Intent(RuntimeEnvironment.getApplication(), PickupSelectionActivity.class));
        places(screen.getWindow().getDecorView()).getChildAt(0).performClick();
        assertEquals(RIPAS, started(DropoffActivity.class).getStringExtra("name"));
    }
}
