/*
 * Builds a MatrixCursor from StickerPackStore on every query and opens pack files read-only
 * straight from a pack's folder. query() sets up the store first, then matches the Uri to the pack
 * list, one pack, or one pack's sticker file names. File requests go through openAssetFile, which
 * only opens a name that is the pack's tray image or one of its filled stickers. insert, delete
 * and update all throw, so nothing can be written through the provider.
 */
package zenrotro.stickermaker.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import zenrotro.stickermaker.model.Sticker;
import zenrotro.stickermaker.model.StickerPack;
import zenrotro.stickermaker.utils.StickerPackStore;

/**
 * Serves StickerPackStore's packs to WhatsApp: metadata (all packs), metadata/<id> (one pack),
 * stickers/<id> (its stickers) and stickers_asset/<id>/<file> (a sticker or tray image).
 */
public class StickerContentProvider extends ContentProvider {

    /**
     * Every Uri pattern below is registered under this authority; Uris with another authority
     * match nothing.
     */
    public static final String AUTHORITY = "com.zenrotro.stickermaker.MyStickerMakerCombineAppContentProviderTest";

    public static final String STICKER_PACK_IDENTIFIER_IN_QUERY = "sticker_pack_identifier";
    public static final String STICKER_PACK_NAME_IN_QUERY = "sticker_pack_name";
    public static final String STICKER_PACK_PUBLISHER_IN_QUERY = "sticker_pack_publisher";
    public static final String STICKER_PACK_ICON_IN_QUERY = "sticker_pack_icon";
    public static final String ANDROID_APP_DOWNLOAD_LINK_IN_QUERY = "android_play_store_link";
    public static final String IOS_APP_DOWNLOAD_LINK_IN_QUERY = "ios_app_download_link";
    public static final String PUBLISHER_EMAIL = "sticker_pack_publisher_email";
    public static final String PUBLISHER_WEBSITE = "sticker_pack_publisher_website";
    public static final String PRIVACY_POLICY_WEBSITE = "sticker_pack_privacy_policy_website";
    public static final String LICENSE_AGREEMENT_WEBSITE = "sticker_pack_license_agreement_website";
    public static final String IMAGE_DATA_VERSION = "image_data_version";
    public static final String AVOID_CACHE = "whitelisted";
    public static final String STICKER_FILE_NAME_IN_QUERY = "sticker_file_name";
    public static final String STICKER_FILE_EMOJI_IN_QUERY = "sticker_emoji";

    private static final String METADATA = "metadata";
    private static final String STICKERS = "stickers";
    private static final String STICKERS_ASSET = "stickers_asset";

    private static final int METADATA_CODE = 1;
    private static final int METADATA_CODE_FOR_SINGLE_PACK = 2;
    private static final int STICKERS_CODE = 3;
    private static final int STICKERS_ASSET_CODE = 4;

