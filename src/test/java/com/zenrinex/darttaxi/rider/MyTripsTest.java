/*
 * Robolectric tests of the My Trips screens that build trips the way the app does. book() calls
 * the app's Retrofit client to quote and then submit a trip, and RideService static calls move
 * that trip through accept, arrive, start and complete. Screens are reached through the home
 * drawer or opened directly, and every asynchronous step is polled through Screens.waitFor. list()
 * waits for a tab's rows to bind, started() for the next launched intent, and dialog() for a
 * dialog fragment's dialog. The fields quote and fare keep the last quote, so later assertions can
 * check the chat extra and the shown price against it.
 */
package com.zenrinex.darttaxi.rider;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.zenrinex.darttaxi.rider.DialogFragments.CancelRideDialogFragment;
import com.zenrinex.darttaxi.rider.DialogFragments.DartShareUpcomingToExternalMessagingAppDialogFragment;
import com.zenrinex.darttaxi.rider.Utils.RetrofitUtils;
import com.zenrinex.darttaxi.rider.activities.AppActivity;
import com.zenrinex.darttaxi.rider.activities.DartInAppChat;
import com.zenrinex.darttaxi.rider.activities.FeedbackActivity;
import com.zenrinex.darttaxi.rider.activities.MyTripsActivity;
import com.zenrinex.darttaxi.rider.activities.PickupActivity;
import com.zenrinex.darttaxi.rider.activities.QuickTourActivity;
import com.zenrinex.darttaxi.rider.activities.RideHistoryActivity;
import com.zenrinex.darttaxi.rider.activities.RideHistoryDetailsActivity;
import com.zenrinex.darttaxi.rider.activities.UpcomingDetails;
import com.zenrinex.darttaxi.rider.activities.UpcomingInboundActivty;
import com.zenrinex.darttaxi.rider.api.Client;
import com.zenrinex.darttaxi.rider.fragments.FragmentRideHistory;
import com.zenrinex.darttaxi.rider.fragments.FragmentUpcoming;
import com.zenrinex.darttaxi.rider.models.QuoteRequest;
import com.zenrinex.darttaxi.rider.models.QuoteResponse;
import com.zenrinex.darttaxi.rider.models.TripRequest;
import com.zenrinex.darttaxi.rider.models.UpcomingSummaryRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Locale;

import rideservice.RideService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My trips: upcoming bookings and ride history, with trips the rider books through the app's calls. */
@RunWith(RobolectricTestRunner.class)
public class MyTripsTest {

    /**
     * Pickup text is name and address joined by a comma. The details screens show the part before
     * the comma as the title and the rest as the address, so a drop-off without a comma leaves its
     * address line empty.
     */
    private static final String GADONG = "Gadong Mall, Jalan Gadong";
    /**
     * Booking time used for every upcoming trip; the screens show it as "20 May 2031 | 09:30 AM".
     */
    private static final String AT = "2031-05-20 09:30:00";
    /**
     * rider is set in signIn, and quote is overwritten by each book() call.
     */
    private int rider, quote;
    /**
     * Car price from the last quote, compared with the total on the ride details screen.
     */
    private double fare;

