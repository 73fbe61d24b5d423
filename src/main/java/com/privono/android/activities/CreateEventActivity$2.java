/*
 * Click handler for the skip-to-dashboard icon that starts the Home activity on top of the event
 * form, without finishing this screen.
 */
package com.privono.android.activities;

import android.content.Intent;
import android.view.View;

import com.privono.android.Home;

class CreateEventActivity$2 implements View.OnClickListener {
    final CreateEventActivity activity;

    CreateEventActivity$2(CreateEventActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.startActivity(new Intent(this.activity, Home.class));
    }
}
