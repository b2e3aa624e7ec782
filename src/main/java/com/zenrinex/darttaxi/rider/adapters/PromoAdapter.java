/*
 * Binds PromoResponse items to RecyclerView rows that show a title and a centre-cropped image
 * loaded with Glide. Tapping the image opens PromoDetailsActivity with a slide-left transition.
 * The description and creation date are not displayed in the row. They are stored on the
 * ViewHolder so the click handler can pass them on, together with the title and the image URL.
 */
package com.zenrinex.darttaxi.rider.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zenrinex.darttaxi.rider.R;
import com.zenrinex.darttaxi.rider.activities.PromoDetailsActivity;
import com.zenrinex.darttaxi.rider.models.PromoResponse;

import java.util.List;

import spencerstudios.com.bungeelib.Bungee;

public class PromoAdapter extends RecyclerView.Adapter<PromoAdapter.ViewHolder> {

    private Context context;
    private List<PromoResponse> promoItems;

    public PromoAdapter(List<PromoResponse> promoItems, Context context) {
        this.promoItems = promoItems;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.promo_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        PromoResponse items = promoItems.get(position);

        // Stored on the holder and read at tap time, so the click sends whatever this holder was
        // last bound to.
        viewHolder.date_created = items.getDate_created();
        viewHolder.tvTitle.setText(items.getTitle());
        viewHolder.description = items.getDescription();


        RequestOptions requestOptions = new RequestOptions()
                .centerCrop();

        // Glide loads the image asynchronously into the holder's ImageView; a new load into the
        // same view replaces the earlier request when a row is recycled.
        Glide.with(context).load(items.getImage_url()).apply(requestOptions).into(viewHolder.imView);

        viewHolder.imView.setOnClickListener(v -> {
            Intent intent = new Intent(context, PromoDetailsActivity.class);
            // The title is read back from the TextView at tap time rather than from the item.
            intent.putExtra("title", viewHolder.tvTitle.getText().toString());
            intent.putExtra("description", viewHolder.description);
            intent.putExtra("date_created", viewHolder.date_created);
            // The image URL comes from the item captured by the lambda, the one bound when this
            // listener was set.
            intent.putExtra("image_url", items.getImage_url());
            context.startActivity(intent);
            Bungee.slideLeft(context);
        });
    }

    @Override
    public int getItemCount() {
        // The list given to the constructor must be non-null, since its size is read directly.
        return promoItems.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvTitle, tvDesc;
        ImageView imView;
        String description, date_created;

        public ViewHolder(View itemView) {
            super(itemView);

            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvDesc = itemView.findViewById(R.id.tvDesc);
            imView = itemView.findViewById(R.id.imageView3);
        }
    }
}
