/*
 * Runs an onboarding walkthrough: a pager of text slides sits under a phone mock-up whose
 * screenshot, position, offset and scale change with each page. After the first non-empty layout,
 * one listener measures the phone, labels and bottom panel, and moveToSlide and showContent derive
 * every translation from those numbers. Page changes go through onPageSelected, which cross-fades
 * a new screenshot off the main thread via loadBackground and animates the phone. On the first
 * page the phone bobs endlessly through bounceDown and bounceUp, a loop that runs until
 * bounceDistance is set to zero.
 */
package zenrotro.stickermaker.walkthrough;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.zenrotro.stickermaker.R;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class WalkthroughFragment extends Fragment implements ViewPager.OnPageChangeListener {
    /**
     * Filled once by populateSlides; its order is the pager order, and onPageSelected indexes it
     * by page position.
     */
    List<WalkthroughSlide> slides = new ArrayList();
    /**
     * Y of the bottom panel, captured in the first layout pass; like the other measured fields it
     * stays zero until then.
     */
    private int bottomTop;
    TextView welcomeTitle;
    Button doneButton;
    LottieAnimationView doneIndicator;
    CircleIndicator pageIndicator;
    ViewGroup bottomContainer,topLabelsContainer;
    ImageView phoneFrame;
    ScaleImageView phoneShot;
    ViewGroup phoneContainer;
    ViewGroup rootLayout;
    TextView watchVideoLabel;
    ViewPager tutorialPager;
    /**
     * Size in dp of the next bounce swing; zero stops the bounce loop, because both bounce methods
     * and their end callbacks check for it.
     */
    private int bounceDistance = 10;
    private Handler handler;
    private int labelsBottom;
    private int phoneHeight;
    private int phoneTop;
    private int phoneWidth;
    /**
     * Last image requested by loadBackground, so a decode that finishes after a newer request is
     * dropped.
     */
    private int backgroundRes;

    /**
     * Creates a fresh slide fragment for each position, giving it the slide at that index; the
     * page count follows the size of slides.
     */
    private class SlidePagerAdapter extends FragmentPagerAdapter {
        @Override
        public int getCount() {
            return slides.size();
        }

        @Override
        public Fragment getItem(int position) {
            WalkthroughSlideFragment slideFragment = new WalkthroughSlideFragment();
            slideFragment.setSlide(slides.get(position));
            return slideFragment;
        }

        public SlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }
    }

    public static float dpToPx(Context context, float dp) {
        if (context == null) {
            return 0.0f;
        }
        // Scales by density over the 160 dpi baseline: at 480 dpi, 10 dp gives 3.0 * 10 = 30 px. A
        // null context yields 0, so animations that use it move nothing.
        return (context.getResources().getDisplayMetrics().densityDpi / 160.0f) * dp;
    }

    /**
     * Picks the largest power of two that keeps both halved sides at or above the requested size.
     * For a 4000x3000 image and a 500x375 request, halves are 2000x1500; the loop goes 1 to 2 to 4
     * to 8, stopping when 250 < 500, so 8 is returned and the decode comes out at 500x375.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        // An image already within the requested size is decoded at full resolution, with a sample
        // size of 1.
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            if (halfHeight > 0 && halfWidth > 0) {
                try {
                    while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                        inSampleSize *= 2;
                    }
                } catch (ArithmeticException e) {
                    // the sample size overflowed to zero
                }
            }
        }
        return inSampleSize;
    }

    /**
     * Decodes in two passes: the first only reads bounds into options, which calculateInSampleSize
     * needs, and the second decodes at the reduced size. Any exception in the second pass gives
     * null, which loadBackground treats as no new image.
     */
    public static Bitmap decodeSampledBitmap(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        try {
            return BitmapFactory.decodeResource(res, resId, options);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * One half of a ping-pong loop with bounceUp: moves the phone down relative to where it is,
     * and on a normal end starts the upward swing.
     */
    private void bounceDown() {
        if (bounceDistance != 0 && phoneContainer != null) {
            AnimatorListenerAdapter listener = new AnimatorListenerAdapter() {
                boolean cancelled = false;

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    this.cancelled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // An animator also reports end after a cancel, so the flag keeps a replaced
                    // swing from starting another one. Later swings are always 10 dp, so a first
                    // swing of 20 dp from showContent leaves the phone 10 dp lower.
                    if (!this.cancelled && bounceDistance != 0) {
                        bounceDistance = 10;
                        bounceUp();
                    }
                }
            };
            phoneContainer.animate().translationYBy(dpToPx(getContext(), bounceDistance)).setDuration(900).setInterpolator(new AccelerateInterpolator()).setListener(listener);
        }
    }

    /**
     * Mirror of bounceDown: swings up by the same dp amount with a decelerating curve, then hands
     * back to bounceDown.
     */
    private void bounceUp() {
        if (bounceDistance != 0 && phoneContainer != null) {
            AnimatorListenerAdapter listener = new AnimatorListenerAdapter() {
                boolean cancelled = false;

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    this.cancelled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (!this.cancelled && bounceDistance != 0) {
                        bounceDistance = 10;
                        bounceDown();
                    }
                }
            };
            phoneContainer.animate().translationYBy(dpToPx(getContext(), bounceDistance) * -1.0f).setDuration(900).setInterpolator(new DecelerateInterpolator()).setListener(listener);
        }
    }

    /**
     * Builds the twelve slides in pager order. The percents feed moveToSlide, and each slide's set
     * moveUp, moveDown, grow or shrink value picks the slow drift that follows its move.
     */
    private void populateSlides() {
        WalkthroughSlide slide = new WalkthroughSlide();
        slide.title = getResources().getString(R.string.guide_title_1);
        slide.text = getResources().getString(R.string.guide_text_1);
        slide.verticalPercent = 30;
        slide.horizontalPercent = 0;
        slide.scalePercent = 0;
        slide.imageRes = R.drawable.guide_1;
        this.slides.add(slide);
        slide = new WalkthroughSlide();
        slide.title = getResources().getString(R.string.guide_title_2);
        slide.text = getResources().getString(R.string.guide_text_2);
        slide.verticalPercent = 95;
        slide.horizontalPercent = 0;
        slide.scalePercent = 20;
        slide.shrink = 2;
        slide.imageRes = R.drawable.guide_1;
        this.slides.add(slide);
        slide = new WalkthroughSlide();
        slide.title = getResources().getString(R.string.guide_title_3);
        slide.text = getResources().getString(R.string.guide_text_3);
        slide.verticalPercent = 60;
        slide.horizontalPercent = 50;
        slide.scalePercent = 10;
        slide.moveUp = 25;
        slide.imageRes = R.drawable.guide_2;
        this.slides.add(slide);
        slide = new WalkthroughSlide();
        slide.title = getResources().getString(R.string.guide_title_4);
        slide.text = getResources().getString(R.string.guide_text_4);
        slide.verticalPercent = 90;
        slide.horizontalPercent = 0;
        slide.scalePercent = 0;
        slide.shrink = 2;
        slide.imageRes = R.drawable.guide_3;
        this.slides.add(slide);
        slide = new WalkthroughSlide();
        slide.title = getResources().getString(R.string.guide_title_5);
        slide.text = getResources().getString(R.string.guide_text_5);
        slide.verticalPercent = 55;
        slide.horizontalPercent = 0;
        slide.scalePercent = 0;
        slide.moveUp = 10;
        slide.imageRes = R.drawable.guide_4;
        this.slides.add(slide);
        slide = new WalkthroughSlide();
        slide.title = getResources().getString(R.string.guide_title_6);
        slide.text = getResources().getString(R.string.guide_text_6);
        slide.verticalPercent = 70;
        slide.horizontalPercent = 0;
        slide.scalePercent = -25;
        slide.shrink = 2;
        slide.imageRes = R.drawable.guide_5;
        this.slides.add(slide);
        slide = new WalkthroughSlide();
        slide.title = getResources().getString(R.string.guide_title_7);
        slide.text = getResources().getString(R.string.guide_text_7);
        slide.verticalPercent = 85;
        slide.horizontalPercent = 0;
        slide.scalePercent = -5;
        slide.moveUp = 10;
        slide.imageRes = R.drawable.guide_6;
        this.slides.add(slide);
        slide = new WalkthroughSlide();
        slide.title = getResources().getString(R.string.guide_title_8);
        slide.text = getResources().getString(R.string.guide_text_8);
        slide.verticalPercent = 75;
        slide.horizontalPercent = 0;
        slide.scalePercent = -25;
        slide.shrink = 2;
        slide.imageRes = R.drawable.guide_7;
        this.slides.add(slide);
        slide = new WalkthroughSlide();
        slide.title = getResources().getString(R.string.guide_title_9);
        slide.text = getResources().getString(R.string.guide_text_9);
        slide.verticalPercent = 25;
        slide.horizontalPercent = -80;
        slide.scalePercent = 50;
        slide.grow = 3;
        slide.imageRes = R.drawable.guide_8;
        this.slides.add(slide);
        slide = new WalkthroughSlide();
        slide.title = getResources().getString(R.string.guide_title_10);
        slide.text = getResources().getString(R.string.guide_text_10);
        slide.verticalPercent = 75;
        slide.horizontalPercent = 0;
        slide.scalePercent = -5;
        slide.moveUp = 10;
        slide.imageRes = R.drawable.guide_9;
        this.slides.add(slide);
        slide = new WalkthroughSlide();
        slide.title = getResources().getString(R.string.guide_title_11);
        slide.text = getResources().getString(R.string.guide_text_11);
        slide.verticalPercent = 95;
        slide.horizontalPercent = 0;
        slide.scalePercent = 5;
        slide.shrink = 2;
        slide.imageRes = R.drawable.guide_10;
        this.slides.add(slide);
        slide = new WalkthroughSlide();
        slide.title = getResources().getString(R.string.guide_title_12);
        slide.text = getResources().getString(R.string.guide_text_12);
        // A negative vertical percent puts the phone top below the bottom panel, as at the start.
        slide.verticalPercent = -5;
        slide.horizontalPercent = 0;
        slide.scalePercent = -15;
        slide.imageRes = R.drawable.guide_1;
        this.slides.add(slide);
    }

    /**
     * Must run after onCreateView has bound the views. The handler runs on the main thread so that
     * loadBackground's worker can post UI updates back.
     */
    private void setUpViews() {
        this.handler = new Handler(Looper.getMainLooper());
        populateSlides();
        this.tutorialPager.setAdapter(new SlidePagerAdapter(getChildFragmentManager()));
        this.tutorialPager.addOnPageChangeListener(this);
        this.pageIndicator.setViewPager(this.tutorialPager);
        this.watchVideoLabel.setOnClickListener(view -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://faq.whatsapp.com/android/chats/how-to-use-stickers"))));
    this.rootLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // The first callbacks can report an empty frame before real sizes exist; the listener
            // waits for a non-zero frame and then removes itself, so the sizes are captured only
            // once.
            if (left != 0 || top != 0 || right != 0 || bottom != 0) {
                rootLayout.removeOnLayoutChangeListener(this);
                phoneHeight = phoneContainer.getHeight();
                phoneWidth = phoneContainer.getWidth();
                bottomTop = (int) bottomContainer.getY();
                labelsBottom = watchVideoLabel.getBottom();
                phoneTop = (int) phoneContainer.getY();
                loadBackground(R.drawable.guide_1);
                // Puts the phone in place without animation, its top 5% of its height below the
                // bottom panel, before showContent lifts it into view after a 200 ms delay.
                moveToSlide(-5, 0, 0, false, null);
                handler.postDelayed(() -> showContent(700, false), 200);
            }
        }
    });
        // Tapping the phone replays the entrance only while the first page is shown.
        phoneContainer.setOnClickListener(view -> {
            if (tutorialPager.getCurrentItem() == 0) {
                showContent(300, true);
            }
        });
    }

    /**
     * Records the request, then decodes on a new thread at half the measured phone size, so it
     * needs the measurements from the first layout. The result is applied on the main thread.
     */
    private void loadBackground(int resId) {
        backgroundRes = resId;
        new Thread(() -> {
            if (phoneShot != null) {
                Resources resources = phoneShot.getResources();
                Bitmap bitmap = decodeSampledBitmap(resources, resId, (int) (phoneWidth * 0.5f), (int) (phoneHeight * 0.5f));
                BitmapDrawable bitmapDrawable = null;
                TransitionDrawable transitionDrawable = null;
                Drawable drawable = phoneShot.getDrawable();
                // A previous cross-fade keeps its latest image in layer 1, so that layer becomes
                // the old side of the new fade.
                if (drawable instanceof TransitionDrawable) {
                    bitmapDrawable = (BitmapDrawable) ((TransitionDrawable) drawable).getDrawable(1);
                } else if (drawable instanceof BitmapDrawable) {
                    bitmapDrawable = (BitmapDrawable) drawable;
                }
                // A fade needs both an old and a new bitmap; otherwise crossFade stays null and
                // the new bitmap, if any, is loaded directly through Glide.
                if (!(bitmapDrawable == null || bitmap == null)) {
                    Drawable[] layers = new Drawable[2];
                    layers[0] = bitmapDrawable;
                    layers[1] = new BitmapDrawable(resources, bitmap);
                    transitionDrawable = new TransitionDrawable(layers);
                    transitionDrawable.setCrossFadeEnabled(true);
                }
                TransitionDrawable crossFade = transitionDrawable;
                Runnable showImage = () -> {
                    // only the newest slide's image, and only while the walkthrough shows
                    if (phoneShot != null && isAdded() && resId == backgroundRes) {
                        if (crossFade != null) {
                            phoneShot.setImageDrawable(crossFade);
                            crossFade.startTransition(150);
                        } else if (bitmap != null) {
                            Glide.with(getActivity()).load(bitmap).into(phoneShot);
                        }
                    }
                };
                handler.post(showImage);
            }
        }).start();
    }

    /**
     * Lifts the phone so that 25% of its height shows above the bottom panel, resets its x offset
     * and scale, fades the labels in, and starts the bounce when done. With bottomTop 1500,
     * phoneTop 300 and phoneHeight 1000, vOffset is 1500 - 300 - 250 = 950.
     */
    private void showContent(int duration, boolean slideDown) {
        int vOffset = bottomTop - phoneTop - phoneHeight * 25 / 100;
        float offsetLessMargin = vOffset - dpToPx(getContext(), 48.0f);
        // keep the phone below the top labels
        if (offsetLessMargin <= labelsBottom) {
            vOffset = (int) (labelsBottom + dpToPx(getContext(), 48.0f));
        }
        if (slideDown) {
            // A smaller translation puts the phone higher, so slideDown raises the resting point
            // by 25 dp; the first bounce swing is then 20 dp instead of 10.
            vOffset = (int) (vOffset - dpToPx(getContext(), 25.0f));
        }
        if (welcomeTitle != null) {
            welcomeTitle.animate().alpha(1.0f);
            watchVideoLabel.animate().alpha(1.0f);
            AnimatorListenerAdapter listener = new AnimatorListenerAdapter() {
                boolean cancelled = false;

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    this.cancelled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (!this.cancelled) {
                        bounceDistance = (slideDown ? 10 : 0) + 10;
                        bounceDown();
                    }
                }
            };
            phoneContainer.animate().withLayer().translationY(vOffset).translationX(0.0f).scaleX(1.0f).scaleY(1.0f)
                    .setDuration(duration).setInterpolator(new DecelerateInterpolator()).setListener(listener);
        }
    }

    /**
     * Turns slide percents into a transform: vOffset leaves verticalPercent of the phone height
     * above the bottom panel, x moves by a share of half the phone width, and scale is 1 plus
     * scalePercent/100. With a 600 px wide phone and -80%, x is 300 * -80 / 100 = -240 px; -25%
     * scale gives 0.75.
     */
    private void moveToSlide(int verticalPercent, int horizontalPercent, int scalePercent, boolean animated, WalkthroughSlide slide) {
        if (animated) {
            // Zero ends the bounce loop, since the bounce callbacks see it when this animation
            // replaces theirs.
            bounceDistance = 0;
        }
        int maxHorizontal = phoneWidth / 2;
        int vOffset = bottomTop - phoneTop - ((phoneHeight * verticalPercent) / 100);
        // Labels are hidden when the phone's target, less a 48 dp margin, would reach the bottom
        // of the top labels.
        boolean shouldHideWelcome = vOffset - dpToPx(getContext(), 48.0f) <= labelsBottom;
        float targetAlpha;
        float alpha;
        if (animated) {
            if (shouldHideWelcome) {
                targetAlpha = 0.0f;
            } else {
                targetAlpha = 1.0f;
            }
            welcomeTitle.animate().alpha(targetAlpha).setDuration(250);

            watchVideoLabel.animate().alpha(targetAlpha).setDuration(250);

            float scale = 1.0f + (scalePercent / 100.0f);
            AnimatorListenerAdapter listener = new AnimatorListenerAdapter() {
                boolean cancelled = false;

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    this.cancelled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // After the 300 ms move, a 20 second drift follows; only the first of moveUp,
                    // moveDown, grow and shrink that is positive applies. Grow and shrink use dp
                    // converted to px as hundredths of scale: grow 3 at 480 dpi adds 9/100, so
                    // scale 1.5 becomes 1.59.
                    if (!this.cancelled && slide != null && phoneContainer != null) {
                        if (slide.moveUp > 0) {
                            phoneContainer.animate().withLayer().translationY(
                                    vOffset - dpToPx(getContext(), slide.moveUp))
                                    .setDuration(20000);
                        } else if (slide.moveDown > 0) {
                            phoneContainer.animate().withLayer().translationY(
                                    vOffset + dpToPx(getContext(), slide.moveDown))
                                    .setDuration(20000);
                        } else if (slide.grow > 0) {
                            float maxGrowth = (dpToPx(getContext(), slide.grow) / 100.0f) + scale;
                            phoneContainer.animate().withLayer().scaleX(maxGrowth).scaleY(maxGrowth)
                                    .setDuration(20000);
                        } else if (slide.shrink > 0) {
                            float maxShrink = scale - (dpToPx(getContext(), slide.shrink) / 100.0f);
                            phoneContainer.animate().withLayer().scaleX(maxShrink).scaleY(maxShrink)
                                    .setDuration(20000);
                        }
                    }
                }
            };
            phoneContainer.animate().withLayer().translationY(vOffset)
                    .translationX((maxHorizontal * horizontalPercent) / 100).scaleX(scale).scaleY(scale)
                    .setDuration(300).setInterpolator(new DecelerateInterpolator()).setListener(listener);
            return;
        }
        // Without animation the same values are applied at once; this is the path used for the
        // starting position.
        if (shouldHideWelcome) {
            alpha = 0.0f;
        } else {
            alpha = 1.0f;
        }
        welcomeTitle.setAlpha(alpha);
        watchVideoLabel.setAlpha(alpha);
        phoneContainer.setTranslationY(vOffset);
        phoneContainer.setTranslationX((maxHorizontal * horizontalPercent) / 100);
        float scale = 1.0f + (scalePercent / 100.0f);
        phoneContainer.setScaleX(scale);
        phoneContainer.setScaleY(scale);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setUpViews();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        Log.v("Walkthrough", "Page Selected: " + position);
        WalkthroughSlide slide = slides.get(position);
        loadBackground(slide.imageRes);
        if (position == 0) {
            showContent(300, false);
            welcomeTitle.setVisibility(View.VISIBLE);
            watchVideoLabel.setVisibility(View.VISIBLE);
            doneIndicator.setVisibility(View.GONE);
            return;
        }
        moveToSlide(slide.verticalPercent, slide.horizontalPercent, slide.scalePercent, true, slide);
        welcomeTitle.setVisibility(View.GONE);
        watchVideoLabel.setVisibility(View.GONE);
        doneIndicator.setVisibility(View.GONE);
        // Index 11 is the last of the twelve slides, where the done animation plays.
        if (position == 11) {
            doneIndicator.setVisibility(View.VISIBLE);
            doneIndicator.playAnimation();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Zeroing bounceDistance before the cancel keeps the bounce end callback from starting another
     * swing while the host activity finishes.
     */
    public void finishWalkthrough() {
        bounceDistance = 0;
        phoneContainer.animate().cancel();
        requireActivity().finish();
    }

    /**
     * Binds every view that setUpViews and the animations use; the done indicator starts hidden
     * until the last page.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_walkthrough, container, false);
        rootLayout = view.findViewById(R.id.viewRoot);
        topLabelsContainer = view.findViewById(R.id.topLabelsContainer);
        welcomeTitle = view.findViewById(R.id.lblWelcomeTitle);
        watchVideoLabel = view.findViewById(R.id.lblWatchVideo);
        phoneContainer = view.findViewById(R.id.phoneContainer);
        phoneFrame = view.findViewById(R.id.imgPhoneFrame);
        phoneShot = view.findViewById(R.id.imgPhoneShot);
        bottomContainer = view.findViewById(R.id.bottomContainer);
        tutorialPager = view.findViewById(R.id.tutorialPager);
        pageIndicator = view.findViewById(R.id.circularIndicator);
        doneButton = view.findViewById(R.id.btnDone);
        doneButton.setOnClickListener(v -> finishWalkthrough());
        doneIndicator = view.findViewById(R.id.doneIndicator);
        doneIndicator.setVisibility(View.GONE);
        return view;
    }
}
