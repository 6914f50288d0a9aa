/*
 * Pages through a gallery by creating one fragment per media item: type 1 items get a picture
 * fragment wired to the zoom listener, and all others get a video fragment. getItem records each
 * created fragment by position, and destroyItem removes it again, so getFragment returns only
 * pages the pager currently holds and null for any other position.
 */
package pt.android.fcporto.gallery.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pt.android.fcporto.gallery.GalleryFragment;
import pt.android.fcporto.gallery.GalleryPicFragment;
import pt.android.fcporto.gallery.GalleryVideoFragment;
import pt.android.fcporto.models.Media;

/**
 * Adapter responsible for the navigation between items of the Gallery
 */
public class GalleryAdapter extends FragmentStatePagerAdapter {

    private HashMap<Integer, Fragment> mPageReferenceMap;
    private List<Media> mData;
    private GalleryPicFragment.OnZoomListener mZoomListener;

    public GalleryAdapter(FragmentManager fm, List<Media> data, GalleryPicFragment.OnZoomListener zoomListener) {
        super(fm);
        // The list is copied so later changes by the caller do not alter the page count; the
        // constructor needs a non-null list because the ArrayList copy constructor throws on null.
        this.mData = new ArrayList<>(data);
        this.mZoomListener = zoomListener;
        mPageReferenceMap = new HashMap<>();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Fragment getItem(int position) {
        GalleryFragment fragment;
        Media item = getMediaItem(position);
        // A null item (from an empty list) falls through to the video branch and is passed to it
        // as null.
        if (item != null && item.getType() == 1) {
            fragment = GalleryPicFragment.newInstance(item);
            ((GalleryPicFragment) fragment).setZoomListener(mZoomListener);
        } else {
            fragment = GalleryVideoFragment.newInstance(item);
        }

        mPageReferenceMap.put(position, fragment);

        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // The entry is removed after the superclass releases the page, so the map never points at
        // a destroyed fragment.
        mPageReferenceMap.remove(position);
    }

    public Fragment getFragment(int position) {
        return mPageReferenceMap.get(position);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }

    /**
     * Retrieves the item matching the position of the requested fragment
     *
     * @param position current position of the visible fragment
     * @return value or null if the list is empty
     */
    private Media getMediaItem(int position) {
        // An empty list yields null instead of throwing; a non-empty list still needs an in-range
        // position.
        return mData == null || mData.isEmpty() ? null : mData.get(position);
    }
}
