/*
 * Positive-button handler for the location dialog built in showGetLocationDialogue. It only
 * dismisses the dialog.
 */
package com.privono.android.fragments;

import android.content.DialogInterface;

class CreateEventFragment$27 implements DialogInterface.OnClickListener {
    final CreateEventFragment owner;

    CreateEventFragment$27(CreateEventFragment fragment) {
        this.owner = fragment;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
