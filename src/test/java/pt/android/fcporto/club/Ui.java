package pt.android.fcporto.club;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import pt.android.fcporto.Host;
import pt.android.fcporto.R;
import pt.android.fcporto.main.MainActivity;

/** What the club screens show (texts of shown views), clicks on a shown text, analytics hits. */
class Ui {

    /** MainActivity started with the intent, its Club tab selected and loaded. */
    static MainActivity club(Intent intent) throws InterruptedException {
        MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ((BottomNavigationView) a.findViewById(R.id.main_bottom_navigation)).setSelectedItemId(R.id.navigation_club);
        // Long enough for every Club pager page to load.
        Host.settle(2500);
        return a;
    }

    /**
     * With text null nothing matches, because equals(null) is false. The whole shown tree is
     * walked and every non-empty text collected.
     */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        find(view, null, out);
        return out;
    }

    /** The first shown TextView with this text (collecting all shown texts into out). */
    static TextView find(View view, String text, List<String> out) {
        // A hidden view and its whole subtree are skipped, so texts of pages that are not shown
        // are never collected.
        if (!view.isShown()) return null;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // The matching view is returned without adding its own text to out.
            if (((TextView) view).getText().toString().equals(text)) return (TextView) view;
            out.add(((TextView) view).getText().toString());
        }
        // Depth-first in child order, so texts come out in layout order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text, out);
            if (found != null) return found;
        }
        return null;
    }

    /** Clicks the nearest clickable view around the shown text. */
    static void click(View root, String text) {
        View view = find(root, text, new ArrayList<>());
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }

    /** The analytics hits sent so far (the stand-in keeps them for the whole run). */
    static String hits() {
        // Hits build up across tests, so callers compare only what was added after taking a copy.
        return GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).getHits().toString();
    }
}
