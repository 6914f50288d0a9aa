package pt.android.fcporto.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that moves a linked pager along with it: while one scrolls, the other follows at the
 * same page fraction (its own page width), and once settled both show the same item.
 */
public class SyncViewPager extends ViewPager {

    private SyncViewPager mSyncPager;
    /** Set while this pager is being moved by its linked pager, so the move is not sent back. */
    private boolean mSyncing;

    public SyncViewPager(Context context) {
        super(context);
    }

    public SyncViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(SyncViewPager pager) {
        mSyncPager = pager;
    }

    /**
     * Moves the linked pager to the same item first, so a position set before layout holds for
     * both and this pager's page listeners see both on the new item.
     */
    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        // Setting mSyncing on the linked pager makes its own override skip syncing back here, so
        // the two do not bounce the call between them.
        if (mSyncPager != null && !mSyncing && mSyncPager.getAdapter() != null) {
            mSyncPager.mSyncing = true;
            // The linked pager jumps without animation, even when this one scrolls smoothly.
            mSyncPager.setCurrentItem(item, false);
            mSyncPager.mSyncing = false;
        }
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        super.onPageScrolled(position, offset, offsetPixels);
        // Nothing is synced while no pager is linked, the linked one has no adapter, or this pager
        // is itself being moved by the link.
        if (mSyncPager == null || mSyncing || mSyncPager.getAdapter() == null) {
            return;
        }
        mSyncPager.mSyncing = true;
        // An offset of 0 means settled on position, so the linked pager is snapped to the same
        // item.
        if (offset == 0f) {
            mSyncPager.setCurrentItem(position, false);
        } else {
            // One page step of the linked pager: width 1080, no padding and margin 20 give 1100;
            // position 2 with offset 0.5 then scrolls it to 2750.
            int pageWidth = mSyncPager.getWidth() - mSyncPager.getPaddingLeft()
                    - mSyncPager.getPaddingRight() + mSyncPager.getPageMargin();
            mSyncPager.scrollTo((int) ((position + offset) * pageWidth), mSyncPager.getScrollY());
            // A plain scrollTo skips the pager's own scroll callbacks (page transformer,
            // listeners), so they are run here.
            mSyncPager.onPageScrolled(position, offset, (int) (offset * pageWidth));
        }
        mSyncPager.mSyncing = false;
    }
}
