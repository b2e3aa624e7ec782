/*
 * Builds a modal booking confirmation popup over the host activity. showDialog fills a
 * non-cancellable Dialog with the addresses, payment type, price, time and passenger and bag
 * icons, and stores the chosen counts in fields. The confirm button calls runFunction on the host,
 * cast to SummaryCarActivity, and the close button hands every value back through OnDataPass.
 * Because of these casts, the host must implement OnDataPass and, for confirming, be a
 * SummaryCarActivity. onCreateView inflates the same layout as the fragment's own view, apart from
 * the dialog, and gotoWebsite opens the tariff page in a browser.
 */
package com.zenrinex.darttaxi.rider.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zenrinex.darttaxi.rider.R;
import com.zenrinex.darttaxi.rider.activities.SummaryCarActivity;

import java.text.DecimalFormat;

public class CarConfirmationFragment extends Fragment {
	
	TextView tvPax, tvBaggage;
	ImageView ivPassenger, ivBaggage;
	Button btClose, btConfirmBooking;
 	EditText noteTv;
 	/**
 	 * Passenger and bag counts as recorded by showDialog; the close button reports these fields,
 	 * not the original arguments, to the host.
 	 */
 	int selectedPax = 0;
 	int selectedBag = 0;
 	boolean disabled = true;

	int type_id = 2;
	Integer quote_id;

	ConstraintLayout bgBlack;
    ConstraintLayout proceedXL;
	/**
	 * Set by showDialog and later cast to SummaryCarActivity by the confirm button, so it must be
	 * that activity whenever confirm is pressed.
	 */
	private Context mContext;
	ScrollView scrollFare;

	@Override
	public void onAttach(Activity activity) {
		// The cast below throws ClassCastException if the host activity does not implement
		// OnDataPass.
		super.onAttach(activity);
		// The host activity receives the booking data back through this callback
		dataPasser = (OnDataPass) activity;
	}
	
	/**
	 * The activity passed in must implement OnDataPass, or the cast two lines down throws
	 * ClassCastException before any dialog is built.
	 */
	public void showDialog(final Activity mContext, int quoteid, String pickupAddress1, String pickupAddress2, String dropOffAddress1, String dropOffAddress2, final String globalPaymentType, final String globalPrice, final String globalTime, int selectedPax, int selectedBag)
	{
		this.mContext = mContext;
		dataPasser = (OnDataPass) mContext;
		
		// Fonts are loaded from assets on every call, and createFromAsset throws a
		// RuntimeException if a font file is not found.
		Typeface type = Typeface.createFromAsset(this.mContext.getAssets(),  "fonts/Muli-Regular.ttf");
		Typeface typeLight = Typeface.createFromAsset(this.mContext.getAssets(),"fonts/Muli-Light.ttf");
		Typeface typeSemiBold = Typeface.createFromAsset(this.mContext.getAssets(),"fonts/Muli-SemiBold.ttf");
		
		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// With cancelling turned off, the back key cannot dismiss the popup; only the confirm and
		// close buttons do.
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.popup_booking_confirmation);
		
		DecimalFormat decForm = new DecimalFormat("#.##");

		// Get the width of Screen
        DisplayMetrics metrics = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        // The dialog width is the full screen width with a 310-pixel minimum. For example, a
        // 720-pixel-wide screen gives 720, and a 300-pixel screen gives 310.
        int width =  (int)( metrics.widthPixels * 1.0 );
        int dialogWIDTH = width;
        if( width < 310.0 ) {
            width = 310;
            dialogWIDTH = width;
        }
		
		((TextView)dialog.findViewById(R.id.tvService)).setTypeface(type);
		((TextView)dialog.findViewById(R.id.tvPaymentType)).setTypeface(type);
		((TextView)dialog.findViewById(R.id.tvPassenger)).setTypeface(type);
		((TextView)dialog.findViewById(R.id.tvBaggage)).setTypeface(type);
		((TextView)dialog.findViewById(R.id.tvTime)).setTypeface(type);
		((TextView)dialog.findViewById(R.id.grey_lineBefore)).setTypeface(type);
		((TextView)dialog.findViewById(R.id.grey_lineBefore3)).setTypeface(type);
		((Button)dialog.findViewById(R.id.btConfirmBooking)).setTypeface(typeSemiBold);
		
		((TextView)dialog.findViewById(R.id.tvTitle1)).setTypeface(type);
		((TextView)dialog.findViewById(R.id.confirmationTV)).setTypeface(typeLight);
		
		TextView tvFrom = dialog.findViewById(R.id.pickupTv);
		tvFrom.setText(pickupAddress1);
		tvFrom.setTypeface(type);
		
		TextView tvFrom2 = dialog.findViewById(R.id.pickupAddress);
		tvFrom2.setText(pickupAddress2);
		tvFrom2.setTypeface(typeLight);
		
		TextView tvTo = dialog.findViewById(R.id.dropOffTv);
		tvTo.setText(dropOffAddress1);
		tvTo.setTypeface(type);
		
		TextView tvTo2 = dialog.findViewById(R.id.dropOffAddress);
		tvTo2.setText(dropOffAddress2);
		tvTo2.setTypeface(typeLight);
		
		TextView tvCarTypeDesc = dialog.findViewById(R.id.carTypeDesc);
		tvCarTypeDesc.setText("Sample Car");
		tvCarTypeDesc.setTypeface(typeLight);
		
		TextView tvPaymentType2 = dialog.findViewById(R.id.tvPaymentType2);
		tvPaymentType2.setText(globalPaymentType);
		tvPaymentType2.setTypeface(typeLight);
		
		TextView tvPrice = dialog.findViewById(R.id.tvPaymentType3);
		tvPrice.setText(globalPrice);
		tvPrice.setTypeface(typeLight);
		
