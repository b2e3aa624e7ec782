/*
 * Robolectric tests of the five Summary screens, each reached as the rider reaches it: the
 * drop-off screen's confirm button, then the fare dialog's product, through Screens.quote. SCREENS
 * pairs each product code with its screen class, and the constants CAR to STL index both that
 * table and price()'s array, so the two orders must agree. Expected fares come from a direct
 * quote() call on the same route plus the extras the screens add. setUp resets the RideService
 * fake and stores a rider, and the screens' requests are read back through RideService.requests.
 */
package com.zenrinex.darttaxi.rider;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zenrinex.darttaxi.rider.Utils.RetrofitUtils;
import com.zenrinex.darttaxi.rider.activities.AppActivity;
import com.zenrinex.darttaxi.rider.activities.ChangePaymentActivity;
import com.zenrinex.darttaxi.rider.activities.DriverOnWayActivity;
import com.zenrinex.darttaxi.rider.activities.MyTripsActivity;
import com.zenrinex.darttaxi.rider.activities.PickupActivity;
import com.zenrinex.darttaxi.rider.activities.SummaryAroundActivity;
import com.zenrinex.darttaxi.rider.activities.SummaryCarActivity;
import com.zenrinex.darttaxi.rider.activities.SummaryDartCarPlusActivity;
import com.zenrinex.darttaxi.rider.activities.SummaryTaxiActivity;
import com.zenrinex.darttaxi.rider.activities.SummaryXLActivity;
import com.zenrinex.darttaxi.rider.activities.TopupPaymentActivity;
import com.zenrinex.darttaxi.rider.activities.onDemandDetails;
import com.zenrinex.darttaxi.rider.models.QuoteRequest;
import com.zenrinex.darttaxi.rider.models.QuoteResponse;
import com.zenrinex.darttaxi.rider.models.RedeemVoucherRequest;
import com.zenrinex.darttaxi.rider.models.UpcomingRequest;
import com.zenrinex.darttaxi.rider.models.UpcomingResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import rideservice.RideService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The five Summary screens, each reached from a quote as the rider reaches it. */
@RunWith(RobolectricTestRunner.class)
public class SummaryTest {

    /**
     * Indices into SCREENS and into the price array in price(); reordering one without the other
     * pairs a screen with the wrong fare.
     */
    static final int CAR = 0, XL = 1, AROUND = 2, TAXI = 3, STL = 4;
    /**
     * Each row holds the product string handed to Screens.quote and the Summary class that the
     * resulting Intent opens.
     */
    static final Object[][] SCREENS = {
            {"dart", SummaryCarActivity.class}, {"dartXL", SummaryXLActivity.class},
            {"dartAround", SummaryAroundActivity.class}, {"meter", SummaryTaxiActivity.class},
            {"stl", SummaryDartCarPlusActivity.class}};

    @Before
    public void setUp() {
        RideService.reset();
        Screens.grantLocation();
        // The rider is stored in both the service and the local database directly, without going
        // through the login form.
        login("sam@example.com");
    }

    /** Stores a new rider as login does; returns the rider's id. */
    static int login(String email) {
        // The id the service returns becomes the local user id as a string, so the screens'
        // requests carry an id the service knows.
        int id = RideService.addRider(email, "pw", "Sam", "Tan", "673", "7000001");
        AppActivity.getInstance().getDbHelper().addUser("Sam", "Tan", email, null, String.valueOf(id), "");
        return id;
    }

    /**
     * Redeems each code synchronously through the Retrofit client for the current user, without
     * checking the answer; RIDE10 plus TOPUP20 gives the 30.00 credit that
     * changePaymentThroughTopUpAndBackKeepsTheQuote expects.
     */
    static void credit(String... vouchers) throws Exception {
        for (String code : vouchers) {
            new RetrofitUtils().getClient().redeemVoucher(new RedeemVoucherRequest(RuntimeEnvironment.getApplication()
                    .getString(R.string.api_key), Integer.parseInt(AppActivity.getInstance().getDbHelper().getUserId()), code)).execute();
        }
    }

    /** The service's prices for the route, asked for as DropoffActivity asks. */
    static QuoteResponse quote() throws Exception {
        // Same coordinates and names as summary(), so these prices are the ones the screens show.
        return new RetrofitUtils().getClient().quote(new QuoteRequest(RuntimeEnvironment.getApplication().getString(R.string.api_key),
                Integer.valueOf(AppActivity.getInstance().getDbHelper().getUserId()), 4.9050, 114.9163, 4.8878, 114.9398,
                "Gadong Mall, Jalan Gadong", "Yayasan Complex, Jalan Pretty")).execute().body();
    }

