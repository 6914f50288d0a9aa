/*
 * Hosts the club section: a three-tab pager of fixtures, competitions and squad pages, built for
 * the team id stored in settings, plus a bottom-sheet filter listing sport classes fetched from
 * the club API. Picking a filter row writes the sport id, team id and title to settings and posts
 * EventBus refresh messages for the tabs. Deep links choose the starting tab and store ids, and
 * when the host activity got a new intent, onResume pushes the stored sport and team to every tab
 * page. The filter list is restored from the saved-state bundle when there is one; otherwise it is
 * fetched when the view is created.
 */
package pt.android.fcporto.club.squad;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.OnSheetDismissedListener;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import pt.android.fcporto.BaseModel;
import pt.android.fcporto.CommonAdapter;
import pt.android.fcporto.ContextProvider;
import pt.android.fcporto.GAnalytics;
import pt.android.fcporto.Globals;
import pt.android.fcporto.R;
import pt.android.fcporto.api.TargaryanCallback;
import pt.android.fcporto.club.ClubBaseFragment;
import pt.android.fcporto.club.ClubClient;
import pt.android.fcporto.club.calendar.CalendarActivity;
import pt.android.fcporto.club.competitions.CompetitionsFragment;
import pt.android.fcporto.club.fixtures.FixturesFragment;
import pt.android.fcporto.main.BaseFragment;
import pt.android.fcporto.main.DeepLinkHandling;
import pt.android.fcporto.models.Media;
import pt.android.fcporto.models.ResponseError;
import pt.android.fcporto.models.Sport;
import pt.android.fcporto.models.SportClass;
import pt.android.fcporto.utils.MessageEvent;
import pt.android.fcporto.views.FreezeViewPager;
import pt.fenvenor.utils.TPSettingsUtils;

/**
 * Fragment for the club screen that handles toolbar menu clicks and deep-link URIs; it shares
 * selection state with the tab pages through settings keys and EventBus messages.
 */
public class ClubFragment extends BaseFragment implements androidx.appcompat.widget.Toolbar.OnMenuItemClickListener, DeepLinkHandling {

	public static final String TAG_INDEX = "TAG_INDEX_MAIN_CLUB_FRAGMENT";

	private static final String STATE_SPORTS_FILTER = "state_sports_filter";
	/**
	 * These tab indices must match the order of addFragment calls in setContent, since deep links
	 * and analytics screen names are mapped through them.
	 */
	private static final int CLUB_TAB_FIXTURES = 0;
	public static final int CLUB_TAB_CLASSIFICATION = 1;
	private static final int CLUB_TAB_SQUAD = 2;

	private TabLayout tabLayout;
	private FreezeViewPager viewPager;

	// Sports Filter
	private ViewFlipper bottomSheetViewFlipper;
	private LinearLayout bottomSheetList;
	private View bottomSheetLoading;
	private View bottomSheetRoot;
	private BottomSheetLayout bottomSheet;

	/**
	 * Flattened sport classes from every sport; index i matches the i-th row in bottomSheetList,
	 * which the selection code relies on.
	 */
	private List<SportClass> sportsFilterList;


	// Deep-linking
	private int initialPagerPosition = CLUB_TAB_FIXTURES;
	/**
	 * Set from handleDeepLinkData and consumed once in onResume, which then resets it to false.
	 */
	private boolean newIntentData = false;

	/**
	 * Kept as one field so showSportsFilterSheet can remove and re-add the same instance without
	 * stacking duplicates.
	 */
	private OnSheetDismissedListener onSheetDismissedListener = new OnSheetDismissedListener() {
		@Override
		public void onDismissed(BottomSheetLayout bottomSheetLayout) {
			getBottomSheetItemSelected();
		}
	};

	public ClubFragment() {
		// Required empty public constructor
	}

	public static BaseFragment newInstance() {
		ClubFragment fragment = new ClubFragment();
		return fragment;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		prepareToolbar(getToolbar());
		initViews(view);
		setContent();

		// After recreation the list comes from the bundle and rows are rebuilt at once, with no
		// network call; otherwise the sports are fetched.
		if (savedInstanceState != null) {
			sportsFilterList = savedInstanceState.getParcelableArrayList(STATE_SPORTS_FILTER);
			inflateViewsToBottomSheet();
		} else {
			fetchSports();
		}
	}

