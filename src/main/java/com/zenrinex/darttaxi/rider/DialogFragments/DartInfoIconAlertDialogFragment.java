/*
 * Shows an information popup whose whole layout is chosen by the caller through a layout resource
 * id. The layout id picks one of two title images, which Glide loads into the header. The close
 * control dismisses the popup, and the web link opens an external page and then dismisses.
 */
package com.zenrinex.darttaxi.rider.DialogFragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.zenrinex.darttaxi.rider.R;

import java.util.Objects;

public class DartInfoIconAlertDialogFragment extends DialogFragment implements View.OnClickListener {

    private static String ARG_LAYOUT_ID = "layoutId";
    /**
     * This is read from the arguments. getInt returns 0 if the key is absent.
     */
    private int mLayoutId;
    private Button btClose;
    private TextView tvWebRef;

    public DartInfoIconAlertDialogFragment() {
    }

    public static DartInfoIconAlertDialogFragment newInstance(int layoutId) {
        DartInfoIconAlertDialogFragment fragment = new DartInfoIconAlertDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_LAYOUT_ID, layoutId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mLayoutId = getArguments().getInt(ARG_LAYOUT_ID);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        Objects.requireNonNull(getActivity());
        // The caller's layout must contain the closeT, webRef and imgTitle views, because each is
        // looked up and used without a null check.
        @SuppressLint("InflateParams") View vTitle = getActivity().getLayoutInflater().inflate(mLayoutId, null);
        builder.setView(vTitle);
        btClose = vTitle.findViewById(R.id.closeT);
        tvWebRef = vTitle.findViewById(R.id.webRef);
        ImageView ivTitle = vTitle.findViewById(R.id.imgTitle);

        int resId = 0;
        // Any layout other than the two listed leaves resId at 0 when it is handed to Glide.
        switch (this.mLayoutId) {
            case R.layout.fare_dart_car_viewpager:
                resId = R.drawable.dart_img_title;
                break;
            case R.layout.fare_dart_xl_viewpager:
                resId = R.drawable.dart_imgxl_title;
                break;
        }
        Glide.with(getActivity()).load(resId).into(ivTitle);
        AlertDialog titleDialog = builder.create();

        // The dialog is not cancelable and ignores outside touches, so it closes only through its
        // own controls.
        setCancelable(false);
        titleDialog.setCanceledOnTouchOutside(false);

        btClose.setOnClickListener(this);
        tvWebRef.setOnClickListener(this);

        return titleDialog;

    }

    @Override
    public void onClick(View v) {
        // The webRef case falls through to default, which only breaks, so the outcome is the same
        // as having its own break.
        switch (v.getId()) {
            case R.id.closeT:
                dismiss();
                break;
            case R.id.webRef:
                gotoWebRef();
            default:
                break;
        }
    }

    private void gotoWebRef() {
        // An ACTION_VIEW intent with a web URI lets the system pick an app to open the page. The
        // popup then dismisses itself.
        Intent openWeb = new Intent(Intent.ACTION_VIEW);
        openWeb.setData(Uri.parse("https://www.taxi-company.example/"));
        startActivity(openWeb);
        dismiss();
    }

}
