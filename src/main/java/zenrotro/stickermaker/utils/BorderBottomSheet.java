/*
 * Bottom sheet with a switch that turns the sticker outline on or off. Each toggle is reported to
 * the BorderListener at once, and the sheet swaps the sample text and image to preview the chosen
 * state. The done button only dismisses the sheet. setBorderListener must be called before the
 * user can flip the switch.
 */
package zenrotro.stickermaker.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import ui.sheet.BaseBottomSheet;

import com.zenrotro.stickermaker.R;

import zenrotro.stickermaker.listener.BorderListener;

@SuppressLint("ViewConstructor")
public class BorderBottomSheet extends BaseBottomSheet {

    /**
     * Stays null until setBorderListener assigns it.
     */
    BorderListener borderListener = null;

    /**
     * Builds a default sheet config from the activity and delegates to the two-argument
     * constructor.
     */
    public BorderBottomSheet (Activity activity) {
        this(activity, new ui.sheet.config.BottomSheetConfigImpl.Builder(activity).build());
        borderListener = null;
    }

    public BorderBottomSheet (Activity activity , ui.sheet.config.BottomSheetConfig config) {
        super(activity, config);
    }

    public void setBorderListener(BorderListener borderListener) {
        this.borderListener = borderListener;
    }

    @Override
    public final View onCreateSheetContentView(final Context context) {
        // Inflated against this view for layout params but not attached, so the base sheet can
        // place it itself.
        View contentView = LayoutInflater.from(context).inflate(R.layout.border_bottom_sheet, this, false);
        Button doneBtn = contentView.findViewById(R.id.bottom_sheet_border_button);
        Switch borderSwitch = contentView.findViewById(R.id.bottom_sheet_border_switch);
        TextView sampleText = contentView.findViewById(R.id.outline_sample_text);
        ImageView sampleImg = contentView.findViewById(R.id.outline_sample_image);
        // Fires on each later change; the switch's starting state from the layout is never
        // reported.
        borderSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                // Both branches pass the same literal, so the method that is called, not its
                // argument, tells on from off.
                borderListener.onBorderSelected("success");
                sampleText.setText(R.string.sticker_outline_example_on);
                sampleImg.setImageDrawable(context.getResources().getDrawable(R.drawable.border_on));
            }
            else {
                borderListener.onBorderDeselected("success");
                sampleText.setText(R.string.sticker_outline_example_off);
                sampleImg.setImageDrawable(context.getResources().getDrawable(R.drawable.border_off));
            }
        });
        // No result is sent here, because each toggle has already been delivered.
        doneBtn.setOnClickListener(v -> dismiss());
        return contentView;
    }
}
