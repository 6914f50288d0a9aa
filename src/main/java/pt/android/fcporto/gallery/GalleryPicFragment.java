/*
 * Displays one picture loaded with Glide and handles its own touch gestures: a scale detector
 * feeds pinch factors into setScale, and a gesture detector handles drags, taps and double taps.
 * setScale is the one place that clamps the scale, resets the drag offset at normal size and tells
 * the zoom listener when the zoomed state flips, so the hosting pager can stop swiping while a
 * picture is zoomed.
 */
package pt.android.fcporto.gallery;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import pt.android.fcporto.R;
import pt.android.fcporto.models.Media;

/**
 * Gallery page showing one picture. Pinch zooms (up to 4x) and a zoomed picture can be dragged;
 * a double tap resets the zoom and a single tap toggles the gallery description. The zoom
 * listener is told whenever the picture becomes zoomed or goes back to its normal size.
 */
public class GalleryPicFragment extends GalleryFragment {

    private static final String BUNDLE_MEDIA = "bundle_media";
    private static final float MAX_SCALE = 4f;

    private OnZoomListener mZoomListener;
    private ImageView mImage;
    /**
     * Current scale, kept between 1 and MAX_SCALE by setScale; anything above 1 counts as zoomed.
     */
    private float mScale = 1f;

    public static GalleryPicFragment newInstance(Media item) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(BUNDLE_MEDIA, item);
        GalleryPicFragment fragment = new GalleryPicFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setZoomListener(OnZoomListener zoomListener) {
        mZoomListener = zoomListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.gallery_item_pic_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mImage = view.findViewById(R.id.gallery_pic_image);
        // Without arguments or media the page is still built and reacts to gestures, but shows no
        // picture.
        Media media = getArguments() != null ? getArguments().getParcelable(BUNDLE_MEDIA) : null;
        if (media != null) {
            Glide.with(this).load(media.getImage()).fitCenter().into(mImage);
        }

        ScaleGestureDetector scaleDetector = new ScaleGestureDetector(getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        // Factors multiply: at 2x a pinch factor of 1.5 asks for 3x, and at 3x it
                        // asks for 4.5x, which setScale caps at 4.
                        setScale(mScale * detector.getScaleFactor());
                        return true;
                    }
                });
        GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                toggleDescription();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                setScale(1f);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Dragging is only for a zoomed picture; at normal size the drag is left
                // unhandled.
                if (mScale <= 1f) {
                    return false;
                }
                // The scroll distance is the previous position minus the new one, so subtracting
                // it moves the picture along with the finger.
                mImage.setTranslationX(mImage.getTranslationX() - distanceX);
                mImage.setTranslationY(mImage.getTranslationY() - distanceY);
                return true;
            }
        });
        view.setOnTouchListener((v, event) -> {
            // Both detectors see every event, and returning true keeps this view receiving the
            // rest of each gesture.
            scaleDetector.onTouchEvent(event);
            gestureDetector.onTouchEvent(event);
            return true;
        });
    }

    private void setScale(float scale) {
        boolean wasZoomed = mScale > 1f;
        // A pinch down to 0.8 is clamped to 1, which also clears the drag offset below.
        mScale = Math.max(1f, Math.min(MAX_SCALE, scale));
        mImage.setScaleX(mScale);
        mImage.setScaleY(mScale);
        boolean zoomed = mScale > 1f;
        if (!zoomed) {
            mImage.setTranslationX(0f);
            mImage.setTranslationY(0f);
        }
        // Reports only a change of state: 1 to 1.2 reports true, 1.2 to 3 reports nothing, 3 back
        // to 1 reports false.
        if (zoomed != wasZoomed && mZoomListener != null) {
            mZoomListener.onZoomChanged(zoomed);
        }
    }

    private void toggleDescription() {
        // The description panel belongs to GalleryActivity; hosted anywhere else the single tap
        // does nothing.
        if (!(getActivity() instanceof GalleryActivity)) {
            return;
        }
        GalleryActivity activity = (GalleryActivity) getActivity();
        if (activity.isDescriptionVisible()) {
            activity.hideDescription();
        } else {
            activity.showDescription();
        }
    }

    public interface OnZoomListener {
        void onZoomChanged(boolean zoomed);
    }
}
