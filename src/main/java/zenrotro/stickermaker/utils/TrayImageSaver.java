/*
 * Decodes the image behind a content Uri, stretches it to the tray size and writes it as a PNG
 * into the pack's folder.
 */
package zenrotro.stickermaker.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// Saves a pack's tray icon as WhatsApp wants it: a 96x96 PNG in the pack's folder.
public class TrayImageSaver {

    static final int TRAY_SIZE = 96;

    // Writes <filesDir>/<identifier>/<name>.png and returns its Uri.
    public static Uri saveImage(Uri source, String identifier, String name, Context context) throws IOException {
        Bitmap bitmap;
        try (InputStream in = context.getContentResolver().openInputStream(source)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) {
            // decodeStream returns null for data it cannot decode; this turns that into the
            // method's declared IOException.
            throw new IOException("not an image: " + source);
        }
        // Both sides are forced to 96, so a 192x96 source is squeezed to half its width rather
        // than cropped.
        Bitmap tray = Bitmap.createScaledBitmap(bitmap, TRAY_SIZE, TRAY_SIZE, true);
        File folder = new File(context.getFilesDir(), identifier);
        folder.mkdirs();
        File file = new File(folder, name + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            tray.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }
}
