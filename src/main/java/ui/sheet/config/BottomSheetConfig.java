package ui.sheet.config;

import android.view.animation.Interpolator;

/**
 * This interface allows reconfiguring the behavior and design of a bottom sheet.
 * Implementations of this interface can be obtained by using the class {@link BottomSheetConfigImpl.Builder}.
 */
public interface BottomSheetConfig {

    /**
     * Returns whether the bottom sheet is cancelable or not.
     *
     * @return True, if the bottom sheet is cancelable, false otherwise
     */
    boolean isCancelable();

    /**
     * Returns the background color of the bottom sheet.
     *
     * @return The background color as an {@link Integer} value
     */
    int getBackgroundColor();

    /**
     * Returns the dim amount of the bottom sheet's background.
     *
     * @return The dim amount as a {@link Float} value
     */
    float getDimAmount();

    /**
     * Returns the maximum width of the bottom sheet.
     *
     * @return The maximum width in pixels as a {@link Float} value
     */
    float getMaxWidth();

    /**
     * Returns the starting offset of the bottom sheet.
     *
     * @return The starting offset as a {@link Float} value
     */
    float getStartOffset();

    /**
     * Returns the ending offset of the bottom sheet.
     *
     * @return The ending offset as a {@link Float} value
     */
    float getEndOffset();

    /**
     * Returns the duration of the animation, which is used to show and hide the bottom sheet.
     *
     * @return The duration in milliseconds as a {@link Long} value
     */
    long getAnimationDuration();

    /**
     * Returns the color of the bottom sheet's background dim.
     *
     * @return The color as an {@link Integer} value
     */
    int getDimColor();

    /**
     * Returns the interpolator, which is used by the animation, which is used to show and hide the bottom sheet.
     *
     * @return The interpolator as an instance of the type {@link Interpolator}
     */
    Interpolator getInterpolator();

    /**
     * Returns the corner radius of the bottom sheet.
     *
     * @return The corner radius in pixels as a {@link Float} value
     */
    float getCornerRadius();

    /**
     * Returns the elevation of the bottom sheet.
     *
     * @return The elevation as a {@link Float} value
     */
    float getElevation();

}
