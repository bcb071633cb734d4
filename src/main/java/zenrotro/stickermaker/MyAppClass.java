package zenrotro.stickermaker;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.firebase.analytics.FirebaseAnalytics;

public class MyAppClass extends Application {
    public static FirebaseAnalytics analytics;

    public static void logEvent(String text) {
        Bundle bundle = new Bundle();
        analytics.logEvent(text, bundle);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
    @Override
    public void onCreate() {
        super.onCreate();
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        Fresco.initialize(this);

        analytics = FirebaseAnalytics.getInstance(this);
    }
    public static String getAdErrorName(int errorCode){
        switch (errorCode) {
            case 0:
                return "internalError";
            case 1:
                return "invalidRequest";
            case 2:
                return "networkError";
            case 3:
                return "noFill";
            default:
                return "null";
        }
    }

}
