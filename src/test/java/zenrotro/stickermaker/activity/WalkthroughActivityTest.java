/*
 * Runs the how-to screen end to end under Robolectric. It launches the app, follows the splash to
 * the dashboard, opens the how-to from the drawer menu and pages through its slides. The centre
 * pixel of the phone image stands for the screenshot being shown, so a slide change is checked by
 * a change of that colour. The done indicator and the done button are checked on the last slide.
 */
package zenrotro.stickermaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.zenrotro.stickermaker.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import zenrotro.stickermaker.AppStart;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WalkthroughActivityTest {

    // The phone image is decoded on a thread of its own, then shown on the main thread.
    private static int phoneColorAfterLoad(Activity walkthrough) throws InterruptedException {
        // Real sleeps give the decoding thread time to run, and each 100 ms of main-looper time
        // then runs what it posted. Ten rounds allow about 300 ms of wall time plus one second of
        // looper time.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            AppStart.idle(Duration.ofMillis(100));
        }
        Drawable image = ((ImageView) walkthrough.findViewById(R.id.imgPhoneShot)).getDrawable();
        // A cross-fade shows as a TransitionDrawable, whose layer 1 is the image it fades to, so
        // that layer is read instead of the wrapper.
        if (image instanceof TransitionDrawable) {
            image = ((TransitionDrawable) image).getDrawable(1);
        }
        Bitmap bitmap = ((BitmapDrawable) image).getBitmap();
        // A slide is compared by one pixel, the centre one, rather than by the whole bitmap.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void twelveSlidesChangeThePhoneImageAndDoneCloses() throws Exception {
        // The phone bounces for as long as the first slide shows: frames run only as the clock moves
        ShadowChoreographer.setPaused(true);
        // The launch waits out the splash in steps of 3.5 s until the dashboard appears. Picking
        // the drawer item then starts the how-to activity, which follow picks up.
        Activity dashboard = AppStart.followTo(AppStart.launch(), DashboardActivity.class);
        AppStart.drawerItem(dashboard, R.id.menu_howto);
        Activity walkthrough = AppStart.follow(dashboard);
        ViewPager pager = walkthrough.findViewById(R.id.tutorialPager);
        View doneIndicator = walkthrough.findViewById(R.id.doneIndicator);
        int firstPhone = phoneColorAfterLoad(walkthrough);
        // the slides are the walkthrough's own, not the activity's
        assertEquals(1, ((AppCompatActivity) walkthrough).getSupportFragmentManager().getFragments().size());

        // There are twelve pages and one indicator dot for each page.
        assertEquals(12, pager.getAdapter().getCount());
        assertEquals(12, ((ViewGroup) walkthrough.findViewById(R.id.circularIndicator)).getChildCount());
        // Index 5, the sixth slide, must show a different screenshot from the first while the done
        // indicator stays hidden.
        pager.setCurrentItem(5);
        assertNotEquals(firstPhone, phoneColorAfterLoad(walkthrough));
        assertEquals(View.GONE, doneIndicator.getVisibility());
        pager.setCurrentItem(11);
        // The colour is not used; the call only lets the last slide settle before the visibility
        // check.
        phoneColorAfterLoad(walkthrough);
        assertEquals(View.VISIBLE, doneIndicator.getVisibility());

        // Done must finish the how-to activity.
        walkthrough.findViewById(R.id.btnDone).performClick();
        assertTrue(walkthrough.isFinishing());
    }
}
