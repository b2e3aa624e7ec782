/*
 * Shows a dialog where a rider enters trip notes and picks a passenger count and a baggage count,
 * then hands the result back to the host activity. Starting values arrive through newInstance as
 * fragment arguments and are read in onCreate. onCreateDialog builds the view, and initImages
 * turns those values into a highlighted icon and a starting selection. Touches on the icons then
 * update selectedPax and selectedBag. Confirm sends the typed notes and both selections through
 * OnDataPass, while Cancel closes the dialog without sending anything.
 */
package com.zenrinex.darttaxi.rider.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.zenrinex.darttaxi.rider.R;
import com.zenrinex.darttaxi.rider.Utils.DartTextUtils;

import java.util.Objects;

public class NotesFragmentXL extends DialogFragment implements View.OnFocusChangeListener, View.OnTouchListener{

    /**
     * Bundle keys shared by newInstance, which writes the arguments, and onCreate, which reads
     * them back; both must use the same key.
     */
    private static final String ARG_NOTES = "mNotes";
    private static final String ARG_PAX = "mPax";
    private static final String ARG_BAG = "mBag";

    /**
     * Starting values from the arguments; when no arguments are set they stay null and 0, and
     * initImages treats 0 passengers as one passenger.
     */
    private String mNotes;
    private int mPax;
    private int mBag;

    private EditText etNotes;
    private ImageView ivNotes;
    private ImageView ivPassenger1, ivPassenger2, ivPassenger3, ivPassenger4;
    private ImageView ivBaggage1, ivBaggage2, ivBaggage3;

    /**
     * The host activity, captured in onAttach; the confirm button reports the result only through
     * this reference.
     */
    private OnDataPass dataPasser;

    /**
     * Current selections, which are the values actually sent on confirm; initImages overwrites
     * both before the dialog is shown, so the 0 defaults are never sent as they stand.
     */
    private int selectedPax = 0;
    private int selectedBag = 0;

    /**
     * Kept from onAttach so every Glide load in initImages and onTouch has a context.
     */
    private Context mContext;


    public NotesFragmentXL() {
        // Required empty public constructor
    }

