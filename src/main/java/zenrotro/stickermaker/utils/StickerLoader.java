package zenrotro.stickermaker.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;

import zenrotro.stickermaker.model.StickerPack;

// Reads a pack's tray icon and asks WhatsApp whether it has added a pack.
public class StickerLoader {

    static final String TRAY_FILE = "trayImage.png";
    static final String PROVIDER_AUTHORITY = "com.zenrotro.stickermaker.MyStickerMakerCombineAppContentProviderTest";

    // The tray icon's file name in the pack's folder, or null when it has none.
    public static String loadTrayIcon(Context context, String identifier) {
        File tray = new File(new File(context.getFilesDir(), identifier), TRAY_FILE);
        return tray.exists() ? TRAY_FILE : null;
    }

    // True when WhatsApp or WhatsApp Business says it has the pack; the answer is kept on the pack.
    public static boolean isStickerPackWhitelisted(Context context, String identifier) {
        boolean whitelisted = isWhitelistedIn(context, "com.whatsapp", identifier)
                || isWhitelistedIn(context, "com.whatsapp.w4b", identifier);
        StickerPack pack = StickerPackStore.getStickerPack(identifier, context);
        if (pack != null) {
            pack.setWhitelisted(whitelisted);
        }
        return whitelisted;
    }

    private static boolean isWhitelistedIn(Context context, String whatsappPackage, String identifier) {
        Uri uri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(whatsappPackage + ".provider.sticker_whitelist_check")
                .appendPath("is_whitelisted")
                .appendQueryParameter("authority", PROVIDER_AUTHORITY)
                .appendQueryParameter("identifier", identifier)
                .build();
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            return cursor != null && cursor.moveToFirst()
                    && cursor.getInt(cursor.getColumnIndexOrThrow("result")) == 1;
        } catch (Exception e) {
            // WhatsApp is not installed or did not answer.
            return false;
        }
    }
}
