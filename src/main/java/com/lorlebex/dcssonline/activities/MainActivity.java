/*
 * Hosts the navigation drawer and swaps the container between game and instructions fragments in
 * response to the FragmentListener callbacks. onCreate finds the drawer fragment in the layout and
 * initializes it. Choosing a server replaces the container with a game fragment for the built URL,
 * and instructions are stacked over a running game so dismissing them returns to it. Back asks for
 * confirmation before finishing.
 */
package com.lorlebex.dcssonline.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.lorlebex.dcssonline.FragmentListener;
import com.lorlebex.dcssonline.R;
import com.lorlebex.dcssonline.fragments.GameFragment;
import com.lorlebex.dcssonline.fragments.InstructionsFragment;
import com.lorlebex.dcssonline.fragments.NavigationDrawerFragment;

import java.util.List;

public class MainActivity extends AppCompatActivity implements FragmentListener {
    private NavigationDrawerFragment _drawer;
    private CharSequence _title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Set up the navigation drawer
        _drawer = (NavigationDrawerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer);
        _title = getTitle();

        // Set up the drawer.
        _drawer.initialize(R.id.navigation_drawer,
                findViewById(R.id.drawer_layout));
    }

    @Override
    public void onServerSelected(String url, Boolean useSsl) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, GameFragment.newInstance(
                        "http" + (useSsl ? "s" : "") + "://" + url))
                .commit();
    }

    @Override
    public void instructionsNeeded() {
        FragmentManager fragmentManager = getSupportFragmentManager();

        List<Fragment> fragmentList = fragmentManager.getFragments();

        // Any GameFragment among the manager's fragments counts as a game in progress; the class
        // test is exact, so subclasses do not count.
        Boolean gameInProgress = false;

        for (Fragment item : fragmentList) {
            if (item.getClass() == GameFragment.class) {
                gameInProgress = true;
                break;
            }
        }

        // Adding with a back-stack entry keeps the game fragment under the instructions, which
        // instructionsDismissRequested later pops; without a game, replace is used and nothing is
        // pushed.
        if (gameInProgress) {
            fragmentManager.beginTransaction()
                    .add(R.id.container, InstructionsFragment.newInstance(true))
                    .addToBackStack("instructions")
                    .commit();
        } else {
            fragmentManager.beginTransaction()
                    .replace(R.id.container, InstructionsFragment.newInstance(false))
                    .commit();
        }
    }

    @Override
    public void instructionsDismissRequested() {
        // Pops at once; when the instructions were shown by replace there is no entry, and nothing
        // is popped.
        getSupportFragmentManager().popBackStackImmediate();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back handling: only "Yes" finishes the activity, "No" has no
        // listener and just closes the dialog, and setCancelable(false) keeps back presses and
        // outside taps from dismissing it.
        new AlertDialog.Builder(this)
                .setMessage("Are you sure you want to exit? If you are in a game, " +
                        "you should save and exit WebTiles first with Shift+S.")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        MainActivity.this.finish();
                    }
                })
                .setNegativeButton("No", null).show();
    }
}
