/*
 * Shares zip archives stored in the app's private files directory with another app. Each path is
 * built as <filesDir>/<author>/<name>.zip and turned into a content URI through FileProvider with
 * the app's authority. The URI goes on a send intent that grants read permission and targets one
 * package. Failures are caught and only logged, so callers get no signal.
 */
package zenrotro.stickermaker.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.zenrotro.stickermaker.R;

import java.io.File;
import java.util.ArrayList;

class ZipSharer {

    // Sends the zips found at <filesDir>/<authors[i]>/<fileNames[i]>.zip to the Google Drive app
    static void shareMultipleZips(Context context, ArrayList<String> authors, ArrayList<String> fileNames) {
        ArrayList<Uri> files = new ArrayList<>();
        try {
            // authors and fileNames are read in parallel by index, so fileNames must have at least
            // as many entries; a shorter list throws, and the catch swallows this before any
            // intent is sent. Example: author1 and pack1 give <filesDir>/author1/pack1.zip.
            for (int i = 0; i < authors.size(); i++) {
                File zip = new File(context.getFilesDir() + "/" + authors.get(i) + "/" + fileNames.get(i) + ".zip");
                if (zip.exists()) {
                    Log.d("mamut", "EXISTE EL ARCHIVO ESAAA");
                } else {
                    Log.d("mamut", "TAKELOPARIO, EL ARCHIVO NO EXISTE???????");
                }
                // The existence check above only logs, so the URI is built either way;
                // getUriForFile throws if the path lies outside the provider's configured roots.
                Uri uri = FileProvider.getUriForFile(context, "zenrotro.stickermaker.fileprovider", zip);
                files.add(uri);
            }
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("*/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
            intent.setPackage("com.google.android.apps.docs");
            context.startActivity(intent);
        } catch (Exception e) {
            Log.d("MAMUT", "c mamut" + e);
        }
    }

    static void shareZipToWhatsApp(Context context, String authorToSend, String fileNameToSend) {
        try {
            File zip = new File(context.getFilesDir() + "/" + authorToSend + "/" + fileNameToSend + ".zip");
            if (zip.exists()) {
                Log.d("mamut", "EXISTE EL ARCHIVO ESAAA");
            } else {
                Log.d("mamut", "TAKELOPARIO, EL ARCHIVO NO EXISTE???????");
            }
            Uri uri = FileProvider.getUriForFile(context, "zenrotro.stickermaker.fileprovider", zip);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("*/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Adds a share message from resources, followed by a store listing address built from
            // this app's package name.
            intent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.share_pack_text) + ": https://play.google.com/store/apps/details?id=" + context.getPackageName());
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setPackage("com.whatsapp");
            context.startActivity(intent);
        } catch (Exception e) {
            Log.d("MAMUT", "c mamut" + e);
        }
    }

}
