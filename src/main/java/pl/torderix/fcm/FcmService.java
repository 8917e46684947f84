/*
 * Turns incoming Firebase data messages into broadcasts inside the app through
 * LocalBroadcastManager. A message is dropped when the session is not logged in or its data map is
 * empty. Otherwise the "message" and "badge" entries are checked independently, and each non-empty
 * one is broadcast under an action of the same name. One message carrying both entries therefore
 * produces two broadcasts, message first.
 */
package pl.torderix.fcm;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.torderix.TordeRix;
import pl.torderix.rest.RestClient;
import pl.torderix.rest.dto.Message;

public class FcmService extends FirebaseMessagingService {

    private static final Logger LOGGER = LoggerFactory.getLogger(FcmService.class);

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // The data map is read before the login check, but nothing uses it until that check
        // passes.
        Map<String, String> data = message.getData();

        if (!TordeRix.session.isLoggedIn()) {
            return;
        }

        if (data.isEmpty()) {
            return;
        }

        LOGGER.info("Received fcm = {}", data);
        broadcastMessage(data);
        broadcastBadge(data);
    }

    private void broadcastMessage(Map<String, String> data) {
        String messageData = data.get("message");
        if (!TextUtils.isEmpty(messageData)) {
            LOGGER.info("Received fcm data.message = {}", messageData);
            Intent fcmMessageIntent = new Intent();
            fcmMessageIntent.setAction("message");
            // The value is JSON parsed into Message and sent under action "message" as a
            // Serializable extra. Malformed JSON makes Gson throw here.
            fcmMessageIntent.putExtra("message", RestClient.GSON.fromJson(messageData, Message.class));
            LocalBroadcastManager.getInstance(this).sendBroadcast(fcmMessageIntent);
        }
    }

    private void broadcastBadge(Map<String, String> data) {
        String badgeData = data.get("badge");
        if (!TextUtils.isEmpty(badgeData)) {
            LOGGER.info("Received fcm data.badge = {}", badgeData);
            Intent badgeIntent = new Intent();
            badgeIntent.setAction("badge");
            // Unlike the message entry, the badge value is forwarded as the raw string without
            // parsing.
            badgeIntent.putExtra("badge", badgeData);
            LocalBroadcastManager.getInstance(this).sendBroadcast(badgeIntent);
        }
    }
}
