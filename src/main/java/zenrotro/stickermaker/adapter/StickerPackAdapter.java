/*
 * Lists sticker packs with their name, publisher, tray icon, sticker count and a selection marker,
 * and forwards row taps to the listener. The optional selected pack given to the constructor
 * decides which row shows the indicator; without one, no indicator is shown.
 */
package zenrotro.stickermaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrotro.stickermaker.R;

import zenrotro.stickermaker.model.StickerPack;

import java.util.List;

public class StickerPackAdapter extends RecyclerView.Adapter<StickerPackViewHolder> {

    public interface OnPackClickListener {
        void onPackClick(StickerPack stickerPack);
    }

    private List<StickerPack> packs;
    /**
     * Compared by reference in onBindViewHolder, so it must be the very object held in packs for
     * its row to be marked.
     */
    private StickerPack selectedPack;

    private final OnPackClickListener listener;

    public StickerPackAdapter(List<StickerPack> packs, OnPackClickListener listener) {
        this.packs = packs;
        this.listener = listener;
        this.selectedPack = null;
    }

    public StickerPackAdapter(List<StickerPack> packs, StickerPack selectedPack, OnPackClickListener listener) {
        this.packs = packs;
        this.selectedPack = selectedPack;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(StickerPackViewHolder holder, int position) {
        StickerPack pack = packs.get(position);
        holder.titleView.setText(pack.name);
        holder.authorView.setText(pack.publisher);
        // Set on every bind, so a recycled row reports the pack it currently shows.
        holder.root.setOnClickListener(view -> listener.onPackClick(pack));
        holder.trayIconView.setImageURI(pack.getTrayImageUri());
        Context context = holder.authorView.getContext();

        // counter
        int stickersSize = pack.getStickers().size();
        // Count text: a count of 1 gives "1 " plus the singular label in grey, and exactly
        // MAX_STICKERS gives the plural label in red. A count of 0 shows the empty-pack text, and
        // any other count uses the plural label in grey.
        if (stickersSize == 1){
            String counter = stickersSize + " " + context.getResources().getString(R.string.sticker_min);
            holder.counterView.setText(counter);
            holder.counterView.setTextColor(context.getResources().getColor(R.color.default_grey));
        } else if (stickersSize == StickerPack.MAX_STICKERS){
            String counter = stickersSize + " " + context.getResources().getString(R.string.stickers_min);
            holder.counterView.setText(counter);
            holder.counterView.setTextColor(context.getResources().getColor(R.color.red));
        } else if (stickersSize == 0){
            holder.counterView.setText(context.getResources().getString(R.string.empty_pack));
            holder.counterView.setTextColor(context.getResources().getColor(R.color.default_grey));
        } else {
            String counter = stickersSize + " " + context.getResources().getString(R.string.stickers_min);
            holder.counterView.setText(counter);
            holder.counterView.setTextColor(context.getResources().getColor(R.color.default_grey));
        }

        // indicator
        if (selectedPack != null) {
            // Visibility is set on every path because a recycled view may still show the indicator
            // from an earlier pack.
            if (pack != selectedPack) {
                holder.indicatorView.setVisibility(View.GONE);
            } else {
                holder.indicatorView.setVisibility(View.VISIBLE);
            }
        } else {
            holder.indicatorView.setVisibility(View.GONE);
        }
    }

    @Override
    public StickerPackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_pack_copy_item, parent, false);
        return new StickerPackViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return packs.size();
    }

}
