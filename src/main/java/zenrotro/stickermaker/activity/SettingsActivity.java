/*
 * Hosts the app's preference screen in the activity's content frame, with an up button in the
 * action bar. The fragment attaches handlers to three preferences. A theme change restarts the app
 * through the splash screen, and the notification switch subscribes to or leaves a messaging
 * topic. The watermark switch changes only for premium users and sends the others to the premium
 * screen.
 */
package zenrotro.stickermaker.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.google.firebase.messaging.FirebaseMessaging;
import com.zenrotro.stickermaker.R;

import zenrotro.stickermaker.base.BaseActivity;
import zenrotro.stickermaker.utils.AppUtils;

import java.util.Objects;

public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws if the activity's theme provides no action bar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        // After a recreation the fragment manager restores the fragment itself; adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.preferences, rootKey);

            // The splash screen applies the theme, so the app restarts through it
            ListPreference theme = findPreference("theme");
            theme.setOnPreferenceChangeListener((preference, newValue) -> {
                // The choice is stored here before the restart, and returning false keeps the
                // preference from applying the change a second time.
                theme.setValue((String) newValue);
                Intent restartIntent = new Intent(requireActivity(), SplashActivity.class);
                restartIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                // Closes this activity and those beneath it in the task before the splash screen
                // starts afresh.
                requireActivity().finishAffinity();
                startActivity(restartIntent);
                return false;
            });

            findPreference("notifs").setOnPreferenceChangeListener((preference, newValue) -> {
                if ((Boolean) newValue) {
                    FirebaseMessaging.getInstance().subscribeToTopic("allusers");
                } else {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("allusers");
                }
                // Returning true lets the switch store its new state.
                return true;
            });

            // Removing the watermark is a premium feature
            findPreference("watermark").setOnPreferenceChangeListener((preference, newValue) -> {
                if (AppUtils.isPremium()) {
                    return true;
                }
                startActivity(new Intent(requireActivity(), PremiumActivity.class));
                // Non-premium users can't change the switch either way; it stays as it was while
                // the premium screen opens.
                return false;
            });
        }
    }
}
