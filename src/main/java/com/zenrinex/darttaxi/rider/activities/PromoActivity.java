/*
 * Shows the rider's promotions as a vertical list fetched from the server. onCreate shows the
 * spinner and sends the API key and stored user id. A 200 reply puts the returned array into a
 * PromoAdapter on the RecyclerView. The back key and the previous button both open PickupActivity
 * and finish this screen. mToggle is never assigned here, which is why onOptionsItemSelected
 * checks it for null before using it.
 */
package com.zenrinex.darttaxi.rider.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrinex.darttaxi.rider.R;
import com.zenrinex.darttaxi.rider.Utils.RetrofitUtils;
import com.zenrinex.darttaxi.rider.adapters.PromoAdapter;
import com.zenrinex.darttaxi.rider.listing.PromoItem;
import com.zenrinex.darttaxi.rider.models.PromoRequest;
import com.zenrinex.darttaxi.rider.models.PromoResponse;
import com.github.ybq.android.spinkit.SpinKitView;

import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import spencerstudios.com.bungeelib.Bungee;

public class PromoActivity extends CustomActivity {

    TextView tvNavTitle;
    TextView tvEmail;
    ImageView ivProfilePic;
    SpinKitView spin_kit;
    ImageButton ibBack;

    int selectedPayment = 1;

    private Toolbar mtoolbar;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mToggle;
    private Context mContext;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private List<PromoItem> promoItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo);

        recyclerView = findViewById(R.id.recyclerView);
        // Tells the RecyclerView its size does not depend on adapter content, so item changes do
        // not trigger a full relayout.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        spin_kit = findViewById(R.id.spin_kit);
        // The spinner is hidden once the server replies with any code. After a failure, it
        // stays visible.
        spin_kit.setVisibility(View.VISIBLE);

        mContext = this;
        Typeface muli_regular= Typeface.createFromAsset(getAssets(), "fonts/Muli-Regular.ttf");
        Typeface muli_light= Typeface.createFromAsset(getAssets(), "fonts/Muli-Light.ttf");
        Typeface muli_semibold= Typeface.createFromAsset(getAssets(), "fonts/Muli-SemiBold.ttf");

        tvNavTitle = findViewById(R.id.mainHeader);
        tvNavTitle.setTypeface(muli_semibold);

        new RetrofitUtils().getClient().Promo(new PromoRequest(getString(R.string.api_key)
                ,AppActivity.getInstance().getDbHelper().getUserId())).enqueue(new Callback<PromoResponse[]>() {
            @Override
            public void onResponse(Call<PromoResponse[]> call, Response<PromoResponse[]> response) {
                PromoResponse[] riderResponse = response.body();
                if(response.code()==200){
                    spin_kit.setVisibility(View.INVISIBLE);
                    // Arrays.asList gives a fixed-size list view backed by the response array, not
                    // a copy.
                    adapter = new PromoAdapter(Arrays.asList(riderResponse), mContext);
                    recyclerView.setAdapter(adapter);
                } else {
                    spin_kit.setVisibility(View.INVISIBLE);
                    Toast.makeText(PromoActivity.this,"error :(",Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(Call<PromoResponse[]> call, Throwable t) {
                System.out.println(t.toString());
                Toast.makeText(PromoActivity.this,"error :(",Toast.LENGTH_SHORT).show();
            }
        });

    }


    // Override Navigation Drawer Default Hamburger Action behaviour
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        System.out.println("Sidebar:" + item.getItemId());
        // With mToggle null, every menu item goes to the default handling.
        if (mToggle != null && mToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the promotion details screen sliding left and finishes this list, so returning needs
     * PromoDetailsActivity to start PromoActivity again.
     */
    public void gotoPromoDetail(View view){
        startActivity(new Intent(mContext, PromoDetailsActivity.class));
        Bungee.slideLeft(mContext);
        finish();
    }

    public void gotoProfile(View view){
        startActivity(new Intent( mContext, ProfileActivity.class));
    }

    public void gotoPrevious(View view){
        startActivity(new Intent(mContext, PickupActivity.class));
        Bungee.slideRight(mContext);
        finish();
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity; PickupActivity is then started in its place with a
        // slide-right animation.
        super.onBackPressed();
        startActivity(new Intent(mContext, PickupActivity.class));
        Bungee.slideRight(mContext);
        finish();
    }


}
