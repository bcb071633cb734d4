package zenrotro.stickermaker.callback;

// The user watched the rewarded ad that unlocks the fonts.
public interface FontUnlockCallback {
    void onRewardEarned();
}
