/*
 * Shows a player's profile details and lets the user toggle that player as a favourite.
 * newInstance packs an id and a Player into the arguments, and onActivityCreated binds that Player
 * at once without the biography. It then asks ClubClient for a fuller record and rebinds with the
 * biography when that succeeds. The favourite menu item sends a bookmark or unbookmark request
 * with the stored session token. Each successful response updates mPlayer's favourite flag, the
 * star icon and the host activity, which must implement OnPlayerFavoriteListener. Unauthorized or
 * bad-request failures open the sign-on screen instead of showing an error.
 */
package pt.android.fcporto.club.squad;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import pt.android.fcporto.BaseModel;
import pt.android.fcporto.ContextProvider;
import pt.android.fcporto.GAnalytics;
import pt.android.fcporto.Globals;
import pt.android.fcporto.R;
import pt.android.fcporto.api.TargaryanCallback;
import pt.android.fcporto.auth.SingleSignOnActivity;
import pt.android.fcporto.club.ClubClient;
import pt.android.fcporto.models.Bookmark;
import pt.android.fcporto.models.Country;
import pt.android.fcporto.models.LoginResponseModel;
import pt.android.fcporto.models.Player;
import pt.android.fcporto.models.ResponseError;
import pt.android.fcporto.utils.DateUtils;
import pt.android.fcporto.utils.Utils;
import pt.fenvenor.utils.TPSettingsUtils;

public class PlayerProfileFragment extends Fragment {

    /**
     * Implemented by the host activity, which is told the player id and the bookmark state the
     * server returned after each successful bookmark or unbookmark call.
     */
    public interface OnPlayerFavoriteListener {
        void onPlayerFavorite(String id, boolean isFavorite);
    }

    /**
     * Argument keys written by newInstance and read in onActivityCreated, which throws when either
     * value is absent.
     */
    private static final String BUNDLE_PLAYER_ID = "bundle_player_id";
    private static final String BUNDLE_PLAYER = "bundle_player";

    /**
     * Patterns passed to DateUtils for the birthday, so a value such as 1993-07-15 is meant to be
     * shown as 15/07/1993.
     */
    private static final String INPUT_FORMAT_DATE = "yyyy-MM-dd";
    private static final String OUTPUT_FORMAT_DATE = "dd/MM/yyyy";

    /**
     * View references are looked up again by ensureViews before every bind, and any of them can be
     * null when the layout lacks that id, so each binder is guarded by null checks.
     */
    private TextView mTxtBirthday;
    private TextView mTxtNationality;
    private TextView mTxtHeight;
    private TextView mTxtWeight;
    private TextView mTxtPreviousClubs;
    private TextView mTxtBiography;
    private TextView mTxtMatchesPlayed;
    private TextView mTxtScoredGoals;

    private LinearLayout mLayoutBirthday;
    private LinearLayout mLayoutNationality;
    private LinearLayout mLayoutHeight;
    private LinearLayout mLayoutWeight;
    private LinearLayout mLayoutPreviousClubs;
    private LinearLayout mLayoutMatchesPlayed;
    private LinearLayout mLayoutScoredGoals;
    private RelativeLayout mLayoutBiography;

    /**
     * Set in onAttach from the host context and called by handleBookMark.
     */
    private OnPlayerFavoriteListener onFavoriteListener;


    /**
     * Player taken from the arguments; its favourite flag drives the star icon and is overwritten
     * by handleBookMark, while the fetched record only feeds the views and is never stored here.
     */
    private Player mPlayer;

