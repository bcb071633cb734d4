// Stand-in for the photo editor library's outlined text field. Written from the app's calls.
package ja.burhanrashid52.photoeditor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/** An EditText that draws its text outlined in the stroke colour under the text colour. */
public class StrokedEditText extends AppCompatEditText {

    private int strokeColor = Color.TRANSPARENT;
    private boolean drawingLayers;

    public StrokedEditText(Context context) {
        super(context);
    }

    public StrokedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StrokedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (Color.alpha(strokeColor) == 0) {
            super.onDraw(canvas);
            return;
        }
        // Two passes: the outline, then the fill over it. Switching the text colour between them
        // must not schedule another draw.
        int fillColor = getCurrentTextColor();
        TextPaint paint = getPaint();
        drawingLayers = true;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(Math.max(2f, getTextSize() / 8f));
        setTextColor(strokeColor);
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        setTextColor(fillColor);
        super.onDraw(canvas);
        drawingLayers = false;
    }

    @Override
    public void invalidate() {
        if (!drawingLayers) {
            super.invalidate();
        }
    }
}
