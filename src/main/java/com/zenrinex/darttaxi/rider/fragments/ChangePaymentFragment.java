/*
 * Builds the payment screen view, marks the stored method, and then asks the server for the
 * rider's credit. The cash tile is live at once; the credit tile gets its click listener only when
 * a 200 response with a body arrives, and which listener it gets depends on the amount. Every
 * choice goes through setPaymentMethod, which redraws the tiles before handing the value to
 * SetPaymentMethodTask, so the screen changes before the store finishes.
 */
package com.zenrinex.darttaxi.rider.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.zenrinex.darttaxi.rider.AsyncTasks.SetPaymentMethodTask;
import com.zenrinex.darttaxi.rider.R;
import com.zenrinex.darttaxi.rider.Utils.RetrofitUtils;
import com.zenrinex.darttaxi.rider.activities.AppActivity;
import com.zenrinex.darttaxi.rider.models.RiderCreditRequest;
import com.zenrinex.darttaxi.rider.models.RiderCreditRespond;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The payment-method choice of ChangePaymentActivity as a fragment: cash (1) or credit (2), stored
 * as soon as a tile is tapped, with the rider's credit shown beside it. As on PaymentActivity,
 * credit needs a balance of at least 5 (else the insufficient-credit popup), known once it loads.
 */
public class ChangePaymentFragment extends Fragment {
    private Context mContext;
    ConstraintLayout constCash, constCredit;
    ImageView selectCash, selectCard;
    TextView creditNumber;

    public static ChangePaymentFragment newInstance() {
        return new ChangePaymentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_payment, container, false);
        // mContext is the host activity, used later for the toasts and the insufficient-credit
        // dialog.
        mContext = getActivity();

        constCash = view.findViewById(R.id.constCash);
        constCredit = view.findViewById(R.id.constCredit);
        selectCash = view.findViewById(R.id.selectCash);
        selectCard = view.findViewById(R.id.selectCard);
        creditNumber = view.findViewById(R.id.creditNumber);

        // The tiles first show the method already stored, before any tap or server reply.
        showSelected(AppActivity.getInstance().getDbHelper().getPaymentMethod());
        constCash.setOnClickListener(v -> setPaymentMethod(1));

        new RetrofitUtils().getClient().riderCredit(new RiderCreditRequest(getString(R.string.api_key),
                Integer.valueOf(AppActivity.getInstance().getDbHelper().getUserId()))).enqueue(new Callback<RiderCreditRespond>() {
            @Override
            public void onResponse(Call<RiderCreditRespond> call, Response<RiderCreditRespond> response) {
                // Until this branch runs, tapping the credit tile does nothing; on a non-200 code,
                // a missing body or a failure the tile gets no listener at all.
                if (response.code() == 200 && response.body() != null) {
                    creditNumber.setText("$ " + String.format(Locale.getDefault(), "%.2f", response.body().getCredit()));
                    // The check uses the unrounded amount: 4.999 shows as "$ 5.00" yet is below 5,
                    // so the tile opens the insufficient-credit popup, while 5.0 selects credit
                    // (2).
                    constCredit.setOnClickListener(response.body().getCredit() < 5 ? v -> insufficientCredit() : v -> setPaymentMethod(2));
                } else {
                    Toast.makeText(mContext, "error", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<RiderCreditRespond> call, Throwable t) {
                Toast.makeText(mContext, "Failed to connect to server..", Toast.LENGTH_SHORT).show();
            }
        });
        return view;
    }

    private void setPaymentMethod(int selectedPayment) {
        showSelected(selectedPayment);
        // THREAD_POOL_EXECUTOR lets tasks from quick successive taps run in parallel, so they may
        // finish in any order.
        new SetPaymentMethodTask(String.valueOf(selectedPayment)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void insufficientCredit() {
        View popup = getLayoutInflater().inflate(R.layout.popup_insufficient_credit, null);
        // The dialog stays cancellable, so the back button closes it with the method unchanged.
        AlertDialog dialog = new AlertDialog.Builder(mContext).setView(popup).create();
        // Use cash stores cash (1) and redraws the tiles before the popup closes.
        popup.findViewById(R.id.btUseCash).setOnClickListener(v -> {
            setPaymentMethod(1);
            dialog.dismiss();
        });
        dialog.show();
    }

    // 1 = cash, 2 = credit; any other value leaves both tiles as the layout draws them.
    private void showSelected(int selectedPayment) {
        if (selectedPayment == 1 || selectedPayment == 2) {
            // Example: for 2 the cash tile is unpressed with the grey marker and the credit tile
            // is pressed with the green one.
            constCash.setPressed(selectedPayment == 1);
            constCredit.setPressed(selectedPayment == 2);
            selectCash.setBackgroundResource(selectedPayment == 1 ? R.drawable.choosegreen : R.drawable.choosegrey);
            selectCard.setBackgroundResource(selectedPayment == 2 ? R.drawable.choosegreen : R.drawable.choosegrey);
        }
    }
}
