/*
 * Walks from the launcher to the dashboard with premium off, opens the premium screen from the
 * drawer, and checks its feature list and what subscribing does. The feature list must hold three
 * entries, led by the no-ads title. Subscribing must end in the billing-failed dialog, with
 * premium still off and no "subscriptionPurchase" key written to the default preferences.
 */
package zenrotro.stickermaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrotro.stickermaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import zenrotro.stickermaker.AppStart;
import zenrotro.stickermaker.utils.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class PremiumActivityTest {

    @Test
    public void featuresListedAndBuyingAnswersUnpaid() throws Exception {
        // Premium is set off through a static call, so the subscribe button is tried from the
        // unpaid state.
        AppUtils.setPremium(false);
        Activity dashboard = AppStart.followTo(AppStart.launch(), DashboardActivity.class);
        AppStart.drawerItem(dashboard, R.id.menu_premium);
        Activity premium = AppStart.follow(dashboard);
        RecyclerView features = premium.findViewById(R.id.premium_features);

        assertEquals(3, features.getAdapter().getItemCount());
        // getChildAt(0) is the first laid-out row, which is adapter item 0 only while the list is
        // unscrolled.
        assertEquals(premium.getString(R.string.premium_no_ads_title),
                ((TextView) features.getChildAt(0).findViewById(R.id.premiumCircle_title)).getText().toString());

        premium.findViewById(R.id.premium_subscribe).performClick();
        assertEquals(premium.getString(R.string.billing_failed_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(AppUtils.isPremium());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(premium).contains("subscriptionPurchase"));
    }
}
