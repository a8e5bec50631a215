/*
 * Receives Firebase Cloud Messaging events. Every incoming message is acknowledged to the server
 * through a callback operation. When the message carries a notification payload, it is also shown
 * in the status bar on a channel created on demand. A new registration token is stored in the
 * shared TagConfig and then sent to the server by a register operation, but only while
 * notifications are enabled. The service is passed to both execute calls, and its onSuccess and
 * onFailure only log the outcome.
 */
package fr.vallaro.android.api.firebase;

import androidx.core.app.NotificationChannelCompat;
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

public class MessagingService extends FirebaseMessagingService implements ServerRequest.ResultListener {
    private static final Logger logger = LoggerFactory.getLogger(MessagingService.class);

    private int notificationId = 0;

    @Override
    public void onSuccess(ServerRequest result) {
        // A request that reached the server can still fail at application level; the screen status
        // separates that case, which is logged as a warning with the server's code and message.
        if (result.getScreen().isSuccess()) {
            logger.info("Token operation made successfully");
        } else {
            logger.warn("Token operation FAILED: {} {}", result.getScreen().getCode(), result.getScreen().getMessage());
        }
    }

    @Override
    public void onFailure(ServerRequest result, int httpCode, String body) {
        // Called for HTTP or transport failures; it only logs the status code and the response
        // body.
        logger.error("Token update request FAILED: {} {}", httpCode, body);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A push can start the process before any screen has initialised the configuration; the
        // second getInstance() then throws, and the instance is initialised here.
        TagConfig config = TagConfig.getInstance();
        try {
            TagConfig.getInstance();
        } catch (IllegalStateException e) {
            config.init(getApplicationContext());
        }
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        logger.trace("received notification: {}", remoteMessage.getMessageId());
        // The delivery callback is sent for every message, including data-only ones that skip the
        // display block below.
        new NotificationCallbackOperation(this, remoteMessage.getMessageId()).execute(this, false);
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // Data-only messages have no notification part and are not displayed; when the sender
        // gives no channel id, a per-package default channel id is used.
        if (notification!=null) {
            // Will display the notification in the notification bar
            String channelId = notification.getChannelId()==null ? "channelMWallet"+getPackageName() : notification.getChannelId();
            // Since Android 8 a notification on a channel that does not exist is dropped.
            NotificationManagerCompat.from(this).createNotificationChannel(new NotificationChannelCompat.Builder(channelId,
                    NotificationManagerCompat.IMPORTANCE_DEFAULT).setName(getPackageManager().getApplicationLabel(getApplicationInfo())).build());
            // The channel is created again for each displayed message; Android keeps an existing
            // channel's importance and only updates its name.
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, channelId);
            notificationBuilder.setSmallIcon(R.mipmap.mwallet_icon);
            notificationBuilder.setContentTitle(getPackageManager().getApplicationLabel(getApplicationInfo()));
            notificationBuilder.setContentText(notification.getBody());
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
            style.bigText(notification.getBody());
            notificationBuilder.setStyle(style);
            // 0 is the default priority, which devices before Android 8 use in place of the
            // channel importance.
            notificationBuilder.setPriority(0);
            notificationBuilder.setAutoCancel(true);
            // notificationId is an instance counter starting at 0, so notifications shown by one
            // service instance get distinct ids and do not replace each other; it restarts at 0
            // when the service is recreated, and a repeated tag and id pair replaces the earlier
            // notification.
            NotificationManagerCompat.from(this).notify(notification.getTag(), notificationId++, notificationBuilder.build());
        }
    }

    @Override
    public void onNewToken(String newToken) {
        super.onNewToken(newToken);
        logger.trace("New token={}", newToken);
        // Nothing is stored or sent while notifications are disabled; the check is repeated with
        // the application context before registering.
        if (!TagConfig.getInstance().isNotificationEnabled(null)) {
            return;
        }
        // The token is saved through setLastCountry before registration, so it is kept even when
        // the second check skips the register request.
        TagConfig.getInstance().setLastCountry(newToken);
        if (TagConfig.getInstance().isNotificationEnabled(getApplicationContext()))
            new NotificationRegisterOperation(null).execute(this, false);
    }
}
