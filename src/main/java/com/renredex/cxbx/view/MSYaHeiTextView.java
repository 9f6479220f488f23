/*
 * TextView that, in each of its three constructors, tries to apply the typeface FontUtils loads
 * from the asset path fonts/msyh.ttf. Any exception while loading is swallowed, and the default
 * typeface stays.
 */
package com.renredex.cxbx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.renredex.cxbx.helper.FontUtils;

/**
 * Custom text view, supporting custom fonts.
 *
 */
public class MSYaHeiTextView extends TextView {


    public MSYaHeiTextView(Context context) {
        super(context);
        init(context);
    }

    public MSYaHeiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MSYaHeiTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * This runs after super, so it replaces any typeface set through XML attributes.
     */
    private void init(Context context) {
        try {
            setTypeface(FontUtils.getFont(context, "fonts/msyh.ttf"));
        } catch (Exception e) {
            // keep the default typeface if the font can't be loaded
        }
    }

}
