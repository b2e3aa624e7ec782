// Stand-in for the ride service, which can't be had here: its API hosts, the chat token service and
// the driver's side, as one small HTTPS server in the app's JVM that keeps its state in memory.
package rideservice;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.twilio.chat.ChatService;
import com.zenrinex.darttaxi.rider.services.MessagingService;

import org.conscrypt.Conscrypt;
import org.robolectric.Robolectric;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Answers every path the app calls, whatever the host (the hosts file maps them all here).
 * Trip status: 0 searching, 1 accepted, 2 driver on the way, 3 at pickup, 4 in transit,
 * 5 completed, 6 cancelled by the rider, 7 cancelled by the driver. Product (type_id): 1 taxi,
 * 2 car, 3 hourly hire, 4 XL, 5 car+. Payment: 1 cash, 2 credit.
 */
public final class RideService {

    static final class Rider {
        int id; double credit;
        String email, password, first, last, cc, phone, dob = "", gender = "", pic = "", emRel, emName, emPhone;
    }

    static final class Quote {
        int id, rider, pax = 2, bag, baby, duration = 1, tt, kb;
        double pLat, pLng, dLat, dLng, km;
        String pAdd, dAdd, pickup = "Now";

        /** The fare of a product from the distance and the rider's choices. */
        double price(int type) {
            double base = Math.max(6, 3 + 1.1 * km);
            double extra = bag + 5 * baby + Math.max(0, pax - 4) + (now(pickup) ? 0 : 2);
            switch (type) {
                case 1: return r2(Math.max(5, 3.5 + 1.3 * km) + extra);
                case 3: return r2(25 * Math.max(1, duration) + 10 * tt + 20 * kb);
                case 4: return r2(base * 1.5 + extra);
                case 5: return r2(base * 1.2 + extra);
                default: return r2(base + extra);
            }
        }
    }

    static final class Trip {
        int id, rider, type, payment, wallet, status; boolean booking; Quote quote;
        double price, lat, lng, travelled; float rating, feedback;
        String notes, created, pickupTime, driver = "", pic = "", car = "", colour = "", plate = "", phone = "",
                joined = "", reason = "", comment = "";
    }

    static final class Place {
        final String name, desc; final double lat, lng;
        Place(String name, String desc, double lat, double lng) { this.name = name; this.desc = desc; this.lat = lat; this.lng = lng; }
    }

    static final class Out {
        final int code; final byte[] body; final String type;
        Out(int code, byte[] body, String type) { this.code = code; this.body = body; this.type = type; }
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final double[] AIRPORT = {4.9442, 114.9283};
    private static final double[][] TAXI_STANDS = {{4.8893, 114.9420}, {4.9046, 114.9165}, {4.9447, 114.9296}};
    private static final Map<Integer, Rider> riders = new LinkedHashMap<>();
    private static final Map<Integer, Quote> quotes = new HashMap<>();
    private static final Map<Integer, Trip> trips = new LinkedHashMap<>();
    private static final List<Place> places = new ArrayList<>();
    private static final Map<String, Double> vouchers = new HashMap<>();
    private static final Set<String> usedVouchers = new HashSet<>(), creditedPayments = new HashSet<>(), failing = new HashSet<>();
    private static final List<Map<String, Object>> promos = new ArrayList<>();
    private static final Map<String, double[]> drivers = new LinkedHashMap<>();
    private static final Map<String, String> driverSince = new HashMap<>();
    private static final Map<String, byte[]> pictures = new HashMap<>();
    private static final Map<String, List<String>> received = new HashMap<>();
    private static Map<String, Object> creditPromo;
    private static int nextRider, nextQuote, nextTrip, currentVersion, minimumVersion, contactMethod;

    static {
        reset();
    }

    private RideService() {
    }

    // ---------------------------------------------------------------- server

    /**
     * Starts the server on 127.0.0.1:443 once per JVM. Robolectric loads this class again in each
     * sandbox; a later start() points the one server at the calling sandbox's state.
     */
    public static synchronized void start() {
        Properties jvm = System.getProperties();
        synchronized (jvm) {
            // Each Robolectric sandbox loads its own RideService class, so this check only returns
            // early for the sandbox that already owns the handler; a call from any other sandbox
            // falls through and rebinds the one server to its own copy of the state.
            if (jvm.get("rideservice.owner") == RideService.class) {
                return;
            }
            HttpsServer server = (HttpsServer) jvm.get("rideservice.server");
            try {
                if (server == null) {
                    char[] pass = System.getProperty("rideservice.storepass").toCharArray();
                    KeyStore keys = KeyStore.getInstance("PKCS12");
                    try (InputStream in = new FileInputStream(System.getProperty("rideservice.keystore"))) {
                        keys.load(in, pass);
                    }
                    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                    kmf.init(keys, pass);
                    SSLContext tls = SSLContext.getInstance("TLS", Conscrypt.newProvider());
                    tls.init(kmf.getKeyManagers(), null, null);
                    server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
                    server.setHttpsConfigurator(new HttpsConfigurator(tls));
                    server.setExecutor(Executors.newCachedThreadPool(r -> {
                        Thread t = new Thread(r, "ride-service");
                        t.setDaemon(true);
                        return t;
                    }));
                    server.start();
                    jvm.put("rideservice.server", server);
                } else {
                    server.removeContext("/");
                }
                server.createContext("/", RideService::handle);
                jvm.put("rideservice.owner", RideService.class);
            } catch (Exception e) {
                throw new IllegalStateException("the stand-in ride service could not start", e);
            }
        }
    }

