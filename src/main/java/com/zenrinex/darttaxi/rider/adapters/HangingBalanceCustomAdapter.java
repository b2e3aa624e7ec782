/*
 * Fills a ListView row for each HangingBalanceObject, putting the object's transaction id into the
 * row's response text view. A row is inflated only when no old view is handed in. Its text views
 * are looked up once, kept in a ViewHolder and stored as the view's tag, so recycled rows skip
 * findViewById.
 */
package com.zenrinex.darttaxi.rider.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrinex.darttaxi.rider.Objects.HangingBalanceObject;
import com.zenrinex.darttaxi.rider.R;

import java.util.ArrayList;

public class HangingBalanceCustomAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<HangingBalanceObject> hangingBalanceObjectArrayList;

    public HangingBalanceCustomAdapter(Context context, ArrayList<HangingBalanceObject> hangingBalanceObjectArrayList) {
        this.context = context;
        this.hangingBalanceObjectArrayList = hangingBalanceObjectArrayList;
    }

    @Override
    public int getCount() {
        if (hangingBalanceObjectArrayList.size() > 0) {
            return hangingBalanceObjectArrayList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position number itself rather than the list entry; code that needs the
        // object must index the list directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the two text views found once per inflated row; getView writes only
     * tvTransactionIdResponse.
     */
    private class ViewHolder {
        TextView tvTransactionId,tvTransactionIdResponse;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView == null){
            convertView= LayoutInflater.from(context).inflate(R.layout.hanging_balance_list_items, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.tvTransactionId = convertView.findViewById(R.id.transactionId);
            viewHolder.tvTransactionIdResponse = convertView.findViewById(R.id.transactionIdResponse);
            // The else branch casts the tag back to ViewHolder, so each view passed back for reuse
            // must have been tagged here.
            convertView.setTag(viewHolder);
        }
        else{
            viewHolder = (ViewHolder) convertView.getTag();
        }


        // position runs from 0 to getCount() - 1, matching indices in the list.
        HangingBalanceObject hObj = hangingBalanceObjectArrayList.get(position);

        viewHolder.tvTransactionIdResponse.setText(hObj.getTransactionId());
        return convertView;
    }






}
