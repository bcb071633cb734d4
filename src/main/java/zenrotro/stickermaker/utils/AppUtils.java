/*
 * Holds process-wide static state shared between screens: premium and purchase values, the
 * editor's ad counter, a lazily built font list, the decoration set, the night-mode choice and a
 * weak pointer to the foreground activity. None of these values is saved here, so they last only
 * as long as the process; setupTheme only reads preferences.
 */
package zenrotro.stickermaker.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import com.zenrotro.stickermaker.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import zenrotro.stickermaker.model.DecorItem;
import zenrotro.stickermaker.model.Font;

// App-wide state: premium, purchase token, ads, fonts and decorations.
public class AppUtils {

    // Interstitial counter of the sticker editor.
    public static int adCounter = 0;
    // Set by the splash when the stored subscription has expired; the dashboard then offers renewal.
    public static boolean subscriptionExpired = false;

    private static boolean premium = false;
    /**
     * Starts as the four-letter text "null", not a null reference, until a token is set.
     */
    private static String purchaseToken = "null";
    private static boolean adsEnabled = false;
    private static boolean fontUnlocked = false;
    private static boolean pendingReset = false;
    private static ArrayList<Font> fonts;
    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);

    // Premium is only what the purchase verification set.
    public static boolean isPremium() {
        return premium;
    }

    public static void setPremium(boolean value) {
        premium = value;
    }

    public static String getPurchaseToken() {
        return purchaseToken;
    }

    public static void setPurchaseToken(String token) {
        purchaseToken = token;
    }

    public static void setAdsEnabled(boolean enabled) {
        adsEnabled = enabled;
    }

    public static boolean isFontUnlocked() {
        return fontUnlocked;
    }

    public static void setFontUnlocked(boolean unlocked) {
        fontUnlocked = unlocked;
    }

    public static boolean isPendingReset() {
        return pendingReset;
    }

    public static void setPendingReset(boolean reset) {
        pendingReset = reset;
    }

    // Builds the font list once.
    public static void initialize(Context context) {
        // getFontList calls this too, so the list exists even if no screen called initialize
        // first. Positions in this list are the fontPos values getTypeface takes.
        if (fonts == null) {
            fonts = new ArrayList<>();
            fonts.add(new Font("Sans", "sans-serif", 0, false));
            fonts.add(new Font("Serif", "serif", 0, false));
            fonts.add(new Font("Mono", "monospace", 0, false));
            fonts.add(new Font("Condensed", "sans-serif-condensed", 0, false));
            fonts.add(new Font("Cursive", "cursive", 0, true));
            fonts.add(new Font("Casual", "casual", 0, true));
            fonts.add(new Font("Zenrotro", null, R.font.zenrotro, true));
        }
    }

    public static ArrayList<Font> getFontList(Context context) {
        initialize(context);
        return fonts;
    }

    public static Typeface getTypeface(int fontPos, Context context) {
        // fontPos indexes the seven entries built in initialize; any value outside 0 to 6 throws
        // IndexOutOfBoundsException.
        return getFontList(context).get(fontPos).getTypeface(context);
    }

    public static ArrayList<DecorItem> getDecorations() {
        int[] drawables = {R.drawable.ic_emoji_angry, R.drawable.ic_emoji_cool,
                R.drawable.ic_emoji_devil, R.drawable.ic_emoji_happy,
                R.drawable.ic_emoji_kiss, R.drawable.ic_emoji_lol,
                R.drawable.ic_emoji_sad, R.drawable.ic_emoji_tongue,
                R.drawable.ic_emoji_wink};
        // A new list is built on each call, so a caller can change it without affecting others.
        ArrayList<DecorItem> decorations = new ArrayList<>();
        for (int resId : drawables) {
            decorations.add(new DecorItem(resId));
        }
        return decorations;
    }

    // Applies the saved theme setting (1 system, 2 light, 3 dark).
    public static void setupTheme(Activity activity) {
        String theme = PreferenceManager.getDefaultSharedPreferences(activity).getString("theme", "1");
        // Any stored value other than "2" or "3", including the default "1" when nothing is
        // stored, follows the system setting.
        int mode = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
        if ("2".equals(theme)) {
            mode = AppCompatDelegate.MODE_NIGHT_NO;
        } else if ("3".equals(theme)) {
            mode = AppCompatDelegate.MODE_NIGHT_YES;
        }
        AppCompatDelegate.setDefaultNightMode(mode);
    }

    // The activity in the foreground between attach and detach.
    public static void attach(Activity activity) {
        // A weak reference lets a finished activity be garbage-collected even if detach is never
        // called.
        currentActivity = new WeakReference<>(activity);
    }

    public static void detach(Activity activity) {
        // Only the activity still recorded is cleared: if B attaches before A detaches, A's detach
        // leaves B in place.
        if (currentActivity.get() == activity) {
            currentActivity = new WeakReference<>(null);
        }
    }
}
