/*
 * View references for one drawer row, looked up once by the adapter and reused when the row is
 * recycled.
 */
package com.lorlebex.dcssonline.data;

import android.widget.LinearLayout;
import android.widget.TextView;

public class DrawerItemHolder {
    public LinearLayout headerLayout;
    public TextView title;
    public LinearLayout titleLayout;
    public TextView item;
    public LinearLayout itemLayout;
}
