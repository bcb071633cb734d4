/*
 * Full-screen dialog for typing sticker text and choosing its font, text color and border color,
 * returning the result through FontSelectListener when the tick is pressed. newInstance packs the
 * starting text, colors and font index into arguments and shows the dialog. onViewCreated copies
 * them into fields, and three tabs swap one horizontal RecyclerView between a font list and two
 * color lists that update those fields and the StrokedEditText preview. Locked fonts open an
 * unlock dialog that either shows a rewarded ad through the host CreateOwnStickerActivity or waits
 * on UnlockAdThread. The activity later calls onRewardEarned, which the fragment registered for in
 * onCreateView.
 */
package zenrotro.stickermaker.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrotro.stickermaker.R;

import message.toast.styled.StyledToast;

import zenrotro.stickermaker.MyAppClass;
import zenrotro.stickermaker.activity.CreateOwnStickerActivity;
import zenrotro.stickermaker.activity.PremiumActivity;
import zenrotro.stickermaker.adapter.FontAdapter;
import zenrotro.stickermaker.callback.FontUnlockCallback;
import zenrotro.stickermaker.color.ColorAdapter;
import zenrotro.stickermaker.utils.AppUtils;

import ja.burhanrashid52.photoeditor.StrokedEditText;

import java.util.Calendar;
import java.util.Objects;

public class FontPicker extends DialogFragment implements FontUnlockCallback {

    public interface FontSelectListener {

        /**
         * textColor and borderColor receive the picker's textColor and borderColor. fontPos is the
         * index of the chosen font.
         */
        void onFontSelected(String text, Typeface typeface, int textColor, int borderColor, int fontPos);
    }

    private static final String TAG = FontPicker.class.getSimpleName();

    /**
     * Both defaults are replaced in onViewCreated by the argument values, so they only hold until
     * the view is built.
     */
    private int textColor = Color.parseColor("#FFFFFF");
    private int borderColor = Color.parseColor("#000000");
    private Typeface typeface;
    private FontSelectListener listener;
    private StrokedEditText editText;
    private InputMethodManager inputMethodManager;
    /**
     * Index into the font list: AppUtils.getTypeface resolves it at start, and the listener
     * receives it; it changes only when a font that is not blocked by the lock check is picked.
     */
    private int fontPos;
    private View textColorView;
    private View borderColorView;
    /**
     * Assigned only when the font tab is opened, and rebuilt on each opening; onRewardEarned
     * refreshes it.
     */
    private FontAdapter adapter;

    /**
     * Opens an empty editor with white text color, black border color and the font at index 0.
     */
    public static FontPicker newDefaultInstance(AppCompatActivity baseActivity) {
        return newInstance(baseActivity, "", Color.parseColor("#FFFFFF"), Color.parseColor("#000000"), 0);
    }

    /**
     * Shows the dialog immediately under TAG, so setOnTextAddedListener has to be called on the
     * returned instance afterwards for the tick to deliver text.
     */
    public static FontPicker newInstance(AppCompatActivity baseActivity, String text, int colorCode, int colorCodeStroke, int pos) {
        Bundle args = new Bundle();
        args.putString("extra_input_text", text);
        args.putInt("extra_color_code", colorCode);
        args.putInt("extra_color_code_border", colorCodeStroke);
        args.putInt("extra_font_pos", pos);

        FontPicker textEditDialog = new FontPicker();
        textEditDialog.setArguments(args);
        textEditDialog.show(baseActivity.getSupportFragmentManager(), TAG);
        return textEditDialog;
    }

