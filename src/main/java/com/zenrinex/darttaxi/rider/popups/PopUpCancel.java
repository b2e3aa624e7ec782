/*
 * Activity that shows the popup_cancel layout as its content and adds no behaviour beyond the
 * AppCompatActivity lifecycle.
 */
package com.zenrinex.darttaxi.rider.popups;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenrinex.darttaxi.rider.R;

public class PopUpCancel extends AppCompatActivity {

    TextView tvTitle;
    TextView tvNote;
    TextView tvNote1;
    TextView tvNote2;
    TextView tvNote3;
    EditText etComm;
    Button btCancelRide;
    Button btDismiss;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, which the Activity lifecycle requires before the content view
        // is set.
        setContentView(R.layout.popup_cancel);
    }
}
