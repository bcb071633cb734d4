/*
 * Background-eraser screen: it takes a bitmap handed over from the sticker creation screen, scales
 * it down to the display when it is larger, and lets the user clear pixels with a brush, paint
 * them back from the unedited copy, clip to a lasso, or clear a tolerance-based color region. Each
 * committed edit becomes one entry in four index-aligned history lists. redrawStrokes rebuilds the
 * visible editBitmap by replaying those entries over baseBitmap, and undo, redo and tool switching
 * all depend on that replay. When the history reaches its cap, the oldest entry is baked into
 * baseBitmap. On finish, the erased areas are transferred to the full-size source, PNG-encoded
 * into ImageBytesHolder, and the activity returns RESULT_OK.
 */
package zenrotro.stickermaker.bgEraser;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zenrotro.stickermaker.R;

import zenrotro.stickermaker.activity.CreateOwnStickerActivity;
import zenrotro.stickermaker.activity.SplashActivity;
import zenrotro.stickermaker.base.BaseActivity;
import zenrotro.stickermaker.utils.AppUtils;
import zenrotro.stickermaker.utils.ImageBytesHolder;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;
import java.util.Vector;

/**
 * All editing state lives in fields shared by the touch listener, the seek bar listeners and the
 * history methods. Tool modes are plain ints: 1 erase, 2 restore, 3 and 4 color clears, 7 lasso.
 * History entries reuse these codes, except that both color tools are recorded as 6.
 */
public class BGEraserActivity extends BaseActivity {

    /**
     * Created only for non-premium users in loadBanner; the lifecycle callbacks forward pause,
     * resume and destroy to it only when it exists.
     */
    private com.google.android.gms.ads.AdView adView;
    private FrameLayout bannerContainer;
    /**
     * Display size in pixels, filled by measureScreen and used by createScaledBitmap as the target
     * size.
     */
    int screenHeight;
    int screenWidth;
    Point screenSize;
    /**
     * Cast to int, so a display density of 2.75 is stored as 2.
     */
    int density;
    /**
     * Derived from the truncated density, so a density of 2 gives 132.
     */
    public float topInset;

    /**
     * Full-size input image; buildResultBitmap cuts the final result from it when the edit was
     * done on a scaled copy.
     */
    Bitmap sourceBitmap;
    /**
     * Unedited working-size image. The restore shader, fill reverts and reset all read from it. It
     * is the same object as sourceBitmap when no scaling happened.
     */
    Bitmap originalBitmap;
    /**
     * Starting point of every history replay. It absorbs the oldest entry when the history
     * overflows, and it is replaced on reset.
     */
    Bitmap baseBitmap;
    /**
     * The bitmap shown in imageView; canvas draws into it directly.
     */
    Bitmap editBitmap;
    Canvas canvas;
    ProgressDialog progressDialog;
    boolean isScaled;
    /**
     * Static so that SaveBitmapTask can read what buildResultBitmap produced.
     */
    public static Bitmap resultBitmap;

    /**
     * Step in the five-state background cycle: 0 to 3 are solid colors, and any other value
     * returns to the pattern drawable and resets to 0.
     */
    private int patternIndex;

    /**
     * True while a valid seed point (seedX, seedY) exists that a threshold change can fill again
     * from.
     */
    boolean hasSelection;
    int seedX;
    int seedY;
    /**
     * Collects every pixel cleared by the current fill; pushHistory moves the vector into
     * pointsHistory and starts a new one.
     */
    Vector filledPoints;
    /**
     * Set once a move lands strictly inside the bitmap. Strokes that never do are not committed on
     * release.
     */
    boolean hasStroke;
    /**
     * Screen pixels subtracted from the touch y, so the stroke lands above the finger and stays
     * visible. The offset seek bar sets it in the range 0 to 350.
     */
    int verticalOffset = 250;
    /**
     * Largest per-channel difference, on a 0 to 255 scale, that isSimilarColor still accepts.
     */
    int colorThreshold = 50;
    /**
     * Tells runDelayedFill to undo the previous fill from the same seed before filling again.
     */
    boolean thresholdChanged;
    /**
     * Upper bound on undoable entries; pushHistory evicts the oldest when the history is full.
     */
    int maxHistory = 10;


    /**
     * The history is four parallel lists: entry i is paths[i], modes[i], strokeWidths[i] and
     * pointsHistory[i]. They must always be added to and removed from together at the same index.
     * The redo lists mirror this layout.
     */
    Vector strokeWidths = new Vector();
    Vector modes = new Vector();
    private ArrayList paths = new ArrayList();
    Vector redoStrokeWidths = new Vector();
    Vector redoModes = new Vector();
    private ArrayList redoPaths = new ArrayList();
    private ArrayList redoPoints = new ArrayList();
    private ArrayList pointsHistory = new ArrayList();
    /**
     * Stroke in progress, in bitmap coordinates. pushHistory hands this object to the history and
     * replaces it, so a stored path is not extended afterwards.
     */
    private Path currentPath;

    float touchX = 0, touchY = 0;
    /**
     * 0 means idle, 1 a single-finger edit gesture, 5 a multi-touch pan or zoom. Undo, redo, save
     * and fit act only when it is 0.
     */
    int touchMode = 0;
    /**
     * Selects a blur radius of 10 instead of 1 for every paint that draws strokes, lasso clips or
     * the result mask.
     */
    public boolean softEdges = false;
    /**
     * True only in zoom mode; the touch listener then hands every event to imageView.
     */
    public boolean panMode = false;
    /**
     * When leaving restore mode, toolMode is set to 1 before redrawStrokes runs, because
     * redrawStrokes paints the green restore overlay only while toolMode is 2. Redrawing first
     * would leave that overlay inside editBitmap.
     */
    public void setEraseMode() {
        sliderBar.setVisibility(View.VISIBLE);
        fitBtn.setVisibility(View.INVISIBLE);
        backgroundBtn.setVisibility(View.INVISIBLE);
        centerText.setText(getResources().getString(R.string.eraser_hint));
        widthContainer.setVisibility(View.VISIBLE);
        thresholdContainer.setVisibility(View.INVISIBLE);
        if(toolMode == 2) {
            toolMode = 1;
            redrawStrokes(false);
        }
        imageView.setPan(false);
        panMode = false;
        toolMode = 1;
        highlightTool(1);
        brushView.setMode(1);
        brushView.invalidate();
    }