    public FontPicker() {
        // Required empty public constructor
    }
    // custom font unlock dialog
    private void showFontUnlockDialog(Context context) {
        // The remaining unlock count defaults to 5 when nothing is stored and is lowered only in
        // onRewardEarned. At exactly 1 the singular string is used; a count of 5 shows "5 "
        // followed by the plural text.
        SharedPreferences mySPR = PreferenceManager.getDefaultSharedPreferences(context);
        int fontUnlocksLeft = mySPR.getInt("fontUnlocksLeft", 5);

        LayoutInflater inflater = LayoutInflater.from(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = inflater.inflate(R.layout.custom_dialog_font, null);
        builder.setView(view);
        final AlertDialog unlockDialog = builder.create();
        TextView unlocksLeftText = view.findViewById(R.id.unlocks_left);
        TextView videoTitle = view.findViewById(R.id.videoTitle);
        ImageView videoIcon = view.findViewById(R.id.videoIcon);
        Button videoButton = view.findViewById(R.id.videoButton);
        Button goPremiumButton = view.findViewById(R.id.goPremiumButton);

        if(fontUnlocksLeft==1)
            unlocksLeftText.setText(fontUnlocksLeft+" "+ getResources().getString(R.string.unlock_font_timesleft_singular));
        else
            unlocksLeftText.setText(fontUnlocksLeft+" "+ getResources().getString(R.string.unlock_font_timesleft));
        // With unlocks left, the video button plays the rewarded ad if the host activity already
        // has one loaded. Otherwise it starts a load, blocks the screen with a non-cancelable
        // progress dialog and hands that dialog to UnlockAdThread, which dismisses it.
        if(fontUnlocksLeft>0){
            videoButton.setOnClickListener(v -> {
                MyAppClass.logEvent("font_unlock_ad_click");
                unlockDialog.dismiss();
                if(((CreateOwnStickerActivity) requireActivity()).isRewardedAdLoaded()){
                    ((CreateOwnStickerActivity) requireActivity()).showFontUnlockAd(getActivity());
                } else {
                    ((CreateOwnStickerActivity) requireActivity()).loadRewardedAd(getActivity());
                    ProgressDialog progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setMessage(getResources().getString(R.string.loading_ad));
                    progressDialog.show();
                    new UnlockAdThread(this,progressDialog,v).start();
                }
            });

        }else{
            // no unlocks left: disable the video button
            videoButton.setClickable(false);
            // No click listener is attached in this branch, so the greyed button does nothing and
            // the premium button is the remaining option.
            videoButton.setBackground(getResources().getDrawable(R.drawable.add_grey));
            videoTitle.setTextColor(getResources().getColor(android.R.color.white));
            unlocksLeftText.setTextColor(Color.parseColor("#E0E0E0"));
            videoIcon.setImageTintList(ColorStateList.valueOf(getResources().getColor(android.R.color.white)));
        }
        // Opening PremiumActivity closes the unlock dialog but leaves the font picker open
        // underneath.
        goPremiumButton.setOnClickListener(v -> {
            startActivity(new Intent(context, PremiumActivity.class));
            MyAppClass.logEvent("font_unlock_premium");
            unlockDialog.dismiss();
        });
        unlockDialog.setTitle(getResources().getString(R.string.unlock_font_title));
        unlockDialog.setCancelable(true);
        unlockDialog.show();
    }

    /**
     * Applied after super.onStart(). The window is stretched to full screen with a transparent
     * background. getDialog() can return null, hence the guard.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;

            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Registers this fragment as the activity's FontUnlockCallback before inflating, so a reward
     * earned from the unlock dialog reaches onRewardEarned; the cast means the host must be
     * CreateOwnStickerActivity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((CreateOwnStickerActivity)requireActivity()).setFontUnlockCallback(this);
        return inflater.inflate(R.layout.text_editview, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView tvFont = view.findViewById(R.id.tv_font);
        TextView textColorLabel = view.findViewById(R.id.txtExample);
        FrameLayout textColorTab = view.findViewById(R.id.iv_txtcolor);
        FrameLayout borderColorTab = view.findViewById(R.id.iv_transparent);
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        ImageView ivDone = view.findViewById(R.id.tick_done);
        textColorView = view.findViewById(R.id.viewSelectedTextColor);
        borderColorView = view.findViewById(R.id.viewSelectedBorderColor);
        RecyclerView pickerList = view.findViewById(R.id.recycle_color);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        pickerList.setLayoutManager(linearLayoutManager);
        pickerList.setHasFixedSize(true);
        this.editText = view.findViewById(R.id.stroked_edit_text);
        editText.setText(getArguments().getString("extra_input_text"));

        // The arguments written by newInstance replace the field defaults here, and the typeface
        // is resolved from the saved font index.
        textColor = getArguments().getInt("extra_color_code");
        borderColor = getArguments().getInt("extra_color_code_border");
        fontPos = getArguments().getInt("extra_font_pos");
        typeface = AppUtils.getTypeface(fontPos,view.getContext());

        textColorView.getBackground().setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);
        borderColorView.getBackground().setColorFilter(borderColor, PorterDuff.Mode.SRC_ATOP);
        // The preview swaps the two: borderColor fills the glyphs and textColor paints the stroke,
        // matching how the color tabs below update it.
        editText.setTextColor(borderColor);
        editText.setStrokeColor(textColor);
        editText.requestFocus();
        editText.setTypeface(typeface);
        // SHOW_FORCED opens the keyboard right away for the focused field; the tick and
        // locked-font paths hide it again.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        // The dialog is dismissed before the text is read. Non-empty text is sent with the current
        // typeface, colors and font index; empty text, or a missing listener, only shows the error
        // toast.
        ivDone.setOnClickListener(v -> {
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            dismiss();
            String inputText = editText.getText().toString();
            if (!TextUtils.isEmpty(inputText) && listener != null)
                listener.onFontSelected(inputText, typeface, textColor, borderColor, fontPos);
            else {
                StyledToast.error(v.getContext(), R.string.emptyText, Toast.LENGTH_SHORT, true).show();
            }
        });
        // Each press builds a fresh FontAdapter from AppUtils.getFontList and replaces whatever
        // the shared list was showing.
        tvFont.setOnClickListener(v -> {
            tvFont.setBackground(getResources().getDrawable(R.drawable.btn_add_text_selected));
            textColorTab.setBackground(getResources().getDrawable(R.drawable.btn_add_text));
            borderColorTab.setBackground(getResources().getDrawable(R.drawable.btn_add_text));
            tvFont.setTextColor(Color.parseColor("#000000"));
            textColorLabel.setTextColor(Color.parseColor("#FFFFFF"));

            pickerList.setVisibility(View.VISIBLE);
            adapter = new FontAdapter(view.getContext(),AppUtils.getFontList(view.getContext()));
            adapter.setClickListener((itemView, data, pos) -> {
                // A locked font on a non-premium account hides the keyboard and opens the unlock
                // dialog, leaving typeface and fontPos unchanged.
                if(data.isLocked()&&!AppUtils.isPremium()) {
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    showFontUnlockDialog(itemView.getContext());
                    return;
                }

                typeface = data.getTypeface (itemView.getContext());
                editText.setTypeface(typeface);
                fontPos = pos;
            });
            pickerList.setAdapter(adapter);
        });

        // This tab and the border tab below both reuse the same RecyclerView, each with a new
        // ColorAdapter whose callback writes one field and recolors its swatch and the preview.
        textColorTab.setOnClickListener(v -> {
            tvFont.setBackground(getResources().getDrawable(R.drawable.btn_add_text));
            textColorTab.setBackground(getResources().getDrawable(R.drawable.btn_add_text_selected));
            borderColorTab.setBackground(getResources().getDrawable(R.drawable.btn_add_text));
            textColorLabel.setTextColor(Color.parseColor("#000000"));
            tvFont.setTextColor(Color.parseColor("#FFFFFF"));
            pickerList.setVisibility(View.VISIBLE);
            ColorAdapter colorAdapter = new ColorAdapter(view.getContext());
            colorAdapter.setColorListener(color -> {
                // The picked color goes to textColor, which is drawn as the stroke.
                textColor = color;
                textColorView.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                editText.setStrokeColor(color);
            });
            pickerList.setAdapter(colorAdapter);
        });

        borderColorTab.setOnClickListener(v -> {
            tvFont.setBackground(getResources().getDrawable(R.drawable.btn_add_text));
            textColorTab.setBackground(getResources().getDrawable(R.drawable.btn_add_text));
            borderColorTab.setBackground(getResources().getDrawable(R.drawable.btn_add_text_selected));
            tvFont.setTextColor(Color.parseColor("#FFFFFF"));
            textColorLabel.setTextColor(Color.parseColor("#FFFFFF"));

            pickerList.setVisibility(View.VISIBLE);
            ColorAdapter colorAdapter = new ColorAdapter(view.getContext());
            colorAdapter.setColorListener(color -> {
                borderColor = color;
                borderColorView.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                // requireNonNull makes a null Editable fail here instead of reaching setText.
                String currentText = Objects.requireNonNull(editText.getText()).toString();
                editText.setTextColor(color);
                editText.setText(currentText);
            });
            pickerList.setAdapter(colorAdapter);
        });
    }
    /**
     * Called by the host activity after a rewarded ad completes. It marks fonts as unlocked and
     * refreshes the font list so the lock state redraws. If any unlocks remain, it lowers the
     * stored count by one and stores the current day of year under lastFontUnlock; with nothing
     * stored, 5 becomes 4.
     */
    @Override
    public void onRewardEarned() {
            SharedPreferences mySPR = PreferenceManager.getDefaultSharedPreferences(requireActivity());
            AppUtils.setFontUnlocked(true);
            adapter.notifyDataSetChanged();
            int fontUnlocksLeft = mySPR.getInt("fontUnlocksLeft", 5);
            if(fontUnlocksLeft>0) {
                Calendar calendar = Calendar.getInstance();
                mySPR.edit().putInt("fontUnlocksLeft", fontUnlocksLeft - 1).apply();
                mySPR.edit().putInt("lastFontUnlock", calendar.get(Calendar.DAY_OF_YEAR)).apply();
            }
    }
    /**
     * Must be set after newInstance returns; the listener is kept only in this field, not in the
     * arguments.
     */
    public void setOnTextAddedListener(FontSelectListener listener) {
        this.listener = listener;
    }
}
