/*
 * Robolectric tests that drive the sticker app from its launch to the dashboard and then into a
 * pack's details screen, covering pack creation and editing, tray and sticker images through the
 * crop and editor screens, sharing, the share/edit/copy/move/delete options on a sticker, and
 * adding a pack to WhatsApp. Packs are seeded with pack() into the static StickerPackStore before
 * dashboard() launches the app, so adapter positions follow the order of creation. open() taps a
 * dashboard row and follow() plus settle() hand back the next activity once background image work
 * has reached the main thread. Results between activities are passed on by hand with
 * receiveResult. setUp and tearDown reset the store, permissions, preferences and premium state,
 * while Whitelist.added is a static flag the WhatsApp tests set.
 */
package zenrotro.stickermaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.google.android.material.textfield.TextInputLayout;
import com.zenrotro.stickermaker.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import zenrotro.stickermaker.AppStart;
import zenrotro.stickermaker.model.StickerPack;
import zenrotro.stickermaker.ui.guide.GuideView;
import zenrotro.stickermaker.utils.AppUtils;
import zenrotro.stickermaker.utils.StickerPackStore;

/** Pack details, sticker options and add to WhatsApp, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = StickerPackDetailsTest.AndroidMediaStore.class)
public class StickerPackDetailsTest {

    /**
     * The authority the app puts in its enable intent; the test asserts it and then queries
     * metadata and stickers under it, so it has to match the provider the app registers in this
     * build.
     */
    private static final String AUTHORITY = "com.zenrotro.stickermaker.MyStickerMakerCombineAppContentProviderTest";
    /**
     * Shared by every helper for the content resolver, the files and cache directories and the
     * default preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Fresco's default memory chunks are native code Android has and this host has not.
        Fresco.shutDown();
        // Fresco keeps static state across tests, so it is shut down first and each test starts
        // with a pipeline built from this config.
        Fresco.initialize(app, ImagePipelineConfig.newBuilder(app).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build());
        // The store is static; clearing it keeps packs from earlier tests from shifting the
        // positions that open(), slot() and pick() use.
        StickerPackStore.getStickerPacks().clear();
        // The user has granted storage access once.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Keeps the first-pack guides away; packDetails sets the flag back to true before it
        // launches the app.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("firstPack", false).apply();
    }

    @After
    public void tearDown() {
        // Premium is set from a static call in noWatermarkWithPremiumAndTheSetting; resetting it
        // keeps later tests' watermark checks from seeing it.
        AppUtils.setPremium(false);
    }

    @Test
    public void packDetails() throws Exception {
        // Written before dashboard() so the app sees it on launch and shows the guides for this
        // first pack.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("firstPack", true).apply();
        Activity dashboard = dashboard();
        dashboard.findViewById(R.id.fabCreatePack).performClick();
        AlertDialog create = latestDialog();
        type(create, R.id.newpackDialog_packName, "Cats");
        type(create, R.id.newpackDialog_packPublisher, "Ann");
        click(create, AlertDialog.BUTTON_POSITIVE);
        // Confirming the dialog opens the new pack's details; the store was cleared, so the pack
        // is at index 0.
        Activity details = follow(dashboard);
        StickerPack pack = StickerPackStore.getStickerPacks().get(0);
        assertEquals("Cats", text(details, R.id.pack_name));
        assertEquals("Ann", text(details, R.id.author));
        // The pack gets a tray image file on disk as soon as it is created.
        assertTrue(new File(pack.getTrayImageUri().getPath()).isFile());
        // A new pack has no stickers, yet it shows three slots, each with an empty file name.
        for (int i = 0; i < 3; i++) {
            assertEquals("", pack.getSticker(i).getImageFileName());
            assertTrue(slot(details, i).isShown());
        }

        // The first-pack guides: the tray, then the slots; each goes on a tap, then never again.
        AppStart.screenshot(details, "pack-guide");
        // The first tap removes the tray guide and the second removes the slot guide, so none is
        // left.
        tap(guide(details));
        tap(guide(details));
        assertNull(guide(details));
        details.finish();
        // Reopening after finish shows whether the guides come back; they don't.
        details = open(dashboard, 0);
        assertNull(guide(details));

        details.findViewById(R.id.edit_stickerpack).performClick();
        AlertDialog edit = latestDialog();
        // The name is too long, so the positive button is disabled and the field shows an error;
        // the shorter name below clears both.
        type(edit, R.id.newpackDialog_packName, "A name that is far too long for a pack");
        assertFalse(edit.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        assertTrue(((TextInputLayout) edit.findViewById(R.id.newpackDialog_packName)).isErrorEnabled());
        type(edit, R.id.newpackDialog_packName, "Dogs");
        click(edit, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Dogs", text(details, R.id.pack_name));
        // The rename is written to sticker_packs.json in the files directory, checked here as the
        // quoted JSON string.
        assertTrue(new String(Files.readAllBytes(new File(app.getFilesDir(), "sticker_packs.json").toPath())).contains("\"Dogs\""));

        details.findViewById(R.id.edit_stickericon).performClick();
        cropAndEdit(details, Color.BLUE);
        Bitmap tray = BitmapFactory.decodeFile(pack.getTrayImageUri().getPath());
        // The editor returns a 400px circle of radius 150 centred at 200; scaled to the 96px tray,
        // the centre (48,48) still falls inside the circle, so it is blue.
        assertEquals(96, tray.getWidth());
        assertEquals(Color.BLUE, tray.getPixel(48, 48));
        screenshot(details, "pack-details");
        // without storage access the tray changes all the same, no sticker is added, and access is asked for
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        details.findViewById(R.id.edit_stickericon).performClick();
        cropAndEdit(details, Color.RED);
        // Red replaces blue even with permissions denied, while slot 0 stays empty; the last
        // request asks for both storage permissions, with WRITE second.
        assertEquals(Color.RED, BitmapFactory.decodeFile(pack.getTrayImageUri().getPath()).getPixel(48, 48));
        assertEquals("", pack.getSticker(0).getImageFileName());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(details).getLastRequestedPermission().requestedPermissions[1]);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // With no WhatsApp activity registered, sharing shows the no-WhatsApp dialog, whose
        // positive button opens the store page.
        shadowOf(details).clickMenuItem(R.id.action_sharePack);
        AlertDialog prompt = latestDialog();
        assertEquals(app.getString(R.string.no_whatsapp_title), shadowOf(prompt).getTitle());
        click(prompt, AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.whatsapp", shadowOf(app).getNextStartedActivity().getDataString());
        // Once WhatsApp is registered, the share intent goes straight to its package with a zip
        // named after the publisher and the current pack name, here Ann/Dogs.zip.
        installWhatsApp();
        shadowOf(details).clickMenuItem(R.id.action_sharePack);
        Intent send = shadowOf(app).getNextStartedActivity();
        assertEquals("com.whatsapp", send.getPackage());
        Uri zip = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(zip.getPath().endsWith("/Ann/Dogs.zip"));

        // Deleting the last pack empties the store and the list and shows the empty layout.
        deletePack(dashboard, details);
        assertTrue(StickerPackStore.getStickerPacks().isEmpty());
        assertEquals(0, ((RecyclerView) dashboard.findViewById(R.id.sticker_pack_list)).getAdapter().getItemCount());
        assertTrue(dashboard.findViewById(R.id.emptyLayout).isShown());
    }

    @Test
    public void stickerOptions() throws Exception {
        // Cats is added first, so it is at dashboard position 0 and Dogs at 1.
        StickerPack cats = pack("Cats", 1);
        StickerPack dogs = pack("Dogs", 1);
        Activity dashboard = dashboard();
        Activity details = open(dashboard, 0);
        // Slot 2 is empty, so tapping it starts the crop flow; the count goes from 1 to 2 and slot
        // 2 gets a file name.
        slot(details, 2).performClick();
        cropAndEdit(details, Color.RED);
        assertEquals(2, cats.getStickers().size());
        String added = cats.getSticker(2).getImageFileName();
        assertNotEquals("", added);
        screenshot(details, "sticker-added");

        // The shared image has white corners, a red centre within WebP loss, and the watermark.
        Bitmap shared = sharedSticker(details, 2);
        assertEquals(Color.WHITE, shared.getPixel(0, 0));
        assertNear(Color.RED, shared.getPixel(256, 256));
        assertTrue(watermarked(shared));

        slot(details, 2).performClick();
        // Edit opens the editor on the sticker's current file; returning a green image gives a new
        // file name but leaves the count at 2.
        option(R.id.stickerDialog_edit);
        Intent editor = shadowOf(details).getNextStartedActivityForResult().intent;
        assertEquals(cats.getSticker(2).getUri().toString(), editor.getStringExtra("resultUri"));
        shadowOf(details).receiveResult(editor, Activity.RESULT_OK, new Intent().setData(image(Color.GREEN)));
        assertNotEquals(added, cats.getSticker(2).getImageFileName());
        assertNear(Color.GREEN, BitmapFactory.decodeFile(cats.getSticker(2).getUri().getPath()).getPixel(256, 256));
        assertEquals(2, cats.getStickers().size());

        slot(details, 2).performClick();
        option(R.id.stickerDialog_copy);
        // In the copy dialog, position 1 is Dogs, whose count goes to 2; position 0 below is Cats
        // itself, so the copy list includes the current pack.
        pick(1);
        assertEquals(2, dogs.getStickers().size());
        slot(details, 2).performClick();
        option(R.id.stickerDialog_copy);
        pick(0);
        assertEquals(3, cats.getStickers().size());
        assertEquals(app.getString(R.string.sticker_copy_success), toast());

        slot(details, 2).performClick();
        option(R.id.stickerDialog_move);
        // In the move dialog, position 0 is Dogs: Cats goes from 3 to 2 and Dogs from 2 to 3, so
        // the move list leaves the current pack out.
        pick(0);
        assertEquals(2, cats.getStickers().size());
        assertEquals("", cats.getSticker(2).getImageFileName());
        assertEquals(3, dogs.getStickers().size());

        slot(details, 0).performClick();
        option(R.id.stickerDialog_delete);
        // Confirming the delete takes Cats from 2 to 1 and empties slot 0.
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, cats.getStickers().size());
        assertEquals("", cats.getSticker(0).getImageFileName());
        assertEquals(app.getString(R.string.delete_sticker_success), toast());
    }

    @Test
    public void addToWhatsApp() throws Exception {
        pack("Two", 2);
        StickerPack three = pack("Three", 3);
        Activity dashboard = dashboard();
        // Position 1 is Three, which has enough stickers; without WhatsApp even that shows the
        // no-WhatsApp dialog.
        Activity details = open(dashboard, 1);
        details.findViewById(R.id.add_to_whatsapp_button).performClick();
        assertEquals(app.getString(R.string.no_whatsapp_title), shadowOf(latestDialog()).getTitle());

        installWhatsApp();
        details.finish();
        details = open(dashboard, 0);
        details.findViewById(R.id.add_to_whatsapp_button).performClick();
        // Two has only two stickers, so the minimum-sticker warning comes up in place of the
        // enable intent.
        assertEquals(app.getString(R.string.minSticker_warning), shadowOf(latestDialog()).getMessage());
        details.finish();
        details = open(dashboard, 1);
        details.findViewById(R.id.add_to_whatsapp_button).performClick();
        // For Three the app starts the enable intent for a result, carrying its id, authority and
        // name.
        Intent enable = shadowOf(details).getNextStartedActivityForResult().intent;
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", enable.getAction());
        assertEquals(three.identifier, enable.getStringExtra("sticker_pack_id"));
        assertEquals(AUTHORITY, enable.getStringExtra("sticker_pack_authority"));
        assertEquals("Three", enable.getStringExtra("sticker_pack_name"));

        // What WhatsApp reads for the pack it was asked to add.
        String base = "content://" + enable.getStringExtra("sticker_pack_authority") + "/";
        ContentResolver resolver = app.getContentResolver();
        try (Cursor metadata = resolver.query(Uri.parse(base + "metadata/" + three.identifier), null, null, null, null);
             Cursor stickers = resolver.query(Uri.parse(base + "stickers/" + three.identifier), null, null, null, null)) {
            metadata.moveToFirst();
            assertEquals("Three", metadata.getString(metadata.getColumnIndexOrThrow("sticker_pack_name")));
            // Three stickers were inserted by pack(), so the stickers cursor has three rows; its
            // first column is read as the sticker's file name.
            assertEquals(3, stickers.getCount());
            stickers.moveToFirst();
            String asset = base + "stickers_asset/" + three.identifier + "/";
            // The tray is served at 96px wide and each sticker at 512px, read through the same
            // asset URIs WhatsApp would open.
            assertEquals(96, read(asset + metadata.getString(metadata.getColumnIndexOrThrow("sticker_pack_icon"))).getWidth());
            assertEquals(512, read(asset + stickers.getString(0)).getWidth());
        }

        // Set before the provider is created so its query reports the pack as added.
        Whitelist.added = true;
        Robolectric.buildContentProvider(Whitelist.class).create("com.whatsapp.provider.sticker_whitelist_check");
        details.finish();
        details = open(dashboard, 1);
        // For a pack WhatsApp reports as added, the add button is hidden and the already-added
        // text opens a bottom sheet.
        assertFalse(details.findViewById(R.id.add_to_whatsapp_button).isShown());
        details.findViewById(R.id.already_added_text).performClick();
        screenshot(details, "pack-added");
        assertTrue(details.findViewById(R.id.bottom_sheet_button).isShown());
    }

    @Test
    public void aPackOnWhatsAppKeepsThreeStickers() throws Exception {
        // Three is at position 0, the pack on WhatsApp, and Other with no stickers at 1.
        pack("Three", 3);
        pack("Other", 0);
        installWhatsApp();
        Whitelist.added = true;
        Robolectric.buildContentProvider(Whitelist.class).create("com.whatsapp.provider.sticker_whitelist_check");
        Activity details = open(dashboard(), 0);
        slot(details, 0).performClick();
        option(R.id.stickerDialog_delete);
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        // Deleting from a pack on WhatsApp that has three stickers is refused with a dialog.
        assertEquals(app.getString(R.string.minSticker_added), shadowOf(latestDialog()).getMessage());
        slot(details, 0).performClick();
        option(R.id.stickerDialog_move);
        // Other is the only pack in the move list; moving is refused too, and both counts stay at
        // 3 and 0.
        pick(0);
        assertEquals(app.getString(R.string.minSticker_added_move), shadowOf(latestDialog()).getMessage());
        assertEquals(3, StickerPackStore.getStickerPacks().get(0).getStickers().size());
        assertEquals(0, StickerPackStore.getStickerPacks().get(1).getStickers().size());
    }

    @Test
    public void moveNeedsAnotherPackWithRoom() throws Exception {
        StickerPack full = pack("Full", 30);
        StickerPack cats = pack("Cats", 1);
        Activity dashboard = dashboard();
        Activity details = open(dashboard, 1);
        slot(details, 0).performClick();
        option(R.id.stickerDialog_move);
        // Full holds 30 stickers, so moving into it only shows the full-pack toast and neither
        // count changes.
        pick(0);
        assertEquals(app.getString(R.string.stickerpack_full), toast());
        assertEquals(30, full.getStickers().size());
        assertEquals(1, cats.getStickers().size());

        details.finish();
        details = open(dashboard, 0);
        // Once Full is deleted, Cats moves to position 0 and is the only pack, so move shows the
        // one-pack dialog.
        deletePack(dashboard, details);
        details = open(dashboard, 0);
        slot(details, 0).performClick();
        option(R.id.stickerDialog_move);
        assertEquals(app.getString(R.string.onePack_move), shadowOf(latestDialog()).getMessage());
        assertEquals(1, cats.getStickers().size());
    }

    @Test
    public void noWatermarkWithPremiumAndTheSetting() throws Exception {
        pack("Cats", 1);
        Activity dashboard = dashboard();
        // Premium, then the setting that removes the watermark (SettingsActivity allows it only then).
        AppUtils.setPremium(true);
        // Both are set after the dashboard is open but before the details screen and the share.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("watermark", true).apply();
        Bitmap shared = sharedSticker(open(dashboard, 0), 0);
        assertFalse(watermarked(shared));
        assertEquals(Color.WHITE, shared.getPixel(0, 0));
    }

    /** Reads the image as Android's MediaStore does; Robolectric's answers a blank 100x100 bitmap. */
    @Implements(MediaStore.Images.Media.class)
    public static class AndroidMediaStore {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            // Decodes whatever the resolver opens; BitmapFactory gives null for bytes it cannot
            // decode.
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /** WhatsApp's whitelist check: answers whether it has added a pack. */
    public static class Whitelist extends ContentProvider {
        /**
         * Static, so a test sets it before Robolectric creates the provider and every query reads
         * its current value.
         */
        static boolean added;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One row with a single result column, 1 when added and 0 otherwise, whatever the URI
            // or arguments.
            MatrixCursor cursor = new MatrixCursor(new String[]{"result"});
            cursor.addRow(new Object[]{added ? 1 : 0});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The remaining operations do nothing; the check only queries.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private Bitmap read(String uri) throws IOException {
        // Opens the asset through the content resolver, as a reader of the provider would, and
        // decodes it to check its size.
        try (AssetFileDescriptor file = app.getContentResolver().openAssetFileDescriptor(Uri.parse(uri), "r");
             InputStream in = file.createInputStream()) {
            return BitmapFactory.decodeStream(in);
        }
    }

    private void installWhatsApp() {
        // Until this runs no WhatsApp activity resolves, and the app takes its no-WhatsApp path.
        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.StickerPackActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(whatsapp);
        IntentFilter filter = new IntentFilter("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
        // Activities resolved for implicit intents need the default category, otherwise the enable
        // intent would not match this filter.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(whatsapp, filter);
    }

    // A pack made beforehand: a yellow tray icon and n copies of a yellow sticker.
    private StickerPack pack(String name, int stickers) throws IOException {
        // One image serves as the tray and as every sticker; each insertSticker call puts it at
        // index i.
        Uri image = image(Color.YELLOW);
        StickerPack pack = new StickerPack(UUID.randomUUID().toString(), name, "Bob", image, "", "", "", "", "1",
                false, app, false);
        for (int i = 0; i < stickers; i++) {
            pack.insertSticker(image, app, i);
        }
        // Appended to the store, so the order of pack() calls sets dashboard positions; this must
        // happen before dashboard() launches the app.
        StickerPackStore.addPack(pack);
        return pack;
    }

    // A circle on a transparent square, as a PNG.
    private Uri image(int color) throws IOException {
        // A 400x400 square with a circle of radius 150 at its centre leaves the corners
        // transparent and colours the centre, which the pixel checks rely on.
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColor(color);
        new Canvas(bitmap).drawCircle(200, 200, 150, paint);
        // A random name in the cache directory keeps each image its own file.
        File file = new File(app.getCacheDir(), UUID.randomUUID() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private static Activity dashboard() throws Exception {
        // Each activity started along the way is followed, with time idled first, until the
        // dashboard is in front.
        Activity activity = AppStart.launch();
        while (!(activity instanceof DashboardActivity)) {
            AppStart.idle(Duration.ofMillis(3600));
            activity = AppStart.follow(activity);
        }
        return activity;
    }

    private static Activity open(Activity dashboard, int position) throws Exception {
        // Idling lets the list lay out; findViewHolderForAdapterPosition gives null for a row that
        // is not laid out.
        AppStart.idle(Duration.ofMillis(100));
        ((RecyclerView) dashboard.findViewById(R.id.sticker_pack_list)).findViewHolderForAdapterPosition(position)
                .itemView.performClick();
        return follow(dashboard);
    }

    private static Activity follow(Activity from) throws Exception {
        // Idles so the click can start the next activity, follows it, then waits out its
        // background image loading.
        AppStart.idle(Duration.ofMillis(100));
        Activity next = AppStart.follow(from);
        settle();
        return next;
    }

    // Lets Fresco's and AsyncTask's threads hand their results to the main thread.
    private static void settle() throws InterruptedException {
        // Five rounds of a 200ms real sleep plus 200ms of idled looper time: the sleep lets worker
        // threads run, and the idle runs what they posted.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(200);
            AppStart.idle(Duration.ofMillis(200));
        }
    }

    // Deletes the pack from its menu; the dashboard gets the result.
    private static void deletePack(Activity dashboard, Activity details) {
        // Confirming the delete finishes details; its result is then delivered by hand, because
        // the dashboard only updates its list in its result handler.
        shadowOf(details).clickMenuItem(R.id.action_deletePack);
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(details.isFinishing());
        // The request intent names the details activity so the shadow can match the request the
        // dashboard made when it opened details.
        shadowOf(dashboard).receiveResult(new Intent(dashboard, StickerPackDetailsActivity.class),
                shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
    }

    // Fresco fades a loaded image in from its first draw; a second draw shows it.
    private static void screenshot(Activity activity, String name) throws Exception {
        settle();
        AppStart.screenshot(activity, name);
        settle();
        AppStart.screenshot(activity, name);
    }

    /**
     * Idles so the sticker grid lays out before a holder is looked up by position.
     */
    private static View slot(Activity details, int position) {
        AppStart.idle(Duration.ofMillis(100));
        return ((RecyclerView) details.findViewById(R.id.sticker_list)).findViewHolderForAdapterPosition(position).itemView;
    }

    // Crop screen (the picked image), then the editor, which returns the PNG it saved.
    private void cropAndEdit(Activity details, int color) throws Exception {
        // The details screen started the crop screen for a result; it is started here from that
        // intent, and its own picker request gets a magenta image.
        Intent cropIntent = shadowOf(details).getNextStartedActivityForResult().intent;
        Activity crop = AppStart.start(cropIntent);
        Intent picker = shadowOf(crop).getNextStartedActivityForResult().intent;
        shadowOf(crop).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(image(Color.MAGENTA)));
        shadowOf(crop).clickMenuItem(2); // Done
        // The crop screen's result goes back to details, which then starts the editor on a file it
        // has already written.
        shadowOf(details).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        Intent editor = shadowOf(details).getNextStartedActivityForResult().intent;
        assertTrue(new File(Uri.parse(editor.getStringExtra("resultUri")).getPath()).isFile());
        // The editor's colour differs from the magenta pick, so the colour checks show that the
        // editor's output is what is kept.
        shadowOf(details).receiveResult(editor, Activity.RESULT_OK, new Intent().setData(image(color)));
    }

    private Bitmap sharedSticker(Activity details, int position) throws IOException {
        slot(details, position).performClick();
        option(R.id.stickerDialog_share);
        // Share starts a chooser for a result; the send intent inside it holds the sticker's
        // stream.
        Intent send = shadowOf(details).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        return AndroidMediaStore.getBitmap(app.getContentResolver(), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    // The app's name is written at the lower left, outside the sticker's circle.
    private static boolean watermarked(Bitmap bitmap) {
        // Any pixel other than white in the 64x60 area from x 16 and y 390 counts as the
        // watermark.
        for (int x = 16; x < 80; x++) {
            for (int y = 390; y < 450; y++) {
                if (bitmap.getPixel(x, y) != Color.WHITE) {
                    return true;
                }
            }
        }
        return false;
    }

    // WebP is lossy: each channel within a few steps.
    private static void assertNear(int expected, int actual) {
        // Shifts 0, 8, 16 and 24 compare blue, green, red and alpha; for example 0xFFFF0000
        // against 0xFFFA0302 differ by 2, 3, 5 and 0, all under 8, so it passes.
        for (int shift = 0; shift < 32; shift += 8) {
            assertTrue(Integer.toHexString(actual), Math.abs((expected >> shift & 0xff) - (actual >> shift & 0xff)) < 8);
        }
    }

    private static void option(int id) {
        // Clicks the option in the sticker dialog, then idles so its effects run.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        AppStart.idle(Duration.ofMillis(100));
    }

    // Taps a pack in the copy / move dialog.
    private static void pick(int position) {
        RecyclerView packs = ShadowDialog.getLatestDialog().findViewById(R.id.copy_stickerpack_list);
        packs.findViewHolderForAdapterPosition(position).itemView.performClick();
        AppStart.idle(Duration.ofMillis(100));
    }

    private static AlertDialog latestDialog() {
        // Fails with a ClassCastException if the latest dialog is not an AlertDialog.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        AppStart.idle(Duration.ofMillis(100));
    }

    private static void type(AlertDialog dialog, int field, String text) {
        ((TextInputLayout) dialog.findViewById(field)).getEditText().setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String toast() {
        ViewGroup view = (ViewGroup) ShadowToast.getLatestToast().getView();
        // The message is read from the last child of the toast's view.
        return ((TextView) view.getChildAt(view.getChildCount() - 1)).getText().toString();
    }

    private static View guide(Activity activity) {
        // Guides are looked for only among the direct children of the decor view; null means none
        // is shown.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof GuideView) {
                return decor.getChildAt(i);
            }
        }
        return null;
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at (10,10) with the same time make one tap, sent straight to the view.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        AppStart.idle(Duration.ofMillis(100));
    }
}
