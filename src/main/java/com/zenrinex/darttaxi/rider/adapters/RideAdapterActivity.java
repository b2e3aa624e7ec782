/*
 * Renders ride history entries as RecyclerView rows showing pickup, dropoff, ride type, a
 * currency-prefixed price, a reformatted date and two fixed marker icons. Tapping a row opens
 * RideHistoryDetailsActivity with a slide-left transition. Each tap packs the entry's coordinates,
 * addresses, raw date, price, driver and car details, ids, ratings and around duration into intent
 * extras, under keys the details screen must read back. The date is parsed from a "yyyy-MM-dd
 * HH:mm:ss" string and shown in a shorter 12-hour form, and the raw string is shown when parsing
 * fails.
 */
package com.zenrinex.darttaxi.rider.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenrinex.darttaxi.rider.R;
import com.zenrinex.darttaxi.rider.activities.RideHistoryDetailsActivity;
import com.zenrinex.darttaxi.rider.models.RideHistoryResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import spencerstudios.com.bungeelib.Bungee;

public class RideAdapterActivity extends RecyclerView.Adapter<RideAdapterActivity.ViewHolder> {

    private Context mContext;
    private List<RideHistoryResponse> listItems;
    public CardView cvItem;

    public RideAdapterActivity(List<RideHistoryResponse> listItems, Context mContext) {
        this.listItems = listItems;
        this.mContext = mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ride_history_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {

        final RideHistoryResponse listItem = listItems.get(i);

        viewHolder.tvPickup.setText(listItem.getPickup());
        viewHolder.tvDropoff.setText(listItem.getDropoff());
        // The price text is the currency string from resources, a space, then the price to two
        // decimals in the default locale. A price of 7.5 shows as "<currency> 7.50", or "7,50" in
        // a locale that uses comma decimals.
        viewHolder.priceDisp.setText(mContext.getString(R.string.currency).concat(" ").concat(String.format(Locale.getDefault(),"%.2f",listItem.getPrice())));
        viewHolder.arndTv.setText(listItem.getType());

        // The same two drawables are loaded into every row's pickup and dropoff icons.
        Glide.with(mContext).load(R.drawable._lppu).into(viewHolder.ivPickUp);
        Glide.with(mContext).load(R.drawable._lpdo).into(viewHolder.ivDropOff);

        // Input needs a 24-hour time with seconds; the output uses "hh:mm a", so a time of
        // 14:05:00 shows as "02:05 PM", and LLL gives the stand-alone short month name in the
        // default locale.
        SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            Date date = inFormat.parse(listItem.getDate());

            SimpleDateFormat outFormat = new SimpleDateFormat("dd LLL yyyy | hh:mm a",Locale.getDefault());

            String output = outFormat.format(date);

            viewHolder.dateDisp.setText(outFormat.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
            viewHolder.dateDisp.setText(listItem.getDate());
        }

        // The activity starts from the tapped view's context, while the transition uses the
        // adapter's stored context.
        viewHolder.eachItem.setOnClickListener(v -> {
            Intent intent = new Intent(v.getContext(),RideHistoryDetailsActivity.class);
            intent.putExtra("p_lat",listItem.getP_lat());
            intent.putExtra("p_long",listItem.getP_long());
            intent.putExtra("d_lat",listItem.getD_lat());
            intent.putExtra("d_long",listItem.getD_long());
            intent.putExtra("pickup",listItem.getPickup());
            intent.putExtra("dropoff",listItem.getDropoff());
            intent.putExtra("date_created",listItem.getDate());
            intent.putExtra("price",listItem.getPrice());
            intent.putExtra("profile_pic",listItem.getProfile_pic());
            intent.putExtra("driver",listItem.getDriver());
            intent.putExtra("car_model",listItem.getCar_model());
            intent.putExtra("payment_id", listItem.getPaymentid());
            intent.putExtra("type_id", listItem.getType());
            intent.putExtra("trip_id",listItem.getTrip_id());
            // Both ratings are forwarded as the entry holds them; the details screen reads them
            // under these exact keys.
            intent.putExtra("rider_rating",listItem.getRider_rating());
            intent.putExtra("driver_rating",listItem.getDriver_rating());
            intent.putExtra("around_duration",listItem.getAround_duration());
            v.getContext().startActivity(intent);
            Bungee.slideLeft(mContext);
        });
    }

    @Override
    public int getItemCount() {
        return listItems.size();
    }

    /**
     * Fields are looked up once per inflated row, so ride_history_list_item must contain every id
     * used here.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private ConstraintLayout eachItem;
        public TextView tvPickup;
        private TextView tvDropoff,dateDisp,priceDisp,arndTv;
        private ImageView ivPickUp,ivDropOff;

        ViewHolder(View view) {
            super(view);

            eachItem = view.findViewById(R.id.eachItem);
            tvPickup = view.findViewById(R.id.tvPickup);
            tvDropoff = view.findViewById(R.id.tvDropoff);
            dateDisp = view.findViewById(R.id.dateDisp);
            priceDisp =view.findViewById(R.id.priceDisp);
            ivPickUp = view.findViewById(R.id.ivPickupIcon);
            ivDropOff = view.findViewById(R.id.ivDropoffIcon);
            arndTv = view.findViewById(R.id.arndTv);



        }
    }

}
