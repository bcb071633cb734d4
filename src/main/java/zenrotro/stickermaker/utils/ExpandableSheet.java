/*
 * Bottom sheet with a single button that launches a hard-coded app package if it is installed, or
 * opens that package's store details page if not. onCreateSheetContentView wires the button to the
 * private helper, which uses isAppInstalled to choose the path.
 */
package zenrotro.stickermaker.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import ui.sheet.BaseBottomSheet;
import ui.sheet.config.BottomSheetConfig;
import ui.sheet.config.BottomSheetConfigImpl;

import com.zenrotro.stickermaker.R;

@SuppressLint("ViewConstructor")
public class ExpandableSheet extends BaseBottomSheet {

    public ExpandableSheet (Activity activity) {
        this(activity, new BottomSheetConfigImpl.Builder(activity).build());
    }

    public ExpandableSheet (Activity activity, BottomSheetConfig config) {
        super(activity, config);
    }

    /**
     * Looks up the package info and maps NameNotFoundException to false. The returned info is
     * discarded, so the flag does not change the result.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * If the package is found, its launcher intent is started; otherwise a market: details URI for
     * it is viewed.
     */
    private void openWhatsAppOrStore(Context context) {
        if (isAppInstalled(context, "com.whatsapp")) {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.whatsapp");
            context.startActivity(launchIntent);
        } else {
            String url = "market://details?id=" + "com.whatsapp";
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        }
    }

    @Override
    public final View onCreateSheetContentView(final Context context) {
        // Inflated without attaching; the base sheet adds the returned view.
        View content = LayoutInflater.from(context).inflate(R.layout.added_bottom_sheet, this, false);
        Button button = content.findViewById(R.id.bottom_sheet_button);
        // The context captured at creation is the one used to start activities on click.
        button.setOnClickListener(v -> openWhatsAppOrStore(context));
        return content;
    }
}
