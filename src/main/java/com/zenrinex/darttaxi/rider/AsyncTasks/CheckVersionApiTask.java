/*
 * Reports the installed version to the server and passes the server's update decision to
 * LoginActivity. doInBackground takes the version as its first argument and posts it with the key,
 * the token and a fixed profile id. It logs a copy of the body without credentials and maps
 * "profile_id", "version", "update" and "status" into a checkVersionResponseObject. onPostExecute
 * logs the end of the call and calls the login screen's checkVersionResponse, with -1 as the code
 * when no object was built. Log labels come from string resources, so the activity is needed for
 * logging as well as for the callback.
 */
package com.zenrinex.darttaxi.rider.AsyncTasks;

import android.app.Activity;
import android.os.AsyncTask;

import com.zenrinex.darttaxi.rider.Misc.DartHttpUrlConnectionRequest;
import com.zenrinex.darttaxi.rider.Objects.checkVersionResponseObject;
import com.zenrinex.darttaxi.rider.R;
import com.zenrinex.darttaxi.rider.activities.LoginActivity;
import com.zenrinex.darttaxi.rider.services.dartLogger;
import com.google.firebase.iid.FirebaseInstanceId;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckVersionApiTask extends AsyncTask<Integer, Void, checkVersionResponseObject> {

    private WeakReference<Activity> parentActivity;
    /**
     * Overwritten once the server answers. If the body cannot be built it stays 0, but the null
     * result then makes onPostExecute send -1 anyway.
     */
    private int responseCode = 0;
    private dartLogger dartLogger;

    public CheckVersionApiTask(WeakReference<Activity> context) {
        this.parentActivity = context;
        dartLogger = new dartLogger(this.getClass().getName());
    }

    @Override
    protected checkVersionResponseObject doInBackground(Integer... params) {
        Activity activity = parentActivity.get();
        if (activity == null) {
            return null;
        }
        //execute the POST request
        JSONObject jsonObject = new JSONObject();
        checkVersionResponseObject checkVersionResponseObject = null;

        dartLogger.appendLogContent(activity.getString(R.string.logger_divider));
        dartLogger.appendLogContent(activity.getString(R.string.log_api_call) + " " + "https://api.rides.example/v1/appcheck/version");
        dartLogger.appendLogContent(activity.getString(R.string.logger_divider));

        try {
            jsonObject.put("api_key", activity.getString(R.string.api_key));
            jsonObject.put("token", FirebaseInstanceId.getInstance().getToken());
            // params[0] must exist; a call with no arguments throws
            // ArrayIndexOutOfBoundsException, which the catch does not cover.
            jsonObject.put("version", params[0]);
            //Profile ID
            jsonObject.put("profile_id", 2);

            // credentials are left out of the log
            JSONObject loggedParams = new JSONObject(jsonObject.toString());
            loggedParams.remove("api_key");
            loggedParams.remove("token");
            dartLogger.appendLogContent(activity.getString(R.string.log_request) + " " + loggedParams.toString());
            DartHttpUrlConnectionRequest dartHttpUrlConnectionRequest = new DartHttpUrlConnectionRequest("https://api.rides.example/v1/appcheck/version", jsonObject, true);
            String responseString = dartHttpUrlConnectionRequest.establishConnectionAndReturnResponse();
            this.responseCode = dartHttpUrlConnectionRequest.getResponseCode();
            dartLogger.appendLogContent(activity.getString(R.string.log_response_code) + " " + this.responseCode);
            dartLogger.appendLogContent(activity.getString(R.string.log_response_string) + " " + responseString);

            // A body that is not JSON throws here, before the object is created, so the result is
            // null.
            JSONObject jsonObjectResponse = new JSONObject(responseString);

            //putting in the response parameters
            checkVersionResponseObject = new checkVersionResponseObject();
            // The object already exists, so a reply that lacks, say, "update" still returns a
            // non-null object. Its profile id and version are set, update and status keep their
            // defaults, and the callback gets the real response code.
            checkVersionResponseObject.setProfileId(jsonObjectResponse.getInt("profile_id"));
            checkVersionResponseObject.setVersion(jsonObjectResponse.getString("version"));
            checkVersionResponseObject.setUpdate(jsonObjectResponse.getInt("update"));
            checkVersionResponseObject.setStatus(jsonObjectResponse.getInt("status"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return checkVersionResponseObject;
    }

    @Override
    protected void onPostExecute(checkVersionResponseObject checkVersionResponseObject) {
        super.onPostExecute(checkVersionResponseObject);
        Activity activity = parentActivity.get();
        if (activity == null) {
            return;
        }
        // These lines are written only while the activity is alive, because the labels are string
        // resources.
        dartLogger.appendLogContent(activity.getString(R.string.logger_divider));
        dartLogger.appendLogContent(activity.getString(R.string.log_api_end_call) + " " + "https://api.rides.example/v1/appcheck/version");
        dartLogger.appendLogContent(activity.getString(R.string.logger_divider));
        // A null result, from a reply that could not be read, reaches the login screen as a failed
        // check, which it reports.
        if (checkVersionResponseObject != null) {
            ((LoginActivity) activity).checkVersionResponse(checkVersionResponseObject, this.responseCode);
        } else {
            ((LoginActivity) activity).checkVersionResponse(null, -1);
        }
    }
}
