/*
 * Publishes and withdraws the app's dynamic launcher shortcuts through ShortcutManager, and does
 * nothing below API 25 (N_MR1), where that service first appeared. Each setter builds an Intent,
 * wraps it in a ShortcutInfo under a fixed string id, and adds it with addDynamicShortcuts. Most
 * intents open MainActivity with an "fcporto" data URI, while the next-game shortcut opens
 * GameAreaActivity with a fixture id. A false flag or a null model removes that id instead. Before
 * adding, the setters call shortcutExists and then clearShortcut, so the id is removed and then
 * added again. Ids are repeated as literals across the add, check and remove paths, so a rename
 * has to change every occurrence.
 */
package pt.android.fcporto.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.util.Collections;
import java.util.List;

import pt.android.fcporto.Globals;
import pt.android.fcporto.R;
import pt.android.fcporto.gamearea.GameAreaActivity;
import pt.android.fcporto.main.MainActivity;
import pt.android.fcporto.models.Fixture;
import pt.android.fcporto.models.Membership;

public class ShortcutUtils {
    /**
     * Only static helpers are exposed, so the class is never instantiated.
     */
    private ShortcutUtils() {
        // empty constructor
    }

    /**
     * Adds the tickets shortcut when shortcutReady is true, otherwise removes the "tickets" id. A
     * null context returns before any work is done.
     */
    public static void setShortcutForTickets(Context context, boolean shortcutReady) {
        if (context == null)
            return;

        // On devices older than API 25, neither the add nor the remove path runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);

            if (shortcutReady) {
                // remove first
                if (shortcutExists(context, "tickets"))
                    clearShortcut(context, "tickets");

                Intent ticketsIntent = new Intent(context, MainActivity.class);
                // MainActivity decides which screen to open from the "fcporto" data URI; the other
                // shortcuts differ only in this authority.
                ticketsIntent.setData(new Uri.Builder().scheme("fcporto").authority(Globals.PUSH_SCHEME_ID_TICKETS).build());
                // With SINGLE_TOP, a MainActivity already at the top of its task receives the
                // intent instead of a second copy being created.
                ticketsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // ShortcutInfo.Builder rejects an intent that has no action, so ACTION_MAIN is set
                // even though the target class is explicit.
                ticketsIntent.setAction(Intent.ACTION_MAIN);
                // "tickets" must match the ids passed to shortcutExists, clearShortcut and the
                // removal branch, or an old shortcut would stay alongside the new one. The short
                // and long labels use the same string.
                ShortcutInfo shortcutTickets = new ShortcutInfo.Builder(context, "tickets")
                        .setShortLabel(context.getString(R.string.activity_member_tab_tickets))
                        .setLongLabel(context.getString(R.string.activity_member_tab_tickets))
                        .setIcon(Icon.createWithResource(context, R.mipmap.ic_shortcut_ticket))
                        .setIntent(ticketsIntent)
                        .build();
                // addDynamicShortcuts throws IllegalArgumentException if the app would exceed the
                // platform's dynamic-shortcut limit, and this method does not catch it.
                shortcutManager.addDynamicShortcuts(Collections.singletonList(shortcutTickets));
            } else
                shortcutManager.removeDynamicShortcuts(Collections.singletonList("tickets"));
        }
    }

    /**
     * Adds the vouchers shortcut when shortcutReady is true, otherwise removes it; a null context
     * returns without doing anything. This shortcut is built without an icon.
     */
    public static void setShortcutForVouchers(Context context, boolean shortcutReady) {
        if (context == null)
            return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);

            if (shortcutReady) {
                // remove first
                if (shortcutExists(context, "vouchers"))
                    clearShortcut(context, "vouchers");

                Intent vouchersIntent = new Intent(context, MainActivity.class);
                // Same shape as the tickets intent, but it points at the vouchers authority.
                vouchersIntent.setData(new Uri.Builder().scheme("fcporto").authority(Globals.PUSH_SCHEME_ID_VOUCHERS).build());
                vouchersIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                vouchersIntent.setAction(Intent.ACTION_MAIN);
                ShortcutInfo shortcutVouchers = new ShortcutInfo.Builder(context, "vouchers")
                        .setShortLabel(context.getString(R.string.activity_member_tab_vouchers))
                        .setLongLabel(context.getString(R.string.activity_member_tab_vouchers))
                        .setIntent(vouchersIntent)
                        .build();
                shortcutManager.addDynamicShortcuts(Collections.singletonList(shortcutVouchers));
            } else
                shortcutManager.removeDynamicShortcuts(Collections.singletonList("vouchers"));
        }
    }

    /**
     * Adds the member-card shortcut when membership is non-null and removes it when it is null.
     * Only the presence of membership matters, because none of its fields are read.
     */
    public static void setShortcutForMembership(Context context, Membership membership) {
        if (context == null)
            return;

        // add membership
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);

            if (membership == null )  {
                shortcutManager.removeDynamicShortcuts(Collections.singletonList("membership"));
            } else {
                // remove first and re set again
                if(shortcutExists(context, "membership"))
                    clearShortcut(context, "membership");

                Intent memberIntent = new Intent(context, MainActivity.class);
                // The card shortcut routes through the PUSH_SCHEME_ID_DRAGON_SEAT authority and is
                // labelled with the card tab string.
                memberIntent.setData(new Uri.Builder().scheme("fcporto").authority(Globals.PUSH_SCHEME_ID_DRAGON_SEAT).build());
                memberIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                memberIntent.setAction(Intent.ACTION_MAIN);
                ShortcutInfo shortcutMembership = new ShortcutInfo.Builder(context, "membership")
                        .setShortLabel(context.getString(R.string.activity_member_tab_card))
                        .setLongLabel(context.getString(R.string.activity_member_tab_card))
                        .setIcon(Icon.createWithResource(context, R.mipmap.ic_shortcut_qrcode))
                        .setIntent(memberIntent)
                        .build();
                shortcutManager.addDynamicShortcuts(Collections.singletonList(shortcutMembership));
            }
        }
    }

    /**
     * Keeps at most one "nextgame" shortcut. Passing a fixture replaces any earlier one, and
     * passing null removes it.
     */
    public static void setShortcutForOnGoingGame(Context context, Fixture next) {
        if (context == null)
            return;

        // add game
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);

            if (next == null)
                // remove shortcut
                shortcutManager.removeDynamicShortcuts(Collections.singletonList("nextgame"));
            else {

                // remove first and re set new next game
                if (shortcutExists(context, "nextgame"))
                    clearShortcut(context, "nextgame");


                Intent gameIntent = new Intent(context, GameAreaActivity.class);
                // Only the fixture id travels with the intent, under this extra key. Because the
                // old shortcut is cleared first, a newer fixture's id replaces the previous one.
                gameIntent.putExtra("game_area_activity:fixture_id", next.getId());
                gameIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                gameIntent.setAction(Intent.ACTION_MAIN);
                ShortcutInfo shortcutGame = new ShortcutInfo.Builder(context, "nextgame")
                        .setShortLabel(context.getString(R.string.fixture_floating_btn_next_game))
                        .setLongLabel(context.getString(R.string.fixture_floating_btn_next_game))
                        .setIcon(Icon.createWithResource(context, R.mipmap.ic_shortcut_match))
                        .setIntent(gameIntent)
                        .build();
                shortcutManager.addDynamicShortcuts(Collections.singletonList(shortcutGame));
            }
        }
    }

    /**
     * Always adds the classification shortcut and has no removal path. Unlike the other setters it
     * has no null check, so context must be non-null.
     */
    public static void setShortcutForFixture(Context context) {
        // add fixture
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);

            // remove first
            if (shortcutExists(context, "fixture"))
                clearShortcut(context, "fixture");

            Intent fixtureIntent = new Intent(context, MainActivity.class);
            // Opens the classification screen and is labelled with the club table tab string.
            fixtureIntent.setData(new Uri.Builder().scheme("fcporto").authority(Globals.PUSH_SCHEME_ID_CLASSIFICATION).build());
            fixtureIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                   Intent.FLAG_ACTIVITY_SINGLE_TOP);
            fixtureIntent.setAction(Intent.ACTION_MAIN);
            ShortcutInfo shortcutFixture = new ShortcutInfo.Builder(context, "fixture")
                    .setShortLabel(context.getString(R.string.activity_club_tab_table))
                    .setLongLabel(context.getString(R.string.activity_club_tab_table))
                    .setIcon(Icon.createWithResource(context, R.mipmap.ic_shortcut_classification))
                    .setIntent(fixtureIntent)
                    .build();
            shortcutManager.addDynamicShortcuts(Collections.singletonList(shortcutFixture));
        }
    }

    /**
     * Removes one dynamic shortcut by id. Any exception from ShortcutManager is logged rather than
     * thrown, so callers continue normally.
     */
    public static void clearShortcut(Context context, String shortcutId) {
        if(context == null)
            return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            try {
                shortcutManager.removeDynamicShortcuts(Collections.singletonList(shortcutId));
            } catch (Exception e) {
                Log.e(Globals.TAG_ERROR, "clearShortcut: " + e.getMessage(), e);
            }
        }
    }

    /**
     * Clears every dynamic shortcut the setters have added. Context must be non-null here.
     */
    public static void clearAllShortcuts(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
            context.getSystemService(ShortcutManager.class).removeAllDynamicShortcuts();
    }

    /**
     * Scans the current dynamic shortcuts for an exact id match. It returns false when nothing
     * matches and on devices below API 25; pinned-only shortcuts are not in this list.
     */
    private static boolean shortcutExists(Context c, String shortcutId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager = c.getSystemService(ShortcutManager.class);

            final List<ShortcutInfo> shortcuts = shortcutManager.getDynamicShortcuts();
            for (final ShortcutInfo shortcut : shortcuts) {
                if (shortcut.getId().equals(shortcutId))
                    return true;
            }
        }
        return false;
    }
}
