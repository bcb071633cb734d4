// Stand-in for the watermark library's result object. Written from the app's calls; only the
// members the app uses.
package watermark;

import android.graphics.Bitmap;

/** The stamped copy made by {@link WatermarkBuilder#getWatermark()}. */
public class Watermark {

    private final Bitmap outputBitmap;

    Watermark(Bitmap outputBitmap) {
        this.outputBitmap = outputBitmap;
    }

    public Bitmap getOutputBitmap() {
        return outputBitmap;
    }
}
