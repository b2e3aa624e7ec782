package com.zenrinex.darttaxi.rider;

import com.google.firebase.FirebaseApp;
import com.squareup.picasso.PicassoProvider;
import com.zenrinex.darttaxi.rider.activities.AppActivity;

import org.robolectric.Robolectric;

import rideservice.RideService;

/**
 * The app's Application as the tests run it: it does the device's part that Robolectric doesn't
 * (Retrofit calls back on the main thread only on Dalvik, providers start with the app) and starts
 * the stand-in ride service.
 */
public class TestApp extends AppActivity {

    static {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The manifest's providers, which a device starts and Robolectric doesn't.
        FirebaseApp.initializeApp(this);
        Robolectric.setupContentProvider(PicassoProvider.class);
        RideService.start();
    }
}
