/*
 * Supplies fare pages to a RecyclerView shown inside an AlertDialog, with one fixed layout per
 * position for the first five positions. Each page has a close button that dismisses that dialog.
 * Only the list's size matters: it sets the number of pages, and the strings themselves are never
 * read. getItemViewType returns the position as the view type. onCreateViewHolder maps types 0 to
 * 4, in order, to the car, XL, around, taxi and plus fare layouts.
 */
package com.zenrinex.darttaxi.rider.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrinex.darttaxi.rider.R;

import java.util.List;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {

    private List<String> list;
    /**
     * Dialog that every page's close button dismisses; the caller creates it and shows it.
     */
    private AlertDialog dialog;

    public RecyclerViewAdapter(List<String> list,AlertDialog dialog) {
        this.list = list;
        this.dialog = dialog;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Set by whichever of the five cases below matches viewType.
        ViewHolder viewholder = null;
        View view;
        switch (viewType){
            case 0:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fare_dart_car_viewpager, parent, false);
                viewholder = new ViewHolder(view);
                break;
            case 1:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fare_dart_xl_viewpager, parent, false);
                viewholder = new ViewHolder(view);
                break;
            case 2:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fare_dart_around_viewpager, parent, false);
                viewholder = new ViewHolder(view);
                break;
            case 3:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fare_dart_taxi_viewpager, parent, false);
                viewholder = new ViewHolder(view);
                break;
            case 4:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fare_dart_plus_viewpager, parent, false);
                viewholder = new ViewHolder(view);
                break;
        }

        return viewholder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Every page gets the same dismiss handler, and rebinding a recycled page simply replaces
        // it.
        holder.close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    @Override
    public int getItemViewType(int position){
        switch (position){
            case 0:
                return 0;

            case 1:
                return 1;

            case 2:
                return 2;

            case 3:
                return 3;

            case 4:
                return 4;
        }
        return position;
    }


    class ViewHolder extends RecyclerView.ViewHolder {

        public Button close;

        public ViewHolder(View itemView) {
            super(itemView);

            // Each of the five layouts needs a view with id closeT; otherwise close is null when
            // onBindViewHolder sets its listener.
            close = itemView.findViewById(R.id.closeT);
        }
    }
}
