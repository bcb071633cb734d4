/*
 * Returns Glide's manager for the activity cast to AppRequestManager, throwing ClassCastException
 * if Glide returns any other manager.
 */
package zenrotro.stickermaker.utils;

import androidx.fragment.app.FragmentActivity;

public final class GlideHelper {

    public static AppRequestManager requestManagerOf(FragmentActivity activity) {
        return (AppRequestManager) com.bumptech.glide.Glide.with(activity);
    }
}
