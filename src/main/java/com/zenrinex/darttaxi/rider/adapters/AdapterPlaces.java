/*
 * Shows a list of Place entries in a RecyclerView, splitting each name into a heading and a detail
 * line. A tap on a row starts DropoffActivity with a slide-left transition. When the place type is
 * "P", the tapped place is sent under the "name", "latitude" and "longitude" extras. For any other
 * type, the tapped place goes under the "d"-prefixed keys and the adapter's stored dropoff place
 * goes under the plain keys. The two constructors differ only in whether that stored place is
 * supplied.
 */
package com.zenrinex.darttaxi.rider.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrinex.darttaxi.rider.R;
import com.zenrinex.darttaxi.rider.activities.DropoffActivity;
import com.zenrinex.darttaxi.rider.models.Place;

import java.util.ArrayList;

import spencerstudios.com.bungeelib.Bungee;

public class AdapterPlaces extends RecyclerView.Adapter<AdapterPlaces.PlaceViewHolder>{
    /**
     * Held by reference as given by the caller, so the rows reflect that same list object.
     */
    private ArrayList<Place> mDataset;
    private Context mContext;
    /**
     * Place sent under the plain keys when a non-"P" row is tapped; the two-argument constructor
     * leaves it null.
     */
    private Place dropoff;


    public class PlaceViewHolder extends RecyclerView.ViewHolder{
        protected TextView textViewHead;
        protected TextView textViewDesc;
        /**
         * Filled from the bound Place in onBindViewHolder; the click handler reads the captured
         * Place rather than these holder fields.
         */
        protected Double latitude;
        protected Double longitude;
        protected String type;

        protected View mView;

        public PlaceViewHolder(View v) {
            super(v);
            mView = v;
            textViewHead = v.findViewById(R.id.textViewHead);
            textViewDesc = v.findViewById(R.id.textViewDesc);

        }
    }

    // Constructor.
    public AdapterPlaces(Context context, ArrayList<Place> myDataset){
        mContext = context;
        mDataset = myDataset;
        dropoff = null;
    }

    public AdapterPlaces(Context context, ArrayList<Place> myDataset, Place dropoff) {
        mContext = context;
        mDataset = myDataset;
        this.dropoff = dropoff;
    }

    @Override
    public PlaceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_place, parent, false);
        PlaceViewHolder vh = new PlaceViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(PlaceViewHolder holder, int position) {
        final Place singleItem = mDataset.get(position);
        String head = singleItem.getName();
        String desc;
        // Split "name, description" at the first comma; without one the full name is the head.
        try {
            // With no comma, indexOf gives -1 and substring throws; if the comma is the final
            // character, the +2 start runs past the end and throws. head is reassigned only after
            // both substrings succeed, so the catch keeps the full name as head with an empty
            // desc. For example, "Airport, Terminal 2" gives head "Airport" and desc "Terminal 2".
            String first = head.substring(0, head.indexOf(","));
            // The +2 skips the comma and one following space, so the text is expected to read
            // "head, desc".
            desc = head.substring(head.indexOf(",") + 2, head.length());
            head = first;
        } catch (Exception ignored) {
            desc = "";
        }

        holder.textViewHead.setText(head);
        holder.textViewDesc.setText(desc);
        holder.latitude = singleItem.getLatitude();
        holder.longitude = singleItem.getLongitude();
        holder.type = singleItem.getType();

        //Set onclick listener.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (singleItem.getType().equals("P")) {
                    Intent intent = new Intent(mContext,DropoffActivity.class);
                    intent.putExtra("name", singleItem.getName());
                    intent.putExtra("latitude", singleItem.getLatitude());
                    intent.putExtra("longitude", singleItem.getLongitude());
                    mContext.startActivity(intent);
                    Bungee.slideLeft(mContext);
                } else {
                    // This branch reads the dropoff given to the three-argument constructor and
                    // sends its fields under the plain keys, beside the tapped place.
                    Intent intent = new Intent(mContext, DropoffActivity.class);
                    intent.putExtra("dName", singleItem.getName());
                    intent.putExtra("dLatitude", singleItem.getLatitude());
                    intent.putExtra("dLongitude", singleItem.getLongitude());
                    intent.putExtra("name", dropoff.getName());
                    intent.putExtra("latitude", dropoff.getLatitude());
                    intent.putExtra("longitude", dropoff.getLongitude());
                    mContext.startActivity(intent);
                    Bungee.slideLeft(mContext);
                }
            }
        };
        // The listener is set on every bind, so a recycled row always opens the place it currently
        // shows.
        holder.mView.setOnClickListener(clickListener);
    }

    @Override
    public int getItemCount() {
        // A null dataset yields an empty list instead of an exception.
        if (mDataset != null) {
            return mDataset.size();
        } else {
            return 0;
        }
    }
}
