// Stand-in for the styled toast library the app calls (success / error / warning / plain toasts
// with an optional icon). Written from the app's calls; only the members the app uses.
package message.toast.styled;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Builds a {@link Toast} whose rounded background colour (and icon, when asked) tells the kind
 * apart. The caller shows it.
 */
public final class StyledToast {

    private static final int SUCCESS_COLOR = Color.parseColor("#388E3C");
    private static final int ERROR_COLOR = Color.parseColor("#D32F2F");
    private static final int WARNING_COLOR = Color.parseColor("#F57C00");
    private static final int NORMAL_COLOR = Color.parseColor("#353A3E");

    private StyledToast() {
    }

    public static Toast success(Context context, int resId, int duration, boolean withIcon) {
        return create(context, context.getString(resId), duration, withIcon, SUCCESS_COLOR, "\u2713");
    }

    public static Toast error(Context context, int resId, int duration, boolean withIcon) {
        return error(context, context.getString(resId), duration, withIcon);
    }

    public static Toast error(Context context, CharSequence message, int duration, boolean withIcon) {
        return create(context, message, duration, withIcon, ERROR_COLOR, "\u2715");
    }

    public static Toast warning(Context context, int resId, int duration, boolean withIcon) {
        return warning(context, context.getString(resId), duration, withIcon);
    }

    public static Toast warning(Context context, CharSequence message, int duration, boolean withIcon) {
        return create(context, message, duration, withIcon, WARNING_COLOR, "!");
    }

    public static Toast makeText(Context context, CharSequence message, int duration, boolean withIcon) {
        return create(context, message, duration, withIcon, NORMAL_COLOR, "i");
    }

    private static Toast create(Context context, CharSequence message, int duration, boolean withIcon,
                                int color, String glyph) {
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (12 * density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(pad + pad / 2, pad, pad + pad / 2, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(24 * density);
        layout.setBackground(background);

        if (withIcon) {
            int size = (int) (22 * density);
            ImageView icon = new ImageView(context);
            icon.setImageDrawable(new GlyphIcon(glyph));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMarginEnd(pad);
            layout.addView(icon, params);
        }

        TextView text = new TextView(context);
        text.setText(message);
        text.setTextColor(Color.WHITE);
        text.setTextSize(15);
        layout.addView(text);

        Toast toast = new Toast(context.getApplicationContext());
        toast.setView(layout);
        toast.setDuration(duration);
        return toast;
    }

    /** A white ring with a symbol in it, drawn in code. */
    private static final class GlyphIcon extends Drawable {
        private final String glyph;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        GlyphIcon(String glyph) {
            this.glyph = glyph;
            paint.setColor(Color.WHITE);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            float radius = Math.min(b.width(), b.height()) / 2f;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(radius / 6f);
            canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), radius - radius / 12f, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(radius * 1.2f);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setFakeBoldText(true);
            float baseline = b.exactCenterY() - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(glyph, b.exactCenterX(), baseline, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
