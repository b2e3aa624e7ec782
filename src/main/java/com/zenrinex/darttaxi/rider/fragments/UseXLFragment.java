/*
 * Asks the user whether to go ahead with an XL quote. newInstance stores the quote id in the
 * arguments, and onCreateDialog reads it back when the dialog is built. Proceed starts
 * SummaryXLActivity with that id, and Cancel dismisses. Back presses and outside taps are blocked,
 * so the dialog closes only through Cancel.
 */
package com.zenrinex.darttaxi.rider.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zenrinex.darttaxi.rider.R;
import com.zenrinex.darttaxi.rider.activities.SummaryXLActivity;

public class UseXLFragment extends DialogFragment {

    /**
     * Stays 0 until onCreateDialog reads the arguments.
     */
    int quote_id;

    Button btProceedXL, btCancel;

    /**
     * Stores "title" and the "quote_id" that Proceed hands on to the summary.
     */
    public static UseXLFragment newInstance(String title, int quote_id) {
        UseXLFragment fragment = new UseXLFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("quote_id", quote_id);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        View messageView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_use_xl, null, false);

        if (getArguments() != null){
            // getInt yields 0 when "quote_id" is absent, as for a dialog built without the factory.
            this.quote_id = getArguments().getInt("quote_id");
        }

        btProceedXL = messageView.findViewById(R.id.btProceedXL);
        btProceedXL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SummaryXLActivity.class);

                //Passing arguments
                Bundle bundle = new Bundle();
                bundle.putInt("quote_id", quote_id);
                intent.putExtras(bundle);

                // Proceed does not dismiss the dialog, so it is still present when the user
                // returns from the started activity.
                startActivity(intent);

            }
        });

        btCancel = messageView.findViewById(R.id.btCancel);
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UseXLFragment.this.dismiss();
            }
        });

        // The positive button has an empty label and a listener with no body; the layout's own
        // buttons carry the actions.
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setView(messageView)
                .setPositiveButton("", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                    }
                })
                .create();

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
            }
        });

        // DialogFragment applies its own cancelable flag to the dialog, so this call, not the
        // builder's setting, is what blocks the back button.
        setCancelable(false);
        return alertDialog;
    }

}
