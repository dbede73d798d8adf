package com.selvivo.browser.widgets.optionmenu;

import android.animation.ValueAnimator;

import unnamed.DensityUtil;

public final class OptionMenuView$3 implements ValueAnimator.AnimatorUpdateListener {
    final OptionMenuView menuView;

    public OptionMenuView$3(OptionMenuView optionMenuView) {
        this.menuView = optionMenuView;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        float alpha = ((Float) animation.getAnimatedValue()).floatValue();
        // The offset runs from 950/3, about 316.7dp, at value 0 down to 0 at value 1; at 0.5 it is
        // about 158.3dp.
        this.menuView.setTranslationY(DensityUtil.dp2px(this.menuView.context, (950.0f * (1.0f - alpha)) / 3.0f));
    }
}
