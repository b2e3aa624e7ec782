/*
 * Robolectric tests that drive the rider app's secondary screens: promos, help, quick tour, push
 * messages, language switching, action logging, the base drawer screen and the remaining popups.
 * Each test starts from the state the @Before method builds: RideService is reset, one rider is
 * registered, and that rider is stored in the app's local database. A test then opens a screen
 * through Screens.open or the local show helper and clicks its views. It checks what the app
 * started, broadcast, posted or wrote. started() takes launched intents one at a time from the
 * application shadow, so consecutive calls see them in the order the clicks produced them.
 */
package com.zenrinex.darttaxi.rider;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.zenrinex.darttaxi.rider.AsyncTasks.LogActionApiTask;
import com.zenrinex.darttaxi.rider.activities.AppActivity;
import com.zenrinex.darttaxi.rider.activities.DartBaseActivity;
import com.zenrinex.darttaxi.rider.activities.EmergencyContactEditActivity;
import com.zenrinex.darttaxi.rider.activities.HelpActivity;
import com.zenrinex.darttaxi.rider.activities.LoginActivity;
import com.zenrinex.darttaxi.rider.activities.PickupActivity;
import com.zenrinex.darttaxi.rider.activities.PopupChooseFareOptionBActivity;
import com.zenrinex.darttaxi.rider.activities.PromoActivity;
import com.zenrinex.darttaxi.rider.activities.PromoDetailsActivity;
import com.zenrinex.darttaxi.rider.activities.QuickTourActivity;
import com.zenrinex.darttaxi.rider.language.core.LanguageSetting;
import com.zenrinex.darttaxi.rider.popups.PopUpCancel;
import com.zenrinex.darttaxi.rider.popups.PopUpCancelridetest;
import com.zenrinex.darttaxi.rider.popups.PopUpChooseFare;
import com.zenrinex.darttaxi.rider.popups.PopUpDartPrice;
import com.zenrinex.darttaxi.rider.popups.PopUpDriverFound;
import com.zenrinex.darttaxi.rider.popups.PopUpMaterTariff;
import com.zenrinex.darttaxi.rider.popups.PopUpNewAddress;
import com.zenrinex.darttaxi.rider.popups.PopUpNotes;
import com.zenrinex.darttaxi.rider.popups.PopUpPromo;
import com.zenrinex.darttaxi.rider.popups.PopUpRideCancelled;
import com.zenrinex.darttaxi.rider.services.MessagingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Locale;

import rideservice.RideService;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Promos, help, quick tour, push notifications, language, logs and the other declared screens. */
@RunWith(RobolectricTestRunner.class)
public class MiscTest {

    /**
     * Robolectric application, fetched again before each test; started() and lastBroadcast() read
     * its shadow's queues.
     */
    private Application app;

    @Before
    public void rider() {
        // RideService is reset before the rider is added so each test sees the same service state,
        // and addRider's returned id is the one stored locally below.
        RideService.reset();
        app = RuntimeEnvironment.getApplication();
        int id = RideService.addRider("mia@example.com", "secret1", "Mia", "Tan", "+673", "7123456");
        // Stores the rider as the local signed-in user, keyed by the service id as a string, so
        // screens that look up the current user find this rider.
        AppActivity.getInstance().getDbHelper().addUser("Mia", "Tan", "mia@example.com", null, String.valueOf(id), "");
    }

