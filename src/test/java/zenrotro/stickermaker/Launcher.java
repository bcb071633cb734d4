package zenrotro.stickermaker;

import android.app.Activity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Runs the app from its launcher (splash, then dashboard) and writes a PNG of each screen into
 * target/screens. Not part of the default test run: mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        Activity activity = AppStart.launch();
        for (int screen = 1; activity != null && screen < 10; screen++) {
            System.out.println("screen " + screen + ": " + activity.getClass().getName() + " -> "
                    + AppStart.screenshot(activity, screen + "-" + activity.getClass().getSimpleName()));
            AppStart.idle(Duration.ofMillis(3500));
            Activity next = AppStart.follow(activity);
            if (next == null) {
                AppStart.idle(Duration.ofSeconds(1));
                AppStart.screenshot(activity, screen + "-" + activity.getClass().getSimpleName());
            }
            activity = next;
        }
    }
}
