package zenrotro.stickermaker.listener;

// The border switch of BorderBottomSheet turned on or off.
public interface BorderListener {
    void onBorderSelected(String label);

    void onBorderDeselected(String label);
}
