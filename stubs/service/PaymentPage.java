// Stand-in for the card payment page (https://payment-uat.example?amount=N), a billing service of the
// ride service that can't be had here. Robolectric runs no page, so this class plays the page's part.
package rideservice;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.Gson;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The page answers through the "Android" JavaScript interface that the screen added to its WebView,
 * calling {@code test(json)} as the page's script would. A card is declined unless a test's own
 * call to {@link #approveNext()} comes first; the ride service credits only payments this page took.
 */
public final class PaymentPage {

    private static final Map<String, Double> taken = new HashMap<>();
    private static boolean approveNext;
    private static int nextTransaction = 700001;

    private PaymentPage() {
    }

    /** The next card entered on the page is approved (once); every other one is declined. */
    public static synchronized void approveNext() {
        approveNext = true;
    }

    /**
     * The rider enters a card on the payment page open in the activity's WebView; the page answers
     * the screen with the gateway's result for the amount in the page's address. Returns that answer.
     */
    public static String submit(Activity activity) {
        WebView web = find(activity.getWindow().getDecorView());
        Uri page = web == null || web.getUrl() == null ? null : Uri.parse(web.getUrl());
        if (page == null || !"payment-uat.example".equalsIgnoreCase(page.getHost())) {
            throw new IllegalStateException("no payment page is open in " + activity);
        }
        double amount;
        try {
            amount = Double.parseDouble(page.getQueryParameter("amount"));
        } catch (RuntimeException e) {
            amount = 0;
        }
        boolean paid;
        int transaction;
        synchronized (PaymentPage.class) {
            paid = approveNext && amount > 0;
            approveNext = false;
            transaction = nextTransaction++;
            if (paid) taken.put(String.valueOf(transaction), amount);
        }
        // Values carry no spaces or quotes: the screen strips quotes before it parses the answer.
        String answer = new Gson().toJson(RideService.m(
                "acquirerCode", paid ? "0" : "51",
                "acquirerMessage", paid ? "Approved" : "Declined",
                "amount", page.getQueryParameter("amount"),
                "cardNumber", paid ? "411111xxxxxx1111" : "400000xxxxxx0002",
                "gatewayCode", paid ? "APPROVED" : "DECLINED",
                "receipt", "RC" + transaction,
                "responseCode", paid ? 0 : 2,
                "result", paid ? "SUCCESS" : "FAILURE",
                "transactionid", transaction));
        Object bridge = shadowOf(web).getJavascriptInterface("Android");
        try {
            Method test = bridge.getClass().getMethod("test", String.class);
            test.setAccessible(true);
            test.invoke(bridge, answer);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("the screen's \"Android\" interface has no test(String)", e);
        }
        return answer;
    }

    /** For the ride service: whether this page took this amount in this transaction. */
    static synchronized boolean settled(String transaction, double amount) {
        Double paid = taken.get(transaction);
        return paid != null && Math.abs(paid - amount) < 0.005;
    }

    private static WebView find(View view) {
        if (view instanceof WebView && shadowOf((WebView) view).getJavascriptInterface("Android") != null) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) view).getChildCount(); k++) {
                WebView web = find(((ViewGroup) view).getChildAt(k));
                if (web != null) return web;
            }
        }
        return null;
    }
}
