/*
 * Shows a share popup for a booked ride, reusing the same layout and buttons as the ongoing-ride
 * share dialog but adding the pickup point to the text. newInstance stores the trip ID, driver
 * name, pickup and drop-off in the arguments, and onCreate copies them into fields. SMS taps go to
 * sendSMS, which builds an ACTION_SENDTO intent and starts it directly. The two app buttons go
 * through onMessagingAppClicked, which passes the same text to the host through
 * DartShareLocationInterface. onAttach requires the host to implement that interface, and onDetach
 * clears the reference again.
 */
package com.zenrinex.darttaxi.rider.DialogFragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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

public class DartShareUpcomingToExternalMessagingAppDialogFragment extends DialogFragment {

    /**
     * Dialog to share a booked ride through messaging apps
     */

    private static final String ARG_TRIP_ID = "tripId";
    /**
     * Together with ARG_TRIP_ID these keys must match between newInstance and onCreate; some share
     * their values with the other share dialog, which does no harm because each fragment has its
     * own Bundle.
     */
    private static final String ARG_DRIVER_NAME = "driverName";
    private static final String ARG_PICKUP_POINT = "pickupPoint";
    private static final String ARG_DROPOFF_POINT = "dropOffPoint";
    /**
     * Host set in onAttach and cleared in onDetach; only onMessagingAppClicked uses it, and that
     * method checks for null first.
     */
    private DartShareLocationInterface shareLocationListener;

    private String mTripId, mDriverName, mPickupPoint, mDropOffPoint;

    /**
     * The framework needs the no-argument constructor to recreate the fragment; the details come
     * back from the arguments.
     */
    public DartShareUpcomingToExternalMessagingAppDialogFragment() { }

    public static DartShareUpcomingToExternalMessagingAppDialogFragment newInstance(String tripId, String driverName, String pickupPoint, String dropOffPoint) {
        DartShareUpcomingToExternalMessagingAppDialogFragment fragment = new DartShareUpcomingToExternalMessagingAppDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TRIP_ID, tripId);
        args.putString(ARG_DRIVER_NAME, driverName);
        args.putString(ARG_PICKUP_POINT, pickupPoint);
        args.putString(ARG_DROPOFF_POINT, dropOffPoint);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments all four fields stay null, and both message builders then print the
        // word null for each one.
        if (getArguments() != null){
            mTripId = getArguments().getString(ARG_TRIP_ID);
            mDriverName = getArguments().getString(ARG_DRIVER_NAME);
            mPickupPoint = getArguments().getString(ARG_PICKUP_POINT);
            mDropOffPoint = getArguments().getString(ARG_DROPOFF_POINT);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Objects.requireNonNull turns a detached fragment (null activity) into a
        // NullPointerException; because the layout is popup_share_ride, the button IDs are the
        // same as in the ongoing-ride dialog.
        View v = Objects.requireNonNull(getActivity()).getLayoutInflater().inflate(R.layout.popup_share_ride, null);

        builder.setView(v);
        Button btSMS = v.findViewById(R.id.ivSMS);
        Button btWhatsApp = v.findViewById(R.id.ivWhatsapp);
        Button btTelegram = v.findViewById(R.id.ivTelegram);
        Button btGoBack = v.findViewById(R.id.btGoBack);


        btSMS.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onMessagingAppClicked(Intent.ACTION_VIEW, "vnd.android-dir/mms-sms",null);
            }
        });
        // SMS taps run sendSMS, which starts the intent itself and does not use
        // shareLocationListener, so the SMS path does not depend on the host interface.
        btSMS.setOnClickListener(
                view -> sendSMS()

        );


        // The two app buttons send ACTION_SEND with plain text and a fixed package name, and the
        // host targets that app.
        btWhatsApp.setOnClickListener(
                view -> onMessagingAppClicked(Intent.ACTION_SEND,"text/plain","com.whatsapp")
        );
        btTelegram.setOnClickListener(
                view -> onMessagingAppClicked(Intent.ACTION_SEND,"text/plain","org.telegram.messenger")
        );
        btGoBack.setOnClickListener(
                view -> dismiss()
        );




        AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);
        // A transparent window background leaves only the layout's own drawing visible;
        // requireNonNull fails fast if there is no window.
        Objects.requireNonNull(alertDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return alertDialog;
    }

    /**
     * Opens the SMS app with the booked ride details
     */
    public void sendSMS(){
        // Same pattern as in onMessagingAppClicked: day/month/year, 12-hour clock with AM/PM, in
        // the default locale.
        String date = new SimpleDateFormat("dd/MM/yyyy - hh:mm:ss a", Locale.getDefault()).format(new Date());
        String message = "Hey I've booked a ride with Dart!\n" +
                "Ride ID : " + mTripId + "\n" +
                "My Driver: " + mDriverName + " \n" +
                "Pickup: " + mPickupPoint + " \n" +
                "Drop-off: " + mDropOffPoint + " \n" +
                "Sent at: " + date;
        // An smsto: URI with no recipient opens an SMS app with the recipient left empty, and the
        // text is passed in the sms_body extra so the app can prefill it.
        Uri uri = Uri.parse("smsto:");
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
        smsIntent.putExtra("sms_body", message);
        // Fragment.startActivity goes through the host, so this works only while the fragment is
        // attached.
        startActivity(smsIntent);
    }


        /**
         * Triggers shareLocation interface
         */
        private void onMessagingAppClicked (String intentAction, String intentMimeType, String appPackage){
            // A tap while detached only logs, and nothing is shared.
            if (shareLocationListener == null) {
                Log.e("shareLocation: ", "interface is null");
                return;
            }

            String date = new SimpleDateFormat("dd/MM/yyyy - hh:mm:ss a", Locale.getDefault()).format(new Date());
            // This text matches the one sendSMS builds; a wording change has to be made in both
            // places to keep SMS and app shares the same.
            String message = "Hey I've booked a ride with Dart!\n" +
                    "Ride ID : " + mTripId + "\n" +
                    "My Driver: " + mDriverName + " \n" +
                    "Pickup: " + mPickupPoint + " \n" +
                    "Drop-off: " + mDropOffPoint + " \n" +
                    "Sent at: " + date;

            // The host builds and starts the intent from the action, text, MIME type and package
            // name.
            shareLocationListener.onMessagingAppClicked(intentAction, message, intentMimeType, appPackage);
        }

        /**
         * Sets the shareLocationListener to the passed interface.
         * Throws RuntimeException if context doesn't implement DartShareLocationInterface
         *
         * @param context The context of the parent activity
         */
        @Override
        public void onAttach (@NonNull Context context){
            super.onAttach(context);
            // A host without the interface fails at attach time, not on the first tap.
            if (!(context instanceof DartShareLocationInterface)) {
                throw new RuntimeException(context.toString() + " must implement DartShareLocationInterface");
            }
            shareLocationListener = (DartShareLocationInterface) context;
        }

        /**
         * Nullifies shareLocationListener
         */
        @Override
        public void onDetach () {
            super.onDetach();
            // Releasing the activity reference keeps the fragment from holding the detached host.
            shareLocationListener = null;
        }
    }
