/*
 * Displays an image through one matrix that holds a uniform scale and a translation, fitted and
 * centred whenever a bitmap is set or the view is resized. onTouchEvent follows the centroid of
 * the touching fingers and their mean distance from it. Movement of the centroid pans, and a
 * change in that distance zooms around the centroid, within limits set relative to the fit scale.
 * getTransForm and getCurrentZoom read the same matrix back, so callers can map view points to
 * image pixels.
 */
package zenrotro.stickermaker.bgEraser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

// Image shown through a scale + translation matrix. Two fingers always pan and zoom;
// one finger pans only while pan is on (otherwise it belongs to the eraser's brush).
public class TouchImageView extends AppCompatImageView {
    private static final float MIN_ZOOM = 0.5f;
    private static final float MAX_ZOOM = 10f;

    private final Matrix imageMatrix = new Matrix();
    /**
     * Scratch buffer reused by each read of the matrix.
     */
    private final float[] values = new float[9];
    private boolean pan;
    /**
     * Scale of the last fit; the zoom limits are multiples of it.
     */
    private float fitZoom = 1f;
    private float lastX;
    private float lastY;
    private float lastSpan;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void setPan(boolean pan) {
        this.pan = pan;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        fitToScreen();
    }

    // The image's offset in the view, in view pixels.
    public PointF getTransForm() {
        imageMatrix.getValues(values);
        return new PointF(values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]);
    }

    // View pixels per image pixel.
    public float getCurrentZoom() {
        imageMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    // Scales the whole image into the view and centres it.
    public void fitToScreen() {
        Drawable drawable = getDrawable();
        // Without a drawable or a measured size there is nothing to fit; onSizeChanged calls again
        // once the view has a size.
        if (drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float width = drawable.getIntrinsicWidth();
        float height = drawable.getIntrinsicHeight();
        // The smaller ratio keeps the whole image visible: a 500×500 image in a 1000×2000 view
        // gets zoom 2 and is shifted 500 pixels down to centre it.
        fitZoom = Math.min(getWidth() / width, getHeight() / height);
        imageMatrix.setScale(fitZoom, fitZoom);
        imageMatrix.postTranslate((getWidth() - width * fitZoom) / 2f, (getHeight() - height * fitZoom) / 2f);
        setImageMatrix(imageMatrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitToScreen();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // On a pointer-up event the lifting finger is still reported, so it is left out; the
        // centroid moves to the remaining fingers with no pan applied, and the image does not
        // jump.
        int lifted = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float sumX = 0;
        float sumY = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != lifted) {
                sumX += event.getX(i);
                sumY += event.getY(i);
                count++;
            }
        }
        if (count == 0) {
            return true;
        }
        float focusX = sumX / count;
        float focusY = sumY / count;
        float span = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != lifted) {
                span += (float) Math.hypot(event.getX(i) - focusX, event.getY(i) - focusY);
            }
        }
        // One finger gives a span of 0, which the lastSpan check below treats as no zoom.
        span /= count;

        // Only move events change the matrix; down and up events just reset the stored centroid
        // and span below, so adding or removing a finger never pans or zooms.
        if (action == MotionEvent.ACTION_MOVE && (count > 1 || pan)) {
            imageMatrix.postTranslate(focusX - lastX, focusY - lastY);
            if (count > 1 && lastSpan > 0) {
                float zoom = getCurrentZoom();
                // Clamped between half and ten times the fit scale: with fitZoom 2, zoom 4 and the
                // span doubling, the target is 8, inside 1 to 20, and the image scales by 2 about
                // the centroid.
                float target = Math.max(fitZoom * MIN_ZOOM, Math.min(zoom * span / lastSpan, fitZoom * MAX_ZOOM));
                imageMatrix.postScale(target / zoom, target / zoom, focusX, focusY);
            }
            setImageMatrix(imageMatrix);
        }
        // Updated even when one finger moves with pan off, so turning pan on or adding a finger
        // starts from the current position.
        lastX = focusX;
        lastY = focusY;
        lastSpan = span;
        // Claiming every event keeps the whole gesture coming to this view.
        return true;
    }
}
