package com.WellaFen.bullandro;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The viewers' pager. activeView is the page view in use, which the viewers clear when another
 * page is selected.
 */
public class PhotoViewPager extends ViewPager {
    /**
     * The viewers write this field. The pager itself never reads or changes it.
     */
    public View activeView;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
