/*
 * Shows a modal dialog where a rider types a trip note and picks a passenger count, a baggage
 * option and a baby seat option, then reports the choices to the hosting activity. showDialog
 * builds the dialog, marks the caller's current values as selected, and wires touch listeners that
 * write into the fragment's selection fields. The confirm button is the only path that reads those
 * fields, handing them to the OnDataPass callback. The hosting activity must implement OnDataPass,
 * because both onAttach and showDialog cast it to that interface.
 */
package com.zenrinex.darttaxi.rider.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zenrinex.darttaxi.rider.R;

import java.text.DecimalFormat;

public class NotesFragmentSTL extends Fragment {
    private Context mContext;

    /**
     * Current choices in the open dialog: the touch listeners write them and the confirm button
     * reads them, so each showDialog call overwrites the previous dialog's state.
     */
    int selectedPax = 0;
    int selectedBag = 0;
    int selectedBabySeat = 0;
    String globalNotes = "";
    int globalPax = 0;
    int globalBag = 0;

    AlertDialog alertDialog;
    AlertDialog.Builder builder;
    ConstraintLayout proceedXL;
    ImageView ivPassenger;
    TextView tvPax;
    ImageView ivBaggage;
    TextView tvBaggage;
    ScrollView scrollFare;
    EditText noteTv;
    Button btConfirm;
    Button btCancel;
    Button btDismiss;
    Button btDismissBeta;
    int type_id = 2;
    ConstraintLayout bgBlack;
    boolean disabled = true;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        dataPasser = (OnDataPass) activity;
    }
    /**
     * Takes the values to pre-select and mutates the selection fields, so calling it again while a
     * dialog is open makes both dialogs share and overwrite the same choices.
     */
    public void showDialog(final Activity activity, String notes, int pax, int bag, int babySeat_) {
        mContext = getActivity();
        // Assigns the receiver from the passed activity as well, so results reach it even when
        // onAttach was not called for this fragment.
        dataPasser = (OnDataPass) activity;
        Typeface skyCondLight = Typeface.createFromAsset(activity.getAssets(),"fonts/Muli-Light.ttf");
        Typeface skyCondRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/Muli-Regular.ttf");
        Typeface skyCondItalic = Typeface.createFromAsset(activity.getAssets(), "fonts/Muli-Italic.ttf");
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Non-cancelable while the views are being wired; cancelation is enabled again only after
        // the dialog is shown.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.pop_up_notes_stl);

        final DecimalFormat df2dp = new DecimalFormat("#.##");

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;

        // dialog is at least 310px wide
        width *= 1.0;
        // Enforces a floor only: on a 300-pixel-wide display the dialog gets 310 pixels, while on
        // a 1080-pixel one it keeps 1080.
        if (width < 310) {
            width = 310;
        }

        final EditText noteTv = dialog.findViewById(R.id.noteTv);
        scrollFare = dialog.findViewById(R.id.scrollFare);
        noteTv.setMovementMethod(new ScrollingMovementMethod());
        final ImageView notesIcon = dialog.findViewById(R.id.notesIcon);
        // Registered before the initial setText below, so a prefilled note already switches the
        // icon to its "on" state when the dialog opens.
        noteTv.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // A non-empty note shows the "on" icon and black text; clearing the note swaps the
                // icon back but leaves the text color black.
                if(s.length() > 0)  {
                    notesIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable._noteon));
                    noteTv.setTextColor(Color.BLACK);
                }
                else {
                    notesIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable._noteoff));
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });

        final ImageView passenger1 = dialog.findViewById(R.id.passenger1);
        final ImageView passenger2 = dialog.findViewById(R.id.passenger2);
        final ImageView passenger3 = dialog.findViewById(R.id.passenger3);
        disabled = true;
        noteTv.setText(notes);
        // Pax values outside 1 and 2 fall through to the third option, so 0 or 5 both open with
        // selectedPax equal to 3; only the chosen icon gets an active background, the others keep
        // their layout default.
        if (pax == 1) {
            selectedPax = 1;
            passenger1.setBackgroundResource(R.drawable.relative_pax_1_active_min);
        }
        else if (pax == 2) {
            selectedPax = 2;
            passenger2.setBackgroundResource(R.drawable.relative_pax_2_active_min);
        }
        else {
            selectedPax = 3;
            passenger3.setBackgroundResource(R.drawable.relative_pax_3_active_min);
        }

        // Each passenger listener sets its own count and redraws all three icons, so exactly one
        // looks active after any touch.
        passenger1.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                selectedPax = 1;
                passenger1.setPressed(true);
                passenger1.setBackgroundResource(R.drawable.relative_pax_1_active_min);
                passenger2.setPressed(false);
                passenger2.setBackgroundResource(R.drawable.relative_pax_2_unactive_min);
                passenger3.setPressed(false);
                passenger3.setBackgroundResource(R.drawable.relative_pax_3_unactive_min);
                // Returning true consumes every motion event, including the first down event, so
                // the selection changes as soon as the finger lands rather than on release.
                return true;
            }
        });

        passenger2.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                selectedPax = 2;
                passenger1.setPressed(false);
                passenger1.setBackgroundResource(R.drawable.relative_pax_1_unactive_min);
                passenger2.setPressed(true);
                passenger2.setBackgroundResource(R.drawable.relative_pax_2_active_min);
                passenger3.setPressed(false);
                passenger3.setBackgroundResource(R.drawable.relative_pax_3_unactive_min);
                return true;
            }
        });

        passenger3.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                selectedPax = 3;
                passenger1.setPressed(false);
                passenger1.setBackgroundResource(R.drawable.relative_pax_1_unactive_min);
                passenger2.setPressed(false);
                passenger2.setBackgroundResource(R.drawable.relative_pax_2_unactive_min);
                passenger3.setPressed(true);
                passenger3.setBackgroundResource(R.drawable.relative_pax_3_active_min);
                return true;
            }
        });

        final ImageView baggage1 = dialog.findViewById(R.id.baggage1);
        final ImageView baggage2 = dialog.findViewById(R.id.baggage2);
        final ImageView baggage3 = dialog.findViewById(R.id.baggage3);
        // Baggage options map to stored values 0, 1 and 3; any other incoming value, such as 2,
        // opens with the third icon active and selectedBag set to 3.
        if (bag == 0) {
            selectedBag = 0;
            baggage1.setBackgroundResource(R.drawable.relative_bag_1_active_min);
        }
        else if (bag == 1) {
            selectedBag = 1;
            baggage2.setBackgroundResource(R.drawable.relative_bag_2_active_min);
        }
        else {
            selectedBag = 3;
            baggage3.setBackgroundResource(R.drawable.relative_bag_3_active_min);
        }

        baggage1.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                selectedBag = 0;
                baggage1.setPressed(true);
                baggage1.setBackgroundResource(R.drawable.relative_bag_1_active_min);
                baggage2.setPressed(false);
                baggage2.setBackgroundResource(R.drawable.relative_bag_2_unactive_min);
                baggage3.setPressed(false);
                baggage3.setBackgroundResource(R.drawable.relative_bag_3_unactive_min);
                return true;
            }
        });

        baggage2.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                selectedBag = 1;
                baggage1.setPressed(false);
                baggage1.setBackgroundResource(R.drawable.relative_bag_1_unactive_min);
                baggage2.setPressed(true);
                baggage2.setBackgroundResource(R.drawable.relative_bag_2_active_min);
                baggage3.setPressed(false);
                baggage3.setBackgroundResource(R.drawable.relative_bag_3_unactive_min);
                return true;
            }
        });

        baggage3.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The third baggage icon stores 3, matching the fall-through case above, so the
                // callback receives 0, 1 or 3, never 2.
                selectedBag = 3;
                baggage1.setPressed(false);
                baggage1.setBackgroundResource(R.drawable.relative_bag_1_unactive_min);
                baggage2.setPressed(false);
                baggage2.setBackgroundResource(R.drawable.relative_bag_2_unactive_min);
                baggage3.setPressed(true);
                baggage3.setBackgroundResource(R.drawable.relative_bag_3_active_min);
                return true;
            }
        });

        final ImageView babySit1 = dialog.findViewById(R.id.babySit1);
        final ImageView babySit2 = dialog.findViewById(R.id.babySit2);

        // Any non-zero baby seat value counts as the second option, so 2 opens with
        // selectedBabySeat equal to 1.
        if (babySeat_ == 0) {
            selectedBabySeat = 0;
            babySit1.setBackgroundResource(R.drawable.relative_baby_seat_select1);
        }
        else {
            selectedBabySeat = 1;
            babySit2.setBackgroundResource(R.drawable.relative_baby_seat_select);
        }

        // Baby seat listeners follow the same pattern with two options: each sets 0 or 1 and
        // redraws both icons.
        babySit1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                selectedBabySeat = 0;
                babySit1.setPressed(true);
                babySit1.setBackgroundResource(R.drawable.relative_baby_seat_select1);
                babySit2.setPressed(false);
                babySit2.setBackgroundResource(R.drawable.relative_baby_seat_unselect);
                return true;
            }
        });

        babySit2.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                selectedBabySeat = 1;
                babySit1.setPressed(false);
                babySit1.setBackgroundResource(R.drawable.relative_baby_seat_unselect1);
                babySit2.setPressed(true);
                babySit2.setBackgroundResource(R.drawable.relative_baby_seat_select);
                return true;
            }
        });

        btConfirm = dialog.findViewById(R.id.btConfirm);
        btConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The note text and the three selections are read at click time, so they reflect
                // the latest edits and touches.
                dataPasser.onDataPass(noteTv.getText().toString(), selectedPax, selectedBag, selectedBabySeat);
                dialog.dismiss();
            }
        });
        // Cancel closes the dialog without calling the receiver, so the caller keeps its previous
        // values.
        Button cancelBtn = dialog.findViewById(R.id.cancelButton);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
        // Applies the computed width once the dialog is shown, with height following the content.
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        // From here the back key or a touch outside the dialog also dismisses it, again without
        // reporting any values.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = null;
        rootView = inflater.inflate(R.layout.pop_up_notes_stl, container, false);

        bgBlack = rootView.findViewById(R.id.bgBlack);
        RelativeLayout relativePax1 = rootView.findViewById(R.id.relativePax1);
        ImageView passenger1 = rootView.findViewById(R.id.passenger1);
        RelativeLayout relativePax2 = rootView.findViewById(R.id.relativePax2);
        ImageView passenger2 = rootView.findViewById(R.id.passenger2);
        RelativeLayout relativePax3 = rootView.findViewById(R.id.relativePax1);
        ImageView passenger3 = rootView.findViewById(R.id.passenger1);
        RelativeLayout relativeBag1 = rootView.findViewById(R.id.relativePax1);
        ImageView baggage1 = rootView.findViewById(R.id.passenger1);
        Typeface skyCondLight = Typeface.createFromAsset(getActivity().getAssets(),"fonts/Muli-Light.ttf");
        Typeface skyCondRegular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Muli-ExtraBold.ttf");
        Typeface skyCondItalic = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Muli-Italic.ttf");

        return rootView;
    }

    /**
     * Opens the tariff page through an ACTION_VIEW intent; the fragment must be attached to an
     * activity for startActivity to work.
     */
    public void gotoWebsite() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.cab-operator.example/taxitariff/"));
        startActivity(browserIntent);
    }

    /**
     * Receives the confirmed choices: the note text, a pax count of 1 to 3, a bag value of 0, 1 or
     * 3, and a baby seat flag of 0 or 1.
     */
    public interface OnDataPass {
        public void onDataPass(String notes, int pax, int bag, int babySeat);
    }
    /**
     * Set in both onAttach and showDialog; the confirm handler calls it without a null check.
     */
    OnDataPass dataPasser;
}
