/*
 * Shows one walkthrough slide's title and text. The slide can arrive before or after the views
 * exist, so setSlide and onResume both call updateContent, and whichever comes last fills the
 * text.
 */
package zenrotro.stickermaker.walkthrough;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenrotro.stickermaker.R;

public class WalkthroughSlideFragment extends Fragment {
    private WalkthroughSlide slide;
    TextView titleView;
    TextView contentView;

    /**
     * Fills the views only once they exist, and blanks both when no slide is set; only titleView
     * is checked, so both views are expected to be bound together.
     */
    private void updateContent() {
        if (this.titleView != null && this.slide != null) {
            this.titleView.setText(this.slide.title);
            this.contentView.setText(this.slide.text);
        } else if (this.titleView != null) {
            this.titleView.setText("");
            this.contentView.setText("");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateContent();
    }

    public void setSlide(WalkthroughSlide slide) {
        this.slide = slide;
        updateContent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment_walkthrough_slide, container, false);
        this.titleView = v.findViewById(R.id.txtTitle);
        this.contentView = v.findViewById(R.id.txtContent);
        return v;
    }
}