    /**
     * NO_MATCH (-1) as the root code, so unregistered Uris fall through to the default branches
     * and throw.
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, METADATA, METADATA_CODE);
        // '*' matches exactly one segment of any text, so metadata/<id> carries the identifier as
        // the last path segment.
        MATCHER.addURI(AUTHORITY, METADATA + "/*", METADATA_CODE_FOR_SINGLE_PACK);
        MATCHER.addURI(AUTHORITY, STICKERS + "/*", STICKERS_CODE);
        // Two wildcards: segment 1 is the pack identifier and segment 2 the file name, the indices
        // openAssetFile reads.
        MATCHER.addURI(AUTHORITY, STICKERS_ASSET + "/*/*", STICKERS_ASSET_CODE);
    }

    @Override
    public boolean onCreate() {
        // Nothing is loaded at creation; query() sets up the store when it is needed.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Run on every query, because the provider can be called while no activity of the app has
        // set up the store.
        StickerPackStore.initialize(getContext());
        switch (MATCHER.match(uri)) {
            case METADATA_CODE:
                // The store's packs are copied into a new list before the rows are built.
                return packsCursor(new ArrayList<>(StickerPackStore.getStickerPacks()));
            case METADATA_CODE_FOR_SINGLE_PACK: {
                List<StickerPack> packs = new ArrayList<>();
                StickerPack pack = StickerPackStore.getStickerPack(uri.getLastPathSegment(), getContext());
                // An unknown identifier gives an empty cursor with the usual columns, not an
                // error.
                if (pack != null) {
                    packs.add(pack);
                }
                return packsCursor(packs);
            }
            case STICKERS_CODE: {
                MatrixCursor cursor = new MatrixCursor(new String[]{STICKER_FILE_NAME_IN_QUERY, STICKER_FILE_EMOJI_IN_QUERY});
                StickerPack pack = StickerPackStore.getStickerPack(uri.getLastPathSegment(), getContext());
                if (pack != null) {
                    for (Sticker sticker : pack.getStickers()) {
                        // Only filled slots are listed, in slot order; the emoji column is always
                        // empty.
                        cursor.addRow(new Object[]{sticker.getImageFileName(), ""});
                    }
                }
                return cursor;
            }
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    private Cursor packsCursor(List<StickerPack> packs) {
        MatrixCursor cursor = new MatrixCursor(new String[]{
                STICKER_PACK_IDENTIFIER_IN_QUERY, STICKER_PACK_NAME_IN_QUERY, STICKER_PACK_PUBLISHER_IN_QUERY,
                STICKER_PACK_ICON_IN_QUERY, ANDROID_APP_DOWNLOAD_LINK_IN_QUERY, IOS_APP_DOWNLOAD_LINK_IN_QUERY,
                PUBLISHER_EMAIL, PUBLISHER_WEBSITE, PRIVACY_POLICY_WEBSITE, LICENSE_AGREEMENT_WEBSITE,
                IMAGE_DATA_VERSION, AVOID_CACHE});
        // One store link, built from this app's package name, is shared by every row.
        String playStoreLink = "https://play.google.com/store/apps/details?id=" + getContext().getPackageName();
        for (StickerPack pack : packs) {
            Uri tray = pack.getTrayImageUri();
            cursor.addRow(new Object[]{
                    pack.identifier, pack.name, pack.publisher,
                    tray == null ? "" : tray.getLastPathSegment(), playStoreLink, "",
                    pack.publisherEmail, pack.publisherWebsite, pack.privacyPolicyWebsite, pack.licenseAgreementWebsite,
                    pack.imageDataVersion, pack.avoidCache ? 1 : 0});
        }
        return cursor;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        if (MATCHER.match(uri) != STICKERS_ASSET_CODE) {
            throw new FileNotFoundException("Unknown URI: " + uri);
        }
        List<String> segments = uri.getPathSegments();
        StickerPack pack = StickerPackStore.getStickerPack(segments.get(1), getContext());
        String fileName = segments.get(2);
        // Only names the pack itself lists are opened, so a segment naming any other file,
        // including one with a path, is refused.
        if (pack == null || !isPackFile(pack, fileName)) {
            throw new FileNotFoundException("Not a file of a pack: " + uri);
        }
        File file = new File(pack.folder, fileName);
        // Start 0 with UNKNOWN_LENGTH exposes the whole file.
        return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0,
                AssetFileDescriptor.UNKNOWN_LENGTH);
    }

    // The pack's tray image or one of its stickers.
    private boolean isPackFile(StickerPack pack, String fileName) {
        Uri tray = pack.getTrayImageUri();
        if (tray != null && fileName.equals(tray.getLastPathSegment())) {
            return true;
        }
        for (Sticker sticker : pack.getStickers()) {
            if (fileName.equals(sticker.getImageFileName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case METADATA_CODE:
                return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + METADATA;
            case METADATA_CODE_FOR_SINGLE_PACK:
                return "vnd.android.cursor.item/vnd." + AUTHORITY + "." + METADATA;
            case STICKERS_CODE:
                return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + STICKERS;
            case STICKERS_ASSET_CODE:
                // A name ending in .png is typed image/png; every other asset, stickers included,
                // is reported as WebP.
                return uri.getLastPathSegment().endsWith(".png") ? "image/png" : "image/webp";
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }
}
