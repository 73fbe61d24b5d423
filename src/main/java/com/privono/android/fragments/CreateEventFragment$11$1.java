package com.privono.android.fragments;

/**
 * Posted 500 ms after a "pending" reply or a failed request to ask again, unless the fragment is
 * destroyed by then.
 */
class CreateEventFragment$11$1 implements Runnable {
    final CreateEventFragment$11 parent;

    CreateEventFragment$11$1(CreateEventFragment$11 callback) {
        this.parent = callback;
    }

    public void run() {
        if (!parent.isDestroyed()) {
            parent.owner.checkPreEventCreatedStatus();
        }
    }
}
