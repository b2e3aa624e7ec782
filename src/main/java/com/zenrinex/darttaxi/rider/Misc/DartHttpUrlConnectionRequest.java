/*
 * Sends a JSON object as the body of a POST request and returns the response body as one string.
 * Construct with the URL, payload and timeout flag, call establishConnectionAndReturnResponse,
 * then read getResponseCode. The call blocks until the exchange ends, and without the timeout flag
 * it can wait indefinitely.
 */
package com.zenrinex.darttaxi.rider.Misc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class DartHttpUrlConnectionRequest {

    private String urlString;
    private JSONObject jsonObject;
    private boolean isTimeoutRequired;
    /**
     * Stays -1 until a status line is read, so it remains -1 when the request fails before that
     * point.
     */
    private int responseCode = -1;

    public DartHttpUrlConnectionRequest(String urlString, JSONObject jsonObject, boolean isTimeoutRequired) {
        this.urlString = urlString;
        this.jsonObject = jsonObject;
        this.isTimeoutRequired = isTimeoutRequired;
    }

    public String establishConnectionAndReturnResponse() {
        HttpURLConnection conn = null;
        String finalResult;
        try {
            URL url = new URL(this.urlString);
            conn = (HttpURLConnection) url.openConnection();
            // A chunk length of 0 selects the default chunk size, so the body streams without a
            // fixed Content-Length.
            conn.setChunkedStreamingMode(0);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            if (isTimeoutRequired) {
                conn.setConnectTimeout(30000);
                conn.setReadTimeout(30000);
            }
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type","application/json");
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write(jsonObject.toString());
            wr.flush();
            wr.close();

            // Recorded before reading the body, so the status survives even when getInputStream
            // then throws for a 4xx or 5xx response.
            setResponseCode(conn.getResponseCode());
            BufferedReader rd = new BufferedReader(new
                    InputStreamReader(conn.getInputStream(),"utf-8"));

            String line;
            StringBuilder response = new StringBuilder();
            // Lines are joined without separators, so newlines in the response body are dropped.
            while ((line = rd.readLine()) != null) {
                response.append(line);
            }
            rd.close();
            finalResult = response.toString();

        } catch(IOException e) {
            e.printStackTrace();
            // Any I/O failure, including a malformed URL or an error status, returns an empty
            // string; check getResponseCode to tell the cases apart.
            finalResult ="";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return finalResult;
    }

    private void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
