/*
 * Feeds data messages straight to FirebaseService.onMessageReceived. It then checks which
 * notifications the notification manager holds and which activity intent each one fires when
 * tapped.
 */
package zenrotro.stickermaker.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zenrotro.stickermaker.AppStart;

@RunWith(RobolectricTestRunner.class)
public class FirebaseServiceTest {

    private FirebaseService service;

    @Before
    public void startService() throws Exception {
        // The providers are installed before each test so that the service is created in a freshly
        // started app.
        AppStart.installProviders();
        service = Robolectric.buildService(FirebaseService.class).create().get();
    }

    // Delivers a data message and returns the notifications posted so far.
    private List<Notification> receive(String... data) {
        Bundle bundle = new Bundle();
        // The arguments must come in key and value pairs, so an even count is needed.
        for (int i = 0; i < data.length; i += 2) {
            bundle.putString(data[i], data[i + 1]);
        }
        service.onMessageReceived(new RemoteMessage(bundle));
        // This returns every notification posted in the test so far, not only the one from this
        // message.
        return shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    // Taps the notification and returns the activity it starts.
    private static String tap(Notification notification) throws Exception {
        // Sending the content intent records the started activity on the application's shadow. Its
        // action plus its data URI identify the store page it opens.
        notification.contentIntent.send();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return started.getAction() + " " + started.getData();
    }

    @Test
    public void updateAndNewAppOpenTheirStorePages() throws Exception {
        assertEquals(1, receive("type", "update").size());
        // After the new_app message the list holds both notifications. The set must therefore
        // contain two store pages: this app's own id for update and the packname value for
        // new_app.
        List<Notification> posted = receive("type", "new_app", "packname", "com.example.cats");

        Set<String> opened = new HashSet<>();
        for (Notification notification : posted) {
            opened.add(tap(notification));
        }
        assertEquals(new HashSet<>(Arrays.asList(
                Intent.ACTION_VIEW + " market://details?id=" + service.getPackageName(),
                Intent.ACTION_VIEW + " market://details?id=com.example.cats")), opened);
    }

    @Test
    public void unknownTypeOrNewAppWithoutPackagePostsNone() {
        // An unknown type posts nothing, and new_app without packname posts nothing either, so the
        // total after both is still zero.
        receive("type", "promo");
        assertEquals(0, receive("type", "new_app").size());
    }
}
