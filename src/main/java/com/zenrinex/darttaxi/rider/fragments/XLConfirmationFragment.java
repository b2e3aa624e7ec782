/*
 * Shows a booking-confirmation dialog that repeats the pickup, dropoff, payment type, price and
 * time passed in by the host. It also shows passenger and baggage icons chosen from the given
 * counts. showDialog stores the normalised counts in selectedPax and selectedBag. Close sends all
 * the values back through OnDataPass, while Confirm calls runFunction on the host, which must be a
 * SummaryXLActivity, and then dismisses. Back presses and outside taps are disabled, so one of
 * these two buttons has to close it.
 */
package com.zenrinex.darttaxi.rider.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zenrinex.darttaxi.rider.R;
import com.zenrinex.darttaxi.rider.activities.SummaryXLActivity;

import java.text.DecimalFormat;

public class XLConfirmationFragment extends Fragment {

    //Interface
    OnDataPass dataPasser;

    /**
     * Returns every value showDialog received to the host, with the passenger and baggage counts
     * as showDialog stored them.
     */
    public interface OnDataPass {
        public void onDataPass(int globalQuoteID, String pickup, String pickupSub, String dropoff, String dropOffSub, String paymentMethod, String price, String time, int selectedPax, int selectedBag);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException when the host activity does not implement OnDataPass.
        dataPasser = (OnDataPass) activity;
    }

    private Context mContext;
    ConstraintLayout proceedXL, bgBlack;
    EditText noteTv;
    Button btClose, btConfirmBooking;
    Integer quote_id;
    ScrollView scrollFare;

    TextView tvPax, tvBaggage;

    /**
     * These keep their values across calls on the same instance. A paxSelection outside 1 to 3
     * leaves selectedPax unchanged, which is 0 on first use.
     */
    int selectedPax = 0;
    int selectedBag = 0;
    int type_id = 2;

    boolean disabled = true;

    ImageView ivPassenger, ivBaggage;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The lookups below only fill local variables, so the returned view stays exactly as
        // inflated.
        View v = inflater.inflate(R.layout.popup_booking_confirmation, container, false);

        bgBlack = v.findViewById(R.id.bgBlack);

        RelativeLayout relativePax1 = v.findViewById(R.id.relativePax1);
        ImageView passenger1 = v.findViewById(R.id.passenger1);

        RelativeLayout relativePax2 = v.findViewById(R.id.relativePax2);
        ImageView passenger2 = v.findViewById(R.id.passenger2);

        RelativeLayout relativePax3 = v.findViewById(R.id.relativePax1);
        ImageView passenger3 = v.findViewById(R.id.passenger1);

        RelativeLayout relativePax4 = v.findViewById(R.id.relativePax1);
        ImageView passenger4 = v.findViewById(R.id.passenger1);

        Typeface MuliLight = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Muli-Light.ttf");
        Typeface MuliExtraBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Muli-ExtraBold.ttf");
        Typeface MuliItalic = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Muli-Italic.ttf");

