/*
 * Turns soft-keyboard and hardware-key input on this edit field into key events for a game page in
 * a WebView. After initialize sets up the WebView, the character table and the listeners, the
 * field holds two spaces with the cursor after them. A typed character or a backspace changes that
 * length, and the text watcher turns the change into a key code. sendKey fills a script template
 * with the code, loads it into the WebView and restores the two-space buffer. Keys without text,
 * such as Tab, arrows, Escape and paging keys, are caught in dispatchKeyEvent and sent directly.
 */
package com.lorlebex.dcssonline;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

public class CrawlEditText extends AppCompatEditText {
    /**
     * Format string read from resources in initialize; sendKey fills it with the mapped code, the
     * control flag as "true" or "false", and the raw code, in that order.
     */
    private String _javascriptTemplate;
    private WebView _game;
    /**
     * Maps a typed character to the code sent as the first template argument; characters without
     * an entry are sent unchanged. It is built in initialize, so initialize must run before any
     * key is sent.
     */
    private SparseIntArray _downMap;

    public CrawlEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CrawlEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CrawlEditText(Context context) {
        super(context);
    }

    public void initialize(WebView game) {
        _game = game;

        // JavaScript is enabled because every key is delivered by loading the filled script
        // template into this WebView.
        _game.setWebViewClient(new WebViewClient());
        _game.setWebChromeClient(new WebChromeClient());
        _game.getSettings().setJavaScriptEnabled(true);
        _game.getSettings().setLoadWithOverviewMode(true);
        _game.getSettings().setUseWideViewPort(true);
        _game.getSettings().setBuiltInZoomControls(true);
        _game.getSettings().setDisplayZoomControls(false);

        _downMap = new SparseIntArray();
        // Shift + number keys
        _downMap.put(')', '0');
        // e.g. typing '!' sends '1' (49) as the mapped code while the raw code stays 33.
        _downMap.put('!', '1');
        _downMap.put('@', '2');
        _downMap.put('#', '3');
        _downMap.put('$', '4');
        _downMap.put('%', '5');
        _downMap.put('^', '6');
        _downMap.put('&', '7');
        _downMap.put('*', '8');
        _downMap.put('(', '9');

        // Letters
        for (char character = 'A'; character <= 'Z'; character++) {
            // Lower-case letters map to their upper-case values, e.g. 'c' (99) becomes 'C' (67);
            // upper-case letters have no entry and pass through as themselves.
            _downMap.put(character + ('a' - 'A'), character);
        }

        // Misc punctuation (browser key codes)
        _downMap.put('-', 189);
        _downMap.put('_', 189);

        _downMap.put('=', 187);
        _downMap.put('+', 187);

        _downMap.put(',', 188);
        _downMap.put('<', 188);

        _downMap.put('.', 190);
        _downMap.put('>', 190);

        _downMap.put('/', 191);
        _downMap.put('?', 191);

        _downMap.put(';', 186);
        _downMap.put(':', 186);

        _downMap.put('\'', 222);
        _downMap.put('"', 222);

        _downMap.put('[', 219);
        _downMap.put('{', 219);

        _downMap.put(']', 221);
        _downMap.put('}', 221);

        _downMap.put('\\', 220);
        _downMap.put('|', 220);

        _downMap.put('`', 192);
        _downMap.put('~', 192);

        // Unshifted number keys
        _downMap.put('1', 'a');
        // Bare digits map to lower-case letters, e.g. '8' (56) becomes 'h' (104); the arrow-key
        // codes in dispatchKeyEvent are these same digit values and pass through this mapping.
        _downMap.put('2', 'b');
        _downMap.put('3', 'c');
        _downMap.put('4', 'd');
        _downMap.put('5', 'e');
        _downMap.put('6', 'f');
        _downMap.put('7', 'g');
        _downMap.put('8', 'h');
        _downMap.put('9', 'i');

        _javascriptTemplate = getContext().getString(R.string.crawlCommand);

        // Set the action key label
        setImeActionLabel("Enter", EditorInfo.IME_ACTION_DONE);

        // Set the initial state
        resetInput();

        // Set up the event handlers for input
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // With the two-space buffer, an inserted character makes the length at least 3 and
                // sits at index 2; only that one character is sent even if several arrive
                // together. A backspace removes one space and leaves length 1. The reset inside
                // sendKey produces lengths 0 and then 2, which match neither branch, so it sends
                // no extra key.
                if (s.length() > 2) { // Received text insert
                    sendKey(s.charAt(2));
                } else if (s.length() == 1) { // Backspace
                    sendKey('\b');
                }
            }
        });

        setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (event == null) {
                    // With no key event the call comes from the IME action button; Done and Next
                    // both count as Enter.
                    if (actionId == EditorInfo.IME_ACTION_DONE ||
                            actionId == EditorInfo.IME_ACTION_NEXT) {

                        // Send "Enter". Note that this
                        // ignores Ctrl+Enter or
                        // shift+enter, so avoid
                        // using those
                        sendKey(13);

                        return true;
                    }
                }
                else if (actionId == EditorInfo.IME_NULL) {
                    // Enter keypress delivered as a key event
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {

                        // Do the same as above
                        sendKey(13);

                        // Only the down event sends Enter; the matching up event falls through to
                        // false, so one press gives one Enter.
                        return true;
                    }
                }

                return false;
            }
        });

        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Clear the contents for keyboard presses
                    // the next time a key is pressed
                    resetInput();
                }
                else {
                    // Lose keyboard input
                    InputMethodManager inputManager = (InputMethodManager)v
                            .getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });

        // Asks for a visible-password style field without suggestions, so the keyboard offers no
        // word suggestions.
        setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD |
                InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }

    /**
     * Every overload ends in the three-argument int version with the missing flags false, so the
     * down map is applied unless a caller skips it.
     */
    private void sendKey(char keyCode) {
        sendKey(keyCode, false, false);
    }

    private void sendKey(char keyCode, Boolean control) {
        sendKey(keyCode, control, false);
    }

    private void sendKey(int keyCode) {
        sendKey(keyCode, false, false);
    }

    private void sendKey(int keyCode, Boolean control) {
        sendKey(keyCode, control, false);
    }

    /**
     * When skipDownMap is false and the code has an entry, the entry becomes the first template
     * argument while the raw code is still passed third. Each call loads one script URL and then
     * resets the buffer.
     */
    private void sendKey(int keyCode, Boolean control, Boolean skipDownMap) {
        int modifiedKeyCode = keyCode;
        if (!skipDownMap && _downMap.indexOfKey(keyCode) >= 0)
            modifiedKeyCode = _downMap.get(keyCode);

        _game.loadUrl(String.format(_javascriptTemplate,
                modifiedKeyCode,
                control ? "true" : "false",
                keyCode));
        resetInput();
    }

    /**
     * Moves the caret past the buffer, takes focus, then after 200 ms forces the soft keyboard
     * visible for the window. The context must be an Activity or the cast in the delayed task
     * throws.
     */
    public void grabInput() {
        // Set the cursor location manually before focusing
        setSelection(2);
        requestFocus();
        requestFocusFromTouch();

        postDelayed(new Runnable() {
            @Override
            public void run() {
                Activity activity = (Activity)getContext();
                InputMethodManager inputManager =
                        (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

                activity.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

                inputManager.showSoftInput(CrawlEditText.this, InputMethodManager.SHOW_FORCED);
            }
        }, 200);
    }

    public void sendEscape() {
        sendKey(27);
    }

    private void resetInput() {
        getText().clear();

        // Create a buffer of two to prevent the editor
        // from jumping into the input area. This also
        // ensures the IME has something to find at the
        // cursor so it can backspace a character off the
        // edit text and trigger a text changed event
        append("  ");

        // Set the cursor back to after the two characters
        // to continue input
        setSelection(2);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();

        // Keys are sent on release of an uncanceled event; other keys go to super, where typed
        // characters reach the text watcher instead.
        if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
            // A key released with Ctrl held, other than the Ctrl keys themselves, is sent with the
            // control flag; the character map with no meta state gives the base character, e.g.
            // Ctrl+C gives 'c', which the down map turns into 67.
            if (event.isCtrlPressed() && keyCode != KeyEvent.KEYCODE_CTRL_LEFT &&
                    keyCode != KeyEvent.KEYCODE_CTRL_RIGHT) {
                // Generic catch for all ctrl letters
                sendKey(event.getKeyCharacterMap().get(keyCode, 0), true);
                return true;
            }
            else if (keyCode == KeyEvent.KEYCODE_TAB)
            {
                sendKey('\t');
                return true;
            }
            else if (keyCode == KeyEvent.KEYCODE_DPAD_UP)
            {
                // Arrow keys send digit values (56 is '8', 50 '2', 52 '4', 54 '6'), so e.g. 56
                // goes out as 'h' with raw code 56.
                sendKey(56);
                return true;
            }
            else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
            {
                sendKey(50);
                return true;
            }
            else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
            {
                sendKey(52);
                return true;
            }
            else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
            {
                sendKey(54);
                return true;
            }
            else if (keyCode == KeyEvent.KEYCODE_ESCAPE)
            {
                // These codes skip the down map because several equal mapped characters: 33 would
                // become '1' through the '!' entry, 35 '3' through '#', and 36 '4' through '$'.
                sendKey(27, false, true);
                return true;
            }
            else if (keyCode == KeyEvent.KEYCODE_PAGE_UP)
            {
                sendKey(33, false, true);
                return true;
            }
            else if (keyCode == KeyEvent.KEYCODE_PAGE_DOWN)
            {
                sendKey(34, false, true);
                return true;
            }
            else if (keyCode == KeyEvent.KEYCODE_MOVE_END)
            {
                sendKey(35, false, true);
                return true;
            }
            else if (keyCode == KeyEvent.KEYCODE_MOVE_HOME)
            {
                sendKey(36, false, true);
                return true;
            }
        }
        else if (event.getAction() == KeyEvent.ACTION_DOWN && !event.isCanceled()) {
            if (keyCode == KeyEvent.KEYCODE_TAB ||
                    keyCode == KeyEvent.KEYCODE_DPAD_UP ||
                    keyCode == KeyEvent.KEYCODE_DPAD_DOWN ||
                    keyCode == KeyEvent.KEYCODE_DPAD_LEFT ||
                    keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                // Don't allow these to go up the view chain
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }
}
