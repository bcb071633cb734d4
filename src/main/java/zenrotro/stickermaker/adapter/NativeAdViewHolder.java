/*
 * Holds one native ad row. At creation it registers each asset view from the native_ad layout on
 * the row's UnifiedNativeAdView. DashboardAdapter.bindAdView then reaches those views through the
 * ad view's getters instead of searching the layout on every bind.
 */
package zenrotro.stickermaker.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrotro.stickermaker.R;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class NativeAdViewHolder extends RecyclerView.ViewHolder {
    private UnifiedNativeAdView adView;
     NativeAdViewHolder(View itemView) {
        super(itemView);
        // The layout must contain ad_view, and every asset lookup below searches inside it.
        adView = itemView.findViewById(R.id.ad_view);

        adView.setMediaView(adView.findViewById(R.id.ad_media));

        // Register the view used for each individual asset.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

    }

    public UnifiedNativeAdView getAdView() {
        return adView;
    }

}
