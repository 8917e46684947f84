package pl.torderix.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Binds the system's account manager to the Authenticator of the sync account.
 */
public class AuthenticatorService extends Service {

    private Authenticator authenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        authenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }
}
