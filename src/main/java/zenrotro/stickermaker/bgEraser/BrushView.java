package zenrotro.stickermaker.bgEraser;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

// Drawn over the eraser's image: the brush circle, raised by offset above the finger so the
// finger does not hide it, or the lasso being drawn. Modes: 0 none (zoom), 1 brush, 2 none (wand), 3 lasso.
public class BrushView extends View {
    public float offset;
    public float centerX;
    public float centerY;
    public float radius;
    public Path lassoPath = new Path();

    private int mode = 1;
    private final Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BrushView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        outline.setStyle(Paint.Style.STROKE);
        outline.setColor(Color.DKGRAY);
        outline.setStrokeWidth(3 * density);
        line.setStyle(Paint.Style.STROKE);
        line.setColor(Color.WHITE);
        line.setStrokeWidth(1.5f * density);
        line.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    // The lasso follows the raised point, as the strokes do.
    public void startLasso(float x, float y) {
        lassoPath.reset();
        lassoPath.moveTo(x, y - offset);
    }

    public void extendLasso(float x, float y) {
        lassoPath.lineTo(x, y - offset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float drawY = centerY - offset;
        if (mode == 1) {
            drawMarked(p -> canvas.drawCircle(centerX, drawY, radius, p));
            drawMarked(p -> canvas.drawLine(centerX, centerY, centerX, drawY + radius, p));
        } else if (mode == 3) {
            drawMarked(p -> canvas.drawPath(lassoPath, p));
            drawMarked(p -> canvas.drawCircle(centerX, drawY, 6 * getResources().getDisplayMetrics().density, p));
        }
    }

    private interface Shape {
        void draw(Paint paint);
    }

    // Dark outline under a light line, visible on any background.
    private void drawMarked(Shape shape) {
        shape.draw(outline);
        shape.draw(line);
    }
}
