/*
 * A bottom sheet that passes brush choices straight to a PaintListener as they happen: a swatch
 * tap sends the colour, and every move of the opacity or width slider sends its new value. Nothing
 * is stored here, so the listener holds the brush state. Events arriving while no listener is set
 * are dropped.
 */
package zenrotro.stickermaker.paint;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zenrotro.stickermaker.R;

import zenrotro.stickermaker.color.ColorAdapter;

// Brush settings sheet: colour swatches, opacity (0-100) and width (1-100) sliders.
public class PaintPanel extends BottomSheetDialogFragment {

    public interface PaintListener {
        void onPaintColorChanged(int colorCode);

        void onOpacityChanged(int opacity);

        void onStrokeWidthChanged(int strokeWidth);
    }

    private PaintListener listener;

    public void setListener(PaintListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_paint_panel, container, false);

        RecyclerView colors = view.findViewById(R.id.paint_colors);
        colors.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        // A new adapter on each view creation loads the palette again.
        ColorAdapter adapter = new ColorAdapter(view.getContext());
        adapter.setColorListener(color -> {
            if (listener != null) {
                listener.onPaintColorChanged(color);
            }
        });
        colors.setAdapter(adapter);

        SeekBar opacity = view.findViewById(R.id.paint_opacity);
        opacity.setOnSeekBarChangeListener(new SliderListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    // Progress is passed on unchanged. fromUser isn't checked, so changes made by
                    // code are reported too.
                    listener.onOpacityChanged(progress);
                }
            }
        });
        SeekBar width = view.findViewById(R.id.paint_width);
        width.setOnSeekBarChangeListener(new SliderListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    // Shifted by one so the lowest slider position sends width 1, never 0:
                    // progress 0 sends 1, progress 50 sends 51.
                    listener.onStrokeWidthChanged(progress + 1);
                }
            }
        });
        return view;
    }

    /**
     * Empty touch-start and touch-stop handlers, so each slider only needs to override
     * onProgressChanged.
     */
    private abstract static class SliderListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
