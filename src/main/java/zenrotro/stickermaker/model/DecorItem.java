package zenrotro.stickermaker.model;

// A decoration (clipart) the editor can place over the sticker: a drawable resource.
public class DecorItem {

    private final int resId;

    public DecorItem(int resId) {
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }
}
