// Stand-in for RollViewPager's RollPagerView (not served by a registry): a ViewPager that rolls
// to the next page every 3 s while shown, with a hint view (page dots) along its bottom.
package com.jude.rollviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.jude.rollviewpager.adapter.LoopPagerAdapter;
import com.jude.rollviewpager.hintview.ColorPointHintView;

import java.lang.reflect.Field;

public class RollPagerView extends FrameLayout {
    private static final int DELAY = 3000;
    private final ViewPager pager;
    private ColorPointHintView hintView;
    private int duration = 250;

    private final Runnable roll = new Runnable() {
        @Override
        public void run() {
            PagerAdapter a = pager.getAdapter();
            if (a != null && a.getCount() > 1) {
                pager.setCurrentItem(pager.getCurrentItem() + 1, true);
            }
            postDelayed(this, DELAY);
        }
    };

    public RollPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setId(generateViewId());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                int real = realCount();
                if (hintView != null && real > 0) {
                    hintView.setCurrent(position % real);
                }
            }
        });
        try {
            Field f = ViewPager.class.getDeclaredField("mScroller");
            f.setAccessible(true);
            f.set(pager, new Scroller(context, (Interpolator) null) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int d) {
                    super.startScroll(startX, startY, dx, dy, duration);
                }
            });
        } catch (ReflectiveOperationException e) {
            // the ViewPager keeps its own scroll speed
        }
    }

    /** Length in ms of the slide from one page to the next. */
    public void setAnimationDurtion(int duration) {
        this.duration = duration;
    }

    public void setAdapter(PagerAdapter adapter) {
        pager.setAdapter(adapter);
        dataChanged();
    }

    public void setHintView(ColorPointHintView hint) {
        if (hintView != null) {
            removeView(hintView);
        }
        hintView = hint;
        addView(hint, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        dataChanged();
    }

    /** Called by the adapter when its pages change: restarts in the middle of the loop. */
    public void dataChanged() {
        int real = realCount();
        if (real > 1) {
            int middle = pager.getAdapter().getCount() / 2;
            pager.setCurrentItem(middle - middle % real, false);
        }
        if (hintView != null) {
            hintView.initView(real);
        }
    }

    private int realCount() {
        PagerAdapter a = pager.getAdapter();
        if (a instanceof LoopPagerAdapter) {
            return ((LoopPagerAdapter) a).getRealCount();
        }
        return a == null ? 0 : a.getCount();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        postDelayed(roll, DELAY);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(roll);
        super.onDetachedFromWindow();
    }
}
