/*
 * Gives the vertical pager one VoucherFragment per voucher in the list it was built with. A null
 * list yields zero pages, and getItem builds each page from the voucher at that position.
 */
package pt.android.fcporto.member.vouchers;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

import pt.android.fcporto.models.Voucher;

public class VouchersPagerAdapter extends FragmentPagerAdapter {

    private List<Voucher> mVouchers;

    VouchersPagerAdapter(FragmentManager fm, List<Voucher> vouchers) {
        super(fm);

        mVouchers = vouchers;
    }

    @Override
    public int getCount() {
        return (mVouchers != null) ? mVouchers.size() : 0;
    }

    @Override
    public Fragment getItem(int position) {
        return VoucherFragment.newInstance(mVouchers.get(position));
    }
}
