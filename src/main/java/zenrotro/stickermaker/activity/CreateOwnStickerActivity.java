/*
 * Hosts the sticker editor. An image arrives either through intent extras or from the cropper and
 * is shown in a PhotoEditorView, where the user layers text, emoji, paint, decorations and an
 * optional border from a horizontal tool list. Tool taps reach onToolSelected, which opens panels
 * or sheets whose callbacks drive PhotoEditor, while the editor's view-added and view-removed
 * callbacks keep the undo and redo buttons in step with its view stacks. Saving captures the
 * composed view, optionally wraps it in a white outline and drop shadow, trims transparent edges,
 * squares it, and writes a PNG on a background task whose file Uri becomes the activity result.
 * Static fields carry state to and from other screens, and banner, interstitial and rewarded ads
 * are loaded for non-premium users.
 */
package zenrotro.stickermaker.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.signature.ObjectKey;
import com.zenrotro.stickermaker.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.theartofdev.modo.cropper.CropImage;
import com.theartofdev.modo.cropper.CropImageView;

import zenrotro.stickermaker.MyAppClass;
import zenrotro.stickermaker.base.BaseActivity;
import zenrotro.stickermaker.adapter.DecorateAdapter;
import zenrotro.stickermaker.adapter.EditingToolsAdapter;
import zenrotro.stickermaker.bgEraser.BGEraserActivity;
import zenrotro.stickermaker.paint.PaintPanel;
import zenrotro.stickermaker.dialog.EmojiPanel;
import zenrotro.stickermaker.dialog.FontPicker;
import zenrotro.stickermaker.listener.BorderListener;
import zenrotro.stickermaker.callback.FontUnlockCallback;
import zenrotro.stickermaker.model.DecorItem;
import zenrotro.stickermaker.model.ToolType;
import zenrotro.stickermaker.utils.AppUtils;
import zenrotro.stickermaker.utils.BorderBottomSheet;
import zenrotro.stickermaker.utils.GlideHelper;
import zenrotro.stickermaker.utils.GlideRequest;
import zenrotro.stickermaker.utils.ImageBytesHolder;
import zenrotro.stickermaker.utils.TimeoutTimer;

import ja.burhanrashid52.photoeditor.PhotoEditor;
import ja.burhanrashid52.photoeditor.PhotoEditorView;
import ja.burhanrashid52.photoeditor.OnPhotoEditorListener;
import ja.burhanrashid52.photoeditor.ViewType;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * The activity is itself the click listener for undo and redo, the PhotoEditor listener, and the
 * listener of the paint panel, the emoji panel and the tool adapter, so every editing event ends
 * up in a method of this class.
 */
