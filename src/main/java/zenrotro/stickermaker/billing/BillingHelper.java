/*
 * Wraps a BillingClient so an activity can sell premium. connect() builds the client with this
 * object as its purchase listener, and init() asks for both products' store details, which arrive
 * asynchronously into the products map. Each purchase method starts the Play flow from those
 * cached details, so a purchase tried before they arrive goes straight to the failure dialog. The
 * outcome comes back through onPurchasesUpdated. It either records the first purchased item in the
 * default shared preferences and AppUtils and acknowledges it, or shows the dialog with the
 * contact address. connect() and init() may be called in either order.
 */
package zenrotro.stickermaker.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.zenrotro.stickermaker.R;

import zenrotro.stickermaker.utils.AppUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Google Play billing for premium: a subscription or a one-time purchase. A completed purchase is
// stored the way SplashActivity verifies it on the next start.
public class BillingHelper implements PurchasesUpdatedListener {
    public static final String SUBSCRIPTION_SKU = "premium_subscription";
    public static final String ONE_TIME_SKU = "premium_lifetime";

    private final Activity activity;
    private final String packageName;
    /**
     * Store details keyed by SKU, filled by the queryProduct callbacks; launchPurchase can only
     * start a flow for a SKU present here.
     */
    private final Map<String, SkuDetails> products = new HashMap<>();
    private BillingClient billingClient;
    private String contactEmail;
    /**
     * Set by init(); lets the setup callback run the query when init() was called before the
     * connection was ready.
     */
    private boolean loadProducts;
    /**
     * The SkuType of the flow last launched; recordPurchase uses it, not the Purchase, to tell a
     * subscription from a one-time purchase.
     */
    private String purchaseType;

    public BillingHelper(Activity activity, String packageName) {
        this.activity = activity;
        this.packageName = packageName;
    }

    public void connect() {
        // This object receives every purchase result through onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Products are queried here only if init() already asked for them; otherwise
                // init() queries itself once the client is ready.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && loadProducts) {
                    queryProducts();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    public void setContactEmail(String contactEmail) {
        this.contactEmail = contactEmail;
    }

    // Loads the store details of both products, now or as soon as billing is connected.
    public void init() {
        loadProducts = true;
        // When the client isn't ready yet, the setup callback picks the query up through
        // loadProducts.
        if (billingClient != null && billingClient.isReady()) {
            queryProducts();
        }
    }

    public void disconnect() {
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }

    public void purchaseSubscription() {
        launchPurchase(SUBSCRIPTION_SKU, BillingClient.SkuType.SUBS);
    }

    public void purchaseOneTime() {
        launchPurchase(ONE_TIME_SKU, BillingClient.SkuType.INAPP);
    }

    private void queryProducts() {
        queryProduct(SUBSCRIPTION_SKU, BillingClient.SkuType.SUBS);
        queryProduct(ONE_TIME_SKU, BillingClient.SkuType.INAPP);
    }

    /**
     * One request per SKU and type; the two requests run independently, and a failed or empty
     * answer simply leaves that SKU absent from products.
     */
    private void queryProduct(String sku, String type) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(sku)).setType(type).build();
        billingClient.querySkuDetailsAsync(params, (billingResult, list) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                for (SkuDetails details : list) {
                    products.put(details.getSku(), details);
                }
            }
        });
    }

    private void launchPurchase(String sku, String type) {
        SkuDetails details = products.get(sku);
        // No client, no connection or details not loaded yet: the user gets the failure dialog
        // instead of nothing happening.
        if (billingClient == null || !billingClient.isReady() || details == null) {
            purchaseFailed();
            return;
        }
        // Stored before launching, so the later onPurchasesUpdated knows which kind of product was
        // bought.
        purchaseType = type;
        BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(details).build();
        // Only the launch itself is checked here; the purchase outcome arrives later in
        // onPurchasesUpdated.
        if (billingClient.launchBillingFlow(activity, params).getResponseCode() != BillingClient.BillingResponseCode.OK) {
            purchaseFailed();
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Only the first PURCHASED entry is recorded, and the return skips the dialog. A non-OK
        // code (a cancelled flow included), a null list, or a list with only pending purchases
        // ends in the failure dialog.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    recordPurchase(purchase);
                    return;
                }
            }
        }
        purchaseFailed();
    }

    private void recordPurchase(Purchase purchase) {
        // A purchaseType still null, with no flow launched by this helper, counts as a one-time
        // purchase.
        boolean subscription = BillingClient.SkuType.SUBS.equals(purchaseType);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // The flag key depends on the type; orderID is overwritten by every recorded purchase.
        prefs.edit()
                .putBoolean(subscription ? "subscriptionPurchase" : "oneTimePurchase", true)
                .putString("orderID", purchase.getOrderId())
                .apply();
        AppUtils.setPremium(true);
        if (subscription) {
            // Only subscriptions keep their purchase token in AppUtils.
            AppUtils.setPurchaseToken(purchase.getPurchaseToken());
        }
        // Play refunds purchases that are not acknowledged
        if (!purchase.isAcknowledged()) {
            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken()).build();
            billingClient.acknowledgePurchase(params, billingResult -> {
            });
        }
        Toast.makeText(activity, R.string.billing_purchase_done, Toast.LENGTH_LONG).show();
    }

    // Premium stays as it was; the user is told and offered the contact address.
    private void purchaseFailed() {
        // The message is formatted with contactEmail as last given to setContactEmail.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.billing_failed_title)
                .setMessage(activity.getString(R.string.billing_failed_text, contactEmail))
                .setPositiveButton(R.string.billing_contact, (dialog, which) -> sendMail())
                .setNegativeButton(android.R.string.ok, null)
                .show();
    }

    private void sendMail() {
        // ACTION_SENDTO with a mailto Uri restricts the chooser to email apps; the subject carries
        // the package name.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + contactEmail));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.billing_mail_subject, packageName));
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.billing_contact)));
    }
}
