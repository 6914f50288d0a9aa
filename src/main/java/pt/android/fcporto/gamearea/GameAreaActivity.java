/*
 * Builds the match screen around a fixture id taken from a Fixture extra, a link path or a plain
 * id extra, in that order. A Fixture passed in fills the header right away; the match details are
 * then fetched by id, and on success they replace the fixture, rebind the header and build the
 * four tabs. On failure a passed fixture still builds the tabs; without one, an error text that
 * retries on tap is shown. The tabs are built once, and each tab selection sends an analytics
 * screen view for the fixture.
 */
package pt.android.fcporto.gamearea;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.material.tabs.TabLayout;

import pt.android.fcporto.BaseModel;
import pt.android.fcporto.GAnalytics;
import pt.android.fcporto.Globals;
import pt.android.fcporto.R;
import pt.android.fcporto.SuperActivity;
import pt.android.fcporto.api.TargaryanCallback;
import pt.android.fcporto.gamearea.info.GameInfoFragment;
import pt.android.fcporto.gamearea.live.GameLiveFragment;
import pt.android.fcporto.gamearea.teams.GameTeamsFragment;
import pt.android.fcporto.gamearea.videos.GameVideosFragment;
import pt.android.fcporto.models.Fixture;
import pt.android.fcporto.models.MatchInterveners;
import pt.android.fcporto.models.Media;
import pt.android.fcporto.models.ResponseError;
import pt.android.fcporto.models.Team;

/**
 * Match centre: a header with teams, badges and score, and the Info, Live, Teams and Multimedia
 * tabs. Opened with a Fixture, with a fcporto://7|14/{id} link (14 opens the Teams tab, 7 the Live
 * tab) or with a fixture id; the match details (line-ups included) are always loaded by id.
 */
public class GameAreaActivity extends SuperActivity {

    public static final String BUNDLE_FIXTURE = "game_area_activity:fixture";
    public static final String BUNDLE_FIXTURE_ID = "game_area_activity:fixture_id";

    /**
     * Child indexes of the flipper, used with setDisplayedChild.
     */
    private static final int FLIPPER_LOADING = 0;
    private static final int FLIPPER_ERROR = 1;
    private static final int FLIPPER_CONTENT = 2;

    private Fixture mFixture;
    private String mFixtureId;
    /**
     * Host of the opening link, used only to choose the initial tab; null when opened without a
     * link.
     */
    private String mHost;

