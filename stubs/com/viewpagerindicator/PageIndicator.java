// Stand-in for ViewPagerIndicator's indicator contract: a view that follows a ViewPager's pages.
package com.viewpagerindicator;

import androidx.viewpager.widget.ViewPager;

public interface PageIndicator {

    void setViewPager(ViewPager viewPager);
}
