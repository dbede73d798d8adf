package com.selvivo.browser.widgets.optionmenu;

import android.animation.ValueAnimator;

import unnamed.DensityUtil;

public final class OptionMenuView$2 implements ValueAnimator.AnimatorUpdateListener {
    final OptionMenuView menuView;

    public OptionMenuView$2(OptionMenuView optionMenuView) {
        this.menuView = optionMenuView;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        float alpha = ((Float) animation.getAnimatedValue()).floatValue();
        // Slides the menu up from 120dp below its resting place to 0 as the value goes from 0 to
        // 1; at 0.5 the offset is 60dp.
        this.menuView.setTranslationY(DensityUtil.dp2px(this.menuView.context, 120.0f - (120.0f * alpha)));
    }
}
