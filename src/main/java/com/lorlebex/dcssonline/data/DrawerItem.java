/*
 * One drawer row: binds itself into a holder, says whether it can be chosen, and acts when chosen.
 */
package com.lorlebex.dcssonline.data;

import com.lorlebex.dcssonline.fragments.NavigationDrawerFragment;

public interface DrawerItem {
    void configure(DrawerItemHolder holder);
    Boolean isSelectable();
    void select(NavigationDrawerFragment fragment);
}
