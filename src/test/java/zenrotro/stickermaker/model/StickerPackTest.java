/*
 * Checks StickerPack slot storage under Robolectric with real PNG input. It covers inserting into
 * chosen slots, the format of the stored images, filling the first free slot up to a cap of
 * thirty, and removing a sticker.
 */
package zenrotro.stickermaker.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerPackTest {

    private final Context context = RuntimeEnvironment.getApplication();

    // A PNG of the given size in the cache folder, as the editor hands it over.
    public static Uri image(Context context, int width, int height) throws IOException {
        // A solid red fill gives each PNG known, non-empty content, and the random file name keeps
        // calls from overwriting each other.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = new File(context.getCacheDir(), UUID.randomUUID() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * Each pack gets a fresh random UUID as its first argument. Only the name varies, and the
     * other arguments are fixed values shared by both tests.
     */
    public static StickerPack pack(Context context, String name) {
        return new StickerPack(UUID.randomUUID().toString(), name, "Ann", null, "", "", "", "", "1",
                false, context, false);
    }

    @Test
    public void stickersAreWhatsAppWebpInTheirSlots() throws IOException {
        StickerPack pack = pack(context, "Cats");
        // Stickers go in out of order, slot 4 and then slot 1, from a wide 300 by 100 image and a
        // small 50 by 80 one.
        pack.insertSticker(image(context, 300, 100), context, 4);
        pack.insertSticker(image(context, 50, 80), context, 1);

        // The slot list has 30 entries here, while getStickers lists only the filled slots in slot
        // order. Slot 1 therefore comes before slot 4, and free slot 0 gives an empty file name.
        assertEquals(30, pack.getStickerSlots().size());
        assertEquals(2, pack.getStickers().size());
        assertEquals(pack.getSticker(1), pack.getStickers().get(0));
        assertEquals("", pack.getSticker(0).getImageFileName());
        // With inJustDecodeBounds, only the header is read, which gives size and MIME type without
        // decoding pixels. The 300 by 100 source must come out as a 512 by 512 WebP.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        byte[] webp = Files.readAllBytes(new File(pack.getSticker(4).getUri().getPath()).toPath());
        BitmapFactory.decodeByteArray(webp, 0, webp.length, options);
        assertEquals(512, options.outWidth);
        assertEquals(512, options.outHeight);
        assertEquals("image/webp", options.outMimeType);
    }

    @Test
    public void addFillsTheFirstFreeSlotUntilThirtyAndRemoveFreesIt() throws IOException {
        StickerPack source = pack(context, "Source");
        source.insertSticker(image(context, 64, 64), context, 0);
        Sticker sticker = source.getSticker(0);
        StickerPack pack = pack(context, "Full");
        // Of the 31 adds of the same sticker, the last finds no free slot, so 30 stickers remain.
        for (int i = 0; i < 31; i++) {
            pack.addSticker(sticker, context);
        }
        assertEquals(30, pack.getStickers().size());

        Sticker removed = pack.getSticker(7);
        File removedFile = new File(removed.getUri().getPath());
        // Removing slot 7 deletes its file and leaves a free slot in place, not a shorter list, so
        // the count drops to 29.
        pack.removeSticker(7, removed);
        assertFalse(removedFile.exists());
        assertEquals("", pack.getSticker(7).getImageFileName());
        assertEquals(29, pack.getStickers().size());

        // The next add refills slot 7 as the first free slot, and the source pack's file is still
        // there afterwards.
        pack.addSticker(sticker, context);
        assertFalse(pack.getSticker(7).getImageFileName().isEmpty());
        assertTrue(new File(sticker.getUri().getPath()).exists());
    }
}
