package zenrotro.stickermaker.ui.guide;

import android.view.View;

public interface GuideClickListener {
    // Called once the guide is gone, with the view it pointed at.
    void onDismiss(View view);
}
