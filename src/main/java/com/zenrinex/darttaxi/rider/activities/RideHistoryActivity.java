/*
 * Shows the signed-in rider's past trips as a list on a screen with a navigation drawer. onCreate
 * sets up the toolbar toggle and the list, then starts CheckRiderHistoryApiTask on the thread pool
 * with a weak reference to this activity. Alongside that task, a Retrofit call fetches the rider's
 * credit for the drawer header, while the email and profile picture come from the local database
 * helper reached through AppActivity. checkRiderHistoryResponse takes a status code and a ride
 * list, hides the spinner and fills the list. The profile and back handlers cancel the history
 * task through stopAllTasks before leaving.
 */
package com.zenrinex.darttaxi.rider.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenrinex.darttaxi.rider.AsyncTasks.CheckRiderHistoryApiTask;
import com.zenrinex.darttaxi.rider.R;
import com.zenrinex.darttaxi.rider.Utils.RetrofitUtils;
import com.zenrinex.darttaxi.rider.adapters.RideAdapterActivity;
import com.zenrinex.darttaxi.rider.models.RideHistoryResponse;
import com.zenrinex.darttaxi.rider.models.RiderCreditRequest;
import com.zenrinex.darttaxi.rider.models.RiderCreditRespond;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.iid.FirebaseInstanceId;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RideHistoryActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private Context mContext;
    /**
     * Payment method read from the database helper in onCreate: 1 hides the drawer's credit line,
     * 2 shows it, and any other value leaves the layout's default visibility.
     */
    int selectedPayment = 0;
    TextView tvEmail;
    ImageView ivProfilePic;
    TextView creditNumberNav;
    /**
     * Kept in a field so stopAllTasks can cancel it when the rider navigates away.
     */
    CheckRiderHistoryApiTask checkRiderHistoryApiTask;
    SpinKitView spin_kit;
    private ActionBarDrawerToggle mToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ride_history);

        // Drawer handlers, toasts and Glide use this field rather than the lambda's own scope.
        mContext = this;


        setSupportActionBar(findViewById(R.id.nav_action));

        spin_kit = findViewById(R.id.spin_kit);
        // The spinner stays visible until checkRiderHistoryResponse hides it, whatever the status
        // code.
        spin_kit.setVisibility(View.VISIBLE);

        DrawerLayout drawerLayout = findViewById(R.id.drawerLayout);
        // The toggle links the toolbar's home icon to the drawer; syncState makes the icon match
        // the drawer's current open or closed state.
        mToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.open, R.string.close);
        drawerLayout.addDrawerListener(mToggle);
        mToggle.syncState();
        ActionBar actionBar = getSupportActionBar();
        // Throws NullPointerException if no support action bar was installed by the previous line.
        Objects.requireNonNull(actionBar);
        actionBar.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        recyclerView = findViewById(R.id.recyclerView);
        // Tells RecyclerView that adapter changes do not change its own size, so it can skip a
        // full re-layout.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The weak reference lets the activity be garbage-collected if the task outlives it. The
        // token and user id are read here on the main thread, once, when the task is built.
        checkRiderHistoryApiTask = new CheckRiderHistoryApiTask(new WeakReference<>(this),
                getString(R.string.api_key), FirebaseInstanceId.getInstance().getToken(), AppActivity.getInstance().getDbHelper().getUserId());
        // The thread-pool executor runs the task in parallel, so it is not queued behind other
        // AsyncTasks on the default serial executor.
        checkRiderHistoryApiTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        NavigationView navigationView = findViewById(R.id.navigation_menu);
        // Raises the drawer above sibling views so it receives touches first.
        navigationView.bringToFront();
        navigationView.setNavigationItemSelectedListener(item -> {
            if (mToggle.onOptionsItemSelected(item)) {
                return true;
            }
            switch (item.getItemId()) {
                case R.id.nav_home: {
                    Intent intent = new Intent(RideHistoryActivity.this, PickupActivity.class);
                    mContext.startActivity(intent);
                    break;
                }
                case R.id.nav_ride_history: {
                    // Starts a fresh copy of this screen on top of the current one, which repeats
                    // both fetches.
                    Intent intent = new Intent(RideHistoryActivity.this, RideHistoryActivity.class);
                    mContext.startActivity(intent);
                    break;
                }
                case R.id.nav_payment_setting: {
                    Intent intent = new Intent(RideHistoryActivity.this, PaymentActivity.class);
                    mContext.startActivity(intent);
                    break;
                }
                case R.id.nav_promos: {
                    Intent intent = new Intent(RideHistoryActivity.this, PromoActivity.class);
                    mContext.startActivity(intent);
                    break;
                }
                case R.id.nav_customer_care: {
                    Intent intent = new Intent(RideHistoryActivity.this, HelpActivity.class);
                    mContext.startActivity(intent);
                    break;
                }
                case R.id.nav_quick_tour: {
                    Intent intent = new Intent(RideHistoryActivity.this, QuickTourActivity.class);
                    mContext.startActivity(intent);
                    break;
                }
                case R.id.nav_logout: {
                    // The base context is not an Activity, and starting an activity from a
                    // non-Activity context requires FLAG_ACTIVITY_NEW_TASK. logoutUser clears the
                    // stored session before the login screen opens, and finish removes this
                    // screen.
                    Intent intent = new Intent(getBaseContext(), LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AppActivity.getInstance().getDbHelper().logoutUser();
                    getBaseContext().startActivity(intent);
                    finish();
                    break;
                }
            }
            // Returning true marks the item as handled, including ids that no case matches.
            return true;
        });

        tvEmail = navigationView.getHeaderView(0).findViewById(R.id.tvEmail);
        ivProfilePic = navigationView.getHeaderView(0).findViewById(R.id.ivProfilePic);
        creditNumberNav = navigationView.getHeaderView(0).findViewById(R.id.creditNumberNav);

        selectedPayment = AppActivity.getInstance().getDbHelper().getPaymentMethod();

        if (selectedPayment == 1) {
            creditNumberNav.setVisibility(View.GONE);

        } else if (selectedPayment == 2) {
            creditNumberNav.setVisibility(View.VISIBLE);
        }


        RetrofitUtils retrofitUtils = new RetrofitUtils();
        // Integer.parseInt throws NumberFormatException if the stored user id is not a decimal
        // integer.
        Call<RiderCreditRespond> call = retrofitUtils.getClient().riderCredit(new RiderCreditRequest(getString(R.string.api_key), Integer.parseInt(AppActivity.getInstance().getDbHelper().getUserId())));
        call.enqueue(new Callback<RiderCreditRespond>() {

            @Override
            public void onResponse(Call<RiderCreditRespond> call, Response<RiderCreditRespond> response) {
                RiderCreditRespond apiResponse = response.body();
                int responseCode = response.code();
                // A 200 fills the drawer's credit line, as on the home screen; any other status only
                // shows a toast.
                if (responseCode != 200) {
                    Toast.makeText(RideHistoryActivity.this, "error", Toast.LENGTH_SHORT).show();
                } else {
                    // Formats the credit to two decimals in the default locale; for example, 12.5
                    // becomes "$ 12.50", or "$ 12,50" in locales that use a decimal comma.
                    creditNumberNav.setText("$ " + String.format(Locale.getDefault(), "%.2f", apiResponse.getCredit()));
                }
            }

            @Override
            public void onFailure(Call<RiderCreditRespond> call, Throwable t) {
                System.out.println(t.toString());
                Toast.makeText(RideHistoryActivity.this, "Failed to connect to server..", Toast.LENGTH_SHORT).show();
            }
        });

        tvEmail.setText(AppActivity.getInstance().getDbHelper().getEmail());
        String url = AppActivity.getInstance().getDbHelper().getProfilepic();
        Glide.with(mContext).load(url).into(ivProfilePic);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        System.out.println("Sidebar:" + item.getItemId());
        // The toggle consumes the toolbar's home button to open or close the drawer; other items
        // fall through to the default handling.
        if (mToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void gotoProfile(View view) {
        // Cancels the history task before opening the profile. This screen is not finished, so it
        // stays on the back stack.
        stopAllTasks();
        startActivity(new Intent(RideHistoryActivity.this,ProfileActivity.class));
    }

    public void gotoPrevious(View view) {
        stopAllTasks();
        startActivity(new Intent(RideHistoryActivity.this, PickupActivity.class));
    }

    /**
     * Status 200 replaces any earlier adapter with a new one built from the list. Status 202 means
     * there are no rides and shows a toast. Any other code is shown to the rider as a bare number.
     */
    public void checkRiderHistoryResponse(int responseCode, List<RideHistoryResponse> list) {
        spin_kit.setVisibility(View.INVISIBLE);
        if (responseCode == 200) {
            adapter = new RideAdapterActivity(list, mContext);
            recyclerView.setAdapter(adapter);
        } else if (responseCode == 202) {
            Toast.makeText(mContext, "No previous rides.", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, String.valueOf(responseCode), Toast.LENGTH_SHORT).show();
        }
    }
    private void stopAllTasks() {
        if (checkRiderHistoryApiTask != null) {
            // cancel(true) also interrupts the task's thread if it is already running.
            checkRiderHistoryApiTask.cancel(true);
        }
    }

}
