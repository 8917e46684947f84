/*
 * Handles a Firebase token refresh by building a new Fcm, which reads the fresh token, and
 * registering it with the server.
 */
package pl.torderix.fcm;

import com.google.firebase.iid.FirebaseInstanceIdService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FcmInstanceIdService extends FirebaseInstanceIdService {

    private static final Logger LOGGER = LoggerFactory.getLogger(FcmInstanceIdService.class);

    @Override
    public void onTokenRefresh() {
        LOGGER.info("token refreshed");
        new Fcm().register();
    }
}
