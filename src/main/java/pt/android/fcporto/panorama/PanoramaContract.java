/*
 * Bundle keys and the view and presenter interfaces through which PanoramaActivity and
 * PanoramaPresenter talk to each other.
 */
package pt.android.fcporto.panorama;

import android.os.Bundle;

import pt.android.fcporto.models.Media;

public class PanoramaContract {
    public static final String BUNDLE_MEDIA = "panorama:bundle_media";
    public static final String BUNDLE_ID = "panorama:bundle_id";


    interface View {

        void showLoading();

        void showError();

        void initPanorama(Media media);
    }

    interface Presenter {
        void readExtras(Bundle extras);

        void commonErrorClick();
    }
}