    private ViewFlipper mFlipper;
    private TextView mErrorText;
    private ViewPager mPager;
    private TabLayout mTabs;
    private GameAreaAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_area);

        mFixture = getIntent().getParcelableExtra(BUNDLE_FIXTURE);
        Uri uri = getIntent().getData();
        mHost = uri != null ? uri.getHost() : null;
        if (mFixture != null) {
            mFixtureId = mFixture.getId();
        } else if (uri != null && !uri.getPathSegments().isEmpty()) {
            mFixtureId = uri.getPathSegments().get(0);
        } else {
            mFixtureId = getIntent().getStringExtra(BUNDLE_FIXTURE_ID);
        }
        if (TextUtils.isEmpty(mFixtureId)) {
            finish();
            return;
        }

        Toolbar toolbar = findViewById(R.id.game_area_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The toolbar shows no title; the header views carry the match information.
            actionBar.setDisplayShowTitleEnabled(false);
        }
        mFlipper = findViewById(R.id.game_area_flipper);
        mErrorText = findViewById(R.id.game_area_error);
        mPager = findViewById(R.id.game_area_pager);
        mTabs = findViewById(R.id.game_area_tabs);
        mErrorText.setOnClickListener(v -> fetchMatch());

        if (mFixture != null) {
            // Fills the header from the passed fixture before the details arrive.
            bindHeader(mFixture);
        }
        fetchMatch();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * The match endpoint with the detail fields answers the fixture together with its players,
     * referees and coaches, which the Teams tab needs.
     */
    private void fetchMatch() {
        mFlipper.setDisplayedChild(FLIPPER_LOADING);
        GameAreaClient.getInstance().matchInterveners(mFixtureId, Globals.MATCH_DETAIL_FIELDS)
                .enqueue(new TargaryanCallback<BaseModel<MatchInterveners>>() {
                    @Override
                    public void onSuccess(BaseModel<MatchInterveners> response) {
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        MatchInterveners interveners = response.getData();
                        // A response without data goes down the failure path, so a passed fixture
                        // still yields tabs.
                        if (interveners == null) {
                            onFailure(new ResponseError());
                            return;
                        }
                        mFixture = interveners;
                        bindHeader(interveners);
                        // A MatchInterveners is a Fixture, so the one object serves both as the
                        // tabs' fixture and as their intervener data.
                        setupTabs(interveners, interveners);
                    }

                    @Override
                    public void onFailure(ResponseError error) {
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        if (mFixture != null) {
                            // The fixture we were given still fills the tabs; Teams shows its
                            // empty state.
                            setupTabs(mFixture, new MatchInterveners(mFixture));
                        } else {
                            // Without any fixture there is nothing to show, so the flipper moves
                            // to the error text, which retries on tap.
                            mErrorText.setText(error.isNetworkError() ? R.string.error_network : R.string.error_generic);
                            mFlipper.setDisplayedChild(FLIPPER_ERROR);
                        }
                    }
                });
    }

    private void bindHeader(Fixture fixture) {
        bindTeam(fixture.getHomeTeam(), R.id.home_team_logo, R.id.game_area_home_team_name);
        bindTeam(fixture.getAwayTeam(), R.id.away_team_logo, R.id.game_area_away_team_name);

        TextView score = findViewById(R.id.game_area_score);
        // A match with a score shows both scores in match_score_format; otherwise it shows the
        // kick-off time as HH:mm.
        score.setText(fixture.hasScore()
                ? getString(R.string.match_score_format, fixture.getHomeTeamScore(), fixture.getAwayTeamScore())
                : fixture.getFormattedMatchHour(this, "HH:mm"));
        ((TextView) findViewById(R.id.game_area_date)).setText(fixture.getFormattedMatchDay(this, true));
        ((TextView) findViewById(R.id.game_area_competition)).setText(fixture.getCompetitionName());
    }

    private void bindTeam(Team team, int logoId, int nameId) {
        // A missing team leaves its name and badge views as they are.
        if (team == null) {
            return;
        }
        ((TextView) findViewById(nameId)).setText(team.getShortName());
        ImageView logo = findViewById(logoId);
        // A null url from getBadgeUrl makes Glide show the error drawable, here the same badge
        // placeholder.
        Glide.with(this)
                .load(getBadgeUrl(team))
                .override(Globals.GAME_AREA_BADGE_SIZE, Globals.GAME_AREA_BADGE_SIZE)
                .fitCenter()
                .placeholder(R.drawable.team_badge_placeholder_normal)
                .error(R.drawable.team_badge_placeholder_normal)
                .into(logo);
    }

    private String getBadgeUrl(Team team) {
        Media badge = team != null ? team.getBadge() : null;
        return badge != null ? badge.getThumb() : null;
    }

    private void setupTabs(Fixture fixture, MatchInterveners interveners) {
        // Tabs are built only once: a later success or failure only switches to the content, and
        // the fragments keep the data they were first created with.
        if (mAdapter != null) {
            mFlipper.setDisplayedChild(FLIPPER_CONTENT);
            return;
        }
        VideoCastManager castManager = VideoCastManager.getInstance();
        mAdapter = new GameAreaAdapter(getSupportFragmentManager(), this);
        mAdapter.addFragment(GameInfoFragment.newInstance(fixture), R.string.game_area_tab_info);
        mAdapter.addFragment(GameLiveFragment.newInstance(mFixtureId, getBadgeUrl(fixture.getHomeTeam()),
                getBadgeUrl(fixture.getAwayTeam())).updateMediaCast(castManager), R.string.game_area_tab_live);
        mAdapter.addFragment(GameTeamsFragment.newInstance(mFixtureId, interveners), R.string.game_area_tab_teams);
        mAdapter.addFragment(GameVideosFragment.newInstance(mFixtureId).updateMediaCast(castManager),
                R.string.game_area_tab_videos);

        // With four tabs the limit is 3, so every tab stays alive while another is shown.
        mPager.setOffscreenPageLimit(mAdapter.getCount() - 1);
        mPager.setAdapter(mAdapter);
        mTabs.setupWithViewPager(mPager);
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                sendScreenView(position);
            }
        });

        // The link host picks the tab: the squad scheme opens Teams, the game scheme opens Live,
        // and anything else, including no link, stays on position 0.
        int initialTab = 0;
        if (Globals.PUSH_SCHEME_ID_INITIAL_SQUAD.equals(mHost)) {
            initialTab = mAdapter.getItemPositionByLabel(R.string.game_area_tab_teams);
        } else if (Globals.PUSH_SCHEME_ID_GAME.equals(mHost)) {
            initialTab = mAdapter.getItemPositionByLabel(R.string.game_area_tab_live);
        }
        mPager.setCurrentItem(initialTab, false);
        // Reports the first tab explicitly, since opening on page 0 gives no page-selected
        // callback.
        sendScreenView(initialTab);
        mFlipper.setDisplayedChild(FLIPPER_CONTENT);
    }

    private void sendScreenView(int position) {
        // Suffixes are indexed by tab position, so their order must follow the order the tabs are
        // added: Info, Live, Teams, Multimedia.
        String[] suffixes = {GAnalytics.PV_LABEL_GAMEAREA_INFO_SUFFIX, GAnalytics.PV_LABEL_GAMEAREA_LIVE_SUFFIX,
                GAnalytics.PV_LABEL_GAMEAREA_TEAMS_SUFFIX, GAnalytics.PV_LABEL_GAMEAREA_MULTIMEDIA_SUFFIX};
        // For fixture "123" on tab 2, the label is the prefix, then 123, then the Teams suffix.
        GAnalytics.sendScreenView(GAnalytics.PV_LABEL_GAMEAREA_PREFIX + mFixtureId + suffixes[position]);
    }
}
