package zenrotro.stickermaker.utils;

import androidx.fragment.app.d_2;

public final class GlideHelper {

    public static AppRequestManager requestManagerOf(d_2 fragment) {
        return (AppRequestManager) com.bumptech.glide.e_2.v(fragment);
    }
}
