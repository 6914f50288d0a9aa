/*
 * Serves a fixed set of fragment pages to a ViewPager, each page paired with the string resource
 * id of its tab title. addFragment fills both lists together, and the pager then reads the count,
 * pages and titles from them.
 */
package pt.android.fcporto;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Pager adapter of the tabbed screens (club, competition, calendar): each page is a fragment with
 * a string resource as its tab title.
 */
public class CommonAdapter extends FragmentPagerAdapter {

    private final List<Fragment> mFragments = new ArrayList<>();
    /**
     * Kept index-aligned with mFragments by addFragment, so the title at position n belongs to
     * page n.
     */
    private final List<Integer> mFragmentTitles = new ArrayList<>();
    private Context context;

    public CommonAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    public void addFragment(Fragment fragment, int title) {
        mFragments.add(fragment);
        mFragmentTitles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The resource is resolved when the title is asked for and upper-cased with the device
        // locale, so a title "Info" shows as "INFO".
        return context.getString(mFragmentTitles.get(position)).toUpperCase(Locale.getDefault());
    }
}
