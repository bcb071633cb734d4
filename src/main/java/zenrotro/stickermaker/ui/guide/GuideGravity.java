package zenrotro.stickermaker.ui.guide;

// Which side of the target the guide's bubble goes to; auto takes the side with more room.
public enum GuideGravity {
    auto
}
