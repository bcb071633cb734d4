/*
 * Runs the app from its start under Robolectric, through AppStart. It covers the splash with its
 * theme and purchase checks, the dashboard's pack list, search, drawer and back handling, import
 * by VIEW and SEND intents, packs kept across a restart, the new-pack dialog's limits and the
 * expired-subscription dialog. newProcess() runs before each test and again inside one test,
 * resetting the static pack store and premium flags. The helpers share the field started: open()
 * records the details intent it starts, and back() hands that screen's result back to the
 * dashboard, so each back must follow its own open or newPack. waitFor() lets work done on
 * background threads reach the main thread.
 */
package zenrotro.stickermaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zenrotro.stickermaker.model.StickerPackTest.image;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.MuteThisAdListener;
import com.google.android.gms.ads.MuteThisAdReason;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.internal.play_billing.zzd;
import com.google.android.material.textfield.TextInputLayout;
import com.zenrotro.stickermaker.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import zenrotro.stickermaker.AppStart;
import zenrotro.stickermaker.adapter.DashboardAdapter;
import zenrotro.stickermaker.model.StickerPack;
import zenrotro.stickermaker.model.StickerPackTest;
import zenrotro.stickermaker.utils.AppUtils;
import zenrotro.stickermaker.utils.BackupHelper;
import zenrotro.stickermaker.utils.StickerPackStore;

