/*
 * Shows a ride cancellation dialog in which the rider picks a reason from a spinner, or types one
 * when the last entry is picked, and then confirms. The chosen reason lives in cancelReasonString,
 * which the spinner callback and the text watcher fill in and cancelRide reads. Depending on the
 * upcoming flag, cancelRide starts one of two background API tasks, handing each a weak reference
 * to this fragment. cancelRideResponse takes a status and, on 200, logs the action and tells the
 * host activity. Closing the dialog cancels any task still running.
 */
package com.zenrinex.darttaxi.rider.DialogFragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zenrinex.darttaxi.rider.AsyncTasks.LogActionApiTask;
import com.zenrinex.darttaxi.rider.AsyncTasks.RideCancelApiTask;
import com.zenrinex.darttaxi.rider.AsyncTasks.UpcomingCancelApiTask;
import com.zenrinex.darttaxi.rider.Interface.CancelDialogInterface;
import com.zenrinex.darttaxi.rider.R;
import com.zenrinex.darttaxi.rider.activities.AppActivity;
import com.zenrinex.darttaxi.rider.adapters.CustomReasonAdapter;
import com.google.firebase.iid.FirebaseInstanceId;

import java.lang.ref.WeakReference;
import java.util.Objects;

/**
 * The fragment is itself the click listener for both buttons and the selection listener for the
 * spinner, so onClick and onItemSelected switch on the view id and the position.
 */
