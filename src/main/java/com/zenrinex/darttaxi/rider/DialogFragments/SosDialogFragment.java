/*
 * Shows an emergency options popup and hands the chosen number to the host activity through
 * SosDialogInterface; the fragment never dials anything itself. When the dialog is built, the
 * saved contact number is read from AppActivity's database helper and shown, or an add-contact
 * prompt appears when none is stored. The fragment is the click listener for four option rows and
 * a dismiss button, and onClick maps each row to a fixed number string or to the stored contact.
 * dialNumber then asks the host to dial the number, or to edit the contact when the number is
 * null.
 */
package com.zenrinex.darttaxi.rider.DialogFragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.zenrinex.darttaxi.rider.Interface.SosDialogInterface;
import com.zenrinex.darttaxi.rider.R;
import com.zenrinex.darttaxi.rider.activities.AppActivity;
import com.zenrinex.darttaxi.rider.models.EmergencyResponse;

import java.util.Objects;

/*
 * Emergency Options
 */

public class SosDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Host callback, set in onAttach and cleared in onDetach; dialNumber does nothing while it is
     * null.
     */
    private SosDialogInterface mListener;
    /**
     * Filled in onCreateDialog from the stored contact; if no contact is stored it stays null, and
     * the custom-contact row then asks for an edit instead of a call.
     */
    private String emergencyNumber;
    private AlertDialog alertDialog;

    /**
     * The dialog needs no arguments, because the contact is read from the database each time the
     * dialog is built.
     */
    public static SosDialogFragment newInstance() { return new SosDialogFragment(); }

    @Override
    public void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState); }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // requireActivity throws IllegalStateException if the fragment is not attached.
        View v = requireActivity().getLayoutInflater().inflate(R.layout.popup_sos, null);
        builder.setView(v);

        TextView tvEmergencyNumber = v.findViewById(R.id.tvSOS2Num);
        ConstraintLayout clPolice = v.findViewById(R.id.clPolice);
        ConstraintLayout clAmb = v.findViewById(R.id.c1Ambulance);
        ConstraintLayout clFire = v.findViewById(R.id.c1Fire);
        ConstraintLayout clEmergency = v.findViewById(R.id.c1Emergency);
        Button btDismissSOS = v.findViewById(R.id.btDismissEmergency);

        // The contact is read once per dialog creation, so a contact saved while the dialog is
        // showing appears only when the dialog is built again.
        EmergencyResponse emergencyData = AppActivity.getInstance().getDbHelper().getEm();
        if (emergencyData != null)
            emergencyNumber = emergencyData.getPhone_no();

        // With no stored number the field shows the add-contact string instead, and a tap on that
        // row goes to onSosEditNumber.
        if (emergencyNumber != null)
            tvEmergencyNumber.setText(emergencyNumber);
        else
            tvEmergencyNumber.setText(getString(R.string.add_contact));

        // All five views share this fragment as their listener, and onClick tells them apart by
        // view ID.
        clPolice.setOnClickListener(this);
        clAmb.setOnClickListener(this);
        clFire.setOnClickListener(this);
        clEmergency.setOnClickListener(this);
        btDismissSOS.setOnClickListener(this);

        alertDialog = builder.create();
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);
        // A transparent window background leaves only the layout's own drawing visible.
        Objects.requireNonNull(alertDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return alertDialog;
    }

    @Override
    public void onClick(View v) {
        // Views with any other ID fall through and nothing happens.
        switch (v.getId()) {
            case R.id.btDismissEmergency:
                dismiss();
                break;
            case R.id.clPolice:
                // The three fixed rows pass literal number strings, so only the custom row can
                // pass null.
                dialNumber("993");
                break;
            case R.id.c1Ambulance:
                dialNumber("991");
                break;
            case R.id.c1Fire:
                dialNumber("995");
                break;
            case R.id.c1Emergency:
                // Passes the number loaded in onCreateDialog, which can be null.
                dialNumber(emergencyNumber);
                break;
        }
    }

    private void dialNumber(String number) {
        // When the host is detached, the tap is ignored and the dialog stays open.
        if (mListener == null)
            return;

        // A null number means no contact is stored, so the host is asked to let the user add one
        // instead of dialing.
        if (number == null)
            mListener.onSosEditNumber();
        else
            mListener.onSosDialNumber(number);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that does not implement the interface fails at attach time.
        if (!(context instanceof SosDialogInterface)) {
            throw new RuntimeException(context.toString() + " must implement SosDialogInterface");
        }
        mListener = (SosDialogInterface) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference makes dialNumber ignore taps after detach and lets the activity
        // be released.
        mListener = null;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
