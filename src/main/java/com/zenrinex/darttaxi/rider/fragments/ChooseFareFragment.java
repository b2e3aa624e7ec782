/*
 * Shows a fare-choice popup and reports the rider's pick to the host activity as a string.
 * showDialog builds a standalone Dialog from the popup layout and fills in the formatted fares and
 * arrival times. It also wires the option tiles so that touching one records it in selectedOption
 * and marks it pressed. Proceed starts a Timer whose task posts back through mTimerHandler, turns
 * selectedOption into a fare key, hands the key to dataPasser and dismisses the popup. The info
 * icon opens showInfo, a second dialog with a horizontally paged list, while onCreateView only
 * inflates the same layout and sets fonts when the fragment itself is shown.
 */
package com.zenrinex.darttaxi.rider.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrinex.darttaxi.rider.R;
import com.zenrinex.darttaxi.rider.adapters.RecyclerViewAdapter;
import com.zenrinex.darttaxi.rider.services.CirclePagerIndicatorDecoration;
import com.github.ybq.android.spinkit.SpinKitView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class ChooseFareFragment extends DialogFragment {
    private AlertDialog alertDialog;
    /**
     * Created on the thread that constructs the fragment. Work posted from the Timer's background
     * thread therefore runs on that thread's looper, not on the timer thread.
     */
    private Handler mTimerHandler = new Handler();
    private ConstraintLayout bgBlack;
    private TextView chooseFareMainTv, taxiMeterTv,estTv, priceNumTv, cancelBtn,proceedBtn, aroundNumTv;
    private Timer mTimer1;
    private TimerTask mTt1;
    private boolean disabled = true;
    Bundle mBundle;
    /**
     * 0 means nothing is chosen. The tiles set 2 for useDart, 3 for useAround, 4 for useXL and 5
     * for useStl, and the proceed task maps each value to the key it passes on.
     */
    private int selectedOption = 0;
    int taxi = 1;
    int car = 2;
    boolean clicked = false;
    private String source;
    /**
     * Set in both onAttach and showDialog, so showDialog can report a choice even on an instance
     * that was never attached.
     */
    private OnDataPass dataPasser;
    private Context mContext;

    /**
     * The cast throws ClassCastException if the host activity does not implement OnDataPass.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        dataPasser = (OnDataPass) activity;
    }

    /**
     * The host receives one fare key per completed choice, such as "dart" or "stl".
     */
    public interface OnDataPass {
        public void onDataPass(String data);
    }

    /**
     * Everything is built from the activity argument rather than from the fragment's own view.
     * type decides whether the struck-through prices show, logic1 decides which tile is
     * preselected, and time2 fills the "mins away" labels.
     */
    public void showDialog(Activity activity, Double meterFare, Double carFare, Double xlFare, Double aroundFare, Double discPriceCar,Double discPriceXL, int type, Double discPrice, int xlLimit, int useType, String time, String time2, int hideXL, int logic1, Double discRate){
        mContext = activity;
        dataPasser = (OnDataPass) activity;

        Typeface face = Typeface.createFromAsset(activity.getAssets(), "fonts/Muli-Light.ttf");
        Typeface faceB = Typeface.createFromAsset(activity.getAssets(), "fonts/Muli-Regular.ttf");
        Typeface faceItalic = Typeface.createFromAsset(activity.getAssets(), "fonts/Muli-Italic.ttf");

        final Dialog popup = new Dialog(activity);
        popup.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable while the popup is being built. After show() it is made cancelable and
        // closes on an outside touch.
        popup.setCancelable(false);

        popup.setContentView(R.layout.popup_choose_fare_option_b);

        // source is read only when arguments were supplied; otherwise it stays null.
        if (getArguments() != null){
            source = getArguments().getString("source");
        }


        final ConstraintLayout useStl = popup.findViewById(R.id.useStlBtn);
        final TextView normalPriceCarStl = popup.findViewById(R.id.discount_title_stl);
        final TextView discPriceStl1 = popup.findViewById(R.id.discPriceStl);
        final TextView discPriceStl2 = popup.findViewById(R.id.discPriceSt2);
        discPriceStl2.setPaintFlags(discPriceStl2.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        final TextView aroundTextTvStl = popup.findViewById(R.id.timeTv2Stl);

        //DART POPUP
        final ConstraintLayout useDart = popup.findViewById(R.id.useDartBtn);
        final TextView normalPriceCar = popup.findViewById(R.id.discount_title);
        final TextView normalPriceCarTv = popup.findViewById(R.id.normalPriceCar);
        final TextView discPrice1 = popup.findViewById(R.id.discPrice);
        final TextView discPrice2 = popup.findViewById(R.id.discPrice2);
        // Strike-through goes on the second price of each pair, the one shown only when type is 1.
        discPrice2.setPaintFlags(discPrice2.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        final TextView aroundTextTv = popup.findViewById(R.id.timeTv2);

        //XL POPUP
        final ConstraintLayout useXL = popup.findViewById(R.id.useDartXLBtn);
        final TextView normalPriceCarXL = popup.findViewById(R.id.discount_titleXL);
        final TextView discPriceXL1 = popup.findViewById(R.id.normalPriceXL);
        final TextView discPriceXL2 = popup.findViewById(R.id.discPriceXL);
        final TextView discPriceX3 = popup.findViewById(R.id.discPriceXL2);
        discPriceX3.setPaintFlags(discPriceX3.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        final TextView aroundTextTvXL = popup.findViewById(R.id.timeTvXL);
        //Around Dart POPUP
        final ConstraintLayout useAround = popup.findViewById(R.id.useDartAroundBtn);
        final TextView normalPriceAround = popup.findViewById(R.id.around_title);
        aroundNumTv = popup.findViewById(R.id.aroundPrice);
        final TextView aroundTextTvAround = popup.findViewById(R.id.aroundTv);


        if (type == 0){
            discPriceX3.setVisibility(View.GONE);
            discPrice2.setVisibility(View.GONE);
        } else {
            discPriceX3.setVisibility(View.VISIBLE);
            discPrice2.setVisibility(View.VISIBLE);
        }

        TextView chooseFareTv = popup.findViewById(R.id.chooseFareMainTv);
        TextView sampleTv = popup.findViewById(R.id.desc1);
        TextView sampleTv2 = popup.findViewById(R.id.desc3);
        ImageView surchargeDetails = popup.findViewById(R.id.discStar);
        ImageView infoBtn = popup.findViewById(R.id.infoIcon);
        TextView webRef = popup.findViewById(R.id.webRef);
        TextView surchargeTv = popup.findViewById(R.id.surchargeList);

        DecimalFormat df = new DecimalFormat("#.##");

        // Each fare is a dollar sign plus two decimals in the device locale. For example, 12.5
        // becomes "$12.50", or "$12,50" in a locale with a decimal comma.
        discPrice1.setText("$".concat(String.format(Locale.getDefault(),"%.2f", carFare)));
        discPrice2.setText("$".concat(String.format(Locale.getDefault(),"%.2f", discPriceCar)));
        discPriceXL2.setText("$".concat(String.format(Locale.getDefault(),"%.2f", xlFare)));
        discPriceX3.setText("$".concat(String.format(Locale.getDefault(),"%.2f", discPriceXL)));

        discPriceXL2.setTypeface(face);
        discPriceX3.setTypeface(face);
        normalPriceCar.setTypeface(faceItalic);
        normalPriceCarStl.setTypeface(faceItalic);
        normalPriceCarXL.setTypeface(faceItalic);
        chooseFareTv.setTypeface(faceB);
        discPrice1.setTypeface(face);
        discPrice2.setTypeface(face);
        discPriceStl1.setTypeface(face);
        discPriceStl2.setTypeface(face);
        aroundTextTv.setTypeface(face);
        aroundTextTvXL.setTypeface(face);
        aroundTextTvStl.setTypeface(face);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int viewHeight = displayMetrics.heightPixels;
        double viewWidth = displayMetrics.widthPixels * 1.0;

        // The popup is at least 310 px wide: a 300 px screen gives 310, while a 1080 px screen
        // keeps 1080.
        if (viewWidth < 310){
            viewWidth = 310;
        }


        disabled = true;



        // This check runs after the earlier one and decides the final state. Only type 1 shows the
        // struck-through prices, and any other value, including 0, hides them.
        if (type == 1){
            discPrice2.setVisibility(View.VISIBLE);
            discPriceX3.setVisibility(View.VISIBLE);
        } else {
            discPrice2.setVisibility(View.GONE);
            discPriceX3.setVisibility(View.GONE);
        }

        // logic1 == 1 shows the useStl tile and preselects it; any other value hides useStl and
        // preselects useDart. The click listener set here is what the delayed performClick
        // triggers, because the touch listeners below consume ordinary taps before a click can
        // form.
        if (logic1 == 1) {
            useStl.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    selectedOption = 5;
                    useStl.setPressed(true);
                    useDart.setPressed(false);
                    useXL.setPressed(false);
                    useAround.setPressed(false);
                }
            });
            useStl.setVisibility(View.VISIBLE);
            useDart.setBackgroundResource(R.drawable.choose_fare_taxi_anim2);
            // When showDialog runs on the main thread, the 100 ms delayed post lets the method
            // finish, including popup.show(), before the tile is selected.
            new Handler(Looper.getMainLooper()).postDelayed(useStl::performClick, 100);
        } else {
            useDart.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    selectedOption = 2;
                    useStl.setPressed(false);
                    useDart.setPressed(true);
                    useXL.setPressed(false);
                    useAround.setPressed(false);
                }
            });
            useStl.setVisibility(View.GONE);
            new Handler(Looper.getMainLooper()).postDelayed(useDart::performClick, 100);
        }

        // Each touch listener returns true, which consumes every event of the gesture. Selection
        // therefore happens on the first touch event, not on release. Each listener presses
        // exactly one tile and clears the other three, so the pressed state matches
        // selectedOption.
        useDart.setOnTouchListener((v, event) -> {
            selectedOption = 2;
            useStl.setPressed(false);
            useDart.setPressed(true);
            useXL.setPressed(false);
            useAround.setPressed(false);
            return true;
        });

        useAround.setOnTouchListener((v, event) -> {
            selectedOption = 3;
            useStl.setPressed(false);
            useDart.setPressed(false);
            useXL.setPressed(false);
            useAround.setPressed(true);
            return true;
        });
        useXL.setOnTouchListener((v, event) -> {
            selectedOption = 4;
            useStl.setPressed(false);
            useDart.setPressed(false);
            useXL.setPressed(true);
            useAround.setPressed(false);
            return true;
        });

        useStl.setOnTouchListener((v, event) -> {
            selectedOption = 5;
            useStl.setPressed(true);
            useDart.setPressed(false);
            useXL.setPressed(false);
            useAround.setPressed(false);
            return true;
        });


        //POPUP SPINNER
        SpinKitView spin_kit = popup.findViewById(R.id.spin_kit);
        // Invisible until proceed is tapped, then left visible while the timer waits.
        spin_kit.setVisibility(View.INVISIBLE);

        //CANCEL & PROCEED BTNs
        proceedBtn = popup.findViewById(R.id.proceedBtn);
        proceedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spin_kit.setVisibility(View.VISIBLE);

                // Any timer from an earlier tap is cancelled before a new one starts, so repeated
                // taps restart the wait instead of stacking dispatches.
                stopTimer();
                mTimer1 = new Timer();
                mTt1 = new TimerTask() {
                    public void run() {
                        // TimerTask.run executes on the Timer's own thread. The handler moves the
                        // selection check, the toast and the dismiss onto mTimerHandler's looper.
                        mTimerHandler.post(() -> {
                            // With nothing chosen, only a toast appears and the popup stays open.
                            // stopTimer below still ends the repetition.
                            if (selectedOption == 0) {
                                Toast.makeText(mContext, "Please choose your fare first.", Toast.LENGTH_SHORT).show();
                            }
                            else {
                                // Each branch sends its key through dataPasser before dismissing;
                                // for example, selectedOption 4 sends "dartXL".
                                if (selectedOption == 1) {
                                    dataPasser.onDataPass("meter");
                                    popup.dismiss();
                                } else if (selectedOption == 2){
                                    useDart.setBackgroundResource(R.drawable.pay_meter);

                                    dataPasser.onDataPass("dart");
                                    popup.dismiss();
                                } else if(selectedOption == 3){
                                    useAround.setBackgroundResource(R.drawable.pay_meter);

                                    dataPasser.onDataPass("dartAround");
                                    popup.dismiss();
                                }
                                else if(selectedOption == 4){
                                    useXL.setBackgroundResource(R.drawable.pay_meter);

                                    dataPasser.onDataPass("dartXL");
                                    popup.dismiss();
                                }
                                else if(selectedOption == 5){
                                    useStl.setBackgroundResource(R.drawable.pay_meter);

                                    dataPasser.onDataPass("stl");
                                    popup.dismiss();
                                }
                            }
                            // Runs on every pass, whether or not a fare was chosen, so the first
                            // pass that reaches the handler cancels the repeating timer.
                            stopTimer();

                        });
                    }
                };
                // The first run comes after 800 ms, then one every 300 ms until stopTimer cancels.
                // A tap at t=0 dispatches at about t=800 ms.
                mTimer1.schedule(mTt1, 800, 300);

            }
        });
        //CANCEL POPUP BTN
        cancelBtn = popup.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the timer first keeps a pending proceed pass from acting on the popup
                // after cancel.
                stopTimer();
                popup.dismiss();
            }
        });

        popup.show();
        // The window width is applied once the popup is showing, using the screen-based width from
        // above; the height wraps the content.
        popup.getWindow().setLayout((int)viewWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setCanceledOnTouchOutside(true);
        popup.setCancelable(true);
        // time2 fills the three arrival labels; for example, "4" becomes "4 mins away".
        aroundTextTv.setText(time2 + " mins away");
        aroundTextTvXL.setText(time2 + " mins away");
        aroundTextTvStl.setText(time2 + " mins away");

        infoBtn.setOnClickListener(v ->
                showInfo()
        );


    }

    /**
     * Used when the fragment is shown through the fragment manager. It inflates the same popup
     * layout and only applies fonts; the tiles, prices and buttons are wired in showDialog.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.popup_choose_fare_option_b, container, false);
        bgBlack = view.findViewById(R.id.bgBlack);
        TextView discPriceTv = view.findViewById(R.id.discPrice);
        chooseFareMainTv = view.findViewById(R.id.chooseFareMainTv);
        estTv = view.findViewById(R.id.estTv);

        TextView discountTitle = view.findViewById(R.id.discount_title);
        TextView discountTitleXL = view.findViewById(R.id.discount_titleXL);


        Typeface face = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Muli-Light.ttf");
        Typeface faceB = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Muli-ExtraBold.ttf");
        Typeface faceItalic = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Muli-Italic.ttf");



        chooseFareMainTv.setTypeface(face);
        estTv.setTypeface(face);
        discPriceTv.setTypeface(face);

        discountTitle.setTypeface(faceItalic);
        discountTitleXL.setTypeface(faceItalic);

        return view;
    }

    /**
     * Builds an AlertDialog around testlayout whose RecyclerView pages horizontally through five
     * fixed labels, with dot indicators from CirclePagerIndicatorDecoration. The dialog is kept in
     * alertDialog and also handed to the adapter.
     */
    private void showInfo(){
        // mContext comes from showDialog, which also wires the info button, so it is set by the
        // time this runs; the cast below needs it to be an Activity. Width is 90% of the screen
        // with a 310 px floor: 1080 px gives 972, and 320 px gives 288, raised to 310.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int viewHeight = displayMetrics.heightPixels;
        double viewWidth = displayMetrics.widthPixels * 0.9;

        if (viewWidth < 310) viewWidth = 310;

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View dialogView = inflater.inflate(R.layout.testlayout, null);
        builder.setView(dialogView);
        alertDialog = builder.create();
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);

        RecyclerView testRecyclerView =  dialogView.findViewById(R.id.recyclerview1);
        // This vertical manager is replaced by the horizontal one set below, before the adapter is
        // attached.
        testRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        ArrayList<String> listy = new ArrayList<>();
        listy.add("ONE");
        listy.add("TWO");
        listy.add("THREE");
        listy.add("FOUR");
        listy.add("FIVE");

        RecyclerViewAdapter adapter = new RecyclerViewAdapter(listy, alertDialog);

        testRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
        testRecyclerView.setAdapter(adapter);
        testRecyclerView.addItemDecoration(new CirclePagerIndicatorDecoration());

        testRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            GestureDetector mGestureDetector = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
                @Override public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                View child = rv.findChildViewUnder(e.getX(),e.getY());
                if (child!=null && mGestureDetector.onTouchEvent(e)) {
                    int position=rv.getChildAdapterPosition(child);
                }

                return false;
            }

            @Override public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });
        Window window = alertDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));//make transparent

        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.setCancelable(true);
        alertDialog.show();
        window.setLayout((int)viewWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    /**
     * Cancel and purge drop the scheduled runs. A cancelled Timer cannot be scheduled again, which
     * is why the proceed handler creates a new one each time.
     */
    private void stopTimer() {
        if (mTimer1 != null) {
            mTimer1.cancel();
            mTimer1.purge();
        }
    }
}
