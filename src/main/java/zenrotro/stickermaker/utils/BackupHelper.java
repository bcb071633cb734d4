/*
 * Serialises StickerPack metadata with JsonWriter and reads it back through JsonParsers into maps,
 * which readPack turns into packs whose images must already sit in the pack's folder.
 * saveStickerPacks and loadStickerPacks are the persistence behind StickerPackStore; sharePack
 * zips the same per-pack JSON with the folder's files, and importPack unpacks such a zip into a
 * fresh folder, registers the pack, saves all packs and reports on the main thread. I/O and parse
 * failures are logged, not thrown.
 */
package zenrotro.stickermaker.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.JsonReader;
import android.util.JsonWriter;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.crashlytics.internal.json.readers.JsonParsers;
import com.zenrotro.stickermaker.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import zenrotro.stickermaker.listener.OnImportListener;
import zenrotro.stickermaker.model.Sticker;
import zenrotro.stickermaker.model.StickerPack;

/**
 * Saves all packs' metadata as JSON in <filesDir>/sticker_packs.json and reads it back; shares a
 * pack as <filesDir>/<publisher>/<name>.zip (pack.json plus the pack's images) and imports such a
 * zip as a new pack.
 */
public class BackupHelper {

    static final String PACKS_FILE = "sticker_packs.json";
    static final String PACK_ENTRY = "pack.json";

    /**
     * Replaced by each setImportListener call and read only inside the task posted to the main
     * thread.
     */
    private static OnImportListener importListener;

    public static void setImportListener(OnImportListener listener) {
        importListener = listener;
    }

