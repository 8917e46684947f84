/*
 * Creates the shared session and REST api once, when the process starts, and keeps both in static
 * fields that activities and RestClient's request interceptor read.
 */
package pl.torderix;

import android.app.Application;

import pl.torderix.rest.RestClient;
import pl.torderix.rest.TordeRixApi;
import pl.torderix.session.SessionManager;

public class TordeRix extends Application {

    public static SessionManager session;
    public static TordeRixApi api;

    @Override
    public void onCreate() {
        super.onCreate();
        session = SessionManager.with(this);
        api = RestClient.create(this);
    }
}
