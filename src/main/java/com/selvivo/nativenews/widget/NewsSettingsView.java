/*
 * Builds the panel in code: a row of three size buttons, a load-images checkbox and an empty
 * FrameLayout. Both settings are written to preferences through PrefsUtil as soon as they change,
 * then reported to the callback. The size buttons are highlighted from the stored value rather
 * than from the last tap. The setVisibility override turns any change between visible and not
 * visible into onShown or onHidden, so the owner hears about every show and hide, animated or not.
 */
package com.selvivo.nativenews.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvivo.browser.R;

import unnamed.NewsUtils;
import unnamed.PrefsUtil;

/**
 * Settings panel of the news screens: font size (small, normal, large), load images (the
 * sp_key_use_img_in_2g preference the reader follows on mobile networks) and extraSettingView, a
 * row the owning screen may fill. The callback hears the changes and every show and hide.
 */
public class NewsSettingsView extends LinearLayout {
    public interface Callback {
        void onFontSizeChanged(String size);

        void onLoadImagesChanged(boolean loadImages);

        void onHidden();

        void onShown();
    }

    /**
     * SIZES and SIZE_LABELS are read by the same index, so both arrays must keep the same length
     * and order.
     */
    private static final String[] SIZES = {"small", "normal", "large"};
    private static final int[] SIZE_LABELS = {R.string.news_font_small, R.string.news_font_normal, R.string.news_font_large};

    public final FrameLayout extraSettingView;
    private final TextView[] sizeButtons = new TextView[SIZES.length];
    private Callback callback;

    public NewsSettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(0xffffffff);
        // Padding here and on the size buttons is in raw pixels, not dp.
        setPadding(32, 24, 32, 24);
        // Being clickable makes the panel consume taps on its empty parts instead of passing them
        // to views underneath.
        setClickable(true);

        LinearLayout sizeRow = new LinearLayout(context);
        TextView label = new TextView(context);
        label.setText(R.string.news_font_size);
        sizeRow.addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        for (int i = 0; i < SIZES.length; i++) {
            final String size = SIZES[i];
            sizeButtons[i] = new TextView(context);
            sizeButtons[i].setText(SIZE_LABELS[i]);
            sizeButtons[i].setPadding(24, 8, 24, 8);
            sizeButtons[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The value is stored first so that showFontSize, which reads the preference,
                    // highlights the new choice before the callback runs.
                    PrefsUtil.putString(getContext(), NewsUtils.KEY_FONT_SIZE, size);
                    showFontSize();
                    if (callback != null) {
                        callback.onFontSizeChanged(size);
                    }
                }
            });
            sizeRow.addView(sizeButtons[i]);
        }
        addView(sizeRow);
        // Marks the stored size at construction, while the callback is still null.
        showFontSize();

        CheckBox loadImages = new CheckBox(context);
        loadImages.setText(R.string.news_load_images);
        // Defaults to checked when the preference was never written.
        loadImages.setChecked(PrefsUtil.getBoolean(context, "sp_key_use_img_in_2g", true));
        loadImages.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefsUtil.putBoolean(getContext(), "sp_key_use_img_in_2g", isChecked);
                if (callback != null) {
                    callback.onLoadImagesChanged(isChecked);
                }
            }
        });
        addView(loadImages);

        extraSettingView = new FrameLayout(context);
        addView(extraSettingView);
    }

    private void showFontSize() {
        String current = PrefsUtil.getString(getContext(), NewsUtils.KEY_FONT_SIZE, "normal");
        for (int i = 0; i < SIZES.length; i++) {
            // With nothing stored, "normal" is highlighted; a stored value outside SIZES
            // highlights no button.
            sizeButtons[i].setBackgroundColor(SIZES[i].equals(current) ? 0xffd6d6f5 : 0);
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Shows the panel sliding up from the bottom; hides it at once. */
    public void setVisibilityWithAnim(int visibility) {
        setVisibility(visibility);
        if (visibility == VISIBLE) {
            // The panel starts one full panel height below its place (y fraction 1 of itself) and
            // moves to 0 over 200 ms.
            TranslateAnimation slide = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 1f, TranslateAnimation.RELATIVE_TO_SELF, 0);
            slide.setDuration(200);
            startAnimation(slide);
        }
    }

    /** Tells the callback when the panel turns visible or stops being visible. */
    @Override
    public void setVisibility(int visibility) {
        // INVISIBLE and GONE both count as not visible. So GONE to INVISIBLE fires nothing, while
        // GONE to VISIBLE fires onShown once.
        boolean wasVisible = getVisibility() == VISIBLE;
        super.setVisibility(visibility);
        if (callback != null && wasVisible != (visibility == VISIBLE)) {
            if (visibility == VISIBLE) {
                callback.onShown();
            } else {
                callback.onHidden();
            }
        }
    }
}
