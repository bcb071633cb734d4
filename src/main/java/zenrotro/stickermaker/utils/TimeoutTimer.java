package zenrotro.stickermaker.utils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

// Marked ready by start(); isReady(), called off the main thread, waits up to the timeout for it.
public class TimeoutTimer {

    private final CountDownLatch ready = new CountDownLatch(1);
    private final long timeout;
    private final TimeUnit unit;

    public TimeoutTimer(long timeout, TimeUnit unit) {
        this.timeout = timeout;
        this.unit = unit;
    }

    public void start() {
        ready.countDown();
    }

    public boolean isReady() {
        try {
            return ready.await(timeout, unit);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }
}
