/*
 * ArrayAdapter of strings whose last added entry serves as a hint. getCount reports one fewer than
 * the entries held, so every entry but the last is listed. When getView is asked for the position
 * equal to that reduced count, it blanks the text and shows the last entry as a hint. With three
 * entries, two are listed and entry 2 is the hint.
 */
package com.zenrinex.darttaxi.rider.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class CustomReasonAdapter extends ArrayAdapter<String> {
    public CustomReasonAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        if (position == getCount()) {
            ((TextView)v.findViewById(android.R.id.text1)).setText("");
            ((TextView) v.findViewById(android.R.id.text1)).setHint(getItem(getCount()));
        }

        return v;
    }

    @Override
    public String getItem(int position) {
        return super.getItem(position);
    }

    // The last item is used as a hint and is not counted.
    @Override
    public int getCount() {
        return super.getCount() - 1;
    }
}
