/*
 * Builds one shared Retrofit instance lazily on the first call, with an OkHttp client that uses
 * the same timeout for connecting, reading and writing, plus Gson conversion of bodies. Later
 * calls return the cached instance, so the settings seen at first use stay fixed.
 */
package eu.telnolio.mcommerce.retrofit;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public  class RetrofitClient {


    public final static String URL_PRUEBAS = "https://devapi.example:2087";
    public final static String URL_REAL = "https://api.example:2087";

    /**
     * Base URL of every request; URL_PRUEBAS points at the test server. The setting mcommerce.url
     * overrides it.
     */
    public final static String URL = System.getProperty("mcommerce.url", URL_REAL);

    private static Retrofit retrofit = null;
    private static long timeout=10000;

    public static Retrofit getRetrofitInstance() {


        if (retrofit == null) {
            OkHttpClient client = new OkHttpClient().newBuilder()
                    .connectTimeout(timeout, TimeUnit.SECONDS)
                    .readTimeout(timeout, TimeUnit.SECONDS)
                    .writeTimeout(timeout, TimeUnit.SECONDS)
                    .build();

            // URL is static final and read once when the class loads, so setting mcommerce.url
            // after that has no effect.
            retrofit = new Retrofit.Builder()
                    .baseUrl(URL)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

        }

        return retrofit;
    }



}
