/*
 * Lists a team's competition summaries, fetched through ClubClient, in a RecyclerView with sticky
 * headers. A ViewFlipper switches among loading (0), generic error (1), network error (2), no
 * content (3) and list (4). The instance is retained, so mData survives recreation and a new view
 * rebinds without refetching. A team change, arriving either as a new activity intent or as a
 * CLUB_TEAM_REFRESH event, triggers a new fetch. Tapping a row that has ranking or upcoming data
 * opens CompetitionActivity with the whole competition list and that row's index.
 */
package pt.android.fcporto.club.competitions;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pt.android.fcporto.BaseModel;
import pt.android.fcporto.GAnalytics;
import pt.android.fcporto.R;
import pt.android.fcporto.api.TargaryanCallback;
import pt.android.fcporto.club.ClubBaseFragment;
import pt.android.fcporto.club.ClubClient;
import pt.android.fcporto.club.competitions.adapters.CompetitionsAdapter;
import pt.android.fcporto.models.Competition;
import pt.android.fcporto.models.CompetitionSummary;
import pt.android.fcporto.models.ResponseError;
import pt.android.fcporto.models.Team;
import pt.android.fcporto.utils.MessageEvent;
import pt.android.fcporto.utils.SmoothScrollerLinearLayoutManager;
import pt.android.fcporto.utils.StickyHeaderDecoration;

