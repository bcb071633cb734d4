// Stand-in for the image cropper library's crop view, its guideline setting and its result.
// Written from the app's calls; only the members the app uses, plus what the crop screen needs.
package com.theartofdev.modo.cropper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a picture with a crop frame over it: drag inside the frame to move it, drag an edge or
 * corner to resize it. The frame is a rectangle or a circle.
 */
@SuppressLint("ViewConstructor")
public class CropImageView extends View {

    /** Whether the frame shows the rule-of-thirds lines. */
    public enum Guidelines {
        /**
         * This stub has only OFF and ON. The library's Guidelines also has ON_TOUCH, which shows
         * the lines only while the frame is being touched.
         */
        OFF,
        ON
    }

    /** What the crop screen returned. */
    public static class CropResult {
        static final int SHAPE_RECTANGLE = 1;
        static final int SHAPE_OVAL = 2;

        private final Uri uri;
        private final int cropShape;
        private final Exception error;

        CropResult(Uri uri, int cropShape, Exception error) {
            this.uri = uri;
            this.cropShape = cropShape;
            this.error = error;
        }

        /** The cropped PNG. */
        public Uri getUri() {
            return uri;
        }

        /** 1 for a rectangle, 2 for a circle. */
        public int getCropShape() {
            return cropShape;
        }

        public Exception getError() {
            return error;
        }
    }

    private static final int LEFT = 1, TOP = 2, RIGHT = 4, BOTTOM = 8, MOVE = 16;

    private Bitmap bitmap;
    private final RectF imageRect = new RectF();
    private final RectF cropRect = new RectF();
    private Guidelines guidelines = Guidelines.OFF;
    private boolean oval;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float touchRadius;
    private final float minSize;
    private int dragMode;
    private float lastX;
    private float lastY;

