package pt.android.fcporto.gallery;

import androidx.fragment.app.Fragment;

/**
 * Base of the gallery pages: one picture (GalleryPicFragment) or one video (GalleryVideoFragment).
 */
public abstract class GalleryFragment extends Fragment {
}
