/*
 * Lists UpcomingResponse entries as RecyclerView rows showing pickup, dropoff, type, a
 * "BND"-prefixed price and a formatted pickup time. Tapping a row opens UpcomingDetails with a
 * slide-left transition. The tap passes coordinates, addresses, driver, car, phone, payment, ids,
 * ratings, status and pickup time as intent extras, under keys the details screen reads. The date
 * display parses the pickup time and uses the separate date field only as a fallback.
 */
package com.zenrinex.darttaxi.rider.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrinex.darttaxi.rider.R;
import com.zenrinex.darttaxi.rider.activities.UpcomingDetails;
import com.zenrinex.darttaxi.rider.models.UpcomingResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import spencerstudios.com.bungeelib.Bungee;

public class UpcomingAdapterActivity extends RecyclerView.Adapter<UpcomingAdapterActivity.ViewHolder> {

    private Context mContext;
    private List<UpcomingResponse> listItems;
    public CardView cvItem;

    public UpcomingAdapterActivity(List<UpcomingResponse> listItems, Context mContext) {
        this.listItems = listItems;
        this.mContext = mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.upcoming_list_item, parent, false);
        return new ViewHolder(view);
    }



    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {

        final UpcomingResponse listItem = listItems.get(i);

        // With no Locale argument, both formats use the default locale. The input must match
        // "yyyy-MM-dd HH:mm:ss"; a time part of 09:30:00 shows as "09:30 AM".
        SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = inFormat.parse(listItem.getPickupTime());

            SimpleDateFormat outFormat = new SimpleDateFormat("dd LLL yyyy | hh:mm a");

            String output = outFormat.format(date);

            viewHolder.dateDisp.setText(outFormat.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
            viewHolder.dateDisp.setText(listItem.getDate());
        }
        viewHolder.tvPickup.setText(listItem.getPickup());
        viewHolder.tvDropoff.setText(listItem.getDropoff());
        // The price goes to two decimals after a fixed "BND " prefix, so 12 shows as "BND 12.00".
        viewHolder.priceDisp.setText("BND"+" "+String.format("%.2f",listItem.getPrice()));
        viewHolder.arndTv.setText(listItem.getType());


        viewHolder.eachItem.setOnClickListener(v -> {
            Intent intent = new Intent(v.getContext(),UpcomingDetails.class);
            intent.putExtra("p_lat",listItem.getP_lat());
            intent.putExtra("p_long",listItem.getP_long());
            intent.putExtra("d_lat",listItem.getD_lat());
            intent.putExtra("d_long",listItem.getD_long());
            intent.putExtra("pickup",listItem.getPickup());
            intent.putExtra("dropoff",listItem.getDropoff());
            // The entry's date is sent under the key "3", so the receiving screen must read that
            // key to get it.
            intent.putExtra("3",listItem.getDate());
            intent.putExtra("price",listItem.getPrice());
            intent.putExtra("profile_pic",listItem.getProfile_pic());
            intent.putExtra("license_plate", listItem.getLicense_plate());
            intent.putExtra("driver",listItem.getDriver());
            intent.putExtra("country_code", listItem.getCountry_code());
            intent.putExtra("driver_phone", listItem.getDriver_phone());
            intent.putExtra("car_model",listItem.getCar_model());
            // These are two distinct extras: payment_id carries getPayment() and paymentId carries
            // getPaymentid().
            intent.putExtra("payment_id", listItem.getPayment());
            intent.putExtra("paymentId", listItem.getPaymentid());
            intent.putExtra("type_id", listItem.getType());
            intent.putExtra("trip_id",listItem.getTrip_id());
            intent.putExtra("quote_id",listItem.getQuote_id());
            intent.putExtra("rider", listItem.getRider());
            intent.putExtra("rider_rating",listItem.getRider_rating());
            intent.putExtra("driver_rating",listItem.getDriver_rating());
            intent.putExtra("around_duration",listItem.getAround_duration());
            intent.putExtra("color", listItem.getCar_color());
            intent.putExtra("status", listItem.getStatus());
            // The raw pickup time string is forwarded unchanged, whatever form the row displays.
            intent.putExtra("pickup_time", listItem.getPickupTime());
            intent.putExtra("joined_since", listItem.getJoined_since());
            v.getContext().startActivity(intent);
            Bungee.slideLeft(mContext);
        });
    }

    @Override
    public int getItemCount() {
        return listItems.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {



        /**
         * Looked up from the row layout; this holder's cvItem is separate from the adapter-level
         * cvItem field.
         */
        public CardView cvItem;
        public ConstraintLayout eachItem;
        public TextView tvPickup, tvDropoff,dateDisp,priceDisp,arndTv;

        public ViewHolder(View view) {
            super(view);

            cvItem = view.findViewById(R.id.cvItem);
            eachItem = view.findViewById(R.id.eachItem);
            tvPickup = view.findViewById(R.id.tvPickup);
            tvDropoff = view.findViewById(R.id.tvDropoff);
            dateDisp = view.findViewById(R.id.dateDisp);
            priceDisp =view.findViewById(R.id.priceDisp);
            arndTv = view.findViewById(R.id.arndTv);



        }
    }

}