	@Override
	public void handleDeepLinkData(Uri uriData, boolean isHostActivityCalledWithNewIntent) {
		String urlScheme = uriData.getScheme();
		String controller = uriData.getHost();
		if (controller == null || !TextUtils.equals(urlScheme, "fcporto")) return;
		String id = uriData.getLastPathSegment();
		String teamId = uriData.getQueryParameter("teamID");
		String teamName = uriData.getQueryParameter("teamName");

		// Hosts "5" and "10" open the classification tab, "6" opens fixtures, and any other host
		// opens the squad tab.
		switch (controller) {
			case "5":
			case "10":
				initialPagerPosition = CLUB_TAB_CLASSIFICATION;
				break;
			case "6":
				initialPagerPosition = CLUB_TAB_FIXTURES;
				break;
			default:
				initialPagerPosition = CLUB_TAB_SQUAD;
				break;
		}

		// The last path segment is stored as the selected sport id; empty values leave the stored
		// settings untouched.
		if (!TextUtils.isEmpty(id))
			TPSettingsUtils.saveObjectToSettings(ContextProvider.getAppContext()
					, "preferences_v2:club_filter_selected_sport", id);
		if (!TextUtils.isEmpty(teamId))
			TPSettingsUtils.saveObjectToSettings(ContextProvider.getAppContext()
					, "preferences_v2:club_filter_selected_team", teamId);
		if (!TextUtils.isEmpty(teamName)) setSportsTitle(teamName);
		newIntentData = isHostActivityCalledWithNewIntent;

		// The viewPager may not exist yet if the view hasn't been created
		if (viewPager != null) viewPager.setCurrentItem(initialPagerPosition);
	}

	private void prepareToolbar(Toolbar toolbar) {
		toolbar.setOnMenuItemClickListener(this);
		invalidateToolbarMenu();
	}

	/**
	 * Helper method that clears and re-inflates the Toolbar menu.
	 */
	private void invalidateToolbarMenu() {
		// Clearing first keeps repeated calls from adding the menu items twice.
		getToolbar().getMenu().clear();
		getToolbar().inflateMenu(R.menu.menu_club);
	}

	@Override
	public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		if (savedInstanceState == null) return;

		sportsFilterList = savedInstanceState.getParcelableArrayList(STATE_SPORTS_FILTER);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putParcelableArrayList(STATE_SPORTS_FILTER, (ArrayList<? extends Parcelable>) sportsFilterList);
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// The filter item toggles the sheet: it opens it when hidden and dismisses it when
		// showing.
		switch (item.getItemId()) {
			case R.id.action_club_calendar:
				openCalendarActivity(ensureSportsPreference());
				return true;
			case R.id.action_club_filter:
				if (!bottomSheet.isSheetShowing()) {
					showSportsFilterSheet();
				} else {
					bottomSheet.dismissSheet();
				}
				return true;
		}

