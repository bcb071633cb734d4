/*
 * Keeps a pack's metadata and a fixed list of 30 slots, each a Sticker whose file lies in the pack
 * folder, or null for a free slot. The constructor creates the folder and fills every slot empty.
 * insertSticker converts an image into a given slot, addSticker copies an existing file into the
 * first free slot, and removeSticker frees a slot and deletes its file. getStickers keeps only
 * filled slots, the list the content provider serves, and markUpdated bumps imageDataVersion.
 * Every file written gets a new random UUID name, so a write creates a file rather than
 * overwriting one.
 */
package zenrotro.stickermaker.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import zenrotro.stickermaker.utils.TrayImageSaver;

/**
 * A sticker pack as WhatsApp reads it: identifier, name, publisher, tray image and 30 sticker
 * slots. Its files live in the folder <filesDir>/<identifier>.
 */
public class StickerPack {

    public static final int MAX_STICKERS = 30;
    /**
     * Side in pixels of the square image insertSticker writes for every sticker.
     */
    public static final int STICKER_SIZE = 512;

    public final String identifier;
    public String name;
    public String publisher;
    public final String publisherEmail;
    public final String publisherWebsite;
    public final String privacyPolicyWebsite;
    public final String licenseAgreementWebsite;
    /**
     * A decimal integer kept as a string; markUpdated parses and increments it.
     */
    public String imageDataVersion;
    public final boolean avoidCache;
    public final File folder;
    private Uri trayImageUri;
    private boolean whitelisted;
    /**
     * Exactly MAX_STICKERS entries from construction on; this class only replaces slots with
     * set(), so indices stay stable.
     */
    private final List<Sticker> stickerSlots = new ArrayList<>();

