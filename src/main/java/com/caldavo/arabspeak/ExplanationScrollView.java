/*
 * A ScrollView whose vertical scrollbar is always shown, six density-independent pixels wide and
 * drawn inside the padded content area.
 */
package com.caldavo.arabspeak;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ExplanationScrollView extends ScrollView {

    public ExplanationScrollView(Context context) {
        super(context);
        init();
    }

    public ExplanationScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExplanationScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor calls this, so views inflated from XML and views built in code get the
     * same bar. Disabling fading keeps the bar visible while scrolling is idle.
     */
    private void init() {
        setVerticalScrollBarEnabled(true);
        setScrollbarFadingEnabled(false);
        setScrollBarSize((int)(6 * getResources().getDisplayMetrics().density));
        setScrollBarStyle(SCROLLBARS_INSIDE_INSET);
    }
}
