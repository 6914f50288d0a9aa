/*
 * Shows the media of one match in a grid and opens a tapped item either on a cast receiver or in
 * GalleryActivity. newInstance puts the match id into the arguments. onActivityCreated reads that
 * id, looks up the views and starts the first fetch. fetchMatchVideos asks GameAreaClient for the
 * match's multimedia. Its callback stores the result in mGallery, which the item click listener
 * reads later, and it switches the ViewFlipper between the loading, error, empty and content
 * children. Taps are sent to casting only when updateMediaCast has supplied a manager that is
 * connected or connecting.
 */
package pt.android.fcporto.gamearea.videos;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;

import java.util.ArrayList;
import java.util.List;

import pt.android.fcporto.BaseModel;
import pt.android.fcporto.R;
import pt.android.fcporto.SuperActivity;
import pt.android.fcporto.api.TargaryanCallback;
import pt.android.fcporto.gallery.GalleryActivity;
import pt.android.fcporto.gamearea.GameAreaClient;
import pt.android.fcporto.gamearea.videos.adapters.GameVideosAdapter;
import pt.android.fcporto.models.Media;
import pt.android.fcporto.models.MultimediaGallery;
import pt.android.fcporto.models.ResponseError;
import pt.android.fcporto.utils.ChromeCastUtils;
import pt.android.fcporto.utils.ColorUtils;

public class GameVideosFragment extends Fragment implements View.OnClickListener {

    private static final String BUNDLE_MATCH_ID = "bundle_match_id";
    private static final String FRAG_TAG = "GameVideosFragment";

