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

import ja.burhanrashid52.photoeditor.l;

import java.util.ArrayList;

/**
 * Bottom sheet listing emojis in a five-column grid. Tapping one reports it to the listener and
 * then calls U1().
 */
public class EmojiPanel extends BottomSheetDialogFragment {
    public interface EditorToolListener {
        void onEmojiSelected(String emoji);
    }
    /**
     * Swiping the sheet fully away reaches STATE_HIDDEN, which calls U1() the same way picking an
     * emoji does.
     */
    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                U1();
            }
        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {
        }
    };
    private EditorToolListener listener;

    public void setListener(CreateOwnStickerActivity listener) {
        this.listener = listener;
    }

    /**
     * setupDialog is marked restricted in the support library, which is why the lint warning is
     * suppressed.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        View contentView = View.inflate(y(), R.layout.fragment_bottom_sticker_emoji_dialog, null);
        dialog.setContentView(contentView);

        // The behavior comes from the layout params of the sheet container that wraps the inflated
        // view, not from the view itself.
        CoordinatorLayout.Behavior layoutParams = ((CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams()).f();

        // Only a BottomSheetBehavior gets the callback. With any other behavior, hiding the sheet
        // does not call U1().
        if (layoutParams != null && layoutParams instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) layoutParams).e0(bottomSheetCallback);
        }
        ((View) contentView.getParent()).setBackgroundColor(O().getColor(android.R.color.transparent));

        RecyclerView rvEmoji = contentView.findViewById(R.id.rvEmoji);
        rvEmoji.setLayoutManager(new GridLayoutManager(q(), 5));
        rvEmoji.setAdapter(new EmojiAdapter());
    }


    public class EmojiAdapter extends RecyclerView.Adapter<EmojiAdapter.EmojiViewHolder> {

        /**
         * Fetched once per adapter instance. Counting, binding and click lookups all index this
         * same list, so their positions agree.
         */
        ArrayList<String> emojis = l.q(q());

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
                            // The tapped row's layout position is used as its index into emojis.
                            listener.onEmojiSelected(emojis.get(getLayoutPosition()));
                        }
                        // Runs whether or not a listener is set.
                        U1();
                    }
                });
            }
        }
    }
}
