/*
 * Holds the views of one sticker pack row, looked up once from the row layout so
 * StickerPackAdapter can fill them on each bind.
 */
package zenrotro.stickermaker.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrotro.stickermaker.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class StickerPackViewHolder extends RecyclerView.ViewHolder {

    /**
     * The fields and the constructor are package-private, so only classes in this package create
     * holders and write these views; root receives the row click listener.
     */
    View root;
    TextView titleView;
    TextView authorView;
    SimpleDraweeView trayIconView;
    TextView counterView;
    ImageView indicatorView;

    StickerPackViewHolder(View root) {
        super(root);
        this.root = root;

        titleView = root.findViewById(R.id.sticker_pack_copy_title);
        authorView = root.findViewById(R.id.sticker_pack_copy_author);
        trayIconView = root.findViewById(R.id.tray_copy_icon);
        counterView = root.findViewById(R.id.sticker_copy_counter);
        indicatorView = root.findViewById(R.id.home_indicator);
    }

}
