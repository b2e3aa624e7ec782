/*
 * Fetches the credit promotion for one user and turns it into a promoObjects value. doInBackground
 * takes the api key from the activity and the Firebase token, posts them with the user id, and
 * treats a response holding "msg" as having no promo. onPostExecute only calls the superclass, so
 * the result is not handed to the activity here.
 */
package com.zenrinex.darttaxi.rider.AsyncTasks;

import android.app.Activity;
import android.os.AsyncTask;

import com.zenrinex.darttaxi.rider.Misc.DartHttpUrlConnectionRequest;
import com.zenrinex.darttaxi.rider.Objects.promoObjects;
import com.zenrinex.darttaxi.rider.R;
import com.google.firebase.iid.FirebaseInstanceId;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class checkPromoApiTask extends AsyncTask<Void,Void,promoObjects> {
    private int userId, responseCode;
    private WeakReference<Activity> parentActivity;

    public checkPromoApiTask(WeakReference<Activity> parentActivity,  int userId)
    {
        this.parentActivity = parentActivity;
        this.userId = userId;
    }

    @Override
    protected promoObjects doInBackground(Void... param) {
        // If the activity is already gone, no request is sent and the result is null.
        Activity activity = parentActivity.get();
        if (activity == null) {
            return null;
        }
        promoObjects promoObject=null;
        try {
            JSONObject params = new JSONObject();
            params.put("api_key", activity.getString(R.string.api_key));
            params.put("token", FirebaseInstanceId.getInstance().getToken());
            params.put("user_id", userId);

            DartHttpUrlConnectionRequest dartApiCall = new DartHttpUrlConnectionRequest("https://api.rider.example/v1/promos/creditpromo",params,true);

            String responseString = dartApiCall.establishConnectionAndReturnResponse();
            responseCode = dartApiCall.getResponseCode();

            JSONObject jsonObject = new JSONObject(responseString);

            // When "msg" is present, the body is treated as a message, not a promo, and the result
            // stays null.
            if (!jsonObject.has("msg")) {
                promoObject = new promoObjects();
                // Numeric fields are read as text and then parsed, so both 5 and "5" give 5; a
                // non-numeric value raises NumberFormatException, which the JSONException catch
                // does not cover.
                promoObject.setPromoId(Integer.parseInt(jsonObject.getString("id")));
                promoObject.setPromoTitle(jsonObject.getString("title"));
                promoObject.setPromoDesc(jsonObject.getString("description"));
                promoObject.setPromoImageUrl(jsonObject.getString("image_url"));
                promoObject.setPromoName(jsonObject.getString("promo_name"));
                promoObject.setPromoFixedAmount(Integer.parseInt(jsonObject.getString("fixed_amount")));
                promoObject.setPromoPercentageAmount(Integer.parseInt(jsonObject.getString("percentage_amount")));
                promoObject.setPromoStatus(Integer.parseInt(jsonObject.getString("promo_status")));
                promoObject.setPromoExpiredStatus(Integer.parseInt(jsonObject.getString("expired")));
                promoObject.setPromoDateCreated(jsonObject.getString("date_created"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
            // If a key is missing after the object is created, a partly filled object is returned
            // instead of null.
            return promoObject;
    }

    @Override protected void onPostExecute(promoObjects promoObjects) {
        super.onPostExecute(promoObjects);
    }
}