    @Test
    public void promoRowOpensItsDetails() {
        PromoActivity promos = Screens.open(PromoActivity.class, new Intent(app, PromoActivity.class));
        RecyclerView list = promos.findViewById(R.id.recyclerView);
        // Waiting for position 1 to be bound means the list has loaded at least two promos; the
        // click on that row's image is what starts the details screen.
        assertTrue(Screens.waitFor(() -> list.findViewHolderForAdapterPosition(1) != null));
        // The loading spinner must be hidden once rows are shown.
        assertEquals(View.INVISIBLE, promos.findViewById(R.id.spin_kit).getVisibility());
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imageView3).performClick();
        // The launched intent is reopened as the details screen itself, so that screen receives
        // exactly the extras the row put on it.
        Intent next = started();
        assertEquals(PromoDetailsActivity.class.getName(), next.getComponent().getClassName());
        PromoDetailsActivity details = Screens.open(PromoDetailsActivity.class, next);
        assertEquals("Bring a friend", text(details, R.id.tvtitle));
        assertEquals("Posted on 2024-06-01 09:00:00", text(details, R.id.tv2));
        assertEquals("Your friend's first ride gives you both a voucher.", text(details, R.id.tv3));
        // The promo image loads asynchronously, so the drawable is polled rather than read at
        // once.
        assertTrue(Screens.waitFor(() -> ((ImageView) details.findViewById(R.id.imageView4)).getDrawable() != null));
    }

    @Test
    public void noPromosShowAnEmptyList() {
        // With promos ended, the test waits on the adapter rather than a row, because no view
        // holder will ever be bound for an empty list.
        RideService.endPromos();
        PromoActivity promos = Screens.open(PromoActivity.class, new Intent(app, PromoActivity.class));
        RecyclerView list = promos.findViewById(R.id.recyclerView);
        assertTrue(Screens.waitFor(() -> list.getAdapter() != null));
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, promos.findViewById(R.id.spin_kit).getVisibility());
    }

    @Test
    public void helpLinksOpenBrowserDialerMailAndFaq() {
        // show builds the screen directly because the help page needs no data from the service;
        // each click below starts one intent, read in order by started().
        HelpActivity help = show(HelpActivity.class);
        help.findViewById(R.id.tncBox).performClick();
        assertEquals("https://www.rideco.example/terms/", started().getDataString());
        help.findViewById(R.id.PPBox).performClick();
        assertEquals("https://www.rideco.example/privacy-policy/", started().getDataString());
        help.findViewById(R.id.BTTariff).performClick();
        Intent tariff = started();
        // The tariff link opens as a plain ACTION_VIEW intent on its URL.
        assertEquals(Intent.ACTION_VIEW, tariff.getAction());
        assertEquals("https://www.rideco.example/taxitariff/", tariff.getDataString());
        help.findViewById(R.id.callSupportBox).performClick();
        assertEquals("tel:+15550100", started().getDataString());
        help.findViewById(R.id.EmailSupportBox).performClick();
        Intent mail = started();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // EXTRA_EMAIL is a string array; the support address must be its first recipient.
        assertEquals("support@rideco.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        WebView faq = help.findViewById(R.id.webview);
        help.findViewById(R.id.faqBox).performClick();
        // The FAQ loads into the screen's own WebView instead of starting an activity, so the URL
        // is read from the WebView shadow rather than from started().
        assertEquals("https://www.rideco.example/faqs-1", shadowOf(faq).getLastLoadedUrl());
        assertEquals(View.VISIBLE, faq.getVisibility());
        // Closing hides both the WebView and the dark backdrop behind it.
        help.findViewById(R.id.btClose).performClick();
        assertEquals(View.GONE, faq.getVisibility());
        assertEquals(View.GONE, help.findViewById(R.id.bgBlack).getVisibility());
    }

    @Test
    public void quickTourShowsFiveSlidesThenHome() {
        QuickTourActivity tour = Screens.open(QuickTourActivity.class, new Intent(app, QuickTourActivity.class));
        // A zero balance in the drawer shows that the screen's credit call has returned before the
        // slides are checked.
        assertTrue(Screens.waitFor(() -> "BND0.00".equals(text(tour, R.id.creditNumberNav))));
        SliderLayout slider = tour.findViewById(R.id.slider);
        assertTrue(Screens.waitFor(() -> { // Picasso hands its images over in timed batches
            // Each poll also advances the main looper by 100 ms so delayed image deliveries run;
            // without this the slide images might never arrive.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return slideShown(slider);
        }));
        // Next is clicked at most four times and stops early once it is hidden, so the loop cannot
        // go past the last slide: five slides are positions 0 to 4.
        for (int i = 0; i < 4 && tour.findViewById(R.id.tvNext).getVisibility() == View.VISIBLE; i++) {
            tour.findViewById(R.id.tvNext).performClick();
        }
        // On the last slide the Skip label is hidden.
        assertEquals(4, slider.getCurrentPosition());
        assertEquals(View.INVISIBLE, tour.findViewById(R.id.tvSkip).getVisibility());
        // A swipe past the last slide does not start the tour again.
        ((ViewPagerEx) slider.findViewById(R.id.daimajia_slider_viewpager)).setCurrentItem(5);
        // The position stays at 4, so setting item 5 neither wraps nor restarts the tour.
        assertEquals(4, slider.getCurrentPosition());
        assertEquals(View.VISIBLE, tour.findViewById(R.id.tvDone).getVisibility());
        tour.findViewById(R.id.tvDone).performClick();
        // Done ends the tour on the pickup screen.
        assertEquals(PickupActivity.class.getName(), started().getComponent().getClassName());
    }

    /**
     * Depth-first search of the view tree for a slider image that already has a drawable; it
     * returns at the first match, so one loaded slide is enough.
     */
    private static boolean slideShown(View view) {
        if (view.getId() == R.id.daimajia_slider_image && ((ImageView) view).getDrawable() != null) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (slideShown(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void pushPostsNotificationAndBroadcastsItsAction() {
        // The notification is then looked up under the tag and id the messaging service posts it
        // with; any other tag or id returns null and the next line fails.
        push("Driver found", "accept");
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification("com.zenrinex.darttaxi", 8383278);
        assertEquals("dart_car_channel", shown.getChannelId());
        assertEquals("Driver found", shown.extras.getString(Notification.EXTRA_TITLE));
        // Tapping the notification opens the pickup screen.
        assertEquals(PickupActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        // Alongside the notification, the service broadcasts the push's action to the tracking
        // screens.
        Intent broadcast = lastBroadcast();
        assertEquals("com.zenrinex.darttaxi", broadcast.getAction());
        assertEquals("accept", broadcast.getStringExtra("action"));

        // A chat message (data only) posts nothing.
        shadowOf(app).clearBroadcastIntents();
        // Broadcasts were cleared just before, so the emptiness check sees only what this
        // data-only chat message caused.
        Bundle chat = new Bundle();
        chat.putString("channel_title", "5001_mia_tan_ali");
        chat.putString("author", "Ali");
        // setupService creates the service and runs onCreate before the message is delivered, as
        // the system would.
        Robolectric.setupService(MessagingService.class).onMessageReceived(new RemoteMessage(chat));
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    /** The tracking screens act only on a broadcast that has an "action" (hasExtra). */
    @Test
    public void pushWithoutActionBroadcastsNoAction() {
        push("Weekend rides", null);
        Intent broadcast = lastBroadcast();
        assertEquals("com.zenrinex.darttaxi", broadcast.getAction());
        // The key must be absent, not present with a null value, since the receivers test it with
        // hasExtra.
        assertFalse(broadcast.hasExtra("action"));
    }

    /**
     * Builds a notification-type message: with gcm.n.e set, RemoteMessage reads the title and body
     * from the gcm.n keys, while the action key travels as a data entry.
     */
    private static void push(String title, String action) {
        Bundle b = new Bundle();
        b.putString("gcm.n.e", "1");
        b.putString("gcm.n.title", title);
        b.putString("gcm.n.body", "body");
        // The action is added only when non-null, so the no-action test sees the key missing
        // entirely.
        if (action != null) {
            b.putString("action", action);
        }
        Robolectric.setupService(MessagingService.class).onMessageReceived(new RemoteMessage(b));
    }

    /**
     * Returns the most recent broadcast in send order; with none sent, get(-1) throws and fails
     * the test.
     */
    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    /** A help screen that records the language hooks that CustomActivity keeps for its screens. */
    public static class LanguageHelp extends HelpActivity {
        /**
         * The counters are static because setLanguage recreates the activity, which would lose
         * instance fields. They are never reset, so the counts of 1 in the test rely on no other
         * test here driving LanguageHelp.
         */
        static int before;
        static int after;

        @Override
        public void onBeforeLocaleChanged() {
            before++;
        }

        @Override
        public void onAfterLocaleChanged() {
            after++;
        }
    }

    @Test
    public void screensOpenInStoredLanguageAndSwitch() {
        // The language is stored before the screen is built, so it must open already in that
        // locale.
        LanguageSetting.setLanguage(app, new Locale("ms"));
        ActivityController<LanguageHelp> screen = Robolectric.buildActivity(LanguageHelp.class,
                new Intent(app, LanguageHelp.class)).setup();
        assertEquals("ms", screen.get().getResources().getConfiguration().getLocales().get(0).getLanguage());
        LanguageHelp first = screen.get();
        // The before hook runs at once. The activity is recreated only when the main looper runs,
        // so the after hook and the new instance appear only after idle().
        first.setLanguage("fr");
        assertEquals(1, LanguageHelp.before);
        shadowOf(Looper.getMainLooper()).idle();
        // The controller now holds a new instance, proving the screen was recreated rather than
        // relabelled.
        assertTrue(first != screen.get());
        assertEquals("fr", screen.get().getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(1, LanguageHelp.after);
    }

    @Test
    public void logLineReachesServiceAndFile() throws Exception {
        // As the trip screens send a step: api key, Firebase token, the log line.
        String line = AppActivity.getInstance().getLogContent("Trip Id: 101", "cancel ride");
        // The task runs on the thread pool, so the test polls RideService for the request instead
        // of checking right after execute.
        new LogActionApiTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                app.getString(R.string.api_key), FirebaseInstanceId.getInstance().getToken(), line);
        assertTrue(Screens.waitFor(() -> RideService.requests("t1/logs/logRiderAndroid").size() == 1));
        // In the sent line, the action bracket comes before the trip bracket, although the trip
        // text was passed first.
        assertTrue(RideService.requests("t1/logs/logRiderAndroid").get(0).contains("[Action: cancel ride][Trip Id: 101]"));

        // dartLogger: the version check at the app's start writes its call to its file.
        Screens.grantLocation();
        // The launcher intent starts the app the way the system does; location was granted first.
        Screens.open(LoginActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // The log file is named after the version task's full class name plus a suffix, in
        // external storage.
        File log = new File(Environment.getExternalStorageDirectory(),
                "com.zenrinex.darttaxi.rider.AsyncTasks.CheckVersionApiTask_dart.txt");
        assertTrue(new String(Files.readAllBytes(log.toPath()), UTF_8).contains("v1/appcheck/version"));
    }

    @Test
    public void baseScreenOpensItsDrawer() {
        DartBaseActivity base = show(DartBaseActivity.class);
        assertEquals("Version 4.0.2", text(base, R.id.appVersion));
        DrawerLayout drawer = base.findViewById(R.id.drawerLayout);
        // Opening without animation makes isDrawerOpen true at once, with no looper step needed.
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void otherDeclaredScreensOpen() {
        for (Class<? extends Activity> type : List.of(PopUpCancel.class, PopUpCancelridetest.class,
                PopUpChooseFare.class, PopUpDartPrice.class, PopUpDriverFound.class, PopUpNewAddress.class,
                PopUpNotes.class, PopUpPromo.class, PopUpRideCancelled.class, PopupChooseFareOptionBActivity.class)) {
            // Each popup only has to inflate a content view; the class name is the assertion
            // message, so a failure names the screen.
            assertNotNull(type.getName(), show(type).findViewById(android.R.id.content));
        }
        // The tariff popup's surcharge list starts a browser intent for the operator's tariff
        // page.
        show(PopUpMaterTariff.class).findViewById(R.id.surchargeList).performClick();
        assertEquals("https://www.taxi-operator.example/taxitariff/", started().getDataString());

        EmergencyContactEditActivity edit = show(EmergencyContactEditActivity.class);
        EditText name = edit.findViewById(R.id.etFirstlast);
        name.setText("Ali");
        // Validation runs as the text changes: a name clears the error, and empty text sets it
        // with no submit needed.
        assertNull(name.getError());
        name.setText("");
        assertEquals("Cannot be Empty.", name.getError().toString());
    }

    /** Opens a screen that needs no answer from the service, as the host would. */
    private <T extends Activity> T show(Class<T> type) {
        // setup() drives the lifecycle through resume and makes the window visible, so views are
        // laid out and clickable.
        return Robolectric.buildActivity(type, new Intent(app, type)).setup().get();
    }

    /**
     * Returns the next started intent, or null if none is queued; unlike MyTripsTest's version it
     * does not wait, which suits clicks that start screens synchronously.
     */
    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
