/*
 * Shows decoration images in a list and reports taps to an optional listener. Glide loads each
 * row's image from the item's resource ID. Each holder registers itself as its row's click
 * listener and looks up the tapped item by adapter position when the tap happens.
 */
package zenrotro.stickermaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenrotro.stickermaker.R;

import zenrotro.stickermaker.model.DecorItem;

import java.util.ArrayList;

public class DecorateAdapter extends RecyclerView.Adapter<DecorateAdapter.DecorateViewHolder> {

    private ArrayList<DecorItem> decorations;
    private Context context;
    private OnDecorateClickListener clickListener;

    public DecorateAdapter(Context context, ArrayList<DecorItem> decorList) {
        this.context = context;
        this.decorations = decorList;
    }

    @Override
    public void onBindViewHolder(DecorateViewHolder holder, int position) {
        // Glide loads the resource ID into the row's image view, replacing whatever the recycled
        // view showed before.
        Glide.with(context)
                .load(decorations.get(position).getResId())
                .into(holder.imageView);
    }

    @Override
    public DecorateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_decorate, parent, false);
        return new DecorateViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return decorations.size();
    }

    public class DecorateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imageView;

        DecorateViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.ivDecorate);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps made before a listener is set are ignored. The item and position are read at
            // tap time, not at bind time.
            if (clickListener != null)
                clickListener.onItemClick(v, decorations.get(getAdapterPosition()), getAdapterPosition());
        }
    }

    public void setOnDecorateClickListener(OnDecorateClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnDecorateClickListener {
        void onItemClick(View view, DecorItem item, int pos);
    }
}
