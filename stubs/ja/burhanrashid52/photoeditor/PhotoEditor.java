// Stand-in for the photo editor library's editor (texts, emoji, images and brush strokes over a
// picture, with undo and redo). Written from the app's calls; only the members the app uses.
package ja.burhanrashid52.photoeditor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds items over a {@link PhotoEditorView}'s source image. Each item can be dragged with one
 * finger and scaled and rotated with two; a tapped text asks the listener to edit it; the selected
 * item shows a frame and a close control. Brush strokes go on the brush layer. Undo takes the last
 * item or stroke onto the redo stack; redo puts it back.
 */
public class PhotoEditor {

    /** Items and strokes in the order they were added (a stroke is listed as the brush layer). */
    public final List<View> addedViews = new ArrayList<>();
    /** Items and strokes taken away, the last one first to come back. */
    public final List<View> redoViews = new ArrayList<>();

    private final Context context;
    private final PhotoEditorView parentView;
    private final BrushDrawingView brushDrawingView;
    private final boolean pinchTextScalable;
    private OnPhotoEditorListener listener;

    private PhotoEditor(Builder builder) {
        context = builder.context;
        parentView = builder.parentView;
        pinchTextScalable = builder.pinchTextScalable;
        brushDrawingView = parentView.brushDrawingView;
        brushDrawingView.strokeListener = new BrushDrawingView.StrokeListener() {
            @Override
            public void onStrokeStarted() {
                if (listener != null) {
                    listener.onViewChangeStarted(ViewType.BRUSH_DRAWING);
                }
            }

            @Override
            public void onStrokeFinished() {
                addedViews.add(brushDrawingView);
                redoViews.clear();
                if (listener != null) {
                    listener.onViewAdded(ViewType.BRUSH_DRAWING, addedViews.size());
                    listener.onViewChangeStopped(ViewType.BRUSH_DRAWING);
                }
            }

            @Override
            public void onIdleTouch() {
                clearHelperBox();
            }
        };
    }

    public void setOnPhotoEditorListener(OnPhotoEditorListener listener) {
        this.listener = listener;
    }

    public void setBrushDrawingMode(boolean brushDrawingMode) {
        brushDrawingView.drawingEnabled = brushDrawingMode;
        if (brushDrawingMode) {
            clearHelperBox();
            brushDrawingView.bringToFront();
        }
    }

    public void setBrushColor(int color) {
        brushDrawingView.brushColor = color;
    }

    /** Brush opacity in percent (0-100). */
    public void setOpacity(int opacity) {
        brushDrawingView.opacity = opacity;
    }

    public void setBrushSize(float size) {
        brushDrawingView.brushSize = size;
    }

    /**
     * Adds a text drawn as the app's text dialog shows it: {@code colorCode} outlines the letters,
     * {@code frameColor} fills them.
     */
    public void addText(Typeface typeface, String text, int colorCode, int frameColor, int fontPos) {
        StrokedEditText textView = new StrokedEditText(context);
        textView.setBackground(null);
        textView.setKeyListener(null);
        textView.setFocusable(false);
        textView.setCursorVisible(false);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
        ItemFrame frame = new ItemFrame(ViewType.TEXT, textView);
        frame.setText(typeface, text, colorCode, frameColor, fontPos);
        addItem(frame);
    }

    /** Changes a text added by {@link #addText}; {@code rootView} is the one the edit request gave. */
    public void editText(View rootView, Typeface typeface, String text, int colorCode, int frameColor, int fontPos) {
        if (rootView instanceof ItemFrame && ((ItemFrame) rootView).type == ViewType.TEXT) {
            ((ItemFrame) rootView).setText(typeface, text, colorCode, frameColor, fontPos);
        }
    }

