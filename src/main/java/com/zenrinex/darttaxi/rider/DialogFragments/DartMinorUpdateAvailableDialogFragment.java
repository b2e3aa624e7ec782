/*
 * Shows an optional app update prompt with Update and Later buttons. Later simply dismisses.
 * Update forwards to the host activity through DartUpdateInterfaceListener, which onAttach
 * requires and onDetach clears. Unlike the required-update dialog, nothing turns off cancelling
 * here, so the fragment's default cancelable setting applies.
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

public class DartMinorUpdateAvailableDialogFragment extends DialogFragment {

    private DartUpdateInterfaceListener listener;

    public DartMinorUpdateAvailableDialogFragment() {
    }

    public static DartMinorUpdateAvailableDialogFragment newInstance(){
        return new DartMinorUpdateAvailableDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        Objects.requireNonNull(getActivity());
        @SuppressLint("InflateParams") View minorUpdateView = getActivity().getLayoutInflater().inflate(R.layout.popup_minor_update, null);
        builder.setView(minorUpdateView);

        Button btUpdate, btLater;

        btUpdate = minorUpdateView.findViewById(R.id.btUpdate);
        btLater = minorUpdateView.findViewById(R.id.btLater);

        // Later only dismisses, with no callback, so the host learns nothing of the choice.
        btLater.setOnClickListener(v -> dismiss());
        btUpdate.setOnClickListener(v -> btnUpdate());

        AlertDialog minorUpdateDialog = builder.create();
        // requireNonNull fails fast if the dialog has no window, before the transparent background
        // is set.
        Objects.requireNonNull(minorUpdateDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return minorUpdateDialog;
    }

    private void btnUpdate() {
        // The null check covers taps that arrive after onDetach has cleared the listener.
        if (this.listener == null) return;
        listener.onUpdateInteraction();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity must implement the listener interface, otherwise attaching throws a
        // RuntimeException.
        if (context instanceof DartUpdateInterfaceListener){
            this.listener = (DartUpdateInterfaceListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement DartUpdateInterfaceListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }
}