    /**
     * Rewrites the whole file as one JSON array, one object per pack in list order; being
     * synchronized with loadStickerPacks, a load never overlaps a save.
     */
    public static synchronized void saveStickerPacks(List<StickerPack> packs, Context context) {
        File file = new File(context.getFilesDir(), PACKS_FILE);
        try (JsonWriter writer = new JsonWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8))) {
            writer.beginArray();
            for (StickerPack pack : packs) {
                writePack(writer, pack);
            }
            writer.endArray();
        } catch (IOException e) {
            Log.e("BackupHelper", "packs not saved: " + e);
        }
    }

    static synchronized List<StickerPack> loadStickerPacks(Context context) {
        List<StickerPack> packs = new ArrayList<>();
        File file = new File(context.getFilesDir(), PACKS_FILE);
        if (!file.exists()) {
            return packs;
        }
        try (JsonReader reader = new JsonReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            // parseItem's result is iterated as the top-level array and each element cast to a
            // map; a file of another shape throws a runtime exception, caught below, and packs
            // read before it are kept.
            for (Object record : JsonParsers.parseItem(reader)) {
                Map<String, Object> metadata = (Map<String, Object>) record;
                // The stored identifier is also the pack's folder name, where readPack looks for
                // images.
                packs.add(readPack(metadata, string(metadata, "identifier"), context));
            }
        } catch (IOException | RuntimeException e) {
            Log.e("BackupHelper", "packs not loaded: " + e);
        }
        return packs;
    }

    // Writes the pack's zip and hands it to WhatsApp.
    public static void sharePack(StickerPack pack, Context context) {
        // The zip lives under a folder named after the publisher, created here if missing.
        File zip = new File(context.getFilesDir(), pack.publisher + "/" + pack.name + ".zip");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry(PACK_ENTRY));
            // Flushed but not closed: closing this writer would close the zip stream before the
            // image entries are added.
            JsonWriter writer = new JsonWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
            writePack(writer, pack);
            // The OutputStreamWriter buffers, so without this flush the JSON bytes could land
            // after closeEntry, in the wrong entry.
            writer.flush();
            out.closeEntry();
            File[] files = pack.folder.listFiles();
            for (File file : files == null ? new File[0] : files) {
                out.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    copy(in, out);
                }
                out.closeEntry();
            }
        } catch (IOException e) {
            Log.e("BackupHelper", "pack not zipped: " + e);
            return;
        }
        ZipSharer.shareZipToWhatsApp(context, pack.publisher, pack.name);
    }

    // Reads a pack zip as a new pack; any other file changes nothing and shows an error.
    public static void importPack(Uri uri, Activity activity) {
        // A fresh random identifier means an import never overwrites an existing pack; any
        // identifier inside pack.json is ignored.
        String identifier = UUID.randomUUID().toString();
        File folder = new File(activity.getFilesDir(), identifier);
        StickerPack pack = null;
        try (ZipInputStream in = new ZipInputStream(activity.getContentResolver().openInputStream(uri))) {
            Map<String, Object> metadata = null;
            folder.mkdirs();
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                // Only the last path segment is kept, so every file lands directly in the new
                // folder whatever directories the zip names.
                String name = new File(entry.getName()).getName();
                if (entry.isDirectory()) {
                    continue;
                }
                if (PACK_ENTRY.equals(name)) {
                    // This reader wraps the zip stream and is not closed, since closing it would
                    // end the stream the loop still reads.
                    metadata = JsonParsers.parseRecord(new JsonReader(new InputStreamReader(in, StandardCharsets.UTF_8)));
                } else {
                    try (OutputStream out = new FileOutputStream(new File(folder, name))) {
                        copy(in, out);
                    }
                }
            }
            if (metadata != null) {
                pack = readPack(metadata, identifier, activity);
                // The flag read from pack.json is reset, so the imported pack starts as not yet
                // added.
                pack.setWhitelisted(false);
            }
        } catch (IOException | RuntimeException e) {
            Log.e("BackupHelper", "not a pack: " + e);
        }
        // DashboardActivity sets the listener after it starts the import: both answers go
        // through the main loop.
        Handler main = new Handler(Looper.getMainLooper());
        if (pack == null) {
            // Files already extracted are removed together with the folder.
            StickerPackStore.deleteFolder(folder);
            main.post(() -> Toast.makeText(activity, R.string.import_pack_error, Toast.LENGTH_LONG).show());
            return;
        }
        // Loading the stored packs before adding keeps the save below from replacing the file with
        // the imported pack alone.
        StickerPackStore.initialize(activity);
        StickerPackStore.addPack(pack);
        saveStickerPacks(StickerPackStore.getStickerPacks(), activity);
        String packName = pack.name;
        main.post(() -> {
            if (importListener != null) {
                importListener.onImportComplete(packName);
            }
        });
    }

    private static void writePack(JsonWriter writer, StickerPack pack) throws IOException {
        Uri tray = pack.getTrayImageUri();
        writer.beginObject();
        writer.name("identifier").value(pack.identifier);
        writer.name("name").value(pack.name);
        writer.name("publisher").value(pack.publisher);
        // A pack without a tray image is written as an empty string, which readPack turns back
        // into null.
        writer.name("tray_image_file").value(tray == null ? "" : tray.getLastPathSegment());
        writer.name("publisher_email").value(pack.publisherEmail);
        writer.name("publisher_website").value(pack.publisherWebsite);
        writer.name("privacy_policy_website").value(pack.privacyPolicyWebsite);
        writer.name("license_agreement_website").value(pack.licenseAgreementWebsite);
        writer.name("image_data_version").value(pack.imageDataVersion);
        writer.name("avoid_cache").value(pack.avoidCache);
        writer.name("whitelisted").value(pack.isWhitelisted());
        writer.name("stickers").beginArray();
        // Each slot is written in order, so the array index is the slot index readPack restores.
        for (Sticker sticker : pack.getStickerSlots()) {
            writer.value(sticker.getImageFileName());
        }
        writer.endArray();
        writer.endObject();
    }

    // The pack's images must already be in <filesDir>/<identifier>.
    private static StickerPack readPack(Map<String, Object> metadata, String identifier, Context context) {
        // Fields missing from the map become empty strings; avoid_cache and whitelisted are true
        // only when stored as the boolean true.
        StickerPack pack = new StickerPack(identifier, string(metadata, "name"), string(metadata, "publisher"), null,
                string(metadata, "publisher_email"), string(metadata, "publisher_website"),
                string(metadata, "privacy_policy_website"), string(metadata, "license_agreement_website"),
                string(metadata, "image_data_version"), Boolean.TRUE.equals(metadata.get("avoid_cache")),
                context, Boolean.TRUE.equals(metadata.get("whitelisted")));
        String tray = string(metadata, "tray_image_file");
        // The tray name is kept only when that file exists in the pack's folder; otherwise the
        // pack gets no tray image.
        pack.setTrayImageFile(!tray.isEmpty() && new File(pack.folder, tray).isFile() ? tray : null);
        // A record without a stickers array makes the loop below throw, which both callers catch.
        List<Object> stickers = (List<Object>) metadata.get("stickers");
        // Entries past MAX_STICKERS are dropped; an empty name or a missing file leaves that slot
        // as the new StickerPack made it.
        for (int i = 0; i < stickers.size() && i < StickerPack.MAX_STICKERS; i++) {
            String fileName = string(stickers.get(i));
            File file = new File(pack.folder, fileName);
            if (!fileName.isEmpty() && file.isFile()) {
                pack.getStickerSlots().set(i, new Sticker(file));
            }
        }
        return pack;
    }

    private static String string(Map<String, Object> metadata, String key) {
        return string(metadata.get(key));
    }

    private static String string(Object value) {
        // Missing keys and JSON nulls read as "", other values through toString.
        return value == null ? "" : value.toString();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // Copies until read reports the end of the stream; both streams stay open for the caller.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }
}
