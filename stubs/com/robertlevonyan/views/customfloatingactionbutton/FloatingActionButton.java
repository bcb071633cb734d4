// Stand-in for the custom floating action button library (the dashboard's "create pack" button).
// Written from the app's calls; only what the app uses: a round, clickable button from layouts.
package com.robertlevonyan.views.customfloatingactionbutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

/** A round button filled with the theme's accent colour, with a "+" drawn on it. */
public class FloatingActionButton extends AppCompatImageButton {

    private final Paint plusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(new int[]{androidx.appcompat.R.attr.colorAccent});
        int accent = a.getColor(0, Color.parseColor("#FF6F00"));
        a.recycle();
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(accent);
        setBackground(circle);
        setElevation(6 * getResources().getDisplayMetrics().density);
        setClickable(true);
        setFocusable(true);
        plusPaint.setColor(Color.WHITE);
        plusPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getDrawable() != null) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float arm = Math.min(getWidth(), getHeight()) / 5f;
        plusPaint.setStrokeWidth(arm / 3f);
        canvas.drawLine(cx - arm, cy, cx + arm, cy, plusPaint);
        canvas.drawLine(cx, cy - arm, cx, cy + arm, plusPaint);
    }
}