    /**
     * Uses the same ordering as setEraseMode, so the restore overlay is stripped before the mode
     * changes to 7. brushView is switched to mode 3 for the lasso outline.
     */
    public void setLassoMode() {
        sliderBar.setVisibility(View.VISIBLE);
        fitBtn.setVisibility(View.INVISIBLE);
        backgroundBtn.setVisibility(View.INVISIBLE);
        centerText.setText(getResources().getString(R.string.lasso_hint));
        widthContainer.setVisibility(View.VISIBLE);
        thresholdContainer.setVisibility(View.INVISIBLE);
        if(toolMode == 2) {
            toolMode = 7;
            redrawStrokes(false);
        }
        imageView.setPan(false);
        panMode = false;
        toolMode = 7;
        highlightTool(7);
        brushView.setMode(3);
        brushView.invalidate();
    }
    /**
     * hasSelection is cleared when arriving from another tool, so a threshold change cannot fill
     * again from a seed picked earlier. The width slider is hidden and the threshold slider shown.
     */
    public void setWandMode() {
        sliderBar.setVisibility(View.VISIBLE);
        fitBtn.setVisibility(View.INVISIBLE);
        backgroundBtn.setVisibility(View.INVISIBLE);
        centerText.setText(R.string.eraser_hint_wand);
        if(toolMode != 4) {
            hasSelection = false;
        }
        widthContainer.setVisibility(View.GONE);
        thresholdContainer.setVisibility(View.VISIBLE);
        if(toolMode == 2) {
            toolMode = 4;
            redrawStrokes(false);
        }
        brushView.setMode(2);
        toolMode = 4;
        highlightTool(4);
        imageView.setPan(false);
        panMode = false;
        brushView.invalidate();
    }
    /**
     * toolMode is left unchanged here, except that restore mode falls back to 1. Only panMode
     * routes touches to imageView, and 5 is used solely as the button highlight code.
     */
    public void setZoomMode() {
        sliderBar.setVisibility(View.INVISIBLE);
        fitBtn.setVisibility(View.VISIBLE);
        backgroundBtn.setVisibility(View.VISIBLE);
        centerText.setText(R.string.eraser_hint_zoom);
        if(toolMode == 2) {
            toolMode = 1;
            redrawStrokes(false);
        }
        imageView.setPan(true);
        panMode = true;
        highlightTool(5);
        brushView.setMode(0);
        brushView.invalidate();
    }
    /**
     * On entry, the current edit is composed over the original with a translucent green wash
     * (alpha 150 of 255), so erased areas show the tinted original as a guide. The edit is copied
     * first because canvas draws into editBitmap itself. Re-entering while already in restore mode
     * skips this, so the tint does not stack.
     */
    public void setRestoreMode() {
        sliderBar.setVisibility(View.VISIBLE);
        fitBtn.setVisibility(View.INVISIBLE);
        backgroundBtn.setVisibility(View.INVISIBLE);
        centerText.setText(R.string.eraser_hint_restore);
        if(toolMode != 2) {
            if (originalBitmap != null) {
                // Show the original image tinted green behind the current edit
                Bitmap current = editBitmap.copy(editBitmap.getConfig(),false);
                canvas.drawBitmap(originalBitmap, 0, 0, null);
                canvas.drawColor(Color.argb(150, 0, 255, 20));
                canvas.drawBitmap(current, 0, 0, null);
            }
        }
        widthContainer.setVisibility(View.VISIBLE);
        thresholdContainer.setVisibility(View.INVISIBLE);
        imageView.setPan(false);
        panMode = false;
        toolMode = 2;
        highlightTool(2);
        brushView.setMode(1);
        brushView.invalidate();
    }
    /**
     * Resets all five tool buttons, then highlights the one matching the code (7, 1, 4, 2 or 5).
     * Any other code leaves all of them unhighlighted.
     */
    public void highlightTool(int tool) {
        lassoBtn.setBackgroundColor(getResources().getColor(R.color.mainLight));
        eraseBtn.setBackgroundColor(getResources().getColor(R.color.mainLight));
        targetAreaBtn.setBackgroundColor(getResources().getColor(R.color.mainLight));
        restoreBtn.setBackgroundColor(getResources().getColor(R.color.mainLight));
        zoomBtn.setBackgroundColor(getResources().getColor(R.color.mainLight));
        if(tool == 7) {
            lassoBtn.setBackgroundColor(getResources().getColor(R.color.sticker_bg));
        } else if(tool == 1) {
            eraseBtn.setBackgroundColor(getResources().getColor(R.color.sticker_bg));
        } else if(tool == 4) {
            targetAreaBtn.setBackgroundColor(getResources().getColor(R.color.sticker_bg));
        } else if(tool == 2) {
            restoreBtn.setBackgroundColor(getResources().getColor(R.color.sticker_bg));
        } else if(tool == 5) {
            zoomBtn.setBackgroundColor(getResources().getColor(R.color.sticker_bg));
        }
    }
    /**
     * The outline radius is half of brushSize in screen pixels. The current verticalOffset is
     * passed along with the finger position.
     */
    public void setBrushPosition(float x, float y) {
        brushView.offset = verticalOffset;
        brushView.centerX = x;
        brushView.centerY = y;
        brushView.radius = brushSize / 2.0f;
        brushView.invalidate();
    }
    /**
     * Moves the outline by the change in offset rather than resetting it; for example, going from
     * 250 to 300 moves centerY down by 50.
     */
    public void updateOffset() {
        float diff = verticalOffset - brushView.offset;
        brushView.centerY += diff;
        brushView.offset = verticalOffset;
        brushView.invalidate();
    }
    /**
     * Bitmap-space width fixed at stroke start from brushSize and zoom.
     */
    int strokeWidth;
    /**
     * Screen-space brush diameter; the width slider keeps it between 20 and 170.
     */
    float brushSize = 70.0f;
    int toolMode = 1;

