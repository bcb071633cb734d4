package zenrotro.stickermaker.listener;

import android.view.View;

import zenrotro.stickermaker.model.Font;

// A font picked in FontAdapter.
public interface FontClickListener {
    void onFontClick(View view, Font font, int position);
}
