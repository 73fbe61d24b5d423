/*
 * Dialog button handler that declines location: it clears isLocationTogglePressed, saves
 * isLocationEnabled as false in prefs and refreshes the toggle buttons.
 */
package com.privono.android.broadcast;

import android.content.DialogInterface;

class NewBroadCastPage$43 implements DialogInterface.OnClickListener {
    NewBroadCastPage$43(NewBroadCastPage page) {
        this.page = page;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.page.isLocationTogglePressed = false;
        // commit stores the preference synchronously before the buttons are refreshed.
        this.page.prefs.edit().putBoolean("isLocationEnabled", false).commit();
        this.page.updateLocationToggleButtons();
    }

    final NewBroadCastPage page;
}
