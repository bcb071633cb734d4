/*
 * Copies a palette from a typed-array resource into an int array once, at construction. Each entry
 * is drawn as a round swatch with a thin grey outline, and the colour of a tapped swatch goes to
 * the listener given to setColorListener. Positions index straight into that array, so the item
 * count and the click lookup share the same bounds.
 */
package zenrotro.stickermaker.color;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrotro.stickermaker.R;

// A row of colour swatches; tapping one hands its colour to the listener.
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.SwatchHolder> {

    public interface ColorListener {
        void onColorPicked(int color);
    }

    private final int[] colors;
    private ColorListener listener;

    public ColorAdapter(Context context) {
        // Undefined entries read as 0 (fully transparent); the TypedArray is recycled only after
        // every colour has been copied.
        TypedArray palette = context.getResources().obtainTypedArray(R.array.swatch_colors);
        colors = new int[palette.length()];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = palette.getColor(i, 0);
        }
        palette.recycle();
    }

    public void setColorListener(ColorListener listener) {
        this.listener = listener;
    }

    @Override
    public SwatchHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color_swatch, parent, false);
        return new SwatchHolder(view);
    }

    @Override
    public void onBindViewHolder(SwatchHolder holder, int position) {
        // a grey ring keeps the white swatch visible
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(colors[position]);
        // A one-dp ring truncated to whole pixels: a density of 2.75 gives a 2 px stroke.
        circle.setStroke((int) holder.swatch.getResources().getDisplayMetrics().density, Color.GRAY);
        holder.swatch.setBackground(circle);
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    /**
     * Not static, because the click handler reads the adapter's listener and colors.
     */
    class SwatchHolder extends RecyclerView.ViewHolder {
        final View swatch;

        SwatchHolder(View itemView) {
            super(itemView);
            swatch = itemView.findViewById(R.id.color_swatch);
            itemView.setOnClickListener(v -> {
                // NO_POSITION appears when the item was removed or the data changed before layout;
                // the guard avoids indexing colors with -1.
                int position = getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onColorPicked(colors[position]);
                }
            });
        }
    }
}
