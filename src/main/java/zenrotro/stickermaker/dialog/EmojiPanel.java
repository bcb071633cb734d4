/*
 * Shows the emoji picker as a bottom sheet: setupDialog inflates the sheet layout, hooks a state
 * callback onto its BottomSheetBehavior and fills a five-column RecyclerView with EmojiAdapter.
 * The adapter takes its emoji strings from PhotoEditor.getEmojis when it is built. Each row's
 * click hands the emoji at that row's current position to the listener set through setListener,
 * then closes the sheet. A tap and a swipe to the hidden state both end in dismiss().
 */
package zenrotro.stickermaker.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrotro.stickermaker.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import zenrotro.stickermaker.activity.CreateOwnStickerActivity;

import ja.burhanrashid52.photoeditor.PhotoEditor;

import java.util.ArrayList;

/**
 * Bottom sheet listing emojis in a five-column grid. Tapping one reports it to the listener and
 * then calls dismiss().
 */
public class EmojiPanel extends BottomSheetDialogFragment {
    public interface EditorToolListener {
        void onEmojiSelected(String emoji);
    }
    /**
     * Swiping the sheet fully away reaches STATE_HIDDEN, which calls dismiss() the same way picking an
     * emoji does.
     */
    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {
        }
    };
    private EditorToolListener listener;

    /**
     * The activity is stored as an EditorToolListener, so CreateOwnStickerActivity has to
     * implement that interface; if this is never called, taps still dismiss the sheet but report
     * nothing.
     */
    public void setListener(CreateOwnStickerActivity listener) {
        this.listener = listener;
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        View contentView = View.inflate(getContext(), R.layout.fragment_bottom_sticker_emoji_dialog, null);
        dialog.setContentView(contentView);

        // The sheet's behavior sits on the parent that the dialog wraps the inflated view in, not
        // on the view itself, so it is read from that parent's CoordinatorLayout params.
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams()).getBehavior();

        // Only a BottomSheetBehavior gets the callback. With any other behavior, hiding the sheet
        // does not call dismiss().
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).addBottomSheetCallback(bottomSheetCallback);
        }
        ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));

        RecyclerView rvEmoji = contentView.findViewById(R.id.rvEmoji);
        rvEmoji.setLayoutManager(new GridLayoutManager(getActivity(), 5));
        rvEmoji.setAdapter(new EmojiAdapter());
    }


    public class EmojiAdapter extends RecyclerView.Adapter<EmojiAdapter.EmojiViewHolder> {

        /**
         * Filled once when the adapter is constructed in setupDialog; the grid shows exactly this
         * list, and getItemCount follows its size.
         */
        ArrayList<String> emojis = PhotoEditor.getEmojis(getActivity());

        @Override
        public void onBindViewHolder(EmojiViewHolder holder, int position) {
            holder.emojiText.setText(emojis.get(position));
        }

        @Override
        public EmojiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_emojies, parent, false);
            return new EmojiViewHolder(v);
        }

        @Override
        public int getItemCount() {
            return emojis.size();
        }

        class EmojiViewHolder extends RecyclerView.ViewHolder {
            TextView emojiText;

            EmojiViewHolder(View view) {
                super(view);
                emojiText = view.findViewById(R.id.txtEmoji);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // getLayoutPosition is read at click time because the holder is reused
                            // for other rows as the grid scrolls.
                            listener.onEmojiSelected(emojis.get(getLayoutPosition()));
                        }
                        dismiss();
                    }
                });
            }
        }
    }
}
