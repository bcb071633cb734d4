/*
 * Background thread started by the font unlock dialog while a rewarded ad loads. It checks
 * CreateOwnStickerActivity.adTimer, dismisses the progress dialog, and then either shows the
 * font-unlock ad or shows a no-fill warning and logs the failure.
 */
package zenrotro.stickermaker.dialog;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.Toast;

import com.zenrotro.stickermaker.R;

import message.toast.styled.StyledToast;

import zenrotro.stickermaker.MyAppClass;
import zenrotro.stickermaker.activity.CreateOwnStickerActivity;

class UnlockAdThread extends Thread {

    final ProgressDialog progressDialog;
    final FontPicker fragment;
    final View view;

    UnlockAdThread(FontPicker fontPicker, ProgressDialog progressDialog, View view) {
        this.fragment = fontPicker;
        this.progressDialog = progressDialog;
        this.view = view;
    }

    @Override
    public void run() {
        if (CreateOwnStickerActivity.adTimer.isReady()) {
            progressDialog.dismiss();
            // Showing the ad and the toast both touch views, so each is posted to the UI thread
            // with runOnUiThread rather than run on this thread.
            fragment.requireActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((CreateOwnStickerActivity) fragment.requireActivity()).showFontUnlockAd(fragment.getActivity());
                }
            });
            return;
        }
        this.progressDialog.dismiss();
        this.fragment.requireActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StyledToast.warning(UnlockAdThread.this.view.getContext(), R.string.unlock_font_nofill, Toast.LENGTH_SHORT, true).show();
                MyAppClass.logEvent("font_unlock_ad_failedToLoad");
            }
        });
    }
}
