/*
 * Loads the standings summaries of one team in one competition and shows them in a list with
 * sticky headers, switching a ViewFlipper between loading, error, empty and list states. The team
 * and competition ids come from arguments set by newInstance; an EventBus refresh that names
 * another competition swaps the competition id and reloads. The instance is retained, so after a
 * configuration change onActivityCreated rebinds the data already in mData instead of fetching
 * again. Binding also tells the hosting CompetitionActivity whether rotation applies, and
 * showScreenRotationHandler shows a one-time rotation hint whose dismissal is stored in settings.
 */
package pt.android.fcporto.club.competitions.classification;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pt.android.fcporto.BaseModel;
import pt.android.fcporto.ContextProvider;
import pt.android.fcporto.GAnalytics;
import pt.android.fcporto.R;
import pt.android.fcporto.api.TargaryanCallback;
import pt.android.fcporto.club.ClubClient;
import pt.android.fcporto.club.competitions.CompetitionActivity;
import pt.android.fcporto.club.competitions.classification.adapters.ClassificationAdapter;
import pt.android.fcporto.models.CompetitionSummary;
import pt.android.fcporto.models.CompetitionType;
import pt.android.fcporto.models.ResponseError;
import pt.android.fcporto.models.Team;
import pt.android.fcporto.utils.AnimationListenerAdapter;
import pt.android.fcporto.utils.MessageEvent;
import pt.android.fcporto.utils.SmoothScrollerLinearLayoutManager;
import pt.android.fcporto.utils.StickyHeaderDecoration;
import pt.fenvenor.utils.TPSettingsUtils;

/**
 * Classification Fragment class.
 * <p/>
 * <p/>
 * Shows the {@link CompetitionSummary}s that the selectedTeam/Club is in.
 */
public class ClassificationFragment extends Fragment implements View.OnClickListener, ClassificationAdapter.OnItemClickListener, StickyHeaderDecoration.OnHeaderViewRequestedListener {
	private static final String BUNDLE_TEAM_ID = "bundle_team_id";
	private static final String BUNDLE_COMPETITION_ID = "bundle_competition_id";
	/**
	 * How long the rotation hint stays fully visible before it fades, in milliseconds as passed to
	 * postDelayed.
	 */
	private static final int SCREEN_ROTATION_SCREEN_VISIBLE_TIME = 3000;
	/**
	 * Settings key that records whether the rotation hint has already been shown.
	 */
	private static final String SCREEN_ROTATION_TAG = "screen_rotation_tag";
	
	private String mTeamId;
	
	private View mLoading;
	
	/**
	 * Current competition id: set from arguments on first creation and replaced by resetData when
	 * a refresh event names another competition.
	 */
	private String mCompetitionId;
	
	private ViewFlipper mViewFlipper;
	
	private RecyclerView mRecyclerView;
	
	private StickyHeaderDecoration mHeaderDecorator;
	
	/**
	 * Summaries from the last successful load; kept across configuration changes by
	 * setRetainInstance and used to rebind without refetching.
	 */
	private List<CompetitionSummary> mData;
	
	/**
	 * Set once the rotation hint is scheduled, so repeated calls neither inflate nor schedule it
	 * again; the shown code never clears it.
	 */
	private boolean hasStartedRotateAnimation;
	
	/**
	 * The inflated rotation hint view; null until showScreenRotationHandler inflates the stub.
	 */
	View mRotationFrame;
	
	public ClassificationFragment() {
	}
	
	/**
	 * Stores both ids in the arguments, which onActivityCreated requires; a null for either makes
	 * it throw.
	 */
	public static ClassificationFragment newInstance(String teamId, String competitionId) {
		ClassificationFragment fragment = new ClassificationFragment();
		Bundle args = new Bundle();
		args.putString(BUNDLE_TEAM_ID, teamId);
		args.putString(BUNDLE_COMPETITION_ID, competitionId);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
	                         @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.classification_fragment, container, false);
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle args = getArguments();
		
		if (args == null) {
			throw new IllegalArgumentException(
					"Team Id and Competition Id are mandatory to be in fragment's arguments. To create this fragment instance call " +
					"ClassificationFragment.newInstance(String teamId, " +
					"String competitionId)");
			
		}
		
