package fenmeno.funnyapp;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client for APIInterface. The base URL is the setting "funnyapp.api" (a
 * system property); by default it is the stand-in server of stubs/ on this machine.
 */
class ApiClient {
    static final String BASE_URL = "http://localhost:8089/";

    static Retrofit getClient() {
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("funnyapp.api", BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
