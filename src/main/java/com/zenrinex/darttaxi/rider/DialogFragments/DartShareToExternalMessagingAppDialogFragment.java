/*
 * Builds a share popup for a ride in progress and turns a tap on one of its three app buttons into
 * a ready-made message for the host activity. The trip ID, driver name and drop-off point go into
 * the fragment's arguments in newInstance and are read back into fields in onCreate. Every app
 * button calls onMessagingAppClicked with an intent action, a MIME type and an optional package
 * name. That method adds a timestamp to the ride details and passes everything to the host through
 * DartShareLocationInterface. The host, which onAttach requires to implement that interface,
 * builds and starts the intent; the fragment sends nothing itself.
 */
package com.zenrinex.darttaxi.rider.DialogFragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zenrinex.darttaxi.rider.Interface.DartShareLocationInterface;
import com.zenrinex.darttaxi.rider.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class DartShareToExternalMessagingAppDialogFragment extends DialogFragment {

    /**
     * Bundle keys that newInstance writes and onCreate reads back, so both sides must use the same
     * constants.
     */
    private static final String ARG_TRIP_ID = "tripId";
    private static final String ARG_DRIVER_NAME = "driverName";
    private static final String ARG_DROPOFF_POINT = "dropOffPoint";

    /**
     * Host activity, set in onAttach and cleared in onDetach; outside that window it is null,
     * which onMessagingAppClicked checks before use.
     */
    private DartShareLocationInterface shareLocationListener;
    private String mTripId, mDriverName, mDropOffPoint;

    /**
     * The fragment manager needs a public no-argument constructor to recreate the fragment; the
     * ride details come back from the saved arguments, not from constructor parameters.
     */
    public DartShareToExternalMessagingAppDialogFragment() {
    }

    /**
     * Storing the values as arguments rather than fields lets them survive the framework
     * recreating the fragment; null values are stored as given.
     */
    public static DartShareToExternalMessagingAppDialogFragment newInstance(String tripId, String driverName, String dropOffPoint) {
        DartShareToExternalMessagingAppDialogFragment fragment = new DartShareToExternalMessagingAppDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TRIP_ID, tripId);
        args.putString(ARG_DRIVER_NAME, driverName);
        args.putString(ARG_DROPOFF_POINT, dropOffPoint);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the fragment was built with the bare constructor, all three fields stay null and the
        // shared text shows the word null in their place, as Java string concatenation does.
        if (getArguments() != null){
            mTripId = getArguments().getString(ARG_TRIP_ID);
            mDriverName = getArguments().getString(ARG_DRIVER_NAME);
            mDropOffPoint = getArguments().getString(ARG_DROPOFF_POINT);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // requireActivity throws IllegalStateException when the fragment is not attached; the view
        // is inflated without a parent because the dialog builder hosts it.
        View v = requireActivity().getLayoutInflater().inflate(R.layout.popup_share_ride, null);

        builder.setView(v);
        // convert_dialog_ok is bound to the SMS view and convert_dialog_exit to the next app view;
        // the SMS click passes a null package, and the other two pass a fixed package so the host
        // can aim the intent at one app.
        Button convert_dialog_ok = v.findViewById(R.id.ivSMS);
        Button convert_dialog_exit = v.findViewById(R.id.ivWhatsapp);
        Button convert_dialog_telegram = v.findViewById(R.id.ivTelegram);
        Button btGoBack = v.findViewById(R.id.btGoBack);

        convert_dialog_ok.setOnClickListener(
                view -> onMessagingAppClicked(Intent.ACTION_SEND,"vnd.android-dir/mms-sms",null)
        );
        convert_dialog_exit.setOnClickListener(
                view -> onMessagingAppClicked(Intent.ACTION_SEND,"text/plain","com.whatsapp")
        );
        convert_dialog_telegram.setOnClickListener(
                view -> onMessagingAppClicked(Intent.ACTION_SEND,"text/plain","org.telegram.messenger")
        );
        btGoBack.setOnClickListener(
                view -> dismiss()
        );

        AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);
        // Clears the default window background so only the inflated layout's own background shows;
        // requireNonNull turns a missing window into an immediate NullPointerException.
        Objects.requireNonNull(alertDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return alertDialog;
    }

    /**
     * Triggers shareLocation interface
     */
    private void onMessagingAppClicked(String intentAction, String intentMimeType, String appPackage) {
        // A tap before onAttach or after onDetach only logs, and nothing is shared.
        if(shareLocationListener == null) {
            Log.e("shareLocation: ", "interface is null");
            return;
        }

        // The timestamp is day/month/year with a 12-hour clock (hh) and an AM/PM marker, formatted
        // in the device's default locale, so the marker text follows that locale.
        String date = new SimpleDateFormat("dd/MM/yyyy - hh:mm:ss a", Locale.getDefault()).format(new Date());
        String message = "Hey I'm in a Dart Ride!\n" +
                "Ride ID : " + mTripId + "\n" +
                "My Driver: " + mDriverName + " \n" +
                "On my way to: " + mDropOffPoint + " \n" +
                "Sent at: " + date;

        // The host gets the action, the composed text, the MIME type and the package name (null
        // for SMS) and builds the intent from them.
        shareLocationListener.onMessagingAppClicked(intentAction, message, intentMimeType, appPackage);
    }

    /**
     * Sets the shareLocationListener to the passed interface.
     * Throws RuntimeException if context doesn't implement DartShareLocationInterface
     *
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that does not implement the interface fails here at attach time rather than on
        // the first button tap.
        if (!(context instanceof DartShareLocationInterface)) {
            throw new RuntimeException(context.toString() + " must implement DartShareLocationInterface");
        }
        shareLocationListener = (DartShareLocationInterface) context;
    }

    /**
     * Nullifies shareLocationListener
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference stops the fragment from holding on to the detached activity.
        shareLocationListener = null;
    }
}