		// The ids are read from arguments only when unset, so a retained instance keeps its
		// values, including a competition id switched by resetData, and does not revert to the
		// original argument.
		if (mTeamId == null) {
			mTeamId = args.getString(BUNDLE_TEAM_ID, null);
		}
		
		if (mTeamId == null) {
			throw new IllegalArgumentException(
					"Team Id is null. To create this fragment instance call ClassificationFragment.newInstance" +
					"(String teamId, String competitionId)");
		}
		
		if (mCompetitionId == null) {
			mCompetitionId = args.getString(BUNDLE_COMPETITION_ID, null);
		}
		
		if (mCompetitionId == null) {
			throw new IllegalArgumentException(
					"Competition Id is null. To create this fragment instance call ClassificationFragment.newInstance" +
					"(String teamId, String competitionId)");
		}
		
		// Without a view there is nothing to bind, so the rest of the setup and the load are
		// skipped.
		View rootView = getView();
		
		if (rootView == null) {
			return;
		}
		
		mLoading = rootView.findViewById(R.id.loading);
		
		mViewFlipper = rootView.findViewById(R.id.viewSwitcher);
		
		mRecyclerView = rootView.findViewById(R.id.list);
		
		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setLayoutManager(new SmoothScrollerLinearLayoutManager(getActivity()));
		View genericErrorView = rootView.findViewById(R.id.error_layout_generic);
		View networkErrorView = rootView.findViewById(R.id.error_layout_network);
		genericErrorView.setOnClickListener(this);
		networkErrorView.setOnClickListener(this);
		
		// A retained instance that already holds data rebinds it at once; only a first creation or
		// an earlier failed load fetches.
		if (mData == null) {
			fetchClassifications();
		} else {
			bindDataToRecyclerView();
			hideLoading();
		}
		
