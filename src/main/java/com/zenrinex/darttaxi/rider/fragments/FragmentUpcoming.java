/*
 * Loads and lists the signed-in rider's upcoming trips. onCreateView inflates the layout, shows
 * the spinner, builds an UpcomingRequest from the API key resource and the stored user id, and
 * enqueues it through Retrofit. It returns the view at once; the list fills in later, when one of
 * the two callbacks runs. On success the response array is wrapped in an UpcomingAdapterActivity,
 * and an empty result shows an image plus a link to the pickup screen.
 */
package com.zenrinex.darttaxi.rider.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrinex.darttaxi.rider.R;
import com.zenrinex.darttaxi.rider.Utils.RetrofitUtils;
import com.zenrinex.darttaxi.rider.activities.AppActivity;
import com.zenrinex.darttaxi.rider.activities.PickupActivity;
import com.zenrinex.darttaxi.rider.adapters.UpcomingAdapterActivity;
import com.zenrinex.darttaxi.rider.listing.RideItem;
import com.zenrinex.darttaxi.rider.models.UpcomingRequest;
import com.zenrinex.darttaxi.rider.models.UpcomingResponse;
import com.github.ybq.android.spinkit.SpinKitView;

import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import spencerstudios.com.bungeelib.Bungee;

public class FragmentUpcoming extends Fragment {
    private ActionBarDrawerToggle mToggle;
    private Context mContext;
    private Toolbar mtoolbar;
    private TextView tvHome;
    private DrawerLayout mDrawerLayout;
    private SpinKitView spin_kit;
    private ImageView noUpcoming;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private List<RideItem> rideItems;
    ConstraintLayout RideItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_upcoming, container, false);

        // The activity is captured once as mContext because the asynchronous callbacks below use
        // it for toasts and intents after onCreateView has returned.
        mContext = getActivity();
        mtoolbar = rootView.findViewById(R.id.nav_action);
        spin_kit =  rootView.findViewById(R.id.spin_kit);
        spin_kit.setVisibility(View.VISIBLE);
        noUpcoming = rootView.findViewById(R.id.noUpcoming);
        tvHome = rootView.findViewById(R.id.tvHome);
        recyclerView =  rootView.findViewById(R.id.recyclerView);
        // Fixed size tells RecyclerView that adapter changes do not change the view's own size, so
        // it can skip a full relayout.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // AppActivity's singleton and its database helper must already exist here, since the user
        // id is read from them before the request is sent.
        UpcomingRequest upcomingRequest = new UpcomingRequest(getString(R.string.api_key),AppActivity.getInstance().getDbHelper().getUserId());

        Call<UpcomingResponse[]> call = new RetrofitUtils().getClient().upcomingHistory(upcomingRequest);
        // enqueue runs the call in the background and returns immediately, so the spinner stays
        // visible until onResponse or onFailure hides it.
        call.enqueue(new Callback<UpcomingResponse[]>() {
            @Override
            public void onResponse(Call<UpcomingResponse[]> call, Response<UpcomingResponse[]> response) {
                spin_kit.setVisibility(View.INVISIBLE);
                int status = response.code();
                // Only a 200 response fills the list. Any other code leaves the list with no
                // adapter and shows an error message.
                if (status == 200) {
                    UpcomingResponse[] res = response.body();
                    // The array is viewed as a list for the adapter, so the adapter sees the
                    // server's order.
                    adapter = new UpcomingAdapterActivity(Arrays.asList(res), mContext);
                    recyclerView.setAdapter(adapter);

                    // Display message if list is empty
                    if(adapter.getItemCount() == 0){
                        noUpcoming.setVisibility(View.VISIBLE);
                        tvHome.setVisibility(View.VISIBLE);
                        // Tapping the home text opens PickupActivity with a slide-left transition.
                        tvHome.setOnClickListener(v -> {
                            startActivity(new Intent(mContext, PickupActivity.class));
                            Bungee.slideLeft(mContext);
                        });
                    } else {
                        // GONE removes the empty-state views from the layout, so the list gets
                        // their space.
                        noUpcoming.setVisibility(View.GONE);
                        tvHome.setVisibility(View.GONE);
                    }

                } else {
                    status = response.code();
                    // The toast includes the HTTP code, e.g. a 500 reply shows "Could not load
                    // upcoming trips (500).".
                    Toast.makeText(mContext, "Could not load upcoming trips (" + status + ").", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<UpcomingResponse[]> call, Throwable t) {
                // A network failure hides the spinner, logs the error and shows it as a message.
                System.out.println(t.toString());
                spin_kit.setVisibility(View.INVISIBLE);
                Toast.makeText(mContext, "Could not load upcoming trips. Check your connection and try again.", Toast.LENGTH_LONG).show();
            }
        });

        return rootView;
    }
}
