/*
 * Shows one promotion's title, posting date, description and image, all read from the launching
 * intent's extras under the keys title, date_created, description and image_url. Glide loads the
 * image URL and centre-crops it into the view. The previous button reopens PromoActivity and
 * finishes, and the back key just finishes with a slide-right animation.
 */
package com.zenrinex.darttaxi.rider.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zenrinex.darttaxi.rider.R;

import spencerstudios.com.bungeelib.Bungee;

public class PromoDetailsActivity extends CustomActivity {

    TextView tvtitle;
    TextView tvDate;
    TextView tvDescription;
    TextView tvNavTitle;
    ImageView imageView4;

    private Context mContext;
    Bundle bundle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo_details);

        mContext = this;
        // Requires extras. This local shadows the bundle field, which stays null.
        final Bundle bundle = getIntent().getExtras();
        Typeface muli_regular= Typeface.createFromAsset(getAssets(), "fonts/Muli-Regular.ttf");
        Typeface muli_light= Typeface.createFromAsset(getAssets(), "fonts/Muli-Light.ttf");
        Typeface muli_semibold= Typeface.createFromAsset(getAssets(), "fonts/Muli-SemiBold.ttf");

        tvNavTitle = findViewById(R.id.mainHeader);
        tvNavTitle.setTypeface(muli_semibold);

        tvtitle = findViewById(R.id.tvtitle);
        tvtitle.setTypeface(muli_regular);
        tvtitle.setText(bundle.getString("title"));

        tvDate = findViewById(R.id.tv2);
        tvDate.setTypeface(muli_light);
        // A missing date_created key is concatenated as the text null, giving "Posted on null".
        tvDate.setText("Posted on "+bundle.getString("date_created"));

        tvDescription = findViewById(R.id.tv3);
        tvDescription.setTypeface(muli_regular);
        tvDescription.setText(bundle.getString("description"));

        imageView4 = findViewById(R.id.imageView4);
        RequestOptions options = new RequestOptions()
                .centerCrop();

        Glide
                .with(mContext)
                .load(bundle.getString("image_url"))
                .apply(options)
                .into(imageView4);


    }



    public void gotoPrevious(View view){
        startActivity(new Intent( mContext, PromoActivity.class));
        Bungee.slideRight(mContext);
        finish();
    }

    public void gotoProfile(View view){
        startActivity(new Intent( mContext, ProfileActivity.class));
    }

    @Override
    public void onBackPressed() {
        // super returns to whatever is below this screen on the back stack; nothing new is started
        // here.
        super.onBackPressed();
        Bungee.slideRight(mContext);
        finish();
    }
}
