/*
 * Shows a blocking prompt for a required app update that has a single Update button. The button
 * forwards to the host activity through DartUpdateInterfaceListener, which onAttach insists on and
 * onDetach clears. The dialog cannot be cancelled by back press or outside touch, so it stays up
 * until the host acts.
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

import com.zenrinex.darttaxi.rider.Interface.DartUpdateInterfaceListener;
import com.zenrinex.darttaxi.rider.R;

import java.util.Objects;

public class DartMajorUpdateAvailableDialogFragment extends DialogFragment {

    /**
     * This is set in onAttach and cleared in onDetach, so it is non-null only while the fragment
     * is attached.
     */
    private DartUpdateInterfaceListener listener;

    public DartMajorUpdateAvailableDialogFragment() {
    }

    public static DartMajorUpdateAvailableDialogFragment newInstance() {
        return new DartMajorUpdateAvailableDialogFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        Objects.requireNonNull(getActivity());
        @SuppressLint("InflateParams") View majorUpdateView = getActivity().getLayoutInflater().inflate(R.layout.popup_major_update, null);
        builder.setView(majorUpdateView);

        Button btnUpdate = majorUpdateView.findViewById(R.id.btUpdate);
        btnUpdate.setOnClickListener(v -> btnUpdatePressed());

        AlertDialog majorUpdateDialog = builder.create();

        // Turning off both back-press cancelling and outside touches leaves the update button as
        // the only way forward.
        setCancelable(false);
        majorUpdateDialog.setCanceledOnTouchOutside(false);
        Objects.requireNonNull(majorUpdateDialog.getWindow());
        // A transparent window background lets the layout's own background show.
        majorUpdateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return majorUpdateDialog;
    }

    private void btnUpdatePressed() {
        // A tap that arrives after detach is ignored rather than calling a cleared listener.
        if (listener == null) return;
        listener.onUpdateInteraction();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity must implement the listener interface, otherwise attaching throws a
        // RuntimeException.
        if (context instanceof DartUpdateInterfaceListener) {
            listener = (DartUpdateInterfaceListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement DartUpdateInterfaceListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
