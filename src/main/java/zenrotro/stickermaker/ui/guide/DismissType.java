package zenrotro.stickermaker.ui.guide;

// What closes a guide; anywhere: a tap anywhere on the screen.
public enum DismissType {
    anywhere
}