    private static void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath().trim().replaceAll("^/+", "");
        byte[] in = x.getRequestBody().readAllBytes();
        Out out;
        try {
            synchronized (RideService.class) {
                received.computeIfAbsent(path, k -> new ArrayList<>()).add(new String(in, UTF_8));
                // A path marked by failNext fails only once, with an empty 503. Its body was
                // recorded one line earlier, so requests() still lists the failed call.
                if (failing.remove(path)) {
                    out = new Out(503, new byte[0], "text/plain");
                } else if (path.equals("chat-token")) {
                    out = chatToken(query(x.getRequestURI()));
                } else if (path.startsWith("pics/")) {
                    byte[] picture = pictures.get(path.substring(5));
                    out = picture == null ? say(404, "Not found.") : new Out(200, picture, "image/jpeg");
                } else if (path.equals("v1/users/upload_pic")) {
                    out = upload(x.getRequestHeaders().getFirst("Content-Type"), in);
                } else {
                    out = api(path, in.length == 0 ? new JsonObject()
                            : new JsonParser().parse(new String(in, UTF_8)).getAsJsonObject());
                }
            }
        } catch (RuntimeException e) {
            out = say(400, "Bad request: " + e);
        }
        x.getResponseHeaders().set("Content-Type", out.type);
        x.sendResponseHeaders(out.code, out.body.length == 0 ? -1 : out.body.length);
        try (OutputStream os = x.getResponseBody()) {
            os.write(out.body);
        }
    }

    // ---------------------------------------------------------------- API

