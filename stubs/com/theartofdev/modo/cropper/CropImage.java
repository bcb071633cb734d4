// Stand-in for the image cropper library's entry point (start the crop screen, read its result).
// Written from the app's calls; only the members the app uses.
package com.theartofdev.modo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/** Starts {@link CropImageActivity} for request code 203 and reads what it returns. */
public final class CropImage {

    static final int REQUEST_CODE = 203;
    static final int RESULT_ERROR_CODE = 204;
    static final String EXTRA_GUIDELINES = "crop_guidelines";
    static final String EXTRA_RESULT_URI = "crop_result_uri";
    static final String EXTRA_RESULT_SHAPE = "crop_result_shape";
    static final String EXTRA_ERROR = "crop_error";

    private CropImage() {
    }

    public static ActivityBuilder activity() {
        return new ActivityBuilder();
    }

    /** The crop screen's result, or null when it returned no data (cancelled). */
    public static CropImageView.CropResult getActivityResult(Intent data) {
        if (data == null) {
            return null;
        }
        return new CropImageView.CropResult(data.<Uri>getParcelableExtra(EXTRA_RESULT_URI),
                data.getIntExtra(EXTRA_RESULT_SHAPE, CropImageView.CropResult.SHAPE_RECTANGLE),
                (Exception) data.getSerializableExtra(EXTRA_ERROR));
    }

    /** Options for the crop screen. */
    public static final class ActivityBuilder {
        private CropImageView.Guidelines guidelines = CropImageView.Guidelines.OFF;

        ActivityBuilder() {
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            this.guidelines = guidelines;
            return this;
        }

        public void start(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class);
            intent.putExtra(EXTRA_GUIDELINES, guidelines);
            activity.startActivityForResult(intent, REQUEST_CODE);
        }
    }
}
