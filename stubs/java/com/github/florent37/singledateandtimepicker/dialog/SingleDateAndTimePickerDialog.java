// Stands in for the single-date-and-time-picker library's dialog: Android's DatePickerDialog, then TimePickerDialog.
package com.github.florent37.singledateandtimepicker.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Date;

/**
 * Where the library shows one picker, this stub opens a DatePickerDialog first and passes the
 * chosen day to a TimePickerDialog, which is skipped when hours and minutes are both hidden. Only
 * after that does the listener get the date, rounded to the minutes step and held within the
 * range.
 */
public class SingleDateAndTimePickerDialog {

    public interface Listener {
        void onDateSelected(Date date);
    }

    /**
     * The library passes its own picker view to onDisplayed; this stub passes the
     * DatePickerDialog, so the time dialog never reaches it.
     */
    public interface DisplayListener {
        void onDisplayed(Dialog picker);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private boolean displayHours = true, displayMinutes = true, mustBeOnFuture;
        private int minutesStep = 1;
        private Date defaultDate, minDate, maxDate;
        private Listener listener;
        private DisplayListener displayListener;

        public Builder(Context context) {
            this.context = context;
        }

        // bottomSheet, curved and the colours only shape the library's own look; Android's pickers keep theirs.
        public Builder bottomSheet() { return this; }
        public Builder curved() { return this; }
        public Builder mainColor(int color) { return this; }
        public Builder titleTextColor(int color) { return this; }

        public Builder displayHours(boolean display) { displayHours = display; return this; }
        public Builder displayMinutes(boolean display) { displayMinutes = display; return this; }
        public Builder defaultDate(Date date) { defaultDate = date; return this; }
        public Builder minutesStep(int step) { minutesStep = step; return this; }
        public Builder mustBeOnFuture() { mustBeOnFuture = true; return this; }
        public Builder minDateRange(Date date) { minDate = date; return this; }
        public Builder maxDateRange(Date date) { maxDate = date; return this; }
        public Builder displayListener(DisplayListener l) { displayListener = l; return this; }
        public Builder title(String t) { title = t; return this; }
        public Builder listener(Listener l) { listener = l; return this; }

        /** Shows the date picker; the chosen day goes on to the time picker, then to the listener. */
        public void display() {
            Calendar picked = Calendar.getInstance();
            if (defaultDate != null) picked.setTime(defaultDate);
            DatePickerDialog dateDialog = new DatePickerDialog(context, (view, year, month, day) -> {
                picked.set(year, month, day);
                if (!displayHours && !displayMinutes) {
                    deliver(picked);
                    return;
                }
                TimePickerDialog timeDialog = new TimePickerDialog(context, (v, hour, minute) -> {
                    picked.set(Calendar.HOUR_OF_DAY, displayHours ? hour : 0);
                    picked.set(Calendar.MINUTE, displayMinutes ? minute : 0);
                    deliver(picked);
                }, picked.get(Calendar.HOUR_OF_DAY), picked.get(Calendar.MINUTE), DateFormat.is24HourFormat(context));
                timeDialog.setTitle(title);
                timeDialog.show();
            }, picked.get(Calendar.YEAR), picked.get(Calendar.MONTH), picked.get(Calendar.DAY_OF_MONTH));
            long now = System.currentTimeMillis();
            long min = minDate != null ? minDate.getTime() : mustBeOnFuture ? now : Long.MIN_VALUE;
            if (min != Long.MIN_VALUE) dateDialog.getDatePicker().setMinDate(min);
            if (maxDate != null) dateDialog.getDatePicker().setMaxDate(maxDate.getTime());
            dateDialog.setTitle(title);
            if (displayListener != null) {
                dateDialog.setOnShowListener(d -> displayListener.onDisplayed(dateDialog));
            }
            dateDialog.show();
        }

        // The chosen time goes to the nearest minutes step and is then held within the range.
        private void deliver(Calendar picked) {
            int step = Math.max(1, minutesStep);
            picked.set(Calendar.MINUTE, Math.round(picked.get(Calendar.MINUTE) / (float) step) * step);
            picked.set(Calendar.SECOND, 0);
            picked.set(Calendar.MILLISECOND, 0);
            long time = picked.getTimeInMillis();
            if (mustBeOnFuture) time = Math.max(time, System.currentTimeMillis());
            if (minDate != null) time = Math.max(time, minDate.getTime());
            if (maxDate != null) time = Math.min(time, maxDate.getTime());
            if (listener != null) listener.onDateSelected(new Date(time));
        }
    }
}
