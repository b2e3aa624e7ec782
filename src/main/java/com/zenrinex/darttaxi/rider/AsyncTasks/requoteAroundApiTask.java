/*
 * Requests a fresh price for an around-type trip off the main thread and shows it in a price
 * TextView. The constructor captures the quote id, pickup, duration and three integer values.
 * doInBackground sends them with the API key as JSON to the requote endpoint, records the HTTP
 * status and pulls out the around field. onPostExecute then writes the price only when that
 * recorded status equals the OK code.
 */
package com.zenrinex.darttaxi.rider.AsyncTasks;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.TextView;

import com.zenrinex.darttaxi.rider.Constants.DartConstants;
import com.zenrinex.darttaxi.rider.Misc.DartHttpUrlConnectionRequest;
import com.zenrinex.darttaxi.rider.R;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class requoteAroundApiTask extends AsyncTask<Void,Void,String> {

    private WeakReference<Context> _context;
    private WeakReference<TextView> _priceTv;
    private String _quoteId,_pickUp,_duration;
    private int _bn,_tt,_kb;
    /**
     * Set on the background thread in doInBackground and read later in onPostExecute. It stays 0
     * if a JSON step throws before the status is read, so no price is shown then.
     */
    private int responseCode;


    public requoteAroundApiTask(WeakReference<Context> context, WeakReference<TextView> view, String quoteid, String pickup, String duration, int bn, int tt,
                              int kb){
        _context=context;
        _priceTv=view;
        _quoteId=quoteid;
        _pickUp=pickup;
        _duration = duration;
        _bn=bn;
        _tt=tt;
        _kb=kb;
    }

    @Override
    protected String doInBackground(Void... voids) {
        // Returned as is if building the request throws. If the body cannot be parsed or lacks the
        // around key, this holds the raw response text instead.
        String response = "";

        try {

            JSONObject object = new JSONObject();
            object.put(DartConstants.KEY_API, _context.get().getString(R.string.api_key));
            object.put(DartConstants.KEY_QUOTE_ID,_quoteId);
            object.put(DartConstants.KEY_PICK_UP,_pickUp);
            object.put(DartConstants.KEY_DURATION,_duration);
            object.put(DartConstants.KEY_BN,_bn);
            object.put(DartConstants.KEY_TT,_tt);
            object.put(DartConstants.KEY_KB,_kb);

            DartHttpUrlConnectionRequest request = new DartHttpUrlConnectionRequest(DartConstants.tripsRequoteAroundUrl,object,false);
            response = request.establishConnectionAndReturnResponse();
            responseCode = request.getResponseCode();

            JSONObject jsonObject = new JSONObject(response);
            // Replaces the raw body with the around value, so a body of {"around":"12.5"} yields
            // "12.5".
            response = jsonObject.getString(DartConstants.key_around);

        } catch (JSONException e) {
            e.printStackTrace();

        }
        return response;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        if(responseCode== DartConstants.responseCodeOK) {
            // Only a successful response carries a numeric price
            try {
                // "12.5" is shown as $12.50. A non-numeric string is caught below and leaves the
                // TextView unchanged.
                Double price = Double.valueOf(s);
                _priceTv.get().setText(String.format("$%.2f", price));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

    }
}
