/*
 * Starts store and share intents from the given activity; the store actions try the store app's
 * market: link first and fall back to the matching web page.
 */
package zenrotro.stickermaker.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.zenrotro.stickermaker.R;

// The drawer's store and share actions.
public class AppActions {

    // The publisher's apps in the store.
    public void openMoreApps(Activity activity) {
        // The publisher id comes from a string resource and is used unchanged in both the market
        // search and the web developer page.
        String publisher = activity.getString(R.string.more_apps_publisher);
        openStore(activity, "market://search?q=pub:" + publisher,
                "https://play.google.com/store/apps/developer?id=" + publisher);
    }

    public void rateApp(Activity activity, String packageName) {
        openStore(activity, "market://details?id=" + packageName,
                "https://play.google.com/store/apps/details?id=" + packageName);
    }

    public void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_app_text)
                + ": https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        // The chooser lets the user pick the target app each time instead of a saved default.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_app_with)));
    }

    // The store app, or the store's web page when it is missing.
    private void openStore(Activity activity, String marketUrl, String webUrl) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
        }
    }
}
