/*
 * Keeps the preview image and its enclosing slot frame from one sticker_image row;
 * StickerGridAdapter sizes and fills the image and tags the slot with the row's position.
 */
package zenrotro.stickermaker.adapter;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrotro.stickermaker.R;
import com.facebook.drawee.view.SimpleDraweeView;

class StickerPreviewViewHolder extends RecyclerView.ViewHolder {

   SimpleDraweeView preview;
   FrameLayout previewSlot;

    StickerPreviewViewHolder(View itemView) {
        super(itemView);
        preview = itemView.findViewById(R.id.sticker_preview);
        previewSlot = itemView.findViewById(R.id.sticker_preview_slot);
    }

}