public class CancelRideDialogFragment extends DialogFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * These keys are shared by newInstance and onCreate, so the two must stay in step.
     */
    private static final String ARG_ISUPCOMING = "isUpcoming";
    private static final String ARG_USERID = "userId";
    private static final String ARG_QUOTEID = "quoteId";
    private String mUserId;
    private String mQuoteId;
    private boolean mIsUpcoming;
    private Button btGoBack, btProceedCancel;
    private EditText etCancelReason;
    /**
     * This stays null until a reason is chosen, and cancelRide refuses to proceed while it is
     * null.
     */
    private String cancelReasonString;
    /**
     * This watcher is attached only when the free-text entry is selected.
     */
    private TextWatcher watchReason;
    private CancelDialogInterface mListener;
    /**
     * The running tasks are kept here so that stopAllTasks can cancel them when the dialog closes.
     */
    private RideCancelApiTask cancelApiTask;
    private UpcomingCancelApiTask upcomingCancelApiTask;
    private CustomReasonAdapter cancelReasonAdapter;

    public CancelRideDialogFragment() {
    }

    /**
     * Hosts should create the fragment through this factory: the values travel in the arguments
     * Bundle, so they survive the fragment being recreated.
     */
    public static CancelRideDialogFragment newInstance(String userId, String quoteId, boolean isUpcoming) {
        CancelRideDialogFragment fragment = new CancelRideDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_USERID, userId);
        args.putString(ARG_QUOTEID, quoteId);
        boolean bBool = false;
        // The ternary returns isUpcoming unchanged: false gives false, and true gives true.
        boolean bValue = (isUpcoming == bBool) ? bBool : !bBool;
        args.putBoolean(ARG_ISUPCOMING, bValue);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When there are no arguments, the ids stay null and the flag stays false.
        if (getArguments() != null) {
            mUserId = getArguments().getString(ARG_USERID);
            mQuoteId = getArguments().getString(ARG_QUOTEID);
            mIsUpcoming = getArguments().getBoolean(ARG_ISUPCOMING);
        }
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The view is inflated with no parent because the AlertDialog supplies its own container.
        @SuppressLint("InflateParams") View cancelView = requireActivity().getLayoutInflater().inflate(R.layout.popup_cancel, null);
        builder.setView(cancelView);
        btGoBack = cancelView.findViewById(R.id.btGoBack);
        btProceedCancel = cancelView.findViewById(R.id.btProceedCancel);
        etCancelReason = cancelView.findViewById(R.id.etComm);
        Spinner cancelReasonSpinner = cancelView.findViewById(R.id.spinSelection);

        // The custom-reason box stays hidden until the last spinner entry is chosen.
        etCancelReason.setVisibility(View.GONE);
        cancelReasonAdapter = new CustomReasonAdapter(getActivity(), R.layout.custom_dropdownlistitem_layout);
        String[] cancelList = getResources().getStringArray(R.array.cancel_reason);
        cancelReasonAdapter.addAll(cancelList);
        cancelReasonSpinner.setOnItemSelectedListener(this);
        cancelReasonSpinner.setAdapter(cancelReasonAdapter);
        // This selects the index equal to the adapter count, which onItemSelected treats as the
        // "nothing chosen yet" state: proceed is hidden and disabled.
        cancelReasonSpinner.setSelection(cancelReasonAdapter.getCount());

        btProceedCancel.setOnClickListener(this);
        btGoBack.setOnClickListener(this);

        // When the text is blank, the proceed button is disabled and hidden and go-back is shown
        // with an error prompt. When there is text, the two buttons swap and the text becomes the
        // reason.
        watchReason = new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (etCancelReason.getText().toString().isEmpty()) {
                    btProceedCancel.setEnabled(false);
                    btProceedCancel.setVisibility(View.INVISIBLE);
                    btGoBack.setVisibility(View.VISIBLE);
                    cancelReasonString = etCancelReason.getText().toString();
                    etCancelReason.setError(requireActivity().getString(R.string.prompt_cancel_custom_reason));
                } else {
                    etCancelReason.setError(null);
                    btProceedCancel.setEnabled(true);
                    cancelReasonString = etCancelReason.getText().toString();
                    btProceedCancel.setVisibility(View.VISIBLE);
                    btGoBack.setVisibility(View.INVISIBLE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };
        AlertDialog cancelDialog = builder.create();
        // The dialog is not cancelable and ignores outside touches, so only the two buttons, or a
        // call to dismiss, can close it.
        setCancelable(false);
        cancelDialog.setCanceledOnTouchOutside(false);
        Objects.requireNonNull(cancelDialog.getWindow());
        // A transparent window background lets the inflated layout draw its own shape instead of
        // the default dialog frame.
        cancelDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return cancelDialog;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity must implement CancelDialogInterface, otherwise attaching throws,
        // because cancelRideResponse reports success through it.
        if (context instanceof CancelDialogInterface) {
            mListener = (CancelDialogInterface) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement CancelDialogInterface");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The host reference is cleared so the fragment does not hold the activity after it
        // detaches. cancelRideResponse checks for this null.
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btProceedCancel) {
            cancelRide();
        } else if (v.getId() == R.id.btGoBack) {
            dismiss();
        }
    }

    private void cancelRide() {
        // This guard catches a tap before any reason has been chosen.
        if (cancelReasonString == null) {
            Toast.makeText(getActivity(), requireActivity().getString(R.string.prompt_cancel_reason), Toast.LENGTH_SHORT).show();
            return;
        }
        if (mIsUpcoming) {
            // mQuoteId must be a numeric string, because Integer.parseInt throws
            // NumberFormatException otherwise. The weak reference lets the task reach the fragment
            // without keeping it alive.
            upcomingCancelApiTask = new UpcomingCancelApiTask(new WeakReference<>(this), mUserId, Integer.parseInt(mQuoteId), cancelReasonString);
            upcomingCancelApiTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            String platformBookingToken = "";
            cancelApiTask = new RideCancelApiTask(new WeakReference<>(this), mUserId, Integer.parseInt(mQuoteId), cancelReasonString, platformBookingToken);
            cancelApiTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The second-to-last position by count opens free text entry. For example, with a count of
        // 5, position 4 shows the text box, position 5 is the initial empty state, and positions 0
        // to 3 take their reason straight from the adapter.
        if (position == parent.getCount() - 1) {
            btProceedCancel.setEnabled(false);
            btProceedCancel.setVisibility(View.INVISIBLE);
            btGoBack.setVisibility(View.VISIBLE);
            etCancelReason.setVisibility(View.VISIBLE);
            etCancelReason.addTextChangedListener(watchReason);
            Toast.makeText(getActivity(), requireActivity().getString(R.string.prompt_cancel_reason), Toast.LENGTH_LONG).show();
        } else if (position == parent.getCount()) {
            btProceedCancel.setEnabled(false);
            btProceedCancel.setVisibility(View.INVISIBLE);
            etCancelReason.setVisibility(View.GONE);
        } else {
            btProceedCancel.setEnabled(true);
            btProceedCancel.setVisibility(View.VISIBLE);
            btGoBack.setVisibility(View.INVISIBLE);
            etCancelReason.setVisibility(View.GONE);
            btProceedCancel.setBackgroundResource(R.color.colorRedbutton);
            btProceedCancel.setTextColor(getResources().getColor(R.color.colorWhite));
            // A fixed reason makes proceed usable at once and styles it red on white.
            cancelReasonString = cancelReasonAdapter.getItem(position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // When nothing is selected, proceed is disabled and the text box is hidden, the same as
        // the initial state.
        btProceedCancel.setEnabled(false);
        btProceedCancel.setVisibility(View.INVISIBLE);
        etCancelReason.setVisibility(View.GONE);
    }

    /**
     * cancel(true) interrupts the task if it is running. The null checks cover the case where only
     * one kind of task, or neither, was ever started.
     */
    private void stopAllTasks() {
        if (cancelApiTask != null) {
            cancelApiTask.cancel(true);
        }
        if (upcomingCancelApiTask != null) {
            upcomingCancelApiTask.cancel(true);
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Dismissing for any reason stops the outstanding API calls.
        stopAllTasks();
    }

    /**
     * This takes an HTTP-style status code. Only 200 has an effect, and any other value does
     * nothing.
     */
    public void cancelRideResponse(int status) {
        if (mListener == null) {
            Toast.makeText(getActivity(), "listener is null", Toast.LENGTH_SHORT).show();
            return;
        }
        if (status == 200) {
            // The log line joins an id label with the quote id, for example "Quote Id: " plus "42"
            // gives "Quote Id: 42", along with the product label and " cancel ride". It is sent
            // with the api key and the Firebase token.
            String[] params = new String[]{
                    getString(R.string.api_key),
                    FirebaseInstanceId.getInstance().getToken(),
                    AppActivity.getInstance().getLogContent(getIdType().concat(mQuoteId), getProductType().concat(" cancel ride"))
            };
            new LogActionApiTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
            // The success callback runs after the logging task has been queued, without waiting
            // for it to finish.
            mListener.onCancelSuccess(status);
        }
    }

    /**
     * The label is chosen by mIsUpcoming, so it matches the id label that getIdType picks.
     */
    private String getProductType() {
        if (mIsUpcoming) return "(Dart Car - Upcoming)";
        else return "(Dart Car - On Demand)";
    }

    private String getIdType() {
        if (mIsUpcoming) return "Trip Id: ";
        else return "Quote Id: ";
    }
}
