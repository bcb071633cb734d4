/*
 * Turns incoming push messages into tappable system notifications that open a store details page.
 * onMessageReceived logs each message and passes it to handleRemoteMessage. That method reads the
 * "type" data entry and picks the title, the text and the target package. createStoreIntent wraps
 * the package in a view intent, and showNotification creates the channel where needed and posts
 * the notification. Messages whose type is missing or unrecognised are logged but show nothing,
 * and a token refresh is only logged.
 */
package zenrotro.stickermaker.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.zenrotro.stickermaker.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import zenrotro.stickermaker.MyAppClass;

import java.util.Random;

public class FirebaseService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived (RemoteMessage remoteMessage) {
        // The event is logged before any parsing, so messages that later produce no notification
        // are still counted.
        MyAppClass.logEvent("firebaseMessage_received");
        super.onMessageReceived(remoteMessage);
        handleRemoteMessage(remoteMessage);
    }

    @Override
    public void onNewToken (String token) {
        // Only the fact of a refresh is logged; the token value is neither logged nor stored here.
        Log.d("notifs", "Refreshed token");
        super.onNewToken(token);
    }

    private void handleRemoteMessage (RemoteMessage remoteMessage) {
        // The type comes from the data payload, not the notification block; a null or unknown
        // value falls through the switch with no effect.
        String notifType = remoteMessage.getData().get("type");
        String title, text, packname;
        if (notifType != null) {
            switch (notifType) {
                case "update":
                    title = getResources().getString(R.string.notification_update_title);
                    text = getResources().getString(R.string.notification_update_text);
                    // For "update", the store page points at this app's own package.
                    String packageName = getPackageName();
                    showNotification(title, text, createStoreIntent(packageName));
                    break;
                case "new_app":
                    // "new_app" also needs a "packname" data entry; without it the message is
                    // dropped silently.
                    packname = remoteMessage.getData().get("packname");
                    if (packname != null) {
                        title = getResources().getString(R.string.notification_newapp_title);
                        text = getResources().getString(R.string.notification_newapp_text);
                        showNotification(title, text, createStoreIntent(packname));
                    }
                    break;
            }
        }
    }

    /**
     * Builds one notification from the given title and text, with a tap action that fires the
     * given intent. On API 26 and above it first registers the channel.
     */
    private void showNotification (String title, String text, Intent intent) {
        Uri notifSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationManager notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel ID is the app package name, and the builder below uses the same string, so
        // the two must stay equal for the notification to land on this channel.
        String channelId = getApplicationContext().getPackageName();
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        // Channels exist only from API 26. Creating a channel with an existing ID on each call
        // does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build();
            NotificationChannel mChannel = new NotificationChannel(channelId, getResources().getString(R.string.notification_channel_title), NotificationManager.IMPORTANCE_HIGH);
            mChannel.setDescription(getResources().getString(R.string.notification_channel_desc));
            mChannel.setSound(notifSound, audioAttributes);
            mChannel.enableLights(true);
            mChannel.setLightColor(getResources().getColor(R.color.colorAccent));
            mChannel.enableVibration(true);
            if (notifManager != null) {
                notifManager.createNotificationChannel(mChannel);
            }
        }
        NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(this, channelId);
        notifBuilder.setAutoCancel(true);
        // Defaults and priority take effect on pre-26 devices; on newer ones the channel's
        // importance and sound settings govern.
        notifBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
        notifBuilder.setWhen(System.currentTimeMillis());
        notifBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        notifBuilder.setSmallIcon(R.drawable.ic_sticker_notif);
        notifBuilder.setContentTitle(title);
        notifBuilder.setContentText(text);
        notifBuilder.setColor(getResources().getColor(R.color.colorAccent));
        notifBuilder.setContentIntent(pendingIntent);
        // BigTextStyle shows the full text when the notification is expanded, not just one
        // truncated line.
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(text);
        notifBuilder.setStyle(style);
        if (notifManager != null) {
            // A random ID makes each message post a separate notification instead of replacing the
            // previous one; a repeated ID would replace it.
            notifManager.notify(new Random().nextInt(), notifBuilder.build());
        }
    }

    /**
     * Builds a market: details URI for the package. The flags open the store in its own task and
     * keep it out of the history.
     */
    private Intent createStoreIntent (String packageName) {
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        return intent;
    }
}
