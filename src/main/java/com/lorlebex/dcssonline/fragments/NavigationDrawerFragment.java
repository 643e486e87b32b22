/*
 * Shows a navigation drawer listing game servers, restores the previously chosen server from the
 * default shared preferences and passes selections on to the host activity. onAttach stores the
 * host as a FragmentListener. onCreateView builds the list and its adapter, then reselects the
 * saved server by URL. The host then calls initialize with the drawer layout to wire the action
 * bar toggle, and the listener is asked for instructions when no server is stored. selectItem
 * marks the row, closes the drawer and lets the item act, but only while a listener is attached.
 */
package com.lorlebex.dcssonline.fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorlebex.dcssonline.FragmentListener;
import com.lorlebex.dcssonline.R;
import com.lorlebex.dcssonline.data.DrawerItem;
import com.lorlebex.dcssonline.data.NavigationDrawerAdapter;
import com.lorlebex.dcssonline.data.ServerDrawerItem;
import com.lorlebex.dcssonline.data.TitleDrawerItem;

import java.util.ArrayList;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends Fragment {
    // Public constants
    public static final String PREF_SERVER = "selected_server";

	// Private fields
	private FragmentListener _callbacks;
	private ActionBarDrawerToggle _drawerToggle;
	
	private DrawerLayout _layout;
	private ListView _drawerList;
	private View _containerView;
	private boolean _isFromSavedState;
	private NavigationDrawerAdapter _adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (savedInstanceState != null) {
			_isFromSavedState = true;
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Lets onOptionsItemSelected receive the action bar home taps that the drawer toggle
		// consumes.
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		
		_drawerList.setAdapter(_adapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		_drawerList = (ListView)inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
		_drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(position);
			}
		});

		// Adapter positions follow this list's order, with the title at position 0 and the servers
		// from position 1.
		ArrayList<DrawerItem> items = new ArrayList<DrawerItem>();
		items.add(new TitleDrawerItem("Servers"));
		items.add(new ServerDrawerItem(
        		"CAO (Arizona, USA)",
        		"crawl.akrasiac.org:8080"));
        items.add(new ServerDrawerItem(
        		"CBRO (Georgia, USA)",
        		"crawl.berotato.org:8080"));
        items.add(new ServerDrawerItem(
        		"CKO (New York, USA)",
        		"crawl.kelbi.org", true));
        items.add(new ServerDrawerItem(
        		"CUE (Germany)",
        		"underhound.eu:8080"));
        items.add(new ServerDrawerItem(
        		"LLD (Japan)",
        		"lazy-life.ddo.jp:8080"));
        items.add(new ServerDrawerItem(
        		"CWZ (South Korea)",
        		"webzook.net:8080"));
        items.add(new ServerDrawerItem(
        		"CXC (France)",
        		"crawl.xtahua.com:8080"));
        items.add(new ServerDrawerItem(
        		"CPO (Australia)",
        		"crawl.project357.org", true));

        _adapter = new NavigationDrawerAdapter(
    		getActivity(),
    		R.layout.navigation_drawer_item,
    		items
	    );

        _drawerList.setAdapter(_adapter);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		String selectedServer = prefs.getString(PREF_SERVER, "");

		// i counts every item, including the title, so it equals the adapter position; a saved
		// "crawl.kelbi.org" matches at i = 3 (title 0, CAO 1, CBRO 2, CKO 3). URLs are compared
		// ignoring case.
		int i = 0;
		for (DrawerItem item : items) {
			// The exact class test skips the title and any subclass of ServerDrawerItem.
			if (item.getClass() == ServerDrawerItem.class &&
			    ((ServerDrawerItem)item).getUrl().equalsIgnoreCase(selectedServer)) {

				// If this runs before initialize, _layout is still null and selectItem skips
				// closing the drawer.
				selectItem(i);
				break;
			}
			i++;
		}

		return _drawerList;
	}

	public boolean isDrawerOpen() {
		// Returns false until initialize has supplied the layout.
		return _layout != null && _layout.isDrawerOpen(_containerView);
	}

	/**
	 * Configures this fragment.
	 */
	public void initialize(int containerId, DrawerLayout layout) {
		// Looks the container up in the host activity, so the fragment must already be attached.
		_containerView = getActivity().findViewById(containerId);
		_layout = layout;
		
		_layout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

		// Requires the host to be an AppCompatActivity with a support action bar.
		ActionBar actionBar	= getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		
		_drawerToggle = new ActionBarDrawerToggle(
			getActivity(),
			_layout,
			R.string.navigation_drawer_open,
			R.string.navigation_drawer_close
		);
		
		// Sync the toggle's state once the layout has processed its queue
		_layout.post(new Runnable() {
			@Override
			public void run() {
				_drawerToggle.syncState();
			}
		});
		
		// Registering the toggle as a listener keeps its indicator in step with the drawer's open
		// and closed state.
		_layout.addDrawerListener(_drawerToggle);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		String selectedServer = prefs.getString(PREF_SERVER, "");

		// _callbacks comes from onAttach, so initialize must be called while attached.
		if (selectedServer.isEmpty()) {
			_callbacks.instructionsNeeded();
		}
	}

	private void selectItem(int position) {
		DrawerItem item = _adapter.getItem(position);

		// Items that are not selectable, such as headings, are ignored completely.
		if (item.isSelectable()) {
			if (_drawerList != null) {
				_drawerList.setItemChecked(position, true);
			}

			if (_layout != null) {
				_layout.closeDrawer(_containerView);
			}

			// The item receives this fragment, whose getFragmentListener exposes the host; while
			// detached, the row is still checked but no action runs.
			if (_callbacks != null) {
				item.select(this);
			}
		}
	}

	public FragmentListener getFragmentListener() {
		return _callbacks;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		try {
			// Replaces the cast failure with a message stating the host's required interface.
			_callbacks = (FragmentListener)activity;
		}
		catch (ClassCastException e) {
			throw new ClassCastException("Activity must implement FragmentListener.");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Clearing the reference makes later selections skip item.select instead of reaching the
		// old activity.
		_callbacks = null;
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		
		// _drawerToggle is set only in initialize, so these forwarding calls expect initialize to
		// have run.
		_drawerToggle.onConfigurationChanged(config);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle consumes the home button tap by opening or closing the drawer; other items
		// fall through.
		if (_drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Returns the support action bar of the hosting activity.
	 */
	private ActionBar getActionBar() {
		return ((AppCompatActivity)getActivity()).getSupportActionBar();
	}

	public NavigationDrawerAdapter getAdapter() {
		return _adapter;
	}
}
