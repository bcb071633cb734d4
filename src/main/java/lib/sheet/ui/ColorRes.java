package lib.sheet.ui;

import com.zenrotro.stickermaker.R;

/**
 * Holds the color resource IDs the bottom sheet configuration reads.
 */
public final class ColorRes {

    public static final int bottom_sheet_dim_color = R.color.bottom_sheet_dim_color;
    public static final int bottom_sheet_background_color = R.color.bottom_sheet_background_color;

    private ColorRes() {

    }

}
