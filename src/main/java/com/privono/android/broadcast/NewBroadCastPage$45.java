/*
 * Cancel listener that treats dismissing the dialog like declining in NewBroadCastPage$43: it
 * clears the location flag, saves isLocationEnabled as false and refreshes the toggles.
 */
package com.privono.android.broadcast;

import android.content.DialogInterface;

class NewBroadCastPage$45 implements DialogInterface.OnCancelListener {
    NewBroadCastPage$45(NewBroadCastPage page) {
        this.page = page;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.page.isLocationTogglePressed = false;
        this.page.prefs.edit().putBoolean("isLocationEnabled", false).commit();
        this.page.updateLocationToggleButtons();
    }

    final NewBroadCastPage page;
}
