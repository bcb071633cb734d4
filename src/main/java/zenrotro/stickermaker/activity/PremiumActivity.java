/*
 * Shows premium features as a horizontal slider that snaps one card at a time, and wires two
 * buttons to a subscription purchase and a one-time purchase through BillingHelper. The helper is
 * created and connected in onCreate and disconnected in onDestroy, so its lifetime matches the
 * screen's.
 */
package zenrotro.stickermaker.activity;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrotro.stickermaker.R;

import zenrotro.stickermaker.adapter.PremiumAdapter;
import zenrotro.stickermaker.base.BaseActivity;
import zenrotro.stickermaker.billing.BillingHelper;
import zenrotro.stickermaker.model.FeatureItem;

import java.util.ArrayList;

// What premium gives, and the two ways to buy it.
public class PremiumActivity extends BaseActivity {

    private BillingHelper billingHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium);

        // Each card gets an icon, an accent color as a hex string, a title and a text, in the
        // order the slider pages through them.
        ArrayList<FeatureItem> features = new ArrayList<>();
        features.add(new FeatureItem(getResources().getDrawable(R.drawable.ic_premium_no_ads), "#E53935",
                getString(R.string.premium_no_ads_title), getString(R.string.premium_no_ads_text)));
        features.add(new FeatureItem(getResources().getDrawable(R.drawable.ic_premium_no_watermark), "#1E88E5",
                getString(R.string.premium_no_watermark_title), getString(R.string.premium_no_watermark_text)));
        features.add(new FeatureItem(getResources().getDrawable(R.drawable.ic_text), "#43A047",
                getString(R.string.premium_fonts_title), getString(R.string.premium_fonts_text)));
        RecyclerView featureSlider = findViewById(R.id.premium_features);
        featureSlider.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        // Settles each fling on a single card, so the list behaves like pages.
        new PagerSnapHelper().attachToRecyclerView(featureSlider);
        featureSlider.setAdapter(new PremiumAdapter(features));

        billingHelper = new BillingHelper(this, getPackageName());
        billingHelper.connect();
        billingHelper.setContactEmail("feedback@stickers.example");
        billingHelper.init();
        // The lambdas read the field, so each tap uses the helper created above.
        findViewById(R.id.premium_subscribe).setOnClickListener(v -> billingHelper.purchaseSubscription());
        findViewById(R.id.premium_buy_once).setOnClickListener(v -> billingHelper.purchaseOneTime());
    }

    @Override
    protected void onDestroy() {
        // Disconnects before the activity is torn down, pairing with the connect in onCreate.
        billingHelper.disconnect();
        super.onDestroy();
    }
}
