// Stand-in for the watermark library's builder (stamps text onto a copy of a bitmap).
// Written from the app's calls; only the members the app uses.
package watermark;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;
import java.util.List;

/** Collects the texts to stamp onto a bitmap; {@link #getWatermark()} draws them on a copy. */
public class WatermarkBuilder {

    /** Text sizes are given for a picture this wide and scale with the picture. */
    private static final float REFERENCE_WIDTH = 256f;

    private final Context context;
    private final Bitmap background;
    private final List<WatermarkText> texts = new ArrayList<>();

    private WatermarkBuilder(Context context, Bitmap background) {
        this.context = context;
        this.background = background;
    }

    public static WatermarkBuilder create(Context context, Bitmap background) {
        return new WatermarkBuilder(context, background);
    }

    public WatermarkBuilder loadWatermarkText(WatermarkText text) {
        texts.add(text);
        return this;
    }

    public Watermark getWatermark() {
        Bitmap output = background.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(output);
        float scale = output.getWidth() / REFERENCE_WIDTH;
        for (WatermarkText t : texts) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            if (t.textColorRes != 0) {
                paint.setColor(ContextCompat.getColor(context, t.textColorRes));
            }
            paint.setAlpha(t.textAlpha);
            paint.setTextSize((float) (t.textSize * scale));
            if (t.textFontRes != 0) {
                Typeface font = ResourcesCompat.getFont(context, t.textFontRes);
                if (font != null) {
                    paint.setTypeface(font);
                }
            }
            if (t.shadowRadius > 0) {
                paint.setShadowLayer(t.shadowRadius, t.shadowDx, t.shadowDy, t.shadowColor);
            }
            canvas.drawText(t.text, (float) (t.positionX * output.getWidth()),
                    (float) (t.positionY * output.getHeight()), paint);
        }
        return new Watermark(output);
    }
}