		TextView tvTimeTaken = dialog.findViewById(R.id.tvTime2);
		tvTimeTaken.setText(globalTime);
		tvTimeTaken.setTypeface(typeLight);
		
		ImageView tvSelectedPax = dialog.findViewById(R.id.tvPassenger2);
		disabled = true;
		// Only counts 1 to 3 set an icon and the field; any other value leaves this.selectedPax at
		// its previous value, which is 0 on a fresh fragment.
		if( selectedPax == 1 ) {
            this.selectedPax = 1;
			tvSelectedPax.setBackgroundResource( R.drawable.relative_pax_1_active_min );
		}
		else if( selectedPax == 2 ) {
			this.selectedPax = 2;
			tvSelectedPax.setBackgroundResource( R.drawable.relative_pax_2_active_min );
		}
		else if( selectedPax == 3 ) {
			this.selectedPax = 3;
			tvSelectedPax.setBackgroundResource( R.drawable.relative_pax_3_active_min );
		}
			
		ImageView tvSelectedBag = dialog.findViewById(R.id.tvBaggage2);
		// A bag count of 0 shows the first icon and stores 0, and 1 shows the second and stores 1.
		// Every other value, negative ones included, shows the third icon and stores 3, so passing
		// 2 reports 3 back on close.
		if( selectedBag == 0 ) {
			this.selectedBag = 0;
			tvSelectedBag.setBackgroundResource( R.drawable.relative_bag_1_active_min );
		}
		else if( selectedBag == 1 ) {
			this.selectedBag = 1;
			tvSelectedBag.setBackgroundResource( R.drawable.relative_bag_2_active_min );
		}
		else {
			this.selectedBag = 3;
			tvSelectedBag.setBackgroundResource( R.drawable.relative_bag_3_active_min );
		}
		
		
		Button btConfirmBooking = dialog.findViewById(R.id.btConfirmBooking);
		// The cast throws ClassCastException unless the activity given to showDialog is a
		// SummaryCarActivity, and the dialog is dismissed only after runFunction returns.
		btConfirmBooking.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((SummaryCarActivity)CarConfirmationFragment.this.mContext).runFunction();
				dialog.dismiss();
			}
		});
		
		
		
		// Copied into final locals so the anonymous close listener can capture them.
		final int globalQuoteID = quoteid;
        final String globalPickupMain = pickupAddress1;
        final String globalPickupSub = pickupAddress2;
        final String globalDropOffMain = dropOffAddress1;
        final String globalDropOffSub = dropOffAddress2;
		btClose = dialog.findViewById(R.id.btClose);
		// The counts are read from the fields when the button is clicked, while the other values
		// are the ones captured when the dialog was built.
		btClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hand the current booking values back to the host before closing
				dataPasser.onDataPass(globalQuoteID, globalPickupMain, globalPickupSub, globalDropOffMain, globalDropOffSub, globalPaymentType, globalPrice, globalTime, CarConfirmationFragment.this.selectedPax, CarConfirmationFragment.this.selectedBag);
				dialog.dismiss();
			}
		});
		
		// Applies the computed width with a height that wraps the content; the transparent
		// background lets the layout's own shapes show instead of the default dialog frame.
		dialog.getWindow().setLayout(dialogWIDTH, LinearLayout.LayoutParams.WRAP_CONTENT);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.getWindow().setBackgroundDrawable( new ColorDrawable(Color.TRANSPARENT) );
		dialog.show();
		

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Inflates the popup layout as this fragment's own view, separate from the Dialog built in
		// showDialog. Only bgBlack is kept in a field; the other lookups and typefaces stay in
		// locals.
		View view = inflater.inflate(R.layout.popup_booking_confirmation, container, false);
		bgBlack = view.findViewById(R.id.bgBlack);
		RelativeLayout relativePax1 = view.findViewById(R.id.relativePax1);
        ImageView passenger1 = view.findViewById(R.id.passenger1);
		RelativeLayout relativePax2 = view.findViewById(R.id.relativePax2);
        ImageView passenger2 = view.findViewById(R.id.passenger2);
        
        RelativeLayout relativePax1again = view.findViewById(R.id.relativePax1);
        ImageView passenger1again = view.findViewById(R.id.passenger1);
        RelativeLayout relativePax1again2 = view.findViewById(R.id.relativePax1);
        ImageView passenger1again2 = view.findViewById(R.id.passenger1);
        
		// getActivity is non-null here because onCreateView runs only while the fragment is
		// attached.
		Typeface type = Typeface.createFromAsset(getActivity().getAssets(),  "fonts/Muli-Light.ttf");
		Typeface typeBold = Typeface.createFromAsset(getActivity().getAssets(),  "fonts/Muli-ExtraBold.ttf");
		Typeface typeItalic = Typeface.createFromAsset(getActivity().getAssets(),  "fonts/Muli-Italic.ttf");

		return view;
	}

	/**
	 * The host implements this callback to receive the booking values when the popup is closed;
	 * its parameters follow the order of showDialog's, without the Activity.
	 */
	public interface OnDataPass {
        public void onDataPass(int quoteid, String pickupAddress1, String pickupAddress2, String DropOffAddress1, String DropOffAddress2, String paymentType, String price, String time, int selectedPax, int selectedBag);
    }

    OnDataPass dataPasser;

	/**
	 * Opens the tariff page in whatever app handles ACTION_VIEW. startActivity needs the fragment
	 * to be attached and throws ActivityNotFoundException if no app can open the link.
	 */
	public void gotoWebsite(){
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("https://www.taxi-service.example/taxitariff/"));
        startActivity(i);
    }
}
