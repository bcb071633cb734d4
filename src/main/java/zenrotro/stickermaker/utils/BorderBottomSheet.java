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

import b.b.a.d_2;

import com.zenrotro.stickermaker.R;

import zenrotro.stickermaker.e.BorderListener;

@SuppressLint("ViewConstructor")
public class BorderBottomSheet extends d_2 {

    BorderListener borderListener = null;

    public BorderBottomSheet (Activity activity) {
        this(activity, new b.b.a.i.b_2.b_3(activity).l());
        borderListener = null;
    }

    public BorderBottomSheet (Activity activity , b.b.a.i.a_2 config) {
        super(activity, config);
    }

    public void setBorderListener(BorderListener borderListener) {
        this.borderListener = borderListener;
    }

    @Override
    public final View w(final Context context) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.border_bottom_sheet, this, false);
        Button doneBtn = inflate.findViewById(R.id.bottom_sheet_border_button);
        Switch mySwitch = inflate.findViewById(R.id.bottom_sheet_border_switch);
        TextView sampleText = inflate.findViewById(R.id.outline_sample_text);
        ImageView sampleImg = inflate.findViewById(R.id.outline_sample_image);
        mySwitch.setOnCheckedChangeListener((compoundButton, state) -> {
            if (state) {
                borderListener.onBorderEnabled("success");
                sampleText.setText(R.string.sticker_outline_example_on);
                sampleImg.setImageDrawable(context.getResources().getDrawable(R.drawable.border_on));
            }
            else {
                borderListener.onBorderDisabled("success");
                sampleText.setText(R.string.sticker_outline_example_off);
                sampleImg.setImageDrawable(context.getResources().getDrawable(R.drawable.border_off));
            }
        });
        doneBtn.setOnClickListener(v -> dismiss());
        return inflate;
    }
}