        return v;

    }

    /**
     * Builds and shows the dialog. mContext must implement OnDataPass, and it must also be a
     * SummaryXLActivity for the Confirm button to work.
     */
    public void showDialog(final Activity mContext, final int globalQuoteID, final String globalPickupMain, final String globalPickupSub, final String globalDropOffMain, final String globalDropOffSub, final String globalPaymentType, final String globalPrice, final String globalTime, final int paxSelection, final int bagSelection) {
        this.mContext = mContext;

        dataPasser = (OnDataPass) mContext;


        //Fonts
        Typeface MuliRegular = Typeface.createFromAsset(mContext.getAssets(), "fonts/Muli-Regular.ttf");
        Typeface MuliLight = Typeface.createFromAsset(this.mContext.getAssets(), "fonts/Muli-Light.ttf");
        Typeface MuliSemiBold = Typeface.createFromAsset(this.mContext.getAssets(), "fonts/Muli-SemiBold.ttf");

        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.popup_booking_confirmation);

        DecimalFormat df = new DecimalFormat("#.##");

        DisplayMetrics dm = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);

        int height = dm.heightPixels;

        //SCREEN width
        double screenWidth = dm.widthPixels * 1.0;
        // Keeps the dialog at least 310 px wide: a 300 px screen gives 310, while a 720 px screen
        // stays 720.
        if (screenWidth < 310) {
            screenWidth = 310;
        }
        int intScreenWidth = (int) screenWidth;

        final TextView tvService = dialog.findViewById(R.id.tvService);
        tvService.setTypeface(MuliRegular);

        final TextView tvPaymentType = dialog.findViewById(R.id.tvPaymentType);
        tvPaymentType.setTypeface(MuliRegular);

        final TextView tvPassenger = dialog.findViewById(R.id.tvPassenger);
        tvPassenger.setTypeface(MuliRegular);

        final TextView tvBaggage = dialog.findViewById(R.id.tvBaggage);
        tvBaggage.setTypeface(MuliRegular);

        final TextView tvTime = dialog.findViewById(R.id.tvTime);
        tvTime.setTypeface(MuliRegular);

        final TextView grey_lineBefore = dialog.findViewById(R.id.grey_lineBefore);
        grey_lineBefore.setTypeface(MuliRegular);

        final TextView grey_lineBefore3 = dialog.findViewById(R.id.grey_lineBefore3);
        grey_lineBefore3.setTypeface(MuliRegular);

        final Button btConfirmBooking = dialog.findViewById(R.id.btConfirmBooking);
        btConfirmBooking.setTypeface(MuliSemiBold);


        //--------------
        //Changeable UI
        //Title
        final TextView tvTitle1 = dialog.findViewById(R.id.tvTitle1);
        tvTitle1.setTypeface(MuliRegular);

        final TextView confirmationTV = dialog.findViewById(R.id.confirmationTV);
        confirmationTV.setTypeface(MuliLight);

        final TextView pickupTvPopup = dialog.findViewById(R.id.pickupTv);
        // Route, payment, price and time are shown exactly as passed in, with no formatting.
        pickupTvPopup.setText(globalPickupMain);
        pickupTvPopup.setTypeface(MuliRegular);

        final TextView pickupAddressPopup = dialog.findViewById(R.id.pickupAddress);
        pickupAddressPopup.setText(globalPickupSub);
        pickupAddressPopup.setTypeface(MuliLight);

        final TextView dropOffTvPopup = dialog.findViewById(R.id.dropOffTv);
        dropOffTvPopup.setText(globalDropOffMain);
        dropOffTvPopup.setTypeface(MuliRegular);

        final TextView dropOffAddressPopup = dialog.findViewById(R.id.dropOffAddress);
        dropOffAddressPopup.setText(globalDropOffSub);
        dropOffAddressPopup.setTypeface(MuliLight);

        final TextView carTypeDesc = dialog.findViewById(R.id.carTypeDesc);
        // This label is fixed and does not depend on any argument.
        carTypeDesc.setText("Swift Car");
        carTypeDesc.setTypeface(MuliLight);

        final TextView tvPaymentType2 = dialog.findViewById(R.id.tvPaymentType2);
        tvPaymentType2.setText(globalPaymentType);
        tvPaymentType2.setTypeface(MuliLight);

        final TextView tvPaymentType3 = dialog.findViewById(R.id.tvPaymentType3);
        tvPaymentType3.setText(globalPrice);
        tvPaymentType3.setTypeface(MuliLight);

        final TextView tvTime2 = dialog.findViewById(R.id.tvTime2);
        tvTime2.setText(globalTime);
        tvTime2.setTypeface(MuliLight);

        final ImageView tvPassenger2 = dialog.findViewById(R.id.tvPassenger2);
        disabled = true;

        //Passenger button

        if (paxSelection == 1){

            // For example, paxSelection 2 stores 2 and shows the two-passenger drawable. A value
            // of 0 or 4 matches no branch, leaving both the field and the icon as they were.
            selectedPax = 1;
            tvPassenger2.setBackgroundResource(R.drawable.relative_pax_1_active_min);

        } else if (paxSelection == 2){

            selectedPax = 2;
            tvPassenger2.setBackgroundResource(R.drawable.relative_pax_2_active_min);

        } else if (paxSelection == 3){

            selectedPax = 3;
            tvPassenger2.setBackgroundResource(R.drawable.relative_pax_3_active_min);
        }

        final ImageView tvBaggage2 = dialog.findViewById(R.id.tvBaggage2);

        //Baggage button

        if (bagSelection == 0){

            // The baggage drawables are offset by one: 0 shows bag_1 and 1 shows bag_2. Any other
            // value, such as 2 or 5, is stored as 2 and shows bag_3.
            selectedBag = 0;
            tvBaggage2.setBackgroundResource(R.drawable.relative_bag_1_active_min);

        } else if (bagSelection == 1) {

            selectedBag = 1;
            tvBaggage2.setBackgroundResource(R.drawable.relative_bag_2_active_min);

        } else {

            selectedBag = 2;
            tvBaggage2.setBackgroundResource(R.drawable.relative_bag_3_active_min);
        }

        // Casts the host to SummaryXLActivity, so any other host throws ClassCastException.
        // runFunction runs before the dialog is dismissed.
        btConfirmBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SummaryXLActivity)mContext).runFunction();

                dialog.dismiss();

            }
        });

        btClose = dialog.findViewById(R.id.btClose);
        // Close returns the original arguments unchanged except for the two counts, which come
        // back normalised; for example, a bagSelection of 5 comes back as 2.
        btClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Going back and return data

                dataPasser.onDataPass(globalQuoteID, globalPickupMain, globalPickupSub, globalDropOffMain, globalDropOffSub, globalPaymentType, globalPrice, globalTime, selectedPax, selectedBag);


                dialog.dismiss();

            }
        });

        dialog.getWindow().setLayout(intScreenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Both are false, so only Confirm or Close can dismiss the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // A transparent window background lets the layout's own drawable show in place of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();

    }

    /**
     * Opens the tariff page in whichever app handles ACTION_VIEW. Fragment.startActivity needs the
     * fragment attached to an activity, and showDialog alone does not attach it.
     */
    public void gotoWebsite() {
        Intent webIntent = new Intent(Intent.ACTION_VIEW);
        webIntent.setData(Uri.parse("https://www.swiftcabs.example/taxitariff/"));
        startActivity(webIntent);
    }

}
