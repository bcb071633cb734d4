/*
 * Acts as the launch screen. It opens a billing connection whose setup callback rechecks saved
 * purchases, and it applies the saved night-mode preference. It then starts the ad SDKs and hands
 * off to the dashboard after a fixed delay. If the saved theme differs from the current default
 * night mode, it sets the mode and relaunches itself; the new instance finds the modes equal and
 * takes the ad-and-navigate path. Premium state lives in AppUtils statics: verifyPurchases resets
 * and sets them, and the delayed task reads them. That task runs on the shared Handler, so
 * onDestroy clears it along with the billing connection.
 */
package zenrotro.stickermaker.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.applovin.sdk.AppLovinSdk;
import com.zenrotro.stickermaker.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;

import zenrotro.stickermaker.MyAppClass;
import zenrotro.stickermaker.base.BaseActivity;
import zenrotro.stickermaker.utils.AppUtils;

import java.util.List;
import java.util.Objects;

public class SplashActivity extends BaseActivity implements PurchasesUpdatedListener {

    private InterstitialAd interstitialAd;
    private BillingClient billingClient;
    /**
     * Carries the 3.5 s navigation task; keeping it as a field lets onDestroy cancel that task.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_entry);

        // no transition animation
        overridePendingTransition(0, 0);

        // Check whether there is an action bar
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Init Billing client and start connection
        BillingClient.Builder builder = BillingClient.newBuilder(this);
        builder.setListener(this);
        builder.enablePendingPurchases();
        billingClient = builder.build();
        // The connection is asynchronous, so the purchase check runs only from the setup callback
        // and is not ordered against the delayed navigation task.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
            }

            @Override
            public void onBillingSetupFinished(BillingResult p0) {
                if (p0.getResponseCode() == 0) { // Connection OK (0 = RESULT_OK)
                    // verify stored purchases against the billing client
                    verifyPurchases(sharedPref, billingClient);
                }
            }
        });

        // Example: a stored theme of "3" yields MODE_NIGHT_YES. If the current default is
        // MODE_NIGHT_FOLLOW_SYSTEM, the two differ and the relaunch branch runs.
        int themeInt = getThemeIndex(sharedPref);
        // apply theme only if it has been changed
        if (AppCompatDelegate.getDefaultNightMode() != themeInt) {
            AppCompatDelegate.setDefaultNightMode(themeInt);
            // The new instance starts under the new mode, compares equal and goes on to
            // initAdsAndNavigate, so the restart happens once.
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        } else {
            initAdsAndNavigate(sharedPref);
        }
    }

    /**
     * Premium is cleared first and turned back on only when a queried purchase's order ID equals
     * the one saved in preferences. With neither purchase flag saved, no branch runs and the user
     * stays non-premium.
     */
    private void verifyPurchases(SharedPreferences sharedPref, BillingClient billingClient) {
        AppUtils.setPremium(false); // We set to false, but if user has bought and subscription is active it will be set to true shortly
        AppUtils.setPurchaseToken("null");

        boolean hasBoughtSub = sharedPref.getBoolean("subscriptionPurchase", false);
        if (hasBoughtSub) {
            String orderID = sharedPref.getString("orderID", "null");
            // requireNonNull throws if the billing client returns a null list instead of treating
            // it as empty.
            Purchase.PurchasesResult subPurchasesResponse = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
            if (!Objects.requireNonNull(subPurchasesResponse.getPurchasesList()).isEmpty()) {
                for (Purchase sub : subPurchasesResponse.getPurchasesList()) {
                    if (sub.getOrderId().equals(orderID)) {
                        AppUtils.setPremium(true);
                        AppUtils.setPurchaseToken(sub.getPurchaseToken());
                    } else {
                        sharedPref.edit().putBoolean("subscriptionPurchase", false).apply();
                        AppUtils.setPremium(false);
                        sharedPref.edit().putBoolean("watermark", false).apply();
                        MyAppClass.logEvent("premiumCheck_badOrderID_sub");
                    }
                }
            } else { // purchase expired or revoked
                // An empty list means no subscription is reported any more, so the saved flags are
                // cleared and the expiry is recorded in AppUtils.subscriptionExpired.
                sharedPref.edit().putBoolean("subscriptionPurchase", false).apply();
                AppUtils.setPremium(false);
                sharedPref.edit().putBoolean("watermark", false).apply();
                MyAppClass.logEvent("premiumCheck_expiredOrRevoked_sub");
                AppUtils.subscriptionExpired = true;
            }
        } else if (sharedPref.getBoolean("oneTimePurchase", false)) {
            // Reached only when no subscription flag is saved. One-time purchases are matched the
            // same way against the INAPP type, but no purchase token is stored.
            String orderID = sharedPref.getString("orderID", "null");
            Purchase.PurchasesResult oneTimePurchasesResponse = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
            if (!Objects.requireNonNull(oneTimePurchasesResponse.getPurchasesList()).isEmpty()) {
                for (Purchase oneTime : oneTimePurchasesResponse.getPurchasesList()) {
                    if (oneTime.getOrderId().equals(orderID)) {
                        AppUtils.setPremium(true);
                    } else {
                        sharedPref.edit().putBoolean("subscriptionPurchase", false).apply();
                        AppUtils.setPremium(false);
                        sharedPref.edit().putBoolean("watermark", false).apply();
                        MyAppClass.logEvent("premiumCheck_badOrderID_oneTime");
                    }
                }
            } else { // purchase revoked
                sharedPref.edit().putBoolean("subscriptionPurchase", false).apply();
                AppUtils.setPremium(false);
                sharedPref.edit().putBoolean("watermark", false).apply();
                MyAppClass.logEvent("premiumCheck_revoked_oneTime");
            }
        }
    }

