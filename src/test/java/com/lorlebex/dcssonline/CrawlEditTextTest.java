/*
 * Checks how the input field turns typed text, editor actions, key events and menu items into game
 * commands. Before each test a server is stored under selected_server, so MainActivity opens a
 * game instead of the instructions. Each command shows up as the last URL loaded into the game's
 * WebView. Every assertion therefore compares that URL with the string command() formats from the
 * crawlCommand resource.
 */
package com.lorlebex.dcssonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import com.lorlebex.dcssonline.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

/**
 * The game screen's keys and menu items, on a game that MainActivity opens for a stored server.
 */
@RunWith(RobolectricTestRunner.class)
public class CrawlEditTextTest {
    private MainActivity activity;
    private CrawlEditText input;
    private ShadowWebView game;

    @Before
    public void openGame() {
        // This must happen before setupActivity, which reads the stored server while starting.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("selected_server", "crawl.berotato.org:8080").apply();
        activity = Robolectric.setupActivity(MainActivity.class);
        input = activity.findViewById(R.id.input);
        game = shadowOf((WebView)activity.findViewById(R.id.game));
    }

    /**
     * Builds the expected URL from three parts: the key code, the control flag written as "true"
     * or "false", and the unmapped character code. Formatting with the app's own resource keeps
     * the test independent of the template.
     */
    private String command(int code, boolean control, int unmapped) {
        return activity.getString(R.string.crawlCommand, code, control ? "true" : "false", unmapped);
    }

    /**
     * Sends only a key release, with both event times set to now and no repeats.
     */
    private void release(int keyCode, int metaState) {
        long now = SystemClock.uptimeMillis();
        input.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0, metaState));
    }

    @Test
    public void keysBecomeCommandsForTheGamePage() {
        assertEquals("http://crawl.berotato.org:8080", game.getLastLoadedUrl());
        // Obtains the connection a soft keyboard would use, so text arrives the way an input
        // method sends it.
        InputConnection connection = input.onCreateInputConnection(new EditorInfo());

        connection.commitText("a", 1);
        // Letters are sent upper-cased, with the typed character kept as unmapped: "a" gives code
        // 'A' and unmapped 'a'.
        assertEquals(command('A', false, 'a'), game.getLastLoadedUrl());
        connection.commitText("5", 1);
        assertEquals(command('e', false, '5'), game.getLastLoadedUrl());
        connection.deleteSurroundingText(1, 0);
        assertEquals(command(8, false, 8), game.getLastLoadedUrl());
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(command(13, false, 13), game.getLastLoadedUrl());
        release(KeyEvent.KEYCODE_C, KeyEvent.META_CTRL_ON);
        // With META_CTRL_ON the control flag becomes true, while code and unmapped still follow
        // the letter rule.
        assertEquals(command('C', true, 'c'), game.getLastLoadedUrl());
        release(KeyEvent.KEYCODE_DPAD_UP, 0);
        // Arrow keys are rewritten: DPAD_UP is sent as code 'h' with unmapped '8'.
        assertEquals(command('h', false, '8'), game.getLastLoadedUrl());
        release(KeyEvent.KEYCODE_PAGE_UP, 0);
        assertEquals(command(33, false, 33), game.getLastLoadedUrl());
    }

    @Test
    public void keyboardItemShowsTheSoftKeyboard() {
        shadowOf(activity).clickMenuItem(R.id.action_keyboard);
        // Waits 200 ms of main-looper time, so any work grabInput posted, delayed or not, runs
        // before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        assertTrue(input.hasFocus());
        assertTrue(shadowOf((InputMethodManager)activity
                .getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
    }

    @Test
    public void escapeItemSendsEscape() {
        shadowOf(activity).clickMenuItem(R.id.action_escape);

        // The command appears without idling the looper, so it is sent while the menu click is
        // handled.
        assertEquals(command(27, false, 27), game.getLastLoadedUrl());
    }

    @Test
    public void downMapRewritesShiftedAndPunctuationKeysOnly() {
        InputConnection connection = input.onCreateInputConnection(new EditorInfo());

        connection.commitText("!", 1);
        // Some characters take the code of another key while keeping the typed character as
        // unmapped: "!" is sent as '1' and "_" as 189. An upper-case "Q" stays 'Q'.
        assertEquals(command('1', false, '!'), game.getLastLoadedUrl());
        connection.commitText("_", 1);
        assertEquals(command(189, false, '_'), game.getLastLoadedUrl());
        connection.commitText("Q", 1);
        assertEquals(command('Q', false, 'Q'), game.getLastLoadedUrl());
        // Only the first character of one insert is sent.
        connection.commitText("xy", 1);
        assertEquals(command('X', false, 'x'), game.getLastLoadedUrl());
    }

    @Test
    public void onlyAnUncanceledReleaseSendsAKey() {
        String before = game.getLastLoadedUrl();
        long now = SystemClock.uptimeMillis();

        // A press of DPAD_LEFT is reported as handled yet sends nothing. A release flagged
        // FLAG_CANCELED is dropped as well, so the URL stays as before.
        assertTrue(input.dispatchKeyEvent(
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT)));
        input.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP,
                KeyEvent.KEYCODE_TAB, 0, 0, 0, 0, KeyEvent.FLAG_CANCELED));
        assertEquals(before, game.getLastLoadedUrl());

        // ENTER already sends 13 on its press, while a plain TAB release sends 9.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(command(13, false, 13), game.getLastLoadedUrl());
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_TAB));
        assertEquals(command(9, false, 9), game.getLastLoadedUrl());
    }
}
