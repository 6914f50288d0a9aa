/*
 * Supplies one PlayerProfileFragment per player to a ViewPager and records each instantiated
 * fragment by page position through a weak reference. getRegisteredFragment can therefore return
 * the live fragment for a page, or null once that page is destroyed or the fragment has been
 * collected.
 */
package pt.android.fcporto.club.squad.adapters;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.lang.ref.WeakReference;
import java.util.List;

import pt.android.fcporto.club.squad.PlayerProfileFragment;
import pt.android.fcporto.models.Player;

public class PlayerProfilePagerAdapter
        extends FragmentPagerAdapter {

    private List<Player> mPlayersData;

    // Weak references to the instantiated fragments, by position
    private SparseArray<WeakReference<PlayerProfileFragment>> registeredFragments = new SparseArray<>();

    public PlayerProfilePagerAdapter(FragmentManager fm, List<Player> playersData) {
        super(fm);

        mPlayersData = playersData;
        // playersData must not be null here, although getCount tolerates null; the map is presized
        // for one entry per player.
        registeredFragments = new SparseArray<>(playersData.size());
    }

    @Override
    public int getCount() {
        return mPlayersData == null ? 0 : mPlayersData.size();
    }

    @Override
    public Fragment getItem(int position) {
        Player mPlayer = mPlayersData.get(position);
        return PlayerProfileFragment.newInstance(mPlayer.getId(), mPlayer);
    }

    // Keep track of registered fragments
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super may hand back a fragment the FragmentManager already holds rather than calling
        // getItem, so registering here covers both new and restored pages.
        PlayerProfileFragment mFragment = (PlayerProfileFragment) super.instantiateItem(container, position);
        registeredFragments.put(position, new WeakReference<>(mFragment));
        return mFragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Unregistered before the fragment is detached, so lookups for this page return null.
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    public PlayerProfileFragment getRegisteredFragment(int pos) {
        WeakReference<PlayerProfileFragment> weakFragment = registeredFragments.get(pos);
        return weakFragment != null ? weakFragment.get() : null;
    }
}
