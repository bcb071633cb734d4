package zenrotro.stickermaker.model;

import android.net.Uri;

import java.io.File;

// One sticker slot of a pack: its image file in the pack's folder, none for a free slot.
public class Sticker {

    final File imageFile;

    public Sticker(File imageFile) {
        this.imageFile = imageFile;
    }

    // Empty for a free slot.
    public String getImageFileName() {
        return imageFile == null ? "" : imageFile.getName();
    }

    public Uri getUri() {
        return imageFile == null ? null : Uri.fromFile(imageFile);
    }
}
