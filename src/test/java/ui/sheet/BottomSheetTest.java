/*
 * Drives bottom sheets through the real app: the import sheet from the dashboard drawer, the
 * already-added sheet on a new pack's details screen and the border sheet in the sticker editor.
 * Each must open expanded, and back must hide it and remove it without finishing the activity. A
 * standalone ExpandableSheet checks that a tap on its backdrop hides it, and a last test checks
 * the pinned dimension ids and their values. animate() advances the main looper by a second, so
 * open and close animations finish before any state is read.
 */
package ui.sheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import com.zenrotro.stickermaker.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import ui.resources.DimenRes;
import zenrotro.stickermaker.AppStart;
import zenrotro.stickermaker.activity.CreateOwnStickerActivity;
import zenrotro.stickermaker.activity.DashboardActivity;
import zenrotro.stickermaker.utils.BorderBottomSheet;
import zenrotro.stickermaker.utils.ExpandableSheet;
import zenrotro.stickermaker.utils.ImportDialog;

@RunWith(RobolectricTestRunner.class)
public class BottomSheetTest {

    private static void animate() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    // The sheet the activity shows over its content, if any.
    private static BottomSheet sheetOver(Activity activity) {
        // Sheets show as direct children of the content frame, so scanning its children is enough;
        // the first BaseBottomSheet found is returned as a BottomSheet.
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof BaseBottomSheet) {
                return (BottomSheet) content.getChildAt(i);
            }
        }
        return null;
    }

    private static void assertBackCloses(Activity activity, Class<?> type) {
        BottomSheet sheet = sheetOver(activity);
        assertTrue(type.isInstance(sheet));
        // The sheet must be fully expanded before back. Afterwards it must be HIDDEN and gone from
        // the content frame, and the activity must still be running, which shows the sheet
        // consumed the back press.
        assertEquals(BottomSheet.State.EXPANDED, sheet.getState());
        activity.onBackPressed();
        animate();
        assertEquals(BottomSheet.State.HIDDEN, sheet.getState());
        assertNull(sheetOver(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void importAddedAndBorderSheetsOpenAndBackClosesThem() throws Exception {
        // followTo waits out the splash hops until the dashboard is started.
        Activity dashboard = AppStart.followTo(AppStart.launch(), DashboardActivity.class);
        AppStart.drawerItem(dashboard, R.id.menu_import);
        animate();
        assertBackCloses(dashboard, ImportDialog.class);

        dashboard.findViewById(R.id.fabCreatePack).performClick();
        // The floating button opens the new-pack dialog. Filling both fields enables create, and
        // the create click starts the pack's details screen, which follow() then starts.
        AlertDialog newPack = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((TextInputLayout) newPack.findViewById(R.id.newpackDialog_packName)).getEditText().setText("Cats");
        ((TextInputLayout) newPack.findViewById(R.id.newpackDialog_packPublisher)).getEditText().setText("Me");
        newPack.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        animate();
        Activity details = AppStart.follow(dashboard);
        details.findViewById(R.id.already_added_text).performClick();
        animate();
        assertBackCloses(details, ExpandableSheet.class);

        // the editor as the pack starts it after cropping a picture
        File picture = new File(details.getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity editor = AppStart.start(new Intent(details, CreateOwnStickerActivity.class)
                .putExtra("resultUri", Uri.fromFile(picture).toString()).putExtra("Shape", 1));
        // The border tool is taken by position (the third child of the tools list), so this
        // depends on the tools' order and on the first three being laid out.
        View borderTool = ((RecyclerView) editor.findViewById(R.id.editing_tools)).getChildAt(2);
        borderTool.performClick();
        animate();
        assertBackCloses(editor, BorderBottomSheet.class);
        // Reopening the sheet and pressing its own button must also close it, leaving no sheet
        // over the editor.
        borderTool.performClick();
        animate();
        editor.findViewById(R.id.bottom_sheet_border_button).performClick();
        animate();
        assertNull(sheetOver(editor));
    }

    @Test
    public void tapOutsideClosesCancelableSheet() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The sheet is built directly on a bare AppCompatActivity, without going through any app
        // screen.
        ExpandableSheet sheet = new ExpandableSheet(activity);
        sheet.show();
        animate();
        // The sheet's first child is its dimmed backdrop, and a click on it must hide the
        // cancelable sheet.
        View dim = sheet.getChildAt(0);
        dim.performClick();
        animate();
        assertEquals(BottomSheet.State.HIDDEN, sheet.getState());
    }

    @Test
    public void configDimensionsComeFromPinnedIds() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        float density = activity.getResources().getDisplayMetrics().density;
        // DimenRes must hold the same id as R.dimen. Values are in dp and scale by density, so at
        // density 1.5 the width is 720 px and the corner radius 18 px.
        assertEquals(R.dimen.bottom_sheet_max_sheet_width, DimenRes.bottom_sheet_max_sheet_width);
        assertEquals(480f * density, activity.getResources().getDimension(DimenRes.bottom_sheet_max_sheet_width), 0.01f);
        assertEquals(12f * density, activity.getResources().getDimension(DimenRes.bottom_sheet_sheet_corner_radius), 0.01f);
    }
}
