/*
 * Shows an upcoming booking built entirely from the launching intent's extras: pickup and drop-off
 * names and addresses, driver and car details, ride type, and two map markers. onCreate first
 * fires the contact-method request and loads the chat channel, then fills the views and requests
 * the map; the request's callback later sets the contact button to either a phone call or an
 * in-app chat. Cancelling goes through CancelRideDialogFragment, which reports back via
 * onCancelSuccess. The extras in mBundle and the normalised driver number in phone_no2 are shared
 * by the map, cancel, call and chat paths.
 */
package com.zenrinex.darttaxi.rider.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bumptech.glide.Glide;
import com.zenrinex.darttaxi.rider.DialogFragments.CancelRideDialogFragment;
import com.zenrinex.darttaxi.rider.Interface.CancelDialogInterface;
import com.zenrinex.darttaxi.rider.R;
import com.zenrinex.darttaxi.rider.Utils.RetrofitUtils;
import com.zenrinex.darttaxi.rider.models.SwitchRequest;
import com.zenrinex.darttaxi.rider.models.SwitchResponse;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.database.FirebaseDatabase;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.net.HttpURLConnection;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import spencerstudios.com.bungeelib.Bungee;

public class UpcomingInboundActivty extends CustomActivity implements
		OnMapReadyCallback, CancelDialogInterface {
	TextView tvNavTitle, tvText1, pickupTv, dropOffTv, pickupAddress, dropOffAddress;
	TextView driverOnWay, driverName, carColor, driverRating, carName, carLicense, dartArndPrice, hourTv, dartArndTv;
	ImageButton ibBack;
	CircleImageView profilePic, ciProfilePic2;
	ImageView buttonCall, btnLocation, ivProfilePic;
	Button btCancel, btDismiss, testingBtn;
	/**
	 * Intent extras, read in onCreate and again later by onMapReady, the cancel button and
	 * startInAppChat; it is assigned before getMapAsync is called, so onMapReady always sees it.
	 */
	Bundle mBundle;
	TextView tvEmail;
	FirebaseDatabase database;
	private Context mContext;
	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mToggle;
	/**
	 * Set only by a 200 response in switchContactMethod: 1 selects the phone call, any other value
	 * selects chat.
	 */
	int switchMethod;
	/**
	 * Driver number after normalisation in onCreate; used for the tel: URI and passed to the chat
	 * screen.
	 */
	String phone_no2;

	final String TAG = "com.zenrinex.darttaxi";

	private Toolbar mtoolbar;

	public UpcomingInboundActivty() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upcoming_inbound);

		// The request is asynchronous, so its callback runs later on the main thread, after
		// onCreate finishes; it looks buttonCall up again itself rather than relying on the
		// assignment further down.
		switchContactMethod();
		initializeChannel();

		SharedPreferences mPrefs = getSharedPreferences(
				getString(R.string.my_pref), MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mPrefs.edit();
		// This reads the value saved by an earlier run's response, because this run's callback has
		// not arrived yet; with no saved value the fallback is the field, which is still 0 here.
		int switchId = mPrefs.getInt("switchMethod", switchMethod);

		System.out.println("Switch ID Pref: " + switchId);

		mEditor.apply();

		mContext = this;

		mBundle = getIntent().getExtras();

		database = FirebaseDatabase.getInstance();

		Typeface roboRegular = Typeface.createFromAsset(getAssets(),
				"fonts/Muli-Regular.ttf");
		Typeface roboLight = Typeface.createFromAsset(getAssets(),
				"fonts/Muli-Light.ttf");
		Typeface roboBold = Typeface.createFromAsset(getAssets(),
				"fonts/Muli-SemiBold.ttf");

		btnLocation = this.findViewById(R.id.findLocationIndi);

		ibBack = this.findViewById(R.id.ibBack);
		ibBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The channel loaded by initializeChannel is left before navigating back, so each
				// visit to this screen starts without an open channel.
				AppActivity.getInstance().getChatClientManager().leaveChannel();
				onBackPressed();
			}
		});

		tvNavTitle = this.findViewById(R.id.mainHeader);
		tvNavTitle.setTypeface(roboBold);

		tvText1 = this.findViewById(R.id.tvText1);
		tvText1.setTypeface(roboRegular);

		String pickup = mBundle.getString("pickup");
		// Expects "name, address" with exactly one space after the first comma, e.g. "Mall, Jalan
		// X" gives "Mall" and "Jalan X". Text without a comma is all name, with an empty address.
		int index = pickup.indexOf(",");
		String pickupName = pickup.split(",")[0];
		String pickup_address = index < 0 ? "" : pickup.substring(index+2);

		String dropoff = mBundle.getString("dropoff");
		// Same "name, address" format as pickup.
		int dindex = dropoff.indexOf(",");
		String dropOffName = dropoff.split(",")[0];
		String dropoff_address = dindex < 0 ? "" : dropoff.substring(dindex+2);

		pickupTv = this.findViewById(R.id.pickupTv);
		pickupTv.setTypeface(roboRegular);
		pickupTv.setText(pickupName);

		pickupAddress = this.findViewById(R.id.pickupAddress);
		pickupAddress.setTypeface(roboLight);
		pickupAddress.setText(pickup_address);

		dropOffTv = this.findViewById(R.id.dropOffTv);
		dropOffTv.setTypeface(roboRegular);
		dropOffTv.setText(dropOffName);

		dropOffAddress = this.findViewById(R.id.dropOffAddress);
		dropOffAddress.setTypeface(roboLight);
		dropOffAddress.setText(dropoff_address);

		driverOnWay = this.findViewById(R.id.driverOnWay);
		driverOnWay.setTypeface(roboBold);

		driverName = this.findViewById(R.id.driverName);
		driverName.setTypeface(roboBold);
		driverName.setText(mBundle.getString("driver"));
		driverName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		driverName.setSingleLine(true);
		driverName.setMarqueeRepeatLimit(5);
		driverName.setSelected(true);

		carColor = this.findViewById(R.id.carColor);
		carColor.setTypeface(roboBold);
		carColor.setText(mBundle.getString("color"));

		driverRating = this.findViewById(R.id.driverRating);
		driverRating.setTypeface(roboBold);
		// The rating is formatted with the default locale, e.g. 4.75 gives "4.8", or "4,8" in a
		// locale that uses a decimal comma; a missing key gives "0.0".
		driverRating.setText(String.format(Locale.getDefault(),"%.1f",mBundle.getFloat("driver_rating")));

		dartArndPrice = this.findViewById(R.id.dartArndPrice);


		testingBtn = this.findViewById(R.id.testingBtn);
		testingBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the details screen with the same extras unchanged.
				startActivity(new Intent(mContext, UpcomingDetails.class).putExtras(mBundle));
			}
		});

		hourTv = this.findViewById(R.id.hourTv);
		hourTv.setTypeface(roboBold);
		// An around_duration of 3 shows "3 Hours"; a missing key reads as 0 and shows "0 Hours".
		hourTv.setText(String.valueOf(mBundle.getInt("around_duration")).concat(" Hours"));

		dartArndTv = this.findViewById(R.id.dartArndTv);
		dartArndTv.setTypeface(roboBold);
		dartArndTv.setText(mBundle.getString("type_id"));
		System.out.print("QUOTE: "+mBundle.getInt("quote_id"));

		// Only "Dart Around" shows the hours and the price view; the four other listed types hide
		// both, and any other type leaves the layout's default visibility.
		if (mBundle.getString("type_id").equals("Dart Taxi")){
			hourTv.setVisibility(View.GONE);
			dartArndPrice.setVisibility(View.GONE);
		} else if (mBundle.getString("type_id").equals("Dart Car")){
			hourTv.setVisibility(View.GONE);
			dartArndPrice.setVisibility(View.GONE);
		} else if (mBundle.getString("type_id").equals("Dart Around")){
			hourTv.setVisibility(View.VISIBLE);
			dartArndPrice.setVisibility(View.VISIBLE);
		} else if (mBundle.getString("type_id").equals("Dart XL")){
			hourTv.setVisibility(View.GONE);
			dartArndPrice.setVisibility(View.GONE);
		} else if (mBundle.getString("type_id").equals("Dart Car +")){
			hourTv.setVisibility(View.GONE);
			dartArndPrice.setVisibility(View.GONE);
		}

		carName = this.findViewById(R.id.carName);
		carName.setTypeface(roboLight);
		carName.setText(mBundle.getString("car_model"));
		carName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		carName.setSingleLine(true);
		carName.setMarqueeRepeatLimit(5);
		carName.setSelected(true);

		carLicense = this.findViewById(R.id.carLicense);
		carLicense.setTypeface(roboLight);
		carLicense.setText(mBundle.getString("license_plate"));

		profilePic = this.findViewById(R.id.profilePic);
		String url = mBundle.getString("profile_pic");
		// Glide loads the driver photo from the URL in the background and fills the circle view
		// when it arrives.
		Glide.with(mContext).load(url).into(profilePic);

		ciProfilePic2 = this.findViewById(R.id.ciProfilePic2);
		btDismiss = this.findViewById(R.id.btDismiss);


		String phone_no1 = mBundle.getString("driver_phone");

		// A 7-digit number gets "+673" prepended, e.g. "1234567" becomes "+6731234567". Any other
		// number gets a leading "+" if it lacks one (an empty one, before a driver takes it, too).
		if (phone_no1.length() == 7) {
			phone_no1 = "+673" + phone_no1;
		} else if (!phone_no1.startsWith("+")) {
			phone_no1 = "+" + phone_no1;
		}


		this.phone_no2 = phone_no1;


		buttonCall = this.findViewById(R.id.buttonCall);

		btCancel = this.findViewById(R.id.btCancel);
		btCancel.setOnClickListener(v -> {
			String userID = AppActivity.getInstance().getDbHelper().getUserId();
			// The quote id is passed as text, e.g. 5001 becomes "5001"; the dialog's result comes
			// back through onCancelSuccess.
			CancelRideDialogFragment mDialog = CancelRideDialogFragment.newInstance(userID, String.valueOf(mBundle.getInt("quote_id")), true);
			mDialog.show(getSupportFragmentManager(), mDialog.getClass().getName());

		});

		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);

		// getMapAsync leads to onMapReady once the map is usable; without the fragment no markers
		// are drawn.
		if (mapFragment != null) {
			mapFragment.getMapAsync(this);
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// Both corners are the same point, so getCenter returns that point, and the camera
		// animates there at zoom 17.
		LatLngBounds BRUNEI = new LatLngBounds(new LatLng(4.94029, 114.94806),
				new LatLng(4.94029, 114.94806)); // for default location on map

		googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
				BRUNEI.getCenter(), 17));

		LatLng position1 = new LatLng(mBundle.getDouble("p_lat"), mBundle.getDouble("p_long"));
		googleMap.addMarker(new MarkerOptions().position(position1)
				.title("Pick-up here")
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable._lppupin)));

		// moveCamera takes effect at once and replaces the animation started above.
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position1,
				20));



		LatLng position2 = new LatLng(mBundle.getDouble("d_lat"), mBundle
				.getDouble("d_long"));
		googleMap.addMarker(new MarkerOptions().position(position2)
				.title("Drop-off here")
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable._lpdopin)));

		// The last move wins: the camera ends centred on the pickup point at zoom 19, and the
		// drop-off marker is added but not used for framing.
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position1,
				19));
	}

	public void onBackPressed(View v) {
		// This overload takes a View and pops the framework fragment back stack with a right-slide
		// transition; when that stack is empty it does nothing.
		if (this.getFragmentManager().getBackStackEntryCount() != 0) {
			this.getFragmentManager().popBackStack();
			Bungee.slideRight(mContext);
		}
	}

	@Override
	public void onCancelSuccess(int responseCode) {
		// Any code other than 200 is shown as a bare number toast, e.g. "500"; 200 opens
		// PickupActivity with a left-slide transition and a confirmation toast.
		if (responseCode != HttpURLConnection.HTTP_OK) {
			Toast.makeText(this, String.valueOf(responseCode), Toast.LENGTH_SHORT).show();
		} else {
			startActivity(new Intent(mContext, PickupActivity.class));
			Bungee.slideLeft(mContext);
			Toast.makeText(UpcomingInboundActivty.this, "Booking Successfully Cancelled", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onRideCancelledByDriverAlert() {

	}

	public void switchContactMethod() {

		System.out.println("RUN THIS API");
		RetrofitUtils utils = new RetrofitUtils();

		// The request always sends the app's API key with fixed arguments, so the answer does not
		// depend on this booking.
		Call<SwitchResponse> call = utils.getClient().checkSwitchMethod(new SwitchRequest(getString(R.string.api_key), 1, 2, "token"));

		call.enqueue(new Callback<SwitchResponse>() {
			@Override
			public void onResponse(Call<SwitchResponse> call, Response<SwitchResponse> response) {
				SwitchResponse mResponse = response.body();
				// Only a 200 response changes the button; any other code leaves buttonCall with no
				// click handler set by this method.
				switch (response.code()) {
					case 200:

						switchMethod = mResponse.getSwitchMethod();
						System.out.println("Switch ID: " + switchMethod);
						SharedPreferences mPrefs = getSharedPreferences(
								getString(R.string.my_pref), MODE_PRIVATE);
						SharedPreferences.Editor mEditor = mPrefs.edit();
						mEditor.putInt("switchMethod", switchMethod);

						buttonCall = findViewById(R.id.buttonCall);

						// Value 1 shows the call icon and dials the driver; any other value shows
						// the chat icon and opens chat.
						if (switchMethod == 1) {
							buttonCall = findViewById(R.id.buttonCall);
							Glide.with(UpcomingInboundActivty.this).load(R.drawable._drivercall).into(buttonCall);

							buttonCall.setOnClickListener(view -> startInAppCall());
							System.out.println("Call Method");

						} else {
							buttonCall = findViewById(R.id.buttonCall);
							Glide.with(UpcomingInboundActivty.this).load(R.drawable.chat_double).into(buttonCall);


							buttonCall.setOnClickListener(view -> startInAppChat());
							System.out.println("Chat Method");

						}


						// apply writes asynchronously; the stored value is what the next onCreate
						// reads back.
						mEditor.apply();
						break;
					default:

						break;
				}
			}

			@Override
			public void onFailure(Call<SwitchResponse> call, Throwable t) {
				// On a network failure the contact button is left without a handler set by this
				// method and only a toast is shown.
				System.out.println(t.toString());
				Toast.makeText(UpcomingInboundActivty.this, "error :(", Toast.LENGTH_LONG).show();
			}
		});
	}

	private void initializeChannel() {
		// No retry happens here: if the chat client is not ready yet, this visit opens no channel.
		if (AppActivity.getInstance().getChatClientManager().getChatClient() == null) {
			Log.e("TwilioTag", "chat client is not initialized yet");
			return;
		}

		// A channel is loaded only when none is open, so an open channel is not replaced.
		if (AppActivity.getInstance().getChatClientManager().getChannel() == null) {

			// Lowercased "first_last" with spaces turned into underscores, e.g. "Ann Marie" and
			// "Lee" give "ann_marie_lee", so quote 5001 with driver "Ali Osman" gives the channel
			// "5001_ann_marie_lee_ali_osman", as DartInAppChat names it.
			String name = AppActivity.getInstance().getDbHelper().getUserData().getFirstName().toLowerCase() + "_" + AppActivity.getInstance().getDbHelper().getUserData().getLastName().toLowerCase();
			String lname = getIntent().getStringExtra("driver").toLowerCase();

			if(name.contains(" ")){
				name = name.replace(" ", "_");
			}

			if(lname.contains(" ")){
				lname = lname.replace(" ", "_");
			}

			// The channel name is "quoteId_rider_driver"; a missing quote_id extra reads as 0 and
			// gives a name starting with "0_".
			AppActivity.getInstance().getChatClientManager().loadChannel(getIntent().getIntExtra("quote_id", 0) + "_" + name + "_" + lname);
			System.out.println("INITIATE: " + name);
			System.out.println("INITIATE: " + lname);

		}

	}

	private void startInAppChat() {

		Intent intent = new Intent(this, DartInAppChat.class);
		intent.putExtra("name", AppActivity.getInstance().getDbHelper().getUserData().getFirstName());
		intent.putExtra("lname", AppActivity.getInstance().getDbHelper().getUserData().getLastName());
		// quote_id is sent as a String here, while this screen received it as an int.
		intent.putExtra("quote_id", String.valueOf(mBundle.getInt("quote_id")));
		// phone_no2 is the number normalised in onCreate, e.g. "1234567" arrives as "+6731234567".
		intent.putExtra("phone_no", String.valueOf(phone_no2));
		intent.putExtra("driver_name", mBundle.getString("driver"));
		System.out.println("INITIATE: name");
		System.out.println("INITIATE: lname");
		System.out.println("INITIATE: quote_id");

		startActivity(intent);

	}

	private void startInAppCall() {
		// The tel: URI uses the normalised number; the same URI is set a second time by setData.
		Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + phone_no2));
		mIntent.setData(Uri.parse("tel:" + phone_no2));
		if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
			// When CALL_PHONE is not granted, only the permission request runs; the granted and
			// denied handlers are empty, so the dialer is not opened on this tap and the user has
			// to tap again after granting.
			Dexter.withActivity((Activity) mContext)
					.withPermission(Manifest.permission.CALL_PHONE)
					.withListener(new PermissionListener() {
						@Override
						public void onPermissionGranted(PermissionGrantedResponse response) {}

						@Override
						public void onPermissionDenied(PermissionDeniedResponse response) {}

						@Override
						public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
							// Continuing the request shows the system permission prompt again
							// instead of showing a rationale first.
							token.continuePermissionRequest();
						}
					}).check();

		} else {
			startActivity(mIntent);
		}
	}


}
