// Stand-in for the photo editor library's listener. Written from the app's calls; exactly the
// callbacks the app implements.
package ja.burhanrashid52.photoeditor;

import android.graphics.Typeface;
import android.view.View;

/** Told by {@link PhotoEditor} when items are added, removed, moved or a text is tapped. */
public interface OnPhotoEditorListener {

    /** An item was added (or put back by redo); {@code viewCount} items are on the undo stack now. */
    void onViewAdded(ViewType viewType, int viewCount);

    /** An item was taken away (undo or its close control); {@code viewCount} items remain. */
    void onViewRemoved(ViewType viewType, int viewCount);

    /** All items were cleared at once; {@code viewCount} items remain. */
    void onViewRemoved(int viewCount);

    /**
     * A text was tapped. {@code rootView} goes back to {@link PhotoEditor#editText}; the colours,
     * typeface and font position are the ones it was added or last edited with.
     */
    void onTextEditRequested(View rootView, String text, int colorCode, int frameColor, Typeface typeface, int fontPos);

    /** A finger went down on an item (or a brush stroke began). */
    void onViewChangeStarted(ViewType viewType);

    /** The fingers left the item (or the brush stroke ended). */
    void onViewChangeStopped(ViewType viewType);
}
