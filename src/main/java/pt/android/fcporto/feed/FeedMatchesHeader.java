/*
 * A ViewPager that shows one MatchInfoView page per Fixture and jumps to the first unfinished
 * match whenever its data set changes. init loads fixtures into the inner adapter. The adapter's
 * notifyDataSetChanged triggers the observer registered in the no-argument init, which posts
 * setCurrentItem. updateMatch swaps one fixture and refreshes its live view. The adapter keeps
 * instantiated page views in a SparseArray keyed by position, so the header can reach the current
 * page's view.
 */
package pt.android.fcporto.feed;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import pt.android.fcporto.Globals;
import pt.android.fcporto.R;
import pt.android.fcporto.models.Fixture;
import pt.android.fcporto.utils.FeedMatchesHeaderTransformer;
import pt.android.fcporto.views.MatchInfoView;

public class FeedMatchesHeader extends ViewPager {

    private OnMatchClickListener mOnItemClickListener;

    private DataSetObserver adapterDataObserver;

    public FeedMatchesHeader(Context context) {
        this(context, null);
    }

    public FeedMatchesHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The same observer instance from getDataObserver is registered here and unregistered in
     * onDetachedFromWindow.
     */
    private void init() {
        FeedMatchesHeaderAdapter adapter = new FeedMatchesHeaderAdapter();
        setAdapter(adapter);
        setPageTransformer(false, new FeedMatchesHeaderTransformer());
        adapter.registerDataSetObserver(getDataObserver());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        PagerAdapter adapter = getAdapter();
        if (adapter == null) return;
        adapter.unregisterDataSetObserver(adapterDataObserver);
    }

    /**
     * With fetchOnly false, fixtures load only while the pager is still empty. With fetchOnly
     * true, the list is replaced unconditionally.
     */
    public void init(List<Fixture> fixtures, boolean fetchOnly) {
        if (getAdapter() == null) return;
        if (getAdapter().getCount() != 0 && !fetchOnly) return;
        ((FeedMatchesHeaderAdapter) getAdapter()).addItems(fixtures);
    }

    /**
     * viewIndex is a page position. The adapter applies the update only if the fixture already
     * there has the same id as match.
     */
    public void updateMatch(int viewIndex, Fixture match) {
        if (getAdapter() == null) return;
        ((FeedMatchesHeaderAdapter) getAdapter()).notifyItemChanged(viewIndex, match);
    }

    /**
     * The listener is handed to each MatchInfoView when its page is instantiated, so pages that
     * already exist keep the listener they were given.
     */
    public void setOnItemClickListener(OnMatchClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    private DataSetObserver getDataObserver() {
        if (adapterDataObserver == null) {
            adapterDataObserver = new DataSetObserver() {
                @Override
                public void onChanged() {
                    FeedMatchesHeaderAdapter adapter = (FeedMatchesHeaderAdapter) getAdapter();
                    if (adapter == null || adapter.getCount() == 0) return;

                    // The jump is posted, so it runs on a later message-loop pass, after the
                    // current data change notification has returned.
                    post(() -> setCurrentItem(adapter.getCurrentGameRunning()));
                }
            };
        }
        return adapterDataObserver;
    }

    /**
     * Returns null when the page at that position is not currently instantiated.
     */
    private MatchInfoView getMatchInfoView(int itemPosition) {
        FeedMatchesHeaderAdapter adapter = (FeedMatchesHeaderAdapter) getAdapter();
        if (adapter == null) return null;

        return adapter.views.get(itemPosition);
    }

    public void enableActionButtonAnimations(boolean enable) {
        MatchInfoView view = getMatchInfoView(getCurrentItem());
        if (view == null) return;

        view.enableActionButtonAnimations(enable);
    }

    private class FeedMatchesHeaderAdapter extends PagerAdapter implements IconPagerAdapter {

        /**
         * This is a copy made by addItems. It is null before addItems runs, so getCount reports 0
         * until then.
         */
        private List<Fixture> fixtures;
        private SparseArray<MatchInfoView> views = new SparseArray<>();

        /**
         * Set by notifyItemChanged and reset to -1 once getItemPosition has reported that page's
         * view.
         */
        private int positionToUpdate;

        @Override
        public int getCount() {
            return (fixtures != null) ? fixtures.size() : 0;
        }

        @Override
        public int getItemPosition(Object object) {
            // Only the stored view at positionToUpdate is reported as POSITION_NONE, so a data set
            // change rebuilds just that page. The marker is cleared so the page is rebuilt only
            // once.
            boolean isUpdating = views.get(positionToUpdate, null) == object;
            if (isUpdating) {
                positionToUpdate = -1;
            }

            return isUpdating ? POSITION_NONE : POSITION_UNCHANGED;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, int position) {
            Fixture match = fixtures.get(position);

            int paddingVertical = getResources().getDimensionPixelOffset(R.dimen.feed_header_item_padding_vertical);
            int paddingHorizontal = getResources().getDimensionPixelOffset(R.dimen.feed_header_item_padding_horizontal);

            MatchInfoView matchInfoView = new MatchInfoView(container.getContext());
            // Padding is applied to the top and both sides only; the bottom padding stays 0.
            matchInfoView.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, 0);
            matchInfoView.setOnClickListener(mOnItemClickListener);
            matchInfoView.setMatch(match, false);

            container.addView(matchInfoView);
            // The view is recorded so that getMatchInfoView and the update posted by
            // notifyItemChanged can reach it.
            views.put(position, matchInfoView);

            return matchInfoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            views.delete(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        void addItems(List<Fixture> fixtures) {
            // The list is copied into a new ArrayList. notifyDataSetChanged also fires the
            // header's observer, which moves to the current match.
            this.fixtures = new ArrayList<>(fixtures);
            notifyDataSetChanged();
        }

        /**
         * Returns the index of the first fixture whose date plus GAME_TIME_MS is still in the
         * future, skipping fixtures with no date; if none qualifies, it returns the last index.
         * Because position is incremented before the check, it is decremented at the end. For
         * example, with A finished and B upcoming, the loop breaks with position 2 and returns 1.
         * With three finished fixtures it returns 2, and an empty list gives 0.
         */
        int getCurrentGameRunning() {
            long currentTimeSinceEpoch = Calendar.getInstance().getTimeInMillis();
            int position = 0;

            for (Fixture fixture : fixtures) {
                ++position;
                Date matchDate = fixture.getConvertedDate();
                if (matchDate == null) continue;

                long matchEventTimeInMillis = matchDate.getTime() + Globals.GAME_TIME_MS;
                if (currentTimeSinceEpoch < matchEventTimeInMillis) break;
            }

            return Math.max(0, --position);
        }

        void notifyItemChanged(int viewIndex, Fixture newItem) {
            Fixture match = fixtures.get(viewIndex);

            // If the ids differ, nothing happens.
            if (TextUtils.equals(match.getId(), newItem.getId())) {
                // The view refresh is posted, while the stored fixture and the rebuild marker are
                // updated right away.
                post(() -> {
                    MatchInfoView view = getMatchInfoView(viewIndex);
                    if (view == null) return;

                    view.updateOnGoingMatch(newItem);
                });
                fixtures.set(viewIndex, newItem);
                positionToUpdate = viewIndex;
            }
        }

        @Override
        public int getIconResId(int index) {
            return R.drawable.selector_feed_pager_indicator;
        }
    }

}
