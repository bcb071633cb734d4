package ui.animation;

import android.animation.Animator;

/**
 * An abstract adapter class, which forwards animation listener callbacks to a smaller set of
 * methods. Only the start and end methods must be implemented, the others are empty.
 */
public abstract class AnimatorAdapter implements Animator.AnimatorListener {

    /**
     * Creates a new animation listener.
     */
    protected AnimatorAdapter() {

    }

    @Override
    public final void onAnimationCancel(final Animator animation) {
        onCanceled(animation);
    }

    /**
     * Both the two-argument and one-argument callbacks are overridden and route to the same
     * method. Whichever one the framework calls, onEnded runs once per end, and the isReverse flag
     * is dropped. The overrides are final so subclasses cannot break this routing.
     */
    @Override
    public final void onAnimationEnd(final Animator animation, final boolean isReverse) {
        onEnded(animation);
    }

    @Override
    public final void onAnimationRepeat(final Animator animation) {
        onRepeated(animation);
    }

    @Override
    public final void onAnimationStart(final Animator animation, final boolean isReverse) {
        // Works the same way as the end callbacks: onStarted runs once, whichever start overload
        // is called.
        onStarted(animation);
    }

    @Override
    public final void onAnimationEnd(final Animator animation) {
        onEnded(animation);
    }

    @Override
    public final void onAnimationStart(final Animator animation) {
        onStarted(animation);
    }

    /**
     * Called when the animation is canceled.
     *
     * @param animation The animation, which is canceled, as an instance of the class {@link
     *                  Animator}
     */
    public void onCanceled(final Animator animation) {

    }

    /**
     * Called when the animation ends.
     *
     * @param animation The animation, which ends, as an instance of the class {@link Animator}
     */
    public abstract void onEnded(Animator animation);

    /**
     * Called when the animation is repeated.
     *
     * @param animation The animation, which is repeated, as an instance of the class {@link
     *                  Animator}
     */
    public void onRepeated(final Animator animation) {

    }

    /**
     * Called when the animation starts.
     *
     * @param animation The animation, which starts, as an instance of the class {@link Animator}
     */
    public abstract void onStarted(Animator animation);

}
