/*
 * Builds an AlertDialog from the booking layout; the fragment takes no arguments and keeps no
 * state, and its one button starts MyTripsActivity over the host activity before dismissing.
 */
package com.zenrinex.darttaxi.rider.DialogFragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zenrinex.darttaxi.rider.R;
import com.zenrinex.darttaxi.rider.activities.MyTripsActivity;

import java.util.Objects;

/**
 * Tells the rider that a driver took the booking. Its button opens the rider's trips.
 */
public class DartBookingAlertDialogFragment extends DialogFragment {

    /**
     * Kept empty and public so the framework can re-create the fragment after a configuration
     * change.
     */
    public DartBookingAlertDialogFragment() {
    }

    public static DartBookingAlertDialogFragment newInstance() {
        return new DartBookingAlertDialogFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        @SuppressLint("InflateParams") View bookingView = requireActivity().getLayoutInflater().inflate(R.layout.popup_booking_accepted, null);
        builder.setView(bookingView);

        Button btTrip = bookingView.findViewById(R.id.btTrip);
        btTrip.setOnClickListener(v -> {
            // The new screen is started first and the popup is then dismissed, so when the rider
            // returns to the host the popup is gone.
            startActivity(new Intent(getActivity(), MyTripsActivity.class));
            dismiss();
        });

        // Only the button closes it, as with the booking popup of the summary screens.
        AlertDialog bookingDialog = builder.create();
        setCancelable(false);
        bookingDialog.setCanceledOnTouchOutside(false);
        // A transparent window background leaves only the inflated layout visible; requireNonNull
        // throws if the dialog has no window.
        Objects.requireNonNull(bookingDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return bookingDialog;
    }
}