/** Splash, dashboard, drawer, import and backup, run from the app's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashboardActivityTest {

    /**
     * The permission the import screen asks for before it reads a shared zip.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same default preferences the app reads, so values written here are what the splash sees.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Set by each open() call and read by back() to route the details screen's result, so it
     * always refers to the most recent open.
     */
    private Intent started;

    // What a new process holds: no packs in memory, premium off.
    @Before
    public void newProcess() throws Exception {
        // loaded is a private static flag of StickerPackStore; clearing it makes the store act as
        // not yet loaded, as at a cold start.
        Field loaded = StickerPackStore.class.getDeclaredField("loaded");
        loaded.setAccessible(true);
        loaded.setBoolean(null, false);
        // Empties the shared list, so no pack from an earlier test or start remains.
        StickerPackStore.getStickerPacks().clear();
        AppUtils.setPremium(false);
        AppUtils.subscriptionExpired = false;
    }

    @Test
    public void splashAppliesThemeResetsUnverifiedPurchaseAndOpensDashboardAfter3500ms() throws Exception {
        // A subscription flag with an order id that UnpaidStore does not list, plus watermark set
        // to true; the splash is expected to clear both.
        prefs.edit().putString("theme", "3").putBoolean("subscriptionPurchase", true)
                .putString("orderID", "GPA.1").putBoolean("watermark", true).apply();
        // This must come before launch, so the billing connection the splash opens binds to
        // UnpaidStore.
        installUnpaidStore();

        Activity splash = AppStart.launch();
        // The first splash starts another SplashActivity, and by then the saved night mode has
        // been applied.
        Activity themed = AppStart.follow(splash);
        assertEquals(SplashActivity.class, themed.getClass());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // The purchase check runs in the background; watermark turning false shows that the
        // unverified purchase was reset.
        waitFor(() -> !prefs.getBoolean("watermark", true));
        // After 3400 ms of clock time nothing has been started; 100 ms more makes 3500, and the
        // dashboard is started then.
        AppStart.idle(Duration.ofMillis(3400));
        assertNull(shadowOf(themed).peekNextStartedActivity());
        AppStart.idle(Duration.ofMillis(100));
        Activity dashboard = AppStart.follow(themed);

        assertEquals(DashboardActivity.class, dashboard.getClass());
        assertFalse(AppUtils.isPremium());
        assertFalse(prefs.getBoolean("watermark", true));
        assertFalse(prefs.getBoolean("subscriptionPurchase", true));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void dashboardListsCreatedPacksSearchesOpensAndDropsDeletedOnes() throws Exception {
        DashboardActivity d = dashboard();
        // With no packs, the empty layout is shown.
        assertEquals(View.VISIBLE, d.findViewById(R.id.emptyLayout).getVisibility());

        Activity cats = newPack(d, "Cats", "Ann");
        assertEquals("Cats", text(cats.findViewById(R.id.pack_name)));
        // Stickers are inserted straight into the store's pack object, so eight are present
        // without going through the editor.
        for (int i = 0; i < 8; i++) {
            pack("Cats").insertSticker(image(cats, 100 + i, 100), cats, i);
        }
        back(d, cats);
        // back() after each create lets the dashboard reload before the next pack is made.
        back(d, newPack(d, "Dogs", "Bob"));
        RecyclerView list = d.findViewById(R.id.sticker_pack_list);
        assertEquals(2, list.getAdapter().getItemCount());
        View catsRow = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Ann", text(catsRow.findViewById(R.id.sticker_pack_publisher)));
        // the count names the stickers beyond the previews that fit
        int previews = ((ViewGroup) catsRow.findViewById(R.id.sticker_packs_list_item_image_list)).getChildCount();
        assertTrue(previews > 0);
        assertEquals("+" + (8 - previews), text(catsRow.findViewById(R.id.plus_stickers)));
        // Creating a pack also writes its tray image to a file.
        assertTrue(new File(pack("Cats").getTrayImageUri().getPath()).isFile());

        SearchView search = d.findViewById(R.id.menu_search);
        // Expanding the search view and submitting the query starts the filter, which finishes in
        // the background, so the row count is awaited.
        search.setIconified(false);
        search.setQuery("dog", true);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // SearchView's close button clears the query text when there is any. The second click acts
        // on the now empty field, and together they bring back both rows.
        search.findViewById(androidx.appcompat.R.id.search_close_btn).performClick();
        search.findViewById(androidx.appcompat.R.id.search_close_btn).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        AppStart.idle(Duration.ofMillis(100));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Activity dogs = open(d);
        assertEquals("Dogs", text(dogs.findViewById(R.id.pack_name)));
        // Delete asks for confirmation, and the positive button confirms it.
        shadowOf(dogs).clickMenuItem(R.id.action_deletePack);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppStart.idle(Duration.ZERO);
        // Only after back() and the reload does the list drop the deleted pack, leaving Cats
        // alone.
        back(d, dogs);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Cats", text(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sticker_pack_title)));
    }

    @Test
    public void drawerItemsOpenWhatTheyNameAndBackClosesDrawerThenImportSheet() throws Exception {
        DashboardActivity d = dashboard();
        DrawerLayout drawer = d.findViewById(R.id.mDrawerLayout);
        Toolbar toolbar = d.findViewById(R.id.toolbar);
        // The drawer toggle is found by type as the toolbar's ImageButton child, and every such
        // child is clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        slide(d);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // The first back closes the open drawer and leaves the activity running.
        d.onBackPressed();
        slide(d);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(d.isFinishing());

        // select() picks a drawer item and returns the intent it started: the premium, how-to and
        // settings items name activities, while the store items carry market URIs.
        assertEquals(PremiumActivity.class.getName(), select(d, R.id.menu_premium).getComponent().getClassName());
        assertEquals("market://search?q=pub:Zenrotro", select(d, R.id.menu_findmoreapps).getDataString());
        assertEquals("market://details?id=" + d.getPackageName(), select(d, R.id.menu_rateapp).getDataString());
        // Share goes through a chooser, so the text to share sits in the chooser's EXTRA_INTENT
        // and ends with the app's store link.
        Intent share = select(d, R.id.menu_shareapp).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + d.getPackageName()));
        assertEquals(WalkthroughActivity.class.getName(), select(d, R.id.menu_howto).getComponent().getClassName());
        assertEquals(SettingsActivity.class.getName(), select(d, R.id.menu_config).getComponent().getClassName());
        // Import starts no activity; it opens the import sheet over the dashboard instead.
        assertNull(select(d, R.id.menu_import));
        // The sheet animates in for a second before its button can be clicked.
        AppStart.idle(Duration.ofSeconds(1));
        d.findViewById(R.id.import_sheet_button).performClick();
        // The sheet's button opens the system downloads screen.
        assertEquals("android.intent.action.VIEW_DOWNLOADS", shadowOf(d).getNextStartedActivity().getAction());
        // Back is handled in layers: the first press closes the sheet (its button is gone and the
        // activity lives), and only the next one finishes the dashboard.
        d.onBackPressed();
        AppStart.idle(Duration.ofSeconds(1));
        assertNull(d.findViewById(R.id.import_sheet_button));
        assertFalse(d.isFinishing());
        d.onBackPressed();
        assertTrue(d.isFinishing());
    }

    @Test
    public void packZipSharedByViewOrSendIsImportedAndTheDashboardReloads() throws Exception {
        DashboardActivity d = dashboard();
        back(d, newPack(d, "Cats", "Ann"));
        for (int i = 0; i < 3; i++) {
            pack("Cats").insertSticker(image(d, 100, 100 + i), d, i);
        }
        // sharePack writes the pack as a zip under the files dir, at publisher/name.zip, and both
        // deliveries below import that zip.
        BackupHelper.sharePack(pack("Cats"), d);
        File zip = new File(d.getFilesDir(), "Ann/Cats.zip");

        // deliver() resolves the manifest's filter for a VIEW of application/zip, and the import
        // activity it starts asks for storage first.
        Activity viewed = deliver(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(zip), "application/zip"));
        assertEquals(STORAGE, shadowOf(viewed).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(STORAGE);
        // The grant is fed back as the system would report it. The import then shows the success
        // toast, finishes, and starts a dashboard whose list holds the original pack plus the
        // imported one.
        viewed.onRequestPermissionsResult(52, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        AppStart.idle(Duration.ZERO);
        assertEquals(app.getString(R.string.imported_pack_success), toast());
        assertTrue(viewed.isFinishing());
        RecyclerView list = AppStart.follow(viewed).findViewById(R.id.sticker_pack_list);
        assertEquals(2, list.getAdapter().getItemCount());

        // SEND carries a content URI from the app's FileProvider instead of a file URI. Storage is
        // already granted, so this import runs with no permission step.
        Uri shared = FileProvider.getUriForFile(app, "zenrotro.stickermaker.fileprovider", zip);
        Activity sent = deliver(new Intent(Intent.ACTION_SEND).setType("application/zip").putExtra(Intent.EXTRA_STREAM, shared));
        AppStart.idle(Duration.ZERO);
        assertEquals(app.getString(R.string.imported_pack_success), toast());
        list = AppStart.follow(sent).findViewById(R.id.sticker_pack_list);
        assertEquals(3, list.getAdapter().getItemCount());
        // The third pack (index 2) is the second import, and it carries all three stickers.
        assertEquals(3, StickerPackStore.getStickerPacks().get(2).getStickers().size());
    }

    @Test
    public void packsSavedOnPauseComeBackOnTheNextStart() throws Exception {
        DashboardActivity d = dashboard();
        back(d, newPack(d, "Cats", "Ann"));
        // Pausing the dashboard saves the packs. newProcess then drops them from memory, so the
        // Cats row can only come from what was saved.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(d);

        newProcess();
        RecyclerView list = dashboard().findViewById(R.id.sticker_pack_list);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Cats", text(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sticker_pack_title)));
    }

    @Test
    public void importWithoutStoragePermissionOrOfANonPackFileChangesNothing() throws Exception {
        // Only the providers are installed here; no launcher or splash runs.
        AppStart.installProviders();
        // The file has a zip name but plain text content, so it is not a pack archive.
        File notes = new File(app.getCacheDir(), "notes.zip");
        try (FileOutputStream out = new FileOutputStream(notes)) {
            out.write("not a pack".getBytes());
        }
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(notes), "application/zip");

        Activity refused = deliver(view);
        // When storage is denied, a warning toast shows and nothing is imported.
        refused.onRequestPermissionsResult(52, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.warning_permission_import), toast());

        // With storage granted in advance, the second activity imports without asking. Parsing
        // fails, and the error arrives as a plain toast (read as text, unlike the styled toasts
        // read by toast()). The activity stays open and the store stays empty.
        shadowOf(app).grantPermissions(STORAGE);
        Activity other = deliver(new Intent(view));
        AppStart.idle(Duration.ZERO);
        assertEquals(app.getString(R.string.import_pack_error), ShadowToast.getTextOfLatestToast());
        assertFalse(other.isFinishing());
        assertTrue(StickerPackStore.getStickerPacks().isEmpty());
    }

    @Test
    public void createStaysOffUntilNameAndPublisherHaveOneTo30Characters() throws Exception {
        AppStart.installProviders();
        // The dashboard is started directly, without the splash.
        Activity d = AppStart.start(new Intent(app, DashboardActivity.class));
        d.findViewById(R.id.fabCreatePack).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View create = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        TextInputLayout name = dialog.findViewById(R.id.newpackDialog_packName);
        TextInputLayout publisher = dialog.findViewById(R.id.newpackDialog_packPublisher);
        String thirty = "123456789012345678901234567890";
        // With both fields empty, create starts disabled.
        assertFalse(create.isEnabled());

        name.getEditText().setText(thirty);
        // Text made only of spaces counts as missing, so create stays disabled.
        publisher.getEditText().setText("   ");
        assertFalse(create.isEnabled());
        // 30 characters is still allowed: with both fields at 30, create is enabled.
        publisher.getEditText().setText(thirty);
        assertTrue(create.isEnabled());
        // At 31 characters create turns off and that field shows the error. Shortening the name
        // clears its error, and the over-long publisher then gets its own.
        name.getEditText().setText(thirty + "1");
        assertFalse(create.isEnabled());
        assertEquals(app.getString(R.string.moreThan30char), name.getError());
        name.getEditText().setText("Cats");
        publisher.getEditText().setText(thirty + "1");
        assertFalse(create.isEnabled());
        assertNull(name.getError());
        assertEquals(app.getString(R.string.moreThan30char), publisher.getError());
    }

    @Test
    public void searchKeepsPacksWhoseNameHasTheQueryAndDropsAdsUntilCleared() throws Exception {
        StickerPack cats = StickerPackTest.pack(app, "Funny cats");
        StickerPack dogs = StickerPackTest.pack(app, "Dogs");
        UnifiedNativeAd ad = new FakeAd();
        List<Object> items = new ArrayList<>(Arrays.asList(cats, ad, dogs));
        // The adapter filters the very list it was given, so items is checked directly after each
        // filter.
        DashboardAdapter adapter = new DashboardAdapter(items, null, pack -> { }, app);

        // "  CAT " matches "Funny cats" once it is trimmed and compared without regard to case, as
        // a part of the name; the ad and Dogs are dropped.
        filter(adapter, "  CAT ");
        assertEquals(Collections.singletonList(cats), items);
        // A null query restores the full list in its original order, ad included; the ad is back
        // at position 1, with view type 1.
        filter(adapter, null);
        assertEquals(Arrays.asList(cats, ad, dogs), items);
        assertEquals(1, adapter.getItemViewType(1));
    }

    @Test
    public void expiredSubscriptionDialogShowsOnceAndOffersRenewal() throws Exception {
        AppStart.installProviders();
        Intent dashboard = new Intent(app, DashboardActivity.class);
        // The flag is set before the dashboard is created.
        AppUtils.subscriptionExpired = true;
        AppStart.start(dashboard);
        AlertDialog expired = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.expired_text), shadowOf(expired).getMessage());
        // The neutral button dismisses the dialog. On the next start the latest dialog is still
        // this one, so no new dialog was created.
        expired.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        AppStart.idle(Duration.ZERO);
        assertFalse(expired.isShowing());
        AppStart.start(dashboard);
        assertEquals(expired, ShadowAlertDialog.getLatestAlertDialog());

        // The flag is set again, to check that the positive button starts PremiumActivity.
        AppUtils.subscriptionExpired = true;
        Activity renewing = AppStart.start(dashboard);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppStart.idle(Duration.ZERO);
        assertEquals(PremiumActivity.class.getName(), shadowOf(renewing).getNextStartedActivity().getComponent().getClassName());
    }

    private static void filter(DashboardAdapter adapter, String query) throws InterruptedException {
        // A one-element array lets the lambda record completion. The listener runs on the main
        // looper, which waitFor idles.
        boolean[] done = {false};
        adapter.getFilter().filter(query, count -> done[0] = true);
        waitFor(() -> done[0]);
    }

    // A native ad as the ad loader hands it over; the filter only tells it apart from packs.
    static class FakeAd extends UnifiedNativeAd {
        /**
         * Only getHeadline returns a value; every other member returns null or false, or does
         * nothing.
         */
        @Override public String getHeadline() { return "Ad"; }
        @Override public List<NativeAd.Image> getImages() { return null; }
        @Override public String getBody() { return null; }
        @Override public NativeAd.Image getIcon() { return null; }
        @Override public String getCallToAction() { return null; }
        @Override public String getAdvertiser() { return null; }
        @Override public Double getStarRating() { return null; }
        @Override public String getStore() { return null; }
        @Override public String getPrice() { return null; }
        @Override public VideoController getVideoController() { return null; }
        @Override public NativeAd.AdChoicesInfo getAdChoicesInfo() { return null; }
        @Override public String getMediationAdapterClassName() { return null; }
        @Override public boolean isCustomMuteThisAdEnabled() { return false; }
        @Override public List<MuteThisAdReason> getMuteThisAdReasons() { return null; }
        @Override public void muteThisAd(MuteThisAdReason reason) { }
        @Override public void setMuteThisAdListener(MuteThisAdListener listener) { }
        @Override public Bundle getExtras() { return null; }
        @Override public void destroy() { }
        @Override public void setUnconfirmedClickListener(UnconfirmedClickListener listener) { }
        @Override public void cancelUnconfirmedClick() { }
        @Override public void enableCustomClickGesture() { }
        @Override public boolean isCustomClickGestureEnabled() { return false; }
        @Override public void recordCustomClickGesture() { }
        @Override public void performClick(Bundle bundle) { }
        @Override public boolean recordImpression(Bundle bundle) { return false; }
        @Override public void reportTouchEvent(Bundle bundle) { }
        @Override public MediaContent getMediaContent() { return null; }
        @Override protected Object zzjo() { return null; }
        @Override public Object zzjt() { return null; }
        @Override public ResponseInfo getResponseInfo() { return null; }
        @Override public void setOnPaidEventListener(OnPaidEventListener listener) { }
    }

    // The billing library's Play Store service, answering as a store that knows of no purchase.
    private void installUnpaidStore() throws Exception {
        // Registering the service with the bind action's filter lets the billing library's bind
        // intent resolve, and the shadow then hands UnpaidStore's binder to that connection.
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        String bind = "com.android.vending.billing.InAppBillingService.BIND";
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(store);
        shadowOf(app.getPackageManager()).addIntentFilterForService(store, new IntentFilter(bind));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(bind).setPackage(store.getPackageName()).setComponent(store), store, new UnpaidStore());
    }

    static class UnpaidStore extends Binder implements zzd {
        UnpaidStore() {
            // attachInterface under the billing descriptor makes queryLocalInterface return this
            // object, so the client calls its methods directly rather than through parcel
            // transactions.
            attachInterface(this, "com.android.vending.billing.IInAppBillingService");
        }

        // OK, and no purchase in any list.
        private static Bundle none() {
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 0);
            // Each call builds new lists, so no two Bundles share a list.
            for (String key : new String[]{"INAPP_PURCHASE_ITEM_LIST", "INAPP_PURCHASE_DATA_LIST", "INAPP_DATA_SIGNATURE_LIST"}) {
                bundle.putStringArrayList(key, new ArrayList<>());
            }
            return bundle;
        }

        @Override public IBinder asBinder() { return this; }
        /**
         * Every int-returning method answers 0 and every Bundle-returning one returns none(),
         * whatever its arguments.
         */
        @Override public int zza(int v, String p, String t) { return 0; }
        @Override public int zzb(int v, String p, String t) { return 0; }
        @Override public int zzc(int v, String p, String t, Bundle b) { return 0; }
        @Override public Bundle zzd(int v, String p, String t, Bundle b) { return none(); }
        @Override public Bundle zze(int v, String p, String t, Bundle b) { return none(); }
        @Override public Bundle zzf(int v, String p, String a, String b, String c) { return none(); }
        @Override public Bundle zzg(int v, String p, String a, String b, String c, Bundle e) { return none(); }
        @Override public Bundle zzh(int v, String p, String a, String b, Bundle e) { return none(); }
        @Override public Bundle zzi(int v, String p, String a, String b) { return none(); }
        @Override public Bundle zzj(int v, String p, String a, String b, Bundle e) { return none(); }
        @Override public Bundle zzk(int v, String p, String t, Bundle b) { return none(); }
        @Override public Bundle zzl(int v, String p, String t, Bundle b, Bundle e) { return none(); }
        @Override public Bundle zzm(int v, String p, String a, String b, Bundle e) { return none(); }
    }

    /**
     * Launches the app, then advances 3500 ms on each splash hop and follows the next start, until
     * the dashboard is reached.
     */
    static DashboardActivity dashboard() throws Exception {
        Activity activity = AppStart.launch();
        while (!(activity instanceof DashboardActivity)) {
            AppStart.idle(Duration.ofMillis(3500));
            activity = AppStart.follow(activity);
        }
        return (DashboardActivity) activity;
    }

    // Taps the button, fills in the new-pack dialog and creates the pack: its details open.
    private Activity newPack(DashboardActivity d, String name, String publisher) throws Exception {
        d.findViewById(R.id.fabCreatePack).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextInputLayout) dialog.findViewById(R.id.newpackDialog_packName)).getEditText().setText(name);
        ((TextInputLayout) dialog.findViewById(R.id.newpackDialog_packPublisher)).getEditText().setText(publisher);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the create click's posted work run, so the details screen has been started for a
        // result.
        AppStart.idle(Duration.ZERO);
        return open(d);
    }

    private Activity open(Activity from) throws Exception {
        ShadowActivity.IntentForResult next;
        do {
            // startActivity records carry requestCode -1, so the first record with a non-negative
            // code is the details screen.
            next = shadowOf(from).getNextStartedActivityForResult();
        } while (next.requestCode < 0); // plain starts are listed too
        started = next.intent;
        return AppStart.start(started);
    }

    // The user leaves the details screen: its result goes back to the dashboard, which resumes.
    private void back(DashboardActivity d, Activity details) throws InterruptedException {
        // The details screen may already have finished on its own, so back is pressed only while
        // it is still running.
        if (!details.isFinishing()) {
            details.onBackPressed();
        }
        // The result is delivered with the recorded intent so it matches the original request. On
        // resume the dashboard reloads; the wait covers the load task, and the 500 ms let the list
        // apply its results.
        shadowOf(d).receiveResult(started, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(d);
        waitFor(() -> d.loadTask.getStatus() == AsyncTask.Status.FINISHED);
        AppStart.idle(Duration.ofMillis(500));
    }

    // Robolectric lays the window out but draws no frames; the drawer slides as it is drawn.
    private static void slide(Activity activity) {
        View root = activity.getWindow().getDecorView();
        AppStart.idle(Duration.ofSeconds(1));
        // The idle second before the draw runs the posted open or close, and the idle second after
        // it lets the slide reach its end.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        AppStart.idle(Duration.ofSeconds(1));
    }

    private Intent select(DashboardActivity d, int item) {
        AppStart.drawerItem(d, item);
        // Returns null when the item starts no activity, as import does.
        return shadowOf(d).getNextStartedActivity();
    }

    // Starts the activity the system picks for the intent from the manifest's filters.
    private Activity deliver(Intent intent) throws Exception {
        // resolveActivity picks the manifest activity whose filter matches the intent, and
        // setClassName makes the intent explicit, which AppStart.start needs in order to load the
        // class.
        ActivityInfo info = app.getPackageManager().resolveActivity(intent, 0).activityInfo;
        return AppStart.start(intent.setClassName(info.packageName, info.name));
    }

    /**
     * Finds a pack by exact name in the live store; returns null when none matches.
     */
    private static StickerPack pack(String name) {
        for (StickerPack pack : StickerPackStore.getStickerPacks()) {
            if (pack.name.equals(name)) return pack;
        }
        return null;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    // The styled toast's message is its last view.
    private static String toast() {
        ViewGroup view = (ViewGroup) ShadowToast.getLatestToast().getView();
        return text(view.getChildAt(view.getChildCount() - 1));
    }

    // Background work (filtering, billing, loading) posts back to the main thread: waits up to 5 s.
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 25 ms each. Every round sleeps in real time so background threads can
        // progress, then runs what they posted to the main looper. The final assert fails the test
        // if the condition never held.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
