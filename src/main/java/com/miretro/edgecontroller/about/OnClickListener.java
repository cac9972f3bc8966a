/*
 * Carries a list row click, with the row's position, from the adapter to its host.
 */
package com.miretro.edgecontroller.about;

import android.view.View;

public interface OnClickListener {
    void onItemClick(View view, int position);
}