    /**
     * Counts move events up to moveThreshold. Reaching 20 sets movedEnough, which keeps a gesture
     * in edit mode even if a second pointer lands.
     */
    int moveCount;
    int moveThreshold = 20;
    boolean movedEnough;
    /**
     * Compares red, green and blue independently and ignores alpha. A color that is exactly 0
     * never matches, which also stops fills from revisiting pixels they already cleared. Example
     * with threshold 25: 0xFF808080 against 0xFF90807A gives differences of 16, 0 and 6, so they
     * match; against 0xFFA08080 the red difference is 32, so they do not.
     */
    public boolean isSimilarColor(int color1, int color2) {
        if (color1 == 0 || color2 == 0) return false;
        if (color1 == color2) return true;
        int dr = Math.abs(Color.red(color1) - Color.red(color2));
        int dg = Math.abs(Color.green(color1) - Color.green(color2));
        int db = Math.abs(Color.blue(color1) - Color.blue(color2));
        return dr <= colorThreshold && dg <= colorThreshold && db <= colorThreshold;
    }
    /**
     * Draws the whole currentPath again on every move. The eraser draws transparent with SRC so
     * pixels under the stroke become fully transparent instead of blending. Restore uses a shader
     * over originalBitmap; both bitmaps start at the origin, so each stroke pixel takes the
     * original pixel at the same spot, and white only supplies opaque alpha.
     */
    private void drawBrushPreview() {
        Paint paint = new Paint();
        if (softEdges)
            paint.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL));
        else
            paint.setMaskFilter(new BlurMaskFilter(1, BlurMaskFilter.Blur.NORMAL));
        if (toolMode == 1) {
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(Color.TRANSPARENT);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        } else if (toolMode == 2) {
            paint.setStrokeWidth(strokeWidth);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            BitmapShader shader = new BitmapShader(originalBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            paint.setColor(Color.WHITE);
            paint.setShader(shader);
        }
        canvas.drawPath(currentPath, paint);
        imageView.invalidate();
    }
    /**
     * Moves the newest entry of all four lists onto the redo lists, then replays. It is ignored
     * during a gesture and clears hasSelection so a later threshold change cannot fill again.
     */
    public void undo() {
        if (touchMode == 0) {
            hasSelection = false;
            int index = paths.size();
            if (index != 0) {
                index -= 1;
                redoPoints.add(pointsHistory.remove(index));
                redoPaths.add(paths.remove(index));
                redoModes.add(modes.remove(index));
                redoStrokeWidths.add(strokeWidths.remove(index));
                updateUndoRedoState();
                redrawStrokes(false);
            }
        }
    }
    // Restores the pixels cleared by the last color fill and drops it from the history
    public void revertLastFill() {
        // Copies the recorded pixels back from originalBitmap and removes the entry only when the
        // last entry is a fill (mode 6); otherwise only the buttons are refreshed. At least one
        // history entry must exist, since lastIndex is -1 on an empty history.
        int lastIndex = paths.size() - 1;
        if ((Integer) modes.get(lastIndex) == 6) {
            Vector pts = (Vector) pointsHistory.get(lastIndex);
            for (int i = 0; i < pts.size(); i++) {
                Point p = (Point) pts.get(i);
                editBitmap.setPixel(p.x, p.y, originalBitmap.getPixel(p.x, p.y));
            }
            pointsHistory.remove(lastIndex);
            paths.remove(lastIndex);
            modes.remove(lastIndex);
            strokeWidths.remove(lastIndex);
        }
        updateUndoRedoState();
    }
    /**
     * Mirror of undo: it pops the last redo entry, so a run of undos followed by redos restores
     * entries in their original order.
     */
    public void redo() {
        if (touchMode == 0) {
            hasSelection = false;
            int index = redoPaths.size();
            if (index != 0) {
                index = index - 1;
                pointsHistory.add(redoPoints.remove(index));
                paths.add(redoPaths.remove(index));
                modes.add(redoModes.remove(index));
                strokeWidths.add(redoStrokeWidths.remove(index));
                updateUndoRedoState();
                redrawStrokes(false);
            }
        }
    }
    /**
     * Reset empties both stacks, paints the original onto the display and gives baseBitmap a fresh
     * mutable copy of it, so later replays start from the unedited image. The old base is recycled
     * first.
     */
    public void confirmReset() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.warning);
        alert.setMessage(R.string.reset_eraser);
        alert.setNeutralButton(R.string.cancel, (dialog, which) -> dialog.cancel());
        alert.setNegativeButton(R.string.img_reset, (dialog, which) -> {
            clearHistory();
            canvas.drawBitmap(originalBitmap, 0, 0, null);
            if (baseBitmap != null) {
                baseBitmap.recycle();
                baseBitmap = null;
            }
            baseBitmap = originalBitmap.copy(originalBitmap.getConfig(), true);
            imageView.invalidate();
            btnUndo.setEnabled(false);
            btnRedo.setEnabled(false);
            hasSelection = false;
        });
        alert.show();
    }
    /**
     * Empties the undo and redo stacks together.
     */
    public void clearHistory() {
        btnUndo.setEnabled(false);
        btnRedo.setEnabled(false);
        pointsHistory.clear();
        redoPoints.clear();
        paths.clear();
        strokeWidths.clear();
        modes.clear();
        redoPaths.clear();
        redoStrokeWidths.clear();
        redoModes.clear();
        updateUndoRedoState();
    }
    /**
     * Called when a new edit starts after an undo, because the redo entries no longer follow from
     * the current state.
     */
    public void clearRedo() {
        btnRedo.setEnabled(false);
        redoPoints.clear();
        redoPaths.clear();
        updateUndoRedoState();
        redoStrokeWidths.clear();
        redoModes.clear();
    }
    public void updateBrushRadius() {
        brushView.radius = brushSize / 2.0f;
        brushView.invalidate();
    }
    /**
     * Incremented in onPostExecute after every save attempt, successful or not.
     */
    int saveCount = 0;

    /**
     * onPreExecute blocks touches on the window. doInBackground encodes the result and finishes
     * the activity, returning false on any exception. onPostExecute dismisses the progress UI and
     * lifts the touch block whatever the result.
     */
    @SuppressLint("StaticFieldLeak")
    private class SaveBitmapTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                saveAndFinish(resultBitmap, 1);
                return true;
            } catch (Exception ex) {
                return false;
            }
        }
        @Override
        protected void onPostExecute(Boolean saved) {
            progressDialog.dismiss();
            progressBar.setVisibility(View.INVISIBLE);
            saveCount++;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
        @Override
        protected void onPreExecute() {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    /**
     * In restore mode editBitmap contains the green overlay, so it is replayed with hide set to
     * true before building the result, then the overlay is composed again with the same three
     * draws as setRestoreMode.
     */
    public void saveEdits() {
        progressDialog.show();
        if (touchMode == 0) {
            if (toolMode == 2) {
                redrawStrokes(true);
                buildResultBitmap();
                Bitmap current = editBitmap.copy(editBitmap.getConfig(),false);
                canvas.drawBitmap(originalBitmap, 0, 0, null);
                canvas.drawColor(Color.argb(150, 0, 255, 20));
                canvas.drawBitmap(current, 0, 0, null);
            } else {
                buildResultBitmap();
            }
            new SaveBitmapTask().execute();
        }
    }
    private ProgressBar progressBar;
    TouchImageView imageView;
    BrushView brushView;
    LinearLayout bottomBar;
    LinearLayout fitBtn;
    LinearLayout backgroundBtn;
    LinearLayout backBtn;
    LinearLayout resetBtn;
    LinearLayout finishBtn;
    LinearLayout btnUndo;
    LinearLayout btnRedo;
    LinearLayout lassoBtn;
    LinearLayout eraseBtn;
    LinearLayout restoreBtn;
    LinearLayout targetAreaBtn;
    LinearLayout zoomBtn;
    SeekBar offsetSeekBar = null;
    SeekBar thresholdSeekBar = null;
    SeekBar widthSeekBar = null;
    TextView undoText;
    ImageView undoIcon;
    TextView redoText;
    ImageView redoIcon;
    TextView centerText;
    ConstraintLayout imageContainer;
    LinearLayout sliderBar;
    LinearLayout widthContainer;
    LinearLayout thresholdContainer;
    /**
     * Decodes an app-private file and returns null when it is missing or unreadable, which makes
     * setupImages fall back to the original.
     */
    public Bitmap readSavedBitmap() {
        try {
            FileInputStream fis = openFileInput("BITMAP_EDITED");
            Bitmap bitmap = BitmapFactory.decodeStream(fis);
            fis.close();
            return bitmap;
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            return null;
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }
    /**
     * PNG is lossless, so the quality value 100 has no effect. The bytes are placed in the shared
     * ImageBytesHolder.
     */
    private void exportBitmap(Bitmap bm) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
        byte[] bytes = bos.toByteArray();
        try {
            bos.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        ImageBytesHolder.setBytes(bytes);
    }
    /**
     * screenSize and density must be set before setupImages, because createScaledBitmap reads
     * screenWidth and screenHeight.
     */
    public void measureScreen() {
        getWindowManager().getDefaultDisplay().getSize(screenSize = new Point());
        density = (int) getResources().getDisplayMetrics().density;
        topInset = density * 66;
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        screenWidth = screenSize.x;
        screenHeight = screenSize.y;
    }
    /**
     * Must run before the first touch, since startStroke calls moveTo on currentPath and fills
     * append to filledPoints.
     */
    private void initPaths() {
        currentPath = new Path();
        filledPoints = new Vector();
    }
    // Bakes the oldest history entry into the base bitmap before it is dropped
    public void rebuildBase() {
        // The loop covers index 0 only. It applies the same drawing rules as redrawStrokes, but to
        // baseBitmap, so removing entry 0 afterwards leaves the replayed result unchanged. The
        // lasso branch copies the base, clears it, fills the path and keeps the copy only inside
        // it via SRC_IN.
        Canvas baseCanvas = new Canvas(baseBitmap);
        for (int i = 0; i < 1; i++) {
            int width = (Integer) strokeWidths.get(i);
            int mode = (Integer) modes.get(i);
            Paint paint = new Paint();
            if (softEdges)
                paint.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL));
            else
                paint.setMaskFilter(new BlurMaskFilter(1, BlurMaskFilter.Blur.NORMAL));
            if (mode == 1) {
                paint.setColor(Color.TRANSPARENT);
                paint.setStyle(Paint.Style.STROKE);
                paint.setAntiAlias(true);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                paint.setStrokeWidth(width);
                baseCanvas.drawPath((Path) paths.get(i), paint);
            } else if (mode == 2) {
                paint.setStrokeWidth(width);
                paint.setStyle(Paint.Style.STROKE);
                paint.setAntiAlias(true);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                BitmapShader shader = new BitmapShader(originalBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                paint.setColor(Color.WHITE);
                paint.setShader(shader);
                baseCanvas.drawPath((Path) paths.get(i), paint);
            } else if (mode == 7) {
                Bitmap currentFrame = baseBitmap.copy(baseBitmap.getConfig(),true);
                new Canvas(currentFrame).drawBitmap(baseBitmap, 0, 0, null);
                Canvas clearCanvas = new Canvas(baseBitmap);
                clearCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                Paint clearPaint = new Paint();
                clearPaint.setAntiAlias(true);
                clearCanvas.drawPath((Path) paths.get(i), clearPaint);
                clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                clearCanvas.drawBitmap(currentFrame, 0, 0, clearPaint);
            } else if (mode == 6) {
                Vector pts = (Vector) pointsHistory.get(i);
                for (int j = 0; j < pts.size(); j++) {
                    Point p = (Point) pts.get(j);
                    baseBitmap.setPixel(p.x, p.y, Color.TRANSPARENT);
                }
            }
        }
    }
    /**
     * Clears editBitmap, draws baseBitmap, then applies each history entry in order with its
     * recorded width and mode. The result depends only on baseBitmap, originalBitmap and the
     * lists, which is why undo, redo and mode switches can call it freely.
     */
    public void redrawStrokes(boolean hide) {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.drawBitmap(baseBitmap, 0, 0, null);
        for (int i = 0; i < paths.size(); i++) {
            int width = (Integer) strokeWidths.get(i);
            int mode = (Integer) modes.get(i);
            Paint paint = new Paint();
            if (softEdges)
                paint.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL));
            else
                paint.setMaskFilter(new BlurMaskFilter(1, BlurMaskFilter.Blur.NORMAL));
            if (mode == 1) {
                paint.setColor(Color.TRANSPARENT);
                paint.setStyle(Paint.Style.STROKE);
                paint.setAntiAlias(true);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                paint.setStrokeWidth(width);
                canvas.drawPath((Path) paths.get(i), paint);
            } else if (mode == 2) {
                paint.setStrokeWidth(width);
                paint.setStyle(Paint.Style.STROKE);
                paint.setAntiAlias(true);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                BitmapShader shader = new BitmapShader(originalBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                paint.setColor(Color.WHITE);
                paint.setShader(shader);
                canvas.drawPath((Path) paths.get(i), paint);
            } else if (mode == 7) {
                // canvas targets editBitmap itself, so the current frame is copied before
                // clearing, then drawn back with SRC_IN wherever the filled path left coverage.
                Bitmap currentFrame = editBitmap.copy(editBitmap.getConfig(),true);
                new Canvas(currentFrame).drawBitmap(editBitmap, 0, 0, null);
                Canvas clearCanvas = new Canvas(editBitmap);
                clearCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                Paint clearPaint = new Paint();
                clearCanvas.drawPath((Path) paths.get(i), clearPaint);
                clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                clearCanvas.drawBitmap(currentFrame, 0, 0, clearPaint);
            } else if (mode == 6) {
                // Fills are replayed from their recorded pixel list rather than by re-testing
                // colors, so a replay reproduces exactly what the original fill cleared.
                Vector pts = (Vector) pointsHistory.get(i);
                for (int j = 0; j < pts.size(); j++) {
                    Point p = (Point) pts.get(j);
                    editBitmap.setPixel(p.x, p.y, Color.TRANSPARENT);
                }
            }
            updateUndoRedoState();
        }
        // hide set to true skips both the restore overlay and the invalidate, leaving editBitmap
        // as the clean edit for saveEdits.
        if (!hide) {
            if (toolMode == 2) {
                Bitmap current = editBitmap.copy(editBitmap.getConfig(),false);
                canvas.drawBitmap(originalBitmap, 0, 0, null);
                canvas.drawColor(Color.argb(150, 0, 255, 20));
                canvas.drawBitmap(current, 0, 0, null);
            }
            imageView.invalidate();
        }
    }
    /**
     * The longer side is fitted to the screen. A landscape 2000x1000 image on a 1080-wide screen
     * gets a 1080x540 target with a scale ratio of 0.54. A portrait 3000x4000 image on a 2000-high
     * screen gets a 1500x2000 target with a ratio of 0.5.
     */
    public Bitmap createScaledBitmap(boolean scaled) {
        float ratio;
        float w = sourceBitmap.getWidth();
        float h = sourceBitmap.getHeight();
        float tw, th;
        if (w > h) {
            tw = screenWidth;
            th = screenWidth * h / w;
        } else {
            th = screenHeight;
            tw = screenHeight * w / h;
        }
        // Only downscale images larger than the screen
        if (!(tw > w) && !(th > h)) {
            Bitmap resizedBitmap = Bitmap.createBitmap((int) tw, (int) th, Bitmap.Config.ARGB_8888);
            Canvas resizedCanvas = new Canvas(resizedBitmap);
            ratio = tw / w;
            Matrix mtx = new Matrix();
            // Because th and tw follow the source aspect ratio, h times ratio is close to th and
            // the vertical centering shift is near 0; for example, (2000 - 4000*0.5)/2 = 0.
            // preScale is applied before the translation.
            mtx.postTranslate(0, (th - h * ratio) / 2.0f);
            mtx.preScale(ratio, ratio);
            Paint paint = new Paint();
            paint.setFilterBitmap(true);
            resizedCanvas.drawBitmap(sourceBitmap, mtx, paint);
            isScaled = true;
            return resizedBitmap;
        } else {
            // The source object itself is returned, so isScaled stays false and originalBitmap and
            // sourceBitmap are the same bitmap.
            return sourceBitmap;
        }
    }
    /**
     * Replaces the working bitmaps: originalBitmap is the scaled source, baseBitmap is a mutable
     * copy (or the saved edit) and editBitmap is a fresh ARGB_8888 bitmap with the base drawn into
     * it. The history is then cleared and erase mode selected.
     */
    public void setupImages() {
        isScaled = false;
        if (originalBitmap != null) {
            originalBitmap.recycle();
            originalBitmap = null;
        }
        if (editBitmap != null) {
            editBitmap.recycle();
            editBitmap = null;
        }
        canvas = null;
        originalBitmap = createScaledBitmap(true);
        // hasSavedEdit is still false during the call from onCreate, since it is set only
        // afterwards, so the first setup always starts from a copy of the original.
        if (hasSavedEdit) {
            Bitmap savedBm = readSavedBitmap();
            if (savedBm != null) {
                baseBitmap = savedBm.copy(Bitmap.Config.ARGB_8888, true);
                savedBm.recycle();
            } else {
                baseBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
        } else {
            baseBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        editBitmap = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(editBitmap);
        canvas.drawBitmap(baseBitmap, 0, 0, null);
        imageView.setImageBitmap(editBitmap);
        clearHistory();
        setEraseMode();
    }

    /**
     * Together with getZoom, this converts screen touches to bitmap pixels as (screen -
     * translation) / zoom.
     */
    public PointF getTranslation() {
        return imageView.getTransForm();
    }
    public float getZoom() {
        return imageView.getCurrentZoom();
    }


    /**
     * Applies the new offset immediately while dragging, moving the brush outline with it.
     */
    private class OffsetSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            verticalOffset = progress;
            updateOffset();
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * Maps progress 0 to 150 onto a brush size of 20 to 170.
     */
    private class WidthSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            brushSize = progress + 20;
            updateBrushRadius();
        }
    }

    /**
     * Acts only when the slider is released, only in the two color modes and only while a seed
     * exists. Mode 4 replaces the previous fill through runDelayedFill. Mode 3 clears additional
     * matching pixels in place without adding a history entry.
     */
    private class ThresholdSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (toolMode == 3 || toolMode == 4) {
                colorThreshold = seekBar.getProgress();
            } else {
                return;
            }
            if (!hasSelection) return;
            if (toolMode == 4) {
                thresholdChanged = true;
                runDelayedFill();
            } else if (toolMode == 3) {
                fillSimilarColor(editBitmap, editBitmap.getPixel(seedX, seedY), Color.TRANSPARENT);
            }
        }
    }
    /**
     * Converts the container width from pixels to density-independent units, falling back to the
     * display width when layout has not given it a width yet; for example, 1080 px at density 2.75
     * gives 392.
     */
    private com.google.android.gms.ads.AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        float density = displayMetrics.density;
        float adWidthPixels = bannerContainer.getWidth();
        if (adWidthPixels == 0) {
            adWidthPixels = displayMetrics.widthPixels;
        }
        int adWidth = (int) (adWidthPixels / density);
        return com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Premium users get no banner. The container is emptied before the new view is added.
     */
    private void loadBanner() {
        if (!AppUtils.isPremium()) {
            adView = new com.google.android.gms.ads.AdView(this);
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            bannerContainer.removeAllViews();
            bannerContainer.addView(adView);
            com.google.android.gms.ads.AdSize adSize = getAdSize();
            adView.setAdSize(adSize);


            com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }
    /**
     * Order matters: views are bound before measureScreen and setupImages, listeners are attached
     * after the bitmaps exist, and the threshold slider starts at 25 of a maximum of 50.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_bgeraser);
        initPaths();
        AppUtils.setupTheme(this);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.INVISIBLE);
        widthContainer = findViewById(R.id.widthcontainer);
        thresholdContainer = findViewById(R.id.thresholdcontainer);
        thresholdContainer.setVisibility(View.INVISIBLE);
        imageView = findViewById(R.id.drawingImageView);
        brushView = findViewById(R.id.brushContainingView);
        bottomBar = findViewById(R.id.bottomBar);
        fitBtn = findViewById(R.id.fitBtn);
        backgroundBtn = findViewById(R.id.backgroundBtn);
        backBtn = findViewById(R.id.backBtn);
        resetBtn = findViewById(R.id.resetBtn);
        finishBtn = findViewById(R.id.finishBtn);
        btnUndo = findViewById(R.id.btnUndo);
        btnRedo = findViewById(R.id.btnRedo);
        lassoBtn = findViewById(R.id.lassoBtn);
        eraseBtn = findViewById(R.id.eraseBtn);
        restoreBtn = findViewById(R.id.restoreBtn);
        targetAreaBtn = findViewById(R.id.targetAreaBtn);
        zoomBtn = findViewById(R.id.zoomBtn);
        offsetSeekBar = findViewById(R.id.offsetSeekBar);
        widthSeekBar = findViewById(R.id.widthSeekBar);
        thresholdSeekBar = findViewById(R.id.thresholdSeekBar);
        undoText = findViewById(R.id.btnUndo_text);
        undoIcon = findViewById(R.id.btnUndo_icon);
        redoText = findViewById(R.id.btnRedo_text);
        redoIcon = findViewById(R.id.btnRedo_icon);
        centerText = findViewById(R.id.bgeraser_center_text);
        sliderBar = findViewById(R.id.sliderBar);

        imageContainer = findViewById(R.id.imageViewContainer);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getResources().getString(R.string.eraserSave));
        measureScreen();
        setClickListeners();
        // The input is read from a static field of the sticker creation screen; when it is null,
        // the app restarts from the splash screen.
        Bitmap intentBitmap = CreateOwnStickerActivity.eraserSourceBitmap;
        if (intentBitmap != null) {
            sourceBitmap = intentBitmap;
            setupImages();
            exportBitmap(sourceBitmap);
        } else {
            restartToSplash();
        }
        hasSavedEdit = true;
        // The brush outline starts at the screen center.
        setBrushPosition(screenSize.x / 2, screenSize.y / 2);
        imageView.setOnTouchListener(new BrushTouchListener());
        widthSeekBar.setMax(150);
        widthSeekBar.setProgress((int) (brushSize - 20));
        widthSeekBar.setOnSeekBarChangeListener(new WidthSeekListener());
        offsetSeekBar.setMax(350);
        offsetSeekBar.setProgress(verticalOffset);
        offsetSeekBar.setOnSeekBarChangeListener(new OffsetSeekListener());
        thresholdSeekBar.setMax(50);
        thresholdSeekBar.setProgress(25);
        thresholdSeekBar.setOnSeekBarChangeListener(new ThresholdSeekListener());
        patternIndex = 0;
        imageContainer.setBackgroundResource(R.drawable.pattern);
        updateFloatingBackgrounds();
        bannerContainer = findViewById(R.id.eraser_banner_container);
        // Posting defers loadBanner until the container has been laid out, so getAdSize can read
        // its real width.
        bannerContainer.post(new Runnable() {
            @Override
            public void run() {
                loadBanner();
            }
        });
    }
    /**
     * In right-to-left locales, the floating reset and back buttons get mirrored background
     * drawables.
     */
    private void updateFloatingBackgrounds() {
        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
            if (resetBtn != null) {
                resetBtn.setBackground(getResources().getDrawable(R.drawable.floating_circle_left));
            }
            if (backBtn != null) {
                backBtn.setBackground(getResources().getDrawable(R.drawable.floating_circle_right));
            }
        }
    }
    /**
     * Maps the tap to bitmap pixels without the vertical offset; for example, x 500 with
     * translation 100 at zoom 2 gives pixel 200. A tap outside the bitmap leaves hasSelection
     * false, and no fill happens.
     */
    private void wandSelect(float x, float y) {
        hasSelection = false;
        float zoom = getZoom();
        PointF tf = getTranslation();
        int px = (int) ((float) ((double) (x - tf.x) / zoom));
        int py = (int) ((float) ((double) (y - tf.y) / zoom));
        if (px < 0 || px >= editBitmap.getWidth() || py < 0 || py >= editBitmap.getHeight()) {
            return;
        }
        hasSelection = true;
        seedX = px;
        seedY = py;
        thresholdChanged = false;
        runDelayedFill();
    }
    @SuppressLint("WrongConstant")
    private void runDelayedFill() {
        progressBar.setVisibility(View.VISIBLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        thresholdSeekBar.setEnabled(false);
        Handler fillHandler = new Handler();
        fillHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A new threshold replaces the previous fill from the same seed
                if (thresholdChanged) {
                    revertLastFill();
                }
                // floodFill clears hasSelection when the seed pixel is fully transparent, which
                // skips the history push below.
                floodFill(editBitmap, new Point(seedX, seedY), editBitmap.getPixel(seedX, seedY), 0);
                if (hasSelection) {
                    pushHistory();
                    clearRedo();
                    btnUndo.setEnabled(true);
                    btnRedo.setEnabled(false);
                }
                Handler hideHandler = new Handler();
                hideHandler.postDelayed(new HideProgressRunnable(), 100);
            }
            class HideProgressRunnable implements Runnable {
                @Override
                public void run() {
                    progressBar.setVisibility(View.INVISIBLE);
                    thresholdSeekBar.setEnabled(true);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                }
            }
        }, 100);
    }
    // Tool modes 3 and 4 (color fills) are stored as mode 6 with their cleared pixels
    private void pushHistory() {
        // With 10 entries already stored, the next push bakes entry 0 into baseBitmap and removes
        // it first, so the history never holds more than maxHistory entries.
        if (paths.size() >= maxHistory) {
            rebuildBase();
            pointsHistory.remove(0);
            paths.remove(0);
            modes.remove(0);
            strokeWidths.remove(0);
        }
        if (toolMode == 1) {
            modes.add(1);
        } else if (toolMode == 2) {
            modes.add(2);
        } else if (toolMode == 4 || toolMode == 3) {
            modes.add(6);
        } else if (toolMode == 7) {
            modes.add(7);
        }
        // Width, path and pixel list are recorded for every mode, even when that mode does not use
        // them, so the four lists stay aligned.
        strokeWidths.add(strokeWidth);
        paths.add(currentPath);
        currentPath = new Path();
        pointsHistory.add(filledPoints);
        filledPoints = new Vector();
        updateUndoRedoState();
    }
    // Applies the erased areas of the scaled edit to the full-size source image
    private void buildResultBitmap() {
        // The mask starts fully white, and the scaled edit is stretched onto it with DST_OUT, so
        // white remains only where the edit is transparent, meaning the erased areas. Drawing that
        // mask with DST_OUT onto a copy of the source then removes those areas at full resolution.
        // A 1080x540 edit over a 2000x1000 source makes each edit pixel cover about 1.85 source
        // pixels.
        if (isScaled) {
            Bitmap maskBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
            Canvas canvas = new Canvas(maskBitmap);
            Paint paint = new Paint();
            if (softEdges)
                paint.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL));
            else
                paint.setMaskFilter(new BlurMaskFilter(1, BlurMaskFilter.Blur.NORMAL));
            paint.setColor(Color.argb(255, 255, 255, 255));
            Rect sourceRect = new Rect(0, 0, editBitmap.getWidth(), editBitmap.getHeight());
            Rect destRect = new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
            canvas.drawColor(Color.WHITE);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            canvas.drawBitmap(editBitmap, sourceRect, destRect, paint);
            resultBitmap = null;
            resultBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
            Canvas resultCanvas = new Canvas(resultBitmap);
            resultCanvas.drawBitmap(sourceBitmap, 0, 0, null);
            Paint scalePaint = new Paint();
            scalePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            resultCanvas.drawBitmap(maskBitmap, 0, 0, scalePaint);
        } else {
            resultBitmap = null;
            resultBitmap = editBitmap.copy(editBitmap.getConfig(), true);
        }
    }
    // Scanline flood fill; every replaced pixel is recorded in filledPoints
    private void floodFill(Bitmap bmp, Point pt, int targetColor, int replaceColor) {
        // A seed that is exactly 0 cannot match isSimilarColor, so the fill stops and the
        // selection is dropped.
        if (targetColor == Color.TRANSPARENT) {
            hasSelection = false;
            return;
        }
        // Scanline fill: each queued point is scanned west and then east until a non-matching
        // pixel is reached. Neighbours above and below that match are queued. A queued point may
        // already have been cleared by the time it is polled, which the first check skips. Cleared
        // pixels become replaceColor 0, which never matches, so the loop always terminates.
        Queue<Point> q = new LinkedList<Point>();
        q.add(pt);
        while (q.size() > 0) {
            Point west = q.poll();
            if (!isSimilarColor(bmp.getPixel(west.x, west.y), targetColor))
                continue;
            Point east = new Point(west.x + 1, west.y);
            while (west.x >= 0) {
                if (!isSimilarColor(bmp.getPixel(west.x, west.y), targetColor))
                    break;
                bmp.setPixel(west.x, west.y, replaceColor);
                filledPoints.add(new Point(west.x, west.y));
                if (west.y > 0) {
                    if (isSimilarColor(bmp.getPixel(west.x, west.y - 1), targetColor))
                        q.add(new Point(west.x, west.y - 1));
                }
                if (west.y < bmp.getHeight() - 1) {
                    if (isSimilarColor(bmp.getPixel(west.x, west.y + 1), targetColor))
                        q.add(new Point(west.x, west.y + 1));
                }
                west.x--;
            }
            while (east.x < bmp.getWidth()) {
                if (!isSimilarColor(bmp.getPixel(east.x, east.y), targetColor))
                    break;
                bmp.setPixel(east.x, east.y, replaceColor);
                filledPoints.add(new Point(east.x, east.y));
                if (east.y > 0) {
                    if (isSimilarColor(bmp.getPixel(east.x, east.y - 1), targetColor))
                        q.add(new Point(east.x, east.y - 1));
                }
                if (east.y < bmp.getHeight() - 1) {
                    if (isSimilarColor(bmp.getPixel(east.x, east.y + 1), targetColor))
                        q.add(new Point(east.x, east.y + 1));
                }
                east.x++;
            }
        }
    }
    /**
     * Clears every matching pixel in the whole image, connected or not, scanning column by column.
     * Each cleared pixel is recorded in filledPoints for undo and replay.
     */
    public void fillSimilarColor(Bitmap bmp, int sampleColor, int replaceColor) {
        for (int x = 0; x < bmp.getWidth(); x++) {
            for (int y = 0; y < bmp.getHeight(); y++) {
                int curColor = bmp.getPixel(x, y);
                if (isSimilarColor(curColor, sampleColor)) {
                    bmp.setPixel(x, y, replaceColor);
                    filledPoints.add(new Point(x, y));
                }
            }
        }
        imageView.invalidate();
    }
    /**
     * Maps the finger to bitmap space after moving it up by verticalOffset, and scales the width
     * by zoom; a 70 px brush at zoom 2 draws 35 bitmap pixels wide. Any pending redo entries are
     * discarded because a new edit begins.
     */
    private void startStroke(TouchImageView view, Bitmap bmp, float x, float y) {
        float zoom = getZoom();
        y = y - verticalOffset;
        if (redoPaths.size() > 0)
            clearRedo();
        PointF tf = getTranslation();
        int bx = (int) ((float) ((double) (x - tf.x) / zoom));
        int by = (int) ((float) ((double) (y - tf.y) / zoom));
        currentPath.moveTo(bx, by);
        strokeWidth = (int) (brushSize / zoom);
    }
    /**
     * Uses the same offset and zoom mapping as startStroke. It also counts moves toward the
     * multi-touch threshold and marks the stroke as valid once a point falls inside the bitmap.
     */
    private void continueStroke(TouchImageView view, Bitmap bmp, float x, float y) {
        if (moveCount < moveThreshold) {
            moveCount++;
            if (moveCount == moveThreshold)
                movedEnough = true;
        }
        float zoom = getZoom();
        y = y - verticalOffset;
        PointF tf = getTranslation();
        int px = (int) ((float) ((double) (x - tf.x) / zoom));
        int py = (int) ((float) ((double) (y - tf.y) / zoom));
        if (!hasStroke && px > 0 && px < bmp.getWidth() && py > 0 && py < bmp.getHeight())
            hasStroke = true;
        currentPath.lineTo(px, py);
    }
    public void setClickListeners() {
        fitBtn.setOnClickListener(v -> {
            fitImageToScreen();
        });
        backgroundBtn.setOnClickListener(v -> {
            cycleBackground();
        });
        resetBtn.setOnClickListener(v -> {
            confirmReset();
        });
        btnUndo.setOnClickListener(v -> {
            undo();
        });
        btnRedo.setOnClickListener(v -> {
            redo();
        });
        backBtn.setOnClickListener(v -> {
            onBackClick();
        });
        finishBtn.setOnClickListener(v -> {
            saveEdits();
        });
        lassoBtn.setOnClickListener(v -> {
            setLassoMode();
        });
        eraseBtn.setOnClickListener(v -> {
            setEraseMode();
        });
        restoreBtn.setOnClickListener(v -> {
            setRestoreMode();
        });
        targetAreaBtn.setOnClickListener(v -> {
            setWandMode();
        });
        zoomBtn.setOnClickListener(v -> {
            setZoomMode();
        });
    }
    /**
     * Set to true at the end of onCreate; setupImages then reads the saved edit file on any later
     * call.
     */
    boolean hasSavedEdit;
    @Override
    public void onBackPressed() {
        // Leaving asks for confirmation whenever any undo or redo entry exists.
        if (paths.size() > 0 || redoPaths.size() > 0) {
            confirmDiscard();
        } else {
            super.onBackPressed();
        }
    }
    // Keeps only the part of the image inside the lasso path
    private void applyLassoClip() {
        // The current image is copied, editBitmap is cleared, the path is filled with the mask
        // paint, and the copy is drawn back with SRC_IN, keeping pixels only inside the lasso.
        Bitmap stroke = editBitmap.copy(editBitmap.getConfig(), true);
        new Canvas(stroke).drawBitmap(editBitmap, 0, 0, null);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        Paint paint = new Paint();
        if (softEdges)
            paint.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL));
        else
            paint.setMaskFilter(new BlurMaskFilter(1, BlurMaskFilter.Blur.NORMAL));
        paint.setAntiAlias(true);
        canvas.drawPath(currentPath, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(stroke, 0, 0, paint);
        imageView.invalidate();
    }
    /**
     * Encodes the bitmap as PNG into ImageBytesHolder and returns RESULT_OK with an empty intent.
     * The caller reads the image from the holder, not from the intent.
     */
    public void saveAndFinish(Bitmap bmp, int v) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);
        byte[] bytes = bos.toByteArray();
        try {
            bos.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        zenrotro.stickermaker.utils.ImageBytesHolder.setBytes(bytes);
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }
    /**
     * Clears all pixels similar to the tapped one across the whole image, using the tap point
     * without the vertical offset. A history entry is pushed only when at least one pixel was
     * cleared.
     */
    private void eraseRegionAt(float x, float y) {
        hasSelection = false;
        float zoom = getZoom();
        PointF tf = getTranslation();
        int baseX = (int) ((float) ((double) (x - tf.x) / zoom));
        int baseY = (int) ((float) ((double) (y - tf.y) / zoom));
        if (baseX < 0 || baseX >= editBitmap.getWidth() || baseY < 0 || baseY >= editBitmap.getHeight()) return;
        int pixel = editBitmap.getPixel(baseX, baseY);
        if (pixel == Color.TRANSPARENT) return;
        seedX = baseX;
        seedY = baseY;
        fillSimilarColor(editBitmap, editBitmap.getPixel(baseX, baseY), Color.TRANSPARENT);
        if (filledPoints.size() != 0) {
            hasSelection = true;
            if (redoPaths.size() > 0) {
                clearRedo();
            }
            pushHistory();
        }
    }
    /**
     * Each button is enabled and tinted with the main color when its stack is non-empty, and
     * greyed out when it is empty.
     */
    public void updateUndoRedoState() {
        if (paths.size() == 0) {
            btnUndo.setEnabled(false);
            undoText.setTextColor(getResources().getColor(R.color.inactiveButtonColor));
            androidx.core.widget.ImageViewCompat.setImageTintList(undoIcon, ColorStateList.valueOf(getResources().getColor(R.color.inactiveButtonColor)));
        } else {
            btnUndo.setEnabled(true);
            undoText.setTextColor(getResources().getColor(R.color.mainDark));
            androidx.core.widget.ImageViewCompat.setImageTintList(undoIcon, ColorStateList.valueOf(getResources().getColor(R.color.mainDark)));
        }
        if (redoPaths.size() == 0) {
            btnRedo.setEnabled(false);
            redoText.setTextColor(getResources().getColor(R.color.inactiveButtonColor));
            androidx.core.widget.ImageViewCompat.setImageTintList(redoIcon, ColorStateList.valueOf(getResources().getColor(R.color.inactiveButtonColor)));
        } else {
            btnRedo.setEnabled(true);
            redoText.setTextColor(getResources().getColor(R.color.mainDark));
            androidx.core.widget.ImageViewCompat.setImageTintList(redoIcon, ColorStateList.valueOf(getResources().getColor(R.color.mainDark)));
        }
    }
    /**
     * Clears the task and starts over from the splash screen when no input bitmap is available.
     */
    private void restartToSplash() {
        Intent restartIntent = new Intent(this, SplashActivity.class);
        restartIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        finishAffinity();
        startActivity(restartIntent);
    }
    /**
     * Ignored during a gesture; it resets the view's zoom and pan and confirms with a short toast.
     */
    public void fitImageToScreen() {
        if (touchMode == 0) {
            imageView.fitToScreen();
            message.toast.styled.StyledToast.makeText(this, getResources().getString(R.string.resized), Toast.LENGTH_SHORT, true).show();
        }
    }
    public void onBackClick() {
        onBackPressed();
    }
    /**
     * Each call advances green, blue, white, black, then back to the pattern.
     */
    private void cycleBackground() {
        switch (patternIndex) {
            case 0:
                imageContainer.setBackgroundColor(Color.GREEN);
                patternIndex++;
                break;
            case 1:
                imageContainer.setBackgroundColor(Color.BLUE);
                patternIndex++;
                break;
            case 2:
                imageContainer.setBackgroundColor(Color.WHITE);
                patternIndex++;
                break;
            case 3:
                imageContainer.setBackgroundColor(Color.BLACK);
                patternIndex++;
                break;
            default:
                imageContainer.setBackgroundResource(R.drawable.pattern);
                patternIndex = 0;
                break;
        }
    }
    /**
     * Discarding finishes without setting a result; cancel only closes the dialog.
     */
    void confirmDiscard() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.warning));
        builder.setMessage(R.string.discardBGEraser);
        builder.setPositiveButton(R.string.discardEditSticker, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                BGEraserActivity.this.finish();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }
    /**
     * Routes touches either to editing or to imageView's pan and zoom. It always returns true so
     * the event sequence keeps arriving here.
     */
    private class BrushTouchListener implements View.OnTouchListener {
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View view, MotionEvent event) {
            int action = event.getAction();
            // Editing handles the event when not panning and either only one pointer is down or
            // the gesture has already passed 20 moves.
            if(!panMode && (event.getPointerCount() == 1 || movedEnough)) {
                if(action == MotionEvent.ACTION_DOWN) {
                    hasStroke = false;
                    // The down event is also passed to imageView so it can track the gesture
                    // start.
                    imageView.onTouchEvent(event);
                    touchMode = 1;
                    moveCount = 0;
                    movedEnough = false;
                    switch (toolMode) {
                        case 1:
                            startStroke((TouchImageView) view, editBitmap, event.getX(), event.getY());
                            break;
                        case 2:
                            startStroke((TouchImageView) view, editBitmap, event.getX(), event.getY());
                            break;
                        case 7:
                            startStroke((TouchImageView) view, editBitmap, event.getX(), event.getY());
                            break;
                    }
                    if(toolMode == 7) {
                        brushView.startLasso(event.getX(), event.getY());
                    }
                    setBrushPosition(event.getX(), event.getY());
                } else if(action == MotionEvent.ACTION_MOVE) {
                    if(touchMode == 1) {
                        touchX = event.getX();
                        touchY = event.getY();
                        if(toolMode == 7)
                            brushView.extendLasso(event.getX(),event.getY());
                        setBrushPosition(touchX, touchY);
                        switch(toolMode) {
                            case 1:
                                continueStroke((TouchImageView) view, editBitmap, touchX, touchY);
                                if(toolMode != 7)
                                    drawBrushPreview();
                                break;
                            case 2:
                                continueStroke((TouchImageView) view,editBitmap,touchX,touchY);
                                if(toolMode != 7)
                                    drawBrushPreview();
                                break;
                            case 7:
                                continueStroke((TouchImageView) view, editBitmap, touchX, touchY);
                                break;
                        }
                    }
                } else if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
                    if(touchMode == 1) {
                        if(toolMode == 4) {
                            // Each wand tap resets the threshold to 25, so a new selection starts
                            // from the default tolerance.
                            colorThreshold = 25;
                            thresholdSeekBar.setProgress(25);
                            wandSelect(event.getX(),event.getY());
                        } else if(toolMode == 3) {
                            eraseRegionAt(event.getX(), event.getY());
                        } else if(toolMode == 1) {
                            if (moveCount > 0) {
                                if(hasStroke)
                                    pushHistory();
                            }
                        } else if(toolMode == 2) {
                            if (moveCount > 0) {
                                if(hasStroke)
                                    pushHistory();
                            }
                        } else if(toolMode == 7) {
                            // A lasso is committed only after at least one move. The outline is
                            // cleared, the clip is applied live and the path is stored so a replay
                            // reproduces the same clip.
                            if (moveCount > 0) {
                                brushView.lassoPath.reset();
                                brushView.invalidate();
                                if(hasStroke)
                                    applyLassoClip();
                                if(hasStroke)
                                    pushHistory();
                            }
                        }
                    }
                    movedEnough = false;
                    moveCount = 0;
                    touchMode = 0;
                }
            } else {
                // Multi-touch: drop the unfinished stroke and let the view pan/zoom
                if(moveCount > 0) {
                    switch(toolMode) {
                        case 1:
                            redrawStrokes(false);
                            currentPath.reset();
                            break;
                        case 2:
                            redrawStrokes(false);
                            currentPath.reset();
                            break;
                        case 7:
                            brushView.lassoPath.reset();
                            brushView.invalidate();
                            currentPath.reset();
                            break;
                    }
                    moveCount = 0;
                }
                imageView.onTouchEvent(event);
                touchMode = 5;
            }

            // Any release returns to idle, including one that ends a multi-touch gesture.
            if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
                touchMode = 0;
            }

            return true;
        }
    }
}
