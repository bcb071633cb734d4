/*
 * Feeds premium feature items to a slider, where each slide shows the feature's icon tinted in its
 * colour, plus a title and a description. The slider library calls bindSlide for binding, while
 * view creation and the item count use the usual RecyclerView adapter methods.
 */
package zenrotro.stickermaker.adapter;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrotro.stickermaker.R;

import zenrotro.stickermaker.model.FeatureItem;

import java.util.ArrayList;

public class PremiumAdapter extends com.github.islamkhsh.SliderAdapter<PremiumAdapter.PremiumViewHolder> {

    private ArrayList<FeatureItem> features;

    public PremiumAdapter(ArrayList<FeatureItem> featureItems) {
        features = featureItems;
    }

    @Override
    public void bindSlide(PremiumViewHolder holder, int position) {
        FeatureItem item = features.get(position);
        holder.icon.setImageDrawable(item.icon);
        // parseColor expects a form such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException for text it cannot parse.
        holder.icon.setImageTintList(ColorStateList.valueOf(Color.parseColor(item.colorHex)));
        holder.title.setText(item.title);
        holder.description.setText(item.description);
    }

    @Override
    public PremiumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.premium_item, parent, false);
        return new PremiumViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return features.size();
    }

    static class PremiumViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView title;
        TextView description;

        PremiumViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.premiumCircle_image);
            title = itemView.findViewById(R.id.premiumCircle_title);
            description = itemView.findViewById(R.id.premiumCircle_text);
        }
    }
}
