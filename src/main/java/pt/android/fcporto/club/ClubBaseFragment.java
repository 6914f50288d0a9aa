package pt.android.fcporto.club;

import androidx.fragment.app.Fragment;

public abstract class ClubBaseFragment extends Fragment {

    /**
     * Called by the hosting activity when it receives a new intent, so the visible fragment can
     * react to the sport id and team id it carries.
     */
    public abstract void activityHasNewIntent(String sportId, String teamId);
}
