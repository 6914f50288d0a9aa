// Stand-in for ViewPagerIndicator's icon adapter: the icon IconPageIndicator shows for each page.
package com.viewpagerindicator;

public interface IconPagerAdapter {

    int getIconResId(int index);

    int getCount();
}