public class CompetitionsFragment extends ClubBaseFragment
        implements View.OnClickListener, CompetitionsAdapter.OnItemClickListener, StickyHeaderDecoration.OnHeaderViewRequestedListener {

    private static final String BUNDLE_TEAM_ID = "bundle_team_id";

    private String mTeamId;

    private ViewFlipper mViewFlipper;
    private View mLoading;

    private RecyclerView mRecyclerView;
    /**
     * mCompetitions is rebuilt from mData in the same order, so index i of both refers to the same
     * summary; this lets a row position serve as CompetitionActivity's index.
     */
    private List<CompetitionSummary> mData;
    private List<Competition> mCompetitions = new ArrayList<>();

    private StickyHeaderDecoration mHeaderDecorator;

    public static CompetitionsFragment newInstance(String teamId) {
        CompetitionsFragment fragment = new CompetitionsFragment();
        Bundle args = new Bundle();
        args.putString(BUNDLE_TEAM_ID, teamId);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.competitions_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle fragmentArgs = getArguments();
        if (fragmentArgs == null) {
            throw new IllegalArgumentException(
                    "Team Id is mandatory to be in fragment's argument. To create this fragment instance call ClassificationFragment.newInstance()");
        }

        // An id already set, for example by resetData on a retained instance, takes precedence
        // over the original argument.
        if (mTeamId == null) {
            mTeamId = fragmentArgs.getString(BUNDLE_TEAM_ID, null);
        }

        if (mTeamId == null) {
            throw new IllegalArgumentException("Team Id is null. To create this fragment instance call ClassificationFragment.newInstance()");
        }

        View rootView = getView();
        if (rootView == null) return;

        mLoading = rootView.findViewById(R.id.loading);
        mViewFlipper = (ViewFlipper) rootView.findViewById(R.id.viewSwitcher);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.list);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new SmoothScrollerLinearLayoutManager(getActivity()));

        View errorGenericView = rootView.findViewById(R.id.error_layout_generic);
        View errorNetworkView = rootView.findViewById(R.id.error_layout_network);

        errorGenericView.setOnClickListener(this);
        errorNetworkView.setOnClickListener(this);

        // The first run fetches; a retained instance with data only rebinds it to the new views.
        if (mData == null)
            fetchStandings();
        else {
            bindDataToRecyclerView();
            hideLoading();
        }
        // The fragment survives configuration changes, so its fields persist while its views are
        // rebuilt.
        setRetainInstance(true);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Sends the landscape event each time view state is restored while in landscape.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            GAnalytics.sendEvent("Classification", "Rotate Landscape");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so team-change events are handled only while
        // the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the decoration while mRecyclerView is still set, then drops references.
        clearDecorators();
        mRecyclerView = null;
        mData = null;
        mTeamId = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both error views act as retry buttons.
            case R.id.error_layout_generic:
            case R.id.error_layout_network:
                fetchStandings();
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position, Team team) {
        if (getActivity() == null || getActivity().isFinishing() || mData == null) {
            return;
        }

        // Rows with neither a ranking nor upcoming matches do not open anything.
        if (!mData.get(position).hasRanking() && !mData.get(position).hasUpcoming()) {
            return;
        }

        Intent competitionActivityIntent = new Intent(getActivity(), CompetitionActivity.class);
        // The cast holds because mCompetitions is only ever created as an ArrayList here.
        competitionActivityIntent.putParcelableArrayListExtra(CompetitionActivity.COMPETITION_BUNDLE_COMPETITIONS_LIST, (ArrayList<Competition>) mCompetitions);
        competitionActivityIntent.putExtra(CompetitionActivity.COMPETITION_BUNDLE_SELECTED_COMPETITION_INDEX, position);
        // A non-null team makes CompetitionActivity open on its fixtures tab.
        competitionActivityIntent.putExtra(CompetitionActivity.COMPETITION_BUNDLE_AGAINST_TEAM, team);
        competitionActivityIntent.putExtra(CompetitionActivity.COMPETITION_BUNDLE_TEAM_ID, mTeamId);
        getActivity().startActivity(competitionActivityIntent);

        if (mCompetitions != null && !mCompetitions.isEmpty() && mCompetitions.size() > position) {
            String competitionId = mCompetitions.get(position).getId();
            GAnalytics.sendScreenView("Competitions/".concat(competitionId).concat("/Overview"));
        }
    }

    @Override
    public void activityHasNewIntent(String sportId, String teamId) {
        resetData(teamId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {
        switch (event.eventId) {
            // team changed event
            case MessageEvent.CLUB_TEAM_REFRESH:
                // Empty ids and the current team id are ignored, so repeated posts for the same
                // team do not refetch.
                if (!TextUtils.isEmpty(event.eventMessage) && !TextUtils.equals(event.eventMessage, mTeamId)) {
                    resetData(event.eventMessage);
                }
                break;
        }
    }

    private void resetData(String newTeamId) {
        mTeamId = newTeamId;
        fetchStandings();
    }

    private void showLoading() {
        // The getView check keeps this from touching views when no view exists, for example before
        // creation or after it is torn down.
        if (getView() != null) {
            mViewFlipper.setDisplayedChild(0);
            ((AnimationDrawable) mLoading.getBackground()).start();
        }
    }

    private void hideLoading() {
        if (getView() != null) {
            mViewFlipper.setDisplayedChild(4);
            ((AnimationDrawable) mLoading.getBackground()).stop();
        }
    }

    private void clearDecorators() {
        if (mHeaderDecorator != null && mRecyclerView != null) {
            mRecyclerView.removeItemDecoration(mHeaderDecorator);
        }
    }

    private void bindDataToRecyclerView() {
        if (mRecyclerView == null) return;

        // Drops the previous decoration first; otherwise each rebind would stack another sticky
        // header decoration.
        clearDecorators();

        if (getActivity() != null) {
            CompetitionsAdapter adapter = new CompetitionsAdapter(getActivity(), mData, this);
            adapter.setHeaderImageInterface(new CompetitionsAdapter.OnHeaderImageInterface() {
                @Override
                public void onImageLoaded() {
                    mRecyclerView.post(new Runnable() {
                        @Override public void run() {
                            mRecyclerView.scrollBy(1, 0);
                        }
                    });
                }
            });
            // The header offset comes from a dimension resource, converted to pixels.
            mHeaderDecorator = new StickyHeaderDecoration(adapter, this, getResources().getDimensionPixelOffset(R.dimen.competitions_list_item_header_offset));
            mRecyclerView.addItemDecoration(mHeaderDecorator);
            mRecyclerView.setAdapter(adapter);
        }
    }

    private void showNetworkError() {
        mViewFlipper.setDisplayedChild(2);
    }

    private void showNoContent() {
        mViewFlipper.setDisplayedChild(3);
    }

    private void showGenericError() {
        mViewFlipper.setDisplayedChild(1);

        // Clean data displayed
        if (getActivity() != null) {
            // A null-backed adapter replaces the old rows; a network error, by contrast, leaves
            // the previous adapter in place.
            CompetitionsAdapter adapter = new CompetitionsAdapter(getActivity(), null, this);
            mRecyclerView.setAdapter(adapter);
        }
    }

    private void fetchStandings() {
        // The loading view is shown before the asynchronous request; exactly one callback then
        // moves the flipper to list, no content or an error.
        showLoading();

        TargaryanCallback<BaseModel<List<CompetitionSummary>>> callback = new TargaryanCallback<BaseModel<List<CompetitionSummary>>>() {
            @Override
            public void onSuccess(BaseModel<List<CompetitionSummary>> data) {
                mData = data.getData();

                if (mCompetitions == null) {
                    mCompetitions = new ArrayList<>();
                }
                // The list is cleared and refilled so it stays parallel to the new mData.
                mCompetitions.clear();
                for (CompetitionSummary summary: mData) {
                    mCompetitions.add(summary.getCompetition());
                }

                // An empty result shows the no-content view and leaves the previous adapter bound.
                if (!mData.isEmpty()) {
                    bindDataToRecyclerView();
                    hideLoading();
                } else {
                    showNoContent();
                }
            }

            @Override
            public void onFailure(ResponseError error) {
                if (error.isNetworkError()) {
                    showNetworkError();
                } else {
                    showGenericError();
                }
            }
        };

        // The second argument is sent as given with the team id; the response is delivered through
        // the callback above.
        ClubClient.getInstance().getStandingsSummary(mTeamId, "against_team,icon,type").enqueue(callback);
    }

    /**
     * Required by the header listener interface; no extra work is done here when a header view is
     * requested.
     */
    @Override
    public void onHeaderViewRequested(RecyclerView.ViewHolder viewHolder, int position) {}

}
