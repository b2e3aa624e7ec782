/*
 * Shows a Material bottom sheet dialog whose content is the ride details layout, inflated each
 * time the view is created and returned without further setup.
 */
package com.zenrinex.darttaxi.rider.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenrinex.darttaxi.rider.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class BottomSheetFragment extends BottomSheetDialogFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Passing false for attachToRoot leaves attaching to the framework, which adds the
        // returned view itself; attaching it here as well would give the view a second parent.
        View v = inflater.inflate(R.layout.activity_ridedetails_bottom_sheet_fragment, container, false);
        return v;
    }
}
