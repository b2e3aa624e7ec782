/*
 * Shows a popup that only its own button closes, and reports that tap to the host activity.
 * onAttach keeps the activity as mListener and refuses any activity that is not a
 * CancelDialogInterface, and onDetach drops it again. onCreateDialog inflates the layout and wires
 * the button to onDismissRide, which dismisses first and then calls the listener if one is still
 * attached.
 */
package com.zenrinex.darttaxi.rider.DialogFragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zenrinex.darttaxi.rider.Interface.CancelDialogInterface;
import com.zenrinex.darttaxi.rider.R;

import java.util.Objects;

/**
 * Tells the rider that the driver cancelled the ride. Its button hands control to the host through
 * CancelDialogInterface.onRideCancelledByDriverAlert.
 */
public class DartAlertRideCancelledByDriverDialogFragment extends DialogFragment {

    private CancelDialogInterface mListener;

    /**
     * The framework re-creates fragments through this empty public constructor, so it must stay;
     * newInstance passes no arguments.
     */
    public DartAlertRideCancelledByDriverDialogFragment() {
    }

    public static DartAlertRideCancelledByDriverDialogFragment newInstance() {
        return new DartAlertRideCancelledByDriverDialogFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflated with a null root because the AlertDialog supplies the parent, so root
        // attributes that need a parent are ignored.
        @SuppressLint("InflateParams") View cancelledView = requireActivity().getLayoutInflater().inflate(R.layout.popup_ride_cancelled_by_driver, null);
        builder.setView(cancelledView);

        Button btDismissRide = cancelledView.findViewById(R.id.btDismissRide);
        btDismissRide.setOnClickListener(v -> onDismissRide());

        // Only the button closes it, so the host is always told.
        AlertDialog cancelledDialog = builder.create();
        setCancelable(false);
        cancelledDialog.setCanceledOnTouchOutside(false);
        // The transparent window background lets the layout draw its own shape instead of the
        // default dialog frame; requireNonNull throws if the dialog has no window.
        Objects.requireNonNull(cancelledDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return cancelledDialog;
    }

    private void onDismissRide() {
        dismiss();
        if (mListener != null) {
            mListener.onRideCancelledByDriverAlert();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that is not a CancelDialogInterface fails here on attach, not later on the button
        // tap.
        if (context instanceof CancelDialogInterface) {
            mListener = (CancelDialogInterface) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement CancelDialogInterface");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
}