    /**
     * The position indexes mGallery's media list, which is the same list bindDataToRecyclerView
     * handed to the adapter.
     */
    private GameVideosAdapter.OnItemClickListener onItemClickListener = new GameVideosAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(final View view, final int position) {
            Log.d(FRAG_TAG, "Opening video at position: " + position);
            openMultimediaGalleryIntent(mGallery, position);
        }
    };
    /**
     * Attached to the no-content child. A tap refetches and shows the loading animation.
     */
    private View.OnClickListener retryFetch = view -> fetchMatchVideos(true);

    private RecyclerView mRecyclerView;
    /**
     * Children by index: 0 loading, 1 generic error, 2 network error, 3 no content, 4 content
     * list.
     */
    private ViewFlipper mViewFlipper;
    private View mLoading;

    private String mMatchId;
    /**
     * The data from the last successful response. It is null before the first reply, after
     * onDestroy, or when the reply carried no data.
     */
    private MultimediaGallery mGallery;
    /**
     * Stays null unless updateMediaCast is called. While it is null, taps always open the gallery
     * screen.
     */
    private VideoCastManager mCastManager;
    private SwipeRefreshLayout mSwipe;

    /**
     * The intended way to create this fragment, because onActivityCreated throws when the match id
     * is missing from the arguments.
     */
    public static GameVideosFragment newInstance(String matchId) {
        GameVideosFragment fragment = new GameVideosFragment();
        Bundle args = new Bundle();
        args.putString(BUNDLE_MATCH_ID, matchId);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Returns this so the call can be chained, as in newInstance(id).updateMediaCast(manager).
     */
    public GameVideosFragment updateMediaCast(VideoCastManager manager) {
        mCastManager = manager;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.game_area_videos_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Missing arguments or a missing id fail fast with IllegalArgumentException, before any
        // view setup or request is made.
        Bundle bundleArgs = getArguments();
        if (bundleArgs == null) {
            throw new IllegalArgumentException(
                    "Match Id is mandatory to be in fragment's arguments. To create this fragment instance call GameVideosFragment.newInstance()");
        } else {
            mMatchId = bundleArgs.getString(BUNDLE_MATCH_ID, null);
            if (mMatchId == null) {
                throw new IllegalArgumentException(
                        "Match Id is null. To create this fragment instance call GameVideosFragment.newInstance()");
            }
        }
        // The views must be looked up before fetching, because fetchMatchVideos uses mSwipe and
        // the flipper straight away.
        ensureViews();
        fetchMatchVideos(true);
    }

    @Override
    public void onDestroy() {
        // Drops the gallery and list references. After this, bindDataToRecyclerView returns early
        // because mRecyclerView is null.
        super.onDestroy();
        mGallery = null;
        mRecyclerView = null;
    }

    @Override
    public void onClick(View view) {
        // Both error layouts share this handler and retry with the loading animation shown.
        switch (view.getId()) {
            case R.id.error_layout_generic:
            case R.id.error_layout_network: {
                fetchMatchVideos(true);
                break;
            }
        }
    }

    /**
     * Returns without doing anything when no view has been inflated, which leaves every view field
     * null.
     */
    private void ensureViews() {
        View view = getView();
        if (view == null) {
            return;
        }
        mLoading = view.findViewById(R.id.loading);
        mViewFlipper = (ViewFlipper) view.findViewById(R.id.viewSwitcher);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.list);
        mRecyclerView.setHasFixedSize(true);

        mSwipe = view.findViewById(R.id.swipe_view);
        mSwipe.setColorSchemeColors(ColorUtils.getColor(getActivity(), R.color.blue_normal));
        // A pull-to-refresh fetches without switching to the loading child, so the current grid
        // stays on screen. fetchMatchVideos clears the swipe spinner at once.
        mSwipe.setOnRefreshListener(() -> fetchMatchVideos(false));

        View genericErrorView = view.findViewById(R.id.error_layout_generic);
        View networkErrorView = view.findViewById(R.id.error_layout_network);

        genericErrorView.setOnClickListener(this);
        networkErrorView.setOnClickListener(this);
    }

    private void showLoading() {
        // The getView check keeps late callbacks from touching the flipper after the view is gone.
        // The loading view's background must be an AnimationDrawable for the cast to work.
        if (getView() != null) {
            mViewFlipper.setDisplayedChild(0);
            ((AnimationDrawable) mLoading.getBackground()).start();
        }
    }

    private void hideLoading() {
        // Switches to the content child before stopping the animation.
        if (getView() != null) {
            showContent();
            ((AnimationDrawable) mLoading.getBackground()).stop();
        }
    }

    private void showNetworkError() {
        mViewFlipper.setDisplayedChild(2);
    }

    private void showNoContent() {
        mViewFlipper.setDisplayedChild(3);
        // Makes the empty-state view itself tappable so the user can retry.
        mViewFlipper.getChildAt(3).setOnClickListener(retryFetch);
    }

    private void showContent() {
        mViewFlipper.setDisplayedChild(4);
    }

    private void showGenericError() {
        mViewFlipper.setDisplayedChild(1);
        // Besides showing the error, this installs an empty adapter so no earlier items remain in
        // the list. It does so only while the activity is still alive.
        SuperActivity activity = ((SuperActivity) getActivity());
        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            GameVideosAdapter adapter = new GameVideosAdapter(getActivity());
            mRecyclerView.setAdapter(adapter);
        }
    }

    private void bindDataToRecyclerView() {
        if (mRecyclerView == null) {
            return;
        }

        int spanCount;
        // More than eight items use three columns, otherwise two. For example, 9 items in a 900 px
        // list give 300 px cells, while 8 items give 450 px cells.
        if (mGallery.getMedia().size() > 8) {
            spanCount = 3;
        } else {
            spanCount = 2;
        }

        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), spanCount));

        // The cell size is the list's measured width divided by the column count. If the list has
        // not been measured yet, this is 0, and the adapter then falls back to the parent's width.
        GameVideosAdapter adapter = new GameVideosAdapter(getActivity(),
                mGallery.getMedia(),
                mRecyclerView.getMeasuredWidth() / spanCount);

        adapter.setOnItemClickListener(onItemClickListener);

        // The first bind sets the adapter. Later refreshes call swapAdapter with false, so
        // existing views are not forced through recycling.
        if (mRecyclerView.getAdapter() == null) {
            mRecyclerView.setAdapter(adapter);
        } else {
            mRecyclerView.swapAdapter(adapter, false);
        }
    }

    private void openMultimediaGalleryIntent(MultimediaGallery gallery, int pos) {
        // A connected or connecting cast session gets the whole media list with the tapped
        // position. Otherwise GalleryActivity receives the gallery id, title, full media list and
        // start position as extras.
        if (isChromecastConnected()) {
            playItemToChromecast(gallery.getMedia(), pos);
        } else {
            Intent mGalleryIntent = new Intent(getActivity(), GalleryActivity.class);
            mGalleryIntent.putExtra("gallery:bundle_id", gallery.getId());
            mGalleryIntent.putExtra("gallery:bundle_list", (ArrayList<Media>) gallery.getMedia());
            mGalleryIntent.putExtra("gallery:bundle_title", gallery.getTitle());
            mGalleryIntent.putExtra("gallery:bundle_list_initial_pos", pos);

            getActivity().startActivity(mGalleryIntent);
        }
    }

    /**
     * Passing loading as true shows the loading child first; pull-to-refresh passes false. In both
     * cases the swipe spinner is turned off before the request is sent.
     */
    private void fetchMatchVideos(boolean loading) {
        if (loading) {
            showLoading();
        }
        mSwipe.setRefreshing(false);

        GameAreaClient.getInstance()
                .listMultimedia(mMatchId, "media")
                .enqueue(new TargaryanCallback<BaseModel<MultimediaGallery>>() {
            @Override
            public void onSuccess(BaseModel<MultimediaGallery> model) {
                // Null data or an empty media list shows the empty state instead of binding.
                mGallery = model.getData();
                if (mGallery == null ||
                        mGallery.getMedia().isEmpty()) {
                    showNoContent();
                    return;
                }

                // Binds before leaving the loading child, so the grid is already filled when it
                // appears.
                bindDataToRecyclerView();
                hideLoading();
            }

            @Override
            public void onFailure(ResponseError responseError) {
                // Network errors and all other errors go to different flipper children, each with
                // its own retry layout.
                if (responseError.isNetworkError()) {
                    showNetworkError();
                } else {
                    showGenericError();
                }
            }
        });
    }

    /**
     * A session that is still connecting counts as connected, so taps made during connection also
     * go to casting.
     */
    private boolean isChromecastConnected() {
        return mCastManager != null
                && (mCastManager.isConnected()
                || mCastManager.isConnecting());
    }

    private void playItemToChromecast(List<Media> media, int pos) {
        // The whole list becomes a queue, which is passed with pos to ChromeCastUtils.playItems.
        MediaQueueItem[] queue = ChromeCastUtils.rebuildQueue(media);
        ChromeCastUtils.playItems(mCastManager, queue, pos);
    }
}
