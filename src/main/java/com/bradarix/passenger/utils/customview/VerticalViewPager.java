/*
 * Turns ViewPager's horizontal paging into vertical paging with two cooperating parts. swapXY
 * rescales touch coordinates so that ViewPager's horizontal drag logic responds to vertical finger
 * motion. The page transformer then undoes the horizontal slide ViewPager gives each page and
 * applies it vertically instead. Both constructors call init, so the transformer and over-scroll
 * setting apply however the view is created.
 */
package com.bradarix.passenger.utils.customview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * ViewPager that pages vertically: touch events reach the pager with x and y swapped, and each page
 * is moved back across and down by the page transformer, so a vertical swipe turns the page.
 */
public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context) {
        super(context);
        init();
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setPageTransformer(true, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Pages further than one away are hidden; the others cancel the horizontal
                // offset and take the same offset vertically.
                if (position < -1 || position > 1) {
                    // Pages more than one position away are hidden with alpha 0 instead of being
                    // moved.
                    page.setAlpha(0);
                } else {
                    page.setAlpha(1);
                    // Example on a 1080x1920 page at position 0.5: translationX is -540, which
                    // cancels the half-page horizontal shift, and translationY is 960, moving the
                    // page half its height down.
                    page.setTranslationX(page.getWidth() * -position);
                    page.setTranslationY(position * page.getHeight());
                }
            }
        });
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /**
     * Maps the event's y onto the pager's width and its x onto the height.
     */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        // The event is changed in place and returned. On a 1080x1920 pager, a touch at (540, 480)
        // becomes x = 480/1920*1080 = 270 and y = 540/1080*1920 = 960.
        ev.setLocation((ev.getY() / height) * width, (ev.getX() / width) * height);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // The event goes on to the children, so it is given back its own coordinates.
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The pager itself handles this event, so it is not swapped back.
        return super.onTouchEvent(swapXY(ev));
    }
}
