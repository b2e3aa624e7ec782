/*
 * Builds a new Retrofit instance on every getClient call, with Gson JSON conversion, and returns a
 * generated implementation of the Client API interface.
 */
package com.zenrinex.darttaxi.rider.Utils;

import com.zenrinex.darttaxi.rider.api.Client;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitUtils {

    public Client getClient() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.taxiservice.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(Client.class);
    }
}
