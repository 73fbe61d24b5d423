/*
 * Dialog button handler that marks the broadcast as stopped before livestarting and leaves the
 * page through onBackPressed.
 */
package com.privono.android.broadcast;

import android.content.DialogInterface;

class NewBroadCastPage$56 implements DialogInterface.OnClickListener {
    NewBroadCastPage$56(NewBroadCastPage page) {
        this.page = page;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.page.isBroadcastStoppedPreLivestarting = true;
        // stopEveryThingAndGoBack is true only for the duration of the onBackPressed call and is
        // reset before the dialog is dismissed.
        this.page.stopEveryThingAndGoBack = true;
        this.page.onBackPressed();
        this.page.stopEveryThingAndGoBack = false;
        dialog.dismiss();
    }

    final NewBroadCastPage page;
}
