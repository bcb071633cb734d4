package zenrotro.stickermaker.walkthrough;

// One page of the how-to: its text, the phone screenshot and where the phone moves to.
public class WalkthroughSlide {
    public String title;
    public String text;
    public int imageRes;
    // Phone position and size, in percent of the phone's height / half width / size.
    public int verticalPercent;
    public int horizontalPercent;
    public int scalePercent;
    // Slow drift after the move: up / down in dp, or a grow / shrink of the scale.
    public int moveUp;
    public int moveDown;
    public int grow;
    public int shrink;
}
