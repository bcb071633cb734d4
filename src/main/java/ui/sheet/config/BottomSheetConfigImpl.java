package ui.sheet.config;

import android.content.Context;
import android.content.res.Resources;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.core.content.ContextCompat;

import lib.sheet.ui.ColorRes;
import ui.resources.DimenRes;
import ui.common.Preconditions;

/**
 * An implementation of the interface {@link BottomSheetConfig}, which is created by using a
 * builder.
 */
public final class BottomSheetConfigImpl implements BottomSheetConfig {

    /**
     * A builder class, which creates {@link BottomSheetConfig} objects with default values.
     */
    public static final class Builder {

        /**
         * The dim amount of the bottom sheet's background.
         */
        private float dimAmount;

        /**
         * The corner radius of the bottom sheet.
         */
        private float cornerRadius;

        /**
         * The starting offset of the bottom sheet.
         */
        private float startOffset;

        /**
         * The elevation of the bottom sheet.
         */
        private float elevation;

        /**
         * The ending offset of the bottom sheet.
         */
        private float endOffset;

        /**
         * The maximum width of the bottom sheet in pixels.
         */
        private float maxWidth;

        /**
         * The color of the bottom sheet's background dim.
         */
        private int dimColor;

        /**
         * The background color of the bottom sheet.
         */
        private int backgroundColor;

        /**
         * The duration of the animation, which is used to show and hide the bottom sheet.
         */
        private long animationDuration;

        /**
         * The interpolator, which is used by the animation, which is used to show and hide the
         * bottom sheet.
         */
        private Interpolator interpolator;

        /**
         * True, if the bottom sheet is cancelable, false otherwise.
         */
        private boolean cancelable;

        /**
         * Creates a new builder for creating {@link BottomSheetConfig} objects.
         */
        public Builder(final Context context) {

            // Fails with a NullPointerException before any resource lookup, so a null context
            // never reaches getResources.
            Preconditions.requireNonNull(context);

            Resources resources = context.getResources();

            dimAmount = 0.65f;
            // getDimension returns pixels already scaled for the display density. The corner
            // radius and max width are therefore device-specific pixel values, not dp.
            cornerRadius = resources.getDimension(DimenRes.bottom_sheet_sheet_corner_radius);
            // Both offsets and the elevation default to zero.
            startOffset = 0f;
            elevation = 0f;
            endOffset = 0f;
            maxWidth = resources.getDimension(DimenRes.bottom_sheet_max_sheet_width);
            // ContextCompat.getColor resolves the colors through this context. Two contexts with
            // different themes or configurations can therefore produce different defaults.
            dimColor = ContextCompat.getColor(context, ColorRes.bottom_sheet_dim_color);
            backgroundColor = ContextCompat.getColor(context, ColorRes.bottom_sheet_background_color);
            // Duration in milliseconds.
            animationDuration = 300;
            // A factor of 1.5 gives 1 - (1 - t)^3. At t = 0.5 the sheet has covered 0.875 of its
            // path, so motion slows more sharply toward the end than with the default factor of 1.
            interpolator = new DecelerateInterpolator(1.5f);
            cancelable = true;
        }

        /**
         * Creates and returns a {@link BottomSheetConfig} object, which is configured according to
         * the specified values.
         *
         * @return The bottom sheet configuration as an instance of the type {@link BottomSheetConfig}
         */
        public final BottomSheetConfig build() {
            // The configuration takes a snapshot of the builder's current values. Changing the
            // builder afterwards does not affect configurations already built.
            return new BottomSheetConfigImpl(this);
        }

    }

    /**
     * The background color of the bottom sheet.
     */
    private final int backgroundColor;

    /**
     * The dim amount of the bottom sheet's background.
     */
    private final float dimAmount;

    /**
     * The maximum width of the bottom sheet in pixels.
     */
    private final float maxWidth;

    /**
     * The starting offset of the bottom sheet.
     */
    private final float startOffset;

    /**
     * The ending offset of the bottom sheet.
     */
    private final float endOffset;

    /**
     * The duration of the animation, which is used to show and hide the bottom sheet.
     */
    private final long animationDuration;

    /**
     * The color of the bottom sheet's background dim.
     */
    private final int dimColor;

    /**
     * The interpolator, which is used by the animation, which is used to show and hide the bottom
     * sheet.
     */
    private final Interpolator interpolator;

    /**
     * The corner radius of the bottom sheet.
     */
    private final float cornerRadius;

    /**
     * The elevation of the bottom sheet.
     */
    private final float elevation;

    /**
     * True, if the bottom sheet is cancelable, false otherwise.
     */
    private final boolean cancelable;

    /**
     * Creates a new configuration.
     *
     * @param builder The builder, which should be used to create the configuration, as an instance
     *                of the class {@link Builder}. The builder may not be null
     */
    private BottomSheetConfigImpl(final Builder builder) {
        // Primitive fields are copied by value. Only the interpolator below is shared by reference
        // with the builder.
        dimAmount = builder.dimAmount;
        cornerRadius = builder.cornerRadius;
        maxWidth = builder.maxWidth;
        startOffset = builder.startOffset;
        elevation = builder.elevation;
        endOffset = builder.endOffset;
        dimColor = builder.dimColor;
        backgroundColor = builder.backgroundColor;
        animationDuration = builder.animationDuration;
        // This is the same Interpolator instance the builder holds, not a copy.
        interpolator = builder.interpolator;
        cancelable = builder.cancelable;
    }

    @Override
    public final boolean isCancelable() {
        return cancelable;
    }

    @Override
    public final int getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public final float getDimAmount() {
        return dimAmount;
    }

    @Override
    public final float getMaxWidth() {
        return maxWidth;
    }

    @Override
    public final float getStartOffset() {
        return startOffset;
    }

    @Override
    public final float getEndOffset() {
        return endOffset;
    }

    @Override
    public final long getAnimationDuration() {
        return animationDuration;
    }

    @Override
    public final int getDimColor() {
        return dimColor;
    }

    @Override
    public final Interpolator getInterpolator() {
        return interpolator;
    }

    @Override
    public final float getCornerRadius() {
        return cornerRadius;
    }

    @Override
    public final float getElevation() {
        return elevation;
    }

}
