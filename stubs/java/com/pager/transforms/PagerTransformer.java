// Stand-in for a view-pager transforms library (the served one implements the old support
// library's ViewPager): an androidx PageTransformer that fades pages in and out as they slide.
package com.pager.transforms;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class PagerTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        page.setAlpha(Math.max(0f, 1f - Math.abs(position)));
    }
}
