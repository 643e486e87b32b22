/*
 * Starts MainActivity under Robolectric for each test, sometimes after storing a server under
 * selected_server. Results are read through four helpers: the stored preferences, the fragment in
 * R.id.container, the last URL loaded into the game's WebView, and the background colour of a
 * drawer row. Tests that expect the instructions rely on no server being stored when they begin.
 * Drawer moves go through settle, so slides finish before isDrawerOpen is read.
 */
package com.lorlebex.dcssonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlebex.dcssonline.activities.MainActivity;
import com.lorlebex.dcssonline.fragments.GameFragment;
import com.lorlebex.dcssonline.fragments.InstructionsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/**
 * The app as MainActivity starts it: the drawer, choosing and reopening a server, the
 * instructions, leaving and configuration changes.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * These default preferences are the store the activity reads selected_server from and writes
     * it to, as the tests below show.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Only usable while a game is shown; without a game view, findViewById returns null.
     */
    private static String gameUrl(MainActivity activity) {
        return shadowOf((WebView)activity.findViewById(R.id.game)).getLastLoadedUrl();
    }

    /**
     * A selected row's background is rgb(186, 216, 255), and an unselected one reports 0. A
     * background that is not a ColorDrawable makes the cast throw.
     */
    private static int rowColor(View row) {
        return ((ColorDrawable)row.findViewById(R.id.item).getBackground()).getColor();
    }

    /** Lets the drawer's slide finish, as the frames that draw it would. */
    private static void settle(DrawerLayout layout) {
        // First runs everything due within a second. Then computeScroll steps the slide as a draw
        // pass would, and the last idle runs whatever is left queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        layout.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void drawerListsTheServersAndHomeButtonTogglesIt() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ListView list = activity.findViewById(R.id.navigation_drawer);
        // A title row followed by eight servers. Row 0 holds its text in title_text and the others
        // in item_text, which is what the loop picks.
        String[] expected = {"Servers", "CAO (Arizona, USA)", "CBRO (Georgia, USA)",
                "CKO (New York, USA)", "CUE (Germany)", "LLD (Japan)", "CWZ (South Korea)",
                "CXC (France)", "CPO (Australia)"};
        assertEquals(expected.length, list.getAdapter().getCount());
        for (int i = 0; i < expected.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView text = row.findViewById(i == 0 ? R.id.title_text : R.id.item_text);
            assertEquals(expected[i], text.getText().toString());
        }
        View titleRow = list.getChildAt(0);
        // The title row is exactly as tall as its title view, so it adds no height of its own.
        assertEquals(titleRow.findViewById(R.id.title).getHeight(), titleRow.getHeight());

        DrawerLayout layout = activity.findViewById(R.id.drawer_layout);
        // The home item opens the closed drawer and closes the open one.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        settle(layout);
        assertTrue(layout.isDrawerOpen(GravityCompat.START));
        shadowOf(activity).clickMenuItem(android.R.id.home);
        settle(layout);
        assertFalse(layout.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void firstStartShowsInstructionsWithoutBackStackOrButton() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        assertTrue(shown(activity) instanceof InstructionsFragment);
        // The first screen is added without a back-stack entry, so back has nothing to pop. With
        // no game behind it, the back button is gone.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(View.GONE, activity.findViewById(R.id.back_to_game).getVisibility());
    }

    @Test
    public void tappingAServerOpensItsGameAndTheTitleRowDoesNothing() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ListView list = activity.findViewById(R.id.navigation_drawer);
        DrawerLayout layout = activity.findViewById(R.id.drawer_layout);

        // The drawer is opened without animation. Tapping the title row then leaves the drawer
        // open, keeps the instructions shown and stores no server.
        layout.openDrawer(GravityCompat.START, false);
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(layout.isDrawerOpen(GravityCompat.START));
        assertTrue(shown(activity) instanceof InstructionsFragment);
        assertFalse(prefs().contains("selected_server"));

        // Tapping row 1 checks it, closes the drawer, stores its host with port, opens that host's
        // game over http and highlights the row.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(1, list.getCheckedItemPosition());
        settle(layout);
        assertFalse(layout.isDrawerOpen(GravityCompat.START));
        assertEquals("crawl.akrasiac.org:8080", prefs().getString("selected_server", null));
        assertTrue(shown(activity) instanceof GameFragment);
        assertEquals("http://crawl.akrasiac.org:8080", gameUrl(activity));
        assertEquals(Color.rgb(186, 216, 255), rowColor(list.getChildAt(1)));

        // Tapping another row moves the highlight, so row 1 drops back to 0, and that server's
        // page loads over https.
        list.performItemClick(list.getChildAt(3), 3, 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://crawl.kelbi.org", gameUrl(activity));
        assertEquals(0, rowColor(list.getChildAt(1)));
    }

    @Test
    public void startingAgainReopensTheStoredServerInAnyCase() {
        // The stored host is in mixed case, yet it still matches row 8, whose page is loaded in
        // lower case over https.
        prefs().edit().putString("selected_server", "CRAWL.Project357.org").apply();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        assertTrue(shown(activity) instanceof GameFragment);
        assertEquals("https://crawl.project357.org", gameUrl(activity));
        ListView list = activity.findViewById(R.id.navigation_drawer);
        assertEquals(Color.rgb(186, 216, 255), rowColor(list.getAdapter().getView(8, null, list)));
    }

    @Test
    public void instructionsOverAGameReturnToIt() {
        prefs().edit().putString("selected_server", "webzook.net:8080").apply();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Fragment game = shown(activity);

        // The instructions item puts the instructions on the back stack over the game, and the
        // game stays added.
        shadowOf(activity).clickMenuItem(R.id.action_instructions);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof InstructionsFragment);
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(game.isAdded());

        // The back button pops that entry, and the same game instance is shown again.
        activity.findViewById(R.id.back_to_game).performClick();
        assertSame(game, shown(activity));
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void backAsksBeforeLeaving() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        // Back asks first: the negative button closes the dialog and keeps the activity, while the
        // positive one finishes it.
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void configurationChangeKeepsTheActivityAndItsGame() {
        prefs().edit().putString("selected_server", "underhound.eu:8080").apply();
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Fragment game = shown(activity);

        // Builds a landscape configuration that is wider than tall. Getting the same activity,
        // fragment and URL afterwards shows the change is handled without recreating the activity.
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        config.screenWidthDp = config.screenHeightDp + 100;
        controller.configurationChange(config);

        assertSame(activity, controller.get());
        assertSame(game, shown(activity));
        assertEquals("http://underhound.eu:8080", gameUrl(activity));
    }
}