		// Keeps this instance, and with it mData and the ids, across configuration changes such as
		// rotation.
		setRetainInstance(true);
	}
	
	@Override
	public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		// Logs an analytics event each time the view is restored in landscape.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			GAnalytics.sendEvent("Classification",
					"Rotate Landscape");
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Registration is paired with onStop, so refresh events are received only while the
		// fragment is started.
		EventBus.getDefault()
				.register(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Stops a running fade on the rotation hint when the fragment leaves the foreground.
		if (mRotationFrame != null) {
			mRotationFrame.clearAnimation();
		}
	}
	
	@Override
	public void onStop() {
		EventBus.getDefault()
				.unregister(this);
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Detaches the header decorator before the RecyclerView reference is dropped; for a
		// retained instance this runs only on final destruction, not on rotation.
		clearDecorators();
		mRecyclerView = null;
		mData = null;
		mTeamId = null;
	}
	
	/**
	 * Called when a view has been clicked.
	 *
	 * @param v The view that was clicked.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.error_layout_generic:
			case R.id.error_layout_network:
				fetchClassifications();
				break;
		}
	}
	
	// region StickyHeaderDecoration.OnHeaderViewRequestedListener
	@Override
	public void onHeaderViewRequested(RecyclerView.ViewHolder headerViewHolder, int headerAdapterPosition) {
		// Only classification headers are adjusted. The child at index headerAdapterPosition among
		// the attached views is looked up, and if there is none the header is left unchanged.
		if (headerViewHolder instanceof ClassificationAdapter.HeaderViewHolder) {
			RecyclerView.LayoutManager manager = mRecyclerView.getLayoutManager();
			
			if (manager == null) {
				return;
			}
			
			View listItemView = manager.getChildAt(headerAdapterPosition);
			
			if (listItemView == null) {
				return;
			}
			
			View headerView = headerViewHolder.itemView;
			View headerGamesView = headerView.findViewById(R.id.header_games_label);
			View headerDiffView = headerView.findViewById(R.id.header_diff_label);
			View headerPointsView = headerView.findViewById(R.id.header_points_label);
			View headerWinView = headerView.findViewById(R.id.header_win_label);
			View headerDrawView = headerView.findViewById(R.id.header_draw_label);
			View headerLoseView = headerView.findViewById(R.id.header_lose_label);
			
			// Show extra items on header view if list item is being displayed
			headerGamesView.setVisibility(View.VISIBLE);
			headerDiffView.setVisibility(View.VISIBLE);
			headerPointsView.setVisibility(View.VISIBLE);
			
			// The win, draw and lose labels are null-checked because the header layout may lack
			// them; games, diff and points are assumed present.
			if (headerWinView != null) {
				headerWinView.setVisibility(View.VISIBLE);
			}
			if (headerDrawView != null) {
				headerDrawView.setVisibility(View.VISIBLE);
			}
			if (headerLoseView != null) {
				headerLoseView.setVisibility(View.VISIBLE);
			}
		}
	}
	// endregion
	
	// region EventBus listeners
	
	/**
	 * Called when a new {@link MessageEvent} is posted.
	 *
	 * @param event to be handled.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(MessageEvent event) {
		// Only a competition refresh with a non-empty id that differs from the current one
		// reloads. E.g. with current id "7", an event carrying "7" or an empty message is ignored,
		// while "9" switches and refetches.
		if (event.eventId == MessageEvent.CLUB_COMPETITION_REFRESH) {
			if (!TextUtils.isEmpty(event.eventMessage) && !TextUtils.equals(event.eventMessage, mCompetitionId)) {
				resetData(event.eventMessage);
			}
		}
	}
	// endregion
	
	private void resetData(String competitionId) {
		// The team id stays the same; only the competition changes before the reload.
		mCompetitionId = competitionId;
		fetchClassifications();
	}
	
	/**
	 * Child 0 is the loading view, whose background must be an AnimationDrawable; nothing happens
	 * while the fragment has no view.
	 */
	private void showLoading() {
		if (getView() != null) {
			mViewFlipper.setDisplayedChild(0);
			((AnimationDrawable) mLoading.getBackground()).start();
		}
	}
	
	/**
	 * Child 4 shows the list; the other children used here are 1 generic error, 2 network error
	 * and 3 no content.
	 */
	private void hideLoading() {
		if (getView() != null) {
			mViewFlipper.setDisplayedChild(4);
			((AnimationDrawable) mLoading.getBackground()).stop();
		}
	}
	
	/**
	 * Removes the decorator added by the last bind so that rebinding does not stack sticky
	 * headers.
	 */
	private void clearDecorators() {
		// Clear previous header decorator from mRecyclerView
		if (mHeaderDecorator != null && mRecyclerView != null) {
			mRecyclerView.removeItemDecoration(mHeaderDecorator);
		}
	}
	
	/**
	 * Shows the hint only if settings do not mark it as shown, the fragment has a view and is
	 * added, and it has not started already. ViewStub.inflate replaces the stub in the layout, so
	 * a later lookup finds null and the frame from the first inflation is kept.
	 */
	public void showScreenRotationHandler() {
		if (!hasToHideScreenRotationHelper() && getView() != null && isAdded() && !hasStartedRotateAnimation) {
			ViewStub rotationStub = getView().findViewById(R.id.rotationStub);
			
			if (rotationStub != null) {
				mRotationFrame = rotationStub.inflate();
			}
			
			hasStartedRotateAnimation = true;
			// After the visible time the hint fades out if the fragment is still added; when the
			// fade ends it is hidden and the shown flag is saved, so later calls skip it.
			mRotationFrame.postDelayed(() -> {
				if (!isAdded()) {
					return;
				}
				
				Animation animation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
				animation.setAnimationListener(new AnimationListenerAdapter() {
					@Override
					public void onAnimationEnd(Animation animation) {
						mRotationFrame.setVisibility(View.GONE);
						updateShowScreenRotationHelper();
					}
				});
				mRotationFrame.startAnimation(animation);
			}, SCREEN_ROTATION_SCREEN_VISIBLE_TIME);
		}
	}
	
	private void bindDataToRecyclerView() {
		if (mRecyclerView == null) {
			return;
		}
		// Drops any previous decorator before building a new adapter and decorator for the current
		// data; this fragment acts as both the item click listener and the header request
		// listener.
		clearDecorators();
		ClassificationAdapter adapter = new ClassificationAdapter(getActivity(), mTeamId, mData, this);
		mHeaderDecorator = new StickyHeaderDecoration(adapter, this, getResources().getDimensionPixelOffset(R.dimen.competitions_list_item_header_offset));
		mRecyclerView.addItemDecoration(mHeaderDecorator);
		mRecyclerView.setAdapter(adapter);
		
		// Add screen rotation handler
		if (isAdded() && isVisible() && getActivity() instanceof CompetitionActivity) {
			((CompetitionActivity) getActivity()).showScreenRotationHandler(CompetitionActivity.COMPETITION_TAB_CLASSIFICATION);
		}
		
		// Rotation is offered when at least one competition is not a knockout. For types
		// [KNOCKOUT, LEAGUE] the loop sees false, then true, and stops; if all are knockouts, or
		// mData is empty, the flag stays false.
		boolean isAvailableToRotate = false;
		for (int i = 0; !isAvailableToRotate && i < mData.size(); i++) {
			isAvailableToRotate = mData.get(i).getCompetition().getCompetitionType().getCode() != CompetitionType.Code.KNOCKOUT;
		}
		
		// This cast requires the host to be a CompetitionActivity whenever an activity is
		// attached.
		if (getActivity() != null) {
			((CompetitionActivity) getActivity()).setAvailableToRotate(isAvailableToRotate);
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
		if (mRecyclerView == null) {
			return;
		}
		// Replaces the adapter with one built without data, so no stale standings stay behind the
		// error.
		ClassificationAdapter adapter = new ClassificationAdapter(getActivity(), mTeamId, null, this);
		mRecyclerView.setAdapter(adapter);
	}
	
	private void fetchClassifications() {
		showLoading();
		
		// Requests the standings with the extra fields named in the string; the callbacks choose
		// the list, empty or error child.
		ClubClient.getInstance()
		          .getStandings(mTeamId, mCompetitionId, "against_team,icon,type")
		          .enqueue(new TargaryanCallback<BaseModel<List<CompetitionSummary>>>() {
			          @Override
			          public void onSuccess(@NonNull BaseModel<List<CompetitionSummary>> response) {
				          mData = response.getData();
				          // An empty result shows the no-content child; otherwise the data is
				          // bound before the list child is revealed.
				          if (!mData.isEmpty()) {
					          bindDataToRecyclerView();
					          hideLoading();
				          } else {
					          showNoContent();
				          }
			          }
			
			          @Override
			          public void onFailure(@NonNull ResponseError error) {
				          if (error.isNetworkError()) {
					          showNetworkError();
				          } else {
					          showGenericError();
				          }
			          }
		          });
	}
	
	/**
	 * True only when the stored string is non-empty and parses as true, ignoring case; a missing
	 * setting means the hint is still shown.
	 */
	private boolean hasToHideScreenRotationHelper() {
		String alreadyShown = TPSettingsUtils.getObjectFromSettings(ContextProvider.getAppContext(),
				SCREEN_ROTATION_TAG, String.class);
		return !TextUtils.isEmpty(alreadyShown) && Boolean.parseBoolean(alreadyShown);
	}
	
	/**
	 * Records that the hint was shown; hasToHideScreenRotationHelper reads this on later calls.
	 */
	@VisibleForTesting
	final void updateShowScreenRotationHelper() {
		TPSettingsUtils.saveObjectToSettings(ContextProvider.getAppContext(), SCREEN_ROTATION_TAG, true);
	}
	
	@Override
	public void onItemClick(View v, Team team) {
		// Nothing opens for a null team or a finishing activity; AgainstTeamActivity throws when
		// the team extra is missing.
		if (getActivity() != null && !getActivity().isFinishing() && team != null) {
			Intent intent = new Intent(getActivity(), AgainstTeamActivity.class);
			// The team is passed as the object itself under BUNDLE_AGAINST_ID, which
			// AgainstTeamActivity reads as a parcelable.
			intent.putExtra(AgainstTeamActivity.BUNDLE_TEAM_ID, mTeamId);
			intent.putExtra(AgainstTeamActivity.BUNDLE_AGAINST_ID, team);
			getActivity().startActivity(intent);
		}
	}
}
