/*
 * Callbacks from CastAdapter rows: clicks and switch changes.
 */
package com.miretro.edgecontroller.castsettings;

public interface CastListener {

    void onItemClick(int pos);

    void onCheckedChanged(int pos, boolean isChecked);
}
