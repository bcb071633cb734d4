/*
 * Holds the views of one sticker pack row, found once when the row is inflated, so binding can
 * fill them without searching the view tree again.
 */
package zenrotro.stickermaker.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrotro.stickermaker.R;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Views of one pack row, looked up once when the row is inflated.
 */
public class DashboardPackViewHolder extends RecyclerView.ViewHolder {
    TextView titleView;
    TextView publisherView;
    SimpleDraweeView iconView;
    /**
     * The whole row, which takes the click listener for its pack.
     */
    View rootView;
    /**
     * Emptied and refilled with preview images on every bind.
     */
    public LinearLayout stickerContainer;
    TextView extraCountView;
    ImageView whitelistIndicator;

    /**
     * DashboardAdapter builds one of these for each row it inflates from the pack list item
     * layout; every field but the preview container is package-private.
     */
    DashboardPackViewHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        titleView = itemView.findViewById(R.id.sticker_pack_title);
        publisherView = itemView.findViewById(R.id.sticker_pack_publisher);
        iconView = itemView.findViewById(R.id.bigcateicon);
        stickerContainer = itemView.findViewById(R.id.sticker_packs_list_item_image_list);
        extraCountView = itemView.findViewById(R.id.plus_stickers);
        whitelistIndicator = itemView.findViewById(R.id.whitelist_indicator);
    }
}
