/*
 * Robolectric tests of the rider's payment screens: the credit balance, voucher redemption, card
 * top-up through the payment page, and the fallback to cash when credit is short. Every test
 * starts from login(), which resets the RideService fake, adds one rider and signs in through the
 * real login form. The helpers then chain screens in the order the app starts them, so clicks,
 * follow() and Screens.next() calls must match that launch order. Results are checked both on the
 * views and in the app's SLHelper database.
 */
package com.zenrinex.darttaxi.rider;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrinex.darttaxi.rider.activities.AppActivity;
import com.zenrinex.darttaxi.rider.activities.ChangePaymentNewActivity;
import com.zenrinex.darttaxi.rider.activities.CreditTopupActivity;
import com.zenrinex.darttaxi.rider.activities.LoginActivity;
import com.zenrinex.darttaxi.rider.activities.PaymentActivity;
import com.zenrinex.darttaxi.rider.activities.PaymentGatewayActivity;
import com.zenrinex.darttaxi.rider.activities.PickupActivity;
import com.zenrinex.darttaxi.rider.activities.TopupPaymentActivity;
import com.zenrinex.darttaxi.rider.activities.TopupXLPaymentActivity;
import com.zenrinex.darttaxi.rider.database.SLHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import rideservice.PaymentPage;
import rideservice.RideService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    /**
     * The app's database helper, fetched once login has run; tests poll it for the user id, the
     * stored payment method and the rider's hanging balance entries.
     */
    private SLHelper db;

    /** A fresh service, and a rider logged in through the login form as the app starts. */
    @Before
    public void login() {
        // Reset comes before addRider, so the rider the form signs in as is the only one this test
        // adds; voucherIsRedeemedOnce relies on RIDE10 not having been used yet.
        RideService.reset();
        RideService.addRider("pay@example.com", "secret1", "Pat", "Ng", "673", "7123456");
        // Location is granted before the launcher screen opens, as StartTest also does before
        // opening LoginActivity.
        Screens.grantLocation();
        LoginActivity login = Screens.open(LoginActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        ((EditText) login.findViewById(R.id.etEmail)).setText("pay@example.com");
        ((EditText) login.findViewById(R.id.etPassword)).setText("secret1");
        login.findViewById(R.id.btLogin).performClick();
        // The login click only starts the request; the wait below runs the main looper, up to 400
        // turns, until the answer has stored a user id.
        db = AppActivity.getInstance().getDbHelper();
        assertTrue(Screens.waitFor(() -> db.getUserId() != null));
    }

    /**
     * Takes the next Intent the app started, asserts that it targets type and opens it; if the app
     * started a different screen first, the assertion fails, and a null Intent throws.
     */
    private static <T extends Activity> T follow(Class<T> type) {
        Intent next = Screens.next();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Screens.open(type, next);
    }

    /**
     * The most recent dialog Robolectric recorded, asserted to be showing; call it only right
     * after an action that opens one.
     */
    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** The rider redeems a voucher in the open redeem screen; returns the message the dialog shows. */
    private static String redeem(Activity topup, String code) {
        topup.findViewById(R.id.constVoucher).performClick();
        Dialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.editBox1)).setText(code);
        TextView message = dialog.findViewById(R.id.message);
        // The message is cleared before Apply so the wait ends only when the service's answer
        // writes new text; without this, voucherIsRedeemedOnce's second redeem on the same screen
        // would return the first answer at once.
        message.setText("");
        dialog.findViewById(R.id.btApply).performClick();
        // The wait's result is not asserted: on timeout an empty string is returned and the
        // caller's comparison fails.
        Screens.waitFor(() -> message.length() > 0);
        return message.getText().toString();
    }

    /**
     * Opens the payment screen and waits until the credit view shows a dollar amount, so callers
     * can compare exact text such as "$10.00".
     */
    private PaymentActivity payment(Intent intent) {
        PaymentActivity payment = Screens.open(PaymentActivity.class, intent);
        TextView credit = payment.findViewById(R.id.creditNumber);
        assertTrue(Screens.waitFor(() -> credit.getText().toString().startsWith("$")));
        return payment;
    }

    /**
     * A single ACTION_UP at (0, 0), followed by about three seconds of looper time, is the touch
     * creditChoiceIsKeptAndShownNextTime uses on constCredit instead of performClick.
     */
    private void touch(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        Screens.idle();
    }

    /** Home drawer -> payment -> add card -> top up by card: picks a package and pays on the page. */
    private void topUp(int box) {
        payment(new Intent()).findViewById(R.id.btAddCard).performClick();
        follow(TopupPaymentActivity.class).findViewById(R.id.constCredit).performClick();
        CreditTopupActivity topup = follow(CreditTopupActivity.class);
        topup.findViewById(box).performClick();
        topup.findViewById(R.id.btTopUp).performClick();
        // The page's answer depends on PaymentPage.approveNext(): tests that call it first get an
        // approved payment, declinedCardShowsFailureAndAddsNoCredit does not call it and gets a
        // decline.
        PaymentPage.submit(topup);
    }

    @Test
    public void creditChoiceIsKeptAndShownNextTime() {
        // RIDE10 gives the $10.00 credit that lets the credit choice below stand without the
        // use-cash dialog.
        assertTrue(redeem(Screens.open(TopupPaymentActivity.class, new Intent()), "RIDE10").contains("$10.00"));
        PaymentActivity payment = payment(new Intent());
        assertEquals("$10.00", ((TextView) payment.findViewById(R.id.creditNumber)).getText().toString());
        touch(payment.findViewById(R.id.constCredit));
        payment.onBackPressed();
        // 2 is the stored value after choosing credit; the cash choice stores 1, as
        // insufficientCreditOffersCash checks.
        assertTrue(Screens.waitFor(() -> db.getPaymentMethod() == 2));
        assertEquals(PickupActivity.class.getName(), Screens.next().getComponent().getClassName());
        assertTrue(payment(new Intent()).findViewById(R.id.constCredit).isPressed());
    }

    @Test
    public void insufficientCreditOffersCash() {
        // With no voucher the balance is $0.00, so choosing credit opens a dialog whose use-cash
        // button selects cash instead.
        PaymentActivity payment = payment(new Intent());
        payment.findViewById(R.id.constCredit).performClick();
        dialog().findViewById(R.id.btUseCash).performClick();
        assertTrue(payment.findViewById(R.id.constCash).isPressed());
        payment.onBackPressed();
        assertTrue(Screens.waitFor(() -> db.getPaymentMethod() == 1));

        // The same rule is checked on ChangePaymentNewActivity; the wait for the credit text comes
        // before the click, and the stored method stays 1.
        ChangePaymentNewActivity change = Screens.open(ChangePaymentNewActivity.class, new Intent());
        TextView credit = change.findViewById(R.id.creditNumber);
        assertTrue(Screens.waitFor(() -> credit.length() > 0));
        change.findViewById(R.id.constCredit).performClick();
        dialog().findViewById(R.id.btUseCash).performClick();
        Screens.idle();
        assertEquals(1, db.getPaymentMethod());
    }

    @Test
    public void paidCardTopUpAddsCredit() {
        // approveNext before topUp makes the page approve the $30 package.
        PaymentPage.approveNext();
        topUp(R.id.thirtyBox);
        Intent next = Screens.next();
        // The Intent back to the payment screen carries "success", and opening it shows the popup
        // dismissed below.
        assertTrue(next.hasExtra("success"));
        PaymentActivity payment = payment(next);
        dialog().findViewById(R.id.btDismiss).performClick(); // the success popup
        assertEquals("$30.00", ((TextView) payment.findViewById(R.id.creditNumber)).getText().toString());
        // After a paid top-up the rider's hanging balance list ends up empty; the declined case
        // keeps one entry.
        assertTrue(Screens.waitFor(() -> db.getHangingBalance(db.getUserId()).isEmpty()));
    }

    @Test
    public void declinedCardShowsFailureAndAddsNoCredit() {
        topUp(R.id.fiftyBox);
        Intent next = Screens.next();
        assertEquals(CreditTopupActivity.class.getName(), next.getComponent().getClassName());
        // The declined top-up returns to the package screen with the chosen amount, 50, in
        // "selectedPackage".
        assertEquals(50, next.getIntExtra("selectedPackage", 0));
        assertEquals("Transaction Failed, Please try again.", ShadowToast.getTextOfLatestToast());
        CreditTopupActivity again = Screens.open(CreditTopupActivity.class, next);
        dialog();
        // Reopened with that Intent, the screen loads the page again for amount=50 without a new
        // package choice.
        assertEquals("https://payment-uat.example?amount=50", ((WebView) again.findViewById(R.id.bpgsWebview)).getUrl());
        assertEquals("$0.00", ((TextView) payment(new Intent()).findViewById(R.id.creditNumber)).getText().toString());
        assertEquals(1, db.getHangingBalance(db.getUserId()).size()); // the page's answer is kept
    }

    @Test
    public void unreachableServiceDuringTopUpNotifiesSupport() {
        PaymentPage.approveNext();
        // The card record call fails once, so the app reports to v1/riders/ccFailed and shows the
        // support dialog.
        RideService.failNext("v1/riders/creditcard");
        topUp(R.id.fiveBox);
        Screens.waitFor(() -> RideService.requests("v1/riders/ccFailed").size() == 1);
        Dialog support = dialog();
        View dismiss = support.findViewById(R.id.btnDismiss);
        // The dismiss button is enabled only after the report's outcome; waitFor runs the looper
        // until then.
        assertTrue(Screens.waitFor(dismiss::isEnabled));
        assertTrue(db.getHangingBalance(db.getUserId()).isEmpty());
        dismiss.performClick();
        assertFalse(support.isShowing());
        assertEquals(PaymentActivity.class.getName(), Screens.next().getComponent().getClassName());

        // When support cannot be told either, the rider can still leave, and the payment's record stays.
        PaymentPage.approveNext();
        RideService.failNext("v1/riders/creditcard");
        RideService.failNext("v1/riders/ccFailed");
        topUp(R.id.fiveBox);
        // ccFailed is now counted twice in total, one call from each round, since requests are not
        // cleared between them.
        Screens.waitFor(() -> RideService.requests("v1/riders/ccFailed").size() == 2);
        View unsent = dialog().findViewById(R.id.btnDismiss);
        assertTrue(Screens.waitFor(unsent::isEnabled));
        assertEquals(1, db.getHangingBalance(db.getUserId()).size());
    }

    @Test
    public void otherAmountAndBackToPackages() {
        // Tapping hundredBox opens an amount dialog: "1" is rejected with the $2.00 minimum toast,
        // "12" loads the page with amount=12.
        CreditTopupActivity topup = Screens.open(CreditTopupActivity.class, new Intent());
        topup.findViewById(R.id.hundredBox).performClick();
        Dialog other = dialog();
        ((EditText) other.findViewById(R.id.editBox1)).setText("1");
        other.findViewById(R.id.btApply).performClick();
        assertEquals("Invalid! Minimum top up is $2.00", ShadowToast.getTextOfLatestToast());
        ((EditText) other.findViewById(R.id.editBox1)).setText("12");
        other.findViewById(R.id.btApply).performClick();
        WebView page = topup.findViewById(R.id.bpgsWebview);
        assertEquals("https://payment-uat.example?amount=12", page.getUrl());

        // Back from the page shows the package layout again, and a new package reuses the same
        // WebView, which was not destroyed, now with amount=10.
        topup.onBackPressed();
        assertEquals(View.VISIBLE, topup.findViewById(R.id.mainLayout).getVisibility());
        topup.findViewById(R.id.tenBox).performClick();
        topup.findViewById(R.id.btTopUp).performClick();
        assertFalse(shadowOf(page).wasDestroyCalled());
        assertEquals("https://payment-uat.example?amount=10", page.getUrl());
    }

    @Test
    public void voucherIsRedeemedOnce() {
        assertEquals("$10.00 was added to your credit.", redeem(Screens.open(TopupPaymentActivity.class, new Intent()), "RIDE10"));
        // After a successful redeem the app starts the home screen, which is drained here so later
        // next() calls see only newer screens.
        assertTrue(Screens.waitFor(() -> shadowOf(AppActivity.getInstance()).peekNextStartedActivity() != null));
        assertEquals(PickupActivity.class.getName(), Screens.next().getComponent().getClassName());

        // The XL top-up screen is opened with a quote id, type "xl" and an XL amount of 20.0 as
        // extras.
        Intent xl = new Intent().putExtra("quote_id", 5001).putExtra("type", "xl").putExtra("xl", 20.0);
        TopupXLPaymentActivity topupXl = Screens.open(TopupXLPaymentActivity.class, xl);
        assertEquals("This voucher has already been used.", redeem(topupXl, "RIDE10"));
        assertEquals("This voucher code is not valid.", redeem(topupXl, "NOPE"));
        // Neither failed redeem changed the balance, which stays at $10.00.
        assertEquals("$10.00", ((TextView) payment(new Intent()).findViewById(R.id.creditNumber)).getText().toString());
    }

    @Test
    public void gatewayFormShowsPassedPackage() {
        PaymentGatewayActivity gateway = Screens.open(PaymentGatewayActivity.class, new Intent().putExtra("selectedPackage", 30));
        // The package passed in "selectedPackage" is shown without cents: 30 becomes "$30".
        assertEquals("$30", ((TextView) gateway.findViewById(R.id.tvPaymentAmount1)).getText().toString());
    }

    @Test
    public void changePaymentFragmentChoosesCredit() {
        redeem(Screens.open(TopupPaymentActivity.class, new Intent()), "WELCOME5");
        ChangePaymentNewActivity change = Screens.open(ChangePaymentNewActivity.class, new Intent());
        TextView credit = change.findViewById(R.id.creditNumber);
        assertTrue(Screens.waitFor(() -> credit.length() > 0));
        // This screen formats the balance with a space, "$ 5.00", unlike PaymentActivity's
        // "$10.00".
        assertEquals("$ 5.00", credit.getText().toString());
        change.findViewById(R.id.constCredit).performClick();
        assertTrue(Screens.waitFor(() -> db.getPaymentMethod() == 2));
        assertTrue(payment(new Intent()).findViewById(R.id.constCredit).isPressed());
    }
}