    // The tray image, when given, is saved into the pack's folder as its tray icon.
    public StickerPack(String identifier, String name, String publisher, Uri trayImage,
                       String publisherEmail, String publisherWebsite, String privacyPolicyWebsite,
                       String licenseAgreementWebsite, String imageDataVersion, Boolean avoidCache,
                       Context context, boolean whitelisted) {
        this.identifier = identifier;
        this.name = name;
        this.publisher = publisher;
        this.publisherEmail = publisherEmail;
        this.publisherWebsite = publisherWebsite;
        this.privacyPolicyWebsite = privacyPolicyWebsite;
        this.licenseAgreementWebsite = licenseAgreementWebsite;
        this.imageDataVersion = imageDataVersion;
        this.avoidCache = avoidCache;
        this.whitelisted = whitelisted;
        this.folder = new File(context.getFilesDir(), identifier);
        // Creates the folder up front so later writes have a directory; an existing folder is left
        // as it is.
        folder.mkdirs();
        for (int i = 0; i < MAX_STICKERS; i++) {
            stickerSlots.add(new Sticker(null));
        }
        // Kept as the given Uri if saving fails below, so the pack still refers to some tray
        // image.
        trayImageUri = trayImage;
        if (trayImage != null) {
            try {
                // Replaced by the Uri TrayImageSaver returns for the saved copy under this
                // identifier.
                trayImageUri = TrayImageSaver.saveImage(trayImage, identifier, "trayImage", context);
            } catch (Exception e) {
                Log.e("StickerPack", "tray image not saved: " + e);
            }
        }
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public Uri getTrayImageUri() {
        return trayImageUri;
    }

    public void setTrayImageUri(Uri trayImageUri) {
        this.trayImageUri = trayImageUri;
    }

    // The tray icon file in the pack's folder, or none.
    public void setTrayImageFile(String fileName) {
        trayImageUri = fileName == null ? null : Uri.fromFile(new File(folder, fileName));
    }

    // As StickerLoader.isStickerPackWhitelisted last found it.
    public boolean isWhitelisted() {
        return whitelisted;
    }

    public void setWhitelisted(boolean whitelisted) {
        this.whitelisted = whitelisted;
    }

    // Tells WhatsApp to read the images again.
    public void markUpdated() {
        int version;
        try {
            // A null or non-numeric version restarts at 0 and becomes "1"; "7" becomes "8".
            version = Integer.parseInt(imageDataVersion);
        } catch (NumberFormatException e) {
            version = 0;
        }
        imageDataVersion = String.valueOf(version + 1);
    }

    // All 30 slots.
    public List<Sticker> getStickerSlots() {
        // The live list, not a copy: changes made by callers change the pack.
        return stickerSlots;
    }

    // The filled slots in slot order.
    public List<Sticker> getStickers() {
        List<Sticker> stickers = new ArrayList<>();
        for (Sticker sticker : stickerSlots) {
            if (sticker.imageFile != null) {
                stickers.add(sticker);
            }
        }
        return stickers;
    }

    public Sticker getSticker(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0 to 29.
        return stickerSlots.get(index);
    }

    // Puts the image into slot index as a 512x512 WebP in the pack's folder.
    public void insertSticker(Uri uri, Context context, int index) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            Bitmap source = BitmapFactory.decodeStream(in);
            if (source == null) {
                Log.e("StickerPack", "not an image: " + uri);
                return;
            }
            Bitmap sticker = Bitmap.createBitmap(STICKER_SIZE, STICKER_SIZE, Bitmap.Config.ARGB_8888);
            // Fits the image inside the square while keeping its aspect ratio. 1024x768 gives
            // scale min(0.5, 0.667) = 0.5 and is drawn 512x384 at top 64, leaving transparent
            // bands above and below.
            float scale = Math.min((float) STICKER_SIZE / source.getWidth(), (float) STICKER_SIZE / source.getHeight());
            int width = Math.round(source.getWidth() * scale);
            int height = Math.round(source.getHeight() * scale);
            int left = (STICKER_SIZE - width) / 2;
            int top = (STICKER_SIZE - height) / 2;
            // A null source rect draws the whole bitmap; the filter flag smooths the scaling.
            new Canvas(sticker).drawBitmap(source, null, new Rect(left, top, left + width, top + height),
                    new Paint(Paint.FILTER_BITMAP_FLAG));
            File file = newStickerFile();
            try (OutputStream out = new FileOutputStream(file)) {
                sticker.compress(Bitmap.CompressFormat.WEBP, 90, out);
            }
            // The slot changes only after the output stream is closed; an undecodable image or an
            // IOException leaves it as it was.
            stickerSlots.set(index, new Sticker(file));
        } catch (IOException e) {
            Log.e("StickerPack", "sticker not saved: " + e);
        }
    }

    // Copies the sticker's image into the first free slot; a full pack is left as it is.
    public void addSticker(Sticker sticker, Context context) {
        int index = 0;
        // Finds the first slot with no file; reaching 30 means every slot is filled.
        while (index < MAX_STICKERS && stickerSlots.get(index).imageFile != null) {
            index++;
        }
        if (index == MAX_STICKERS) {
            return;
        }
        File file = newStickerFile();
        // The source sticker must have a file: FileInputStream rejects a null File with a
        // NullPointerException, which is not caught here.
        try (InputStream in = new FileInputStream(sticker.imageFile);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // The slot is claimed only after the whole copy has been written.
            stickerSlots.set(index, new Sticker(file));
        } catch (IOException e) {
            Log.e("StickerPack", "sticker not copied: " + e);
        }
    }

    // Frees slot index and deletes the sticker's file.
    public void removeSticker(int index, Sticker sticker) {
        // Expects sticker to be the one that was at index; the two aren't checked against each
        // other.
        stickerSlots.set(index, new Sticker(null));
        if (sticker.imageFile != null) {
            sticker.imageFile.delete();
        }
    }

    private File newStickerFile() {
        // Recreates the folder in case it was removed after construction.
        folder.mkdirs();
        return new File(folder, UUID.randomUUID() + ".webp");
    }
}
