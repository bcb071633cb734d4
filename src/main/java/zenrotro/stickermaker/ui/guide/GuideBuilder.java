/*
 * Collects a GuideView's settings through chained setters that each return the builder; build()
 * then passes the builder itself to the GuideView constructor. The fields are package-private,
 * within reach of GuideView in the same package. Settings left unset keep the defaults: automatic
 * gravity, closing on any tap, 14 sp text, a dimmed overlay, animation and indicator on, and no
 * padding. Each build() call creates a new GuideView from the values set at that moment.
 */
package zenrotro.stickermaker.ui.guide;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

public class GuideBuilder {
    final Activity activity;
    String contentText;
    GuideGravity gravity = GuideGravity.auto;
    DismissType dismissType = DismissType.anywhere;
    View targetView;
    int contentTextSize = 14;
    /**
     * Alpha 204 of 255, about 80% opaque black.
     */
    int backgroundColor = Color.argb(204, 0, 0, 0);
    int padding;
    boolean animationEnabled = true;
    boolean overlayEnabled = true;
    boolean indicatorEnabled = true;
    /**
     * Stays null unless setGuideListener is called.
     */
    GuideClickListener guideListener;

    public GuideBuilder(Activity activity) {
        this.activity = activity;
    }

    public GuideBuilder setContentText(String contentText) {
        this.contentText = contentText;
        return this;
    }

    public GuideBuilder setGravity(GuideGravity gravity) {
        this.gravity = gravity;
        return this;
    }

    public GuideBuilder setDismissType(DismissType dismissType) {
        this.dismissType = dismissType;
        return this;
    }

    public GuideBuilder setTargetView(View targetView) {
        this.targetView = targetView;
        return this;
    }

    // In sp.
    public GuideBuilder setContentTextSize(int contentTextSize) {
        this.contentTextSize = contentTextSize;
        return this;
    }

    // The colour that dims the screen around the target.
    public GuideBuilder setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    // Space between the target and its mark, in dp.
    public GuideBuilder setPadding(int padding) {
        this.padding = padding;
        return this;
    }

    public GuideBuilder setAnimationEnabled(boolean animationEnabled) {
        this.animationEnabled = animationEnabled;
        return this;
    }

    public GuideBuilder setOverlayEnabled(boolean overlayEnabled) {
        this.overlayEnabled = overlayEnabled;
        return this;
    }

    // The line and dot joining the bubble to the target.
    public GuideBuilder setIndicatorEnabled(boolean indicatorEnabled) {
        this.indicatorEnabled = indicatorEnabled;
        return this;
    }

    public GuideBuilder setGuideListener(GuideClickListener guideListener) {
        this.guideListener = guideListener;
        return this;
    }

    public GuideView build() {
        return new GuideView(this);
    }
}