    /**
     * Implemented by the host activity to receive the notes text and the selected passenger and
     * baggage values when the rider confirms.
     */
    public interface OnDataPass{
        void onDataPass(String notes, int pax, int bag);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnDataPass) {
            mContext = context;
            dataPasser = (OnDataPass) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnDataPass");
        }
    }

    /**
     * Preferred way to create the dialog, because the values survive fragment re-creation only as
     * arguments; for example, newInstance("Gate 3", 2, 1) opens with the second passenger icon and
     * the second bag icon selected.
     */
    public static NotesFragmentXL newInstance(String notes, int pax, int bag) {
        NotesFragmentXL fragment = new NotesFragmentXL();
        Bundle args = new Bundle();
        args.putString(ARG_NOTES, notes);
        args.putInt(ARG_PAX, pax);
        args.putInt(ARG_BAG, bag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, such as when the empty constructor is used directly, the fields keep
        // their defaults.
        if (getArguments() != null) {
            mNotes = getArguments().getString(ARG_NOTES);
            mPax = getArguments().getInt(ARG_PAX);
            mBag = getArguments().getInt(ARG_BAG);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // requireNonNull throws at once if the fragment is not attached to an activity, instead of
        // failing later inside the builder.
        AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.pop_up_notes_xl, null);

        builder.setView(dialogView);
        etNotes = dialogView.findViewById(R.id.noteTv);

        // Prefills earlier notes; this runs before the text watcher is added, so the watcher does
        // not run for the prefilled text.
        if(mNotes!= null) {
            etNotes.setText(mNotes);
        }
        ivNotes = dialogView.findViewById(R.id.notesIcon);
        // Lets long notes scroll inside the field.
        etNotes.setMovementMethod(new ScrollingMovementMethod());
        etNotes.setOnFocusChangeListener(this);
        etNotes.addTextChangedListener(watchText);


        ivPassenger1 = dialogView.findViewById(R.id.passenger1);
        ivPassenger2 = dialogView.findViewById(R.id.passenger2);
        ivPassenger3 = dialogView.findViewById(R.id.passenger3);
        ivPassenger4 = dialogView.findViewById(R.id.passenger4);
        ivBaggage1 = dialogView.findViewById(R.id.baggage1);
        ivBaggage2 = dialogView.findViewById(R.id.baggage2);
        ivBaggage3 = dialogView.findViewById(R.id.baggage3);

        // All seven icons share this fragment's onTouch, which tells them apart by view id.
        ivPassenger1.setOnTouchListener(this);
        ivPassenger2.setOnTouchListener(this);
        ivPassenger3.setOnTouchListener(this);
        ivPassenger4.setOnTouchListener(this);
        ivBaggage1.setOnTouchListener(this);
        ivBaggage2.setOnTouchListener(this);
        ivBaggage3.setOnTouchListener(this);

        Button buttonConfirm = dialogView.findViewById(R.id.btConfirm);
        Button btnCancel = dialogView.findViewById(R.id.cancelButton);

        // Must run after all icon views are looked up, since it sets their pressed state and
        // images.
        initImages();
        buttonConfirm.setOnClickListener((v) -> {
            // Sends the current selections rather than the starting arguments, then closes; if no
            // receiver was set, the button does nothing.
            if (dataPasser != null) {
                dataPasser.onDataPass(etNotes.getText().toString(), selectedPax,selectedBag);
                dismiss();
            }
        });

        // Closes without reporting, so the host keeps its previous values.
        btnCancel.setOnClickListener((v) -> {
            dismiss();
        });

        AlertDialog dialog = builder.create();
        // Together with setCancelable(false), touching outside or pressing back does not close the
        // dialog, so only the two buttons can close it.
        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);

        Window window = Objects.requireNonNull(dialog.getWindow());
        // A transparent window background lets the layout's own background and shape show instead
        // of the default dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        return dialog;
    }

    /**
     * Maps the starting values to an initial selection, using the same values onTouch uses. For
     * passengers, 0 or 1 gives 1, 2 gives 2, 3 gives 3, and any other value gives 5 with the
     * fourth icon. For bags, 0 gives 0, 1 gives 1, and any other value gives 3 with the third
     * icon. A confirmed result reopened this way returns to the same icons; for example, pax 5 and
     * bag 3 highlight the fourth passenger icon and the third bag icon.
     */
    private void initImages(){

        if(mPax == 0 || mPax == 1){
            selectedPax = 1;
            ivPassenger1.setPressed(true);
            ivPassenger2.setPressed(false);
            ivPassenger3.setPressed(false);
            ivPassenger4.setPressed(false);
            // Each icon is loaded as either its active or its inactive drawable, so exactly one
            // icon in the group looks selected.
            Glide.with(mContext).load(R.drawable.relative_pax_1_active_min).into(ivPassenger1);
            Glide.with(mContext).load(R.drawable.relative_pax_2_unactive_min).into(ivPassenger2);
            Glide.with(mContext).load(R.drawable.relative_pax_3_unactive_min).into(ivPassenger3);
            Glide.with(mContext).load(R.drawable.relative_pax_4_unactive_min).into(ivPassenger4);
        }
        else if(mPax == 2){
            selectedPax = 2;
            ivPassenger1.setPressed(false);
            ivPassenger2.setPressed(true);
            ivPassenger3.setPressed(false);
            ivPassenger4.setPressed(false);
            Glide.with(mContext).load(R.drawable.relative_pax_1_unactive_min).into(ivPassenger1);
            Glide.with(mContext).load(R.drawable.relative_pax_2_active_min).into(ivPassenger2);
            Glide.with(mContext).load(R.drawable.relative_pax_3_unactive_min).into(ivPassenger3);
            Glide.with(mContext).load(R.drawable.relative_pax_4_unactive_min).into(ivPassenger4);
        }
        else if(mPax == 3){
            selectedPax = 3;
            ivPassenger1.setPressed(false);
            ivPassenger2.setPressed(false);
            ivPassenger3.setPressed(true);
            ivPassenger4.setPressed(false);
            Glide.with(mContext).load(R.drawable.relative_pax_1_unactive_min).into(ivPassenger1);
            Glide.with(mContext).load(R.drawable.relative_pax_2_unactive_min).into(ivPassenger2);
            Glide.with(mContext).load(R.drawable.relative_pax_3_active_min).into(ivPassenger3);
            Glide.with(mContext).load(R.drawable.relative_pax_4_unactive_min).into(ivPassenger4);
        }
        else {
            selectedPax = 5;
            ivPassenger1.setPressed(false);
            ivPassenger2.setPressed(false);
            ivPassenger3.setPressed(false);
            ivPassenger4.setPressed(true);
            Glide.with(mContext).load(R.drawable.relative_pax_1_unactive_min).into(ivPassenger1);
            Glide.with(mContext).load(R.drawable.relative_pax_2_unactive_min).into(ivPassenger2);
            Glide.with(mContext).load(R.drawable.relative_pax_3_unactive_min).into(ivPassenger3);
            Glide.with(mContext).load(R.drawable.relative_pax_4_active_min).into(ivPassenger4);
        }


        // Baggage mapping is offset by one from the icons: the first icon stands for 0.
        if(mBag == 0){
            selectedBag = 0;
            ivBaggage1.setPressed(true);
            ivBaggage2.setPressed(false);
            ivBaggage3.setPressed(false);
            Glide.with(mContext).load(R.drawable.relative_bag_1_active_min).into(ivBaggage1);
            Glide.with(mContext).load(R.drawable.relative_bag_2_unactive_min).into(ivBaggage2);
            Glide.with(mContext).load(R.drawable.relative_bag_3_unactive_min).into(ivBaggage3);
        }
        else if(mBag == 1){
            selectedBag = 1;
            ivBaggage1.setPressed(false);
            ivBaggage2.setPressed(true);
            ivBaggage3.setPressed(false);
            Glide.with(mContext).load(R.drawable.relative_bag_1_unactive_min).into(ivBaggage1);
            Glide.with(mContext).load(R.drawable.relative_bag_2_active_min).into(ivBaggage2);
            Glide.with(mContext).load(R.drawable.relative_bag_3_unactive_min).into(ivBaggage3);
        }
        else {
            selectedBag = 3;
            ivBaggage1.setPressed(false);
            ivBaggage2.setPressed(false);
            ivBaggage3.setPressed(true);
            Glide.with(mContext).load(R.drawable.relative_bag_1_unactive_min).into(ivBaggage1);
            Glide.with(mContext).load(R.drawable.relative_bag_2_unactive_min).into(ivBaggage2);
            Glide.with(mContext).load(R.drawable.relative_bag_3_active_min).into(ivBaggage3);
        }

    }

    /**
     * Switches the notes icon between its on and off drawables depending on whether the field
     * holds any text; only afterTextChanged does work.
     */
    private TextWatcher watchText = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Any non-empty text, even a single space, counts as having notes and turns the text
            // black.
            if(editable.length() > 0){
                ivNotes.setImageDrawable(getResources().getDrawable(R.drawable._noteon));
                etNotes.setTextColor(Color.BLACK);
            }
            else {
                ivNotes.setImageDrawable(getResources().getDrawable(R.drawable._noteoff));
            }
        }
    };

    @Override
    public void onFocusChange(View view, boolean b) {
        // Only the notes field is registered for focus changes; losing focus hides the soft
        // keyboard.
        switch (view.getId()) {

            case R.id.noteTv:
                if (!b) {
                    DartTextUtils.hideKeyboard(view);
                }
                break;
        }
    }


    /**
     * Handles touches on the seven icons using the same value mapping as initImages. Every touch
     * event reaches this method, not just a tap, so pressing or dragging over an icon selects it.
     * Returning true consumes the event for the icons, and false leaves any other view to its
     * default handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()){
            case R.id.passenger1:
                selectedPax = 1;
                ivPassenger1.setPressed(true);
                ivPassenger2.setPressed(false);
                ivPassenger3.setPressed(false);
                ivPassenger4.setPressed(false);

                Glide.with(mContext).load(R.drawable.relative_pax_1_active_min).into(ivPassenger1);
                Glide.with(mContext).load(R.drawable.relative_pax_2_unactive_min).into(ivPassenger2);
                Glide.with(mContext).load(R.drawable.relative_pax_3_unactive_min).into(ivPassenger3);
                Glide.with(mContext).load(R.drawable.relative_pax_4_unactive_min).into(ivPassenger4);
                return true;
            case R.id.passenger2:
                selectedPax = 2;
                ivPassenger1.setPressed(false);
                ivPassenger2.setPressed(true);
                ivPassenger3.setPressed(false);
                ivPassenger4.setPressed(false);

                Glide.with(mContext).load(R.drawable.relative_pax_1_unactive_min).into(ivPassenger1);
                Glide.with(mContext).load(R.drawable.relative_pax_2_active_min).into(ivPassenger2);
                Glide.with(mContext).load(R.drawable.relative_pax_3_unactive_min).into(ivPassenger3);
                Glide.with(mContext).load(R.drawable.relative_pax_4_unactive_min).into(ivPassenger4);
                return true;
            case R.id.passenger3:
                selectedPax = 3;
                ivPassenger1.setPressed(false);
                ivPassenger2.setPressed(false);
                ivPassenger3.setPressed(true);
                ivPassenger4.setPressed(false);

                Glide.with(mContext).load(R.drawable.relative_pax_1_unactive_min).into(ivPassenger1);
                Glide.with(mContext).load(R.drawable.relative_pax_2_unactive_min).into(ivPassenger2);
                Glide.with(mContext).load(R.drawable.relative_pax_3_active_min).into(ivPassenger3);
                Glide.with(mContext).load(R.drawable.relative_pax_4_unactive_min).into(ivPassenger4);
                return true;
            // The fourth passenger icon stores 5, matching the fallback branch in initImages.
            case R.id.passenger4:
                selectedPax = 5;
                ivPassenger1.setPressed(false);
                ivPassenger2.setPressed(false);
                ivPassenger3.setPressed(false);
                ivPassenger4.setPressed(true);

                Glide.with(mContext).load(R.drawable.relative_pax_1_unactive_min).into(ivPassenger1);
                Glide.with(mContext).load(R.drawable.relative_pax_2_unactive_min).into(ivPassenger2);
                Glide.with(mContext).load(R.drawable.relative_pax_3_unactive_min).into(ivPassenger3);
                Glide.with(mContext).load(R.drawable.relative_pax_4_active_min).into(ivPassenger4);
                return true;
            case R.id.baggage1:
                selectedBag = 0;
                ivBaggage1.setPressed(true);
                ivBaggage2.setPressed(false);
                ivBaggage3.setPressed(false);
                Glide.with(mContext).load(R.drawable.relative_bag_1_active_min).into(ivBaggage1);
                Glide.with(mContext).load(R.drawable.relative_bag_2_unactive_min).into(ivBaggage2);
                Glide.with(mContext).load(R.drawable.relative_bag_3_unactive_min).into(ivBaggage3);
                return true;
            case R.id.baggage2:
                selectedBag = 1;
                ivBaggage1.setPressed(false);
                ivBaggage2.setPressed(true);
                ivBaggage3.setPressed(false);
                Glide.with(mContext).load(R.drawable.relative_bag_1_unactive_min).into(ivBaggage1);
                Glide.with(mContext).load(R.drawable.relative_bag_2_active_min).into(ivBaggage2);
                Glide.with(mContext).load(R.drawable.relative_bag_3_unactive_min).into(ivBaggage3);
                return true;
            // The third bag icon stores 3, not 2, matching the fallback branch in initImages.
            case R.id.baggage3:
                selectedBag = 3;
                ivBaggage1.setPressed(false);
                ivBaggage2.setPressed(false);
                ivBaggage3.setPressed(true);
                Glide.with(mContext).load(R.drawable.relative_bag_1_unactive_min).into(ivBaggage1);
                Glide.with(mContext).load(R.drawable.relative_bag_2_unactive_min).into(ivBaggage2);
                Glide.with(mContext).load(R.drawable.relative_bag_3_active_min).into(ivBaggage3);
                return true;
        }
        return false;
    }


}