    public void addEmoji(String emoji) {
        TextView emojiView = new TextView(context);
        emojiView.setText(emoji);
        emojiView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 56);
        emojiView.setTextColor(Color.BLACK);
        addItem(new ItemFrame(ViewType.EMOJI, emojiView));
    }

    public void addImage(Bitmap image) {
        ImageView imageView = new ImageView(context);
        imageView.setImageBitmap(image);
        imageView.setAdjustViewBounds(true);
        int limit = Math.min(parentView.getWidth(), parentView.getHeight()) / 2;
        if (limit <= 0) {
            limit = (int) (200 * context.getResources().getDisplayMetrics().density);
        }
        imageView.setMaxWidth(limit);
        imageView.setMaxHeight(limit);
        addItem(new ItemFrame(ViewType.IMAGE, imageView));
    }

    /**
     * Here undo and redo return nothing. In the library both return a boolean.
     */
    public void undo() {
        if (addedViews.isEmpty()) {
            return;
        }
        View view = addedViews.remove(addedViews.size() - 1);
        if (view == brushDrawingView) {
            brushDrawingView.undoStroke();
        } else {
            ((ItemFrame) view).setHelperBoxVisible(false);
            parentView.removeView(view);
        }
        redoViews.add(view);
        if (listener != null) {
            listener.onViewRemoved(typeOf(view), addedViews.size());
        }
    }

    public void redo() {
        if (redoViews.isEmpty()) {
            return;
        }
        View view = redoViews.remove(redoViews.size() - 1);
        if (view == brushDrawingView) {
            brushDrawingView.redoStroke();
        } else {
            parentView.addView(view);
        }
        addedViews.add(view);
        if (listener != null) {
            listener.onViewAdded(typeOf(view), addedViews.size());
        }
    }

    /** Hides the selection frame and close control of every item (before a capture). */
    public void clearHelperBox() {
        for (int i = 0; i < parentView.getChildCount(); i++) {
            View child = parentView.getChildAt(i);
            if (child instanceof ItemFrame) {
                ((ItemFrame) child).setHelperBoxVisible(false);
            }
        }
    }

    /** Removes every item and stroke and empties both stacks. */
    public void clearAllViews() {
        for (View view : addedViews) {
            if (view != brushDrawingView) {
                parentView.removeView(view);
            }
        }
        addedViews.clear();
        redoViews.clear();
        brushDrawingView.clearAll();
        if (listener != null) {
            listener.onViewRemoved(0);
        }
    }

    /** The emoji characters the editor offers, taken from blocks of emoji code points. */
    public static ArrayList<String> getEmojis(Context context) {
        // The context argument is ignored here, and the list comes from fixed code point blocks,
        // keeping only the code points that Character.isDefined accepts. The library reads its
        // emoji list from a resource array through the context.
        int[][] ranges = {
                {0x1F600, 0x1F64F}, // faces and gestures
                {0x1F910, 0x1F92F}, // more faces and hands
                {0x1F493, 0x1F49F}, // hearts
                {0x1F400, 0x1F43E}, // animals
                {0x1F330, 0x1F37C}, // plants and food
                {0x1F380, 0x1F393}, // celebration
                {0x1F680, 0x1F6C5}, // transport
        };
        ArrayList<String> emojis = new ArrayList<>();
        for (int[] range : ranges) {
            for (int codePoint = range[0]; codePoint <= range[1]; codePoint++) {
                if (Character.isDefined(codePoint)) {
                    emojis.add(new String(Character.toChars(codePoint)));
                }
            }
        }
        return emojis;
    }

    private void addItem(ItemFrame frame) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        parentView.addView(frame, params);
        addedViews.add(frame);
        redoViews.clear();
        brushDrawingView.clearUndone();
        select(frame);
        if (listener != null) {
            listener.onViewAdded(frame.type, addedViews.size());
        }
    }

    private void select(ItemFrame frame) {
        clearHelperBox();
        frame.setHelperBoxVisible(true);
    }

    private void remove(ItemFrame frame) {
        frame.setHelperBoxVisible(false);
        parentView.removeView(frame);
        addedViews.remove(frame);
        redoViews.add(frame);
        if (listener != null) {
            listener.onViewRemoved(frame.type, addedViews.size());
        }
    }

    private static ViewType typeOf(View view) {
        return view instanceof ItemFrame ? ((ItemFrame) view).type : ViewType.BRUSH_DRAWING;
    }

    /** An added item: its content, a frame when selected, and a close control at a corner. */
    @SuppressLint("ViewConstructor")
    private class ItemFrame extends FrameLayout {
        final ViewType type;
        final View content;
        final TextView close;
        private final GradientDrawable helperBox = new GradientDrawable();
        private final int touchSlop;
        // Text state handed back in the edit request.
        String text;
        int colorCode;
        int frameColor;
        Typeface typeface;
        int fontPos;
        // Touch state, in the parent's coordinates.
        private float lastX, lastY, lastDistance, lastAngle, downX, downY;
        private int lastCount;
        private boolean moved;
        private boolean multiTouch;

        ItemFrame(ViewType type, View content) {
            super(context);
            this.type = type;
            this.content = content;
            float density = getResources().getDisplayMetrics().density;
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            int closeSize = (int) (24 * density);
            LayoutParams contentParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            contentParams.setMargins(closeSize / 2, closeSize / 2, closeSize / 2, closeSize / 2);
            addView(content, contentParams);

            helperBox.setStroke((int) (1.5f * density), Color.WHITE, 6 * density, 4 * density);
            close = new TextView(context);
            close.setText("\u2715");
            close.setTextColor(Color.WHITE);
            close.setGravity(Gravity.CENTER);
            close.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            GradientDrawable closeBackground = new GradientDrawable();
            closeBackground.setShape(GradientDrawable.OVAL);
            closeBackground.setColor(Color.parseColor("#CC000000"));
            close.setBackground(closeBackground);
            close.setOnClickListener(v -> remove(this));
            addView(close, new LayoutParams(closeSize, closeSize, Gravity.TOP | Gravity.START));
            setHelperBoxVisible(false);
        }

        void setText(Typeface typeface, String text, int colorCode, int frameColor, int fontPos) {
            this.typeface = typeface;
            this.text = text;
            this.colorCode = colorCode;
            this.frameColor = frameColor;
            this.fontPos = fontPos;
            StrokedEditText textView = (StrokedEditText) content;
            textView.setText(text);
            textView.setTypeface(typeface);
            textView.setTextColor(frameColor);
            textView.setStrokeColor(colorCode);
        }

        void setHelperBoxVisible(boolean visible) {
            setBackground(visible ? helperBox : null);
            close.setVisibility(visible ? VISIBLE : GONE);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            // Every gesture is the frame's, except one that starts on the visible close control.
            if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
                return false;
            }
            return close.getVisibility() != VISIBLE || event.getX() < close.getLeft() || event.getX() > close.getRight()
                    || event.getY() < close.getTop() || event.getY() > close.getBottom();
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            MotionEvent inParent = MotionEvent.obtain(event);
            inParent.transform(getMatrix());
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    select(this);
                    bringToFront();
                    moved = false;
                    multiTouch = false;
                    track(inParent, false);
                    downX = lastX;
                    downY = lastY;
                    if (listener != null) {
                        listener.onViewChangeStarted(type);
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    multiTouch = true;
                    track(inParent, false);
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    track(inParent, false);
                    break;
                case MotionEvent.ACTION_MOVE:
                    track(inParent, true);
                    if (Math.hypot(lastX - downX, lastY - downY) > touchSlop) {
                        moved = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (event.getActionMasked() == MotionEvent.ACTION_UP && !moved && !multiTouch
                            && type == ViewType.TEXT && listener != null) {
                        listener.onTextEditRequested(this, text, colorCode, frameColor, typeface, fontPos);
                    }
                    if (listener != null) {
                        listener.onViewChangeStopped(type);
                    }
                    break;
            }
            inParent.recycle();
            return true;
        }

        /** Moves by the fingers' centre; with two fingers also scales by their distance and turns by their angle. */
        private void track(MotionEvent event, boolean apply) {
            int lifted = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
            float[] p = new float[4];
            int count = 0;
            for (int i = 0; i < event.getPointerCount() && count < 2; i++) {
                if (i != lifted) {
                    p[count * 2] = event.getX(i);
                    p[count * 2 + 1] = event.getY(i);
                    count++;
                }
            }
            float x = count == 2 ? (p[0] + p[2]) / 2 : p[0];
            float y = count == 2 ? (p[1] + p[3]) / 2 : p[1];
            float distance = count == 2 ? (float) Math.hypot(p[2] - p[0], p[3] - p[1]) : 0;
            float angle = count == 2 ? (float) Math.toDegrees(Math.atan2(p[3] - p[1], p[2] - p[0])) : 0;
            if (apply && count == lastCount) {
                setTranslationX(getTranslationX() + x - lastX);
                setTranslationY(getTranslationY() + y - lastY);
                if (count == 2 && lastDistance > 0) {
                    if (type != ViewType.TEXT || pinchTextScalable) {
                        // Here the scale is kept between 0.2 and 10. The library's multi-touch
                        // listener uses 0.5 as its lower bound.
                        float scale = Math.max(0.2f, Math.min(10f, getScaleX() * distance / lastDistance));
                        setScaleX(scale);
                        setScaleY(scale);
                    }
                    setRotation(getRotation() + angle - lastAngle);
                }
            }
            lastX = x;
            lastY = y;
            lastDistance = distance;
            lastAngle = angle;
            lastCount = count;
        }
    }

    /** Sets up a {@link PhotoEditor} for a {@link PhotoEditorView}. */
    public static class Builder {
        private final Context context;
        private final PhotoEditorView parentView;
        private boolean pinchTextScalable = true;

        public Builder(Context context, PhotoEditorView photoEditorView) {
            this.context = context;
            this.parentView = photoEditorView;
        }

        public Builder setPinchTextScalable(boolean pinchTextScalable) {
            this.pinchTextScalable = pinchTextScalable;
            return this;
        }

        public PhotoEditor build() {
            return new PhotoEditor(this);
        }
    }
}