public class CreateOwnStickerActivity extends BaseActivity
        implements View.OnClickListener, OnPhotoEditorListener, PaintPanel.PaintListener, EmojiPanel.EditorToolListener, EditingToolsAdapter.OnToolClickListener {

    private EmojiPanel emojiPanel;
    public FontUnlockCallback fontUnlockCallback;
    /**
     * Used both when the eraser screen is started and when its result is matched in
     * onActivityResult. Because it is static and not final, any change to it applies to both
     * places at once.
     */
    public static int eraserRequestCode = 101;
    /**
     * Snapshot of the composed editor view, taken just before the eraser screen starts. It is
     * static, so another activity can reach the bitmap without it being passed through an intent.
     */
    public static Bitmap eraserSourceBitmap;
    private PhotoEditorView photoEditorView;
    private PhotoEditor photoEditor;
    private ui.sheet.BottomSheet borderBottomSheet;
    private PaintPanel paintPanel;
    /**
     * A new timer is created by each loadRewardedAd call and is started only once that rewarded ad
     * has loaded.
     */
    public static TimeoutTimer adTimer;
    /**
     * Shown while the eraser screen loads and while a sticker is being saved. After the eraser
     * returns, updateProgressMessage puts back the save message.
     */
    ProgressDialog progressDialog;
    FrameLayout textFrame;
    TextView redoText, undoText, centerHintText;
    LinearLayout undoButton, redoButton, editBackLayout;
    /**
     * True while the move gesture handler is attached to the editor view. The MOVE tool passes
     * this value to setMoveMode, which inverts it.
     */
    boolean moveEnabled = false;
    ImageView undoIcon, redoIcon;
    /**
     * These tile holders are stored only when their tool is tapped, so each one is null until
     * then, and the tint and icon helpers check for that.
     */
    private EditingToolsAdapter.ToolViewHolder borderToolHolder;
    private EditingToolsAdapter.ToolViewHolder paintToolHolder;
    private EditingToolsAdapter.ToolViewHolder moveToolHolder;
    RecyclerView decorRecycler;
    private InterstitialAd interstitialAd;
    private RewardedAd rewardedAd;
    private FrameLayout adContainer;
    private AdView bannerAdView;
    /**
     * Builds an ALPHA_8 mask the size of the bitmap. It first draws the bitmap's alpha, made
     * opaque by applyAlpha, and then draws it again with CLEAR through an INNER blur. What remains
     * depends on how far the blur reaches inside the shape's edge. When the radius is zero or
     * negative, nothing is drawn and the mask stays fully transparent.
     */
    private Bitmap createInnerBlurMask(Bitmap bitmap, Paint paint, float radius) {
        Bitmap alphaBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ALPHA_8);
        if (radius > 0.0) {
            Paint maskPaint = new Paint(paint.getFlags());
            Canvas canvas = new Canvas(alphaBitmap);
            Bitmap alphaSource = applyAlpha(bitmap, maskPaint, false);
            canvas.drawBitmap(alphaSource, 0.0f, 0.0f, maskPaint);
            // Drawing with CLEAR only after the plain copy means the blurred inner coverage is
            // subtracted from a solid silhouette instead of being added to it.
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            maskPaint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.INNER));
            canvas.drawBitmap(alphaSource, 0.0f, 0.0f, maskPaint);
        }
        return alphaBitmap;
    }

    /**
     * Switches the border tile between the accent colour (a border is chosen) and the dark colour
     * (none). It does nothing until the BORDER tool has been tapped once and its holder stored.
     */
    private void updateBorderTint(Boolean isSelected) {
        if (borderToolHolder != null) {
            if (isSelected) {
                borderToolHolder.icon.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
                borderToolHolder.title.setTextColor(getResources().getColor(R.color.colorAccent));
            } else {
                borderToolHolder.icon.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.mainDark)));
                borderToolHolder.title.setTextColor(getResources().getColor(R.color.mainDark));
            }
        }
    }

    private void setMoveToolIcon(Drawable drawable) {
        if (moveToolHolder != null) {
            moveToolHolder.icon.setImageDrawable(drawable);
        }
    }

    /**
     * Gives non-premium users their five font unlocks back when the current Calendar field value
     * differs from the one stored as "lastFontUnlock". Premium users never touch these preferences
     * here.
     */
    private void resetFontUnlocksIfNewDay(SharedPreferences sharedPreferences) {
        if (!AppUtils.isPremium()) {
            // An absent key reads as 5, which counts as full, so nothing is reset.
            int fontUnlocksLeft = sharedPreferences.getInt("fontUnlocksLeft", 5);
            if (fontUnlocksLeft != 5) {
                Calendar calendar = Calendar.getInstance();
                int day = calendar.get(6);
                // The stored value defaults to the current one, so when the key is missing the two
                // compare equal and no reset happens.
                int lastUnlockDay = sharedPreferences.getInt("lastFontUnlock", day);
                if (lastUnlockDay != day) {
                    sharedPreferences.edit().putInt("fontUnlocksLeft", 5).apply();
                }
            }
        }
    }

    /**
     * Checking isShowing first avoids dismissing a dialog that is not on screen, for example
     * during onDestroy when no save or eraser load is running.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Formats the masked action name and every pointer as index, pointer id and coordinates cut to
     * whole numbers, for example "#0(pid 0)=120,45", joined by semicolons.
     */
    private void logTouchEvent(MotionEvent e) {
        String[] actionNames = new String[]{"DOWN", "UP", "MOVE", "CANCEL", "OUTSIDE", "POINTER_DOWN", "POINTER_UP", "7?", "8?", "9?"};
        StringBuilder sb = new StringBuilder();
        int action = e.getAction();
        int actionCode = action & MotionEvent.ACTION_MASK;
        sb.append("event ACTION_").append(actionNames[actionCode]);

        if (actionCode == MotionEvent.ACTION_POINTER_DOWN || actionCode == MotionEvent.ACTION_POINTER_UP) {
            // For pointer actions, the bits above ACTION_POINTER_INDEX_SHIFT hold the index of the
            // pointer that went down or up.
            sb.append("(pid ").append(action >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
            sb.append(")");
        }

        sb.append("[");
        for (int i = 0; i < e.getPointerCount(); i++) {
            sb.append("#").append(i);
            sb.append("(pid ").append(e.getPointerId(i));
            sb.append(")=").append((int) e.getX(i));
            sb.append(",").append((int) e.getY(i));
            if (i + 1 < e.getPointerCount())
                sb.append(";");
        }
        sb.append("]");

    }

    /**
     * Turns PhotoEditor brush drawing on or off. Only turning it off resets the paint tile to the
     * dark colour. Turning it on leaves the tint to onPaintColorChanged.
     */
    private void setPaintToolActive(boolean active) {
        photoEditor.setBrushDrawingMode(active);
        if (!active && paintToolHolder != null) {
            paintToolHolder.icon.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.mainDark)));
            paintToolHolder.title.setTextColor(getResources().getColor(R.color.mainDark));
        }
    }

    /**
     * Works out an anchored adaptive banner size from the container width in dp.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = adContainer.getWidth();
        // Before layout the container width is 0, so the full screen width in pixels is used
        // instead.
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels;
        }
        // Pixels are converted to dp. For example, 1080 px at density 2.75 becomes 392 dp after
        // the int cast.
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Renders the view, background first, into an ARGB_8888 bitmap of its current size. The view
     * must already be laid out, because Bitmap.createBitmap rejects a width or height of zero.
     */
    private Bitmap captureView(View v) {
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable background = v.getBackground();
        if (background != null) {
            background.draw(canvas);
        } else {
            canvas.drawColor(Color.TRANSPARENT);
        }
        v.draw(canvas);
        return bitmap;
    }

    /**
     * Adds room around the image, draws a white outline onto the padded bitmap itself, and returns
     * a new bitmap with a drop shadow. The input bitmap is recycled by padBitmap, so callers must
     * not use it afterwards.
     */
    private Bitmap applyStickerOutline(Bitmap src) {
        Paint paint = new Paint();
        Canvas canvas = new Canvas();
        src = padBitmap(src);
        canvas.setBitmap(src);
        RectF rectF = new RectF(0, 0, src.getWidth(), src.getHeight());
        // The stroke is 20 px white, with inner blur 10 and inner alpha 5. Because visible is
        // false, the source silhouette is cut out of the halo before the source is drawn over it
        // again.
        drawOutline(src, paint, 20.0f, rectF, Color.WHITE, 10f, 5f, false, canvas);
        // The shadow bitmap keeps the padded size. The black shadow uses blur radius 35 and is
        // offset 5 px right and 5 px down.
        return createDropShadowBitmap(src, src.getHeight(), src.getWidth(), Color.BLACK, 35, 5f, 5f);
    }

    /**
     * Grows each dimension by a quarter and centres the original. For example, 400x300 becomes
     * 500x375, drawn at offset (50, 37) because of integer division. That margin leaves room for
     * the 20 px outline drawn later.
     */
    private Bitmap padBitmap(Bitmap bitmapOrig) {
        int paddingX = bitmapOrig.getWidth() / 4;
        int paddingY = bitmapOrig.getHeight() / 4;
        int widthPadded = bitmapOrig.getWidth() + paddingX;
        int heightPadded = bitmapOrig.getHeight() + paddingY;
        Bitmap paddedBitmap = Bitmap.createBitmap(widthPadded, heightPadded, bitmapOrig.getConfig());
        Canvas canvas = new Canvas(paddedBitmap);
        canvas.drawBitmap(bitmapOrig, (widthPadded - bitmapOrig.getWidth()) / 2, (heightPadded - bitmapOrig.getHeight()) / 2, null);
        // The original is recycled here, so the caller's reference becomes unusable.
        bitmapOrig.recycle();
        return paddedBitmap;
    }

    /**
     * Centres the bitmap on a square canvas whose side is its larger dimension. For example,
     * 300x200 becomes 300x300 with the image 50 px down. It recycles its input.
     */
    private Bitmap makeSquareBitmap(Bitmap bitmapOrig) {
        int dim = Math.max(bitmapOrig.getWidth(), bitmapOrig.getHeight());
        Bitmap dstBmp = Bitmap.createBitmap(dim, dim, bitmapOrig.getConfig());
        Canvas canvas = new Canvas(dstBmp);
        canvas.drawBitmap(bitmapOrig, (dim - bitmapOrig.getWidth()) / 2, (dim - bitmapOrig.getHeight()) / 2, null);
        bitmapOrig.recycle();
        return dstBmp;
    }

    /**
     * Passing true locks the image: it restores the default hint only if the move hint is showing,
     * detaches the touch handler and shows the locked icon. Passing false shows the move hint,
     * attaches a new TouchListener and shows the move icon.
     */
    private void setMoveMode(boolean enable) {
        String moveText = getResources().getString(R.string.edit_move_hint);
        if (enable) {
            if (centerHintText.getText().toString().equals(moveText)) {
                centerHintText.setText(getResources().getString(R.string.default_hint));
            }
            moveEnabled = false;
            // Without the listener, touches no longer change the image matrix, but the last
            // transform stays on the image.
            photoEditorView.setOnTouchListener(null);
            setMoveToolIcon(getResources().getDrawable(R.drawable.ic_move_locked_small));
        } else {
            centerHintText.setText(moveText);
            moveEnabled = true;
            setMoveToolIcon(getResources().getDrawable(R.drawable.ic_move_small));
            photoEditorView.setOnTouchListener(new TouchListener());
        }
    }

    /**
     * Returns a shifted copy, so the caller's rect is left untouched.
     */
    private RectF offsetRect(RectF r, float dx, float dy) {
        RectF offsetRect = new RectF(r);
        offsetRect.offset(dx, dy);
        return offsetRect;
    }

    /**
     * Returns an inset copy. Negative values grow the rect, so insetting by -20 makes it 20 px
     * larger on every side.
     */
    private RectF insetRect(RectF r, float dx, float dy) {
        RectF insetRect = new RectF(r);
        insetRect.inset(dx, dy);
        return insetRect;
    }

    /**
     * Banners are created only for non-premium users, and this must run after the container is
     * measured so that getAdSize reads its real width.
     */
    private void loadBannerAd() {
        if (!AppUtils.isPremium()) {
            bannerAdView = new AdView(this);
            bannerAdView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
            // Clearing the container first keeps repeated calls from stacking several banners.
            adContainer.removeAllViews();
            adContainer.addView(bannerAdView);
            AdSize adSize = getAdSize();
            bannerAdView.setAdSize(adSize);
            AdRequest adRequest = new AdRequest.Builder().build();
            bannerAdView.loadAd(adRequest);
        }
    }

    /**
     * Needs at least two pointers and returns the point halfway between pointers 0 and 1.
     */
    private void computeMidPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Copies the bitmap into an ARGB scratch bitmap, then draws that through a colour matrix into
     * the result, which is ALPHA_8 unless useArgb is true. Only the alpha channel is scaled by the
     * factor; the scaled value is clamped to 255.
     */
    private Bitmap applyAlphaMatrix(Bitmap bitmap, Paint paint, boolean useArgb, float alpha) {
        Bitmap result;
        Bitmap tmp;
        float[] matrixArray;
        Paint p = new Paint(paint.getFlags());
        result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), useArgb ? Bitmap.Config.ARGB_8888 : Bitmap.Config.ALPHA_8);
        tmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tmp);
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, p);
        // Keeps RGB and scales the alpha channel by the given factor
        matrixArray = new float[] { 1f, 0, 0, 0, 0, 0, 1f, 0, 0, 0, 0, 0, 1f, 0, 0, 0, 0, 0, alpha, 0 };
        p.setColorFilter(new ColorMatrixColorFilter(matrixArray));
        canvas = new Canvas(result);
        canvas.drawBitmap(tmp, 0.0f, 0.0f, p);
        return result;
    }

    private Bitmap applyAlpha(Bitmap bitmap, Paint paint, boolean useArgb) {
        // With a factor of 255, any pixel whose alpha is at least 1 comes out fully opaque and
        // alpha 0 stays 0, so the result is a hard silhouette mask.
        return applyAlphaMatrix(bitmap, paint, useArgb, 255.0f);
    }
    /**
     * Opens the cropper with guidelines shown. Its result comes back to this activity's
     * onActivityResult.
     */
    private void startCropImage() {
        CropImage.ActivityBuilder cropImageActivity = CropImage.activity();
        cropImageActivity.setGuidelines(CropImageView.Guidelines.ON);
        cropImageActivity.start(CreateOwnStickerActivity.this);
    }
    /**
     * Angle, in degrees from -180 to 180, of the line from pointer 1 to pointer 0. The touch
     * handler rotates by the change in this value between events.
     */
    private float getRotationAngle(MotionEvent event) {
        double deltaX = (event.getX(0) - event.getX(1));
        double deltaY = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(deltaY, deltaX);
        return (float) Math.toDegrees(radians);
    }
    private void showBottomSheet() {
        borderBottomSheet.show();
    }
    /**
     * Shows the interstitial only when the user is not premium and an ad has finished loading.
     * Otherwise saving simply goes on without an ad.
     */
    private void showInterstitialAd() {
        if (!AppUtils.isPremium() && interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Straight-line distance between pointers 0 and 1. For example, points (0,0) and (30,40) are
     * 50 px apart.
     */
    private float getPointerDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
    /**
     * Creates an ALPHA_8 canvas as large as the bounds plus the radius on every side, for example
     * 440x340 for 400x300 bounds and radius 20. It draws the source as a blurred, thresholded
     * silhouette into it. With a radius of zero or less, an empty canvas is returned.
     */
    private Bitmap createShadowBitmap(Bitmap bitmap, Paint paint, float radius, RectF bounds, float dx, float dy) {
        Bitmap alphaBitmap, tmpBmp;
        Paint p;
        p = new Paint(paint.getFlags());
        alphaBitmap = Bitmap.createBitmap((int) Math.ceil((bounds.width() + 2 * radius)), (int) Math.ceil((bounds.height() + 2 * radius)), Bitmap.Config.ALPHA_8);
        // Draw the blurred mask on the new bitmap, offset by (-dx, -dy)
        if (radius > 0f) {
            p.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));
            tmpBmp = applyAlpha(bitmap, p, false);
            new Canvas(alphaBitmap).drawBitmap(tmpBmp, null, offsetRect(bounds, -dx, -dy), p);
        }
        return alphaBitmap;
    }
    /**
     * Builds the outline in two passes. First it forms a solid halo mask from the blurred
     * silhouette and removes an inner band from it. Then, on a new bitmap of the halo's size, it
     * paints that mask in the outline colour, grown by minStroke, and draws the source and its
     * inner-blur overlay on top, all shifted by (-dx, -dy).
     */
    private Bitmap createOutlineBitmap(Bitmap bitmap, Paint paint, float minStroke,
                                       RectF bounds, int color, float innerBlur, float innerAlpha, boolean visible, float dx, float dy) {
        Bitmap dstBmp, alphaBmp, tmpBmp;
        Paint p;
        Canvas cv;
        p = new Paint(paint.getFlags());
        cv = new Canvas();
        p.setColor(color);
        // The stroke width doubles as the blur radius, so the halo spreads about minStroke pixels
        // beyond the shape.
        tmpBmp = createShadowBitmap(bitmap, p, minStroke, bounds, dx, dy);
        alphaBmp = Bitmap.createBitmap(tmpBmp.getWidth(), tmpBmp.getHeight(), Bitmap.Config.ALPHA_8);
        cv.setBitmap(alphaBmp);
        // Re-thresholding the blurred halo turns its soft fringe into a solid band of the outline
        // colour.
        cv.drawBitmap(applyAlpha(tmpBmp, p, false), 0f, 0f, p);
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // Removes the inner-blur band from the halo, with its alpha multiplied by innerAlpha. For
        // example, a factor of 5 turns mask alpha 40 into 200.
        cv.drawBitmap(applyAlphaMatrix(createInnerBlurMask(tmpBmp, p, innerBlur), p, false, innerAlpha), 0f, 0f, p);
        p.setXfermode(null);
        // When the outline should not show through, the source silhouette is cleared from the halo
        // mask, so only the ring outside the shape is left.
        if (!visible) {
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            cv.drawBitmap(applyAlpha(bitmap, p, false), null, offsetRect(bounds, -dx, -dy), p);
            p.setXfermode(null);
        }
        // The output uses the source's config but the halo's size, so the source fits inside with
        // minStroke pixels to spare on each side.
        dstBmp = Bitmap.createBitmap(alphaBmp.getWidth(), alphaBmp.getHeight(), bitmap.getConfig());
        cv.setBitmap(dstBmp);
        RectF shiftedBounds = offsetRect(bounds, -dx, -dy);
        // An ALPHA_8 bitmap drawn with a paint takes the paint's colour, which is how the mask
        // comes out in the requested outline colour.
        cv.drawBitmap(alphaBmp, null, insetRect(shiftedBounds, -minStroke, -minStroke), p);
        cv.drawBitmap(bitmap, null, shiftedBounds, p);
        // The inner-blur overlay of the source is drawn last, over the source, with the same
        // innerAlpha scaling.
        cv.drawBitmap(applyAlphaMatrix(createInnerBlurMask(bitmap, p, innerBlur), p, false, innerAlpha), null, shiftedBounds, p);
        return dstBmp;
    }

    /**
     * The offsets passed on are the bounds' top-left minus the stroke. For bounds at (0,0) and
     * stroke 20, dx and dy are -20, so the source sits at (20,20) inside the outline bitmap. That
     * bitmap is then drawn back at (-20,-20), which lines the two images up again.
     */
    private void drawOutline(Bitmap bitmap, Paint paint, float strokeWidth, RectF bounds, int color, float innerBlur, float innerAlpha, boolean visible, Canvas canvas) {
        float left = bounds.left - strokeWidth;
        float top = bounds.top - strokeWidth;
        Bitmap outline = createOutlineBitmap(bitmap, paint, strokeWidth, bounds, color, innerBlur, innerAlpha, visible, left, top);
        canvas.drawBitmap(outline, left, top, paint);
    }
    /**
     * Finds the smallest box holding every pixel whose ARGB value is not 0 and returns that
     * sub-bitmap. A pixel with zero alpha but non-zero colour still counts as content.
     */
    private Bitmap trimTransparentBorder(Bitmap bitmap) {

        int right = bitmap.getWidth();
        int bottom = bitmap.getHeight();
        int top = 0;
        int left = 0;
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

        // First column from the left holding a non-transparent pixel
        leftScan:
        for (int x = 0; x < bitmap.getWidth(); ++x) {
            for (int y = 0; y < bitmap.getHeight(); ++y) {
                // Pixels are stored row by row, so index y*width+x reads column x of row y.
                if (pixels[y * bitmap.getWidth() + x] != 0) {
                    left = x;
                    break leftScan;
                }
            }
        }

        // First row from the top
        topScan:
        for (int y = 0; y < bitmap.getHeight(); ++y) {
            // Columns left of the first content column are already known to be empty, so the scan
            // starts there.
            for (int x = left; x < bitmap.getWidth(); ++x) {
                if (pixels[y * bitmap.getWidth() + x] != 0) {
                    top = y;
                    break topScan;
                }
            }
        }

        // First column from the right
        rightScan:
        for (int x = bitmap.getWidth() - 1; x >= left; --x) {
            for (int y = bitmap.getHeight() - 1; y >= top; --y) {
                if (pixels[y * bitmap.getWidth() + x] != 0) {
                    right = x + 1;
                    break rightScan;
                }
            }
        }

        // First row from the bottom
        bottomScan:
        for (int y = bitmap.getHeight() - 1; y >= top; --y) {
            for (int x = bitmap.getWidth() - 1; x >= left; --x) {
                if (pixels[y * bitmap.getWidth() + x] != 0) {
                    bottom = y + 1;
                    break bottomScan;
                }
            }
        }

        // A fully transparent bitmap never moves any edge, so the whole bitmap comes back. For a
        // 100x100 bitmap with content only in columns 10–19 and rows 30–39, the result is 10x10
        // starting at (10, 30).
        return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
    }

    /**
     * Any view added to the editor can change whether undo is possible, so the buttons are
     * refreshed.
     */
    @Override
    public void onViewAdded(ViewType viewType, int viewCount) {
        updateUndoRedoState();
    }

    /**
     * Returns a new ARGB bitmap of the given size holding a blurred shadow with the source drawn
     * over it. The source is scaled to fit the size minus the offsets and centred. The shadow copy
     * is shifted by the offsets, and only the part that sticks out from under the source is
     * blurred and coloured.
     */
    public Bitmap createDropShadowBitmap(Bitmap bm, int height, int width, int color, int blurRadius,
                                         float xOffset, float yOffset) {
        Bitmap shadow = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);

        BlurMaskFilter blur = new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL);
        Matrix srcTransform = new Matrix();
        // Fitting into the size minus the offsets leaves room for the shifted copy. For 500x375
        // with offsets of 5, the source is scaled to fit 495x370.
        srcTransform.setRectToRect(new RectF(0, 0, bm.getWidth(), bm.getHeight()),
                new RectF(0, 0, width - xOffset, height - yOffset),
                Matrix.ScaleToFit.CENTER);

        Matrix maskTransform = new Matrix(srcTransform);
        maskTransform.postTranslate(xOffset, yOffset);

        Canvas c = new Canvas(shadow);
        Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        c.drawBitmap(bm, srcTransform, maskPaint);
        // SRC_OUT keeps the shifted silhouette only where the unshifted one left no alpha, so the
        // shadow never darkens pixels under the sticker.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        c.drawBitmap(bm, maskTransform, maskPaint);

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        c.setBitmap(output);

        Paint alphaPaint = new Paint();
        alphaPaint.setAntiAlias(true);
        alphaPaint.setColor(color);
        alphaPaint.setMaskFilter(blur);
        alphaPaint.setFilterBitmap(true);

        // The mask is painted in the shadow colour through the blur filter, and the source is then
        // drawn on top with no paint.
        c.drawBitmap(shadow, 0, 0, alphaPaint);
        c.drawBitmap(bm, srcTransform, null);

        // The intermediate mask is released once it has been drawn into the output.
        shadow.recycle();

        return output;
    }

    /**
     * Sets the brush colour and tints the paint tile to match. Pure white is shown on the tile as
     * a light grey instead, while the brush itself still paints white. paintToolHolder is set when
     * the PAINT tool is chosen.
     */
    @Override
    public void onPaintColorChanged(int colorCode) {
        String whiteCode = "#FFFFFF";
        int whiteCodeInColor = Color.parseColor(whiteCode);

        photoEditor.setBrushColor(colorCode);
        if (whiteCodeInColor == colorCode){
            paintToolHolder.icon.setImageTintList(ColorStateList.valueOf(Color.parseColor("#F2F2F2")));
            paintToolHolder.title.setTextColor(Color.parseColor("#F2F2F2"));}
        else {
            paintToolHolder.icon.setImageTintList(ColorStateList.valueOf(colorCode));
            paintToolHolder.title.setTextColor(colorCode);
        }
    }

    /**
     * Enables undo only while the editor holds added views, and redo only while its redo stack is
     * non-empty. Each button is made clickable or not and tinted in the active or the inactive
     * colour.
     */
    public void updateUndoRedoState() {
        //Undo state
        if (photoEditor.addedViews.size() == 0) {
            undoButton.setClickable(false);
            undoText.setTextColor(getResources().getColor(R.color.inactiveButtonColor));
            ImageViewCompat.setImageTintList(undoIcon, ColorStateList.valueOf(getResources().getColor(R.color.inactiveButtonColor)));
        } else {
            undoButton.setClickable(true);
            undoText.setTextColor(getResources().getColor(R.color.mainDark));
            ImageViewCompat.setImageTintList(undoIcon, ColorStateList.valueOf(getResources().getColor(R.color.mainDark)));
        }

        //Redo state
        if (photoEditor.redoViews.size() == 0) {
            redoButton.setClickable(false);
            redoText.setTextColor(getResources().getColor(R.color.inactiveButtonColor));
            ImageViewCompat.setImageTintList(redoIcon, ColorStateList.valueOf(getResources().getColor(R.color.inactiveButtonColor)));
        } else {
            redoButton.setClickable(true);
            redoText.setTextColor(getResources().getColor(R.color.mainDark));
            ImageViewCompat.setImageTintList(redoIcon, ColorStateList.valueOf(getResources().getColor(R.color.mainDark)));
        }

    }

    /**
     * Reports false when no rewarded ad has been created yet, as well as while one is still
     * loading.
     */
    public boolean isRewardedAdLoaded() {
        if (rewardedAd != null) {
            return rewardedAd.isLoaded();
        } else {
            return false;
        }
    }

    /**
     * Replaces any earlier rewarded ad with a new one and starts loading it. Failures are only
     * logged by error name, and showFontUnlockAd later shows the ad only if loading finished.
     */
    public void loadRewardedAd(final Activity activity) {
        adTimer = new TimeoutTimer(8, TimeUnit.SECONDS);
        rewardedAd = new RewardedAd(this, "YOUR_REWARDED_AD_UNIT_ID");
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                MyAppClass.logEvent("adFailedToLoad_" + MyAppClass.getAdErrorName(errorCode));
            }

            @Override
            public void onRewardedAdLoaded() {
                // The timer starts only on a successful load, so it measures time from load
                // completion.
                adTimer.start();
            }
        };
        rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
    }

    @Override
    public void onViewRemoved(int viewCount) {
        updateUndoRedoState();
    }

    /**
     * Clears the editor's helper box so selection frames are not captured, snapshots the view,
     * optionally adds the outline and shadow, then trims and squares the result and hands it to a
     * background save. Any exception along the way, such as capturing an unmeasured view, ends in
     * an error toast instead of a crash.
     */
    public void saveSticker() {
        try {
            photoEditor.clearHelperBox();
            Bitmap savedImgBitmap = captureView(photoEditorView);
            // borderSelected is set only by the border sheet's listener, so the outline pipeline
            // runs only after a border has been chosen.
            if (borderSelected) {
                new SaveStickerTask().execute(makeSquareBitmap(trimTransparentBorder(applyStickerOutline(savedImgBitmap))));
            } else {
                new SaveStickerTask().execute(makeSquareBitmap(trimTransparentBorder(savedImgBitmap)));
            }
        } catch (Exception e) {
            e.printStackTrace();
            message.toast.styled.StyledToast.error(this, R.string.default_error, Toast.LENGTH_SHORT, true).show();
        }
    }

    /**
     * Writes the finished bitmap off the main thread and then returns it to the caller as the
     * activity result. Its progress dialog is shown before the work and left for onDestroy to
     * dismiss after finish().
     */
    private class SaveStickerTask extends AsyncTask<Bitmap, Void, File> {

        @SuppressLint("SetWorldReadable")
        @Override
        protected File doInBackground(Bitmap... bitmaps) {
            Bitmap src = bitmaps[0];
            File f = null;
            try {
                // The name is built from the current time in milliseconds, so saves made at
                // different moments do not overwrite each other in the external cache directory.
                f = new File(getExternalCacheDir(), "f" + System.currentTimeMillis() + ".png");
                try (FileOutputStream fos = new FileOutputStream(f)) {
                    // PNG is lossless, so the quality value of 95 has no effect, and transparency
                    // is kept.
                    src.compress(Bitmap.CompressFormat.PNG, 95, fos);
                    fos.flush();
                }
                // Makes the file readable by every app, not just its owner, so whoever opens the
                // returned Uri can read it.
                f.setReadable(true, false);
            } catch (Exception e) {
                e.printStackTrace();
                f = null;
            }
            return f;
        }

        @Override
        protected void onPostExecute(File file) {
            // A null file means writing failed, so the dialog is closed and an error is shown
            // without setting any result.
            if (file == null) {
                dismissProgress();
                message.toast.styled.StyledToast.error(CreateOwnStickerActivity.this, R.string.default_error, Toast.LENGTH_SHORT, true).show();
                return;
            }
            Intent resultData = new Intent();
            // The caller gets a file Uri together with RESULT_OK. Which kind of save this was can
            // be seen only in the logged event.
            resultData.setData(Uri.fromFile(file));
            setResult(Activity.RESULT_OK, resultData);
            // The interstitial is shown before finish(), so it appears over whichever screen comes
            // next.
            showInterstitialAd();
            if (StickerPackDetailsActivity.replaceSticker)
                MyAppClass.logEvent("editSticker");
            else if (StickerPackDetailsActivity.stickerEditMode) {
                MyAppClass.logEvent("newSticker");
            } else {
                MyAppClass.logEvent("newTrayImage");
            }
            // onDestroy then dismisses the progress dialog that was still open.
            finish();
        }

        /**
         * The null check covers the case where the dialog has not been created yet.
         */
        @Override
        protected void onPreExecute() {
            if (progressDialog != null)
                progressDialog.show();
        }
    }

    /**
     * Chooses the save message from the StickerPackDetailsActivity mode flags. Replacing a sticker
     * comes first, then adding a sticker, and otherwise the tray icon.
     */
    void updateProgressMessage() {
        if (StickerPackDetailsActivity.replaceSticker) {
            progressDialog.setMessage(getResources().getString(R.string.saveEditSticker));
        } else if (StickerPackDetailsActivity.stickerEditMode) {
            progressDialog.setMessage(getResources().getString(R.string.saveSticker));
        } else {
            progressDialog.setMessage(getResources().getString(R.string.saveIcon));
        }
    }

    public void setFontUnlockCallback(FontUnlockCallback callback) {
        this.fontUnlockCallback = callback;
    }
    /**
     * Set only when the user earns the rewarded-ad reward, and read and cleared when the ad
     * closes, which decides between the success and failure toast.
     */
    private boolean fontUnlockPending = false;

    /**
     * Opens a font picker filled with the existing text, colours and position. Its result edits
     * that same root view instead of adding new text.
     */
    @Override
    public void onTextEditRequested(View rootView, String text, int colorCode, int frameColor, Typeface typeface, int pos) {
        FontPicker fontPicker = FontPicker.newInstance(this, text, colorCode, frameColor,pos);
        fontPicker.setOnTextAddedListener((newText, newTypeface, newColorCode, newFrameColor,newPos) -> photoEditor.editText(rootView, newTypeface,newText, newColorCode, newFrameColor,newPos));
    }

    /**
     * Shows the rewarded ad only if it has loaded. A reward forwards to the registered
     * FontUnlockCallback, and closing the ad reports success or failure depending on whether a
     * reward arrived first.
     */
    public void showFontUnlockAd(final Activity activity) {
        RewardedAdCallback adCallback = new RewardedAdCallback() {
            @Override
            public void onRewardedAdOpened() {
            }

            @Override
            public void onRewardedAdClosed() {
                // Resetting the flag on close means every later showing starts out counted as
                // unrewarded.
                if (fontUnlockPending) {
                    fontUnlockPending = false;
                    message.toast.styled.StyledToast.success(activity, R.string.unlock_font_success, Toast.LENGTH_SHORT, true).show();
                } else {
                    message.toast.styled.StyledToast.warning(activity, R.string.unlock_font_fail, Toast.LENGTH_LONG, true).show();
                }
            }

            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                // The flag is set before the callback runs, so the success toast on close does not
                // depend on what the callback does.
                fontUnlockPending = true;
                FontUnlockCallback callback = fontUnlockCallback;
                if (callback != null)
                    callback.onRewardEarned();
            }

            @Override
            public void onRewardedAdFailedToShow(int errorCode) {
            }
        };
        // When the ad is still loading, nothing happens and no message is shown.
        if (rewardedAd.isLoaded()) {
            rewardedAd.show(activity, adCallback);
        }
    }

    /**
     * The editor's source image may be hidden while another screen is open, and this makes it
     * visible again when that screen returns.
     */
    public void showEditorImage(){
        photoEditorView.getSource().setVisibility(View.VISIBLE);
    }


    /**
     * Handles two results: the cropper's, matched by its request code, and the eraser's, matched
     * by eraserRequestCode. In both cases the source image is made visible first.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 203) {
            showEditorImage();
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                // One crop shape is loaded as is and the whole editor view is stretched to its
                // parent. Any other shape is loaded through Glide's CircleCrop.
                if (result.getCropShape() == 1) {
                    GlideHelper.requestManagerOf(this)
                            .load(resultUri)
                            .into(photoEditorView.getSource());
                    photoEditorView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                } else {
                    GlideRequest<Drawable> glide = GlideHelper.requestManagerOf(this)
                            .load(resultUri);
                    glide.transform(new CircleCrop());
                    glide.into(photoEditorView.getSource());
                }
            } else if (resultCode == 204) {
                message.toast.styled.StyledToast.error(this, R.string.default_error, Toast.LENGTH_SHORT, true).show();
            }
        } else if (requestCode == eraserRequestCode) {
            showEditorImage();
            // The eraser's output comes back as bytes held in ImageBytesHolder. When there are
            // any, the decoded image replaces the source and all added views are removed, because
            // they were already included in the snapshot the eraser worked on.
            if (ImageBytesHolder.hasBytes()) {
                Bitmap bgErasedBmp = BitmapFactory.decodeByteArray(ImageBytesHolder.getBytes(), 0, ImageBytesHolder.getBytes().length);
                photoEditorView.getSource().setImageBitmap(bgErasedBmp);
                photoEditor.clearAllViews();
            }
            // This dismisses the dialog shown when the eraser was opened, and the message is then
            // reset, since it was changed to the eraser loading text.
            progressDialog.dismiss();
            updateProgressMessage();
            updateUndoRedoState();
        }
    }


    /**
     * Turns one-finger drags into translation and two-finger gestures into scale and rotation of
     * the source image's matrix. Each move starts again from the matrix saved when the gesture
     * began, so changes never pile up from one event to the next.
     */
    public class TouchListener implements View.OnTouchListener {


        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Switching to MATRIX scale type each time makes the ImageView actually use the matrix
            // set at the end of the handler.
            photoEditorView.getSource().setScaleType(ImageView.ScaleType.MATRIX);
            logTouchEvent(event);
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // The drag start point and matrix are recorded so that every move is measured
                    // from the first touch.
                    savedMatrix.set(imageMatrix);
                    startPoint.set(event.getX(), event.getY());
                    touchMode = DRAG;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    oldDistance = getPointerDistance(event);
                    // Zoom starts only when the fingers are more than 10 px apart, which keeps
                    // scale ratios away from dividing by a tiny distance.
                    if (oldDistance > 10f) {
                        savedMatrix.set(imageMatrix);
                        computeMidPoint(midPoint, event);
                        touchMode = ZOOM;
                    }
                    // These coordinates are stored only so that the move branch knows a second
                    // pointer went down. The rotation angle at that moment is recorded as the
                    // reference.
                    pointerCoords = new float[2 * 2];
                    pointerCoords[0] = event.getX(0);
                    pointerCoords[1] = event.getX(1);
                    pointerCoords[2] = event.getY(0);
                    pointerCoords[3] = event.getY(1);
                    oldRotation = getRotationAngle(event);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    // Lifting any finger ends the gesture, so a finger still down does nothing
                    // until a new first touch begins another drag.
                    touchMode = NONE;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (touchMode == DRAG) {
                        // The translation is the total offset from the first touch, applied to the
                        // saved matrix. For example, a finger at (100,100) that moves to (130,90)
                        // shifts the image by (30,-10).
                        imageMatrix.set(savedMatrix);
                        imageMatrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                    } else if (touchMode == ZOOM && event.getPointerCount() == 2) {
                        float newDistance = getPointerDistance(event);
                        imageMatrix.set(savedMatrix);
                        if (newDistance > 10f) {
                            // The scale is the current distance over the starting distance.
                            // Fingers that start 100 px apart and end 150 px apart give 1.5,
                            // centred on the starting midpoint.
                            float scale = (newDistance / oldDistance);
                            imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                        }

                        if (pointerCoords != null) {
                            float newRotation = getRotationAngle(event);
                            float deltaAngle = newRotation - oldRotation;
                            // The rotation is the angle change since the second finger went down,
                            // applied about the image view's centre. It is applied even when the
                            // scale step was skipped.
                            imageMatrix.postRotate(deltaAngle, photoEditorView.getSource().getMeasuredWidth() / 2, photoEditorView.getSource().getMeasuredHeight() / 2);
                        }
                    }
                    break;
            }
            // The matrix is applied after every event, including UP, and returning true keeps the
            // gesture coming to this handler.
            photoEditorView.getSource().setImageMatrix(imageMatrix);
            return true;
        }
    }

    /**
     * Back first closes the text frame, then an expanded border sheet. After that, if there are
     * edits, redo history or an eraser pass, it asks before discarding. Only when none of these
     * apply does it leave normally.
     */
    @Override
    public void onBackPressed() {
        String discardSticker = getResources().getString(R.string.discardSticker);
        if (StickerPackDetailsActivity.replaceSticker)
            discardSticker = getResources().getString(R.string.discardEditSticker);
        // Outside sticker edit mode, the icon wording overrides the replace-sticker text chosen
        // just above.
        if (!StickerPackDetailsActivity.stickerEditMode)
            discardSticker = getResources().getString(R.string.discardIcon);
        String discardWarning = getResources().getString(R.string.discard_warning);
        if (!StickerPackDetailsActivity.stickerEditMode)
            discardWarning = getResources().getString(R.string.discard_warningIcon);

        if (textFrame.getVisibility() == View.VISIBLE) {
            Objects.requireNonNull(getSupportActionBar()).show();
            textFrame.setVisibility(View.GONE);
        } else if (borderBottomSheet.getState().toString().equals("EXPANDED")) {
            borderBottomSheet.dismiss();
        } else if (photoEditor.addedViews.size() > 0 || photoEditor.redoViews.size() > 0 || eraserActive) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(getString(R.string.warning));
            alertDialog.setMessage(discardWarning);
            alertDialog.setPositiveButton(discardSticker, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        } else {
            super.onBackPressed();
        }
    }
    /**
     * Starts false in onCreate and is changed only by the border sheet listener. saveSticker reads
     * it to decide whether to add the outline.
     */
    private boolean borderSelected = false;

    /**
     * Undo and redo lock image movement first, so the touch handler is removed before the editor's
     * stacks change. The buttons are then refreshed through the view-added and view-removed
     * callbacks.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnUndo:
                setMoveMode(true);
                photoEditor.undo();
                break;
            case R.id.btnRedo:
                setMoveMode(true);
                photoEditor.redo();
                break;
        }
    }

    /**
     * Sets up the layout, the tool list, the border sheet, the dialogs and the editor, then loads
     * the image and the ads. The image comes from the "resultUri" and "Shape" extras, or from the
     * cropper when there are no extras. The editor is built before the undo state is read, because
     * updateUndoRedoState reads its view stacks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        borderSelected = false;
        setContentView(R.layout.sticker_creator);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        AppUtils.setupTheme(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.sticker_maker_title);
        }
        EditingToolsAdapter editingToolsAdapter = new EditingToolsAdapter(this, this);
        RecyclerView toolsRecycler = findViewById(R.id.editing_tools);
        toolsRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        toolsRecycler.setAdapter(editingToolsAdapter);
        // The border sheet is stored under its base type, so it is cast back here to register the
        // listener that sets borderSelected and the tile tint.
        borderBottomSheet = new BorderBottomSheet(this);
        ((BorderBottomSheet) borderBottomSheet).setBorderListener(new BorderListener() {
            @Override
            public void onBorderDeselected(String label) {
                borderSelected = false;
                updateBorderTint(false);
            }

            @Override
            public void onBorderSelected(String label) {
                borderSelected = true;
                updateBorderTint(true);
            }
        });
        // The dialog can be cancelled with back but not by touching outside it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        updateProgressMessage();
        emojiPanel = new EmojiPanel();
        emojiPanel.setListener(this);
        editBackLayout = findViewById(R.id.linear_editback);
        textFrame = findViewById(R.id.frame_textview);
        centerHintText = findViewById(R.id.editor_center_text);
        undoButton = findViewById(R.id.btnUndo);
        redoButton = findViewById(R.id.btnRedo);
        undoIcon = findViewById(R.id.btnUndo_icon);
        redoIcon = findViewById(R.id.btnRedo_icon);
        undoText = findViewById(R.id.btnUndo_text);
        redoText = findViewById(R.id.btnRedo_text);
        adContainer = findViewById(R.id.creator_banner_container);
        photoEditorView = findViewById(R.id.photoEditorView);

        if (getIntent().getExtras() != null) {
            String imgUri = getIntent().getExtras().getString("resultUri");
            int shape = getIntent().getExtras().getInt("Shape");
            if (shape == 1) {
                GlideRequest<Drawable> glide = GlideHelper.requestManagerOf(this)
                        .load(imgUri);
                // A random signature gives each load a new cache key, so Glide fetches the Uri
                // again instead of reusing an older image stored under the same address.
                glide.signature(new ObjectKey(Math.random()));
                glide.into(photoEditorView.getSource());
            } else {
                GlideRequest<Drawable> glide = GlideHelper.requestManagerOf(this)
                        .load(imgUri);
                glide.transform(new CircleCrop());
                glide.into(photoEditorView.getSource());
            }
        } else {
            // With no extras there is no image yet, so the cropper opens at once and its result is
            // loaded in onActivityResult.
            startCropImage();
        }

        paintPanel = new PaintPanel();
        paintPanel.setListener(this);

        PhotoEditor.Builder builder = new PhotoEditor.Builder(this, photoEditorView);
        // Lets pinch gestures scale added text as well.
        builder.setPinchTextScalable(true);

        photoEditor = builder.build();
        photoEditor.setOnPhotoEditorListener(this);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        // Posting delays the banner until after layout, when the container has a measured width
        // for the adaptive size.
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                loadBannerAd();
            }
        });
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        AdRequest interstitialRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(interstitialRequest);
        // A new interstitial is requested both after one closes and after one fails to load, so
        // there is usually one ready for the next save.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                interstitialAd.loadAd(new AdRequest.Builder().build());
                AppUtils.adCounter++;
                // Each close raises the shared counter. When it goes past 6 it is reset to 0 and
                // the premium screen opens, so that happens on every seventh close after a reset.
                if (AppUtils.adCounter > 6) {
                    AppUtils.adCounter = 0;
                    startActivity(new Intent(getApplicationContext(), PremiumActivity.class));
                    MyAppClass.logEvent("popup_premium");
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                interstitialAd.loadAd(new AdRequest.Builder().build());
                MyAppClass.logEvent("adFailedToLoad_" + MyAppClass.getAdErrorName(errorCode));
            }
        });
        // Starting with empty stacks, this greys out both undo and redo.
        updateUndoRedoState();
        resetFontUnlocksIfNewDay(sp);
        // Stretches the source image to fill its parent whatever shape was loaded.
        photoEditorView.getSource().setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onViewChangeStarted(ViewType viewType) {
    }

    @Override
    public void onViewChangeStopped(ViewType viewType) {
    }

    @Override
    public void onViewRemoved(ViewType viewType, int viewCount) {
        updateUndoRedoState();
    }

    /**
     * Touch modes of TouchListener: NONE between gestures, DRAG for one finger, ZOOM for two
     * fingers more than 10 px apart.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    /**
     * Blocks a second panel or screen from opening while one is up. It is cleared in onResume and
     * whenever the window regains focus, which is when a dialog or activity has gone away.
     */
    private boolean toolBusy = false;
    /**
     * imageMatrix is the live transform given to the image. savedMatrix is its copy from the start
     * of the gesture, which each move starts from.
     */
    private Matrix imageMatrix = new Matrix();
    private Matrix savedMatrix = new Matrix();
    private int touchMode = NONE;
    private PointF startPoint = new PointF();
    private PointF midPoint = new PointF();
    /**
     * Finger distance at the start of a zoom. Starting at 1 keeps the ratio finite before any zoom
     * has begun.
     */
    private float oldDistance = 1f;
    private float oldRotation = 0.0f;
    /**
     * Stays null until a second finger has gone down, and rotation is applied only after that.
     */
    private float[] pointerCoords = null;
    /**
     * Set when the eraser is opened and never cleared here, so back always asks for confirmation
     * after an eraser pass.
     */
    private boolean eraserActive = false;


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Dismissing the dialog here keeps a dialog left open by a save from outliving the window. The
     * banner is destroyed along with the activity.
     */
    @Override
    public void onDestroy() {
        dismissProgress();
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }
        // A pending reset flag, if set, is cleared when this screen closes.
        if (AppUtils.isPendingReset()) {
            AppUtils.setPendingReset(false);
        }
        super.onDestroy();
    }

    /**
     * Save runs at once when storage write permission is held. Otherwise, on Android M and later,
     * permission is requested and the save continues in onRequestPermissionsResult.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.ic_menu_save) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                saveSticker();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2000);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        if (bannerAdView != null) {
            bannerAdView.pause();
        }
        super.onPause();
    }

    /**
     * Handles the permission request made from the save menu. A grant is checked once more before
     * saving, and a denial shows a warning worded for stickers or for the tray icon, depending on
     * the mode flags.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2000: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        saveSticker();
                    }
                } else {
                    if (StickerPackDetailsActivity.replaceSticker || StickerPackDetailsActivity.stickerEditMode) {
                        message.toast.styled.StyledToast.warning(this, getResources().getString(R.string.warning_permission_sticker), Toast.LENGTH_SHORT, true).show();
                    } else
                        message.toast.styled.StyledToast.warning(this, getResources().getString(R.string.warning_permission_tray), Toast.LENGTH_SHORT, true).show();
                }
                break;
            }
        }
    }

    /**
     * Clearing toolBusy on return means a tool whose panel or screen has just closed can be opened
     * again.
     */
    @Override
    public void onResume() {
        toolBusy = false;
        super.onResume();
        if (bannerAdView != null) {
            bannerAdView.resume();
        }
    }

    /**
     * Dialog fragments and bottom sheets take window focus, so regaining it means the last tool UI
     * has closed.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            toolBusy = false;
        }
    }

    @Override
    public void onOpacityChanged(int opacity) {
        photoEditor.setOpacity(opacity);
    }

    @Override
    public void onEmojiSelected(String emoji) {
        photoEditor.addEmoji(emoji);
    }

    /**
     * Opens the UI for the chosen tool. TEXT, ERASER, PAINT, DECOR and EMOJI are guarded by
     * toolBusy, while BORDER and MOVE always run. Most tools lock image movement first, so the
     * touch handler does not fight the tool's own gestures.
     */
    @Override
    public void onToolSelected(ToolType toolType, EditingToolsAdapter.ToolViewHolder holder) {
        switch (toolType) {
            case TEXT:
                // The chosen text is added through the editor, and the hint changes to explain
                // editing it.
                if (!toolBusy) {
                    toolBusy = true;
                    setMoveMode(true);
                    FontPicker fontPicker = FontPicker.newDefaultInstance(this);
                    fontPicker.setOnTextAddedListener(new FontPicker.FontSelectListener() {
                        @Override
                        public void onFontSelected(String text, Typeface font, int colorCode, int frameColor
                        , int pos) {
                            centerHintText.setText(R.string.edit_text_hint);
                            photoEditor.addText(font, text, colorCode, frameColor, pos);
                        }
                    });
                }
                break;
            case ERASER:
                if (!toolBusy) {
                    toolBusy = true;
                    // Capturing after clearing the helper box keeps selection frames out of the
                    // bitmap the eraser works on. The result comes back in onActivityResult, which
                    // closes the dialog opened here.
                    eraserActive = true;
                    setMoveMode(true);
                    progressDialog.setMessage(getResources().getString(R.string.loadingEraser));
                    progressDialog.show();
                    photoEditor.clearHelperBox();
                    eraserSourceBitmap = captureView(photoEditorView);
                    startActivityForResult(new Intent(this, BGEraserActivity.class), eraserRequestCode);
                }
                break;
            case PAINT:
                if (!toolBusy) {
                    toolBusy = true;
                    // The holder is stored before any colour change so that onPaintColorChanged
                    // can tint the tile.
                    paintToolHolder = holder;
                    setMoveMode(true);
                    setPaintToolActive(true);
                    paintPanel.show(getSupportFragmentManager(), paintPanel.getTag());
                }
                break;
            // BORDER has no busy guard, because reopening the same sheet instance does no harm,
            // and it turns brush mode off before showing the sheet.
            case BORDER:
                borderToolHolder = holder;
                setMoveMode(true);
                setPaintToolActive(false);
                showBottomSheet();
                break;
            case DECOR:
                if (!toolBusy) {
                    toolBusy = true;
                    setMoveMode(true);
                    setPaintToolActive(false);
                    BottomSheetDialog bottomSheet = new BottomSheetDialog(this);
                    bottomSheet.setContentView(R.layout.layout_decorate);
                    bottomSheet.getWindow().findViewById(R.id.design_bottom_sheet)
                            .setBackgroundResource(android.R.color.transparent);
                    decorRecycler = bottomSheet.findViewById(R.id.rvDecorate);
                    // Decorations are laid out four to a row. Tapping one decodes its drawable
                    // resource, adds it to the editor as an image, and closes the sheet. A failure
                    // is only printed and leaves the sheet open.
                    GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
                    decorRecycler.setLayoutManager(layoutManager);
                    DecorateAdapter decorateAdapter = new DecorateAdapter(this, AppUtils.getDecorations());
                    decorRecycler.setAdapter(decorateAdapter);
                    decorateAdapter.setOnDecorateClickListener(new DecorateAdapter.OnDecorateClickListener() {
                        @Override
                        public void onItemClick(View v, DecorItem decorItem, int position) {
                            try {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), decorItem.getResId(), options);
                                photoEditor.addImage(bitmap);
                                bottomSheet.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    bottomSheet.show();
                }
                break;
            case MOVE:
                moveToolHolder = holder;
                setPaintToolActive(false);
                // Passing the current state inverts it: when moving is enabled, true locks the
                // image, and when it is locked, false attaches the handler again.
                setMoveMode(moveEnabled);
                break;
            case EMOJI:
                if (!toolBusy) {
                    toolBusy = true;
                    setMoveMode(true);
                    setPaintToolActive(false);
                    emojiPanel.show(getSupportFragmentManager(), emojiPanel.getTag());
                }
                break;
        }
    }

    /**
     * The paint panel's stroke width is passed straight to the editor brush, with no scaling.
     */
    @Override
    public void onStrokeWidthChanged(final int strokeWidth) {
        photoEditor.setBrushSize(strokeWidth);
    }
}
