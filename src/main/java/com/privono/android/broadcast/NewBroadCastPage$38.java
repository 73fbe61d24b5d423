/*
 * Dialog click listener whose onClick body is empty, so a click runs no code on the page.
 */
package com.privono.android.broadcast;

import android.content.DialogInterface;

class NewBroadCastPage$38 implements DialogInterface.OnClickListener {
    NewBroadCastPage$38(NewBroadCastPage page) {
        this.page = page;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

    final NewBroadCastPage page;
}
