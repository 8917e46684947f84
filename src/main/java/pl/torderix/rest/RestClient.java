/*
 * Holds the shared Gson setup and builds the Retrofit 1 implementation of TordeRixApi. JSON is
 * read and written with that Gson, and an interceptor adds a Bearer Authorization header from the
 * session to each request.
 */
package pl.torderix.rest;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

import pl.torderix.R;
import pl.torderix.TordeRix;
import pl.torderix.rest.dto.LocalDateTime;
import pl.torderix.rest.dto.ZonedDateTime;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

/**
 * Builds the api of the server named by R.string.api_endpoint; every request carries the session's
 * access token.
 */
public class RestClient {

    /**
     * Plain Date fields are parsed with the LocalDateTime deserializer as well. The field is
     * public, so code outside RestClient can parse with the same date handling.
     */
    public static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Date.class, new LocalDateTime.Deserializer())
            .registerTypeAdapter(LocalDateTime.class, new LocalDateTime.Deserializer())
            .registerTypeAdapter(ZonedDateTime.class, new ZonedDateTime.Deserializer())
            .create();

    public static TordeRixApi create(Context context) {
        return new RestAdapter.Builder()
                .setEndpoint(context.getString(R.string.api_endpoint))
                .setConverter(new GsonConverter(GSON))
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        // Read at request time, not when the adapter is built, so one api instance
                        // works both before and after login. With no token, the header is left
                        // off.
                        String token = TordeRix.session.getAccessToken();
                        if (token != null) {
                            request.addHeader("Authorization", "Bearer " + token);
                        }
                    }
                })
                .build()
                .create(TordeRixApi.class);
    }
}
