package fr.vallaro.android.api.firebase;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.config.TagConfig;

import fr.valvaren.request.ServerRequest;
import fr.valvaren.notification.NotificationCallbackOperation;
import fr.valvaren.notification.NotificationRegisterOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import vallaro.mwallet.app.pepele.R;

/**
 * Receives push messages and token changes, and is itself the listener for the notification
 * callback and registration requests it starts.
 */
public class MessagingService extends FirebaseMessagingService implements ServerRequest.ResultListener {
    private static final Logger logger = LoggerFactory.getLogger(MessagingService.class);

    /**
     * Incremented per displayed notification so each gets its own id and none replaces an earlier
     * one; it starts again at 0 whenever the service instance is recreated.
     */
    private int notificationId = 0;

    @Override
    public void onSuccess(ServerRequest result) {
        if (result.getScreen().isSuccess()) {
            logger.info("Token operation made successfully");
        } else {
            logger.warn("Token operation FAILED: {} {}", result.getScreen().getCode(), result.getScreen().getMessage());
        }
    }

    @Override
    public void onFailure(ServerRequest result, int httpCode, String body) {
        logger.error("Token update request FAILED: {} {}", httpCode, body);
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        logger.trace("received notification: {}", remoteMessage.d());
        // Reports the message data to the server before any display, so data-only messages with no
        // notification part are still reported.
        new NotificationCallbackOperation(this, remoteMessage.d()).execute(this, false);
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if (notification!=null) {
            // Will display the notification in the notification bar
            String channelId = notification.b()==null ? "channelMWallet"+getPackageName() : notification.b();
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, channelId);
            notificationBuilder.u(R.mipmap.mwallet_icon);
            notificationBuilder.k(getPackageManager().getApplicationLabel(getApplicationInfo()));
            notificationBuilder.j(notification.a());
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
            style.h(notification.a());
            notificationBuilder.setStyle(style);
            notificationBuilder.s(0);
            notificationBuilder.f(true);
            // Post-increment gives the first notification id 0, the next 1, and so on.
            NotificationManagerCompat.from(this).notify(notification.d(), notificationId++, notificationBuilder.b());
        }
    }

    @Override
    public void r(String newToken) {
        super.r(newToken);
        logger.trace("New token={}", newToken);
        // Skips storing and registering the token when notifications are disabled.
        if (!TagConfig.getInstance().isNotificationEnabled(null)) {
            return;
        }
        // The new token is stored through setLastCountry, so any code reading that value gets the
        // token.
        TagConfig.getInstance().setLastCountry(newToken);
        // Checked a second time, now with the application context, before registering; the token
        // is stored even if this second check fails.
        if (TagConfig.getInstance().isNotificationEnabled(getApplicationContext()))
            new NotificationRegisterOperation(null).execute(this, false);
    }
}
