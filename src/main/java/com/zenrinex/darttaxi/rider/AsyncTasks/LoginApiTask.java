/*
 * Logs a rider in: the background step sends the api key, Firebase instance token, email and
 * password as JSON, then copies the reply's user fields into a LoginResponseObject. responseCode
 * is written in the background step and read in onPostExecute, which passes both the object and
 * the code to the LoginActivity behind the weak reference. Once that activity has been collected,
 * nothing is sent or reported.
 */
package com.zenrinex.darttaxi.rider.AsyncTasks;

import android.app.Activity;
import android.os.AsyncTask;

import com.zenrinex.darttaxi.rider.Misc.DartHttpUrlConnectionRequest;
import com.zenrinex.darttaxi.rider.Objects.LoginResponseObject;
import com.zenrinex.darttaxi.rider.R;
import com.zenrinex.darttaxi.rider.activities.LoginActivity;
import com.google.firebase.iid.FirebaseInstanceId;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginApiTask extends AsyncTask<String, Void, LoginResponseObject>
{
    /**
     * Weak so a pending login does not keep the screen alive; the referent must be a
     * LoginActivity, because onPostExecute casts to it.
     */
    private WeakReference<Activity> parentActivity;
    /**
     * Stays 0 when no request is made, for example when the activity is already gone.
     */
    private int responseCode = 0;

    public LoginApiTask(WeakReference<Activity> parentActivity)
    {
        this.parentActivity = parentActivity;
    }

    @Override
    protected LoginResponseObject doInBackground(String... strings) {
        Activity activity = parentActivity.get();
        if (activity == null) {
            return null;
        }
        JSONObject request = new JSONObject();
        LoginResponseObject result = null;
        String response;

        try {
            // The api key is read from the activity, so nothing is sent once it is gone.
            request.put("api_key", activity.getString(R.string.api_key));
            request.put("token", FirebaseInstanceId.getInstance().getToken());
            // strings[0] is the email and strings[1] the password; a shorter array throws before
            // anything is sent.
            request.put("email", strings[0]);
            request.put("password", strings[1]);

            DartHttpUrlConnectionRequest requestHelper = new DartHttpUrlConnectionRequest("https://api.rideapp.example/v2/users/login", request, false);
            response = requestHelper.establishConnectionAndReturnResponse();
            responseCode = requestHelper.getResponseCode();

            JSONObject responseJSon = new JSONObject(response);
            // The object exists before the fields are read, so a reply missing, say, "last_name"
            // yields a partly filled result rather than null; only a reply that is not JSON at all
            // leaves it null.
            result = new LoginResponseObject();
            result.setUserId(responseJSon.getString("user_id"));
            result.setMsg(responseJSon.getString("msg"));
            result.setType(responseJSon.getString("type"));
            result.setFirstName(responseJSon.getString("first_name"));
            result.setLastName(responseJSon.getString("last_name"));
            result.setEmailAddress(responseJSon.getString("email"));
            result.setProfilePic(responseJSon.getString("profile_pic"));
            result.setBalance(responseJSon.getString("balance"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(LoginResponseObject loginResponseObject) {
        super.onPostExecute(loginResponseObject);

        if(parentActivity.get() != null)
        {
            ((LoginActivity)parentActivity.get()).loginResponse(loginResponseObject, responseCode);
        }
    }
}
