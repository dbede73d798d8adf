/*
 * A toggle entry for the option menu that shows one of two icons above its label and paints a
 * filled circle behind the icon when checked. setIcons stores the two resource ids and must come
 * before setChecked, which swaps in the tinted drawable and picks the circle colour that onDraw
 * later uses.
 */
package com.selvivo.browser.widgets.optionmenu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.selvivo.browser.R;

import unnamed.DensityUtil;

public class TwoStateTextView extends TextView {
    private Resources resources;
    private int onIconRes;
    private int offIconRes;
    private int circleColor;
    /**
     * Circle radius in pixels, converted from 20dp once in init; it is also the circle's vertical
     * centre, so the circle touches the top edge.
     */
    private int radius;

    public TwoStateTextView(Context context) {
        super(context);
        init();
    }

    public TwoStateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        this.resources = getResources();
        this.radius = DensityUtil.dp2px(getContext(), 20.0f);
    }

    public final void setIcons(int on, int off) {
        this.onIconRes = on;
        this.offIconRes = off;
        if (this.resources != null) {
            setTextColor(this.resources.getColor(R.color.black_text));
        }
    }

    public final void setChecked(boolean checked) {
        Drawable draw;
        if (checked) {
            // Without an earlier setIcons, the id is 0 and getDrawable throws
            // Resources.NotFoundException.
            draw = this.resources.getDrawable(this.onIconRes);
            this.circleColor = this.resources.getColor(R.color.menu_circle_bg);
        } else {
            draw = this.resources.getDrawable(this.offIconRes);
            this.circleColor = this.resources.getColor(R.color.transparent);
        }
        draw.setColorFilter(this.resources.getColor(R.color.toolbar_icon), PorterDuff.Mode.MULTIPLY);
        setCompoundDrawablesWithIntrinsicBounds(null, draw, null, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(this.circleColor);
        // Drawing the circle before super.onDraw keeps it under the icon and text; x is half the
        // measured width, rounded down by integer division, and before any setChecked the colour
        // is 0, which is fully transparent.
        canvas.drawCircle(getMeasuredWidth() / 2, this.radius, this.radius, paint);
        super.onDraw(canvas);
    }
}
