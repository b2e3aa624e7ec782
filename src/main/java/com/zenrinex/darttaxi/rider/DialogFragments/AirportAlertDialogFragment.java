/*
 * Shows a non-cancelable alert dialog with a title, a detail message and a banner image loaded by
 * Glide from a URL. newInstance stores the three strings in the arguments bundle, onCreate reads
 * them back, and onCreateDialog inflates the layout and fills it. The host activity must implement
 * AlertDialogInterface: onAttach keeps it as the listener and onDetach clears it. Either close
 * button notifies the listener through onAirportReady and then dismisses the dialog.
 */
package com.zenrinex.darttaxi.rider.DialogFragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.zenrinex.darttaxi.rider.Interface.AlertDialogInterface;
import com.zenrinex.darttaxi.rider.R;

import java.util.Objects;

/**
 * A simple {@link DialogFragment} subclass.
 * Use the {@link AirportAlertDialogFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AirportAlertDialogFragment extends DialogFragment implements View.OnClickListener{

    /**
     * Filled from the arguments in onCreate; they stay null when no arguments were set.
     */
    private String title;
    private String detail;
    private String imgUrl;
    private Button btnClose, closeT;
    /**
     * Kept so onClick can dismiss the dialog built in onCreateDialog.
     */
    private AlertDialog alertDialog;


    private AlertDialogInterface mlistener;


    public AirportAlertDialogFragment() {
        // Required empty public constructor
    }


    /**
     * The values travel in the arguments bundle rather than in fields, because the system restores
     * arguments when it re-creates the fragment through the empty constructor.
     */
    public static AirportAlertDialogFragment newInstance(String title, String detail, String imgUrl) {
        AirportAlertDialogFragment fragment = new AirportAlertDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("detail", detail);
        args.putString("imgUrl", imgUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString("title");
            detail = getArguments().getString("detail");
            imgUrl = getArguments().getString("imgUrl");

        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.fragment_airport_alert_dialog, null);
        alertBuilder.setView(dialogView);


        TextView captionTv = dialogView.findViewById(R.id.welcomeBrunei);
        TextView messageTV= dialogView.findViewById(R.id.firstTv);
        TextView secondTextView = dialogView.findViewById(R.id.secondTV);

        btnClose = dialogView.findViewById(R.id.btnClose);
        closeT = dialogView.findViewById(R.id.closeT);
        ImageView imgView = dialogView.findViewById(R.id.dartAirportBanner);


        captionTv.setTypeface(Typeface.DEFAULT_BOLD);
        captionTv.setText(title);
        messageTV.setText(detail);
        Glide.with(getActivity()).load(imgUrl)
                .into(imgView);

        btnClose.setOnClickListener(this);
        closeT.setOnClickListener(this);
        alertDialog=alertBuilder.create();

        // After this, the dialog closes only through the two buttons, not by back press or an
        // outside tap.
        setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        // Clears the window's default background so the area around the inflated layout is
        // see-through. requireNonNull throws if the dialog has no window.
        Objects.requireNonNull(alertDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        return alertDialog;
    }

    /**
     * Does nothing once onDetach has cleared the listener.
     */
    private void onButtonPressed() {
        if (mlistener != null) {
            mlistener.onAirportReady();
        }
    }




    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws when the host does not implement AlertDialogInterface, so mlistener is non-null
        // from attach until detach.
        if (context instanceof AlertDialogInterface) {
            mlistener = (AlertDialogInterface) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mlistener = null;
    }

    @Override
    public void onClick(View view) {
        // Both buttons share this handler, so the clicked view is not checked. The listener is
        // notified before the dialog is dismissed.
        onButtonPressed();
        alertDialog.dismiss();
    }


}
