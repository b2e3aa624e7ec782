/*
 * A dialog where the rider edits a trip note and picks a passenger count and a baggage count, then
 * hands all three back to the host activity. newInstance stores the starting values as arguments,
 * onCreate reads them, and onCreateDialog pre-selects the matching icons and wires up the touch
 * and button handlers. The current choice lives in selectedPax and selectedBag. The initial
 * switches and onTouch both write these fields, and Confirm reads them. onAttach requires the host
 * to implement OnDataPass and keeps it as the callback that Confirm uses, and onDetach clears it.
 */
package com.zenrinex.darttaxi.rider.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.zenrinex.darttaxi.rider.R;
import com.zenrinex.darttaxi.rider.Utils.DartTextUtils;

import java.util.Objects;

/**
 * The class is its own touch listener, so one onTouch method serves all seven icons by switching
 * on the touched view's id.
 */
public class NotesFragmentCar extends DialogFragment implements View.OnFocusChangeListener, View.OnClickListener, View.OnTouchListener{

    /**
     * Set only in onAttach to the host activity; every Glide load uses it, so it must be set
     * before onCreateDialog runs.
     */
    private Context mContext;

    /**
     * These keys are shared by newInstance, which writes the arguments, and onCreate, which reads
     * them back, so both must use the same names.
     */
    private static final String ARG_NOTES = "notes";
    private static final String ARG_PAX = "pax";
    private static final String ARG_BAG = "bag";

    /**
     * The passenger and baggage icons each act as a single-choice group: a selection marks exactly
     * one icon pressed and loads the active drawable into it and the inactive drawable into the
     * rest.
     */
    private ImageView ivPassenger1, ivPassenger2, ivPassenger3, ivPassenger4,
    ivBaggage1, ivBaggage2, ivBaggage3;

    /**
     * Codes sent to the host: the passenger icons give 1, 2, 3 and 5 and the baggage icons give 0,
     * 1 and 3. The switches in onCreateDialog always overwrite these starting zeros.
     */
    private int selectedPax = 0;
    private int selectedBag = 0;

    /**
     * The starting values from the arguments, read only while the dialog is built.
     */
    private String mNotes;
    private int mPax;
    private int mBag;

    private OnDataPass dataPasser;
    private EditText etNotes;

    /**
     * The host activity implements this to receive the note text and the passenger and baggage
     * codes when Confirm is tapped.
     */
    public interface OnDataPass {
        void onDataPass(String data, int pax, int bag);
    }

    /**
     * Putting the values in the arguments Bundle rather than in fields lets them survive when the
     * framework recreates the fragment through the empty constructor.
     */
    public static NotesFragmentCar newInstance(String notes , int pax, int bag) {
        NotesFragmentCar fragment = new NotesFragmentCar();
        Bundle args = new Bundle();
        args.putString(ARG_NOTES, notes);
        args.putInt(ARG_PAX, pax);
        args.putInt(ARG_BAG, bag);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework needs this public no-argument constructor to recreate the fragment.
     */
    public NotesFragmentCar() {
        // Required empty public constructor
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mNotes stays null and mPax and mBag stay 0, which the dialog shows as
        // the first passenger icon and the first baggage icon.
        if (getArguments() != null) {
            mNotes = getArguments().getString(ARG_NOTES);
            mPax = getArguments().getInt(ARG_PAX);
            mBag = getArguments().getInt(ARG_BAG);

        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        FragmentActivity activity = (FragmentActivity) getActivity();

        // requireNonNull throws if the fragment is not attached to an activity when the dialog is
        // built.
        LayoutInflater inflater =  Objects.requireNonNull(activity).getLayoutInflater();
        // The view is inflated without a parent because the AlertDialog takes it over through
        // setView.
        View view = inflater.inflate(R.layout.pop_up_notes_car, null);
        builder.setView(view);

        // Notes
        etNotes = view.findViewById(R.id.noteTv);

        // A null note leaves the field at its layout default.
        if (mNotes != null){
            etNotes.setText(mNotes);
        }

        ImageView ivNotes = view.findViewById(R.id.notesIcon);
        // Scrolling movement lets a long note scroll inside the field.
        etNotes.setMovementMethod(new ScrollingMovementMethod());
        // onFocusChange below hides the keyboard once the note field loses focus.
        etNotes.setOnFocusChangeListener(this);

        etNotes.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher is added after setText, so a note passed in does not run this code;
                // the icon switches between the on and off drawables only once the text is edited.
                // Non-empty text is also turned black.
                if (s.length() > 0){
                    ivNotes.setImageDrawable(getResources().getDrawable(R.drawable._noteon));
                    etNotes.setTextColor(Color.BLACK);
                } else{
                    ivNotes.setImageDrawable(getResources().getDrawable(R.drawable._noteoff));

                }
            }
        });


