/*
 * A heading row in the drawer: it shows its text in the title section and cannot be selected, so
 * choosing it does nothing.
 */
package com.lorlebex.dcssonline.data;

import android.view.View;

import com.lorlebex.dcssonline.fragments.NavigationDrawerFragment;

public class TitleDrawerItem implements DrawerItem {
    public TitleDrawerItem(String title) {
        setTitle(title);
    }

    private String _title;
    public String getTitle() { return _title; }
    public void setTitle(String title) {
        this._title = title;
    }

    @Override
    public void configure(DrawerItemHolder holder) {
        // Only the title section is made visible; the adapter has already hidden the others.
        holder.titleLayout.setVisibility(View.VISIBLE);
        holder.title.setText(getTitle());
    }

    @Override
    public Boolean isSelectable() {
        return false;
    }

    @Override
    public void select(NavigationDrawerFragment fragment) {
        // Nothing to do
    }
}