    /** The product's price plus an extra, as the screens show it. */
    static String price(int screen, QuoteResponse q, double extra) {
        // The array follows the CAR, XL, AROUND, TAXI, STL order: for example, price(CAR, q, 4)
        // with a car price of 8.5 gives "$12.50".
        double[] prices = {q.getCar(), q.getXL(), q.getAround(), q.getTaxi(), q.getSTL()};
        return String.format(Locale.getDefault(), "$%.2f", prices[screen] + extra);
    }

    /** The Summary screen's Intent as the rider gets it: "Confirm drop-off", then this fare in the fare dialog. */
    static Intent summary(int screen) {
        return Screens.quote((String) SCREENS[screen][0], "Gadong Mall, Jalan Gadong", 4.9050, 114.9163,
                "Yayasan Complex, Jalan Pretty", 4.8878, 114.9398);
    }

    @SuppressWarnings("unchecked")
    static Activity open(int screen, Intent intent) {
        // Unlike Screens.open, this does not idle first; it waits, without asserting, until the
        // payment method text is filled.
        Activity a = Robolectric.buildActivity((Class<? extends Activity>) SCREENS[screen][1], intent).setup().get();
        // && binds tighter than ||, so the tvCredit check applies only to the STL screen; every
        // other screen must fill paymentMethod.
        Screens.waitFor(() -> text(a, R.id.paymentMethod).length() > 0 || screen == STL && text(a, R.id.tvCredit).length() > 0);
        return a;
    }

    /** Opens the screen from a new quote and waits until it shows the payment method the rider's credit allows. */
    static Activity open(int screen) {
        return open(screen, summary(screen));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int quoteId(Activity a) {
        // 0 when the Intent carries no quote id.
        return a.getIntent().getIntExtra("quote_id", 0);
    }

    static void touch(View v) {
        // A single ACTION_DOWN at time 0; the notes dialog's choices and the change-payment rows
        // are selected this way.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    static Dialog dialog() {
        // Idling first lets work posted by the previous click show its dialog before the latest
        // one is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Picks the day after the picker's first offer, at its first time; returns that day as the service reads it. */
    static String pickTime(Activity a) {
        a.findViewById(R.id.tvSetTime).performClick();
        assertTrue(a.getClass().getSimpleName(), ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // GregorianCalendar is lenient, so adding one to the day rolls over: January 31 plus one
        // becomes February 1. The month stays 0-based, as in DatePicker.
        Calendar day = new GregorianCalendar(date.getDatePicker().getYear(), date.getDatePicker().getMonth(), date.getDatePicker().getDayOfMonth() + 1);
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Formatted in Locale.US, so the value matches the "pickup" field checked in the requote
        // body.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
    }

    /** Taps "book" and waits until the service's answer has put the screen in the search for a driver. */
    static void book(Activity a) {
        a.findViewById(R.id.bookRideTv).performClick();
        // The info icon turning disabled is taken as the sign that the search has started.
        assertTrue(a.getClass().getSimpleName(), Screens.waitFor(() -> !a.findViewById(R.id.infoIcon).isEnabled()));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnCancelRide).getVisibility());
    }

    static void accept(int trip) {
        // The driver accepts the given trip; tests number trips from 101 in the order they book
        // them.
        RideService.accept(trip, "Ali", "", "Axia", "White", "BAA 1234", 4.8f, "7111111", 4.90, 114.92);
    }

    static String last(String path) {
        List<String> sent = RideService.requests(path);
        // Returns "" when nothing was sent, so contains() checks fail instead of throwing.
        return sent.isEmpty() ? "" : sent.get(sent.size() - 1);
    }

    /** Forgets the screens started so far. */
    static void forgetStarted() {
        // Drains the started-screen queue so that started() sees only screens opened after this
        // call.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            continue;
        }
    }

