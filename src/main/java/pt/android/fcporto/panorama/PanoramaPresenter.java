/*
 * Decides what the panorama screen shows from the launch extras: it keeps the Media item read from
 * the Bundle and asks the view either to load it or to show the error page, both on the first read
 * and on each retry.
 */
package pt.android.fcporto.panorama;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import pt.android.fcporto.models.Media;

public class PanoramaPresenter implements PanoramaContract.Presenter {
    private PanoramaContract.View mView;

    private String mItemId;
    private Media mItem;


    public PanoramaPresenter(Context context, PanoramaContract.View view) {
        mView = view;
    }

    @Override
    public void readExtras(Bundle extras) {
        // The loading page comes first, so the view stays on it until the image arrives or an
        // error is shown.
        mView.showLoading();

        mItemId = extras.getString(PanoramaContract.BUNDLE_ID);
        mItem = extras.getParcelable(PanoramaContract.BUNDLE_MEDIA);


        if (mItem != null) {
            mView.initPanorama(mItem);
        } else if (!TextUtils.isEmpty(mItemId)) {
            mView.showError();
        } else {
            mView.showError();
        }
    }

    // =========================================================================
    // Common ERROR methods
    // =========================================================================

    @Override
    public void commonErrorClick() {
        // Retries with the same mItem; without one, the error shows again.
        mView.showLoading();

        if (mItem != null) {
            mView.initPanorama(mItem);
        } else {
            mView.showError();
        }
    }

}
