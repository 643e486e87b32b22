/*
 * Supplies drawer rows from a list of DrawerItem objects, inflating a row layout with header,
 * title and item sections and letting each item choose what to show. Rows are recycled through a
 * DrawerItemHolder kept in the view's tag.
 */
package com.lorlebex.dcssonline.data;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.lorlebex.dcssonline.R;

import java.util.List;

public class NavigationDrawerAdapter extends ArrayAdapter<DrawerItem> {
    Context _context;
    int _layoutResourceID;
    List<DrawerItem> _items;

    public NavigationDrawerAdapter(Context context, int layoutResourceID, List<DrawerItem> items) {
        super(context, layoutResourceID, items);
        _context = context;
        _items = items;
        _layoutResourceID = layoutResourceID;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        DrawerItemHolder holder;

        // A new row is inflated and its views are looked up once; a recycled row reuses the holder
        // in its tag, so any row passed back must have come from this method. The context must be
        // an Activity for the inflater cast.
        if(row == null) {
            holder = new DrawerItemHolder();

            LayoutInflater inflater = ((Activity)_context).getLayoutInflater();
            row = inflater.inflate(R.layout.navigation_drawer_item, parent, false);

            holder.headerLayout = row.findViewById(R.id.header);
            holder.titleLayout = row.findViewById(R.id.title);
            holder.itemLayout = row.findViewById(R.id.item);
            holder.title = row.findViewById(R.id.title_text);
            holder.item = row.findViewById(R.id.item_text);

            row.setTag(holder);
        } else {
            holder = (DrawerItemHolder)row.getTag();
        }

        // Reset the bound views
        holder.headerLayout.setVisibility(View.GONE);
        holder.titleLayout.setVisibility(View.GONE);
        holder.itemLayout.setVisibility(View.GONE);

        DrawerItem item = _items.get(position);
        item.configure(holder);

        return row;
    }

    /**
     * Returns the same list the adapter was built with, which ServerDrawerItem walks to clear
     * selection.
     */
    public List<DrawerItem> getItems() {
        return _items;
    }
}