        // Passenger selection
        ivPassenger1 = view.findViewById(R.id.passenger1);
        ivPassenger2 = view.findViewById(R.id.passenger2);
        ivPassenger3 = view.findViewById(R.id.passenger3);
        ivPassenger4 = view.findViewById(R.id.passenger4);

        // Baggage selection
        ivBaggage1 = view.findViewById(R.id.baggage1);
        ivBaggage2 = view.findViewById(R.id.baggage2);
        ivBaggage3 = view.findViewById(R.id.baggage3);

        // Mapping from the passed count: 0 and 1 select the first icon with code 1, 2 and 3 map
        // directly, and any other value selects the fourth icon with code 5. For example, a 5
        // returned by an earlier Confirm comes back in and reselects the fourth icon.
        switch (mPax) {
            case 1:
            case 0:
                selectedPax = 1;
                ivPassenger1.setPressed(true);
                ivPassenger2.setPressed(false);
                ivPassenger3.setPressed(false);
                ivPassenger4.setPressed(false);

                Glide.with(mContext).load(R.drawable.relative_pax_1_active_min).into(ivPassenger1);
                Glide.with(mContext).load(R.drawable.relative_pax_2_unactive_min).into(ivPassenger2);
                Glide.with(mContext).load(R.drawable.relative_pax_3_unactive_min).into(ivPassenger3);
                Glide.with(mContext).load(R.drawable.relative_pax_4_unactive_min).into(ivPassenger4);

                break;
            case 2:
                selectedPax = 2;
                ivPassenger1.setPressed(false);
                ivPassenger2.setPressed(true);
                ivPassenger3.setPressed(false);
                ivPassenger4.setPressed(false);

                Glide.with(mContext).load(R.drawable.relative_pax_1_unactive_min).into(ivPassenger1);
                Glide.with(mContext).load(R.drawable.relative_pax_2_active_min).into(ivPassenger2);
                Glide.with(mContext).load(R.drawable.relative_pax_3_unactive_min).into(ivPassenger3);
                Glide.with(mContext).load(R.drawable.relative_pax_4_unactive_min).into(ivPassenger4);

                break;
            case 3:
                selectedPax = 3;
                ivPassenger1.setPressed(false);
                ivPassenger2.setPressed(false);
                ivPassenger3.setPressed(true);
                ivPassenger4.setPressed(false);

                Glide.with(mContext).load(R.drawable.relative_pax_1_unactive_min).into(ivPassenger1);
                Glide.with(mContext).load(R.drawable.relative_pax_2_unactive_min).into(ivPassenger2);
                Glide.with(mContext).load(R.drawable.relative_pax_3_active_min).into(ivPassenger3);
                Glide.with(mContext).load(R.drawable.relative_pax_4_unactive_min).into(ivPassenger4);

                break;
            default:
                selectedPax = 5;
                ivPassenger1.setPressed(false);
                ivPassenger2.setPressed(false);
                ivPassenger3.setPressed(false);
                ivPassenger4.setPressed(true);

                Glide.with(mContext).load(R.drawable.relative_pax_1_unactive_min).into(ivPassenger1);
                Glide.with(mContext).load(R.drawable.relative_pax_2_unactive_min).into(ivPassenger2);
                Glide.with(mContext).load(R.drawable.relative_pax_3_unactive_min).into(ivPassenger3);
                Glide.with(mContext).load(R.drawable.relative_pax_4_active_min).into(ivPassenger4);

                break;
        }

