/*
 * A horizontally scrolling tab bar bound to a ViewPager. setViewPager builds one tab view per
 * adapter page inside a SlidingTabStrip child. An InternalPageListener installed on the pager
 * keeps the strip's indicator, the scroll position and the title colours in step with paging,
 * while tab taps work the other way by setting the pager's current item. Page callbacks are
 * forwarded to the listener given to setOnPageChangeListener, because the pager holds only this
 * class's internal listener. Title colours are colour resource ids, and the colour setters must be
 * called before setViewPager to affect the initial colours.
 */
package dorrirel.httpbeautyonclick.ae.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dorrirel.httpbeautyonclick.ae.beauty.R;
import dorrirel.httpbeautyonclick.ae.utility.CustomTextView;

import java.util.ArrayList;

public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Colorizer handed to the tab strip. Set
     * with {@link #setCustomTabColorizer(TabColorizer)}.
     */
    public interface TabColorizer {

        /**
         * Returns the indicator colour for the tab at the given position.
         */
        int getIndicatorColor(int position);

    }


    private class InternalPageListener implements ViewPager.OnPageChangeListener {
        /**
         * Last scroll state reported by the pager; onPageSelected uses it to decide whether to
         * snap the indicator itself.
         */
        private int scrollState;

        @Override
        public void onPageScrollStateChanged(int i) {
            scrollState = i;

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(i);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabCount = tabStrip.getChildCount();
            // Ignores callbacks that arrive before any tabs exist or for a page that has no tab,
            // for example after the strip has been cleared.
            if ((tabCount == 0) || (position < 0) || (position >= tabCount)) {
                // No tabs or position out of range
                return;
            }

            tabStrip.setIndicatorPosition(position, positionOffset);

            View selectedTitle = tabStrip.getChildAt(position);
            // Adds the part of the current tab's width already swiped, so halfway (0.5) across a
            // 200 px tab adds 100 px.
            int extraOffset = (selectedTitle != null)
                    ? (int) (positionOffset * selectedTitle.getWidth())
                    : 0;
            scrollToTab(position, extraOffset);

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Recolours only the views in tabTextViews, which are the default text tabs; tabs
            // built from a custom layout keep their colour.
            for (int i = 0; i < tabTextViews.size(); i++)
            {
                if (position == i)
                {
                    tabTextViews.get(i).setTextColor(getResources().getColorStateList(selectedTextColor));
                }
                else
                {
                    tabTextViews.get(i).setTextColor(getResources().getColorStateList(unselectedTextColor));
                }
            }
            // While the user drags, onPageScrolled already moves the indicator; only when the
            // pager is idle, as after a page change made in code, does this snap the indicator to
            // the new tab.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.setIndicatorPosition(position, 0f);
                scrollToTab(position, 0);
            }

            final int tabCount = tabStrip.getChildCount();
            for (int i = 0; i < tabCount; i++) {
                tabStrip.getChildAt(i).setSelected(position == i);
            }

            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

    }

    /**
     * Colour resource ids, not colour values; they are resolved with getColorStateList each time
     * they are used.
     */
    int selectedTextColor = R.color.select;
    int unselectedTextColor = R.color.unselect;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;

    private final SlidingTabStrip tabStrip;

    private int tabViewLayoutId;
    private int tabTextViewId;

    private boolean distributeEvenly = true;

    /**
     * Margin kept to the left of the selected tab when scrolling, 24dp converted to pixels.
     */
    private int tabPadding;
    /**
     * Accessibility descriptions keyed by tab index; a tab with no entry gets none.
     */
    private SparseArray<String> tabDescriptions = new SparseArray<>();

    public SlidingTabLayout(Context context) {
        this(context, null);
        selectedTextColor = R.color.select;
        unselectedTextColor = R.color.unselect;
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        selectedTextColor = R.color.select;
        unselectedTextColor = R.color.unselect;
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        selectedTextColor = R.color.select;
        unselectedTextColor = R.color.unselect;
        // Disable the Scroll Bar
        setHorizontalScrollBarEnabled(false);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Converts 24dp to pixels, so at density 2.0 this is 48 px.
        tabPadding = (int) (24 * dm.density);

        // The strip is the single child a HorizontalScrollView allows, and every tab is added to
        // it.
        tabStrip = new SlidingTabStrip(context);
        tabStrip.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tabStrip.setGravity(Gravity.CENTER);
        this.setBackgroundColor(Color.WHITE);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        tabStrip.setCustomTabColorizer(tabColorizer);
    }

    /**
     * Takes a colour resource id for unselected titles; it applies from the next recolour onward.
     */
    public void setDeSelectColor(int color)
    {
        this.unselectedTextColor = color;
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    /**
     * Set the {@link ViewPager.OnPageChangeListener} that will receive callbacks when the user interacts
     * with the ViewPager.
     *
     * @param listener listener to set
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setSelectColor(int color)
    {
        this.selectedTextColor = color;
    }


    /**
     * Set the custom colors for the indicators that are drawn to indicate the
     * currently selected page.
     */
    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.setSelectedIndicatorColors(colors);
    }

    /**
     * Set the {@link ViewPager} to use as the data source for the Tabs. Tab
     * titles come from {@link PagerAdapter#getPageTitle(int)}.
     *
     * @param viewPager ViewPager to attach to.
     */
    public void setViewPager(ViewPager viewPager) {
        // Clearing both the strip and the text list first means a second call rebuilds the tabs
        // instead of duplicating them.
        tabStrip.removeAllViews();
        tabTextViews.clear();

        this.viewPager = viewPager;
        if (viewPager != null) {
            // Replaces any listener already on the pager, so outside code must register through
            // this class's setOnPageChangeListener.
            viewPager.setOnPageChangeListener(new InternalPageListener());
            populateTabStrip();
        }
    }

    ArrayList<TextView> tabTextViews = new ArrayList<>();
    /**
     * Requires a pager that has an adapter; the tab count and the titles both come from it.
     */
    private void populateTabStrip() {
        final PagerAdapter adapter = viewPager.getAdapter();
        final View.OnClickListener tabClickListener = new TabClickListener();

        for (int i = 0; i < adapter.getCount(); ++i) {
            View tabView = null;
            TextView tabTitleView = null;


            // A custom layout is used only when tabViewLayoutId is non-zero, and its title view is
            // looked up by tabTextViewId.
            if (tabViewLayoutId != 0) {
                // If there is a custom tab view layout id set, try and inflate it
                tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip,
                        false);
                tabTitleView = (TextView) tabView.findViewById(tabTextViewId);
            }

            if (tabView == null) {
                tabView = createDefaultTabView(getContext());
            }

            // Only default TextView tabs are added to tabTextViews, and tabTitleView must be
            // non-null by this point or setText below fails.
            if (tabTitleView == null && TextView.class.isInstance(tabView)) {
                tabTitleView = (TextView) tabView;
                tabTextViews.add(tabTitleView);
            }

            tabTitleView.setText(adapter.getPageTitle(i));
            tabView.setOnClickListener(tabClickListener);
            String desc = tabDescriptions.get(i, null);
            if (desc != null) {
                tabView.setContentDescription(desc);
            }

            tabStrip.addView(tabView);
            // The selected state follows the pager's current item, while the colour below always
            // marks index 0 as selected when the tabs are built.
            if (i == viewPager.getCurrentItem()) {
                tabView.setSelected(true);
            }
            if (i == 0)
            {
                tabTitleView.setTextColor(getResources().getColorStateList(selectedTextColor));
            }
            else
            {
                tabTitleView.setTextColor(getResources().getColorStateList(unselectedTextColor));
            }
            // 17 sp replaces the 16 sp set in createDefaultTabView.
            tabTitleView.setTextSize(17);
            tabTitleView.setTypeface(Typeface.DEFAULT_BOLD);
        }
    }

    private void scrollToTab(int tabIndex, int positionOffset) {
        final int tabStripChildCount = tabStrip.getChildCount();
        // Out-of-range indices are ignored, so a caller may pass a pager position before the tabs
        // are built.
        if ((tabStripChildCount == 0) || (tabIndex < 0) || (tabIndex >= tabStripChildCount)) {
            return;
        }

        View selectedChild = tabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            // With tabPadding 48, tab 2 at left 300 and offset 0 scrolls to 252; tab 0 with no
            // offset keeps no margin.
            int targetScrollX = selectedChild.getLeft() + positionOffset;

            if (tabIndex > 0 || positionOffset > 0) {
                // If we're not at the first child and are mid-scroll, make sure we obey the offset
                targetScrollX -= tabPadding;
            }

            scrollTo(targetScrollX, 0);
        }
    }

    /**
     * Create a default view to be used for tabs when no custom tab view layout is set.
     */
    protected TextView createDefaultTabView(Context context) {
        TextView textView = new CustomTextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);


            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            textView.setLayoutParams(params);

        TypedValue outValue = new TypedValue();
        // Uses the theme's selectable background so a tapped tab shows the platform's press
        // feedback.
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        textView.setBackgroundResource(outValue.resourceId);
        textView.setAllCaps(false);

        // Applies 16dp of padding on every side, converted to pixels with the screen density.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);

        return textView;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (viewPager != null) {
            // Brings the current page's tab back into view whenever the layout is attached to a
            // window.
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }

    private class TabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Finds the tapped tab by identity among the strip's children; its index equals the
            // page index because tabs were added in page order.
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                if (v == tabStrip.getChildAt(i)) {
                    // When this changes the page, onPageSelected also recolours the titles; the
                    // loop below recolours them right away as well.
                    viewPager.setCurrentItem(i);
                    for (int j = 0; j < tabTextViews.size(); j++)
                    {
                        if (j == i)
                        {
                            tabTextViews.get(j).setTextColor(getResources().getColorStateList(selectedTextColor));
                        }
                        else
                        {
                            tabTextViews.get(j).setTextColor(getResources().getColorStateList(unselectedTextColor));
                        }
                    }
                    return;
                }
            }
        }
    }

}
