/*
 * Shows a pack's sticker slots as a grid of fixed-size previews. Each holder is sized and padded
 * once, when it is created. It is then bound to the slot's image, or to an add icon when the slot
 * has no image file name. The slot is tagged with its position, so one shared click listener can
 * tell which slot was tapped.
 */
package zenrotro.stickermaker.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrotro.stickermaker.R;

import zenrotro.stickermaker.model.Sticker;
import zenrotro.stickermaker.model.StickerPack;

public class StickerGridAdapter extends RecyclerView.Adapter<StickerPreviewViewHolder> {

    private final int stickerSize;
    private final LayoutInflater inflater;
    private final int placeholderResId;
    View.OnClickListener clickListener;

    private int padding;

    private StickerPack pack;

    public StickerGridAdapter(LayoutInflater inflater, int placeholderResId, int stickerSize, int padding,
                              StickerPack pack, View.OnClickListener clickListener) {
        this.stickerSize = stickerSize;
        this.padding = padding;
        this.inflater = inflater;
        this.placeholderResId = placeholderResId;
        this.pack = pack;
        this.clickListener = clickListener;
    }

    // Every position gets its own view type.
    @Override
    public int getItemViewType(int position) {
        // Because no two positions share a type, holders are never reused between positions and
        // onCreateViewHolder runs once for each slot.
        return position;
    }

    @Override
    public StickerPreviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.sticker_image, parent, false);
        StickerPreviewViewHolder holder = new StickerPreviewViewHolder(itemView);

        // Change sticker size
        ViewGroup.LayoutParams lp = holder.preview.getLayoutParams();
        lp.width = lp.height = stickerSize;
        holder.preview.setLayoutParams(lp);

        // Change paddings
        holder.preview.setPadding(padding, padding, padding, padding);

        return holder;
    }

    @Override
    public void onBindViewHolder(StickerPreviewViewHolder holder, int position) {
        Sticker sticker = pack.getSticker(position);
        holder.preview.getContext();
        // The placeholder is set first and then replaced below by either the sticker image or the
        // add icon.
        holder.preview.setImageResource(placeholderResId);

        // The position tag is the only slot identity the shared click listener receives through
        // the clicked view.
        holder.previewSlot.setTag(position);
        holder.previewSlot.setOnClickListener(clickListener);

        if(!TextUtils.isEmpty(sticker.getImageFileName()) ) {
            holder.preview.setImageURI(sticker.getUri());
        } else {
            holder.preview.setImageResource(R.drawable.ic_add_sticker);
        }
    }

    @Override
    public int getItemCount() {
        // The grid size follows the slot list while binding looks each position up with
        // getSticker, so every slot index must have a sticker.
        return pack.getStickerSlots().size();
    }
}
