/*
 * Shows a five-page swipeable tour inside a navigation drawer, and fills the drawer header with
 * the signed-in rider's email, photo and credit balance. onCreate wires everything once: drawer
 * toggle and menu routing, an asynchronous credit request whose reply writes into the header, then
 * the slider pages, the Next button and a page listener. The Next button and the page listener
 * both swap Next and Skip for Done on the last page, index 4. The listener also uses
 * previousPosition to undo a jump between the first and last pages. Skip and Done both open the
 * pickup screen.
 */
package com.zenrinex.darttaxi.rider.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bumptech.glide.Glide;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.zenrinex.darttaxi.rider.R;
import com.zenrinex.darttaxi.rider.api.Client;
import com.zenrinex.darttaxi.rider.models.RiderCreditRequest;
import com.zenrinex.darttaxi.rider.models.RiderCreditRespond;
import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.Picasso;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class QuickTourActivity extends AppCompatActivity {

    private Toolbar mtoolbar;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mToggle;
    private Context mContext;
    private SliderLayout bannerSlider;
    /**
     * Holds the index of the last page, not the number of pages: five slides sit at indices 0 to
     * 4, and the page listener compares positions against this value.
     */
    private int SLIDER_COUNT = 4;
    /**
     * Page index recorded by the last non-wrapping onPageSelected; starts at 0 to match the first
     * page shown.
     */
    private int previousPosition = 0;
    PagerIndicator custom_indicator;

    TextView creditNumberNav, tvEmail;
    ImageView ivProfilePic;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_tour_curr);

        bannerSlider = findViewById(R.id.slider);
        custom_indicator = findViewById(R.id.custom_indicator);
        mContext = this;

        mtoolbar = findViewById(R.id.nav_action);
        setSupportActionBar(mtoolbar);
        mDrawerLayout = findViewById(R.id.drawerLayout);
        // The toggle is registered as a drawer listener and synced so the toolbar icon matches the
        // drawer's current open or closed state.
        mToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.open, R.string.close);
        mDrawerLayout.addDrawerListener(mToggle);
        mToggle.syncState();

        // Reassigned below from the drawer header, so the credit reply writes to the header's view
        // rather than this one.
        creditNumberNav = findViewById(R.id.creditNumberNav);


        NavigationView navigationView = findViewById(R.id.navigation_menu);
        // Raises the drawer above its sibling views so its items receive taps.
        navigationView.bringToFront();
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // The toggle only consumes its own home item; drawer entries fall through to the
                // switch.
                if(mToggle.onOptionsItemSelected(item)){
                    return true;
                }
                switch (item.getItemId()){
                    case R.id.nav_customer_care:
                        Intent helpIntent = new Intent(QuickTourActivity.this, HelpActivity.class);
                        mContext.startActivity(helpIntent);
                        break;

                    case R.id.nav_home:
                        Intent intent = new Intent(QuickTourActivity.this, PickupActivity.class);
                        mContext.startActivity(intent);
                        break;

                    case R.id.nav_ride_history:
                        Intent ride_history = new Intent(QuickTourActivity.this, MyTripsActivity.class);
                        mContext.startActivity(ride_history);
                        break;

                    case R.id.nav_payment_setting:
                        Intent payment = new Intent(QuickTourActivity.this, PaymentActivity.class);
                        mContext.startActivity(payment);
                        break;

                    case R.id.nav_promos:
                        Intent promos = new Intent(QuickTourActivity.this, PromoActivity.class);
                        mContext.startActivity(promos);
                        break;

                    case R.id.nav_quick_tour:
                        // No flags are set, so this stacks a new copy of the tour on top of the
                        // current one.
                        Intent quick_tour = new Intent(QuickTourActivity.this, QuickTourActivity.class);
                        mContext.startActivity(quick_tour);
                        break;



                    case R.id.nav_logout:
                        // The stored user is cleared before login opens, and this screen then
                        // finishes. The new-task flag is needed because the start goes through the
                        // base context, not the activity.
                        Intent logoutIntent = new Intent(getBaseContext(), LoginActivity.class);
                        logoutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        AppActivity.getInstance().getDbHelper().logoutUser();
                        getBaseContext().startActivity(logoutIntent);
                        finish();
                        break;
                }
                // Returns true for every item, including ids no case handles, so the tapped entry
                // shows as selected.
                return true;
            }
        });


        // Header 0 is the drawer's header layout, which holds the email, photo and credit views.
        tvEmail  = (TextView) navigationView.getHeaderView(0).findViewById(R.id.tvEmail);
        ivProfilePic = (ImageView) navigationView.getHeaderView(0).findViewById(R.id.ivProfilePic);
        creditNumberNav = (TextView) navigationView.getHeaderView(0).findViewById(R.id.creditNumberNav);

        // A new Retrofit client is built on every creation of this screen, with Gson mapping the
        // request and reply bodies.
        Client client = new Retrofit.Builder().baseUrl(getString(R.string.base_url_api))
                .addConverterFactory(GsonConverterFactory.create()).build().create(Client.class);

        // The stored user id is parsed as an integer; an empty or non-numeric id throws
        // NumberFormatException here, before any request is sent.
        Call<RiderCreditRespond> call = client.riderCredit(new RiderCreditRequest(
                getString(R.string.api_key),
                Integer.valueOf(AppActivity.getInstance().getDbHelper().getUserId())
        ));

        // Retrofit runs the call in the background and delivers these callbacks on the main
        // thread, so they can update views directly.
        call.enqueue(new Callback<RiderCreditRespond>() {
            @Override
            public void onResponse(Call<RiderCreditRespond> call, Response<RiderCreditRespond> response) {


                RiderCreditRespond respond = response.body();

                // Only an exact 200 updates the balance; every other code, including other 2xx
                // codes, shows the error toast.
                if (response.code() == 200 ) {

                    // A credit of "12.5" becomes "BND12.50". String.format uses the device's
                    // default locale, so the decimal separator may be a comma.
                    creditNumberNav.setText("BND"+String.format("%.2f", Double.valueOf(respond.getCredit()))) ;


                } else {
                    Toast.makeText(QuickTourActivity.this, "error", Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onFailure(Call<RiderCreditRespond> call, Throwable t) {
                System.out.println(t.toString());
                Toast.makeText(QuickTourActivity.this, "Failed to connect to server..", Toast.LENGTH_SHORT).show();
            }
        });


        // Email and photo come from the local database and are shown at once, before the credit
        // reply arrives.
        tvEmail.setText(AppActivity.getInstance().getDbHelper().getEmail());

        String profilepic = AppActivity.getInstance().getDbHelper().getProfilepic();
        Glide.with(mContext).load(profilepic).into(ivProfilePic);




        // These fields are declared after onCreate; they must be assigned here before the
        // listeners below use them.
        tvNext = findViewById(R.id.tvNext);
        tvSkip = findViewById(R.id.tvSkip);
        tvDone = findViewById(R.id.tvDone);

        // initialize DefaultSliderView
        DefaultSliderView sliderView_1 = new DefaultSliderView(this);
        sliderView_1.image(R.drawable.quick_tour_1_copy);
        DefaultSliderView sliderView_2 = new DefaultSliderView(this);
        sliderView_2.image(R.drawable.quick_tour_2_copy);
        DefaultSliderView sliderView_3 = new DefaultSliderView(this);
        sliderView_3.image(R.drawable.quick_tour_3_copy);
        DefaultSliderView sliderView_4 = new DefaultSliderView(this);
        sliderView_4.image(R.drawable.quick_tour_4_copy);
        DefaultSliderView sliderView_5 = new DefaultSliderView(this);
        sliderView_5.image(R.drawable.quick_tour_5_copy);

        // The slider's own loader calls Picasso.with(Context), which this Picasso no longer has.
        for (DefaultSliderView slide : new DefaultSliderView[]{sliderView_1, sliderView_2, sliderView_3, sliderView_4, sliderView_5}) {
            slide.setPicasso(Picasso.get());
        }
        // The order of these calls sets each page's index, from 0 for the first slide to 4 for the
        // last.
        bannerSlider.addSlider(sliderView_1);
        bannerSlider.addSlider(sliderView_2);
        bannerSlider.addSlider(sliderView_3);
        bannerSlider.addSlider(sliderView_4);
        bannerSlider.addSlider(sliderView_5);

        // With auto-cycling off, pages change only by swiping or through Next.
        bannerSlider.stopAutoCycle();
        custom_indicator.setVisibility(View.VISIBLE);
        custom_indicator.setDefaultIndicatorSize(10.0f, 10.0f, PagerIndicator.Unit.DP);
        // Done stays hidden until the last page is reached.
        tvDone.setVisibility(View.INVISIBLE);
        tvNext.setOnClickListener(view -> {
            int currentPosition = bannerSlider.getCurrentPosition();
            // Advances one page at most up to index 4. For example, from index 3 it moves to 4 and
            // shows Done in place of Next and Skip.
            if (currentPosition<4){
                currentPosition++;
                bannerSlider.setCurrentPosition(currentPosition);
            if (currentPosition==4) {
                tvDone.setVisibility(View.VISIBLE);
                tvNext.setVisibility(View.INVISIBLE);
                tvSkip.setVisibility(View.INVISIBLE);
            }
            }
        });
        // Replaces the slider's built-in dots with the 10dp indicator set up above.
        bannerSlider.setCustomIndicator(custom_indicator);
        bannerSlider.setCurrentPosition(0);
        //setting up a listener for changing page

        bannerSlider.addOnPageChangeListener(new ViewPagerEx.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if ((previousPosition==SLIDER_COUNT)&&(position==0)){
                    // A jump from the last page to the first is reversed. previousPosition stays
                    // 4, so the selection this move causes is not treated as another jump.
                    bannerSlider.movePrevPosition();
                    return;
                }
                else if ((previousPosition==0)&&(position==SLIDER_COUNT)){
                    // The mirror case: a jump from the first page straight to the last is pushed
                    // forward again, and previousPosition stays 0.
                    bannerSlider.moveNextPosition();
                    return;
                 }
                else if (position==4) {
                    tvDone.setVisibility(View.VISIBLE);
                    tvNext.setVisibility(View.INVISIBLE);
                    tvSkip.setVisibility(View.INVISIBLE);
                }
                else {
                    tvDone.setVisibility(View.INVISIBLE);
                    tvNext.setVisibility(View.VISIBLE);
                    tvSkip.setVisibility(View.VISIBLE);
                }
                // Recorded only for normal page changes; both jump cases return before reaching
                // this line.
                previousPosition=position;

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        //on click listener
        View.OnClickListener ClickListener = view -> {
            // go straight to the pickup screen
            startActivity(new Intent(mContext, PickupActivity.class));
        };
        // Done and Skip share one listener. The pickup screen is started without finishing the
        // tour, so Back returns to it.
        tvDone.setOnClickListener(ClickListener);
        tvSkip.setOnClickListener(ClickListener);

    }
    TextView tvNext,tvSkip, tvDone;

    /**
     * Opens the profile screen on top of the tour.
     */
    public void gotoProfile(View view){
        Intent intent = new Intent(QuickTourActivity.this, ProfileActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onStop() {
        // Stops cycling before the superclass call, matching the stop in onCreate.
        bannerSlider.stopAutoCycle();
        super.onStop();
    }


}
