/*
 * Builds a fixed list of editing tools, each with a title, an icon and a ToolType, and binds them
 * into tool rows. The list is filled once in the constructor, so a row's position maps directly to
 * one tool. Tapping a row sends that tool's type and its holder to the listener. Only the emoji
 * tool has a varying icon, picked at random from nine faces each time the adapter is built.
 */
package zenrotro.stickermaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrotro.stickermaker.R;

import zenrotro.stickermaker.model.ToolType;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class EditingToolsAdapter extends RecyclerView.Adapter<EditingToolsAdapter.ToolViewHolder> {

    /**
     * Filled only in the constructor, and its order is the on-screen order: text, eraser, border,
     * emoji, clipart, move, brush.
     */
    private List<ToolItem> tools = new ArrayList<>();
    private OnToolClickListener listener;

    public interface OnToolClickListener {
        void onToolSelected(ToolType toolType, ToolViewHolder holder);
    }

    public EditingToolsAdapter(OnToolClickListener onToolClickListener, Context context) {
        listener = onToolClickListener;

        tools.add(new ToolItem(context.getResources().getString(R.string.text), R.drawable.ic_text, ToolType.TEXT));
        tools.add(new ToolItem(context.getResources().getString(R.string.remove_bg), R.drawable.ic_scissors, ToolType.ERASER));
        tools.add(new ToolItem(context.getResources().getString(R.string.border), R.drawable.ic_frame, ToolType.BORDER));
        // get random emoji
        String emojiName = context.getResources().getString(R.string.emoji);
        Random rand = new Random();
        // nextInt(9) returns 0 to 8, one index for each entry of emojiArr; for example 3 picks the
        // happy face. Adding a face requires raising this bound as well.
        int randInt = rand.nextInt(9);
        int[] emojiArr = {R.drawable.ic_emoji_angry, R.drawable.ic_emoji_cool,
                R.drawable.ic_emoji_devil, R.drawable.ic_emoji_happy,
                R.drawable.ic_emoji_kiss, R.drawable.ic_emoji_lol,
                R.drawable.ic_emoji_sad, R.drawable.ic_emoji_tongue,
                R.drawable.ic_emoji_wink};
        int randEmoji = emojiArr[randInt];
        tools.add(new ToolItem(emojiName, randEmoji, ToolType.EMOJI));
        tools.add(new ToolItem(context.getResources().getString(R.string.clipart), R.drawable.ic_clipart, ToolType.DECOR));
        tools.add(new ToolItem(context.getResources().getString(R.string.move), R.drawable.ic_move_locked_small, ToolType.MOVE));
        tools.add(new ToolItem(context.getResources().getString(R.string.brush), R.drawable.ic_brush, ToolType.PAINT));
    }

    class ToolItem {
        private String title;
        private int iconRes;
        private ToolType type;

        ToolItem(String toolTitle, int icon, ToolType type) {
            title = toolTitle;
            iconRes = icon;
            this.type = type;
        }
    }

    @Override
    public void onBindViewHolder(ToolViewHolder holder, int position) {
        ToolItem item = tools.get(position);
        holder.title.setText(item.title);
        holder.icon.setImageResource(item.iconRes);
    }

    @Override
    public ToolViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_editing_tools, parent, false);
        return new ToolViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return tools.size();
    }

    public class ToolViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public ImageView icon;

        ToolViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.imgToolIcon);
            title = view.findViewById(R.id.txtTool);

            // getLayoutPosition reads the row's current position at tap time, so the type sent
            // matches the row as shown. The holder is passed so the listener can act on the tapped
            // view.
            view.setOnClickListener(v -> listener.onToolSelected(tools.get(getLayoutPosition()).type, ToolViewHolder.this));
        }
    }
}
