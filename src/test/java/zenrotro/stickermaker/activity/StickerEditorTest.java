/*
 * Drives the sticker editor and the background eraser with synthetic clicks and touches, under
 * native graphics, and checks pixels of the bitmaps they show or save. Each test builds a test
 * picture with picture, then opens the editor either the long way through openFromEmptySlot or
 * directly with editorWith, and reaches the eraser through openEraser. Gesture helpers (fingers,
 * drag, tap, stroke, seek) build MotionEvents and run the main looper afterwards so views settle.
 * waitFor polls up to 15 seconds for work on other threads. openFromEmptySlot alone sets details
 * and editorStart, so the first test can hand the editor's result back to the pack screen.
 */
package zenrotro.stickermaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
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

/** The sticker editor and the background eraser, from a pack's empty slot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerEditorTest {

    // the editor's tools, in the order of its tool bar
    private static final int TEXT = 0, ERASER = 1, BORDER = 2, EMOJI = 3, CLIPART = 4, MOVE = 5, BRUSH = 6;
    /**
     * 215 on every channel is 40 below white's 255. It is used both to paint the grey quarter and
     * as the colour the wand must leave untouched.
     */
    private static final int GREY = Color.rgb(215, 215, 215);

    /**
     * The pack details screen opened by openFromEmptySlot; its "sticker_pack" extra names the pack
     * that is read back after saving.
     */
    private Activity details;
    /**
     * The for-result start that opened the editor; its intent is reused to deliver the editor's
     * result to details.
     */
    private ShadowActivity.IntentForResult editorStart;

    @After
    public void reset() {
        // Premium, the font unlock and the pack list are set through static calls, so each one is
        // cleared for the next test.
        AppUtils.setPremium(false);
        AppUtils.setFontUnlocked(false);
        StickerPackStore.getStickerPacks().clear();
    }

    @Test
    public void editorFromAnEmptySlot() throws Exception {
        // With the circle crop, the shown bitmap's corner pixel (2, 2) must be fully transparent,
        // while its centre still shows the red disc.
        CreateOwnStickerActivity editor = openFromEmptySlot(true);
        PhotoEditorView canvas = editor.findViewById(R.id.photoEditorView);
        Bitmap shown = ((BitmapDrawable) canvas.getSource().getDrawable()).getBitmap();
        assertEquals(0, shown.getPixel(2, 2));
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));

        tool(editor, TEXT);
        View panel = picker(editor);
        // tv_font fills the shared recycle_color list with fonts, and row 1 must use typeface 1.
        // Font 4 is locked: clicking it opens the unlock dialog with 5 unlocks left, and with no
        // video available only a toast follows and the typeface stays as it was. Premium then lets
        // the same click apply it.
        click(panel, R.id.tv_font);
        RecyclerView list = panel.findViewById(R.id.recycle_color);
        assertEquals(AppUtils.getTypeface(1, editor), ((TextView) item(list, 1).findViewById(R.id.textView)).getTypeface());
        item(list, 4).performClick();
        AlertDialog unlock = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("5 unlocks left today", text(unlock.findViewById(R.id.unlocks_left)));
        unlock.findViewById(R.id.videoButton).performClick();
        assertTrue(waitFor(() -> "No video available right now, try again later".equals(toastText())));
        StrokedEditText field = panel.findViewById(R.id.stroked_edit_text);
        assertNotEquals(AppUtils.getTypeface(4, editor), field.getTypeface());
        AppUtils.setPremium(true);
        item(list, 4).performClick();
        assertEquals(AppUtils.getTypeface(4, editor), field.getTypeface());
        click(panel, R.id.iv_txtcolor);
        item(list, 3).performClick();
        click(panel, R.id.iv_transparent);
        item(list, 7).performClick();
        field.setText("Hello");
        // Captures the whole window, picker included, into target/screens.
        write(draw(panel.getRootView()), screen("editor-1-text"));
        click(panel, R.id.tick_done);
        // find walks the canvas depth first and returns the first StrokedEditText it meets.
        StrokedEditText added = find(canvas, StrokedEditText.class);
        assertEquals("Hello", added.getText().toString());
        assertEquals(swatch(7), added.getCurrentTextColor());

        tool(editor, TEXT);
        click(picker(editor), R.id.tick_done);
        assertEquals("Text cannot be empty", toastText());
        View frame = (View) added.getParent();
        // The centre of the text's frame, in canvas coordinates. A drag with the same start and
        // end acts as a tap, which reopens the picker holding the existing text. The edit must
        // update the same view rather than add one.
        float x = frame.getX() + frame.getWidth() / 2f, y = frame.getY() + frame.getHeight() / 2f;
        drag(canvas, x, y, x, y);
        StrokedEditText editing = picker(editor).findViewById(R.id.stroked_edit_text);
        assertEquals("Hello", editing.getText().toString());
        editing.setText("Hi cat");
        click(picker(editor), R.id.tick_done);
        assertEquals("Hi cat", added.getText().toString());
        // Each added item adds one child to the canvas: 3 with the text, 4 with the emoji, and 5
        // with the clipart.
        assertEquals(3, canvas.getChildCount());

        addEmoji(editor);
        assertEquals(4, canvas.getChildCount());
        tool(editor, CLIPART);
        android.app.Dialog clipart = ShadowDialog.getLatestDialog();
        item(clipart.findViewById(R.id.rvDecorate), 0).performClick();
        idle();
        assertFalse(clipart.isShowing());
        assertEquals(5, canvas.getChildCount());

        tool(editor, BRUSH);
        View paint = fragment(editor, PaintPanel.class).getView();
        // Picks colour 5, opacity progress 60 and width progress 29, then closes the panel before
        // drawing.
        item(paint.findViewById(R.id.paint_colors), 5).performClick();
        ((SeekBar) paint.findViewById(R.id.paint_opacity)).setProgress(60);
        ((SeekBar) paint.findViewById(R.id.paint_width)).setProgress(29);
        fragment(editor, PaintPanel.class).dismiss();
        drag(canvas, 20, 20, 300, 200);
        int stroke = draw(canvas).getPixel(20, 20);
        // 153 is 255 × 0.6, so opacity progress 60 is expected to give 60% alpha, within 3.
        assertEquals(153, Color.alpha(stroke), 3);
        assertEquals(Color.red(swatch(5)), Color.red(stroke), 3);

        tool(editor, BORDER);
        ((Switch) editor.findViewById(R.id.bottom_sheet_border_switch)).setChecked(true);
        click(editor.findViewById(R.id.bottom_sheet_border_button), 0);
        // The border tool's label takes the accent colour once the border is switched on.
        TextView border = item(editor.findViewById(R.id.editing_tools), BORDER).findViewById(R.id.txtTool);
        assertEquals(editor.getColor(R.color.colorAccent), border.getCurrentTextColor());

        tool(editor, MOVE);
        drag(canvas, 300, 250, 280, 240);
        // The pointer index goes in the action's upper bits, so POINTER_DOWN and POINTER_UP below
        // refer to the second finger, index 1.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        fingers(canvas, MotionEvent.ACTION_DOWN, 260, 230);
        fingers(canvas, MotionEvent.ACTION_POINTER_DOWN | second, 260, 230, 300, 250);
        fingers(canvas, MotionEvent.ACTION_MOVE, 240, 230, 290, 290);
        fingers(canvas, MotionEvent.ACTION_POINTER_UP | second, 240, 230, 290, 290);
        fingers(canvas, MotionEvent.ACTION_UP, 240, 230);
        float[] m = new float[9];
        canvas.getSource().getImageMatrix().getValues(m);
        // The fingers' gap grows from about 44.7 px to 78.1 px (×1.75), and the line between them
        // turns from about 26.6° to 50.2°. The check therefore asks only for a scale above 1.2 and
        // a positive MSKEW_Y, which is a clockwise turn on screen.
        assertTrue(Math.hypot(m[Matrix.MSCALE_X], m[Matrix.MSKEW_Y]) > 1.2 && m[Matrix.MSKEW_Y] > 0.1);
        AppStart.screenshot(editor, "editor-2-items");

        editor.onBackPressed();
        AlertDialog discard = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your sticker is not saved. Discard it?", shadowOf(discard).getMessage().toString());
        // The negative button must keep the editor open; the sticker is then saved from the menu.
        discard.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(editor.isFinishing());
        Bitmap saved = save(editor, "editor-3-saved");
        assertEquals(saved.getWidth(), saved.getHeight());
        // Delivers the editor's result to the details screen with the intent that started the
        // editor. The pack's first slot must then name an image file.
        shadowOf(details).receiveResult(editorStart.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        StickerPack pack = StickerPackStore.getStickerPack(details.getIntent().getStringExtra("sticker_pack"), details);
        assertFalse(pack.getSticker(0).getImageFileName().isEmpty());
    }

    @Test
    public void eraserFromTheEditor() throws Exception {
        CreateOwnStickerActivity editor = openFromEmptySlot(false);
        ImageView source = ((PhotoEditorView) editor.findViewById(R.id.photoEditorView)).getSource();
        // With the rectangle crop, the corner pixel is opaque blue rather than cut away.
        assertEquals(Color.BLUE, ((BitmapDrawable) source.getDrawable()).getBitmap().getPixel(2, 2));
        BGEraserActivity eraser = openEraser(editor);
        View bar = eraser.getWindow().getDecorView();
        TouchImageView image = eraser.findViewById(R.id.drawingImageView);
        // the editor's view as captured: the 320x240 picture in a 320x275 view, the disc at (160, 137)
        assertEquals(Color.RED, px(eraser, 160, 137));
        // Undo starts disabled, since no erase step exists yet.
        assertFalse(eraser.findViewById(R.id.btnUndo).isEnabled());

        click(bar, R.id.targetAreaBtn);
        // The wand tap on the white ground below the disc must clear the white as far as (300,
        // 250) and leave the disc red.
        tap(image, 160, 250);
        assertEquals(0, px(eraser, 300, 250));
        assertEquals(Color.RED, px(eraser, 160, 137));
        AppStart.screenshot(eraser, "eraser-1-wand");

        click(bar, R.id.eraseBtn);
        seek(eraser.findViewById(R.id.offsetSeekBar), 0.1f);
        seek(eraser.findViewById(R.id.widthSeekBar), 0.1f);
        BrushView brush = eraser.findViewById(R.id.brushContainingView);
        int offset = ((SeekBar) eraser.findViewById(R.id.offsetSeekBar)).getProgress();
        // With both bars at 10%, the brush offset must equal the offset bar's progress and the
        // brush radius must be 17.5.
        assertEquals(offset, brush.offset, 0);
        assertEquals(17.5f, brush.radius, 0);
        // stroke adds the offset to the touch y, so the offset brush covers bitmap row 200 from x
        // 100 to 220.
        stroke(image, 200, offset);
        assertEquals(0, px(eraser, 160, 200));
        click(bar, R.id.restoreBtn);
        assertTrue(Color.green(px(eraser, 160, 200)) > Color.red(px(eraser, 160, 200)));
        stroke(image, 200, offset);
        // Restoring along the same row brings the red back at (160, 200).
        assertEquals(Color.RED, px(eraser, 160, 200));
        click(bar, R.id.btnUndo);
        // Undo enables redo, and redo then empties the redo stack again.
        assertTrue(eraser.findViewById(R.id.btnRedo).isEnabled());
        click(bar, R.id.btnRedo);
        assertFalse(eraser.findViewById(R.id.btnRedo).isEnabled());

        click(bar, R.id.lassoBtn);
        PointF at = image.getTransForm();
        // Bitmap pixels map to view points as translation + pixel × zoom, with the brush offset
        // added to y, as in stroke. The ring is 105 bitmap pixels around the disc centre (160,
        // 137).
        float zoom = image.getCurrentZoom(), cx = at.x + 160 * zoom, cy = at.y + 137 * zoom + offset, r = 105 * zoom;
        // a lasso round the blue square, dropped when a second finger lands, leaves nothing behind
        for (int a = 0; a <= 12; a++) {
            fingers(image, a == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, at.x + (50 + 45 * (float) Math.cos(a * Math.PI / 6)) * zoom,
                    at.y + (50 + 45 * (float) Math.sin(a * Math.PI / 6)) * zoom + offset);
        }
        fingers(image, MotionEvent.ACTION_POINTER_DOWN, cx, cy, cx + 10, cy);
        fingers(image, MotionEvent.ACTION_POINTER_UP, cx, cy, cx + 10, cy);
        fingers(image, MotionEvent.ACTION_UP, cx, cy);
        // 37 points at 10° steps close the ring. (30, 40) lies about 162 px from the disc centre,
        // outside the ring, and must end transparent while the centre stays red; so what lies
        // outside the closed lasso is expected to be cleared.
        for (int a = 0; a <= 36; a++) {
            fingers(image, a == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
                    cx + r * (float) Math.cos(a * Math.PI / 18), cy + r * (float) Math.sin(a * Math.PI / 18));
        }
        fingers(image, MotionEvent.ACTION_UP, cx + r, cy);
        assertEquals(0, px(eraser, 30, 40));
        assertEquals(Color.RED, px(eraser, 160, 137));
        AppStart.screenshot(eraser, "eraser-3-lasso");

        click(bar, R.id.zoomBtn);
        drag(image, 100, 100, 150, 130);
        // In zoom mode, a drag 50 px to the right must move the translation's x by 50. fitBtn must
        // put the transform back to its starting value and show the resize toast.
        assertEquals(at.x + 50, image.getTransForm().x, 0.5);
        click(bar, R.id.backgroundBtn);
        assertEquals(Color.GREEN, ((ColorDrawable) eraser.findViewById(R.id.imageViewContainer).getBackground()).getColor());
        click(bar, R.id.fitBtn);
        assertEquals(at, image.getTransForm());
        assertEquals("The image was resized", toastText());

        click(bar, R.id.resetBtn);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        click(bar, R.id.backBtn);
        AlertDialog discard = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Discard the changes to this image?", shadowOf(discard).getMessage().toString());
        // The negative button keeps the eraser open with its edits, so (300, 250) is still
        // transparent.
        discard.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(0, px(eraser, 300, 250));
        click(bar, R.id.finishBtn);
        assertTrue(waitFor(eraser::isFinishing));
        // The result is delivered to the editor by hand, with a fresh eraser intent as the
        // request.
        shadowOf(editor).receiveResult(new Intent(editor, BGEraserActivity.class), shadowOf(eraser).getResultCode(),
                shadowOf(eraser).getResultIntent());
        idle();
        Bitmap back = ((BitmapDrawable) source.getDrawable()).getBitmap();
        // The OR is 0 only when both pixels are fully transparent.
        assertEquals(0, back.getPixel(300, 250) | back.getPixel(0, 250));
        assertEquals(Color.RED, back.getPixel(160, 137));

        tool(editor, BORDER);
        ((Switch) editor.findViewById(R.id.bottom_sheet_border_switch)).setChecked(true);
        click(editor.findViewById(R.id.bottom_sheet_border_button), 0);
        Bitmap saved = save(editor, "eraser-5-saved");
        // left of the red disc: a white outline, not transparency
        int y = saved.getHeight() / 2, x = 0, red;
        while (Color.alpha(saved.getPixel(x, y)) < 200) x++;
        // The loop has no body and only moves red forward. A white outline has green 255 and red
        // has green 0, so red - x is the outline's width, which must be over 8, and blue above 200
        // tells white from yellow.
        for (red = x; Color.green(saved.getPixel(red, y)) > 100; red++) ;
        assertTrue(red - x > 8 && Color.blue(saved.getPixel(x + 2, y)) > 200);
    }

    @Test
    public void savedStickerIsTrimmedToItsContentAndSquared() throws Exception {
        // a tall picture leaves empty bands left and right of it in the editor
        Bitmap saved = save(editorWith(picture("tall.png", 200, 400, false)), "rule-trimmed");
        // For example, if the 1:2 picture fills the full height of a square of side s, it spans
        // s/2 and leaves s/4 on each side. That is above the s/5 the check asks for, and the two
        // margins must match within 1.
        int side = saved.getWidth(), mid = side / 2, left = 0, right = side - 1;
        assertEquals(side, saved.getHeight());
        assertTrue(Color.alpha(saved.getPixel(mid, 0)) > 0 && Color.alpha(saved.getPixel(mid, side - 1)) > 0);
        while (Color.alpha(saved.getPixel(left, mid)) == 0) left++;
        while (Color.alpha(saved.getPixel(right, mid)) == 0) right--;
        assertTrue(left > side / 5);
        assertEquals(left, side - 1 - right, 1);
    }

    @Test
    public void undoAndRedoAreGreyedWhenTheirStacksAreEmpty() throws Exception {
        CreateOwnStickerActivity editor = editorWith(picture("plain.png", 400, 300, false));
        PhotoEditorView canvas = editor.findViewById(R.id.photoEditorView);
        View bar = editor.findViewById(R.id.linear_editback);
        // Each check covers both whether the button can be clicked and its label colour.
        assertButtons(editor, false, false);
        addEmoji(editor);
        assertButtons(editor, true, false);
        click(bar, R.id.btnUndo);
        // Undoing the emoji brings the canvas back from 3 children to 2.
        assertEquals(2, canvas.getChildCount());
        assertButtons(editor, false, true);
        click(bar, R.id.btnRedo);
        assertEquals(3, canvas.getChildCount());
        assertButtons(editor, true, false);
        click(bar, R.id.btnUndo);
        addEmoji(editor);
        // A new action after an undo must clear the redo stack, so redo is greyed again.
        assertButtons(editor, true, false);
    }

    @Test
    public void wandErasesTheColoursWithinItsThreshold() throws Exception {
        // white ground, a light grey right quarter (40 off white), a red disc
        BGEraserActivity eraser = openEraser(editorWith(picture("grey.png", 400, 300, true)));
        View bar = eraser.getWindow().getDecorView();
        TouchImageView image = eraser.findViewById(R.id.drawingImageView);
        click(bar, R.id.targetAreaBtn);
        tap(image, 160, 5);
        assertFalse(eraser.findViewById(R.id.btnUndo).isEnabled());
        // Tapping the white ground must clear both (20, 250) and the edge pixel (0, 250). At the
        // default threshold the grey quarter, 40 off white, must survive.
        tap(image, 20, 250);
        assertEquals(0, px(eraser, 20, 250) | px(eraser, 0, 250));
        assertEquals(GREY, px(eraser, 300, 250));
        seek(eraser.findViewById(R.id.thresholdSeekBar), 1f);
        // Raising the threshold to its maximum must also clear the grey, after 300 ms, while the
        // disc stays red.
        AppStart.idle(Duration.ofMillis(300));
        assertEquals(0, px(eraser, 300, 250));
        assertEquals(Color.RED, px(eraser, 160, 137));
        // One undo must restore both the white and the grey and leave undo disabled, so the
        // threshold change is expected to redo the same step rather than add a new one.
        click(bar, R.id.btnUndo);
        assertEquals(Color.WHITE, px(eraser, 20, 250));
        assertEquals(GREY, px(eraser, 300, 250));
        assertFalse(eraser.findViewById(R.id.btnUndo).isEnabled());
    }

    @Test
    public void fontUnlocksRefillOnANewDayAndNeverGoBelowZero() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        // The stored day always differs from today: yesterday, or day 2 when today is day 1, since
        // day 0 does not exist. Opening the editor must then refill the count to 5.
        prefs.edit().putInt("fontUnlocksLeft", 2).putInt("lastFontUnlock", today == 1 ? 2 : today - 1).commit();
        Uri picture = picture("plain.png", 400, 300, false);
        CreateOwnStickerActivity editor = editorWith(picture);
        assertEquals(5, prefs.getInt("fontUnlocksLeft", -1));
        tool(editor, TEXT);
        View panel = picker(editor);
        click(panel, R.id.tv_font);
        // Earning a reward must spend one unlock and stamp today, and a second editor opened the
        // same day must keep 4.
        editor.fontUnlockCallback.onRewardEarned();
        assertEquals(4, prefs.getInt("fontUnlocksLeft", -1));
        assertEquals(today, prefs.getInt("lastFontUnlock", -1));
        editorWith(picture);
        assertEquals(4, prefs.getInt("fontUnlocksLeft", -1));

        prefs.edit().putInt("fontUnlocksLeft", 0).commit();
        // At 0, a reward must leave the count at 0 rather than go negative. The locked font then
        // shows "0 unlocks left today" with its video button not clickable.
        editor.fontUnlockCallback.onRewardEarned();
        assertEquals(0, prefs.getInt("fontUnlocksLeft", -1));
        // The unlock is cleared again so that font 4 opens the unlock dialog.
        AppUtils.setFontUnlocked(false);
        item(panel.findViewById(R.id.recycle_color), 4).performClick();
        AlertDialog unlock = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("0 unlocks left today", text(unlock.findViewById(R.id.unlocks_left)));
        assertFalse(unlock.findViewById(R.id.videoButton).isClickable());
    }

    /** Launch, dashboard, a new pack, its details, the first (empty) slot, the crop screen, the editor. */
    private CreateOwnStickerActivity openFromEmptySlot(boolean circle) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity dashboard = AppStart.launch();
        // Advances 3.5 seconds between steps and follows each started activity until the dashboard
        // is reached.
        while (!(dashboard instanceof DashboardActivity)) {
            AppStart.idle(Duration.ofMillis(3500));
            dashboard = AppStart.follow(dashboard);
        }
        dashboard.findViewById(R.id.fabCreatePack).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextInputLayout) dialog.findViewById(R.id.newpackDialog_packName)).getEditText().setText("Cats");
        ((TextInputLayout) dialog.findViewById(R.id.newpackDialog_packPublisher)).getEditText().setText("Me");
        // The dialog's positive button opens the new pack's details screen.
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE), 0);
        details = AppStart.follow(dashboard);
        AppStart.idle(Duration.ofMillis(100));
        item(details.findViewById(R.id.sticker_list), 0).performClick();
        ShadowActivity.IntentForResult cropStart = shadowOf(details).getNextStartedActivityForResult();
        Activity crop = AppStart.start(cropStart.intent);
        Intent pick = shadowOf(crop).getNextStartedActivityForResult().intent;
        // The crop screen asks for a picture for its result, and cat.png (400 × 300) is handed
        // back to it.
        shadowOf(crop).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture("cat.png", 400, 300, false)));
        if (circle) {
            crop.onOptionsItemSelected(new RoboMenuItem(1)); // "Circle"
        }
        crop.onOptionsItemSelected(new RoboMenuItem(2)); // "Done"
        // The crop result is passed to the details screen, which then starts the editor for its
        // result.
        shadowOf(details).receiveResult(cropStart.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        editorStart = shadowOf(details).getNextStartedActivityForResult();
        return opened(editorStart.intent);
    }

    /** The editor as the pack screen starts it after a rectangle crop. */
    private static CreateOwnStickerActivity editorWith(Uri picture) throws Exception {
        // Skips the launcher, so providers and the write permission are set up here.
        AppStart.installProviders();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return opened(new Intent(RuntimeEnvironment.getApplication(), CreateOwnStickerActivity.class)
                .putExtra("resultUri", picture.toString()).putExtra("Shape", 1));
    }

    private static CreateOwnStickerActivity opened(Intent intent) throws Exception {
        CreateOwnStickerActivity editor = (CreateOwnStickerActivity) AppStart.start(intent);
        ImageView source = ((PhotoEditorView) editor.findViewById(R.id.photoEditorView)).getSource();
        // Waits up to 15 seconds, running the looper, until the editor's canvas has a drawable;
        // otherwise the assertion fails.
        assertTrue(waitFor(() -> source.getDrawable() != null));
        return editor;
    }

    private static BGEraserActivity openEraser(CreateOwnStickerActivity editor) throws Exception {
        tool(editor, ERASER);
        // peekNextStartedActivityForResult leaves the intent in the queue, unlike the getNext
        // calls above.
        return (BGEraserActivity) AppStart.start(shadowOf(editor).peekNextStartedActivityForResult().intent);
    }

    /** White ground, a red disc in the middle, a blue square at the top left; with grey, a light grey right quarter. */
    private static Uri picture(String name, int width, int height, boolean grey) throws Exception {
        // For 400 × 300, the disc is centred at (200, 150) with radius 90, and the blue square
        // covers 20 to 80 on both axes. The grey paint is set in every case but drawn only when
        // grey is true.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(GREY);
        if (grey) {
            canvas.drawRect(width * 3 / 4f, 0, width, height, paint);
        }
        paint.setColor(Color.RED);
        canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) * 0.3f, paint);
        paint.setColor(Color.BLUE);
        canvas.drawRect(20, 20, 80, 80, paint);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        write(bitmap, file);
        return Uri.fromFile(file);
    }

    private static File screen(String name) {
        // The path is relative, so it resolves against the test process's working directory.
        return new File("target/screens/" + name + ".png");
    }

    private static void write(Bitmap bitmap, File file) throws Exception {
        // Creates target/screens and any missing parents. PNG is lossless, so the quality of 100
        // has no effect.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Taps a tool; the window gets its focus back first, as it does when a tool's dialog closes. */
    private static void tool(CreateOwnStickerActivity editor, int index) {
        editor.onWindowFocusChanged(true);
        item(editor.findViewById(R.id.editing_tools), index).performClick();
        idle();
    }

    private static void addEmoji(CreateOwnStickerActivity editor) {
        tool(editor, EMOJI);
        // Clicks the first emoji in the emoji panel dialog's list.
        click(item(fragment(editor, EmojiPanel.class).getDialog().findViewById(R.id.rvEmoji), 0), 0);
    }

    private static void assertButtons(CreateOwnStickerActivity editor, boolean undo, boolean redo) {
        // Enabled buttons carry mainDark and disabled ones inactiveButtonColor, and each is
        // checked on the first TextView inside the button.
        int on = editor.getColor(R.color.mainDark), off = editor.getColor(R.color.inactiveButtonColor);
        assertEquals(undo, editor.findViewById(R.id.btnUndo).isClickable());
        assertEquals(undo ? on : off, find(editor.findViewById(R.id.btnUndo), TextView.class).getCurrentTextColor());
        assertEquals(redo, editor.findViewById(R.id.btnRedo).isClickable());
        assertEquals(redo ? on : off, find(editor.findViewById(R.id.btnRedo), TextView.class).getCurrentTextColor());
    }

    /** Saves from the menu and returns the PNG the editor hands back (a copy goes to target/screens). */
    private static Bitmap save(CreateOwnStickerActivity editor, String name) throws Exception {
        shadowOf(editor).clickMenuItem(R.id.ic_menu_save);
        assertTrue(waitFor(editor::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Bitmap png;
        // Reads the result URI's path as a file, so the editor is expected to hand back a file
        // URI.
        try (FileInputStream in = new FileInputStream(shadowOf(editor).getResultIntent().getData().getPath())) {
            png = BitmapFactory.decodeStream(in);
        }
        write(png, screen(name));
        return png;
    }

    private static <T extends Fragment> T fragment(CreateOwnStickerActivity editor, Class<T> type) {
        // Returns the first shown fragment of that type; if none is shown, the AssertionError
        // names the type.
        for (Fragment fragment : editor.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private static View item(RecyclerView list, int position) {
        // Scrolling, idling, then measuring and laying out at the list's current size binds a
        // holder for the position. Without that, findViewHolderForAdapterPosition would give null.
        list.scrollToPosition(position);
        idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int swatch(int index) {
        // The colour at that index of R.array.swatch_colors, or 0 if the entry has none.
        return RuntimeEnvironment.getApplication().getResources().obtainTypedArray(R.array.swatch_colors).getColor(index, 0);
    }

    private static int px(BGEraserActivity eraser, int x, int y) {
        // Idles first so pending fills and strokes have landed, then reads the current bitmap in
        // bitmap pixels, not view pixels.
        idle();
        return ((BitmapDrawable) ((ImageView) eraser.findViewById(R.id.drawingImageView)).getDrawable()).getBitmap().getPixel(x, y);
    }

    /** Taps the eraser's image at a pixel of its bitmap, and waits for the fill. */
    private static void tap(TouchImageView image, int x, int y) {
        PointF at = image.getTransForm();
        float zoom = image.getCurrentZoom();
        // For example, with translation (0, 20) and zoom 2, pixel (160, 250) is touched at (320,
        // 520). Unlike stroke, no brush offset is added.
        drag(image, at.x + x * zoom, at.y + y * zoom, at.x + x * zoom, at.y + y * zoom);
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
        // For example, a 500 px bar with 25 px padding on each side puts 10% at 25 + 450 × 0.1 =
        // 70. The press and release at that x move the thumb there.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * fraction;
        drag(bar, x, bar.getHeight() / 2f, x, bar.getHeight() / 2f);
    }

    /** Clicks the view with that id under root, or root for 0. */
    private static void click(View root, int id) {
        (id == 0 ? root : root.findViewById(id)).performClick();
        // Runs the looper so the click's effects, such as dialogs, exist before the next step.
        idle();
    }

    private static View picker(CreateOwnStickerActivity editor) {
        // The text panel is the fragment tagged "FontPicker"; this gives its root view.
        return editor.getSupportFragmentManager().findFragmentByTag("FontPicker").getView();
    }

    private static void drag(View view, float x0, float y0, float x1, float y1) {
        fingers(view, MotionEvent.ACTION_DOWN, x0, y0);
        // Sends 25 evenly spaced moves, the last one exactly at (x1, y1). With the same start and
        // end the drag acts as a tap.
        for (int i = 1; i <= 25; i++) {
            fingers(view, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 25, y0 + (y1 - y0) * i / 25);
        }
        fingers(view, MotionEvent.ACTION_UP, x1, y1);
        idle();
    }

    /** One touch event with a finger at each (x, y) pair. */
    private static void fingers(View view, int action, float... xy) {
        // Pointers get ids 0 to n-1; an odd trailing value is dropped.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        // Uses time 0, no meta or button state, precision 1 and the touchscreen source. The event
        // goes straight to the view, and recycle returns it to the pool afterwards.
        MotionEvent event = MotionEvent.obtain(0, 0, action, n, ids, at, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void idle() {
        // Runs every task queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // Uses a 15-second real-time deadline with 20 ms sleeps and idles the looper between
        // checks. The returned value comes from one last check.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    private static String toastText() {
        // Gives null when no toast has been shown, and otherwise the text of the toast view's
        // first TextView.
        return ShadowToast.getLatestToast() == null ? null : text(ShadowToast.getLatestToast().getView());
    }

    private static String text(View view) {
        return find(view, TextView.class).getText().toString();
    }

    /**
     * Searches depth first, including the view itself, and returns null when nothing matches.
     */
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
        // Needs a laid-out view, because createBitmap rejects a width or height of zero.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
