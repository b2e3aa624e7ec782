/*
 * Shows a two-button confirmation popup and reports the choice to the host activity through
 * DartChangeProductInterface. Cancel calls onReset and Proceed calls onChangeToXL, and each then
 * dismisses the dialog. The host must implement the interface, which onAttach enforces and
 * onDetach clears. When the host is detached, a tap does nothing at all.
 */
package com.zenrinex.darttaxi.rider.DialogFragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zenrinex.darttaxi.rider.Interface.DartChangeProductInterface;
import com.zenrinex.darttaxi.rider.R;

import java.util.Objects;

public class DartShowRedirectToXL extends DialogFragment {

    /**
     * Host callback, valid only between onAttach and onDetach.
     */
    private DartChangeProductInterface listener;

    /**
     * No arguments are needed, so newInstance just returns a fresh instance.
     */
    public static DartShowRedirectToXL newInstance() { return new DartShowRedirectToXL(); }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflated with no parent because the builder attaches the view to the dialog.
        View v = getActivity().getLayoutInflater().inflate(R.layout.popup_use_xl, null);

        builder.setView(v);
        Button btCancel = v.findViewById(R.id.btCancel);
        Button btProceed = v.findViewById(R.id.btProceedXL);

        btCancel.setOnClickListener(
                view -> onCancel()
        );
        btProceed.setOnClickListener(
                view -> onProceed()
        );

        AlertDialog alertDialog = builder.create();
        // Back or a tap outside closes the dialog without calling either listener method, because
        // the private onCancel below takes no parameters and is not DialogFragment's
        // onCancel(DialogInterface).
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);
        // A transparent window background shows only the layout's own shape; requireNonNull fails
        // fast if there is no window.
        Objects.requireNonNull(alertDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return alertDialog;
    }

    /**
     * Calls listener's onReset()
     * Dismisses the dialog
     */
    private void onCancel() {
        // Without a host the callback is skipped and so is dismiss, so the dialog stays open.
        if (listener == null)
            return;

        listener.onReset();
        dismiss();
    }

    /**
     * Calls listener's onChangeToXL()
     * Dismisses the dialog
     */
    private void onProceed() {
        if (listener == null)
            return;

        // The host is notified before dismiss, so it handles the choice while the dialog is still
        // showing.
        listener.onChangeToXL();
        dismiss();
    }

    /**
     * Sets the listener to the passed interface.
     * Throws RuntimeException if context doesn't implement DartChangeProductInterface
     *
     * @param context The context of the parent activity
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that does not implement the interface fails here instead of later on a tap.
        if (!(context instanceof DartChangeProductInterface)) {
            throw new RuntimeException(context.toString()
                    + " must implement DartChangeProductInterface");
        }
        listener = (DartChangeProductInterface) context;
    }

    /**
     * Nullifies listener
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference lets the detached activity be released and makes later taps do
        // nothing.
        listener = null;
    }
}
