/*
 * Drives a booked trip from the moment a driver accepts it to the rating afterwards, with
 * RideService playing the server and Robolectric running the screens. Each test starts from
 * tracking(), which fetches a real quote, submits trip 101, has RideService accept it and taps
 * book now on a Summary screen to reach the tracking screen. The tests then push driver events
 * through RideService and check what the screen shows, which intents it starts and what requests
 * the service received. The helpers below find started intents, shown dialogs and map positions,
 * and most waits go through Screens.waitFor.
 */
package com.zenrinex.darttaxi.rider;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.zenrinex.darttaxi.rider.DialogFragments.CancelRideDialogFragment;
import com.zenrinex.darttaxi.rider.DialogFragments.DartAlertRideCancelledByDriverDialogFragment;
import com.zenrinex.darttaxi.rider.DialogFragments.DartShareToExternalMessagingAppDialogFragment;
import com.zenrinex.darttaxi.rider.DialogFragments.DriverFoundDialogFragment;
import com.zenrinex.darttaxi.rider.DialogFragments.SosDialogFragment;
import com.zenrinex.darttaxi.rider.Utils.RetrofitUtils;
import com.zenrinex.darttaxi.rider.activities.AppActivity;
import com.zenrinex.darttaxi.rider.activities.DartInAppChat;
import com.zenrinex.darttaxi.rider.activities.DriverOnWayActivity;
import com.zenrinex.darttaxi.rider.activities.EmergencyContactActivity;
import com.zenrinex.darttaxi.rider.activities.FeedbackActivity;
import com.zenrinex.darttaxi.rider.activities.LoginActivity;
import com.zenrinex.darttaxi.rider.activities.PickupActivity;
import com.zenrinex.darttaxi.rider.activities.SummaryCarActivity;
import com.zenrinex.darttaxi.rider.activities.SummaryXLActivity;
import com.zenrinex.darttaxi.rider.activities.onDemandDetails;
import com.zenrinex.darttaxi.rider.api.Client;
import com.zenrinex.darttaxi.rider.models.QuoteRequest;
import com.zenrinex.darttaxi.rider.models.QuoteResponse;
import com.zenrinex.darttaxi.rider.models.TripRequest;
import com.zenrinex.darttaxi.rider.services.ChatClientManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.function.Predicate;

import rideservice.RideService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The trip after a booking: the driver's side comes from the stand-in ride service. */
@RunWith(RobolectricTestRunner.class)
public class TripTest {

    /**
     * The driver's details handed to RideService.accept, checked later on the tracking, share and
     * feedback screens.
     */
    static final String DRIVER = "Ali Bakar", PIC = "https://api.rideservice.example/pics/ali.jpg";
    static final String PICKUP = "Gadong Mall, Jalan Gadong", DROPOFF = "Kianggeh Market, Jalan Residency";
    /**
     * Taken once per test instance; it is the application that Robolectric created for the test.
     */
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * The id that RideService.addRider returned in setUp; the quote request and the local user
     * both use it.
     */
    int rider;

    @Before
    public void setUp() {
        // Screens.freshProcess runs before each test as well as after it, so each test starts from
        // it even if the previous one stopped early.
        freshProcess();
        RideService.reset();
        Screens.grantLocation();
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        rider = RideService.addRider("rae@example.com", "pw", "Rae", "Lim", "673", "7000002");
        // Stores the service's account in the app's local database, with the rider id as a string,
        // so that the screens find a logged-in user.
        AppActivity.getInstance().getDbHelper().addUser("Rae", "Lim", "rae@example.com", null, String.valueOf(rider), "");
    }

    @After
    public void freshProcess() {
        Screens.freshProcess();
    }

