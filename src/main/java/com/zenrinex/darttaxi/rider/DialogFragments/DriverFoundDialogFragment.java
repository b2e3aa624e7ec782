/*
 * Shows a popup with a driver picture loaded by Glide and a button that closes it. The picture
 * address travels in the fragment arguments: newInstance stores it, onCreate copies it into
 * mProfilePic, and onCreateDialog, which runs after onCreate, hands it to Glide.
 */
package com.zenrinex.darttaxi.rider.DialogFragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.zenrinex.darttaxi.rider.R;

import java.util.Objects;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Tells the rider that a driver was found, with the driver's picture.
 */
public class DriverFoundDialogFragment extends DialogFragment {

    private static final String ARG_PROFILE_PIC = "profilePic";
    private String mProfilePic;

    public DriverFoundDialogFragment() {
    }

    /**
     * Storing the address in arguments, not a field, lets it survive the framework re-creating the
     * fragment.
     */
    public static DriverFoundDialogFragment newInstance(String profilePic) {
        DriverFoundDialogFragment fragment = new DriverFoundDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PROFILE_PIC, profilePic);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, as when the empty constructor is used directly, mProfilePic stays
        // null.
        if (getArguments() != null) {
            mProfilePic = getArguments().getString(ARG_PROFILE_PIC);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        @SuppressLint("InflateParams") View driverFoundView = requireActivity().getLayoutInflater().inflate(R.layout.popup_driver_found, null);
        builder.setView(driverFoundView);

        CircleImageView driverProfile = driverFoundView.findViewById(R.id.driverProfile);
        // Glide loads the picture in the background and ties the request to the activity's
        // lifecycle.
        Glide.with(requireActivity()).load(mProfilePic).into(driverProfile);
        Button btDismiss = driverFoundView.findViewById(R.id.btDismiss);
        btDismiss.setOnClickListener(v -> dismiss());

        // Unlike the other popups, this one keeps the default cancel behaviour, so the back button
        // also closes it.
        AlertDialog driverFoundDialog = builder.create();
        Objects.requireNonNull(driverFoundDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return driverFoundDialog;
    }
}
