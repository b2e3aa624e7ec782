/*
 * Sends one log entry to the remote rider log endpoint in the background and, when the server
 * answers 200, echoes the same text to logcat. Nothing is returned or reported to a caller.
 */
package com.zenrinex.darttaxi.rider.AsyncTasks;

import android.os.AsyncTask;
import android.util.Log;

import com.zenrinex.darttaxi.rider.Misc.DartHttpUrlConnectionRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class LogActionApiTask extends AsyncTask<String, Void, Void> {

    @Override
    protected Void doInBackground(String... strings) {

        // Arguments are positional: index 0 is the api key, 1 the token and 2 the log text; fewer
        // than three throws ArrayIndexOutOfBoundsException.
        String token = strings[1];
        String apiKey = strings[0];
        String logInput = strings[2];

        JSONObject request = new JSONObject();

        try {
            request.put("api_key", apiKey);
            request.put("token", token);
            request.put("logInput", logInput);

            DartHttpUrlConnectionRequest requestHelper = new DartHttpUrlConnectionRequest("https://api.rideapp.example/t1/logs/logRiderAndroid", request, true);
            requestHelper.establishConnectionAndReturnResponse();

            int responseCode = requestHelper.getResponseCode();

            // Any other status code leaves no logcat line.
            if(responseCode == 200)
            {
                Log.i("DartLogger: ", logInput);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}
