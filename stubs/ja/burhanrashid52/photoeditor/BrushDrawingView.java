// Part of the stand-in for the photo editor library: the transparent layer brush strokes are
// drawn on. Written from the app's calls.
package ja.burhanrashid52.photoeditor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** Keeps the strokes (and the undone ones); draws with the current colour, size and opacity. */
class BrushDrawingView extends View {

    interface StrokeListener {
        void onStrokeStarted();

        void onStrokeFinished();

        /** A finger went down while drawing is off (the touch is left to the views below). */
        void onIdleTouch();
    }

    private final List<Pair<Path, Paint>> strokes = new ArrayList<>();
    private final List<Pair<Path, Paint>> undoneStrokes = new ArrayList<>();
    private Path currentPath;
    private Paint currentPaint;
    private float lastX;
    private float lastY;
    boolean drawingEnabled;
    int brushColor = Color.BLACK;
    float brushSize = 25f;
    int opacity = 100;
    StrokeListener strokeListener;

    BrushDrawingView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Pair<Path, Paint> stroke : strokes) {
            canvas.drawPath(stroke.first, stroke.second);
        }
        if (currentPath != null) {
            canvas.drawPath(currentPath, currentPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!drawingEnabled) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN && strokeListener != null) {
                strokeListener.onIdleTouch();
            }
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                currentPaint.setStyle(Paint.Style.STROKE);
                currentPaint.setStrokeCap(Paint.Cap.ROUND);
                currentPaint.setStrokeJoin(Paint.Join.ROUND);
                currentPaint.setColor(brushColor);
                currentPaint.setAlpha(opacity * 255 / 100);
                currentPaint.setStrokeWidth(brushSize);
                currentPath = new Path();
                currentPath.moveTo(x, y);
                lastX = x;
                lastY = y;
                if (strokeListener != null) {
                    strokeListener.onStrokeStarted();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentPath != null) {
                    // Here every move event adds a curve segment. The library adds one only after
                    // the finger has moved at least a small touch tolerance from the last point.
                    currentPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                    lastX = x;
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (currentPath != null) {
                    currentPath.lineTo(x, y);
                    strokes.add(new Pair<>(currentPath, currentPaint));
                    undoneStrokes.clear();
                    currentPath = null;
                    if (strokeListener != null) {
                        strokeListener.onStrokeFinished();
                    }
                }
                break;
        }
        invalidate();
        return true;
    }

    void undoStroke() {
        if (!strokes.isEmpty()) {
            undoneStrokes.add(strokes.remove(strokes.size() - 1));
            invalidate();
        }
    }

    void redoStroke() {
        if (!undoneStrokes.isEmpty()) {
            strokes.add(undoneStrokes.remove(undoneStrokes.size() - 1));
            invalidate();
        }
    }

    void clearUndone() {
        undoneStrokes.clear();
    }

    void clearAll() {
        strokes.clear();
        undoneStrokes.clear();
        currentPath = null;
        invalidate();
    }
}
