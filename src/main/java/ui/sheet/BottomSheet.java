package ui.sheet;

/**
 * A bottom sheet, which is shown above an activity's content.
 */
public interface BottomSheet {

    /**
     * The states of a bottom sheet.
     */
    enum State {
        HIDDEN, SHOWING, EXPANDED, HIDING
    }

    void show();

    void dismiss();

    State getState();

}