    @Before
    public void signIn() {
        RideService.reset();
        // The returned id is what book() quotes with and what the local user row stores.
        rider = RideService.addRider("ann@example.com", "pw", "Ann", "Lee", "673", "7123456");
        // What the login stores for the rider.
        AppActivity.getInstance().getDbHelper().addUser("Ann", "Lee", "ann@example.com", null, String.valueOf(rider), "");
        // Fills the same preference file the login writes, under the my_pref name in private mode,
        // so screens reading the rider's name and email find them.
        RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getString(R.string.my_pref), 0)
                .edit().putString("email", "ann@example.com").putString("firstname", "Ann").putString("lastname", "Lee").apply();
        // Location is granted here because myTrips() goes through the home screen.
        Screens.grantLocation();
    }

    /** Quotes Gadong Mall to the drop-off and books it as the Summary screens do: now, or at a time. */
    private int book(String dropoff, double lat, double lng, int type, int payment, String at) throws IOException {
        // execute() is synchronous, so the quote and trip ids are ready when each call returns.
        Client api = new RetrofitUtils().getClient();
        String key = RuntimeEnvironment.getApplication().getString(R.string.api_key);
        // The pickup coordinates are fixed to Gadong Mall; only the drop-off varies between tests.
        QuoteResponse q = api.quote(new QuoteRequest(key, rider, 4.9050, 114.9163, lat, lng, GADONG, dropoff)).execute().body();
        quote = q.getQuote_id();
        fare = q.getCar();
        // A null time submits an immediate trip; any time books an upcoming one. Both return the
        // new trip id. The type argument picks the service, for example 4 shows as Dart XL and 5
        // as Dart Car +, and payment 1 shows as Cash.
        return at == null ? api.submitTrip(new TripRequest(key, quote, type, payment, 0, "")).execute().body().getTrip_id()
                : api.submitUpcoming(new UpcomingSummaryRequest(key, quote, type, payment, "0", "", at)).execute().body().getTrip_id();
    }

    private static void accept(int trip) {
        // Assigns a driver, car, plate, rating, phone and position to the trip; the upcoming
        // details, share text, call and chat all read these values.
        RideService.accept(trip, "Ali Osman", "", "Toyota Vios", "White", "BAA 1234", 4.5f, "7654321", 4.90, 114.92);
    }

    /**
     * Runs the steps in trip order, arrive and start before complete, so the trip ends as a
     * finished ride listed in history.
     */
    private static void ride(int trip) {
        accept(trip);
        RideService.arrive(trip);
        RideService.start(trip);
        RideService.complete(trip);
    }

    /** Home drawer → my trips. */
    private static MyTripsActivity myTrips() {
        PickupActivity home = Screens.open(PickupActivity.class, new Intent());
        NavigationView drawer = home.findViewById(R.id.navigation_menu);
        // Fires the drawer item as a tap would; the started intent must be My Trips and is
        // reopened as that screen.
        drawer.getMenu().performIdentifierAction(R.id.nav_ride_history, 0);
        Intent next = started();
        assertEquals(MyTripsActivity.class.getName(), next.getComponent().getClassName());
        return Screens.open(MyTripsActivity.class, next);
    }

    /**
     * Polls the fragment manager because the pager creates tab fragments lazily, and a one-element
     * array lets the lambda keep the list it found. It waits until the adapter reports exactly
     * rows items and, if rows is above 0, row 0 is bound, so callers can read view holders at
     * once; a timeout fails the assertion here.
     */
    private static RecyclerView list(FragmentActivity screen, Class<? extends Fragment> tab, int rows) {
        RecyclerView[] list = new RecyclerView[1];
        assertTrue(Screens.waitFor(() -> {
            for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                if (tab.isInstance(f) && f.getView() != null) list[0] = f.getView().findViewById(R.id.recyclerView);
            }
            return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() == rows
                    && (rows == 0 || list[0].findViewHolderForAdapterPosition(0) != null);
        }));
        return list[0];
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The next screen that the app started, as soon as it has started one. */
    private static Intent started() {
        Intent[] next = new Intent[1];
        // The assignment inside the condition keeps the intent that ended the wait; on timeout
        // this returns null.
        Screens.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Taps the row and returns the screen it starts. */
    private static Intent tap(RecyclerView list, int row) {
        // The click goes to the row's eachItem view, the one that carries the listener.
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.eachItem).performClick();
        return started();
    }

    /**
     * The fragment is found by its class name used as the tag. Unlike list(), a timeout is not
     * asserted here, so null comes back to the caller.
     */
    private static Dialog dialog(FragmentActivity screen, Class<? extends DialogFragment> type) {
        Dialog[] shown = new Dialog[1];
        Screens.waitFor(() -> {
            Fragment f = screen.getSupportFragmentManager().findFragmentByTag(type.getName());
            return f != null && (shown[0] = ((DialogFragment) f).getDialog()) != null;
        });
        return shown[0];
    }

    /** In the cancel dialog: picks the second reason and proceeds. */
    private static void cancelWithReason(FragmentActivity screen) {
        // Position 1 in the reason spinner is the reason sent to the cancel request, checked in
        // cancelledBookingLeavesTheList. Proceed is enabled only after a reason is chosen, hence
        // the wait before the click.
        Dialog cancel = dialog(screen, CancelRideDialogFragment.class);
        ((Spinner) cancel.findViewById(R.id.spinSelection)).setSelection(1);
        Screens.waitFor(() -> cancel.findViewById(R.id.btProceedCancel).isEnabled());
        cancel.findViewById(R.id.btProceedCancel).performClick();
    }

    @Test
    public void myTripsListsBookingsAndPastRidesNewestFirst() throws IOException {
        // One completed immediate ride goes to history. Two bookings at the same time go to
        // upcoming, and the later-booked one is listed first.
        ride(book("Yayasan Complex, Jalan Pretty", 4.8878, 114.9398, 2, 1, null));
        book("Kianggeh Market, Jalan Residency", 4.8896, 114.9436, 2, 1, AT);
        book("Royal Regalia Museum, Jalan Sultan", 4.8890, 114.9412, 4, 1, AT);
        MyTripsActivity trips = myTrips();
        RecyclerView upcoming = list(trips, FragmentUpcoming.class, 2);
        assertEquals("Royal Regalia Museum, Jalan Sultan", text(upcoming.findViewHolderForAdapterPosition(0).itemView, R.id.tvDropoff));
        assertEquals("Dart XL", text(upcoming.findViewHolderForAdapterPosition(0).itemView, R.id.arndTv));
        assertEquals("20 May 2031 | 09:30 AM", text(upcoming.findViewHolderForAdapterPosition(1).itemView, R.id.dateDisp));
        RecyclerView history = list(trips, FragmentRideHistory.class, 1);
        assertEquals("Yayasan Complex, Jalan Pretty", text(history.findViewHolderForAdapterPosition(0).itemView, R.id.tvDropoff));
        ((TabLayout) trips.findViewById(R.id.Tabs)).getTabAt(1).select();
        // Selecting the second tab must move the pager to page 1.
        assertEquals(1, ((ViewPager) trips.findViewById(R.id.container)).getCurrentItem());
        // A booking no driver has taken yet opens too.
        UpcomingDetails pending = Screens.open(UpcomingDetails.class, tap(upcoming, 0));
        // A booking no driver has accepted still opens details, with the drop-off title cut at the
        // comma.
        assertEquals("Royal Regalia Museum", text(pending.getWindow().getDecorView(), R.id.dropOffTv));
    }

    @Test
    public void upcomingBookingShowsDetailsSharesCallsAndChats() throws IOException {
        int trip = book("Kianggeh Market", 4.8896, 114.9436, 5, 1, AT);
        accept(trip);
        Intent opened = tap(list(myTrips(), FragmentUpcoming.class, 1), 0);
        UpcomingDetails details = Screens.open(UpcomingDetails.class, opened);
        // Views are read from the decor view, the window's whole tree.
        View root = details.getWindow().getDecorView();
        assertEquals("Gadong Mall", text(root, R.id.pickupTv));
        assertEquals("Jalan Gadong", text(root, R.id.pickupAddress));
        assertEquals("Kianggeh Market", text(root, R.id.dropOffTv));
        assertEquals("", text(root, R.id.dropOffAddress));
        assertEquals("20 May 2031 | 09:30 AM", text(root, R.id.bookingTime));
        assertEquals("Ali Osman", text(root, R.id.driverName));
        assertEquals("Toyota Vios", text(root, R.id.carName));
        assertEquals("Dart Car +", text(root, R.id.serviceType));
        assertEquals("Cash", text(root, R.id.paymentType));

        details.findViewById(R.id.btShare).performClick();
        // The share dialog's SMS option starts an ACTION_SENDTO intent carrying the ride id and
        // driver in sms_body.
        dialog(details, DartShareUpcomingToExternalMessagingAppDialogFragment.class).findViewById(R.id.ivSMS).performClick();
        Intent sms = started();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertTrue(sms.getStringExtra("sms_body").contains("Ride ID : " + trip + "\nMy Driver: Ali Osman"));

        // CALL_PHONE is granted so the call goes through the confirmation dialog straight to the
        // dialer intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        details.findViewById(R.id.btCall).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btProceed).performClick();
        // The dialled number is the driver's phone with +673 added in front: 7654321 becomes
        // +6737654321.
        assertEquals("tel:+6737654321", started().getDataString());

        details.findViewById(R.id.btChat).performClick();
        Intent chat = started();
        assertEquals(DartInAppChat.class.getName(), chat.getComponent().getClassName());
        // The chat screen gets the quote id as a string, not the trip id.
        assertEquals(String.valueOf(quote), chat.getStringExtra("quote_id"));
        assertEquals("Ali Osman", chat.getStringExtra("driver_name"));

        details.onBackPressed();
        // Back finishes the details screen rather than starting another.
        assertTrue(details.isFinishing());
    }

    @Test
    public void cancelledBookingLeavesTheList() throws IOException {
        accept(book("Kianggeh Market, Jalan Residency", 4.8896, 114.9436, 2, 1, AT));
        UpcomingDetails details = Screens.open(UpcomingDetails.class, tap(list(myTrips(), FragmentUpcoming.class, 1), 0));
        details.findViewById(R.id.cancelBtn).performClick();
        cancelWithReason(details);
        Intent home = started();
        // After a successful cancel the app returns to the pickup screen and shows a toast.
        assertEquals(PickupActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("Booking Successfully Cancelled", ShadowToast.getTextOfLatestToast());
        assertTrue(RideService.requests("v3/upcoming/cancelRider").get(0).contains("Changed my plans"));

        // My Trips is opened directly this time, not through the drawer.
        MyTripsActivity trips = Screens.open(MyTripsActivity.class, new Intent());
        list(trips, FragmentUpcoming.class, 0);
        assertEquals(View.VISIBLE, trips.findViewById(R.id.noUpcoming).getVisibility());
        // The cancelled booking now shows as the single row in history.
        list(trips, FragmentRideHistory.class, 1);
    }

    @Test
    public void cancelRefusedOnceTheTripHasStarted() throws IOException {
        int trip = book("Kianggeh Market, Jalan Residency", 4.8896, 114.9436, 2, 1, AT);
        accept(trip);
        UpcomingDetails details = Screens.open(UpcomingDetails.class, tap(list(myTrips(), FragmentUpcoming.class, 1), 0));
        // The trip is started after the details screen is already open, so the screen still offers
        // cancel.
        RideService.arrive(trip);
        RideService.start(trip);
        details.findViewById(R.id.cancelBtn).performClick();
        cancelWithReason(details);
        // The cancel request is still sent, but the refusal starts no screen and leaves the cancel
        // dialog showing.
        Screens.waitFor(() -> RideService.requests("v3/upcoming/cancelRider").size() == 1);
        assertNull(Screens.next());
        assertTrue(dialog(details, CancelRideDialogFragment.class).isShowing());
    }

    @Test
    public void pastRideShowsDetailsMailsSupportAndRates() throws IOException {
        int trip = book("Kianggeh Market", 4.8896, 114.9436, 2, 1, null);
        ride(trip);
        Intent opened = tap(list(myTrips(), FragmentRideHistory.class, 1), 0);
        RideHistoryDetailsActivity details = Screens.open(RideHistoryDetailsActivity.class, opened);
        View root = details.getWindow().getDecorView();
        assertEquals("Gadong Mall", text(root, R.id.tvPickupName));
        assertEquals("Jalan Gadong", text(root, R.id.pickupAddress));
        assertEquals("Kianggeh Market", text(root, R.id.tvDropoffName));
        assertEquals("", text(root, R.id.dropOffAddress));
        // The total is the quoted car fare with two decimals in the default locale.
        assertEquals(String.format(Locale.getDefault(), "%.2f", fare), text(root, R.id.tvTotalPrice));
        assertEquals("Cash", text(root, R.id.tvPaymentType));
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) details.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        assertTrue(Screens.waitFor(() -> map[0] != null));
        // The map camera centres on the midpoint of pickup and drop-off: (4.9050 + 4.8896) / 2 =
        // 4.8973 and (114.9163 + 114.9436) / 2 = 114.92995.
        assertEquals((4.9050 + 4.8896) / 2, map[0].getCameraPosition().target.latitude, 1e-6);
        assertEquals((114.9163 + 114.9436) / 2, map[0].getCameraPosition().target.longitude, 1e-6);

        details.findViewById(R.id.btSupport).performClick();
        // The support button starts a chooser, so the mail intent is read from its EXTRA_INTENT.
        Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("(APP) Support for Ride ID : " + trip, mail.getStringExtra(Intent.EXTRA_SUBJECT));

        details.findViewById(R.id.tvRate).performClick();
        Intent rate = started();
        assertEquals(FeedbackActivity.class.getName(), rate.getComponent().getClassName());
        // The feedback screen receives the trip id and the payment id used when booking, 1 for
        // cash.
        assertEquals(trip, rate.getIntExtra("trip_id", 0));
        assertEquals(1, rate.getIntExtra("payment_id", 0));
    }

    @Test
    public void rideHistoryScreenListsRidesWithTheHomeDrawer() throws IOException {
        ride(book("Kianggeh Market, Jalan Residency", 4.8896, 114.9436, 2, 1, null));
        RideHistoryActivity history = Screens.open(RideHistoryActivity.class, new Intent());
        // The hidden spinner marks the end of the history load, so the row count is read only
        // then.
        assertTrue(Screens.waitFor(() -> history.findViewById(R.id.spin_kit).getVisibility() == View.INVISIBLE));
        assertEquals(1, ((RecyclerView) history.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        NavigationView drawer = history.findViewById(R.id.navigation_menu);
        // The drawer header shows the rider's credit once its own call returns, hence the separate
        // wait.
        assertTrue(Screens.waitFor(() -> "$ 0.00".equals(text(drawer.getHeaderView(0), R.id.creditNumberNav))));
        drawer.getMenu().performIdentifierAction(R.id.nav_quick_tour, 0);
        assertEquals(QuickTourActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void rideHistoryScreenStopsWaitingWhenTheServiceFails() {
        // Makes the next history call fail; the screen must still hide its spinner and toast the
        // status code.
        RideService.failNext("v1/riders/history");
        RideHistoryActivity history = Screens.open(RideHistoryActivity.class, new Intent());
        assertTrue(Screens.waitFor(() -> history.findViewById(R.id.spin_kit).getVisibility() == View.INVISIBLE));
        assertEquals("503", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void olderBookingScreenChatsOnTheTripChannelAndCancels() throws IOException {
        int trip = book("Kianggeh Market, Jalan Residency", 4.8896, 114.9436, 2, 1, AT);
        accept(trip);
        Intent opened = tap(list(myTrips(), FragmentUpcoming.class, 1), 0);
        // The chat client as the login starts it.
        AppActivity.getInstance().getChatClientManager().initializeChatClient("ann@example.com");
        // Lets the chat client's start-up work run before the older booking screen looks for its
        // channel.
        Screens.idle();
        // Reuses the tapped row's intent with only its target class changed, so the older screen
        // gets the same extras.
        UpcomingInboundActivty inbound = Screens.open(UpcomingInboundActivty.class, opened.setClass(RuntimeEnvironment.getApplication(), UpcomingInboundActivty.class));
        assertEquals("Kianggeh Market", text(inbound.getWindow().getDecorView(), R.id.dropOffTv));
        assertTrue(Screens.waitFor(() -> AppActivity.getInstance().getChatClientManager().getChannel() != null));
        // The screen joins the chat channel RideService created for this trip.
        assertEquals(RideService.chat(trip, "I am on my way"), AppActivity.getInstance().getChatClientManager().getChannel().getUniqueName());
        inbound.findViewById(R.id.buttonCall).performClick();
        assertEquals(DartInAppChat.class.getName(), started().getComponent().getClassName());
        // This button starts a screen carrying the trip id.
        inbound.findViewById(R.id.testingBtn).performClick();
        assertEquals(trip, started().getIntExtra("trip_id", 0));

        inbound.findViewById(R.id.btCancel).performClick();
        cancelWithReason(inbound);
        // Cancelling from this screen also returns to the pickup screen.
        assertEquals(PickupActivity.class.getName(), started().getComponent().getClassName());
    }
}