    private static Out api(String path, JsonObject q) {
        Rider r = rider(q);
        Trip t = trips.get(i(q, "trip_id"));
        Quote o = quotes.get(i(q, "quote_id"));
        switch (path) {
            case "v1/appcheck/version": {
                int v = i(q, "version"), status = v >= currentVersion ? 0 : v >= minimumVersion ? 1 : 2;
                return ok(m("profile_id", i(q, "profile_id"), "version", String.valueOf(currentVersion),
                        "update", status == 0 ? 0 : 1, "status", status));
            }
            case "v1/appfeature/contactMethod":
                return ok(m("contactMethod", contactMethod));
            case "v2/users/register":
                return register(q);
            case "v2/users/login":
                r = byEmail(s(q, "email"));
                if (r == null || !r.password.equals(s(q, "password"))) {
                    return say(201, "Invalid email or password.");
                }
                return ok(m("user_id", String.valueOf(r.id), "msg", "Login successful.", "type", "Rider",
                        "first_name", r.first, "last_name", r.last, "email", r.email, "profile_pic", r.pic,
                        "balance", String.format(Locale.US, "%.2f", r.credit)));
            case "v1/users/forgot":
                // No email is sent here; the answer only names the address that a reset link would
                // go to.
                r = byEmail(s(q, "email"));
                return r == null ? say(404, "No account has this email.")
                        : ok(m("msg", "A password reset link was sent to " + r.email + "."));
            case "v1/users/change_password":
                r = byEmail(s(q, "email"));
                if (r == null) return say(404, "No account has this email.");
                if (!r.password.equals(s(q, "old_password"))) return say(201, "The current password is wrong.");
                if (s(q, "new_password").isEmpty()) return say(201, "Please enter a new password.");
                r.password = s(q, "new_password");
                return say(200, "Password changed.");
            case "v2/users/profile/rider":
                r = byEmail(s(q, "email"));
                return r == null ? say(404, "No account has this email.") : ok(profile(r));
            case "v1/users/profile/pic":
                return r == null ? say(404, "Unknown rider.") : ok(profile(r));
            case "v1/users/profile/update":
                return updateProfile(q);
            case "v2/users/change_number":
                r = byEmail(s(q, "email"));
                if (r == null) return say(404, "No account has this email.");
                if (t(q, "phone_no").isEmpty()) return say(201, "Please enter a phone number.");
                r.cc = t(q, "country_code");
                r.phone = t(q, "phone_no");
                return say(200, "Phone number changed.");
            case "v1/users/check_number":
            case "v1/users/duplicate_handler": {
                boolean release = path.endsWith("duplicate_handler");
                int count = 0;
                for (Rider each : riders.values()) {
                    if (samePhone(each, s(q, "country_code"), s(q, "phone_no"))) {
                        count++;
                        if (release) each.phone = "";
                    }
                }
                String msg = release ? (count > 0 ? "Number released." : "Number not in use.")
                        : (count > 0 ? "This number is already registered." : "Number available.");
                return ok(m("msg", msg, "status", release || count > 0 ? 1 : 0, "duplicate_count", count,
                        "country_code", s(q, "country_code"), "phone_no", s(q, "phone_no")));
            }
            case "v1/emergency/get":
                if (r == null) return say(202, "Unknown rider.");
                if (r.emName == null) return say(201, "No emergency contact yet.");
                return ok(m("id", String.valueOf(r.id), "relationship", r.emRel, "name", r.emName, "phone_no", r.emPhone));
            case "v1/emergency/submit":
                if (r == null) return say(202, "Unknown rider.");
                if (t(q, "name").isEmpty() || t(q, "phone_no").isEmpty()) {
                    return say(201, "Please enter a name and a phone number.");
                }
                r.emRel = t(q, "relationship");
                r.emName = t(q, "name");
                r.emPhone = t(q, "phone_no");
                return say(200, "Emergency contact saved.");

            case "v1/mapper/reverse": {
                double lat = d(q, "latitude"), lng = d(q, "longitude");
                if (lat == 0 && lng == 0) return say(201, "No position given.");
                Place near = nearest(lat, lng);
                boolean named = near != null && km(lat, lng, near.lat, near.lng) <= 0.25;
                return ok(m("msg", named ? near.name : String.format(Locale.US, "Dropped pin, %.5f %.5f", lat, lng)));
            }
            case "v1/mapper/geocode": {
                String text = t(q, "search").toLowerCase(Locale.ROOT);
                List<Object> found = new ArrayList<>();
                for (Place p : places) {
                    if (text.length() > 2 && (p.name + " " + p.desc).toLowerCase(Locale.ROOT).contains(text) && found.size() < 20) {
                        found.add(place(p.name, p.lat, p.lng));
                    }
                }
                return ok(found);
            }
            case "v1/mapper/nearby": {
                double lat = d(q, "latitude"), lng = d(q, "longitude");
                List<Place> near = new ArrayList<>();
                for (Place p : places) {
                    if (km(lat, lng, p.lat, p.lng) <= 3) near.add(p);
                }
                near.sort(Comparator.comparingDouble(p -> km(lat, lng, p.lat, p.lng)));
                List<Object> found = new ArrayList<>();
                for (Place p : near.subList(0, Math.min(10, near.size()))) found.add(place(p.name, p.lat, p.lng));
                return ok(found);
            }
            case "v1/mapper/recent": {
                if (r == null) return say(202, "Unknown rider.");
                List<Object> found = new ArrayList<>();
                Set<String> seen = new HashSet<>();
                for (Trip each : tripsOf(r.id)) {
                    if (seen.add(each.quote.dAdd) && found.size() < 10) {
                        found.add(place(each.quote.dAdd, each.quote.dLat, each.quote.dLng));
                    }
                }
                return ok(found);
            }
            case "v1/mapper/airport_p2":
                // Any position within 1.5 km of the airport gets the same fixed pickup point, text
                // and picture; a position farther away gets a 202 with pop_up 0.
                if (km(d(q, "latitude"), d(q, "longitude"), AIRPORT[0], AIRPORT[1]) > 1.5) return json(202, m("pop_up", 0));
                return ok(m("pop_up", 1, "p_lat", "4.94470", "p_long", "114.92960",
                        "p_add", "Airport Arrival Hall, Jalan Airport", "title", "Airport pick-up",
                        "detail", "Cars wait at the arrival hall pick-up point, door 2. Please meet your driver there.",
                        "img", "https://api.rideservice.example/pics/airport-pickup.jpg"));
            case "v1/maps/contribute":
                if (t(q, "name").isEmpty() || t(q, "description").isEmpty() || t(q, "simpang").isEmpty()) {
                    return say(201, "Please fill in the name, the description and the address.");
                }
                if (r == null) return say(202, "Unknown rider.");
                if (d(q, "latitude") == 0 && d(q, "longitude") == 0) return say(201, "No position given.");
                places.add(new Place(t(q, "name") + ", " + t(q, "simpang"), t(q, "description"),
                        d(q, "latitude"), d(q, "longitude")));
                return say(200, "Thank you! The place is now on the map.");
            case "v1/drivers/locations": {
                List<Object> found = new ArrayList<>();
                for (Map.Entry<String, double[]> e : drivers.entrySet()) {
                    if (!busy(e.getKey())) found.add(m("latitude", e.getValue()[0], "longitude", e.getValue()[1]));
                }
                return ok(found);
            }

            case "v4/trips/quote":
                return quote(r, q);
            case "v5/trips/requote":
            case "v1/trips/resetToNow":
                if (o == null) return say(202, "Invalid quotation.");
                if (path.endsWith("resetToNow")) {
                    o.pickup = "Now";
                } else if (now(s(q, "pickup")) || date(s(q, "pickup")) != null) {
                    o.pickup = s(q, "pickup");
                } else {
                    return say(201, "Invalid pickup time.");
                }
                if (q.has("duration")) {
                    o.duration = Math.max(1, i(q, "duration"));
                    o.tt = i(q, "tt") > 0 ? 1 : 0;
                    o.kb = i(q, "kb") > 0 ? 1 : 0;
                } else {
                    o.pax = i(q, "pax");
                    o.bag = Math.max(0, i(q, "bag"));
                    o.baby = i(q, "baby_seat") > 0 ? 1 : 0;
                }
                return ok(m("price", o.price(2), "taxi", o.price(1), "xl", o.price(4), "stl", o.price(5), "around", o.price(3)));
            case "v2/riders/check":
                if (r == null) return say(202, "Unknown rider.");
                for (Trip each : tripsOf(r.id)) {
                    if (active(each)) return ok(trip(each, false));
                }
                return say(201, "No active trip.");
            case "a6/trips/submit":
            case "t1/trips/submit":
            case "v4/upcoming/submit":
                return submit(path, o, q);
            case "v1/trips/status":
            case "v1/upcoming/check":
                return t == null ? say(202, "Invalid trip.") : ok(trip(t, false));
            case "v1/riders/status":
                return t == null || r == null || t.rider != r.id ? say(201, "Invalid trip.") : ok(trip(t, false));
            case "v1/trips/timeToPickup":
                if (t == null || t.driver.isEmpty()) return say(201, "No driver for this trip yet.");
                return ok(m("timeToPickup", minutes(km(t.lat, t.lng, t.quote.pLat, t.quote.pLng))));
            case "t3/riders/cancel":
            case "v3/upcoming/cancelRider":
            case "v2/upcoming/cancelRider": {
                if (!path.startsWith("v2")) {
                    t = null;
                    for (Trip each : tripsOf(r == null ? -1 : r.id)) {
                        if (o != null && each.quote == o && open(each)) { t = each; break; }
                    }
                }
                if (r == null || t == null || t.rider != r.id || !open(t)) return say(202, "No open trip to cancel.");
                if (t.status == 4) return say(201, "The trip has already started.");
                t.status = 6;
                t.reason = (s(q, "cancel_reason") + " " + s(q, "reason_other")).trim();
                writeStatus(t);
                Map<String, Object> answer = trip(t, false);
                answer.put("msg", "Your trip was cancelled.");
                return ok(answer);
            }
            case "v1/upcoming/rider_history":
            case "v1/riders/history": {
                if (r == null) return say(202, "Unknown rider.");
                boolean upcoming = path.contains("upcoming");
                List<Object> found = new ArrayList<>();
                for (Trip each : tripsOf(r.id)) {
                    boolean current = each.status < 5 || each.booking && each.status == 7;
                    if (upcoming ? each.booking && current : !current) found.add(trip(each, !upcoming));
                }
                return ok(found);
            }
            case "v1/riders/feedback":
                if (t == null || t.status != 5) return say(202, "Invalid Trip ID.");
                if (d(q, "rating") < 1 || d(q, "rating") > 5) return say(201, "Please rate the trip from 1 to 5.");
                t.feedback = (float) d(q, "rating");
                t.comment = s(q, "message");
                return say(200, "Thank you for your feedback.");
            case "v1/trips/getFinalPrice":
                return t == null ? say(202, "Invalid trip.") : ok(m("price", t.price));

            case "v1/riders/credit":
                return r == null ? say(202, "Unknown rider.") : ok(m("credit", r.credit));
            case "v2/riders/voucher": {
                if (r == null) return say(202, "Unknown rider.");
                String code = t(q, "code").toUpperCase(Locale.ROOT);
                Double value = vouchers.get(code);
                if (value == null) return ok(m("msg", "This voucher code is not valid.", "status", 2));
                if (!usedVouchers.add(code)) return ok(m("msg", "This voucher has already been used.", "status", 2));
                r.credit = r2(r.credit + value);
                return ok(m("msg", String.format(Locale.US, "$%.2f was added to your credit.", value), "status", 1));
            }
            case "v1/riders/creditcard": {
                if (r == null) return say(202, "Unknown rider.");
                String payment = s(q, "transactionID").trim();
                if (creditedPayments.contains(payment)) return ok(m("msg", "This payment was already added.", "credit", r.credit));
                // Only transactions that PaymentPage.submit approved are credited, and only for
                // the same amount to within half a cent. Any other transaction id is refused, even
                // when the result says success.
                if (!"success".equalsIgnoreCase(t(q, "result")) || !PaymentPage.settled(payment, d(q, "amount"))) {
                    return json(201, m("msg", "The payment was not approved.", "credit", r.credit));
                }
                creditedPayments.add(payment);
                r.credit = r2(r.credit + d(q, "amount"));
                return ok(m("msg", "Credit added.", "credit", r.credit));
            }
            // Nobody is told anything here; the answer only echoes the receipt it was given.
            case "v1/riders/ccFailed":
                return ok(m("msg", "Support has been told about receipt " + s(q, "receipt") + "."));
            case "v1/promos/index":
                return ok(promos);
            case "v1/onetimepromo/index":
                return promos.isEmpty() ? say(201, "No promo.") : ok(promos.get(promos.size() - 1));
            case "v1/promos/creditpromo":
                return ok(creditPromo);
            // The log goes nowhere else: like every request, its body is kept only in received,
            // where requests() can read it.
            case "t1/logs/logRiderAndroid":
                return say(200, "Logged.");
            default:
                return say(404, "Not found.");
        }
    }

