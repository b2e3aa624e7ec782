/*
 * Shows a promotion popup with a title, a description and a remote image, all passed in as
 * arguments. "Check it out" passes the stored action and website strings to the host activity
 * through DartPromoInterfaceListener, and the fragment does not interpret them. Close dismisses
 * the popup, and so do back press and outside touches. onAttach requires the host to implement the
 * listener interface, and onDetach clears it.
 */
package com.zenrinex.darttaxi.rider.DialogFragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.zenrinex.darttaxi.rider.Interface.DartPromoInterfaceListener;
import com.zenrinex.darttaxi.rider.R;

import java.util.Objects;

public class DartPromoDialogFragment extends DialogFragment {

    /**
     * These keys are written by newInstance and read back in onCreate, so each pair must use the
     * same constant.
     */
    private static final String ARG_PROMO_TITLE = "promoTitle";
    private static final String ARG_PROMO_DESCRIPTION = "promoDescription";
    private static final String ARG_PROMO_IMAGE_URL = "promoImageUrl";
    private static final String ARG_PROMO_ACTION = "promoAction";
    private static final String ARG_PROMO_WEBSITE = "promoWebsite";
    /**
     * Each field stays null if its argument was absent or passed as null. setText and Glide then
     * receive null.
     */
    private String mPromoTitle, mPromoDescription, mPromoImageUrl, mPromoAction, mPromoWebsite;
    private DartPromoInterfaceListener listener;

    public DartPromoDialogFragment() {
    }

    /**
     * Passing the values in the arguments Bundle keeps them across fragment recreation.
     */
    public static DartPromoDialogFragment newInstance(String title, String description, String imageUrl, String action, String website) {
        DartPromoDialogFragment promoFragment = new DartPromoDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PROMO_TITLE, title);
        args.putString(ARG_PROMO_DESCRIPTION, description);
        args.putString(ARG_PROMO_IMAGE_URL, imageUrl);
        args.putString(ARG_PROMO_ACTION, action);
        args.putString(ARG_PROMO_WEBSITE, website);
        promoFragment.setArguments(args);
        return promoFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPromoTitle = getArguments().getString(ARG_PROMO_TITLE);
            mPromoDescription = getArguments().getString(ARG_PROMO_DESCRIPTION);
            mPromoImageUrl = getArguments().getString(ARG_PROMO_IMAGE_URL);
            mPromoAction = getArguments().getString(ARG_PROMO_ACTION);
            mPromoWebsite = getArguments().getString(ARG_PROMO_WEBSITE);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        Objects.requireNonNull(getActivity());
        @SuppressLint("InflateParams") View promoView = getActivity().getLayoutInflater().inflate(R.layout.popup_promo, null);
        builder.setView(promoView);
        TextView tvPromoTitle, tvPromoDescription;
        ImageView ivPromoImage;
        Button btCheckIt, btClose;

        tvPromoTitle = promoView.findViewById(R.id.tvTitle);
        tvPromoDescription = promoView.findViewById(R.id.promo);
        ivPromoImage = promoView.findViewById(R.id.ivPromo);
        btCheckIt = promoView.findViewById(R.id.btCheck);
        btClose = promoView.findViewById(R.id.btClose);

        tvPromoTitle.setText(mPromoTitle);
        tvPromoDescription.setText(mPromoDescription);
        btCheckIt.setText(getString(R.string.check_it_out));
        btClose.setText(getString(R.string.close));
        // Glide is bound to this fragment, so the image request follows the fragment's lifecycle.
        // The URL is loaded as given.
        Glide.with(this).load(mPromoImageUrl).into(ivPromoImage);

        btClose.setOnClickListener(v -> dismiss());
        // This button does not dismiss the popup itself. Closing after the click is left to the
        // host.
        btCheckIt.setOnClickListener(v -> gotoPromo());

        AlertDialog promoDialog = builder.create();
        // These set the dialog object, not the fragment. The fragment's own cancelable flag is
        // left at its default.
        promoDialog.setCancelable(true);
        promoDialog.setCanceledOnTouchOutside(true);
        // requireNonNull throws at once if the dialog has no window, before the transparent
        // background is applied.
        Objects.requireNonNull(promoDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return promoDialog;
    }

    private void gotoPromo() {
        // Clicks after detach are dropped because the listener has been cleared.
        if (this.listener == null) return;
        listener.onPromoClicked(this.mPromoAction, this.mPromoWebsite);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity must implement DartPromoInterfaceListener, otherwise attaching throws
        // a RuntimeException naming the host.
        if (context instanceof DartPromoInterfaceListener) {
            listener = (DartPromoInterfaceListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement DartPromoInterfaceListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener avoids keeping a reference to the detached activity.
        listener = null;
    }
}
