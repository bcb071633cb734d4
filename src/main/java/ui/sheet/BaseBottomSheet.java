/*
 * Lays a full-screen overlay on the activity's content frame: a dim layer and, above it, a sheet
 * built on the first show from the configuration and the subclass's content view. show runs only
 * from HIDDEN: it attaches the overlay and animates in to EXPANDED. dismiss runs from SHOWING or
 * EXPANDED: it animates out, detaches the overlay and returns to HIDDEN, so the pair can repeat.
 * The sheet view is kept between shows, so onCreateSheetContentView is called once per instance.
 */
package ui.sheet;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import ui.animation.AnimatorAdapter;
import ui.common.Preconditions;
import ui.sheet.config.BottomSheetConfig;

/**
 * A bottom sheet laid over the activity's content: a dim layer and the sheet, which slides in
 * from the bottom as the configuration says. Subclasses provide the sheet's content.
 */
@SuppressLint("ViewConstructor")
public abstract class BaseBottomSheet extends FrameLayout implements BottomSheet {

    private final Activity activity;
    private final BottomSheetConfig config;
    private final View dimView;
    private FrameLayout sheetView;
    private State state = State.HIDDEN;

    public BaseBottomSheet(final Activity activity, final BottomSheetConfig config) {
        super(Preconditions.checkNotNull(activity));
        this.activity = activity;
        this.config = Preconditions.checkNotNull(config);
        dimView = new View(activity);
        dimView.setBackgroundColor(config.getDimColor());
        dimView.setAlpha(0f);
        // A tap outside the sheet lands on this layer; with a non-cancelable config the tap is
        // consumed and nothing happens.
        dimView.setOnClickListener(v -> {
            if (config.isCancelable()) {
                dismiss();
            }
        });
        addView(dimView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Creates the view shown inside the sheet.
     */
    protected abstract View onCreateSheetContentView(Context context);

    private void createSheet() {
        sheetView = new FrameLayout(activity);
        GradientDrawable background = new GradientDrawable();
        float radius = config.getCornerRadius();
        // Eight values, an x and y radius per corner clockwise from top-left: the top two corners
        // are rounded and the bottom two square, since the sheet sits on the bottom edge.
        background.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        background.setColor(config.getBackgroundColor());
        sheetView.setBackground(background);
        sheetView.setElevation(config.getElevation());
        // Makes the sheet consume its own taps; otherwise a tap inside it would fall through to
        // the dim layer below and dismiss the sheet.
        sheetView.setClickable(true);
        sheetView.addView(onCreateSheetContentView(activity));
        int maxWidth = (int) config.getMaxWidth();
        // With maxWidth 600 on a 1080-pixel-wide display the sheet is 600 wide and centred; on a
        // 480-pixel display it fills the width.
        int width = getResources().getDisplayMetrics().widthPixels > maxWidth ? maxWidth : LayoutParams.MATCH_PARENT;
        LayoutParams params = new LayoutParams(width, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.bottomMargin = (int) config.getEndOffset();
        addView(sheetView, params);
    }

    @Override
    public void show() {
        // A second show while the sheet is visible or animating does nothing, so the overlay is
        // never added to the content frame twice.
        if (state != State.HIDDEN) {
            return;
        }
        if (sheetView == null) {
            createSheet();
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        state = State.SHOWING;
        dimView.animate().alpha(config.getDimAmount()).setDuration(config.getAnimationDuration()).start();
        // Starts the sheet a screen height minus startOffset below its resting place: a height of
        // 2000 and a startOffset of 300 put it 1700 pixels down.
        sheetView.setTranslationY(getResources().getDisplayMetrics().heightPixels - config.getStartOffset());
        sheetView.animate().translationY(0f).setDuration(config.getAnimationDuration())
                .setInterpolator(config.getInterpolator()).setListener(new AnimatorAdapter() {
                    @Override
                    public void onStarted(Animator animation) {
                    }

                    @Override
                    public void onEnded(Animator animation) {
                        // EXPANDED is set only here, so until the slide ends the sheet reports
                        // SHOWING.
                        state = State.EXPANDED;
                    }
                }).start();
    }

    @Override
    public void dismiss() {
        if (state != State.EXPANDED && state != State.SHOWING) {
            return;
        }
        state = State.HIDING;
        dimView.animate().alpha(0f).setDuration(config.getAnimationDuration()).start();
        // Moves the sheet down by its own height plus its bottom margin, which takes it just past
        // the bottom edge.
        sheetView.animate().translationY(sheetView.getHeight() + config.getEndOffset()).setDuration(config.getAnimationDuration())
                .setInterpolator(config.getInterpolator()).setListener(new AnimatorAdapter() {
                    @Override
                    public void onStarted(Animator animation) {
                    }

                    @Override
                    public void onEnded(Animator animation) {
                        // Detaching after the slide lets the animation play out; HIDDEN is set
                        // last, so show is refused until the overlay has left the content frame.
                        ViewGroup parent = (ViewGroup) getParent();
                        if (parent != null) {
                            parent.removeView(BaseBottomSheet.this);
                        }
                        state = State.HIDDEN;
                    }
                }).start();
    }

    @Override
    public State getState() {
        return state;
    }

}
