package zenrotro.stickermaker.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static zenrotro.stickermaker.model.StickerPackTest.image;
import static zenrotro.stickermaker.model.StickerPackTest.pack;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import zenrotro.stickermaker.model.StickerPack;
import zenrotro.stickermaker.provider.StickerContentProvider;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PackStorageTest {

    private Activity activity;
    private StickerPack pack;

    @Before
    public void createPackWithThreeStickers() throws IOException {
        activity = Robolectric.buildActivity(Activity.class).create().get();
        StickerPackStore.initialize(activity);
        pack = pack(activity, "Cats");
        for (int i = 0; i < 3; i++) {
            pack.insertSticker(image(activity, 100 + i, 100), activity, i);
        }
        StickerPackStore.addPack(pack);
    }

    @Test
    public void savedPacksLoadBack() {
        BackupHelper.saveStickerPacks(StickerPackStore.getStickerPacks(), activity);
        StickerPack loaded = null;
        for (StickerPack p : BackupHelper.loadStickerPacks(activity)) {
            if (p.identifier.equals(pack.identifier)) loaded = p;
        }

        assertEquals("Cats", loaded.getName());
        assertEquals("Ann", loaded.getPublisher());
        assertEquals(3, loaded.getStickers().size());
        assertEquals(pack.getSticker(2).getImageFileName(), loaded.getSticker(2).getImageFileName());
    }

    @Test
    public void sharedZipImportsAsNewPackAndOtherFilesAreRefused() throws IOException {
        List<String> imported = new ArrayList<>();
        BackupHelper.setImportListener(imported::add);
        BackupHelper.sharePack(pack, activity);
        File zip = new File(activity.getFilesDir(), "Ann/Cats.zip");
        int before = StickerPackStore.getStickerPacks().size();

        BackupHelper.importPack(Uri.fromFile(zip), activity);
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singletonList("Cats"), imported);
        List<StickerPack> packs = StickerPackStore.getStickerPacks();
        StickerPack copy = packs.get(packs.size() - 1);
        assertNotEquals(pack.identifier, copy.identifier);
        assertEquals(3, copy.getStickers().size());
        assertTrue(new File(copy.getSticker(0).getUri().getPath()).exists());

        File text = new File(activity.getCacheDir(), "notes.zip");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("not a pack".getBytes());
        }
        BackupHelper.importPack(Uri.fromFile(text), activity);
        ShadowLooper.idleMainLooper();
        assertEquals(before + 1, StickerPackStore.getStickerPacks().size());
        assertEquals(1, imported.size());
        assertEquals("This file is not a sticker pack", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void providerAnswersWhatsAppsQueries() throws IOException {
        Robolectric.setupContentProvider(StickerContentProvider.class, StickerContentProvider.AUTHORITY);
        String base = "content://" + StickerContentProvider.AUTHORITY + "/";

        try (Cursor c = activity.getContentResolver().query(Uri.parse(base + "metadata/" + pack.identifier), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Cats", c.getString(c.getColumnIndexOrThrow("sticker_pack_name")));
            assertEquals("Ann", c.getString(c.getColumnIndexOrThrow("sticker_pack_publisher")));
        }
        try (Cursor c = activity.getContentResolver().query(Uri.parse(base + "metadata"), null, null, null, null)) {
            assertTrue(c.getCount() >= 1);
        }
        String first;
        try (Cursor c = activity.getContentResolver().query(Uri.parse(base + "stickers/" + pack.identifier), null, null, null, null)) {
            assertEquals(3, c.getCount());
            c.moveToFirst();
            first = c.getString(c.getColumnIndexOrThrow("sticker_file_name"));
            assertEquals(pack.getSticker(0).getImageFileName(), first);
        }
        Uri asset = Uri.parse(base + "stickers_asset/" + pack.identifier + "/" + first);
        try (AssetFileDescriptor file = activity.getContentResolver().openAssetFileDescriptor(asset, "r")) {
            assertTrue(file.getParcelFileDescriptor().getStatSize() > 0);
        }
    }

    @Test
    public void whitelistIsWhatWhatsAppAnswersAndIsKeptOnThePack() {
        assertFalse(StickerLoader.isStickerPackWhitelisted(activity, pack.identifier));

        Robolectric.setupContentProvider(WhitelistProvider.class, "com.whatsapp.w4b.provider.sticker_whitelist_check");
        assertTrue(StickerLoader.isStickerPackWhitelisted(activity, pack.identifier));
        assertTrue(pack.isWhitelisted());
    }

    public static class WhitelistProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"result"});
            boolean ours = StickerContentProvider.AUTHORITY.equals(uri.getQueryParameter("authority"))
                    && uri.getPath().equals("/is_whitelisted") && uri.getQueryParameter("identifier") != null;
            cursor.addRow(new Object[]{ours ? 1 : 0});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
