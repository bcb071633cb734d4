/*
 * Draws a coach mark over an activity: show() adds this view to the window's decor view, whose
 * layout passes call placeBubble to measure the target relative to the overlay and position the
 * text bubble. placeBubble writes targetRect and bubbleBelow, which onDraw reads to dim all but a
 * rounded hole around the target, outline it and draw the connector line. Any tap starts
 * dismiss(), which stops layout updates, fades out if animation is on, detaches the view and calls
 * the listener.
 */
package zenrotro.stickermaker.ui.guide;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

// Overlay over the whole window: dims it, marks the target view and explains it in a bubble.
@SuppressLint("ViewConstructor")
public class GuideView extends FrameLayout {
    private static final long FADE_MS = 300;

    private final GuideBuilder config;
    private final TextView bubble;
    private final RectF targetRect = new RectF();
    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path dimPath = new Path();
    private final float density;
    private final float indicatorLength;
    private boolean bubbleBelow;
    private boolean dismissed;

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = this::placeBubble;

    GuideView(GuideBuilder config) {
        super(config.activity);
        this.config = config;
        density = getResources().getDisplayMetrics().density;
        // Gap between the padded target and the bubble: 32dp when the connector line is drawn, 8dp
        // otherwise; at density 2 that is 64 or 16 pixels.
        indicatorLength = config.indicatorEnabled ? 32 * density : 8 * density;
        setWillNotDraw(false);
        setClickable(true);

        dimPaint.setColor(config.backgroundColor);
        // With even-odd filling, the target's rounded rectangle added inside the full-screen
        // rectangle becomes a hole, so the target stays undimmed.
        dimPath.setFillType(Path.FillType.EVEN_ODD);
        markPaint.setColor(Color.WHITE);
        markPaint.setStrokeWidth(2 * density);

        bubble = new TextView(getContext());
        bubble.setText(config.contentText);
        bubble.setTextSize(TypedValue.COMPLEX_UNIT_SP, config.contentTextSize);
        bubble.setTextColor(Color.parseColor("#212121"));
        int inner = (int) (12 * density);
        bubble.setPadding(inner, inner, inner, inner);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(8 * density);
        bubble.setBackground(background);
        // The bubble is moved with setX and setY, so these margins do not position it; placeBubble
        // reads them as clamp bounds.
        int margin = (int) (16 * density);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = margin;
        params.rightMargin = margin;
        addView(bubble, params);
    }

    public void show() {
        ViewGroup decor = (ViewGroup) config.activity.getWindow().getDecorView();
        decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        if (config.animationEnabled) {
            setAlpha(0f);
            animate().alpha(1f).setDuration(FADE_MS);
        }
    }

    // Puts the bubble above or below the target, whichever side GuideGravity picks.
    private void placeBubble() {
        // Before the first layout the overlay has zero width and the bubble no size, so there is
        // nothing to place yet.
        if (config.targetView == null || getWidth() == 0) {
            return;
        }
        int[] target = new int[2];
        int[] self = new int[2];
        config.targetView.getLocationInWindow(target);
        getLocationInWindow(self);
        float pad = config.padding * density;
        // Both locations are window coordinates; subtracting gives the target's position inside
        // this overlay. Example: a 200x100 target at (100,400), with padding 4 at density 2, gives
        // pad 8 and targetRect (92,392)-(308,508).
        float left = target[0] - self[0];
        float top = target[1] - self[1];
        targetRect.set(left - pad, top - pad,
                left + config.targetView.getWidth() + pad, top + config.targetView.getHeight() + pad);

        // auto: the side of the screen with more room
        bubbleBelow = targetRect.centerY() < getHeight() / 2f;
        float x = targetRect.centerX() - bubble.getWidth() / 2f;
        LayoutParams params = (LayoutParams) bubble.getLayoutParams();
        // Centred on the target, then clamped into the margins: a 300-pixel bubble over centre x
        // 200 starts at 50, kept as long as 50 lies between 32 and the width minus 332.
        x = Math.max(params.leftMargin, Math.min(x, getWidth() - params.rightMargin - bubble.getWidth()));
        // Continuing the example on a 1600-pixel-high overlay, centre y 450 is in the top half, so
        // the bubble goes below at 508 + 64 = 572.
        float y = bubbleBelow ? targetRect.bottom + indicatorLength
                : targetRect.top - indicatorLength - bubble.getHeight();
        bubble.setX(x);
        bubble.setY(y);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // targetRect stays empty until placeBubble has run, so early frames show neither the dim
        // layer nor the outline.
        if (targetRect.isEmpty()) {
            return;
        }
        float corner = 8 * density;
        if (config.overlayEnabled) {
            dimPath.reset();
            dimPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            dimPath.addRoundRect(targetRect, corner, corner, Path.Direction.CW);
            canvas.drawPath(dimPath, dimPaint);
        }
        // Set back to STROKE on every frame because the dot drawn at the end of the previous frame
        // left the paint at FILL.
        markPaint.setStyle(Paint.Style.STROKE);
        canvas.drawRoundRect(targetRect, corner, corner, markPaint);
        if (config.indicatorEnabled) {
            float x = targetRect.centerX();
            float start = bubbleBelow ? targetRect.bottom : targetRect.top;
            float end = bubbleBelow ? start + indicatorLength : start - indicatorLength;
            canvas.drawLine(x, start, x, end, markPaint);
            markPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(x, start, 4 * density, markPaint);
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // DismissType.anywhere: any tap closes the guide
        if (event.getAction() == MotionEvent.ACTION_UP) {
            dismiss();
        }
        // Returning true for every event keeps touches from reaching the views under the overlay.
        return true;
    }

    private void dismiss() {
        // Keeps a second tap during the fade-out from starting the dismissal again.
        if (dismissed) {
            return;
        }
        dismissed = true;
        getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        if (config.animationEnabled) {
            animate().alpha(0f).setDuration(FADE_MS).withEndAction(this::remove);
        } else {
            remove();
        }
    }

    private void remove() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        if (config.guideListener != null) {
            config.guideListener.onDismiss(config.targetView);
        }
    }
}
