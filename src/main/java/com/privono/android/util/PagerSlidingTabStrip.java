/*
 * A tab row bound to a ViewPager. setViewPager registers a page listener that records the position
 * and scroll offset, scrolls the strip, redraws it, and then passes each event on to an optional
 * delegate. notifyDataSetChanged builds one TextView per adapter page, and updateTabStyles applies
 * layout, padding, size and colour to those views. onDraw paints an underline, an indicator that
 * slides between the current and next tab, and the dividers. setViewPager must run before
 * notifyDataSetChanged, because notifyDataSetChanged reads the pager.
 */
package com.privono.android.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page of a ViewPager (titles from the adapter's getPageTitle), with an
 * indicator under the current tab that follows the pager while it scrolls. Tapping a tab shows
 * its page. The selected tab's title is drawn opaque, the others faded.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * This is the scroll view's only child. It holds the tabs in adapter order, so a child's index
     * equals its page index.
     */
    private final LinearLayout tabsContainer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegatePageListener;

    /**
     * The page the indicator starts from and the fraction (0 to 1) of the way to the next page.
     * Both are set by the page listener and read by onDraw.
     */
    private int currentPosition;
    private float currentPositionOffset;
    private boolean shouldExpand;
    private int indicatorColor = 0xff666666;
    private int underlineColor = 0x1a000000;
    private int dividerColor = 0x1a000000;
    private int indicatorHeight;
    private int underlineHeight;
    private int dividerWidth;
    private int tabPadding;
    private int textSize;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setFillViewport lets the container fill the full width when the tabs are narrower than
        // the view. setWillNotDraw(false) is needed because a ViewGroup otherwise skips onDraw.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Converts dp to pixels by the screen density; e.g. at density 2 the indicator is 6 px,
        // the underline 4 px, the divider 2 px and the padding 48 px. Math.max keeps the divider
        // at least 1 px at density 0.75.
        float density = getResources().getDisplayMetrics().density;
        indicatorHeight = (int) (3 * density);
        underlineHeight = (int) (2 * density);
        dividerWidth = Math.max(1, (int) density);
        tabPadding = (int) (24 * density);
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPosition = position;
                currentPositionOffset = positionOffset;
                View tab = tabsContainer.getChildAt(position);
                // Keeps the tab being scrolled past in view; e.g. a tab at left 300 with width
                // 200, offset 0.5 and padding 48 gives scrollTo(352).
                if (tab != null) scrollTo(tab.getLeft() + (int) (positionOffset * tab.getWidth()) - tabPadding, 0);
                invalidate();
                if (delegatePageListener != null) {
                    delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                // Resetting the offset puts the indicator fully under the selected tab. Updating
                // the styles turns its title white.
                currentPositionOffset = 0;
                updateTabStyles();
                invalidate();
                if (delegatePageListener != null) delegatePageListener.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (delegatePageListener != null) delegatePageListener.onPageScrollStateChanged(state);
            }
        });
        // Read before the tabs are built, so the first styling highlights the page already
        // showing.
        currentPosition = pager.getCurrentItem();
        notifyDataSetChanged();
    }

    /** Rebuilds the tabs from the pager's adapter. */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // With no adapter the loop does not run, and the strip stays empty.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setFocusable(true);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            tabsContainer.addView(tab);
        }
        updateTabStyles();
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            // New layout params are set on every call, so a later setShouldExpand changes tabs
            // that already exist.
            tab.setLayoutParams(shouldExpand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tab.setTextColor(i == currentPosition ? Color.WHITE : 0xb3ffffff);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = tabsContainer.getChildCount();
        // Returning when there are no tabs also keeps the getChildAt calls below from getting
        // null.
        if (count == 0) return;
        int height = getHeight();

        paint.setColor(underlineColor);
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);

        // Clamped to the last tab, so a position left over from a larger adapter still finds a
        // view.
        View current = tabsContainer.getChildAt(Math.min(currentPosition, count - 1));
        float left = current.getLeft();
        float right = current.getRight();
        // Moves both edges toward the next tab; e.g. current tab 0–100, next tab 100–250, offset
        // 0.4 gives left 40 and right 160.
        if (currentPositionOffset > 0 && currentPosition < count - 1) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            left += currentPositionOffset * (next.getLeft() - left);
            right += currentPositionOffset * (next.getRight() - right);
        }
        paint.setColor(indicatorColor);
        canvas.drawRect(left, height - indicatorHeight, right, height, paint);

        paint.setColor(dividerColor);
        for (int i = 0; i < count - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            // Draws a divider at each tab's right edge except the last one's, across the middle
            // half of the height.
            canvas.drawRect(tab.getRight(), height / 4f, tab.getRight() + dividerWidth, height * 3 / 4f, paint);
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegatePageListener = listener;
    }

    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        updateTabStyles();
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        invalidate();
    }

    public void setUnderlineColor(int color) {
        underlineColor = color;
        invalidate();
    }

    public void setDividerColor(int color) {
        dividerColor = color;
        invalidate();
    }

    public void setIndicatorHeight(int px) {
        indicatorHeight = px;
        invalidate();
    }

    public void setUnderlineHeight(int px) {
        underlineHeight = px;
        invalidate();
    }

    /** Title size in pixels. */
    public void setTextSize(int px) {
        textSize = px;
        updateTabStyles();
    }
}