    /**
     * Maps the stored "theme" string to a night mode: "2" is light and "3" is dark, while "1", a
     * missing key or any other value follows the system.
     */
    private int getThemeIndex(SharedPreferences sharedPref) {
        int themeInt;
        switch (sharedPref.getString("theme", "1")) {
            case "1":
            default:
                themeInt = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
                break;
            case "2":
                themeInt = AppCompatDelegate.MODE_NIGHT_NO;
                break;
            case "3":
                themeInt = AppCompatDelegate.MODE_NIGHT_YES;
                break;
        }
        return themeInt;
    }

    /**
     * finish takes the splash off the back stack, so Back from the dashboard does not return here;
     * the override after it suppresses the transition animation.
     */
    private void openDashboard() {
        Intent intent = new Intent(this, DashboardActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }

    private void initAdsAndNavigate(SharedPreferences sharedPref) {
        // Init Admob
        AppUtils.setAdsEnabled(true);
        // AppLovin and MoPub are initialised inside the AdMob completion callback, so they start
        // only after AdMob reports its status.
        MobileAds.initialize(this, initializationStatus -> {
            // Init AppLovin Ads
            AppLovinSdk.initializeSdk(getApplicationContext());
            // Init Mopub Ads
            String adUnitId = "YOUR_MOPUB_AD_UNIT_ID";
            SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(adUnitId).build();
            MoPub.initializeSdk(getApplicationContext(), sdkConfiguration, null);
        });

        // Defaults to true when the key is absent, which suppresses the interstitial; this method
        // only reads the key.
        boolean firstRun = sharedPref.getBoolean("firstRun", true);

        // Init Interstitial ad
        interstitialAd = new InterstitialAd(SplashActivity.this);
        interstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        // The listener only logs load failures under an event name built from the error code; a
        // failed ad stays unloaded and is skipped below.
        interstitialAd.setAdListener(new AdListener() { // Set an AdListener.
            @Override
            public void onAdFailedToLoad(int errorCode) {
                String errorName = MyAppClass.getAdErrorName(errorCode);
                MyAppClass.logEvent("adFailedToLoad_" + errorName);
            }
        });

        // Delay of 3.5s
        handler.postDelayed(() -> {
            // Show the ad if it's ready
            if (AppUtils.isPremium() || !interstitialAd.isLoaded() || firstRun){
                // Being premium, having an unloaded ad or being on a first run is each enough to
                // skip the ad and just navigate.
                openDashboard();
            } else {
                // The dashboard is started before show is called, so the interstitial is launched
                // after it.
                openDashboard();
                interstitialAd.show();
            }
        }, 3500);
    }

    /**
     * Purchase updates are ignored here; the listener exists because the billing builder requires
     * one.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping all pending messages stops the delayed task from opening the dashboard or
        // showing an ad after this activity is gone.
        handler.removeCallbacksAndMessages(null);
        // disconnect billing client
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }

}
