package zenrotro.stickermaker.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.concurrent.TimeUnit;

public class TimeoutTimerTest {

    @Test
    public void readyWhenStartedWithinTheTimeoutOnly() {
        TimeoutTimer timer = new TimeoutTimer(5, TimeUnit.SECONDS);
        new Thread(() -> {
            try {
                Thread.sleep(100);
            } catch (InterruptedException ignored) {
            }
            timer.start();
        }).start();
        assertTrue(timer.isReady());

        assertFalse(new TimeoutTimer(100, TimeUnit.MILLISECONDS).isReady());
    }
}
