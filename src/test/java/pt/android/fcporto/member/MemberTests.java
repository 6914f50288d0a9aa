/*
 * Steps that member-area tests combine. signIn stores a session and then the user fetched from the
 * API. start and open launch MainActivity with an optional deep link and run the looper and
 * network answers for three seconds. member, pager and page reach into the member fragment's
 * ViewPager for one page's fragment.
 */
package pt.android.fcporto.member;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import pt.android.fcporto.Host;
import pt.android.fcporto.R;
import pt.android.fcporto.main.MainActivity;
import pt.android.fcporto.utils.UserUtils;

/** Shared steps of the member area tests. */
class MemberTests {

    /** Signs in as the sign-in page does: the stored session carries the full user. */
    static void signIn(String token, String userId) throws Exception {
        Host.login(token, userId);
        // The user data is fetched with the token just stored and replaces the minimal user that
        // Host.login put in the session.
        UserUtils.updateUserData(MemberClient.getInstance().getMe(token, "profile,membership,uuid").execute().body().getData());
    }

    /** MainActivity started with a deep link (null: none), after the API answered. */
    static FragmentActivity open(String link) throws Exception {
        // The activity is returned only after start has let the API answer.
        return start(link).get();
    }

    static ActivityController<MainActivity> start(String link) throws Exception {
        // A null link leaves the intent's data unset, so no deep link is handled.
        Intent intent = new Intent(Intent.ACTION_VIEW, link == null ? null : Uri.parse(link));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        Host.settle(3000);
        return controller;
    }

    static MemberFragment member(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Returns the first MemberFragment attached to the activity. With none, this gives
            // null, and pager and page then throw NullPointerException.
            if (f instanceof MemberFragment) return (MemberFragment) f;
        }
        return null;
    }

    static ViewPager pager(FragmentActivity activity) {
        return member(activity).getView().findViewById(R.id.member_activity_pager);
    }

    static Fragment page(FragmentActivity activity, int position) {
        return ((MemberAdapter) pager(activity).getAdapter()).getFragment(position);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
