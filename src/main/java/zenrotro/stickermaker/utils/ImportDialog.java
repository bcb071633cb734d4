package zenrotro.stickermaker.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.zenrotro.stickermaker.R;

import ui.sheet.BaseBottomSheet;
import ui.sheet.config.BottomSheetConfig;
import ui.sheet.config.BottomSheetConfigImpl;

// Tells how to import a shared pack file: open it where it was received and share it to this app.
@SuppressLint("ViewConstructor")
public class ImportDialog extends BaseBottomSheet {

    public ImportDialog(Activity activity) {
        this(activity, new BottomSheetConfigImpl.Builder(activity).build());
    }

    public ImportDialog(Activity activity, BottomSheetConfig config) {
        super(activity, config);
    }

    // Pack files mostly arrive through WhatsApp; without it, the downloads list.
    private void openPackSource(Context context) {
        Intent intent;
        if (ExpandableSheet.isAppInstalled(context, "com.whatsapp")) {
            intent = context.getPackageManager().getLaunchIntentForPackage("com.whatsapp");
        } else {
            intent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
        }
        context.startActivity(intent);
    }

    @Override
    public View onCreateSheetContentView(Context context) {
        View content = LayoutInflater.from(context).inflate(R.layout.import_bottom_sheet, this, false);
        Button button = content.findViewById(R.id.import_sheet_button);
        button.setOnClickListener(v -> openPackSource(context));
        return content;
    }
}
