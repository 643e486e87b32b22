/*
 * Shows the instructions layout and lets one boolean argument decide what its back button does.
 * With a game in progress, a click asks the host activity, through FragmentListener, to dismiss
 * the instructions. Without a game, the button is taken out of the layout.
 */
package com.lorlebex.dcssonline.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorlebex.dcssonline.FragmentListener;
import com.lorlebex.dcssonline.R;

/**
 * How to use the app. Over a game it has a button back to the game; otherwise nothing is behind it.
 */
public class InstructionsFragment extends Fragment {
    private static final String ARG_GAME_IN_PROGRESS = "game_in_progress";

    public static InstructionsFragment newInstance(boolean gameInProgress) {
        InstructionsFragment fragment = new InstructionsFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_GAME_IN_PROGRESS, gameInProgress);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_instructions, container, false);
        View back = view.findViewById(R.id.back_to_game);

        // getArguments() is only set when the fragment comes from newInstance; otherwise this line
        // throws.
        if (getArguments().getBoolean(ARG_GAME_IN_PROGRESS)) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((FragmentListener)getActivity()).instructionsDismissRequested();
                }
            });
        } else {
            // GONE rather than INVISIBLE, so the missing button also takes up no space.
            back.setVisibility(View.GONE);
        }

        return view;
    }
}
