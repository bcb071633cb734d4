package zenrotro.stickermaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.zenrotro.stickermaker.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ja.burhanrashid52.photoeditor.PhotoEditorView;
import ja.burhanrashid52.photoeditor.StrokedEditText;
import zenrotro.stickermaker.AppStart;
import zenrotro.stickermaker.bgEraser.BGEraserActivity;
import zenrotro.stickermaker.bgEraser.BrushView;
import zenrotro.stickermaker.bgEraser.TouchImageView;
import zenrotro.stickermaker.dialog.EmojiPanel;
import zenrotro.stickermaker.dialog.FontPicker;
import zenrotro.stickermaker.model.StickerPack;
import zenrotro.stickermaker.paint.PaintPanel;
import zenrotro.stickermaker.utils.AppUtils;
import zenrotro.stickermaker.utils.StickerPackStore;

/** Jobs 8 and 9: the sticker editor and the background eraser, from a pack's empty slot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerEditorTest {

    // editing tools in the order the tool bar lists them
    private static final int TEXT = 0, ERASER = 1, BORDER = 2, EMOJI = 3, CLIPART = 4, MOVE = 5, BRUSH = 6;

    private Activity details;
    private ShadowActivity.IntentForResult editorStart;

    @After
    public void reset() {
        AppUtils.setPremium(false);
        AppUtils.setFontUnlocked(false);
        StickerPackStore.getStickerPacks().clear();
    }

    @Test
    public void editorFromAnEmptySlot() throws Exception {
        CreateOwnStickerActivity editor = openFromEmptySlot(true);
        PhotoEditorView canvas = editor.findViewById(R.id.photoEditorView);
        Bitmap shown = ((BitmapDrawable) canvas.getSource().getDrawable()).getBitmap();
        assertEquals(0, Color.alpha(shown.getPixel(2, 2)));
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));

        tool(editor, TEXT);
        FontPicker picker = (FontPicker) editor.getSupportFragmentManager().findFragmentByTag("FontPicker");
        View panel = picker.getView();
        panel.findViewById(R.id.tv_font).performClick();
        RecyclerView list = panel.findViewById(R.id.recycle_color);
        TextView serif = item(list, 1).findViewById(R.id.textView);
        assertEquals(AppUtils.getTypeface(1, editor), serif.getTypeface());
        item(list, 4).performClick();
        AlertDialog unlock = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("5 unlocks left today", text(unlock.findViewById(R.id.unlocks_left)));
        unlock.findViewById(R.id.videoButton).performClick();
        assertTrue(waitFor(() -> "No video available right now, try again later".equals(toastText()), 15000));
        StrokedEditText field = panel.findViewById(R.id.stroked_edit_text);
        assertNotEquals(AppUtils.getTypeface(4, editor), field.getTypeface());
        AppUtils.setPremium(true);
        item(list, 4).performClick();
        assertEquals(AppUtils.getTypeface(4, editor), field.getTypeface());
        panel.findViewById(R.id.iv_txtcolor).performClick();
        item(list, 3).performClick();
        panel.findViewById(R.id.iv_transparent).performClick();
        item(list, 7).performClick();
        field.setText("Hello");
        shot(picker.getDialog().getWindow().getDecorView(), "editor-1-text");
        panel.findViewById(R.id.tick_done).performClick();
        idle();
        StrokedEditText added = find(canvas, StrokedEditText.class);
        assertEquals("Hello", added.getText().toString());
        assertEquals(swatch(7), added.getCurrentTextColor());

        tool(editor, TEXT);
        ((FontPicker) editor.getSupportFragmentManager().findFragmentByTag("FontPicker")).getView()
                .findViewById(R.id.tick_done).performClick();
        assertEquals("Text cannot be empty", toastText());

        View item = (View) added.getParent();
        tap(canvas, item.getX() + item.getWidth() / 2f, item.getY() + item.getHeight() / 2f);
        View again = ((FontPicker) editor.getSupportFragmentManager().findFragmentByTag("FontPicker")).getView();
        StrokedEditText editing = again.findViewById(R.id.stroked_edit_text);
        assertEquals("Hello", editing.getText().toString());
        editing.setText("Hi cat");
        again.findViewById(R.id.tick_done).performClick();
        idle();
        assertEquals("Hi cat", added.getText().toString());
        assertEquals(3, canvas.getChildCount());

        tool(editor, EMOJI);
        EmojiPanel emojis = fragment(editor, EmojiPanel.class);
        String emoji = text(item(emojis.getDialog().findViewById(R.id.rvEmoji), 1));
        item(emojis.getDialog().findViewById(R.id.rvEmoji), 1).performClick();
        idle();
        assertEquals(emoji, text(canvas.getChildAt(canvas.getChildCount() - 1)));

        tool(editor, CLIPART);
        android.app.Dialog clipart = ShadowDialog.getLatestDialog();
        item(clipart.findViewById(R.id.rvDecorate), 0).performClick();
        idle();
        assertFalse(clipart.isShowing());
        assertEquals(5, canvas.getChildCount());

        tool(editor, BRUSH);
        PaintPanel paint = fragment(editor, PaintPanel.class);
        item(paint.getView().findViewById(R.id.paint_colors), 5).performClick();
        ((SeekBar) paint.getView().findViewById(R.id.paint_opacity)).setProgress(60);
        ((SeekBar) paint.getView().findViewById(R.id.paint_width)).setProgress(29);
        paint.dismiss();
        drag(canvas, 20, 20, 300, 200);
        int stroke = draw(canvas).getPixel(20, 20);
        assertEquals(153, Color.alpha(stroke), 3);
        assertEquals(Color.red(swatch(5)), Color.red(stroke), 3);

        tool(editor, BORDER);
        ((Switch) editor.findViewById(R.id.bottom_sheet_border_switch)).setChecked(true);
        editor.findViewById(R.id.bottom_sheet_border_button).performClick();
        TextView borderLabel = item(editor.findViewById(R.id.editing_tools), BORDER).findViewById(R.id.txtTool);
        assertEquals(editor.getColor(R.color.colorAccent), borderLabel.getCurrentTextColor());

        tool(editor, MOVE);
        ImageView source = canvas.getSource();
        drag(canvas, 300, 250, 280, 240);
        fingers(canvas, MotionEvent.ACTION_DOWN, 260, 230);
        fingers(canvas, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 260, 230, 300, 250);
        fingers(canvas, MotionEvent.ACTION_MOVE, 240, 230, 290, 290);
        fingers(canvas, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 240, 230, 290, 290);
        fingers(canvas, MotionEvent.ACTION_UP, 240, 230);
        float[] m = new float[9];
        source.getImageMatrix().getValues(m);
        assertTrue(Math.hypot(m[Matrix.MSCALE_X], m[Matrix.MSKEW_Y]) > 1.2);
        assertTrue(Math.abs(m[Matrix.MSKEW_Y]) > 0.1);
        AppStart.screenshot(editor, "editor-2-items");

        editor.onBackPressed();
        AlertDialog discard = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your sticker is not saved. Discard it?", shadowOf(discard).getMessage().toString());
        discard.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(editor.isFinishing());

        Bitmap saved = save(editor, "editor-3-saved");
        assertEquals(saved.getWidth(), saved.getHeight());
        shadowOf(details).receiveResult(editorStart.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        StickerPack pack = StickerPackStore.getStickerPack(details.getIntent().getStringExtra("sticker_pack"), details);
        assertFalse(pack.getSticker(0).getImageFileName().isEmpty());
        shot(details.findViewById(R.id.sticker_list), "editor-4-slot");
    }

    @Test
    public void eraserFromTheEditor() throws Exception {
        CreateOwnStickerActivity editor = openFromEmptySlot(false);
        ImageView source = ((PhotoEditorView) editor.findViewById(R.id.photoEditorView)).getSource();
        assertEquals(Color.BLUE, ((BitmapDrawable) source.getDrawable()).getBitmap().getPixel(2, 2));
        tool(editor, ERASER);
        ShadowActivity.IntentForResult eraserStart = shadowOf(editor).getNextStartedActivityForResult();
        BGEraserActivity eraser = (BGEraserActivity) AppStart.start(eraserStart.intent);
        TouchImageView image = eraser.findViewById(R.id.drawingImageView);
        // the capture of the editor: the 320x240 picture centred in a 320x275 view
        assertEquals(Color.RED, shown(eraser).getPixel(160, 137));
        assertFalse(eraser.findViewById(R.id.btnUndo).isEnabled());

        eraser.findViewById(R.id.targetAreaBtn).performClick();
        tap(image, 300, 250, 0);
        assertEquals(0, shown(eraser).getPixel(300, 250));
        assertEquals(Color.RED, shown(eraser).getPixel(160, 137));
        AppStart.screenshot(eraser, "eraser-1-wand");

        eraser.findViewById(R.id.eraseBtn).performClick();
        seek(eraser.findViewById(R.id.offsetSeekBar), 0.1f);
        seek(eraser.findViewById(R.id.widthSeekBar), 0.1f);
        BrushView brush = eraser.findViewById(R.id.brushContainingView);
        int offset = ((SeekBar) eraser.findViewById(R.id.offsetSeekBar)).getProgress();
        assertEquals(offset, brush.offset, 0);
        assertEquals(17.5f, brush.radius, 0);
        stroke(image, 200, offset);
        assertEquals(0, shown(eraser).getPixel(160, 200));
        assertTrue(eraser.findViewById(R.id.btnUndo).isEnabled());

        eraser.findViewById(R.id.restoreBtn).performClick();
        int tinted = shown(eraser).getPixel(160, 200);
        assertTrue(Color.green(tinted) > Color.red(tinted));
        stroke(image, 200, offset);
        assertEquals(Color.RED, shown(eraser).getPixel(160, 200));
        AppStart.screenshot(eraser, "eraser-2-restore");
        eraser.findViewById(R.id.btnUndo).performClick();
        assertTrue(eraser.findViewById(R.id.btnRedo).isEnabled());
        eraser.findViewById(R.id.btnRedo).performClick();
        assertFalse(eraser.findViewById(R.id.btnRedo).isEnabled());

        eraser.findViewById(R.id.lassoBtn).performClick();
        PointF at = image.getTransForm();
        float zoom = image.getCurrentZoom();
        float cx = at.x + 160 * zoom, cy = at.y + 137 * zoom + offset, r = 105 * zoom;
        fingers(image, MotionEvent.ACTION_DOWN, cx + r, cy);
        for (int a = 1; a <= 36; a++) {
            fingers(image, MotionEvent.ACTION_MOVE, cx + r * (float) Math.cos(a * Math.PI / 18), cy + r * (float) Math.sin(a * Math.PI / 18));
        }
        fingers(image, MotionEvent.ACTION_UP, cx + r, cy);
        assertEquals(0, Color.alpha(shown(eraser).getPixel(30, 40)));
        assertEquals(Color.RED, shown(eraser).getPixel(160, 137));
        AppStart.screenshot(eraser, "eraser-3-lasso");

        eraser.findViewById(R.id.zoomBtn).performClick();
        drag(image, 100, 100, 150, 130);
        assertEquals(at.x + 50, image.getTransForm().x, 0.5);
        eraser.findViewById(R.id.backgroundBtn).performClick();
        assertEquals(Color.GREEN, ((ColorDrawable) eraser.findViewById(R.id.imageViewContainer).getBackground()).getColor());
        AppStart.screenshot(eraser, "eraser-4-zoom");
        eraser.findViewById(R.id.fitBtn).performClick();
        assertEquals(at, image.getTransForm());
        assertEquals("The image was resized", toastText());

        eraser.findViewById(R.id.resetBtn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        eraser.findViewById(R.id.backBtn).performClick();
        AlertDialog discard = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Discard the changes to this image?", shadowOf(discard).getMessage().toString());
        discard.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(0, shown(eraser).getPixel(300, 250));

        eraser.findViewById(R.id.finishBtn).performClick();
        assertTrue(waitFor(eraser::isFinishing, 10000));
        shadowOf(editor).receiveResult(eraserStart.intent, shadowOf(eraser).getResultCode(), shadowOf(eraser).getResultIntent());
        idle();
        Bitmap back = ((BitmapDrawable) source.getDrawable()).getBitmap();
        assertEquals(0, back.getPixel(300, 250));
        assertEquals(Color.RED, back.getPixel(160, 137));

        tool(editor, BORDER);
        ((Switch) editor.findViewById(R.id.bottom_sheet_border_switch)).setChecked(true);
        editor.findViewById(R.id.bottom_sheet_border_button).performClick();
        Bitmap saved = save(editor, "eraser-5-saved");
        // the red disc sits in a white outline, not on transparency
        int y = saved.getHeight() / 2, x = 0;
        while (Color.alpha(saved.getPixel(x, y)) < 200) x++;
        int outline = saved.getPixel(x + 2, y), red = x;
        while (Color.green(saved.getPixel(red, y)) > 100) red++;
        System.out.println("outline " + x + " " + Integer.toHexString(outline) + " red " + red + " size " + saved.getWidth());
        assertTrue(red - x > 8 && Color.green(outline) > 200 && Color.blue(outline) > 200);
    }

    @Test
    public void savedStickerIsTrimmedToItsContentAndSquared() throws Exception {
        // a tall picture shows with empty bands left and right of it
        CreateOwnStickerActivity editor = editorWith(picture("tall.png", 200, 400, false));
        Bitmap saved = save(editor, "rule-trimmed");
        int side = saved.getWidth(), mid = side / 2;
        assertEquals(side, saved.getHeight());
        assertTrue(Color.alpha(saved.getPixel(mid, 0)) > 0 && Color.alpha(saved.getPixel(mid, side - 1)) > 0);
        int left = 0, right = side - 1;
        while (Color.alpha(saved.getPixel(left, mid)) == 0) left++;
        while (Color.alpha(saved.getPixel(right, mid)) == 0) right--;
        assertTrue(left > side / 5);
        assertEquals(left, side - 1 - right, 1);
    }

    @Test
    public void undoAndRedoAreGreyedWhenTheirStacksAreEmpty() throws Exception {
        CreateOwnStickerActivity editor = editorWith(picture("plain.png", 400, 300, false));
        PhotoEditorView canvas = editor.findViewById(R.id.photoEditorView);
        View undo = editor.findViewById(R.id.btnUndo), redo = editor.findViewById(R.id.btnRedo);
        assertButtons(editor, false, false);
        addEmoji(editor);
        assertButtons(editor, true, false);
        undo.performClick();
        assertEquals(2, canvas.getChildCount());
        assertButtons(editor, false, true);
        redo.performClick();
        assertEquals(3, canvas.getChildCount());
        assertButtons(editor, true, false);
        undo.performClick();
        addEmoji(editor);
        assertButtons(editor, true, false);
    }

    @Test
    public void wandErasesTheColoursWithinItsThreshold() throws Exception {
        // white ground, a light grey right part (40 off white), a red disc
        CreateOwnStickerActivity editor = editorWith(picture("grey.png", 400, 300, true));
        tool(editor, ERASER);
        ShadowActivity.IntentForResult eraserStart = shadowOf(editor).getNextStartedActivityForResult();
        BGEraserActivity eraser = (BGEraserActivity) AppStart.start(eraserStart.intent);
        TouchImageView image = eraser.findViewById(R.id.drawingImageView);
        eraser.findViewById(R.id.targetAreaBtn).performClick();
        tap(image, 160, 5, 0);
        assertFalse(eraser.findViewById(R.id.btnUndo).isEnabled());
        tap(image, 20, 250, 0);
        assertEquals(0, shown(eraser).getPixel(20, 250));
        assertEquals(Color.rgb(215, 215, 215), shown(eraser).getPixel(300, 250));
        seek(eraser.findViewById(R.id.thresholdSeekBar), 1f);
        AppStart.idle(Duration.ofMillis(300));
        assertEquals(0, shown(eraser).getPixel(300, 250));
        assertEquals(Color.RED, shown(eraser).getPixel(160, 137));
        eraser.findViewById(R.id.btnUndo).performClick();
        assertEquals(Color.WHITE, shown(eraser).getPixel(20, 250));
        assertEquals(Color.rgb(215, 215, 215), shown(eraser).getPixel(300, 250));
        assertFalse(eraser.findViewById(R.id.btnUndo).isEnabled());
    }

    @Test
    public void fontUnlocksRefillOnANewDayAndNeverGoBelowZero() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        prefs.edit().putInt("fontUnlocksLeft", 2).putInt("lastFontUnlock", today == 1 ? 2 : today - 1).commit();
        Uri picture = picture("plain.png", 400, 300, false);
        CreateOwnStickerActivity editor = editorWith(picture);
        assertEquals(5, prefs.getInt("fontUnlocksLeft", -1));
        tool(editor, TEXT);
        View panel = editor.getSupportFragmentManager().findFragmentByTag("FontPicker").getView();
        panel.findViewById(R.id.tv_font).performClick();
        editor.fontUnlockCallback.onRewardEarned();
        assertEquals(4, prefs.getInt("fontUnlocksLeft", -1));
        assertEquals(today, prefs.getInt("lastFontUnlock", -1));
        editorWith(picture);
        assertEquals(4, prefs.getInt("fontUnlocksLeft", -1));

        prefs.edit().putInt("fontUnlocksLeft", 0).commit();
        editor.fontUnlockCallback.onRewardEarned();
        assertEquals(0, prefs.getInt("fontUnlocksLeft", -1));
        AppUtils.setFontUnlocked(false);
        item(panel.findViewById(R.id.recycle_color), 4).performClick();
        AlertDialog unlock = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("0 unlocks left today", text(unlock.findViewById(R.id.unlocks_left)));
        assertFalse(unlock.findViewById(R.id.videoButton).isClickable());
    }

    // ---- driving the app ----

    /** Launch, dashboard, new pack, its details, the first empty slot, the crop screen, the editor. */
    private CreateOwnStickerActivity openFromEmptySlot(boolean circle) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity dashboard = AppStart.launch();
        while (!(dashboard instanceof DashboardActivity)) {
            AppStart.idle(Duration.ofMillis(3500));
            dashboard = AppStart.follow(dashboard);
        }
        dashboard.findViewById(R.id.fabCreatePack).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextInputLayout) dialog.findViewById(R.id.newpackDialog_packName)).getEditText().setText("Cats");
        ((TextInputLayout) dialog.findViewById(R.id.newpackDialog_packPublisher)).getEditText().setText("Me");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        details = AppStart.follow(dashboard);
        AppStart.idle(Duration.ofMillis(100));
        item(details.findViewById(R.id.sticker_list), 0).performClick();
        ShadowActivity.IntentForResult cropStart = shadowOf(details).getNextStartedActivityForResult();
        Activity crop = AppStart.start(cropStart.intent);
        ShadowActivity.IntentForResult pick = shadowOf(crop).getNextStartedActivityForResult();
        Uri picture = picture("cat.png", 400, 300, false);
        shadowOf(crop).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
        if (circle) {
            crop.onOptionsItemSelected(new RoboMenuItem(1)); // "Circle"
        }
        crop.onOptionsItemSelected(new RoboMenuItem(2)); // "Done"
        shadowOf(details).receiveResult(cropStart.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        editorStart = shadowOf(details).getNextStartedActivityForResult();
        return opened(editorStart.intent);
    }

    /** The editor as the pack screen starts it after a rectangle crop. */
    private static CreateOwnStickerActivity editorWith(Uri picture) throws Exception {
        AppStart.installProviders();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return opened(new Intent(RuntimeEnvironment.getApplication(), CreateOwnStickerActivity.class)
                .putExtra("resultUri", picture.toString()).putExtra("Shape", 1));
    }

    private static CreateOwnStickerActivity opened(Intent intent) throws Exception {
        CreateOwnStickerActivity editor = (CreateOwnStickerActivity) AppStart.start(intent);
        ImageView source = ((PhotoEditorView) editor.findViewById(R.id.photoEditorView)).getSource();
        assertTrue(waitFor(() -> source.getDrawable() != null, 10000));
        return editor;
    }

    /** White ground, a red disc in the middle, a blue square at the top left; with grey, a light grey right quarter. */
    private static Uri picture(String name, int width, int height, boolean grey) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.rgb(215, 215, 215));
        if (grey) {
            canvas.drawRect(width * 3 / 4f, 0, width, height, paint);
        }
        paint.setColor(Color.RED);
        canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) * 0.3f, paint);
        paint.setColor(Color.BLUE);
        canvas.drawRect(20, 20, 80, 80, paint);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Taps a tool; the window gets its focus back first, as it does when a tool's dialog closes. */
    private static void tool(CreateOwnStickerActivity editor, int index) {
        editor.onWindowFocusChanged(true);
        item(editor.findViewById(R.id.editing_tools), index).performClick();
        idle();
    }

    private static void addEmoji(CreateOwnStickerActivity editor) {
        tool(editor, EMOJI);
        item(fragment(editor, EmojiPanel.class).getDialog().findViewById(R.id.rvEmoji), 0).performClick();
        idle();
    }

    private static void assertButtons(CreateOwnStickerActivity editor, boolean undo, boolean redo) {
        int on = editor.getColor(R.color.mainDark), off = editor.getColor(R.color.inactiveButtonColor);
        assertEquals(undo, editor.findViewById(R.id.btnUndo).isClickable());
        assertEquals(undo ? on : off, ((TextView) editor.findViewById(R.id.btnUndo_text)).getCurrentTextColor());
        assertEquals(redo, editor.findViewById(R.id.btnRedo).isClickable());
        assertEquals(redo ? on : off, ((TextView) editor.findViewById(R.id.btnRedo_text)).getCurrentTextColor());
    }

    /** Saves from the menu and returns the PNG the editor hands back (a copy goes to target/screens). */
    private static Bitmap save(CreateOwnStickerActivity editor, String name) throws Exception {
        shadowOf(editor).clickMenuItem(R.id.ic_menu_save);
        assertTrue(waitFor(editor::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        File png = new File(shadowOf(editor).getResultIntent().getData().getPath());
        java.nio.file.Files.copy(png.toPath(), new File("target/screens/" + name + ".png").toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        try (FileInputStream in = new FileInputStream(png)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    private static <T extends Fragment> T fragment(CreateOwnStickerActivity editor, Class<T> type) {
        for (Fragment fragment : editor.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /** The item view at a position, scrolled into view. */
    private static View item(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int swatch(int index) {
        return RuntimeEnvironment.getApplication().getResources().obtainTypedArray(R.array.swatch_colors).getColor(index, 0);
    }

    private static Bitmap shown(BGEraserActivity eraser) {
        idle();
        return ((BitmapDrawable) ((ImageView) eraser.findViewById(R.id.drawingImageView)).getDrawable()).getBitmap();
    }

    /** Taps the eraser's image at a pixel of its bitmap (raised by the brush offset). */
    private static void tap(TouchImageView image, float x, float y, int offset) {
        PointF at = image.getTransForm();
        float zoom = image.getCurrentZoom();
        tap(image, at.x + x * zoom, at.y + y * zoom + offset);
        AppStart.idle(Duration.ofMillis(300));
    }

    /** Rubs the eraser's brush along a row of its bitmap. */
    private static void stroke(TouchImageView image, int row, int offset) {
        PointF at = image.getTransForm();
        float y = at.y + row * image.getCurrentZoom() + offset;
        drag(image, at.x + 100 * image.getCurrentZoom(), y, at.x + 220 * image.getCurrentZoom(), y);
        idle();
    }

    private static void seek(SeekBar bar, float fraction) {
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * fraction;
        fingers(bar, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f);
        fingers(bar, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f);
        idle();
    }

    private static void tap(View view, float x, float y) {
        fingers(view, MotionEvent.ACTION_DOWN, x, y);
        fingers(view, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    private static void drag(View view, float x0, float y0, float x1, float y1) {
        fingers(view, MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= 25; i++) {
            fingers(view, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 25, y0 + (y1 - y0) * i / 25);
        }
        fingers(view, MotionEvent.ACTION_UP, x1, y1);
        idle();
    }

    /** One touch event with a finger at each (x, y) pair. */
    private static void fingers(View view, int action, float... xy) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < properties.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        MotionEvent event = MotionEvent.obtain(0, 0, action, properties.length, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : text(toast.getView());
    }

    /** The first text in a view tree. */
    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = text(((ViewGroup) view).getChildAt(i));
            if (text != null) {
                return text;
            }
        }
        return null;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void shot(View view, String name) throws Exception {
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            draw(view).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
