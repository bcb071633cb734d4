/*
 * Lists fonts in a RecyclerView and draws each row's label in its own typeface. A premium badge
 * marks fonts the user cannot yet use. A tap reports the font and its position to an optional
 * FontClickListener.
 */
package zenrotro.stickermaker.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrotro.stickermaker.R;

import zenrotro.stickermaker.listener.FontClickListener;
import zenrotro.stickermaker.model.Font;
import zenrotro.stickermaker.utils.AppUtils;

import java.util.ArrayList;

public class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> {

    private Context context;
    private ArrayList<Font> fonts;
    /**
     * Stays null until setClickListener is called, and taps are ignored while it is null; it is
     * read at tap time, so it can be set after rows are shown.
     */
    private FontClickListener clickListener;

    public FontAdapter(Context context, ArrayList<Font> fonts) {
        this.context = context;
        this.fonts = fonts;

    }

    @Override
    public void onBindViewHolder(FontViewHolder holder, int position) {
        Font font = fonts.get(position);
        // The typeface is fetched from the font on every bind, not cached in the adapter.
        Typeface type = font.getTypeface(context);
        holder.label.setTypeface(type);
        holder.label.setText(font.getName());
        // The badge shows only when the font is premium and AppUtils.isPremium() returns false,
        // and is hidden otherwise so recycled rows reset.
        if (font.isPremium() && !AppUtils.isPremium()) {
            holder.premiumBadge.setVisibility(View.VISIBLE);
        } else {
            holder.premiumBadge.setVisibility(View.GONE);
        }
    }

    @Override
    public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.text_view_raw_text, parent, false);
        return new FontViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return fonts.size();
    }

    public void setClickListener(FontClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public class FontViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        TextView label;
        ImageView premiumBadge;
        FontViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.textView);
            premiumBadge = itemView.findViewById(R.id.premiumIndicator);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Looks the font up by the holder's current adapter position, so the report matches
            // the row tapped even after items shift.
            if (clickListener != null) clickListener.onFontClick(v, fonts.get(getAdapterPosition()), getAdapterPosition());
        }
    }
}
