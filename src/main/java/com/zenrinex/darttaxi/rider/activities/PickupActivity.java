/*
 * Runs the rider's home screen, where a pickup is chosen and a side drawer leads to the other
 * screens. onCreate sets up the toolbar and drawer toggle and reads the cached profile from
 * SharedPreferences and the db helper. It styles each drawer item, fetches the rider's credit from
 * the server into the drawer, and wires the drawer's destinations. Tapping the pickup box opens a
 * PickupSelectionFragment dialog with the current pickup text and coordinates. Location updates
 * run from onResume until onStop.
 */
package com.zenrinex.darttaxi.rider.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bumptech.glide.Glide;
import com.zenrinex.darttaxi.rider.R;
import com.zenrinex.darttaxi.rider.Utils.DartTextUtils;
import com.zenrinex.darttaxi.rider.Utils.RetrofitUtils;
import com.zenrinex.darttaxi.rider.fragments.PickupSelectionFragment;
import com.zenrinex.darttaxi.rider.models.RiderCreditRequest;
import com.zenrinex.darttaxi.rider.models.RiderCreditRespond;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.material.navigation.NavigationView;

import im.delight.android.location.SimpleLocation;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import spencerstudios.com.bungeelib.Bungee;

public class PickupActivity extends CustomActivity implements PickupSelectionFragment.OnDataPass {

