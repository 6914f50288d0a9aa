/*
 * Pager adapter for the member area, taking its page count and tab titles from tabNames. Fragments
 * are built lazily for each position and cached in a SparseArray, so getItem and getFragment
 * return the same instance until destroyItem removes it. For positions 0 and 3, the fragment
 * chosen depends on the logged-in user's membership at the moment that page is first built.
 */
package pt.android.fcporto.member;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import pt.android.fcporto.member.card.DragonSeatCardFragment;
import pt.android.fcporto.member.card.MemberCardFragment;
import pt.android.fcporto.member.profile.EditableProfileFragment;
import pt.android.fcporto.member.profile.ProfileFragment;
import pt.android.fcporto.member.tickets.UserTicketsFragment;
import pt.android.fcporto.member.vouchers.VouchersFragment;
import pt.android.fcporto.models.UserModel;
import pt.android.fcporto.utils.UserUtils;

public class MemberAdapter extends FragmentStatePagerAdapter {

    private String[] tabNames;
    private SparseArray<Fragment> fragments = new SparseArray<>();

    public MemberAdapter(FragmentManager fm, String[] tabNames) {
        super(fm);
        this.tabNames = tabNames;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        // A cache hit returns the live instance, so the membership check below runs only when a
        // page is (re)created.
        fragment = fragments.get(position);
        if (fragment != null) {
            return fragment;
        }

        UserModel userModel = UserUtils.getLoggedUser();
        switch (position) {
            case 0:
                // DragonSeatCardFragment only when the membership has at least one seat; no user,
                // no membership, or null or empty seats all give MemberCardFragment.
                if (userModel != null && userModel.getMembership() != null) {
                    if (userModel.getMembership().getSeats() != null && userModel.getMembership().getSeats().size() > 0) {
                        fragment = DragonSeatCardFragment.newInstance();
                        break;
                    }
                    fragment = MemberCardFragment.newInstance();
                } else {
                    fragment = MemberCardFragment.newInstance();
                }
                break;
            case 1:
                fragment = UserTicketsFragment.newInstance();
                break;
            case 2:
                fragment = VouchersFragment.newInstance();
                break;
            case 3:
                // Members get ProfileFragment; a user without membership, or no logged user, gets
                // EditableProfileFragment.
                if (userModel != null && userModel.getMembership() != null) {
                    fragment = ProfileFragment.newInstance();
                } else {
                    fragment = EditableProfileFragment.newInstance();
                }
                break;
            default:
                // Positions past 3 yield null, and that null is still stored in the cache below.
                fragment = null;
        }
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Dropping the entry makes the next getItem build a new fragment instead of returning one
        // the parent adapter has destroyed.
        fragments.delete(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabNames[position];
    }

    @Override
    public int getCount() {
        return tabNames.length;
    }

    /**
     * Returns null for a position whose fragment is not currently created.
     */
    public Fragment getFragment(int i) {
        return fragments.get(i);
    }
}