    static String started() {
        Screens.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Returns the class name, the action for an Intent without a component (such as
        // ACTION_VIEW), or null if nothing started.
        return next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void reviewShowsRouteProductPriceAndTimeAway() throws Exception {
        QuoteResponse q = quote();
        // Text that follows the minutes for each screen, in SCREENS order; the around hire shows
        // "minutes" with no leading space.
        String[] away = {" minutes away", " minutes away", "minutes", " minutes", " minutes away"};
        for (int k = 0; k < SCREENS.length; k++) {
            // What onCreate shows from the extras, before any requote answers.
            Activity a = Robolectric.buildActivity((Class<? extends Activity>) SCREENS[k][1], summary(k)).create().get();
            assertEquals(SCREENS[k][0] + "", price(k, q, 0), text(a, R.id.priceTv));
            assertEquals("Gadong Mall", text(a, R.id.pickupTv));
            assertEquals("Yayasan Complex", text(a, R.id.dropOffTv));
            // The taxi screen shows the quote's taxi time; every other screen shows the car time.
            assertEquals((k == TAXI ? q.getTimeToTaxi() : q.getTimeToCar()) + away[k], text(a, R.id.timeTv));
            // Running the posted work here ends this screen's pending tasks before the next screen
            // is built.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void notesPassengersBagsAndBabySeatRequote() throws Exception {
        QuoteResponse q = quote();
        Activity car = open(CAR);
        car.findViewById(R.id.constNote).performClick();
        Dialog notes = dialog();
        touch(notes.findViewById(R.id.passenger4));
        touch(notes.findViewById(R.id.baggage3));
        notes.findViewById(R.id.btConfirm).performClick();
        // Four passengers and three bags add 4 to the car fare: with a car price of 8.00, the text
        // waited for is "$12.00".
        assertTrue(Screens.waitFor(() -> price(CAR, q, 3 + 1).equals(text(car, R.id.priceTv))));
        // Four passengers or more: the car screen offers XL with the same quote.
        dialog().findViewById(R.id.btProceedXL).performClick();
        Intent toXL = shadowOf(car).getNextStartedActivity();
        assertEquals(SummaryXLActivity.class.getName(), toXL.getComponent().getClassName());
        // The XL screen opened from the car screen keeps the car screen's quote id.
        assertEquals(quoteId(car), toXL.getIntExtra("quote_id", 0));

        Activity xl = open(XL, toXL);
        // XL opens with the extra already on its fare; choosing two passengers and two bags lowers
        // the extra to 1.
        assertEquals(price(XL, q, 3 + 1), text(xl, R.id.priceTv));
        xl.findViewById(R.id.constNote).performClick();
        notes = dialog();
        touch(notes.findViewById(R.id.passenger2));
        touch(notes.findViewById(R.id.baggage2));
        notes.findViewById(R.id.btConfirm).performClick();
        assertTrue(Screens.waitFor(() -> price(XL, q, 1).equals(text(xl, R.id.priceTv))));

        Activity stl = open(STL);
        stl.findViewById(R.id.constNote).performClick();
        notes = dialog();
        touch(notes.findViewById(R.id.babySit2));
        notes.findViewById(R.id.btConfirm).performClick();
        // The baby seat choice adds 5 on STL, and ttCheck adds 10 on the around hire.
        assertTrue(Screens.waitFor(() -> price(STL, q, 5).equals(text(stl, R.id.priceTv))));

        Activity around = open(AROUND);
        around.findViewById(R.id.ttCheck).performClick();
        assertTrue(Screens.waitFor(() -> price(AROUND, q, 10).equals(text(around, R.id.priceTv))));
    }

    @Test
    public void setTimeRequotesForThatTimeAndNowRequotesBack() throws Exception {
        QuoteResponse q = quote();
        for (int s = 0; s < SCREENS.length; s++) {
            // k is a fresh variable on each pass so the lambdas can capture it; s changes and
            // cannot be captured.
            int k = s;
            Activity a = open(k);
            String day = pickTime(a);
            // The requote sent after picking a time carries a pickup that starts with the chosen
            // day.
            assertTrue(SCREENS[k][0] + "", Screens.waitFor(() -> last("v5/trips/requote").contains("\"pickup\":\"" + day)));
            if (k != AROUND) {
                // A scheduled ride costs 2 more; the around hire's price doesn't depend on the time.
                assertTrue(SCREENS[k][0] + "", Screens.waitFor(() -> price(k, q, 2).equals(text(a, R.id.priceTv))));
                // Tapping set-time again returns to now, and the fare drops back while a
                // resetToNow request with this quote id is sent.
                a.findViewById(R.id.tvSetTime).performClick();
                assertTrue(SCREENS[k][0] + "", Screens.waitFor(() -> price(k, q, 0).equals(text(a, R.id.priceTv))));
                assertTrue(last("v1/trips/resetToNow").contains("\"quote_id\":" + quoteId(a)));
            }
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void changePaymentThroughTopUpAndBackKeepsTheQuote() throws Exception {
        credit("RIDE10", "TOPUP20");
        for (int k : new int[]{CAR, XL, AROUND, STL}) {
            Activity a = open(k);
            String fare = text(a, R.id.priceTv);
            a.findViewById(R.id.changeTv).performClick();
            // The Intent that changeTv started is opened as the change-payment screen.
            ChangePaymentActivity change = Robolectric.buildActivity(ChangePaymentActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
            assertTrue(Screens.waitFor(() -> text(change, R.id.creditNumber).contains("30.00")));
            touch(change.findViewById(R.id.constCash));
            change.findViewById(R.id.btAddCard).performClick();
            TopupPaymentActivity topUp = Robolectric.buildActivity(TopupPaymentActivity.class, shadowOf(change).getNextStartedActivity()).setup().get();
            // From top-up, gotoPrevious(null) starts the change-payment screen again, and the
            // credit still reads 30.00.
            topUp.gotoPrevious(null);
            ChangePaymentActivity back = Robolectric.buildActivity(ChangePaymentActivity.class, shadowOf(topUp).getNextStartedActivity()).setup().get();
            assertTrue(Screens.waitFor(() -> text(back, R.id.creditNumber).contains("30.00")));
            ShadowToast.reset();
            back.findViewById(R.id.constCredit).performClick();
            assertTrue(SCREENS[k][0] + "", ShadowToast.showedToast("Credit Payment selected."));
            // Going back starts the same Summary class with selectedPayment 2 and the original
            // quote id, and the reopened screen keeps the fare.
            back.goToPrevious(null);
            Intent summary = shadowOf(back).getNextStartedActivity();
            assertEquals(SCREENS[k][1], Class.forName(summary.getComponent().getClassName()));
            assertEquals(2, summary.getIntExtra("selectedPayment", 0));
            assertEquals(quoteId(a), summary.getIntExtra("quote_id", 0));
            Screens.waitFor(() -> AppActivity.getInstance().getDbHelper().getPaymentMethod() == 2);
            Activity again = open(k, summary);
            assertEquals(SCREENS[k][0] + "", a.getString(R.string.payment_method_credit), text(again, R.id.paymentMethod));
            assertEquals(fare, text(again, R.id.priceTv));
        }
    }

    @Test
    public void backFromChangePaymentReopensTheCarPlusSummary() throws Exception {
        Activity a = open(STL);
        String fare = text(a, R.id.priceTv);
        a.findViewById(R.id.changeTv).performClick();
        ChangePaymentActivity change = Robolectric.buildActivity(ChangePaymentActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        change.onBackPressed();
        Intent summary = shadowOf(change).getNextStartedActivity();
        assertEquals(SummaryDartCarPlusActivity.class.getName(), summary.getComponent().getClassName());
        assertEquals(fare, text(open(STL, summary), R.id.priceTv));
    }

    @Test
    public void notEnoughCreditOffersCashInstead() throws Exception {
        credit("RIDE10");
        QuoteResponse q = quote();
        // A precondition on the fake's prices: the car fare fits within the $10 credit and XL does
        // not, so car defaults to credit and XL to cash.
        assertTrue(q.getCar() <= 10 && q.getXL() > 10);
        for (int k : new int[]{CAR, XL}) {
            Activity a = open(k);
            assertEquals(a.getString(k == CAR ? R.string.payment_method_credit : R.string.payment_method_cash), text(a, R.id.paymentMethod));
            a.findViewById(R.id.changeTv).performClick();
            ChangePaymentActivity change = Robolectric.buildActivity(ChangePaymentActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
            assertTrue(Screens.waitFor(() -> text(change, R.id.creditNumber).contains("10.00")));
            ShadowToast.reset();
            // Both resets make the assertions below see only the toast and dialog that this click
            // produces.
            ShadowDialog.reset();
            change.findViewById(R.id.constCredit).performClick();
            if (k == CAR) {
                assertTrue(ShadowToast.showedToast("Credit Payment selected."));
            } else {
                dialog().findViewById(R.id.btUseCash).performClick();
                change.goToPrevious(null);
                // After use-cash, going back passes selectedPayment 1 to the Summary screen.
                assertEquals(1, shadowOf(change).getNextStartedActivity().getIntExtra("selectedPayment", 0));
            }
        }
    }

    @Test
    public void bookNowSearchesThenMovesOnWhenADriverAccepts() throws Exception {
        // The type_id expected in each submit, in SCREENS order; the around hire is not booked
        // here, so its entry is empty.
        String[] types = {"2", "4", "", "1", "5"};
        int trip = 101;
        for (int k : new int[]{CAR, XL, TAXI, STL}) {
            // A new rider for each screen keeps one screen's trip from being seen as the next
            // screen's active trip.
            login("now" + k + "@example.com");
            Activity a = open(k);
            book(a);
            // STL submits through t1/trips/submit, and the other screens use a6.
            String path = k == STL ? "t1/trips/submit" : "a6/trips/submit";
            int sent = RideService.requests(path).size();
            assertTrue(SCREENS[k][0] + "", last(path).contains("\"type_id\":" + types[k]));
            // No driver within the 20 s: the screen asks for the trip and submits it again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
            assertTrue(SCREENS[k][0] + "", Screens.waitFor(() -> RideService.requests(path).size() == sent + 1));
            assertEquals(View.VISIBLE, a.findViewById(R.id.btnCancelRide).getVisibility());
            accept(trip++);
            assertEquals(SCREENS[k][0] + "", PickupActivity.class.getName(), started());
        }
    }

    @Test
    public void bookNowWithAnActiveTripOpensThatTrip() throws Exception {
        // All quotes are taken before the first booking, and index AROUND is left null because
        // that screen is skipped.
        Intent[] quoted = {summary(CAR), summary(XL), null, summary(TAXI)};
        book(open(CAR));
        accept(101);
        // With an active trip, the car screen opens onDemandDetails and XL and taxi open
        // DriverOnWayActivity.
        Class<?>[] trip = {onDemandDetails.class, DriverOnWayActivity.class, null, DriverOnWayActivity.class};
        for (int k : new int[]{CAR, XL, TAXI}) {
            Activity a = open(k, quoted[k]);
            forgetStarted();
            a.findViewById(R.id.bookRideTv).performClick();
            assertEquals(SCREENS[k][0] + "", trip[k].getName(), started());
        }
        // The only submit is the first booking; the later taps opened the active trip instead.
        assertEquals(1, RideService.requests("a6/trips/submit").size());
    }

    @Test
    public void scheduleBooksThenShowsTheAcceptedBookingInMyTrips() throws Exception {
        int trip = 101;
        for (int k = 0; k < SCREENS.length; k++) {
            Activity a = open(k);
            // The around hire is booked without picking a time.
            if (k != AROUND) {
                pickTime(a);
            }
            book(a);
            accept(trip);
            assertTrue(SCREENS[k][0] + "", Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.btTrip) != null));
            forgetStarted();
            ShadowDialog.getLatestDialog().findViewById(R.id.btTrip).performClick();
            assertEquals(SCREENS[k][0] + "", MyTripsActivity.class.getName(), started());
            UpcomingResponse[] mine = new RetrofitUtils().getClient().upcomingHistory(new UpcomingRequest(
                    a.getString(R.string.api_key), AppActivity.getInstance().getDbHelper().getUserId())).execute().body();
            // The first upcoming trip is the one just accepted, and the trip number then moves on
            // for the next screen.
            assertEquals(trip++, mine[0].getTrip_id());
        }
    }

    @Test
    public void cancelTheSearchNowOrScheduled() throws Exception {
        // Ten passes: the first five book now and the last five are scheduled; the around hire is
        // skipped in the now round and booked without a time in the scheduled round.
        for (int k = 0; k < SCREENS.length * 2; k++) {
            int screen = k % SCREENS.length;
            boolean now = k < SCREENS.length;
            if (screen == AROUND && now) {
                continue;
            }
            Activity a = open(screen);
            if (!now && screen != AROUND) {
                pickTime(a);
            }
            book(a);
            ShadowToast.reset();
            forgetStarted();
            a.findViewById(R.id.btnCancelRide).performClick();
            assertTrue(SCREENS[screen][0] + " " + k, Screens.waitFor(() -> ShadowToast.showedToast("Ride search cancelled.")));
            assertEquals(View.VISIBLE, a.findViewById(R.id.bookRideTv).getVisibility());
            if (now) {
                // The trip's status turns 6 (cancelled by the rider): the search ends at home.
                assertEquals(PickupActivity.class.getName(), started());
            }
        }
    }

    @Test
    public void fareInfoLinksOpenTheBrowser() throws Exception {
        for (int k = 0; k < SCREENS.length; k++) {
            Activity a = open(k);
            a.findViewById(R.id.infoIcon).performClick();
            // The taxi's info dialog links from surchargeList and the others from webRef; either
            // one starts an ACTION_VIEW Intent.
            dialog().findViewById(k == TAXI ? R.id.surchargeList : R.id.webRef).performClick();
            assertEquals(SCREENS[k][0] + "", Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());
        }
    }
}
