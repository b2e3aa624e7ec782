/*
 * Asks the server whether an airport pop-up applies at a coordinate pair, and passes the details
 * to DropoffActivity. doInBackground logs the call and builds a body from the API key string
 * resource, the current Firebase token and the two coordinates. It posts the body and maps the
 * reply into an AirportMapsResponseObject. onPostExecute logs the end of the call and hands the
 * object and the HTTP status to the activity. The status is kept in a field because it is set on
 * the worker thread and read on the main thread.
 */
package com.zenrinex.darttaxi.rider.AsyncTasks;

import android.app.Activity;
import android.os.AsyncTask;

import com.zenrinex.darttaxi.rider.Misc.DartHttpUrlConnectionRequest;
import com.zenrinex.darttaxi.rider.Objects.AirportMapsResponseObject;
import com.zenrinex.darttaxi.rider.R;
import com.zenrinex.darttaxi.rider.activities.DropoffActivity;
import com.zenrinex.darttaxi.rider.services.dartLogger;
import com.google.firebase.iid.FirebaseInstanceId;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class AirportMapsApiTask extends AsyncTask<Double, Void, AirportMapsResponseObject> {

    /**
     * Held weakly so a pending request does not keep a closed activity in memory; each use checks
     * get() for null.
     */
    private WeakReference<Activity> parentActivity;
    private int responseCode;
    private dartLogger dartLogger;

    public AirportMapsApiTask(WeakReference<Activity> context) {
        this.parentActivity = context;
        dartLogger = new dartLogger(this.getClass().getName());
    }

    /**
     * Expects params[0] as latitude and params[1] as longitude. Fewer than two values throws
     * ArrayIndexOutOfBoundsException, which the catch below does not handle. The result is null if
     * the activity is gone, the request body cannot be built or the response is not JSON.
     */
    @Override
    protected AirportMapsResponseObject doInBackground(Double... params) {
        AirportMapsResponseObject airportMapsResponseObject = null;
        Activity activity = parentActivity.get();
        if (activity == null) {
            return null;
        }
        dartLogger.appendLogContent(activity.getString(R.string.logger_divider));
        dartLogger.appendLogContent("Calling API: " + "https://api.rides.example/v1/mapper/airport_p2");
        dartLogger.appendLogContent(activity.getString(R.string.logger_divider));
        try {
            //execute the POST request
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("api_key", activity.getString(R.string.api_key));
            jsonObject.put("token", FirebaseInstanceId.getInstance().getToken());
            jsonObject.put("latitude", params[0]);
            jsonObject.put("longitude", params[1]);
            // credentials are left out of the log
            JSONObject loggedParams = new JSONObject(jsonObject.toString());
            loggedParams.remove("api_key");
            loggedParams.remove("token");
            dartLogger.appendLogContent(loggedParams.toString());
            DartHttpUrlConnectionRequest dartHttpUrlConnectionRequest = new DartHttpUrlConnectionRequest("https://api.rides.example/v1/mapper/airport_p2", jsonObject, true);
            String responseString = dartHttpUrlConnectionRequest.establishConnectionAndReturnResponse();
            this.responseCode = dartHttpUrlConnectionRequest.getResponseCode();
            dartLogger.appendLogContent("response code: " + this.responseCode);
            dartLogger.appendLogContent("response string: " + responseString);

            // A reply that is not JSON throws here and the result stays null, but responseCode is
            // already set, so the activity still receives the real status.
            JSONObject responseJson = new JSONObject(responseString);
            airportMapsResponseObject = new AirportMapsResponseObject();
            // If "pop_up" is missing, the exception is caught but the object created above is
            // still returned, holding only default values.
            airportMapsResponseObject.setPopupId(responseJson.getInt("pop_up"));
            // The presence of "p_lat" decides whether the location fields are read. After that,
            // the remaining keys are read in order, so a reply without "img" sets the coordinates,
            // address and title but leaves the image URL and details unset.
            if (responseJson.has("p_lat")) {
                // Coordinates are read as text and parsed. A value that is not numeric text throws
                // NumberFormatException, which the JSONException catch does not cover.
                airportMapsResponseObject.setpLat(Double.parseDouble(responseJson.getString("p_lat")));
                airportMapsResponseObject.setpLong(Double.parseDouble(responseJson.getString("p_long")));
                airportMapsResponseObject.setpAddress(responseJson.getString("p_add"));
                airportMapsResponseObject.setTitle(responseJson.getString("title"));
                airportMapsResponseObject.setImgUrl(responseJson.getString("img"));
                airportMapsResponseObject.setDetails(responseJson.getString("detail"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return airportMapsResponseObject;
    }

    @Override
    protected void onPostExecute(AirportMapsResponseObject airportMapsResponseObject) {
        super.onPostExecute(airportMapsResponseObject);
        Activity activity = parentActivity.get();
        // The cast below needs the activity to be a DropoffActivity; any other Activity throws
        // ClassCastException.
        if (activity != null) {
            dartLogger.appendLogContent(activity.getString(R.string.logger_divider));
            dartLogger.appendLogContent("End Call API: " + "https://api.rides.example/v1/mapper/airport_p2");
            dartLogger.appendLogContent(activity.getString(R.string.logger_divider));
            ((DropoffActivity) activity).airportApiTaskResponse(airportMapsResponseObject, responseCode);
        }
    }
}
