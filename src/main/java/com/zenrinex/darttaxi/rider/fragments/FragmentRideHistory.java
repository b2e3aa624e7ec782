/*
 * Shows the current rider's past rides in a list loaded from the API. onCreateView inflates the
 * layout, shows the spinner and starts one asynchronous Retrofit call carrying the API key and the
 * user id from the app's database helper. The callback hides the spinner and then does one of
 * three things. It fills the RecyclerView through RideAdapterActivity, shows an empty state with a
 * link to PickupActivity, or shows a toast.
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
import com.zenrinex.darttaxi.rider.activities.AppActivity;
import com.zenrinex.darttaxi.rider.activities.PickupActivity;
import com.zenrinex.darttaxi.rider.adapters.RideAdapterActivity;
import com.zenrinex.darttaxi.rider.api.Client;
import com.zenrinex.darttaxi.rider.listing.RideItem;
import com.zenrinex.darttaxi.rider.models.RideHistoryRequest;
import com.zenrinex.darttaxi.rider.models.RideHistoryResponse;
import com.github.ybq.android.spinkit.SpinKitView;

import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import spencerstudios.com.bungeelib.Bungee;

public class FragmentRideHistory extends Fragment {
    Bundle mBundle;
    private Context mContext;
    ConstraintLayout RideItem;
    ImageView ivProfilePic, ivRideType;
    TextView tvEmail,creditNumberNav, tvHome, tvPrice, tvDate, tvPickup, tvDropoff;
    private DrawerLayout mDrawerLayout;
    private Toolbar mtoolbar;
    SpinKitView spin_kit;
    ImageView noHistory;

    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;

    private List<RideItem> rideItems;
    private ActionBarDrawerToggle mToggle;

    int type_id;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ride_history, container, false);
        // The host activity, used later by the callback for the adapter, the toasts and starting
        // PickupActivity.
        mContext = getActivity();
        mtoolbar = view.findViewById(R.id.nav_action);

        spin_kit = view.findViewById(R.id.spin_kit);
        spin_kit.setVisibility(View.VISIBLE);

        noHistory = view.findViewById(R.id.noHistory);
        tvHome = view.findViewById(R.id.tvHome);

        recyclerView = view.findViewById(R.id.recyclerView);
        // Declares that the list's own size does not depend on its contents, so adapter changes do
        // not resize the view.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // A fresh Retrofit instance and Client are built on each view creation. Gson turns the
        // JSON array into RideHistoryResponse[].
        Retrofit retrofit = new Retrofit.Builder().baseUrl(getString(R.string.base_url_api)).addConverterFactory(GsonConverterFactory.create()).build();
        Client signUpInt = retrofit.create(Client.class);
        Call<RideHistoryResponse[]> callback = signUpInt.rideHistory(new RideHistoryRequest(getString(R.string.api_key), AppActivity.getInstance().getDbHelper().getUserId()));
        // enqueue runs the request off the main thread. On Android, Retrofit delivers onResponse
        // and onFailure on the main thread, so the views can be changed inside them.
        callback.enqueue(new Callback<RideHistoryResponse[]>() {
            @Override
            public void onResponse(Call<RideHistoryResponse[]> call, Response<RideHistoryResponse[]> response) {
                spin_kit.setVisibility(View.INVISIBLE);
                // Only HTTP 200 fills the list. Any other code hides the spinner and shows an
                // error message.
                if (response.code() == 200){

                    RideHistoryResponse[] rideHistoryResponse = response.body();

                    // Arrays.asList wraps the array as a fixed-size list, and each element becomes
                    // one row.
                    adapter = new RideAdapterActivity(Arrays.asList(rideHistoryResponse), mContext);
                    recyclerView.setAdapter(adapter);

                    // An empty array leaves the list blank and shows the no-history image with a
                    // tappable link back to the pickup screen.
                    if (adapter.getItemCount() == 0){
                        noHistory.setVisibility(View.VISIBLE);
                        tvHome.setVisibility(View.VISIBLE);

                        tvHome.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                startActivity(new Intent(mContext, PickupActivity.class));
                                // Applies the slide-left transition to the activity just started.
                                Bungee.slideLeft(mContext);
                            }
                        });
                    } else {
                        // A non-empty result hides the empty-state views so only the list shows.
                        noHistory.setVisibility(View.GONE);
                        tvHome.setVisibility(View.GONE);
                    }
                }
                else {
                    response.code();
                    Toast.makeText(mContext, "Could not load ride history (" + response.code() + ").", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<RideHistoryResponse[]> call, Throwable t) {
                // A network failure is logged and shown as a message. The list and the empty state
                // stay hidden.
                System.out.println(t.toString());
                spin_kit.setVisibility(View.INVISIBLE);
                Toast.makeText(mContext, "Could not load ride history. Check your connection and try again.", Toast.LENGTH_LONG).show();
            }
        });
        return view;
    }

}