    /**
     * Trip 101 booked now through the app's API client for a real quote and taken by a driver; the
     * rider taps book now on the product's Summary screen, whose active-trip check opens the trip.
     */
    <T extends Activity> T tracking(Class<? extends Activity> summary, String type, int typeId, Class<T> screen) throws Exception {
        // The API key comes from the app's resources; both the quote and the trip request carry
        // it.
        String key = app.getString(R.string.api_key);
        Client client = new RetrofitUtils().getClient();
        // Synchronous Retrofit calls: the quote is fetched first because the trip request needs
        // its quote id.
        QuoteResponse q = client.quote(new QuoteRequest(key, rider, 4.9050, 114.9163, 4.8896, 114.9436, PICKUP, DROPOFF)).execute().body();
        // A 200 here shows that the service took the trip; the accept below then assigns a driver
        // to trip 101.
        assertEquals(200, client.submitTrip(new TripRequest(key, q.getQuote_id(), typeId, 1, 0, "")).execute().code());
        // The driver starts at 4.9010, 114.9250, which is where the tracking map's camera is
        // expected first.
        RideService.accept(101, DRIVER, PIC, "Toyota Vios", "white", "BAA 1234", 4.8f, "7123456", 4.9010, 114.9250);
        // Fills the Summary screen's extras from the quote exactly as the earlier screens would,
        // so its book now tap sees the active trip.
        Activity quoted = Screens.open(summary, new Intent(app, summary).putExtra("type", type)
                .putExtra("name", PICKUP).putExtra("latitude", 4.9050).putExtra("longitude", 114.9163)
                .putExtra("dName", DROPOFF).putExtra("dLatitude", 4.8896).putExtra("dLongitude", 114.9436)
                .putExtra("car", q.getCar()).putExtra("car_disc", q.getCarDisc()).putExtra("xl", q.getXL())
                .putExtra("xl_disc", q.getXLDisc()).putExtra("quote_id", q.getQuote_id())
                .putExtra("timeToCar", q.getTimeToCar()).putExtra("balance", q.getBalance()));
        quoted.findViewById(R.id.bookRideTv).performClick();
        // Takes the first started intent for the expected screen, skips any started before it, and
        // opens that screen from it.
        Intent next = started(screen(screen));
        assertNotNull(next);
        return Screens.open(screen, next);
    }

    /** The next intent that the app starts and that matches; those started before it are passed over. */
    Intent started(Predicate<Intent> wanted) {
        // A one-element array, because the lambda can only write through an effectively final
        // holder.
        Intent[] found = {null};
        Screens.waitFor(() -> {
            // The loop stops as soon as a match is found, so intents started after the match stay
            // queued for the next call; unmatched ones before it are dropped.
            for (Intent i; found[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (wanted.test(i)) found[0] = i;
            }
            return found[0] != null;
        });
        // Null when no matching intent turned up while waiting; one test asserts exactly this.
        return found[0];
    }

    static Predicate<Intent> screen(Class<?> type) {
        // Implicit intents such as dial or send have no component, so the null check comes first.
        return i -> i.getComponent() != null && i.getComponent().getClassName().equals(type.getName());
    }

    static Predicate<Intent> dial(String number) {
        // Matches a view intent on a tel: URI, for example "tel:993"; a dial-action intent would
        // not match.
        return i -> Intent.ACTION_VIEW.equals(i.getAction()) && ("tel:" + number).equals(i.getDataString());
    }

    static <F extends DialogFragment> F shown(FragmentActivity screen, Class<F> type) {
        // Dialogs are found by a tag equal to their class name; the wait covers dialogs that are
        // shown after a network reply.
        Screens.waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag(type.getName()) != null);
        return type.cast(screen.getSupportFragmentManager().findFragmentByTag(type.getName()));
    }

