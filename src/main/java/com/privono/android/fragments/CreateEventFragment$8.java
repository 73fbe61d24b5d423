/*
 * Posted 3000 ms after the recorded popup appears, to switch it from processing to watch-now.
 */
package com.privono.android.fragments;

class CreateEventFragment$8 implements Runnable {
    final CreateEventFragment owner;

    CreateEventFragment$8(CreateEventFragment fragment) {
        this.owner = fragment;
    }

    public void run() {
        this.owner.updateRecordedPopup();
    }
}
