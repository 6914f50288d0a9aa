/*
 * Base for screens that sit inside a shared layout: a toolbar, and a ViewStub that is filled with
 * the layout a subclass returns from getLayout. Once the view is created, the toolbar and title
 * views are looked up and the fragment is registered with the default EventBus. It is unregistered
 * again when the view is destroyed. The elevation helpers attach scroll listeners that flatten the
 * toolbar while the content is at its top and raise it once scrolled.
 */
package pt.android.fcporto.main;

import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pt.android.fcporto.R;
import pt.android.fcporto.utils.BuildUtils;
import pt.android.fcporto.utils.MessageEvent;

public abstract class BaseFragment extends Fragment {

    private Toolbar toolbar;

    private TextView toolbarTitle;

    /**
     * One shared instance, so removeOnScrollListener removes exactly the listener that
     * addElevationListener added.
     */
    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // canScrollVertically(-1) is false when the list cannot move further up, i.e. its
            // first row is fully shown.
            if (!recyclerView.canScrollVertically(-1)) {
                // At the top of the list
                setDefaultElevation(0);
            } else {
                setDefaultElevation(getResources().getDimensionPixelSize(R.dimen.app_bar_default_elevation));
            }
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.fragment_base, container, false);
        inflateContentLayout(root);
        return root;
    }

    private void inflateContentLayout(View root) {
        ViewStub viewStub = root.findViewById(R.id.content_stub);
        // getLayout is called during onCreateView, so subclasses must be able to return their
        // layout before any view exists.
        viewStub.setLayoutResource(getLayout());
        viewStub.inflate();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbar = view.findViewById(R.id.toolbar);
        toolbarTitle = view.findViewById(R.id.toolbar_title);
        // EventBus rejects registering a class with no @Subscribe methods; the empty onEvent below
        // keeps every subclass registrable.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Sets the Toolbar title. Does nothing while the title view is not available.
     */
    public void setToolbarTitle(String title) {
        if (toolbarTitle == null) return;

        toolbarTitle.setText(title);
    }

    public void setToolbarTitle(int resId) {
        // getString needs the fragment to be attached to a context.
        setToolbarTitle(getString(resId));
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Before Lollipop this does nothing. toolbar is only set in onViewCreated, so calling this
     * earlier would dereference null.
     */
    protected void setDefaultElevation(int elevation) {
        if (BuildUtils.hasLollipop()) {
            StateListAnimator stateListAnimator = new StateListAnimator();
            // An empty state set matches every view state, and zero duration applies the elevation
            // at once, pinning the toolbar to this value whatever its state.
            stateListAnimator.addState(new int[]{}, ObjectAnimator.ofFloat(toolbar, "elevation", elevation).setDuration(0));
            toolbar.setStateListAnimator(stateListAnimator);
        }
    }

    /**
     * Layout resource placed into the content stub of the shared base layout.
     */
    protected abstract @LayoutRes
    int getLayout();

    /**
     * Called by the host when the tab of an already shown fragment is tapped again; subclasses may
     * override.
     */
    public void reselected() {
        // no-op
    }

    protected void addElevationListener(NestedScrollView scrollView) {
        if (scrollView != null)
            scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                if (scrollY <= 0) {
                    // At the top of the content
                    setDefaultElevation(0);
                } else {
                    setDefaultElevation(getResources().getDimensionPixelSize(R.dimen.app_bar_default_elevation));
                }
            });
    }

    protected void removeElevationListener(NestedScrollView scrollView) {
        if (scrollView != null)
            scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) null);
    }

    protected void addElevationListener(RecyclerView recyclerView) {
        // Adding the same instance twice would register it twice; pair each call with
        // removeElevationListener.
        if (recyclerView != null)
            recyclerView.addOnScrollListener(onScrollListener);
    }

    protected void removeElevationListener(RecyclerView recyclerView) {
        if (recyclerView != null)
            recyclerView.removeOnScrollListener(onScrollListener);
    }

    /**
     * Subclasses override this to react to posted MessageEvents; delivery happens on the main
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent messageEvent) {

    }
}
