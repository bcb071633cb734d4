/*
 * Sets up process-wide services before any activity runs: MultiDex in attachBaseContext, then
 * vector drawable support, Fresco and Firebase Analytics in onCreate. It also offers static
 * helpers that the activities use to log analytics events and to name ad load errors.
 */
package zenrotro.stickermaker;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.ads.AdRequest;
import com.google.firebase.analytics.FirebaseAnalytics;

public class MyAppClass extends Application {
    public static FirebaseAnalytics analytics;

    /**
     * Sends the event with an empty parameter bundle. analytics is assigned only in onCreate, so
     * this must not be called before the application has been created.
     */
    public static void logEvent(String text) {
        Bundle bundle = new Bundle();
        analytics.logEvent(text, bundle);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed here rather than in onCreate so that secondary dex files are available before
        // any other application code runs.
        MultiDex.install(this);
    }
    @Override
    public void onCreate() {
        super.onCreate();
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        Fresco.initialize(this);

        analytics = FirebaseAnalytics.getInstance(this);
    }
    /**
     * Turns the four handled ad error codes into short names that callers append to event names.
     * Any other code yields the literal text "null", not a null reference.
     */
    public static String getAdErrorName(int errorCode){
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                return "internalError";
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                return "invalidRequest";
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                return "networkError";
            case AdRequest.ERROR_CODE_NO_FILL:
                return "noFill";
            default:
                return "null";
        }
    }

}
