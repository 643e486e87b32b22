/*
 * A selectable drawer row for one server: it shows its name, highlights itself when selected, and
 * on selection remembers the server, moves the highlight to itself and asks the listener to open
 * it.
 */
package com.lorlebex.dcssonline.data;

import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;

import com.lorlebex.dcssonline.fragments.NavigationDrawerFragment;

public class ServerDrawerItem implements DrawerItem {
    private static final int SELECTED_COLOR = Color.rgb(186, 216, 255);
    private Boolean _isSelected;

    public ServerDrawerItem(String server, String url) {
        // Servers built with this constructor use plain http.
        this(server, url, false);
    }

    public ServerDrawerItem(String server, String url, Boolean useSsl) {
        setServer(server);
        setUrl(url);
        setIsSelected(false);
        setUseSsl(useSsl);
    }

    private String _server;
    public String getServer() { return _server; }
    public void setServer(String server) {
        this._server = server;
    }

    private String _url;
    public String getUrl() { return _url; }
    public void setUrl(String url) {
        this._url = url;
    }

    private Boolean _useSsl;
    public Boolean getUseSsl() { return _useSsl; }
    public void setUseSsl(Boolean useSsl) { this._useSsl = useSsl; }

    public Boolean getIsSelected() { return _isSelected; }
    public void setIsSelected(Boolean isSelected) { this._isSelected = isSelected; }

    @Override
    public void configure(DrawerItemHolder holder) {
        holder.itemLayout.setVisibility(View.VISIBLE);
        holder.item.setText(getServer());

        // The highlight follows _isSelected at bind time, so a change shows once the adapter
        // rebinds the row.
        if (getIsSelected()) {
            holder.itemLayout.setBackgroundColor(SELECTED_COLOR);
        } else {
            holder.itemLayout.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public Boolean isSelectable() {
        return true;
    }

    @Override
    public void select(NavigationDrawerFragment fragment) {
        // The URL is stored under "selected_server" in the default shared preferences; apply
        // writes it asynchronously.
        PreferenceManager.getDefaultSharedPreferences(fragment.getActivity())
                .edit()
                .putString("selected_server", getUrl())
                .apply();

        // Clears the flag on every exact ServerDrawerItem in the adapter's list before setting
        // this one, so among those only this row stays selected.
        for (DrawerItem item : fragment.getAdapter().getItems()) {
            if (item.getClass() == ServerDrawerItem.class)
                ((ServerDrawerItem)item).setIsSelected(false);
        }
        setIsSelected(true);

        // The listener gets the bare URL and the SSL flag; the receiver adds the scheme, as
        // MainActivity does.
        fragment.getFragmentListener().onServerSelected(
                getUrl(), getUseSsl());
    }
}
