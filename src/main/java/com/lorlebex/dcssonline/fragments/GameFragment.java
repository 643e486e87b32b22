/*
 * Hosts one game page. newInstance stores the server URL in the fragment's arguments. onCreateView
 * inflates a WebView and a CrawlEditText, hands the WebView to the input, and only then loads the
 * URL. The options menu sends its keyboard and escape items to that input and its instructions
 * item to the host activity through FragmentListener. The menu handlers use the input assigned in
 * onCreateView, so they depend on the view having been created first.
 */
package com.lorlebex.dcssonline.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lorlebex.dcssonline.CrawlEditText;
import com.lorlebex.dcssonline.FragmentListener;
import com.lorlebex.dcssonline.R;

/**
 * Shows a server's game page, with the hidden text field that turns keys into commands for it.
 */
public class GameFragment extends Fragment {
    private static final String ARG_URL = "url";

    private CrawlEditText _input;

    /**
     * The framework keeps the arguments bundle when it recreates a fragment, so the URL is kept
     * there rather than in a field.
     */
    public static GameFragment newInstance(String url) {
        GameFragment fragment = new GameFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the menu callbacks below are never invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_game, container, false);
        WebView game = view.findViewById(R.id.game);

        _input = view.findViewById(R.id.input);
        _input.initialize(game);

        // getArguments() is null unless the fragment came from newInstance, and this line would
        // then throw.
        game.loadUrl(getArguments().getString(ARG_URL));
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.game, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_keyboard) {
            _input.grabInput();
            return true;
        } else if (id == R.id.action_escape) {
            _input.sendEscape();
            return true;
        } else if (id == R.id.action_instructions) {
            ((FragmentListener)getActivity()).instructionsNeeded();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
