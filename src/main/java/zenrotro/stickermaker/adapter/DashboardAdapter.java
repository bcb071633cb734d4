/*
 * Shows a mixed, searchable list of sticker packs and native ads in a RecyclerView. Entries that
 * are UnifiedNativeAd instances get the ad layout and a NativeAdViewHolder. Every other entry is
 * cast to StickerPack and drawn as a row with a tray icon, a row of sticker previews and a "+N"
 * count. The rows shown are the list passed in. A copy taken at construction, kept in the static
 * allPacks, is what the filter searches and restores, so filtering rewrites the caller's list in
 * place. setPreviewLayout should run before rows are bound: until then the preview count is zero
 * and no previews are drawn.
 */
package zenrotro.stickermaker.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrotro.stickermaker.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import zenrotro.stickermaker.model.Sticker;
import zenrotro.stickermaker.model.StickerPack;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DashboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * Unfiltered copy of the rows that the filter searches; being static, it is shared by every
     * instance and replaced each time an adapter is constructed.
     */
    public static List<Object> allPacks;
    private final OnPackClickListener packClickListener;
    private int previewCount, previewWidth;
    /**
     * The same list object the caller passed in, not a copy, so publishResults clearing and
     * refilling it changes the caller's list too.
     */
    private List<Object> packs;

    public DashboardAdapter(List<Object> packs, DashboardCallback dashboardCallback, OnPackClickListener packClickListener, Context ctx) {
        this.packs = packs;
        this.allPacks = new ArrayList<>(packs);
        this.packClickListener = packClickListener;
    }


    /**
     * Stores how many previews each pack row shows and the width each preview takes; only a change
     * in count triggers a full rebind, so a new width alone takes effect as rows are next bound.
     */
    public void setPreviewLayout(int previewCount, int previewWidth) {
        this.previewWidth = previewWidth;
        if (this.previewCount != previewCount) {
            this.previewCount = previewCount;
            notifyDataSetChanged();
        }
    }

    private Filter filter = new Filter() {
        // Searches allPacks and never the rows currently shown, so each new query starts again
        // from the full list.
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<Object> filteredList = new ArrayList<>();

            // A null or empty query restores every row, ads included.
            if (constraint == null || constraint.length() == 0) {
                filteredList.addAll(allPacks);
            } else {
                // Matching is a case-insensitive substring test on the pack name: the query "Cat "
                // becomes "cat" and matches a pack named "Funny Cats".
                String filterPattern = constraint.toString().toLowerCase().trim();

                for (Object item : allPacks) {
                    // Any non-empty query drops every ad, since only StickerPack entries are
                    // tested; a query of only spaces trims to an empty pattern, which every pack
                    // name contains, so it keeps all packs but no ads.
                    if(item instanceof StickerPack){
                        if (((StickerPack) item).getName().toLowerCase().contains(filterPattern)) {
                            filteredList.add(item);
                        }
                    }

                }
            }

            FilterResults results = new FilterResults();
            results.values = filteredList;
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults results) {

            // Replaces the shown rows in place with the filtered list and then redraws every row.
            packs.clear();
            packs.addAll((List) results.values);
            notifyDataSetChanged();
        }

    };

    /**
     * Copies the ad's text, icon, price, store, rating and advertiser into the asset views that
     * NativeAdViewHolder registered on adView; those views must exist, since headline, body and
     * call-to-action are set without null checks.
     */
    private void bindAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // Set other ad assets.
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        NativeAd.Image icon = nativeAd.getIcon();

        // A missing icon is removed from the layout with GONE, while the optional fields below use
        // INVISIBLE when missing and so keep their space.
        if (icon == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }
        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Attaches the ad to the view only after all of its assets are filled in.
        adView.setNativeAd(nativeAd);
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    /**
     * Receives the StickerPack of a row when that row is tapped.
     */
    public interface OnPackClickListener {
        void onPackClick(@NonNull StickerPack stickerPack);
    }

    @Override
    public int getItemCount() {
        return packs.size();
    }

    // View type 1 is a native ad, 0 a sticker pack.
    @Override
    public int getItemViewType(int position) {
        if(packs.get(position) instanceof UnifiedNativeAd){
            return 1;
        }else{
            return 0;
        }
    }

    private void bindPackIcon(@NonNull DashboardPackViewHolder holder,
                              @NonNull StickerPack pack) {

        Uri iconUri = pack.getTrayImageUri();

        if (iconUri != null) {
            holder.iconView.setImageURI(iconUri);
        } else {
            holder.iconView.setImageResource(R.drawable.default_tray_icon);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Anything not typed as an ad is cast to StickerPack, so the list may hold only these two
        // kinds of entry.
        if(getItemViewType(position)!=1){
            DashboardPackViewHolder packHolder = (DashboardPackViewHolder) holder;

            StickerPack pack = (StickerPack) packs.get(position);

            Context context = packHolder.publisherView.getContext();
            packHolder.publisherView.setText(pack.publisher);
            packHolder.titleView.setText(pack.name);
            // The lambda captures this row's pack and replaces any listener left from an earlier
            // binding of the recycled holder.
            packHolder.rootView.setOnClickListener(v -> packClickListener.onPackClick(pack));
            // A recycled holder still holds the previews of the pack it showed before, so the
            // container is emptied before new previews are added.
            packHolder.stickerContainer.removeAllViews();

            bindPackIcon(packHolder, pack);

            List<Sticker> stickers = pack.getStickers();

            // Caps the previews at the pack's sticker count: a pack with 3 stickers and a preview
            // count of 5 draws 3.
            int previewCount = Math.min(this.previewCount, stickers.size());
            for (int i = 0; i < previewCount; i++) {

                // A fresh view is inflated for each preview, so the margins read below are the
                // layout's own and the widened margin never builds up across binds.
                SimpleDraweeView previewImage = (SimpleDraweeView) LayoutInflater.from(context)
                        .inflate(R.layout.sticker_pack_list_item_image, packHolder.stickerContainer, false);

                previewImage.setImageURI(stickers.get(i).getUri());

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) previewImage.getLayoutParams();
                // Extra space after a preview: with previewWidth 60 and margins of 4 and 4 this is
                // 52, so the right margin grows from 4 to 56; when the margins already fill the
                // width, perWidth is zero or less and no margin changes.
                int perWidth = previewWidth - layoutParams.leftMargin - layoutParams.rightMargin;
                // Every preview but one gets the extra margin: under a right-to-left default
                // locale the first is skipped, otherwise the last.
                if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
                    if (i != 0 && perWidth > 0) {
                        layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin + perWidth, layoutParams.bottomMargin);
                        previewImage.setLayoutParams(layoutParams);
                    }
                } else {
                    if (i != previewCount - 1 && perWidth > 0) {
                        layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin + perWidth, layoutParams.bottomMargin);
                        previewImage.setLayoutParams(layoutParams);
                    }
                }
                packHolder.stickerContainer.addView(previewImage);
            }


            // Counts the stickers beyond the previews drawn: with 5 previews, 8 stickers show "+3",
            // and a pack that fits hides the count.
            int totalSize = pack.getStickers().size();
            if (totalSize > previewCount) {
                String extraCount = "+" + (totalSize - previewCount);
                packHolder.extraCountView.setVisibility(View.VISIBLE);
                packHolder.extraCountView.setText(extraCount);
            } else {
                packHolder.extraCountView.setVisibility(View.GONE);
            }

            // Shows the indicator only for packs whose isWhitelisted returns true, and hides it
            // explicitly so a recycled row does not keep it.
            if (pack.isWhitelisted()) {
                packHolder.whitelistIndicator.setVisibility(View.VISIBLE);
            } else {
                packHolder.whitelistIndicator.setVisibility(View.GONE);
            }
        }else{
            NativeAdViewHolder adHolder = (NativeAdViewHolder) holder;
            UnifiedNativeAd nativeAd = (UnifiedNativeAd) packs.get(position);
            bindAdView(nativeAd,adHolder.getAdView());
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than 1 gets the pack row layout, matching the pack case in
        // getItemViewType.
        if(viewType!=1){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_packs_list_item, parent, false);
            return new DashboardPackViewHolder(view);
        }else{
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.native_ad, parent, false);
            return new NativeAdViewHolder(view);
        }

    }

    public interface DashboardCallback {
    }
}