    /**
     * Both values go into the arguments so they are restored when the system recreates the
     * fragment; passing a null id or player makes onActivityCreated throw.
     */
    public static PlayerProfileFragment newInstance(final String id, Player player) {
        Bundle args = new Bundle();
        args.putString(BUNDLE_PLAYER_ID, id);
        args.putParcelable(BUNDLE_PLAYER, player);

        PlayerProfileFragment fragment = new PlayerProfileFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Casting here makes a host that lacks the listener fail as soon as the fragment is attached
     * rather than on the first favourite change; the exception is logged and then rethrown.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            onFavoriteListener = (OnPlayerFavoriteListener) context;
        } catch (ClassCastException e) {
            ClassCastException exception = new ClassCastException(context.toString() + " must implement "
                    + "OnPlayerFavoriteListener");
            Log.d(Globals.TAG, "ClassCastException", exception);
            throw exception;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.player_profile_fragment, container, false);
    }

    /**
     * Work starts here rather than in onCreateView because binding reads children through getView,
     * which is only set once onCreateView has returned.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();
        if (args == null) {
            throw new IllegalArgumentException("Player Id is mandatory to be in fragment's argument."
                    + " To create this fragment instance call FragmentPlayerProfile.newInstance()");
        }

        String playerId = args.getString(BUNDLE_PLAYER_ID, null);
        if (playerId == null) {
            throw new IllegalArgumentException("Player Id is null. To create this fragment instance "
                    + "call FragmentPlayerProfile.newInstance()");
        }

        mPlayer = args.getParcelable(BUNDLE_PLAYER);
        if (mPlayer == null) {
            throw new IllegalArgumentException("Player is null. To create this fragment instance "
                    + "call FragmentPlayerProfile.newInstance()");
        }

        // The cached player is shown immediately; bindBio is false, so the biography card keeps
        // its layout visibility until the request below answers.
        bindPlayerToViews(mPlayer, false);

        // The token is null for a signed-out user, and the request is sent with the null token in
        // that case.
        LoginResponseModel session = getSessionObject();
        setHasOptionsMenu(true);
        // Requests the biography, country, previous team and profile fields; on success the whole
        // view is rebound from the response player with the biography included.
        ClubClient.getInstance()
                .getPlayerInfo(playerId, "biography,country,previous_team,profile",
                        (session != null ? session.getAccessToken() : null))
                .enqueue(new TargaryanCallback<BaseModel<Player>>() {
                    @Override
                    public void onSuccess(BaseModel<Player> response) {
                        bindPlayerToViews(response.getData(), true);
                    }

                    // On failure only the biography card is settled, from the biography of the
                    // player passed in the arguments; the other rows keep the first binding.
                    @Override
                    public void onFailure(ResponseError error) {
                        mLayoutBiography.setVisibility(!TextUtils.isEmpty(mPlayer.getBiography())
                                ? View.VISIBLE
                                : View.GONE);
                    }
                });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_club_profile, menu);
    }

    /**
     * Runs each time the menu is invalidated, so the icon always reflects mPlayer's current flag.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        handleFavoriteMenu(menu.findItem(R.id.action_fav));
    }

    /**
     * Only the favourite item is handled here; the current flag chooses between adding and
     * removing, and returning true consumes the tap.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() != R.id.action_fav) {
            return super.onOptionsItemSelected(item);
        }

        LoginResponseModel session = getSessionObject();
        if (!mPlayer.isFavorite()) {
            markFavorite(item, session);
        } else {
            unMarkFavorite(item, session);
        }

        return true;
    }

    /**
     * Always sends an add request, never a toggle. No MenuItem is passed, so on success the
     * options menu is invalidated and onPrepareOptionsMenu redraws the icon from the updated flag.
     * Failures take the add error path.
     */
    public void refreshFavState() {
        LoginResponseModel session = getSessionObject();
        ClubClient.getInstance()
                .bookmarkPlayer(mPlayer.getId(), (session != null ? session.getAccessToken() : null), ContextProvider.getAppContext().getString(R.string.app_lang))
                .enqueue(new TargaryanCallback<BaseModel<Bookmark>>() {
                    @Override
                    public void onSuccess(BaseModel<Bookmark> response) {
                        // The response can arrive after the fragment has been detached, when
                        // getActivity returns null and getString throws, so the result is dropped
                        // then.
                        if (!isAdded()) {
                            return;
                        }

                        handleBookMark(response, null);

                        Utils.showSnackbar(getActivity(), getString(R.string.profile_fav_add_success));

                        getActivity().invalidateOptionsMenu();
                    }

                    @Override
                    public void onFailure(ResponseError error) {
                        if (!isAdded()) {
                            return;
                        }

                        handleFavoriteError(error, true);
                    }
                });
    }

    /**
     * Disabling the item stops a second tap from sending a duplicate request while this one is
     * pending; it is re-enabled after success or failure as long as the fragment is still added.
     */
    private void markFavorite(final MenuItem item, LoginResponseModel session) {
        item.setEnabled(false); // Disable menu while updating.
        GAnalytics.sendEvent("Favourite", "Add");
        ClubClient.getInstance()
                .bookmarkPlayer(mPlayer.getId(), (session != null ? session.getAccessToken() : null), ContextProvider.getAppContext().getString(R.string.app_lang))
                .enqueue(new TargaryanCallback<BaseModel<Bookmark>>() {
                    @Override
                    public void onSuccess(BaseModel<Bookmark> response) {
                        if (!isAdded()) {
                            return;
                        }

                        handleBookMark(response, item);
                        Utils.showSnackbar(getActivity(), getString(R.string.profile_fav_add_success));

                        item.setEnabled(true);
                    }

                    @Override
                    public void onFailure(ResponseError error) {
                        if (!isAdded()) {
                            return;
                        }

                        item.setEnabled(true);
                        handleFavoriteError(error, true);
                    }
                });
    }

    /**
     * Mirrors markFavorite through the unbookmark call; the success snackbar is attached to the
     * fragment's view instead of the activity.
     */
    private void unMarkFavorite(final MenuItem item, LoginResponseModel session) {
        item.setEnabled(false); // Disable menu while updating.
        GAnalytics.sendEvent("Favourite", "Remove");
        ClubClient.getInstance().unBookmarkPlayer(mPlayer.getId(), (session != null ? session.getAccessToken() : null))
                .enqueue(new TargaryanCallback<BaseModel<Bookmark>>() {
                    @Override
                    public void onSuccess(BaseModel<Bookmark> response) {
                        if (!isAdded()) {
                            return;
                        }

                        handleBookMark(response, item);

                        item.setEnabled(true);

                        Utils.showSnackbar(getView(), getString(R.string.profile_fav_remove_success));
                    }

                    @Override
                    public void onFailure(ResponseError error) {
                        if (!isAdded()) {
                            return;
                        }

                        item.setEnabled(true);
                        handleFavoriteError(error, false);
                    }
                });
    }

    /**
     * A 401 or 400 response is treated as a missing or expired session and opens the sign-on
     * screen; any other error shows the add or remove failure text chosen by isAdd.
     */
    private void handleFavoriteError(ResponseError error, boolean isAdd) {
        if (error.isUnauthorized() || error.isBadRequest()) {
            startLoginIntent();
        } else {
            Utils.showSnackbar(getView(),
                    getString(isAdd ? R.string.profile_fav_add_error : R.string.profile_fav_remove_error));
        }
    }

    private void startLoginIntent() {
        Intent loginIntent = new Intent(getActivity(), SingleSignOnActivity.class);
        startActivity(loginIntent);
    }

    /**
     * The new state comes from the server's isBookmarked value rather than from the requested
     * action, so the icon and listener follow what the backend reports. A null item, as from
     * refreshFavState, leaves the icon to menu invalidation.
     */
    private void handleBookMark(BaseModel<Bookmark> response, MenuItem item) {
        final boolean isMarked = response.getData().isBookmarked();
        mPlayer.setFavorite(isMarked);

        if (item != null) {
            handleFavoriteMenu(item);
        }

        if (onFavoriteListener != null) {
            onFavoriteListener.onPlayerFavorite(mPlayer.getId(), isMarked);
        }
    }

    /**
     * findItem returns null when the inflated menu has no action_fav, hence the check.
     */
    private void handleFavoriteMenu(MenuItem item) {
        if (item != null) {
            item.setIcon(mPlayer.isFavorite()
                    ? R.drawable.ic_action_white_star_on
                    : R.drawable.ic_action_white_star_off);
        }
    }

    /**
     * Reads the saved login object from app settings; every caller allows for a null result and
     * then sends a null token.
     */
    private LoginResponseModel getSessionObject() {
        return TPSettingsUtils.getObjectFromSettings(ContextProvider.getAppContext(), "preferences_v2:session",
                LoginResponseModel.class);
    }

    /**
     * Returns early, leaving the fields unchanged, when the fragment has no view yet or its view
     * has been destroyed.
     */
    private void ensureViews() {
        View root = getView();
        if (root == null) {
            return;
        }

        mTxtBirthday = root.findViewById(R.id.birthdayValue);
        mTxtNationality = root.findViewById(R.id.nationalityValue);
        mTxtHeight = root.findViewById(R.id.heightValue);
        mTxtWeight = root.findViewById(R.id.weightValue);
        mTxtPreviousClubs = root.findViewById(R.id.previousClubsValue);
        mTxtMatchesPlayed = root.findViewById(R.id.matchesPlayedValue);
        mTxtScoredGoals = root.findViewById(R.id.scoredGoalsValue);
        mTxtBiography = root.findViewById(R.id.biographyValue);

        mLayoutBirthday = root.findViewById(R.id.birthdayLine);
        mLayoutNationality = root.findViewById(R.id.nationalityLine);
        mLayoutHeight = root.findViewById(R.id.heightLine);
        mLayoutWeight = root.findViewById(R.id.weightLine);
        mLayoutPreviousClubs = root.findViewById(R.id.previousClubsLine);
        mLayoutMatchesPlayed = root.findViewById(R.id.matchesPlayed);
        mLayoutScoredGoals = root.findViewById(R.id.scoredGoals);
        mLayoutBiography = root.findViewById(R.id.cardBiography);
    }

    /**
     * Does nothing for a null player or a detached fragment. Each row is hidden when its value is
     * empty or zero and shown otherwise. bindBio is false for the first bind from arguments, so
     * only a fetched record sets the biography text and card.
     */
    private void bindPlayerToViews(@Nullable Player player, boolean bindBio) {
        if (player == null || !isAdded()) {
            return;
        }

        ensureViews();

        Country country = player.getCountry();
        // A missing country is turned into an empty string, which hides the nationality row.
        String nationality = country != null ? country.getNationality() : "";

        if (mLayoutBirthday != null) {
            bindBirthday(player);
        }

        if (mLayoutNationality != null && mLayoutHeight != null) {
            bindNationality(nationality);
        }

        if (mTxtHeight != null && mLayoutHeight != null) {
            bindHeight(player);
        }

        if (mTxtWeight != null && mLayoutWeight != null) {
            bindWeight(player);
        }

        if (mTxtPreviousClubs != null && mLayoutPreviousClubs != null) {
            bindPreviousClubs(player);
        }

        if (mTxtMatchesPlayed != null && mLayoutMatchesPlayed != null) {
            bindMatchesPlayed(player);
        }

        if (mTxtScoredGoals != null && mLayoutScoredGoals != null) {
            bindScoredGoals(player);
        }

        // The biography text fades in because it arrives after the rest of the profile is already
        // on screen.
        if (mTxtBiography != null && bindBio) {
            // Biography
            Animation fadeInAnim = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
            mTxtBiography.setText(player.getBiography());
            mTxtBiography.startAnimation(fadeInAnim);
        }

        if (mLayoutBiography != null && bindBio) {
            mLayoutBiography.setVisibility(!TextUtils.isEmpty(player.getBiography()) ? View.VISIBLE : View.GONE);
        }
    }

    private void bindBirthday(Player player) {
        if (!TextUtils.isEmpty(player.getBirthday())) {
            mLayoutBirthday.setVisibility(View.VISIBLE);
            mTxtBirthday.setText(DateUtils.formatDateFromString(INPUT_FORMAT_DATE, OUTPUT_FORMAT_DATE,
                    player.getBirthday()));
        } else {
            mLayoutBirthday.setVisibility(View.GONE);
        }
    }

    private void bindNationality(String nationality) {
        if (!TextUtils.isEmpty(nationality)) {
            mLayoutNationality.setVisibility(View.VISIBLE);
            mTxtNationality.setText(nationality);
        } else {
            mLayoutNationality.setVisibility(View.GONE);
        }
    }

    private void bindHeight(Player player) {
        if (!TextUtils.isEmpty(player.getHeight())) {
            mLayoutHeight.setVisibility(View.VISIBLE);
            mTxtHeight.setText(getString(R.string.profile_height_value, player.getHeight()));
        } else {
            mLayoutHeight.setVisibility(View.GONE);
        }
    }

    private void bindWeight(Player player) {
        if (!TextUtils.isEmpty(player.getWeight())) {
            mLayoutWeight.setVisibility(View.VISIBLE);
            mTxtWeight.setText(getString(R.string.profile_weight_value, player.getWeight()));
        } else {
            mLayoutWeight.setVisibility(View.GONE);
        }
    }

    /**
     * Any non-null previous team shows the row, even when its short name is empty.
     */
    private void bindPreviousClubs(Player player) {
        if (player.getPreviousTeam() != null) {
            mLayoutPreviousClubs.setVisibility(View.VISIBLE);
            mTxtPreviousClubs.setText(player.getPreviousTeam().getShortName());
        } else {
            mLayoutPreviousClubs.setVisibility(View.GONE);
        }
    }

    /**
     * A zero or negative count hides the row; for example, a player with 0 matches played has no
     * matches line.
     */
    private void bindMatchesPlayed(Player player) {
        if (player.getPlayed() > 0) {
            mLayoutMatchesPlayed.setVisibility(View.VISIBLE);
            mTxtMatchesPlayed.setText(String.valueOf(player.getPlayed()));
        } else {
            mLayoutMatchesPlayed.setVisibility(View.GONE);
        }
    }

    private void bindScoredGoals(Player player) {
        if (player.getGoals() > 0) {
            mLayoutScoredGoals.setVisibility(View.VISIBLE);
            mTxtScoredGoals.setText(String.valueOf(player.getGoals()));
        } else {
            mLayoutScoredGoals.setVisibility(View.GONE);
        }
    }

}
