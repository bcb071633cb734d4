/*
 * Keeps every sticker pack in one static list guarded by the class lock, filled from
 * BackupHelper's file on the first initialize call; lookups and deletions go through it, and a
 * deletion writes the list back.
 */
package zenrotro.stickermaker.utils;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import zenrotro.stickermaker.model.StickerPack;

// The packs in memory, loaded once from the app's files (BackupHelper's save).
public class StickerPackStore {

    private static final List<StickerPack> packs = new ArrayList<>();
    private static boolean loaded = false;

    public static synchronized void initialize(Context context) {
        // The flag makes loading happen once per process, so later calls keep packs added in
        // memory.
        if (!loaded) {
            packs.addAll(BackupHelper.loadStickerPacks(context));
            loaded = true;
        }
    }

    public static synchronized List<StickerPack> getStickerPacks() {
        // Returns the live list, not a copy, and does not load: before initialize it is empty.
        return packs;
    }

    public static synchronized StickerPack getStickerPack(String identifier, Context context) {
        initialize(context);
        for (StickerPack pack : packs) {
            if (pack.identifier.equals(identifier)) {
                return pack;
            }
        }
        return null;
    }

    public static synchronized void addPack(StickerPack pack) {
        packs.add(pack);
    }

    // Removes the pack with its folder and saves the remaining packs.
    public static synchronized void deleteStickerPack(String identifier, Context context) {
        StickerPack pack = getStickerPack(identifier, context);
        if (pack == null) {
            return;
        }
        packs.remove(pack);
        deleteFolder(pack.folder);
        BackupHelper.saveStickerPacks(packs, context);
    }

    /**
     * Children are deleted first because File.delete fails on a folder that is not empty.
     */
    static void deleteFolder(File folder) {
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteFolder(file);
            }
        }
        folder.delete();
    }
}