        // 0 selects the first icon and 1 the second; any other value, e.g. the 3 returned by an
        // earlier Confirm, selects the third icon with code 3.
        switch (mBag){
            case 0:
                selectedBag = 0;
                ivBaggage1.setPressed(true);
                ivBaggage2.setPressed(false);
                ivBaggage3.setPressed(false);

                Glide.with(mContext).load(R.drawable.relative_bag_1_active_min).into(ivBaggage1);
                Glide.with(mContext).load(R.drawable.relative_bag_2_unactive_min).into(ivBaggage2);
                Glide.with(mContext).load(R.drawable.relative_bag_3_unactive_min).into(ivBaggage3);

                break;
            case 1:
                selectedBag = 1;
                ivBaggage1.setPressed(false);
                ivBaggage2.setPressed(true);
                ivBaggage3.setPressed(false);

                Glide.with(mContext).load(R.drawable.relative_bag_1_unactive_min).into(ivBaggage1);
                Glide.with(mContext).load(R.drawable.relative_bag_2_active_min).into(ivBaggage2);
                Glide.with(mContext).load(R.drawable.relative_bag_3_unactive_min).into(ivBaggage3);

                break;
            default:
                selectedBag = 3;
                ivBaggage1.setPressed(false);
                ivBaggage2.setPressed(false);
                ivBaggage3.setPressed(true);

                Glide.with(mContext).load(R.drawable.relative_bag_1_unactive_min).into(ivBaggage1);
                Glide.with(mContext).load(R.drawable.relative_bag_2_unactive_min).into(ivBaggage2);
                Glide.with(mContext).load(R.drawable.relative_bag_3_active_min).into(ivBaggage3);

                break;
        }

        // The listeners are attached only after the initial selection is drawn, so that setup does
        // not go through onTouch.
        ivPassenger1.setOnTouchListener(this);
        ivPassenger2.setOnTouchListener(this);
        ivPassenger3.setOnTouchListener(this);
        ivPassenger4.setOnTouchListener(this);
        ivBaggage1.setOnTouchListener(this);
        ivBaggage2.setOnTouchListener(this);
        ivBaggage3.setOnTouchListener(this);

        Button btConfirm =  view.findViewById(R.id.btConfirm);
        Button btCancel = view.findViewById(R.id.cancelButton);

        // Button Click Listener
        btConfirm.setOnClickListener(v -> {
            if (dataPasser == null) return;

            dataPasser.onDataPass(etNotes.getText().toString(), selectedPax,
                    selectedBag);
            dismiss();

        });

        // Cancel dismisses without calling the host, so whatever values the host already holds
        // stay as they were.
        btCancel.setOnClickListener(v -> dismiss());

        AlertDialog dialog = builder.create();
        // Both calls are needed: the first blocks outside taps, and setCancelable also blocks the
        // back button, so only Confirm and Cancel close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);
        // A transparent window background lets the inflated layout's own shape show instead of the
        // default dialog frame; requireNonNull throws if the dialog has no window.
        Objects.requireNonNull(dialog.getWindow())
                .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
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
    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the callback stops Confirm from reaching a host that is no longer attached.
        dataPasser = null;
    }
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only the note field is registered for focus changes; the id check guards against any
        // other view.
        if (v.getId() == R.id.noteTv && !hasFocus){
            DartTextUtils.hideKeyboard(v);
        }
    }

    @Override
    public void onClick(View v){

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch(v.getId()){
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
            case R.id.passenger4:
                // The fourth passenger icon stores 5, not 4, matching the default branch used when
                // the dialog is built.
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
            case R.id.baggage3:
                // The third baggage icon stores 3, not 2, matching the default baggage branch used
                // when the dialog is built.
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
    /**
     * Opens a fixed tariff web page through an ACTION_VIEW intent; startActivity throws
     * ActivityNotFoundException if no installed app can handle it.
     */
    public void gotoWebsite(){

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("https://www.taxi-operator.example/taxitariff/"));
        startActivity(i);
    }
}