    private static Out register(JsonObject q) {
        String email = t(q, "email").toLowerCase(Locale.ROOT);
        if (email.isEmpty() || s(q, "password").isEmpty() || t(q, "first_name").isEmpty()) {
            return say(201, "Please fill in every field.");
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return say(201, "Please enter a valid email address.");
        if (byEmail(email) != null) return say(201, "This email is already registered.");
        Rider r = riders.get(addRider(email, s(q, "password"), t(q, "first_name"), t(q, "last_name"),
                t(q, "country_code"), t(q, "phone_no")));
        r.dob = s(q, "dob");
        r.gender = s(q, "gender");
        return say(200, "Registration successful. You can log in now.");
    }

    private static Out updateProfile(JsonObject q) {
        Rider r = riders.containsKey(i(q, "user_id")) ? riders.get(i(q, "user_id")) : byEmail(s(q, "email"));
        if (r == null) return say(404, "Unknown rider.");
        String newEmail = t(q, "email_new").toLowerCase(Locale.ROOT);
        if (!newEmail.isEmpty() && byEmail(newEmail) != null && byEmail(newEmail) != r) {
            return say(201, "This email is already registered.");
        }
        if (!newEmail.isEmpty()) r.email = newEmail;
        if (!t(q, "first_name").isEmpty()) r.first = t(q, "first_name");
        if (!t(q, "last_name").isEmpty()) r.last = t(q, "last_name");
        if (!s(q, "dob").isEmpty()) r.dob = s(q, "dob");
        if (!s(q, "gender").isEmpty()) r.gender = s(q, "gender");
        return ok(profile(r));
    }

    private static Out quote(Rider r, JsonObject q) {
        if (r == null) return say(202, "Unknown rider.");
        Quote o = new Quote();
        o.rider = r.id;
        o.pLat = d(q, "p_lat");
        o.pLng = d(q, "p_long");
        o.dLat = d(q, "d_lat");
        o.dLng = d(q, "d_long");
        o.pAdd = s(q, "p_add");
        o.dAdd = s(q, "d_add");
        if (o.pLat == 0 && o.pLng == 0 || o.dLat == 0 && o.dLng == 0) return say(201, "A pickup and a drop-off are needed.");
        o.id = nextQuote++;
        o.km = r2(1.3 * km(o.pLat, o.pLng, o.dLat, o.dLng));
        quotes.put(o.id, o);
        double car = Double.MAX_VALUE, taxi = Double.MAX_VALUE;
        for (Map.Entry<String, double[]> e : drivers.entrySet()) {
            if (!busy(e.getKey())) car = Math.min(car, km(e.getValue()[0], e.getValue()[1], o.pLat, o.pLng));
        }
        for (double[] stand : TAXI_STANDS) taxi = Math.min(taxi, km(stand[0], stand[1], o.pLat, o.pLng));
        return ok(m("quote_id", o.id, "car", o.price(2), "xl", o.price(4), "stl", o.price(5), "taxi", o.price(1),
                "around", o.price(3), "car_disc", o.price(2), "xl_disc", o.price(4), "stl_disc", o.price(5), "disc", 0.0,
                "dist_stat", 0, "dist_dartplus", 1, "kb_lock", 1, "balance", r.credit, "km", o.km,
                "timeToCar", car == Double.MAX_VALUE ? "15" : minutes(car), "timeToTaxi", minutes(taxi),
                "beta", 0, "beta_err", 0, "bsp", 0, "min_time", System.currentTimeMillis() / 1000));
    }

    private static Out submit(String path, Quote o, JsonObject q) {
        boolean booking = path.contains("upcoming");
        int type = i(q, "type_id"), payment = i(q, "payment_id");
        if (o == null) return say(202, "Invalid quotation.");
        if (type < 1 || type > 5 || payment < 1 || payment > 2) return say(201, "Insufficient fields posted.");
        Rider r = riders.get(o.rider);
        if (booking) {
            Date at = date(s(q, "pickup_time"));
            if (at == null || at.before(new Date())) return say(201, "Please choose a pickup time in the future.");
            o.pickup = s(q, "pickup_time");
        }
        Trip t = null;
        for (Trip each : tripsOf(r.id)) {
            if (!booking && active(each)) return say(201, "You already have an active trip.");
            if (each.quote == o && each.booking == booking && each.status == 0 && t == null) t = each;
        }
        double price = o.price(type);
        if (payment == 2 && r.credit < price) return say(201, "Your credit does not cover this fare.");
        if (t == null) {
            t = new Trip();
            t.id = nextTrip++;
            t.rider = r.id;
            t.quote = o;
            t.booking = booking;
            t.created = format(new Date());
            trips.put(t.id, t);
        }
        t.type = type;
        t.payment = payment;
        t.wallet = i(q, "use_wallet");
        t.notes = s(q, "notes");
        t.price = price;
        t.pickupTime = booking ? o.pickup : t.created;
        writeStatus(t);
        String msg = booking ? "Your booking was received." : "Searching for a driver.";
        if (path.startsWith("a6")) return ok(m("msg", msg, "trip_id", List.of(t.id), "status", t.status));
        if (path.startsWith("t1")) return ok(m("msg", msg, "trip_id", t.id, "status", t.status));
        Map<String, Object> answer = trip(t, false);
        answer.put("msg", msg);
        return ok(answer);
    }

    private static Out chatToken(Map<String, String> p) {
        String identity = p.getOrDefault("identity", "");
        if (p.getOrDefault("device", "").isEmpty()) return say(400, "The device is missing.");
        if (byEmail(identity) == null) return say(403, "Unknown identity.");
        return ok(m("identity", identity, "token", ChatService.issueToken(identity)));
    }

    private static Out upload(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
        if (b.find()) {
            for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + b.group(1)))) {
                int head = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head < 0 ? "" : part.substring(0, head));
                if (name.find()) {
                    String value = part.substring(head + 4);
                    parts.put(name.group(1), value.substring(0, value.length() - (value.endsWith("\r\n") ? 2 : 0)).getBytes(ISO_8859_1));
                }
            }
        }
        Rider r = riders.get(i(parts.containsKey("user_id") ? new String(parts.get("user_id"), UTF_8) : ""));
        byte[] picture = parts.get("profile_pic");
        if (r == null) return say(202, "Unknown rider.");
        if (picture == null || picture.length == 0) return say(201, "No picture was sent.");
        String name = "rider" + r.id + "-" + (pictures.size() + 1) + ".jpg";
        pictures.put(name, picture);
        r.pic = "https://api.rideservice.example/pics/" + name;
        return ok(m("url", r.pic));
    }

    // ---------------------------------------------------------------- the driver's side

    /** The driver takes a waiting trip or booking: status 1, push action "accept". */
    public static void accept(int tripId, String name, String picture, String car, String colour, String plate,
                              float rating, String phone, double lat, double lng) {
        Trip t;
        synchronized (RideService.class) {
            // The driver's actions are called directly from tests, not through any request. need
            // throws IllegalStateException to the caller when the trip is missing or its status is
            // not 0 (waiting) or 7 (cancelled by a driver).
            t = need(tripId, 0, 7);
            t.driver = name;
            t.pic = picture;
            t.car = car;
            t.colour = colour;
            t.plate = plate;
            t.rating = rating;
            t.phone = phone;
            t.joined = driverSince.computeIfAbsent(name, k -> format(new Date()).substring(0, 10));
            t.lat = lat;
            t.lng = lng;
            drivers.put(name, new double[]{lat, lng});
            t.status = 1;
            writeStatus(t);
            writeLocation(t);
        }
        if (t.booking) {
            push("Booking accepted", name + " will pick you up at " + t.pickupTime + ".", "accept");
        } else {
            push("Driver found", name + " is on the way in a " + colour + " " + car + " (" + plate + ").", "accept");
        }
    }

    /** The driver's position; the first move after accepting is status 2 (on the way). No push. */
    public static synchronized void move(int tripId, double lat, double lng) {
        Trip t = need(tripId, 1, 2, 3, 4);
        if (t.status == 4) t.travelled += km(t.lat, t.lng, lat, lng);
        t.lat = lat;
        t.lng = lng;
        drivers.put(t.driver, new double[]{lat, lng});
        writeLocation(t);
        if (t.status == 1) {
            t.status = 2;
            writeStatus(t);
        }
    }

    /** The driver is at the pickup: status 3, push action "pickup". */
    public static void arrive(int tripId) {
        Trip t = step(tripId, 3, 1, 2);
        push("Your driver has arrived", t.driver + " is waiting at " + t.quote.pAdd + ".", "pickup");
    }

    /** The rider is on board: status 4, push action "start". */
    public static void start(int tripId) {
        Trip t = step(tripId, 4, 3);
        push("Trip started", "On the way to " + t.quote.dAdd + ".", "start");
    }

    /**
     * At the drop-off: status 5, push action "arrive". A taxi's fare comes from the distance driven
     * (when the driver moved during the trip); a credit fare is taken from the rider's credit.
     */
    public static void complete(int tripId) {
        Trip t;
        synchronized (RideService.class) {
            t = need(tripId, 4);
            // The taxi fare is worked out again with the type 1 formula of Quote.price, but from
            // the km driven while in status 4 and without the extras. For example, 10 km gives
            // max(5, 3.5 + 13) = 16.5.
            if (t.type == 1 && t.travelled > 0) t.price = r2(Math.max(5, 3.5 + 1.3 * t.travelled));
            if (t.payment == 2) riders.get(t.rider).credit = r2(riders.get(t.rider).credit - t.price);
            t.status = 5;
            writeStatus(t);
        }
        push("You have arrived", String.format(Locale.US, "Your trip to %s is complete. Fare: $%.2f", t.quote.dAdd, t.price), "arrive");
    }

    /** The driver cancels: status 7, push action "cancel". */
    public static void cancel(int tripId) {
        Trip t = step(tripId, 7, 1, 2, 3, 4);
        push("Ride cancelled", t.driver + " had to cancel your ride.", "cancel");
    }

    /**
     * The driver writes in the trip's chat channel (quoteId_first_last_driver, as the app names it)
     * through the chat stand-in, which also reaches the app as a data push. Returns the channel name.
     */
    public static String chat(int tripId, String text) {
        String channel;
        synchronized (RideService.class) {
            Trip t = need(tripId, 1, 2, 3, 4);
            Rider r = riders.get(t.rider);
            channel = (t.quote.id + "_" + r.first + "_" + r.last + "_" + t.driver.replace(" ", "_")).toLowerCase(Locale.ROOT);
        }
        ChatService.postDriverMessage(channel, text);
        // The push is data-only (title is null), so no notification keys are set; it carries only
        // the channel title and the driver's chat identity.
        push(null, null, null, "channel_title", channel, "author", ChatService.DRIVER);
        return channel;
    }

    private static synchronized Trip step(int tripId, int status, int... from) {
        Trip t = need(tripId, from);
        t.status = status;
        writeStatus(t);
        return t;
    }

    private static Trip need(int tripId, int... from) {
        Trip t = trips.get(tripId);
        for (int status : from) {
            if (t != null && t.status == status) return t;
        }
        throw new IllegalStateException("trip " + tripId + (t == null ? " does not exist" : " has status " + t.status));
    }

    private static void writeStatus(Trip t) {
        FirebaseDatabase.getInstance().getReference(t.id + "/status").setValue(t.status);
        if (t.booking) FirebaseDatabase.getInstance().getReference("upcoming/" + t.id + "/status").setValue(t.status);
    }

    private static void writeLocation(Trip t) {
        FirebaseDatabase.getInstance().getReference(t.id + "/location").setValue(t.lat + "," + t.lng);
    }

    /** Delivers a push message to the app's MessagingService as Firebase would, on the main thread. */
    private static void push(String title, String body, String action, String... data) {
        Runnable deliver = () -> {
            Bundle b = new Bundle();
            if (title != null) {
                // A title marks the message as a notification message, with gcm.n.e set to "1"
                // plus the title, body and action; without a title, only the data pairs are sent.
                b.putString("gcm.n.e", "1");
                b.putString("gcm.n.title", title);
                b.putString("gcm.n.body", body);
                b.putString("action", action);
            }
            for (int k = 0; k < data.length; k += 2) b.putString(data[k], data[k + 1]);
            Robolectric.setupService(MessagingService.class).onMessageReceived(new RemoteMessage(b));
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver.run();
        } else {
            new Handler(Looper.getMainLooper()).post(deliver);
        }
    }

    // ---------------------------------------------------------------- for tests and runs

    /** Registers a rider as the sign-up would; returns the user id. */
    public static synchronized int addRider(String email, String password, String first, String last, String countryCode, String phone) {
        Rider r = new Rider();
        r.id = nextRider++;
        r.email = email.trim().toLowerCase(Locale.ROOT);
        r.password = password;
        r.first = first;
        r.last = last;
        r.cc = countryCode;
        r.phone = phone;
        riders.put(r.id, r);
        return r.id;
    }

    /** The app version the service calls current, and the oldest one it still accepts without a forced update. */
    public static synchronized void setAppVersion(int current, int minimum) {
        currentVersion = current;
        minimumVersion = minimum;
    }

    /** The contact method the service hands out: 1 phone call, 2 in-app chat. */
    public static synchronized void setContactMethod(int method) {
        contactMethod = method;
    }

    /** The next request on this path (e.g. "v1/riders/creditcard") fails with 503, as an unreachable service. */
    public static synchronized void failNext(String path) {
        failing.add(path);
    }

    /** No promo runs any more (until reset()). */
    public static synchronized void endPromos() {
        promos.clear();
    }

    /** The JSON bodies the service received on this path, oldest first (e.g. "t1/logs/logRiderAndroid"). */
    public static synchronized List<String> requests(String path) {
        return new ArrayList<>(received.getOrDefault(path, new ArrayList<>()));
    }

    /** Forgets every rider, quote, trip and request, and seeds the service's own data again. */
    public static synchronized void reset() {
        // The id counters restart at rider 1, quote 5001 and trip 101, so ids are handed out again
        // from the same values after each reset().
        for (Map<?, ?> each : List.of(riders, quotes, trips, vouchers, drivers, driverSince, pictures, received)) each.clear();
        for (java.util.Collection<?> each : List.of(places, usedVouchers, creditedPayments, failing, promos)) each.clear();
        nextRider = 1;
        nextQuote = 5001;
        nextTrip = 101;
        currentVersion = 84;
        minimumVersion = 80;
        contactMethod = 2;
        Object[] seed = {
                "Gadong Mall, Jalan Gadong", "shopping centre", 4.9050, 114.9163,
                "Kianggeh Market, Jalan Residency", "market", 4.8896, 114.9436,
                "Yayasan Complex, Jalan Pretty", "shopping centre", 4.8878, 114.9398,
                "Royal Regalia Museum, Jalan Sultan", "museum", 4.8890, 114.9412,
                "RIPAS Hospital, Jalan Putera Al-Muhtadee Billah", "hospital", 4.8999, 114.9306,
                "Universiti Brunei Darussalam, Jalan Tungku Link", "university", 4.9757, 114.8945,
                "Brunei International Airport, Jalan Airport", "airport", 4.9442, 114.9283,
                "Jerudong Park, Jalan Jerudong", "park", 4.9380, 114.8360,
                "Tutong Town, Jalan Enche Awang", "town", 4.8030, 114.6500};
        for (int k = 0; k < seed.length; k += 4) {
            places.add(new Place((String) seed[k], (String) seed[k + 1], (Double) seed[k + 2], (Double) seed[k + 3]));
        }
        drivers.put("standby-1", new double[]{4.9010, 114.9250});
        drivers.put("standby-2", new double[]{4.8900, 114.9400});
        drivers.put("standby-3", new double[]{4.9400, 114.9300});
        vouchers.put("WELCOME5", 5.0);
        vouchers.put("RIDE10", 10.0);
        vouchers.put("TOPUP20", 20.0);
        promos.add(m("id", 1, "title", "Weekend rides", "image_url", "https://api.rideservice.example/pics/promo-weekend.jpg",
                "description", "Every car ride on Saturday and Sunday earns a ride voucher.", "website",
                "https://www.rideservice.example/promos", "date_created", "2024-05-01 09:00:00", "action", 0));
        promos.add(m("id", 2, "title", "Bring a friend", "image_url", "https://api.rideservice.example/pics/promo-friend.jpg",
                "description", "Your friend's first ride gives you both a voucher.", "website",
                "https://www.rideservice.example/promos", "date_created", "2024-06-01 09:00:00", "action", 1));
        creditPromo = m("id", "3", "title", "Top-up week", "description", "Top up your credit by card this week.",
                "image_url", "https://api.rideservice.example/pics/promo-topup.jpg", "promo_name", "TOPUPWEEK",
                "fixed_amount", "0", "percentage_amount", "0", "promo_status", "1", "expired", "0",
                "date_created", "2024-07-01 09:00:00");
        // These banner pictures are the ones the promo image_url values name; handle serves them
        // under pics/ as blank 64 by 32 JPEGs.
        for (String art : List.of("promo-weekend.jpg", "promo-friend.jpg", "promo-topup.jpg")) pictures.put(art, jpeg());
    }

    /** The service's own art (promo banners): a plain JPEG picture. */
    private static byte[] jpeg() {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 32, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- helpers

    private static Map<String, Object> trip(Trip t, boolean history) {
        Rider r = riders.get(t.rider);
        Quote o = t.quote;
        int duration = t.type == 3 ? o.duration : 0;
        return m("id", t.id, "quote_id", o.id, "status", t.status, "rider", r.first + " " + r.last, "driver", t.driver,
                "profilePic", t.pic, "profile_pic", t.pic, "type_id", t.type, "payment_id", t.payment,
                "use_wallet", t.wallet, "paid", t.status == 5 ? 1 : 0, "price", t.price,
                "p_lat", o.pLat, "p_long", o.pLng, "d_lat", o.dLat, "d_long", o.dLng, "pickup", o.pAdd, "dropoff", o.dAdd,
                "notes", t.notes, "car_model", t.car, "car_color", t.colour, "license_plate", t.plate, "country_code", "673",
                "driver_phone", t.phone, "rider_phone", r.phone, "driver_lat", t.lat, "driver_long", t.lng,
                "rider_rating", 0.0, "driver_rating", history ? t.feedback : t.rating, "around_duration", duration,
                "duration", duration, "joined_since", t.joined, "date_created", t.created, "pickup_time", t.pickupTime);
    }

    private static Map<String, Object> profile(Rider r) {
        return m("user_id", String.valueOf(r.id), "first_name", r.first, "last_name", r.last, "dob", r.dob,
                "gender", r.gender, "country_code", r.cc, "phone_no", r.phone, "email", r.email, "profile_pic", r.pic);
    }

    private static Map<String, Object> place(String name, double lat, double lng) {
        return m("name", name, "latitude", lat, "longitude", lng);
    }

    /** The rider's trips, newest first. */
    private static List<Trip> tripsOf(int rider) {
        List<Trip> list = new ArrayList<>();
        for (Trip t : trips.values()) {
            if (t.rider == rider) list.add(0, t);
        }
        return list;
    }

    private static boolean open(Trip t) {
        return t.status < 5 || t.booking && t.status == 7;
    }

    /** A ride under way; an accepted booking becomes one when its driver sets off. */
    private static boolean active(Trip t) {
        return t.status >= (t.booking ? 2 : 1) && t.status <= 4;
    }

    private static boolean busy(String driver) {
        for (Trip t : trips.values()) {
            if (t.driver.equals(driver) && active(t)) return true;
        }
        return false;
    }

    private static Place nearest(double lat, double lng) {
        Place best = null;
        for (Place p : places) {
            if (best == null || km(lat, lng, p.lat, p.lng) < km(lat, lng, best.lat, best.lng)) best = p;
        }
        return best;
    }

    private static Rider rider(JsonObject q) {
        Rider r = riders.get(i(q, "user_id"));
        if (r == null) r = riders.get(i(q, "rider_id"));
        return r != null ? r : byEmail(s(q, "email"));
    }

    private static Rider byEmail(String email) {
        for (Rider r : riders.values()) {
            if (r.email.equals(email.trim().toLowerCase(Locale.ROOT))) return r;
        }
        return null;
    }

    private static boolean samePhone(Rider r, String cc, String phone) {
        return !r.phone.isEmpty() && r.phone.equals(phone.trim()) && r.cc.replace("+", "").equals(cc.trim().replace("+", ""));
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double p = Math.PI / 180;
        double a = Math.pow(Math.sin((lat2 - lat1) * p / 2), 2)
                + Math.cos(lat1 * p) * Math.cos(lat2 * p) * Math.pow(Math.sin((lng2 - lng1) * p / 2), 2);
        return 12742 * Math.asin(Math.sqrt(a));
    }

    /** Minutes to drive that far in town (30 km/h), at least one. */
    private static String minutes(double km) {
        return String.valueOf(Math.max(1, Math.round(km * 2)));
    }

    private static double r2(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private static boolean now(String pickup) {
        return pickup == null || pickup.isEmpty() || pickup.equalsIgnoreCase("Now");
    }

    private static Date date(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    private static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }

    private static String s(JsonObject q, String key) {
        JsonElement e = q.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String t(JsonObject q, String key) {
        return s(q, key).trim();
    }

    private static double d(JsonObject q, String key) {
        try {
            return Double.parseDouble(s(q, key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int i(JsonObject q, String key) {
        return (int) d(q, key);
    }

    private static int i(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, String> query(URI uri) {
        Map<String, String> p = new HashMap<>();
        for (String pair : uri.getRawQuery() == null ? new String[0] : uri.getRawQuery().split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
        return p;
    }

    static Map<String, Object> m(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int k = 0; k < keysAndValues.length; k += 2) map.put((String) keysAndValues[k], keysAndValues[k + 1]);
        return map;
    }

    private static Out say(int code, String text) {
        return json(code, m("msg", text));
    }

    private static Out ok(Object body) {
        return json(200, body);
    }

    private static Out json(int code, Object body) {
        return new Out(code, GSON.toJson(body).getBytes(UTF_8), "application/json; charset=utf-8");
    }
}