    /**
     * This stub has only a package-private constructor taking a Context. The library's view is
     * public and also has a constructor taking an AttributeSet, so it can be declared in layouts.
     */
    CropImageView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        touchRadius = 24 * density;
        minSize = 48 * density;
        dimPaint.setColor(Color.parseColor("#99000000"));
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * density);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.parseColor("#AAFFFFFF"));
        linePaint.setStrokeWidth(density);
        setBackgroundColor(Color.BLACK);
    }

    void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        layoutImage();
    }

    boolean hasImage() {
        return bitmap != null;
    }

    void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    /** A circle frame (made square about its centre) or a rectangle frame. */
    void setOval(boolean oval) {
        this.oval = oval;
        // Here an oval frame is always forced square, making it a circle. In the library an oval
        // frame keeps the crop window's aspect ratio, so it is a circle only when a fixed 1:1
        // ratio is set.
        if (oval) {
            float side = Math.min(cropRect.width(), cropRect.height()) / 2;
            cropRect.set(cropRect.centerX() - side, cropRect.centerY() - side, cropRect.centerX() + side, cropRect.centerY() + side);
        }
        invalidate();
    }

    int getCropShape() {
        return oval ? CropResult.SHAPE_OVAL : CropResult.SHAPE_RECTANGLE;
    }

    /** The framed part of the picture, transparent outside the circle for a circle frame. */
    Bitmap getCroppedImage() {
        float scale = bitmap.getWidth() / imageRect.width();
        int x = Math.max(0, Math.min(bitmap.getWidth() - 1, Math.round((cropRect.left - imageRect.left) * scale)));
        int y = Math.max(0, Math.min(bitmap.getHeight() - 1, Math.round((cropRect.top - imageRect.top) * scale)));
        int width = Math.max(1, Math.min(bitmap.getWidth() - x, Math.round(cropRect.width() * scale)));
        int height = Math.max(1, Math.min(bitmap.getHeight() - y, Math.round(cropRect.height() * scale)));
        Bitmap cropped = Bitmap.createBitmap(bitmap, x, y, width, height);
        if (!oval) {
            return cropped;
        }
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawOval(new RectF(0, 0, width, height), paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(cropped, 0, 0, paint);
        return output;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutImage();
    }

    /** Fits the picture in the view and puts the frame 10 % inside its edges. */
    private void layoutImage() {
        if (bitmap != null && getWidth() > 0 && getHeight() > 0) {
            float scale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
            float w = bitmap.getWidth() * scale;
            float h = bitmap.getHeight() * scale;
            imageRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
            cropRect.set(imageRect);
            cropRect.inset(w / 10, h / 10);
            setOval(oval);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);
        Path outside = new Path();
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(imageRect, Path.Direction.CW);
        if (oval) {
            outside.addOval(cropRect, Path.Direction.CW);
        } else {
            outside.addRect(cropRect, Path.Direction.CW);
        }
        canvas.drawPath(outside, dimPaint);
        if (guidelines == Guidelines.ON) {
            for (int i = 1; i < 3; i++) {
                float x = cropRect.left + cropRect.width() * i / 3;
                float y = cropRect.top + cropRect.height() * i / 3;
                canvas.drawLine(x, cropRect.top, x, cropRect.bottom, linePaint);
                canvas.drawLine(cropRect.left, y, cropRect.right, y, linePaint);
            }
        }
        if (oval) {
            canvas.drawOval(cropRect, framePaint);
        }
        canvas.drawRect(cropRect, oval ? linePaint : framePaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragMode = 0;
                boolean inRows = y > cropRect.top - touchRadius && y < cropRect.bottom + touchRadius;
                boolean inColumns = x > cropRect.left - touchRadius && x < cropRect.right + touchRadius;
                if (inRows && Math.abs(x - cropRect.left) < touchRadius) dragMode |= LEFT;
                if (inRows && Math.abs(x - cropRect.right) < touchRadius) dragMode |= RIGHT;
                if (inColumns && Math.abs(y - cropRect.top) < touchRadius) dragMode |= TOP;
                if (inColumns && Math.abs(y - cropRect.bottom) < touchRadius) dragMode |= BOTTOM;
                if (dragMode == 0 && cropRect.contains(x, y)) {
                    dragMode = MOVE;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = x - lastX;
                float dy = y - lastY;
                if (dragMode == MOVE) {
                    dx = Math.max(imageRect.left - cropRect.left, Math.min(imageRect.right - cropRect.right, dx));
                    dy = Math.max(imageRect.top - cropRect.top, Math.min(imageRect.bottom - cropRect.bottom, dy));
                    cropRect.offset(dx, dy);
                } else if (dragMode != 0) {
                    resize(dx, dy);
                }
                invalidate();
                break;
            default:
                dragMode = 0;
        }
        lastX = x;
        lastY = y;
        return bitmap != null;
    }

    /** Moves the dragged edges, keeping the frame inside the picture, not too small, and square for a circle. */
    private void resize(float dx, float dy) {
        RectF r = new RectF(cropRect);
        if ((dragMode & LEFT) != 0) r.left = Math.max(imageRect.left, Math.min(r.right - minSize, r.left + dx));
        if ((dragMode & RIGHT) != 0) r.right = Math.min(imageRect.right, Math.max(r.left + minSize, r.right + dx));
        if ((dragMode & TOP) != 0) r.top = Math.max(imageRect.top, Math.min(r.bottom - minSize, r.top + dy));
        if ((dragMode & BOTTOM) != 0) r.bottom = Math.min(imageRect.bottom, Math.max(r.top + minSize, r.bottom + dy));
        if (oval) {
            float side = (dragMode & (LEFT | RIGHT)) != 0 ? r.width() : r.height();
            if ((dragMode & LEFT) != 0) r.left = r.right - side; else r.right = r.left + side;
            if ((dragMode & TOP) != 0) r.top = r.bottom - side; else r.bottom = r.top + side;
            if (!imageRect.contains(r)) {
                return;
            }
        }
        cropRect.set(r);
    }
}
