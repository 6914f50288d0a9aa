package pt.android.fcporto.gamearea;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Adapter responsible for providing the fragments of each page of the game area
 */
public class GameAreaAdapter extends FragmentStatePagerAdapter {

    /**
     * Kept parallel to mFragmentTitles: the same index gives a fragment and its title resource, so
     * both must be added together through addFragment.
     */
    private final List<Fragment> mFragments = new ArrayList<>();
    private final List<Integer> mFragmentTitles = new ArrayList<>();
    private Context context;

    public GameAreaAdapter(final FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    /**
     * Add a fragment and its titles to the adapter
     * @param fragment to be displayed
     * @param title of the fragment
     */
    void addFragment(Fragment fragment, int title) {
        mFragments.add(fragment);
        mFragmentTitles.add(title);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    /**
     * Get the position of the item by its label
     * @param title of the item
     * @return its position
     */
    int getItemPositionByLabel(int title) {
        // Returns -1 when the title was never added; if the same title was added twice, the first
        // position is returned.
        return mFragmentTitles.indexOf(title);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(final int position) {
        // Titles are string resource ids, resolved and upper-cased in the device locale each time
        // they are asked for.
        return context.getString(mFragmentTitles.get(position)).toUpperCase(Locale.getDefault());
    }
}
