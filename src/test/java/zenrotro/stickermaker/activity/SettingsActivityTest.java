/*
 * Drives the settings screen, opened from the dashboard drawer, and checks how the splash screen
 * turns the stored "theme" preference into the app's night mode. The first test flips the
 * notifications switch, polling through lastTopicChange until Firebase Messaging has queued the
 * topic change. It then tries the watermark switch without premium and picks the third theme,
 * which restarts into the dashboard in night mode. The @After method puts the night mode back
 * after each test.
 */
package zenrotro.stickermaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import com.google.firebase.FirebaseApp;
import com.zenrotro.stickermaker.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import zenrotro.stickermaker.AppStart;
import zenrotro.stickermaker.utils.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    // The night mode is process-wide: leave it as any start from the launcher leaves it.
    @After
    public void followSystemTheme() {
        // Without this, the dark mode chosen in the first test would still apply to activities
        // started by later tests.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    // Firebase Messaging queues topic changes, from a thread of its own, until it reaches its server. It
    // keeps them in the context of the first FirebaseApp this process started (an earlier test's).
    private static boolean lastTopicChange(String change) throws InterruptedException {
        // Only the end of the stored queue string is compared, so the check passes when the given
        // change is the last one queued, whatever comes before it.
        SharedPreferences store = FirebaseApp.getInstance().getApplicationContext()
                .getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE);
        // Polls at most 50 times. Each round sleeps 100 ms of real time, so the messaging thread
        // can run, and passes 100 ms to AppStart.idle for main-thread work. A change that never
        // shows up gives up after about 5 seconds.
        for (int i = 0; i < 50 && !store.getString("topic_operation_queue", "").endsWith(change); i++) {
            Thread.sleep(100);
            AppStart.idle(Duration.ofMillis(100));
        }
        // Reads the queue once more, so the result also holds when the loop stopped on its count
        // rather than on a match.
        return store.getString("topic_operation_queue", "").endsWith(change);
    }

    @Test
    public void notificationsWatermarkAndDarkThemeFromTheDrawer() throws Exception {
        // Without premium, the watermark switch below takes its refused path.
        AppUtils.setPremium(false);
        Activity dashboard = AppStart.followTo(AppStart.launch(), DashboardActivity.class);
        AppStart.drawerItem(dashboard, R.id.menu_config);
        // The drawer item must have started SettingsActivity, or this cast fails.
        SettingsActivity settings = (SettingsActivity) AppStart.follow(dashboard);
        // The preference fragment is placed in android.R.id.content, the activity's root content
        // container.
        SettingsActivity.SettingsFragment fragment = (SettingsActivity.SettingsFragment)
                settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);

        SwitchPreferenceCompat notifs = fragment.findPreference("notifs");
        notifs.performClick();
        assertFalse(prefs.getBoolean("notifs", true));
        assertTrue(lastTopicChange("U!allusers"));
        notifs.performClick();
        assertTrue(prefs.getBoolean("notifs", false));

        // Removing the watermark without premium is refused and opens the premium screen
        SwitchPreferenceCompat watermark = fragment.findPreference("watermark");
        watermark.performClick();
        assertFalse(watermark.isChecked());
        assertFalse(prefs.getBoolean("watermark", false));
        // getNextStartedActivity takes the next intent the settings activity started, which must
        // name PremiumActivity.
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(PremiumActivity.class.getName(), next.getComponent().getClassName());

        fragment.findPreference("theme").performClick();
        // Runs pending main-thread work so the theme dialog exists before getLatestDialog is read.
        AppStart.idle(Duration.ZERO);
        AlertDialog themes = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 2 is the third choice in the list. Afterwards both the process-wide night mode and
        // the restarted dashboard's configuration must be night; UI_MODE_NIGHT_MASK keeps only the
        // night bits of uiMode.
        shadowOf(themes.getListView()).performItemClick(2);
        Activity restarted = AppStart.followTo(settings, DashboardActivity.class);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(Configuration.UI_MODE_NIGHT_YES,
                restarted.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
    }

    @Test
    public void splashMapsThemeToNightMode() throws Exception {
        // The splash is started directly rather than through AppStart.launch, so installProviders
        // is called first.
        AppStart.installProviders();
        Context context = RuntimeEnvironment.getApplication();
        int[] modes = {AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.MODE_NIGHT_NO,
                AppCompatDelegate.MODE_NIGHT_YES};
        // each start changes the mode, so the splash restarts rather than waiting on
        for (int theme = 3; theme >= 1; theme--) {
            // The theme is stored as a string, "3" down to "1", with commit, so the value is
            // written before the splash starts. Theme n maps to modes[n - 1]: "3" gives
            // MODE_NIGHT_YES and "1" gives MODE_NIGHT_FOLLOW_SYSTEM.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("theme", "" + theme).commit();
            AppStart.start(new Intent(context, SplashActivity.class));
            assertEquals(modes[theme - 1], AppCompatDelegate.getDefaultNightMode());
        }
    }
}