    static void click(DialogFragment dialog, int id) {
        dialog.requireDialog().findViewById(id).performClick();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static LatLng camera(Activity screen) {
        // Reads the screen's private map field by reflection, because the activity does not expose
        // the camera.
        return ((GoogleMap) ReflectionHelpers.getField(screen, "mMap")).getCameraPosition().target;
    }

    static String last(List<String> requests) {
        // Throws if no request was recorded for that path, which fails the test.
        return requests.get(requests.size() - 1);
    }

    static ChatClientManager chat() {
        return AppActivity.getInstance().getChatClientManager();
    }

    @Test
    public void driverFoundOpensTheTripWithTheDriver() throws Exception {
        onDemandDetails trip = tracking(SummaryCarActivity.class, "dart", 2, onDemandDetails.class);
        assertEquals(DRIVER, text(trip, R.id.driverName));
        assertEquals("Toyota Vios", text(trip, R.id.carName));
        assertEquals("BAA 1234", text(trip, R.id.carLicense));
        assertEquals("4.8", text(trip, R.id.driverRating));
        // A two-digit day, a capitalised three-letter month and a four-digit year.
        assertTrue(text(trip, R.id.driveSince).matches("Drive since: \\d\\d [A-Z][a-z]{2} \\d{4}"));
        assertEquals("Cash", text(trip, R.id.paymentType));
        // The picture URL reaches the driver-found dialog as its profilePic argument.
        assertEquals(PIC, shown(trip, DriverFoundDialogFragment.class).requireArguments().getString("profilePic"));
        assertEquals(4.9010, camera(trip).latitude, 1e-4);
        assertEquals(114.9250, camera(trip).longitude, 1e-4);
        // Advances the main looper's clock by ten seconds so delayed posts run before the pickup
        // time is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(Screens.waitFor(() -> text(trip, R.id.timeToPickup).matches("\\d+ mins")));
    }

    @Test
    public void trackingFollowsTheDriverAndRecentres() throws Exception {
        DriverOnWayActivity trip = tracking(SummaryXLActivity.class, "dartXL", 4, DriverOnWayActivity.class);
        assertEquals("DRIVER ON THE WAY TO PICKUP", text(trip, R.id.driverOnWay));
        // After the move the camera should follow to 4.92, 114.93.
        RideService.move(101, 4.9200, 114.9300);
        assertTrue(Screens.waitFor(() -> Math.abs(camera(trip).latitude - 4.92) < 1e-4));
        assertEquals(114.93, camera(trip).longitude, 1e-4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(Screens.waitFor(() -> text(trip, R.id.timeToPickup).matches("\\d+ mins")));
        RideService.arrive(101);
        assertTrue(Screens.waitFor(() -> text(trip, R.id.driverOnWay).equals("DRIVER ARRIVED AT PICKUP")));
        // Recentring goes back to latitude 4.9010 rather than the driver's last 4.92, at zoom 20.
        trip.findViewById(R.id.findLocationIndi).performClick();
        assertTrue(Screens.waitFor(() -> Math.abs(camera(trip).latitude - 4.9010) < 1e-4));
        assertEquals(20, ((GoogleMap) ReflectionHelpers.getField(trip, "mMap")).getCameraPosition().zoom, 0);
        trip.findViewById(R.id.testingBtn).performClick();
        // The trip id travels to the details screen as the string "101".
        assertEquals("101", started(screen(onDemandDetails.class)).getStringExtra("trip_id"));
    }

    @Test
    public void riderCancelsWithTheirOwnReason() throws Exception {
        onDemandDetails trip = tracking(SummaryCarActivity.class, "dart", 2, onDemandDetails.class);
        trip.findViewById(R.id.cancelBtn).performClick();
        CancelRideDialogFragment cancel = shown(trip, CancelRideDialogFragment.class);
        Spinner reasons = cancel.requireDialog().findViewById(R.id.spinSelection);
        // Picking the last reason is what makes the free-text field appear.
        reasons.setSelection(reasons.getCount() - 1);
        EditText own = cancel.requireDialog().findViewById(R.id.etComm);
        assertTrue(Screens.waitFor(() -> own.getVisibility() == View.VISIBLE));
        own.setText("My meeting was moved");
        click(cancel, R.id.btProceedCancel);
        assertNotNull(started(screen(PickupActivity.class)));
        assertTrue(trip.isFinishing());
        // The typed reason must reach the cancel request; only the last request on that path is
        // checked.
        assertTrue(last(RideService.requests("t3/riders/cancel")).contains("My meeting was moved"));
    }

    @Test
    public void driverCancelsAndTheRiderGoesHome() throws Exception {
        DriverOnWayActivity trip = tracking(SummaryXLActivity.class, "dartXL", 4, DriverOnWayActivity.class);
        RideService.cancel(101);
        // The driver's cancel shows a dialog, and only dismissing it sends the rider to the pickup
        // screen.
        click(shown(trip, DartAlertRideCancelledByDriverDialogFragment.class), R.id.btDismissRide);
        assertNotNull(started(screen(PickupActivity.class)));
        assertTrue(trip.isFinishing());
    }

    @Test
    public void sosDialsHelpOrTheEmergencyContact() throws Exception {
        DriverOnWayActivity trip = tracking(SummaryXLActivity.class, "dartXL", 4, DriverOnWayActivity.class);
        // With a contact stored, the SOS dialog shows its number, and the emergency entry dials
        // it.
        AppActivity.getInstance().getDbHelper().updateEm("1", "May Lim", "Mother", "+6737000009");
        trip.findViewById(R.id.sosButton).performClick();
        SosDialogFragment sos = shown(trip, SosDialogFragment.class);
        assertEquals("+6737000009", ((TextView) sos.requireDialog().findViewById(R.id.tvSOS2Num)).getText().toString());
        click(sos, R.id.clPolice);
        // The police entry dials 993 directly.
        assertNotNull(started(dial("993")));
        click(sos, R.id.c1Emergency);
        assertNotNull(started(dial("+6737000009")));
        sos.dismiss();
        // Once the contact is deleted, the emergency entry opens the screen for adding one instead
        // of dialling.
        AppActivity.getInstance().getDbHelper().deleteEm();
        trip.findViewById(R.id.sosButton).performClick();
        click(shown(trip, SosDialogFragment.class), R.id.c1Emergency);
        assertNotNull(started(screen(EmergencyContactActivity.class)));
    }

    @Test
    public void shareTheRideWithTheChosenApp() throws Exception {
        onDemandDetails trip = tracking(SummaryCarActivity.class, "dart", 2, onDemandDetails.class);
        trip.findViewById(R.id.btShare).performClick();
        DartShareToExternalMessagingAppDialogFragment share = shown(trip, DartShareToExternalMessagingAppDialogFragment.class);
        click(share, R.id.ivWhatsapp);
        // Each tap starts a send intent; the first started one is taken, skipping others started
        // before it.
        Intent sent = started(i -> Intent.ACTION_SEND.equals(i.getAction()));
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals("text/plain", sent.getType());
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        // The message names the trip id, the driver and the drop-off, separated by newlines as
        // shown.
        assertTrue(text, text.contains("Ride ID : 101\nMy Driver: " + DRIVER + " \nOn my way to: " + DROPOFF));
        click(share, R.id.ivSMS);
        sent = started(i -> Intent.ACTION_SEND.equals(i.getAction()));
        // SMS sets no package and uses the SMS MIME type, so any SMS app can take it.
        assertNull(sent.getPackage());
        assertEquals("vnd.android-dir/mms-sms", sent.getType());
    }

    @Test
    public void callTheDriverWhenTheServiceSaysCall() throws Exception {
        // Set before the trip opens, so the screen reads this contact method when it loads.
        RideService.setContactMethod(1);
        DriverOnWayActivity trip = tracking(SummaryXLActivity.class, "dartXL", 4, DriverOnWayActivity.class);
        trip.findViewById(R.id.buttonCall).performClick();
        // The driver's number from accept, 7123456, is dialled with the 673 prefix as +6737123456.
        assertNotNull(started(dial("+6737123456")));
    }

    @Test
    public void chatWithTheDriverOnTheTripsChannel() throws Exception {
        onDemandDetails trip = tracking(SummaryCarActivity.class, "dart", 2, onDemandDetails.class);
        // The chat client that the login started gets ready now: the trip screen joins the trip's channel.
        chat().initializeChatClient("rae@example.com");
        // The trip screen joins the trip's channel once the client is ready, so the wait has to
        // finish before RideService posts.
        assertTrue(Screens.waitFor(() -> chat().getChannel() != null));
        // RideService returns the channel it posted to; it must be the same one the app joined.
        String channel = RideService.chat(101, "I am at the main door");
        assertEquals(channel, chat().getChannel().getUniqueName());
        trip.findViewById(R.id.btCall).performClick();
        Intent open = started(screen(DartInAppChat.class));
        // The chat screen receives the trip's quote id as the string "5001".
        assertEquals("5001", open.getStringExtra("quote_id"));
        DartInAppChat chat = Screens.open(DartInAppChat.class, open);
        RecyclerView messages = chat.findViewById(R.id.chat_recyclerView);
        // One item is the driver's message posted above; sending adds a second.
        assertTrue(Screens.waitFor(() -> messages.getAdapter().getItemCount() == 1));
        ((EditText) chat.findViewById(R.id.writeMessageEditText)).setText("Coming down now");
        chat.findViewById(R.id.sendChatMessageButton).performClick();
        assertTrue(Screens.waitFor(() -> messages.getAdapter().getItemCount() == 2));
    }

    @Test
    public void chatWithoutATokenStaysClosed() throws Exception {
        onDemandDetails trip = tracking(SummaryCarActivity.class, "dart", 2, onDemandDetails.class);
        // The e-mail that this phone kept is no longer the account's: the token service refuses it.
        AppActivity.getInstance().getDbHelper().addUser("Rae", "Lim", "rae@old.example", null, String.valueOf(rider), "");
        trip.findViewById(R.id.btCall).performClick();
        DartInAppChat chat = Screens.open(DartInAppChat.class, started(screen(DartInAppChat.class)));
        // Exactly one token request shows that the app asked once and did not retry.
        assertTrue(Screens.waitFor(() -> RideService.requests("chat-token").size() == 1));
        // Lets the refused token reply finish, so the checks below see the final state and not an
        // earlier one.
        Screens.idle();
        assertNull(chat().getChatClient());
        // The loading indicator stays up because no client was ever created.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.pb_loading_chat).getVisibility());
    }

    @Test
    public void loginConnectsTheChat() {
        // Logging out first makes the launcher intent land on the login screen.
        AppActivity.getInstance().getDbHelper().logoutUser();
        LoginActivity login = Screens.open(LoginActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        ((EditText) login.findViewById(R.id.etEmail)).setText("rae@example.com");
        ((EditText) login.findViewById(R.id.etPassword)).setText("pw");
        login.findViewById(R.id.btLogin).performClick();
        // Logging in alone creates the chat client, with no trip and no chat screen involved.
        assertTrue(Screens.waitFor(() -> chat().getChatClient() != null));
    }

    /** Completes the trip on the tracking screen; returns the feedback screen that it opens. */
    FeedbackActivity completed() throws Exception {
        onDemandDetails trip = tracking(SummaryCarActivity.class, "dart", 2, onDemandDetails.class);
        // Arrive, start and complete run in the order of a real trip; completing opens feedback
        // and finishes the tracking screen.
        RideService.arrive(101);
        RideService.start(101);
        RideService.complete(101);
        Intent feedback = started(screen(FeedbackActivity.class));
        assertTrue(trip.isFinishing());
        return Screens.open(FeedbackActivity.class, feedback);
    }

    static void rate(FeedbackActivity feedback, int stars, int reason) {
        ((RatingBar) feedback.findViewById(R.id.rbRating)).setRating(stars);
        ((Spinner) feedback.findViewById(R.id.spinSelection)).setSelection(reason);
        // Lets the rating and spinner listeners run before finish reads them.
        Screens.idle();
        feedback.findViewById(R.id.btFinish).performClick();
    }

    @Test
    public void tripCompletedAndTheDriverRated() throws Exception {
        FeedbackActivity feedback = completed();
        assertEquals(DRIVER, text(feedback, R.id.nameTv));
        // The second payment line stays hidden for a cash trip like this one.
        assertEquals(View.INVISIBLE, feedback.findViewById(R.id.paymentTv2).getVisibility());
        // The price arrives after loading, in a form such as "$ 12.50".
        assertTrue(Screens.waitFor(() -> text(feedback, R.id.priceTv).matches("\\$ \\d+\\.\\d\\d")));
        rate(feedback, 4, 2);
        assertNotNull(started(screen(PickupActivity.class)));
        String sent = last(RideService.requests("v1/riders/feedback"));
        // Four stars are sent as the number 4.0, and reason index 2 is sent as its text.
        assertTrue(sent, sent.contains("\"trip_id\":101") && sent.contains("\"rating\":4.0") && sent.contains("Courteous & polite."));
    }

    @Test
    public void feedbackNotSentIsOfferedAgain() throws Exception {
        FeedbackActivity feedback = completed();
        // The app marks the completed trip's feedback as pending before any rating is sent.
        assertTrue(Screens.waitFor(() -> AppActivity.getInstance().getDbHelper().isFeedbackStillHanging()));
        // Only the next feedback request fails, so the retry below reaches the service.
        RideService.failNext("v1/riders/feedback");
        rate(feedback, 5, 0);
        // A failed send keeps the rider on the feedback screen.
        assertNull(started(screen(PickupActivity.class)));
        // Without a trip in its extras the feedback screen offers the one kept.
        FeedbackActivity again = Screens.open(FeedbackActivity.class, new Intent(app, FeedbackActivity.class));
        // The pending trip's driver is shown even though the intent carries no trip.
        assertEquals(DRIVER, text(again, R.id.nameTv));
        rate(again, 5, 0);
        assertNotNull(started(screen(PickupActivity.class)));
        // The retried feedback is still for trip 101, the trip that was kept.
        assertTrue(last(RideService.requests("v1/riders/feedback")).contains("\"trip_id\":101"));
        // Nothing kept and no trip: nothing to rate.
        assertTrue(Screens.open(FeedbackActivity.class, new Intent(app, FeedbackActivity.class)).isFinishing());
    }
}
