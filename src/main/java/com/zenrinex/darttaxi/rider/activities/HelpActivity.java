/*
 * Shows the rider's help screen. Links open the terms, privacy and tariff pages in another app,
 * and support can be reached through a dial action or a prefilled mail draft. A FAQ page opens
 * inside the screen. onCreate binds the views and wires each click listener. The FAQ box and the
 * close button share the webview and the bgBlack overlay, which they show and hide together. The
 * navigation methods start other activities and pair each start with a Bungee slide animation.
 */
package com.zenrinex.darttaxi.rider.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zenrinex.darttaxi.rider.R;
import com.zenrinex.darttaxi.rider.Utils.DartTextUtils;

import spencerstudios.com.bungeelib.Bungee;

public class HelpActivity extends CustomActivity {

    private Context mContext;
    private ActionBarDrawerToggle mToggle;
    EditText editBoxIn;
    ConstraintLayout feederBox, bgBlack;
    TextView EmailSupportBox, callSupportBox, tncBox, tvNavTitle, creditNumberNav, tvEmail;
    TextView PPBox, BTTariff, Iframe, faqBox;
    ImageButton ibBack;
    ImageView ivProfilePic;
    Button btClose, buttonEmail, buttonPhone;
    WebView webview;
    int selectedPayment = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        mContext = HelpActivity.this;

        tvNavTitle = findViewById(R.id.mainHeader);
        Typeface fontBold = DartTextUtils.setFontMuliSemiBold();
        tvNavTitle.setTypeface(fontBold);

        tncBox = findViewById(R.id.tncBox);
        Typeface fontLight = DartTextUtils.setFontMuliLight();
        tncBox.setTypeface(fontLight);
        tncBox.setOnClickListener(v -> gotoWebsite());

        PPBox = findViewById(R.id.PPBox);
        fontLight = DartTextUtils.setFontMuliLight();
        PPBox.setTypeface(fontLight);
        PPBox.setOnClickListener(v -> gotoWebsite1());

        BTTariff = findViewById(R.id.BTTariff);
        fontLight = DartTextUtils.setFontMuliLight();
        BTTariff.setTypeface(fontLight);
        BTTariff.setOnClickListener(v -> gotoWebsite2());

        EmailSupportBox = findViewById(R.id.EmailSupportBox);
        callSupportBox = findViewById(R.id.callSupportBox);

        callSupportBox.setOnClickListener(v -> {
            // ACTION_VIEW with a tel: URI opens the dialer with the number filled in but does not
            // place the call, so no call permission is needed.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + "+15550100"));
            intent.setData(Uri.parse("tel:" + "+15550100"));
            Bungee.slideLeft(mContext);
            startActivity(intent);
        });

        EmailSupportBox.setOnClickListener(v -> {

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("plain/text");

            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@rideco.example"});

            intent.putExtra(Intent.EXTRA_SUBJECT, "Assistance required.");
            intent.putExtra(Intent.EXTRA_TEXT, "Dear Rideco, ");

            // Binding the intent to one package skips the app chooser, so only that mail app can
            // take it; recipient, subject and opening text arrive prefilled.
            intent.setPackage("com.google.android.gm");

            Bungee.slideLeft(mContext);
            startActivity(intent);
        });

        faqBox = findViewById(R.id.faqBox);
        webview = findViewById(R.id.webview);
        bgBlack = findViewById(R.id.bgBlack);

        // The listener reads btClose only when tapped, after onCreate has assigned it further
        // down, so the later lookup order works.
        faqBox.setOnClickListener(v -> {
            webview.getSettings().setJavaScriptEnabled(true); // enable javascript

            // A plain WebViewClient makes links load inside the webview instead of being handed to
            // a browser; each tap reloads the FAQ page from the start.
            webview.setWebViewClient(new WebViewClient());
            webview.loadUrl("https://www.rideco.example/faqs-1");
            btClose.setVisibility(View.VISIBLE);
            webview.setVisibility(View.VISIBLE);

            bgBlack.setVisibility(View.VISIBLE);

        });

        btClose = findViewById(R.id.btClose);
        // Hiding the button, the webview and the dark overlay returns the screen to the list; the
        // page stays loaded until the next FAQ tap reloads it.
        btClose.setOnClickListener(v -> {
            btClose.setVisibility(View.GONE);
            webview.setVisibility(View.GONE);

            webview.setVisibility(View.GONE);
            bgBlack.setVisibility(View.GONE);


        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        System.out.println("Sidebar:" + item.getItemId());
        if (mToggle.onOptionsItemSelected(item))
            return true;

        return super.onOptionsItemSelected(item);
    }

    /**
     * Each gotoWebsite method hands one fixed page address to whatever app handles ACTION_VIEW for
     * web links, leaving this screen on the back stack.
     */
    public void gotoWebsite() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://www.rideco.example/terms/"));
        Bungee.slideLeft(mContext);
        startActivity(intent);
    }

    public void gotoWebsite1() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://www.rideco.example/privacy-policy/"));
        Bungee.slideLeft(mContext);
        startActivity(intent);
    }

    public void gotoWebsite2() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://www.rideco.example/taxitariff/"));
        Bungee.slideLeft(mContext);
        startActivity(intent);
    }

    /**
     * The View parameter fits the signature a layout onClick handler needs; the view itself is
     * unused.
     */
    public void gotoProfile(View view){
        Intent intent = new Intent(HelpActivity.this, ProfileActivity.class);
        startActivity(intent);
    }

    /**
     * Starts a fresh PickupActivity rather than finishing this one, so this screen stays beneath
     * it on the back stack; slideRight after the start gives the backward-looking animation.
     */
    public void gotoPrevious(View view){
        Intent intent = new Intent(mContext, PickupActivity.class);
        startActivity(intent);
        Bungee.slideRight(mContext);
    }

    @Override
    public void onBackPressed(){
        // super finishes the activity first, and the slide then applies to that closing
        // transition.
        super.onBackPressed();
        Bungee.slideRight(mContext);
    }
}