		return false;
	}

	private void openCalendarActivity(String selectedSport) {
		Intent launchCalendarIntent = new Intent(getContext(), CalendarActivity.class);
		launchCalendarIntent.putExtra("calendar:selected_sport", selectedSport);
		startActivity(launchCalendarIntent);
		GAnalytics.sendScreenView("Events/Calendar");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each page is cast to ClubBaseFragment, so every page added in setContent must extend
		// that class.
		if (newIntentData) {
			if (viewPager != null && viewPager.getAdapter() != null) {
				viewPager.setCurrentItem(initialPagerPosition);
				CommonAdapter adapter = ((CommonAdapter) viewPager.getAdapter());

				// Both values are read after the deep link wrote them, falling back to "1" when
				// nothing is stored.
				String selectedSport = ensureSportsPreference();
				String selectedTeam = ensureTeamPreference();

				// startUpdate and finishUpdate bracket the instantiateItem calls so the adapter
				// can batch its fragment changes.
				adapter.startUpdate(viewPager);
				for (int i = 0; i < adapter.getCount(); i++) {
					ClubBaseFragment clubBaseFragment = (ClubBaseFragment) adapter.instantiateItem(viewPager, i);
					clubBaseFragment.activityHasNewIntent(selectedSport, selectedTeam);
				}
				adapter.finishUpdate(viewPager);
			}
			newIntentData = false;
		}
		sendPageView();
	}

	/**
	 * Helper method that sends a page view to GAnalytics. This is called on resume and whenever a tab is selected
	 */
	private void sendPageView() {
		// Before the view exists the deep-link tab is used; e.g. team "1" on the squad tab yields
		// "Club/1/Squad".
		int position = initialPagerPosition;
		if (viewPager != null)
			position = viewPager.getCurrentItem();

		String screen = "Club/" + ensureTeamPreference();
		switch (position) {
			case CLUB_TAB_FIXTURES:
				screen += "/Fixtures";
				break;
			case CLUB_TAB_CLASSIFICATION:
				screen += "/Competitions";
				break;
			case CLUB_TAB_SQUAD:
				screen += "/Squad";
				break;
			default:
				break;
		}
		if (!TextUtils.isEmpty(screen)) GAnalytics.sendScreenView(screen);
	}

	private void initViews(View view) {
		// Toolbar
		setToolbarTitle(returnHeaderTitle());

		viewPager = view.findViewById(R.id.club_viewpager);
		tabLayout = view.findViewById(R.id.club_tabLayout);
		bottomSheet = view.findViewById(R.id.club_activity_bottomsheet);

		// The root view must be focusable and focused to receive key events, which lets the back
		// key close the sheet.
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-up event is acted on, so one back press dismisses the sheet once
				// and is consumed.
				if (event.getAction() == KeyEvent.ACTION_DOWN) return false;
				if (bottomSheet.isSheetShowing() && keyCode == KeyEvent.KEYCODE_BACK) {
					bottomSheet.dismissSheet();
					return true;
				}
				return false;
			}
		});

		setupSportFilter();
	}

	private void setContent() {
		// All three pages are created with the team id read now; later changes reach them through
		// EventBus messages or activityHasNewIntent.
		String selectedTeam = ensureTeamPreference();
		CommonAdapter adapter = new CommonAdapter(getChildFragmentManager(), getContext());
		FixturesFragment fixturesFragment = FixturesFragment
				.newInstance(selectedTeam, null, false);
		CompetitionsFragment competitionsFragment = CompetitionsFragment
				.newInstance(selectedTeam);
		SquadFragment squadFragment = SquadFragment
				.newInstance(selectedTeam);

		adapter.addFragment(fixturesFragment, R.string.activity_club_tab_fixtures);
		adapter.addFragment(competitionsFragment, R.string.activity_club_tab_table);
		adapter.addFragment(squadFragment, R.string.activity_club_tab_squad);

		// Set up the ViewPager with the fragments.
		viewPager.setAdapter(adapter);
		// A limit of 3 keeps every one of the three pages alive while switching tabs.
		viewPager.setOffscreenPageLimit(3); // keeps all three fragments in memory
		// initialPagerPosition may already hold a tab chosen by a deep link that arrived before
		// the view was created.
		viewPager.setCurrentItem(initialPagerPosition);
		// Setup viewPager with tabLayout
		tabLayout.setupWithViewPager(viewPager);

		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				viewPager.setCurrentItem(tab.getPosition());
				// Each tab change also reports a screen view built from the new tab position.
				sendPageView();
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
				// NOT USED
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
				// NOT USED
			}
		});
	}

	private void setupSportFilter() {
		// The sheet content is inflated with bottomSheet only for layout parameters and is not
		// attached; showWithSheetView adds it later.
		bottomSheetRoot = LayoutInflater.from(getContext()).inflate(R.layout.common_filter_bottom_sheet, bottomSheet, false);
		bottomSheetViewFlipper = bottomSheetRoot.findViewById(R.id.common_filter_bottom_sheet_view_flipper);
		bottomSheetList = bottomSheetRoot.findViewById(R.id.common_filter_bottom_sheet_list);
		bottomSheetLoading = bottomSheetRoot.findViewById(R.id.loading_mini);

		TextView header = bottomSheetRoot.findViewById(R.id.common_filter_bottom_header);
		header.setText(R.string.club_filter_bottom_sheet_header_text);
	}

	private void fetchSports() {
		showBottomSheetLoadingView();
		// The include string asks for icons, main teams and sport classes, which
		// initSportsFilterList and setBottomSheetItemSelected read.
		ClubClient.getInstance().getAllSports("icon,main_team,sport_classes").enqueue(new TargaryanCallback<BaseModel<List<Sport>>>() {
			@Override
			public void onSuccess(BaseModel<List<Sport>> model) {
				List<Sport> data = model.getData();
				initSportsFilterList(new ArrayList<>(data));
			}

			@Override
			public void onFailure(ResponseError error) {
				// Failure only logs, so the sheet keeps showing the loading view.
				Log.e(Globals.TAG, error.toString());
			}
		});
	}

	/**
	 * Flattens sports into their classes and copies each sport's icon onto its classes; e.g. two
	 * sports with 3 and 2 classes give 5 rows in that order.
	 */
	private void initSportsFilterList(ArrayList<Sport> structuredList) {
		sportsFilterList = new ArrayList<>();
		for (Sport sport : structuredList) {
			Media icon = sport.getIcon();
			for (SportClass sc : sport.getSportClasses()) {
				sc.setIcon(icon);
				sportsFilterList.add(sc);
			}
		}
		inflateViewsToBottomSheet();
	}

	@NonNull
	private String ensureSportsPreference() {
		String selectedSport = TPSettingsUtils.getObjectFromSettings(ContextProvider.getAppContext()
				, "preferences_v2:club_filter_selected_sport", String.class);

		if (TextUtils.isEmpty(selectedSport)) {
			selectedSport = "1";
			TPSettingsUtils.saveObjectToSettings(ContextProvider.getAppContext()
					, "preferences_v2:club_filter_selected_sport", selectedSport);
		}
		return selectedSport;
	}

	@NonNull
	private String ensureTeamPreference() {
		String selectedTeam = TPSettingsUtils.getObjectFromSettings(ContextProvider.getAppContext()
				, "preferences_v2:club_filter_selected_team", String.class);
		if (TextUtils.isEmpty(selectedTeam)) {
			selectedTeam = "1";
			TPSettingsUtils.saveObjectToSettings(ContextProvider.getAppContext()
					, "preferences_v2:club_filter_selected_team", selectedTeam);
		}
		return selectedTeam;
	}

	/**
	 * Persists the title so returnHeaderTitle can restore it when the view is rebuilt.
	 */
	private void setSportsTitle(@NonNull String title) {
		TPSettingsUtils.saveObjectToSettings(ContextProvider.getAppContext()
				, "preferences_v2:club_filter_selected_title", title);
		setToolbarTitle(title);
	}

	/**
	 * Falls back to the app name and saves it when no title has been stored yet.
	 */
	private String returnHeaderTitle() {
		String title = TPSettingsUtils.getObjectFromSettings(ContextProvider.getAppContext()
				, "preferences_v2:club_filter_selected_title", String.class);
		if (TextUtils.isEmpty(title)) {
			title = getString(R.string.app_name);
			TPSettingsUtils.saveObjectToSettings(ContextProvider.getAppContext()
					, "preferences_v2:club_filter_selected_title", title);
		}
		return title;
	}

	private void inflateViewsToBottomSheet() {
		Activity activity = getActivity();
		// Rows are cleared before the guard so an early return still leaves no stale rows behind.
		bottomSheetList.removeAllViews();
		if (sportsFilterList == null || sportsFilterList.isEmpty() || activity == null || activity.isFinishing() || isDetached())
			return;

		// Click handlers look up their position in this copy, which matches the order of
		// sportsFilterList when the rows are built.
		final ArrayList<SportClass> sportClassList = new ArrayList<>(sportsFilterList);

		for (final SportClass sport : sportClassList) {

			View view = getLayoutInflater().inflate(R.layout.club_filter_option_item, bottomSheetList, false);
			TextView name = view.findViewById(R.id.club_filter_option_item_name);
			name.setText(sport.getName());

			// With no icon the URL is empty and the placeholder drawable is what shows.
			String iconUrl = (sport.getIcon() != null) ? sport.getIcon().getThumb() : "";
			ImageView icon = view.findViewById(R.id.club_filter_option_item_icon);

			if (activity.isFinishing()) return;
			if (!activity.isFinishing() && !isDetached()) {
				Glide.with(activity).load(iconUrl).fitCenter()
						.placeholder(R.drawable.common_round_placeholder)
						.into(icon);
			}

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					setBottomSheetItemSelected(sportClassList.indexOf(sport));
					bottomSheet.dismissSheet();
				}
			});

			bottomSheetList.addView(view);
		}
		// Index 0 is used when no class matches the stored id; e.g. stored "7" matching the third
		// class gives index 2.
		int selectedSportIndex = 0;
		String id = ensureSportsPreference();
		for (SportClass sc : sportsFilterList) {
			if (TextUtils.equals(id, sc.getId())) {
				selectedSportIndex = sportsFilterList.indexOf(sc);
			}
		}
		bottomSheetList.getChildAt(selectedSportIndex).setSelected(true);
		showBottomSheetDataView();
	}

	private void showBottomSheetLoadingView() {
		if (bottomSheetViewFlipper != null && bottomSheetLoading != null) {
			// Flipper child 0 is the loading view and child 1 the list, and the loading animation
			// runs only while it is visible.
			bottomSheetViewFlipper.setDisplayedChild(0);
			((AnimationDrawable) bottomSheetLoading.getBackground()).start();
		}
	}

	private void showBottomSheetDataView() {
		if (bottomSheetViewFlipper != null && bottomSheetLoading != null) {
			bottomSheetViewFlipper.setDisplayedChild(1);
			((AnimationDrawable) bottomSheetLoading.getBackground()).stop();
		}
	}

	/**
	 * Returns the position of the first selected row, or -1 when none is selected.
	 */
	private int getBottomSheetItemSelected() {
		for (int i = 0; i < bottomSheetList.getChildCount(); i++) {
			if (bottomSheetList.getChildAt(i).isSelected()) return i;
		}
		return -1;
	}

	/**
	 * position must be a valid index into both bottomSheetList and sportsFilterList, which share
	 * one order.
	 */
	private void setBottomSheetItemSelected(int position) {
		// Deselect all items
		for (int i = 0; i < bottomSheetList.getChildCount(); i++) {
			bottomSheetList.getChildAt(i).setSelected(false);
		}

		bottomSheetList.getChildAt(position).setSelected(true);
		// Sport id, main team id and title are saved before the events are posted, so listeners
		// reading settings see the new values.
		TPSettingsUtils.saveObjectToSettings(ContextProvider.getAppContext(),
				"preferences_v2:club_filter_selected_sport", sportsFilterList.get(position).getId());
		TPSettingsUtils.saveObjectToSettings(ContextProvider.getAppContext(),
				"preferences_v2:club_filter_selected_team", sportsFilterList.get(position).getMainTeam().getId());
		setSportsTitle(sportsFilterList.get(position).getName());
		// Post Events
		EventBus.getDefault().post(new MessageEvent(sportsFilterList.get(position).getId(), MessageEvent.CLUB_SPORT_REFRESH));
		EventBus.getDefault().post(new MessageEvent(sportsFilterList.get(position).getMainTeam().getId(), MessageEvent.CLUB_TEAM_REFRESH));
		// Analytics
		GAnalytics.sendEvent("Club", "Filter Changed", sportsFilterList.get(position).getId());
	}

	private void showSportsFilterSheet() {
		// The fetch runs asynchronously, so the sheet opens at once with the loading view until
		// rows are inflated.
		if (sportsFilterList == null) fetchSports();

		// Removing before adding leaves exactly one registration however often the sheet is
		// opened.
		bottomSheet.removeOnSheetDismissedListener(onSheetDismissedListener);
		bottomSheet.addOnSheetDismissedListener(onSheetDismissedListener);
		bottomSheet.showWithSheetView(bottomSheetRoot);
	}

	@Override
	protected int getLayout() {
		return R.layout.fragment_club;
	}
}