    private Context mContext;
    private ActionBarDrawerToggle mToggle;
    SimpleLocation location;
    double globalLatitude;
    double globalLongitude;
    String globalPickup;
    Button add_mapper, btNext, locButton;
    EditText etPickup2;
    ImageView ivProfilePic, pickupPin, dropoffPin;
    ConstraintLayout constDropoff, constPickup, navHeader;
    String type, email, firstname, lastname;
    AlertDialog alertDialog;
    PickupSelectionFragment alert;
    SpinKitView spinKitView;
    TextView tvFirstName, tvLastName;
    /**
     * Fixed at 0 here; onCreate writes it to preferences and uses it to decide whether the
     * drawer's credit value is shown.
     */
    int selectedPayment = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homepage);
        mContext = PickupActivity.this;

        Toolbar toolbar = findViewById(R.id.nav_action);
        setSupportActionBar(toolbar);

        DrawerLayout mDrawerLayout = findViewById(R.id.drawerLayout);
        // The toggle ties the toolbar's home button to the drawer, and syncState sets the icon to
        // match the drawer's current open or closed state. Both onOptionsItemSelected and the
        // drawer's item listener offer each tap to the toggle first.
        mToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.open, R.string.close);
        mDrawerLayout.addDrawerListener(mToggle);
        mToggle.syncState(); //menu icons
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);//menu icons
        getSupportActionBar().setDisplayShowTitleEnabled(false); // just hide title to show nothing
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        checkHangingBalanceIfAny();

        pickupPin = findViewById(R.id.pickupPin);
        dropoffPin = findViewById(R.id.dropoffPin);
        Glide.with(this).load(R.drawable._lpdopin).into(dropoffPin);
        Glide.with(this).load(R.drawable._lppupin).into(pickupPin);

        ivProfilePic = findViewById(R.id.ivProfilePic);
        locButton = findViewById(R.id.locButton);
        add_mapper = findViewById(R.id.add_mapper);
        btNext = findViewById(R.id.btNext);
        constPickup = findViewById(R.id.constPickup);
        constDropoff = findViewById(R.id.constDropoff);
        spinKitView = findViewById(R.id.spin_kit);

        etPickup2 = findViewById(R.id.etPickup2);
        SharedPreferences sp = getSharedPreferences(getString(R.string.my_pref), MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Each read passes the field itself as the default; the fields are still null here, so a
        // missing key yields null, which setText later shows as empty text.
        type = (sp.getString("type", type));
        email = (sp.getString("email", email));
        firstname = (sp.getString("firstname", firstname));
        lastname = (sp.getString("lastname", lastname));

        editor.apply();
        location = new SimpleLocation(PickupActivity.this);

        constPickup.setOnClickListener(v -> {
            // A new dialog fragment is built on every tap and given the current pickup name and
            // coordinates; mContext is this activity, so the cast holds.
            alert = new PickupSelectionFragment();
            alert.showDialog((Activity) mContext, globalPickup, globalLatitude, globalLongitude);
        });

        NavigationView navigationView = findViewById(R.id.navigation_menu);
        navigationView.bringToFront();

        //navigation bar
        Menu m = navigationView.getMenu();
        // Submenu items are styled before their parent item; getSubMenu returns null for items
        // without one, and those get only the parent call.
        for (int i=0;i<m.size();i++) {
            MenuItem mi = m.getItem(i);

            //for applying a font to subMenu ...

            SubMenu subMenu = mi.getSubMenu();
            if (subMenu!=null && subMenu.size() >0 ) {
                for (int j=0; j <subMenu.size();j++) {
                    MenuItem subMenuItem = subMenu.getItem(j);
                    applyFontToMenuItem(subMenuItem);
                }
            }
            applyFontToMenuItem(mi);
        }

        // Assumes the fourth top-level menu item (index 3) has an action view holding
        // creditNumberNav; changing the menu order or removing that action view breaks this
        // lookup.
        TextView walletValue = (TextView) m.getItem(3).getActionView().findViewById(R.id.creditNumberNav); //R.id is the id of your widget in the xml menu

        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.my_pref), MODE_PRIVATE);
        SharedPreferences.Editor editor2 = sharedPref.edit();
        // With selectedPayment at 0, the else branch runs and the credit value is shown; the same
        // 0 is written under "selectedPayment" on every create, replacing any earlier stored
        // value.
        editor2.putInt("selectedPayment", selectedPayment);
        if (selectedPayment==1){
            walletValue.setVisibility(View.GONE);
        }else{
            walletValue.setVisibility(View.VISIBLE);
        }
        editor2. apply();

        RetrofitUtils retrofitUtils = new RetrofitUtils();
        // The user id is stored as text and parsed here, and a non-numeric id makes
        // Integer.valueOf throw before any request is sent. The call runs in the background, and
        // Retrofit on Android delivers the callback on the main thread, so the view can be updated
        // directly.
        retrofitUtils.getClient().riderCredit(new RiderCreditRequest(getString(R.string.api_key),
                Integer.valueOf(AppActivity.getInstance().getDbHelper().getUserId()))).enqueue(new Callback<RiderCreditRespond>() {
            @Override
            public void onResponse(Call<RiderCreditRespond> call, Response<RiderCreditRespond> response) {
                RiderCreditRespond respond = response.body();
                // Only status 200 fills the value; any other code, including other 2xx codes,
                // shows the error toast. Example: a credit of 12.5 shows as "$ 12.50", or "$
                // 12,50" in a locale that writes decimals with a comma.
                if (response.code() == 200) {
                    walletValue.setText("$ "+String.format(Locale.getDefault(), "%.2f", respond.getCredit()));

                } else{
                    Toast.makeText(PickupActivity.this, "error", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<RiderCreditRespond> call, Throwable t) {
                // Reached on a network or conversion failure rather than an error status; the
                // credit view keeps whatever text it already had.
                Toast.makeText(PickupActivity.this, "Failed to connect to server..", Toast.LENGTH_SHORT).show();
            }
        });


        navigationView.setNavigationItemSelectedListener(item -> {
            // The toggle gets first refusal; otherwise the id picks a destination, and returning
            // true at the end marks every tapped item as handled, even ids matching no case.
            if (mToggle.onOptionsItemSelected(item))
                return true;
            switch (item.getItemId()){
                case R.id.nav_ride_history:
                    Intent intent = new Intent(mContext, MyTripsActivity.class);
                    startActivity(intent);
                    Bungee.slideLeft(mContext);
                    break;

                case R.id.nav_payment_setting:
                    intent = new Intent(mContext, PaymentActivity.class);
                    startActivity(intent);
                    Bungee.slideLeft(mContext);
                    editor.apply();
                    break;

                case R.id.nav_customer_care:
                    intent = new Intent(mContext, HelpActivity.class);
                    startActivity(intent);
                    Bungee.slideLeft(mContext);
                    break;

                case R.id.nav_home:
                    // Starts another PickupActivity on top instead of reusing this one, so
                    // pressing back returns to the older copy.
                    intent = new Intent(mContext, PickupActivity.class);
                    startActivity(intent);
                    Bungee.slideLeft(mContext);
                    break;

                case R.id.nav_promos:
                    intent = new Intent(mContext, PromoActivity.class);
                    startActivity(intent);
                    Bungee.slideLeft(mContext);
                    break;

                case R.id.nav_quick_tour:
                    intent = new Intent(mContext, QuickTourActivity.class);
                    startActivity(intent);
                    Bungee.slideLeft(mContext);
                    break;

                case R.id.nav_logout:
                    // The base context is not an activity, so starting from it requires
                    // FLAG_ACTIVITY_NEW_TASK. The stored user is logged out before the login
                    // screen starts, and finish removes this screen from the back stack.
                    intent = new Intent(getBaseContext(), LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AppActivity.getInstance().getDbHelper().logoutUser();
                    Bungee.slideLeft(mContext);
                    getBaseContext().startActivity(intent);
                    finish();
                    Bungee.slideRight(PickupActivity.this);
                    break;

                case R.id.nav_app_feedback:
                    // The same prefilled support mail as on the help screen, bound to one mail
                    // app.
                    intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("plain/text");

                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@rideco.example"});

                    intent.putExtra(Intent.EXTRA_SUBJECT, "Assistance required.");
                    intent.putExtra(Intent.EXTRA_TEXT, "Dear Rideco, ");

                    intent.setPackage("com.google.android.gm");

                    Bungee.slideLeft(mContext);
                    startActivity(intent);

                    break;
            }

            return true;
        });

        // These lookups use the first header view. ivProfilePic is reassigned here to the header's
        // image, replacing the reference taken from the main layout earlier.
        tvFirstName = navigationView.getHeaderView(0).findViewById(R.id.tvFirstName);
        tvLastName = navigationView.getHeaderView(0).findViewById(R.id.tvLastName);
        ivProfilePic = navigationView.getHeaderView(0).findViewById(R.id.ivProfilePic);
        navHeader = navigationView.getHeaderView(0).findViewById(R.id.navHeader);

        tvFirstName.setText(firstname);
        tvLastName.setText(lastname);

        String profilepic = AppActivity.getInstance().getDbHelper().getProfilepic();

        System.out.println(profilepic+"Rideco");

        // Glide loads the picture stored by the db helper into the header image asynchronously, so
        // onCreate does not wait for it.
        Glide.with(mContext).load(profilepic).into(ivProfilePic);
    }

    private void checkHangingBalanceIfAny(){
        // The result is not acted on yet
        AppActivity.getInstance().getDbHelper().getHangingBalance(AppActivity.getInstance().getDbHelper().getUserId()).isEmpty();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Updates start every time the screen comes to the front and stop in onStop, so they keep
        // running while the screen is paused but still visible.
        location.beginUpdates();
    }

    @Override
    public void onStop() {
        super.onStop();
        location.endUpdates();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        System.out.println("Sidebar:"+item.getItemId());
        // A home-button tap is taken by the toggle to open or close the drawer; any other item
        // falls through to the default handling.
        if (mToggle.onOptionsItemSelected(item))
            return true;

        return super.onOptionsItemSelected(item);
    }

    private void applyFontToMenuItem(MenuItem mi) {
        Typeface font = DartTextUtils.setFontMuliLight();
        // The span covers the whole title so the light face applies to all of it;
        // SPAN_INCLUSIVE_INCLUSIVE also extends it to text later inserted at either end.
        SpannableString mNewTitle = new SpannableString(mi.getTitle());
        mNewTitle.setSpan(new CustomFontNav("" , font), 0 , mNewTitle.length(),  Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mi.setTitle(mNewTitle);
    }

    @Override
    public void onDataPass(String pickup, double latitude, double longitude) {

    }
}
