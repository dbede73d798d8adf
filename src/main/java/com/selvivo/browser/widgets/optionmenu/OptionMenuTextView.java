/*
 * A menu entry text view whose setIcon puts a drawable above the label, tints it with the toolbar
 * icon colour and switches the label to the black text colour.
 */
package com.selvivo.browser.widgets.optionmenu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.selvivo.browser.R;

public class OptionMenuTextView extends TextView {

    public OptionMenuTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OptionMenuTextView(Context context) {
        super(context);
    }

    public final void setIcon(int res) {
        Resources resources = getResources();
        Drawable draw = resources.getDrawable(res);
        // MULTIPLY scales each channel of the icon by the tint, so white areas take the tint
        // colour and transparent areas stay clear.
        draw.setColorFilter(resources.getColor(R.color.toolbar_icon), PorterDuff.Mode.MULTIPLY);
        setCompoundDrawablesWithIntrinsicBounds(null, draw, null, null);
        setTextColor(resources.getColor(R.color.black_text));
    }
}
