/*
 * Dialog button handler that opens the system location source settings screen after marking
 * isLocationTogglePressed on the page.
 */
package com.privono.android.broadcast;

import android.content.DialogInterface;
import android.content.Intent;

class NewBroadCastPage$42 implements DialogInterface.OnClickListener {
    NewBroadCastPage$42(NewBroadCastPage page) {
        this.page = page;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The flag is set before the settings activity is started, so the page already records the
        // press.
        this.page.isLocationTogglePressed = true;
        Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
        this.page.startActivity(intent);
    }

    final NewBroadCastPage page;
}
