package ui.sheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.zenrotro.stickermaker.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ui.resources.DimenRes;
import zenrotro.stickermaker.utils.ExpandableSheet;

@RunWith(RobolectricTestRunner.class)
public class BottomSheetTest {

    private static void animate() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void showsOverContentAndDismisses() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ExpandableSheet sheet = new ExpandableSheet(activity);
        sheet.show();
        animate();
        assertEquals("EXPANDED", sheet.getState().toString());
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(content, sheet.getParent());
        sheet.dismiss();
        animate();
        assertEquals(BottomSheet.State.HIDDEN, sheet.getState());
        assertNull(sheet.getParent());
    }

    @Test
    public void tapOutsideClosesCancelableSheet() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ExpandableSheet sheet = new ExpandableSheet(activity);
        sheet.show();
        animate();
        View dim = sheet.getChildAt(0);
        dim.performClick();
        animate();
        assertEquals(BottomSheet.State.HIDDEN, sheet.getState());
    }

    @Test
    public void configDimensionsComeFromPinnedIds() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        float density = activity.getResources().getDisplayMetrics().density;
        assertEquals(R.dimen.bottom_sheet_max_sheet_width, DimenRes.bottom_sheet_max_sheet_width);
        assertEquals(480f * density, activity.getResources().getDimension(DimenRes.bottom_sheet_max_sheet_width), 0.01f);
        assertEquals(12f * density, activity.getResources().getDimension(DimenRes.bottom_sheet_sheet_corner_radius), 0.01f);
    }
}
