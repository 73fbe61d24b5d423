/*
 * Skip handler attached to the RelativeLayout, while the icon gets the other one; it starts Home
 * in exactly the same way.
 */
package com.privono.android.activities;

import android.content.Intent;
import android.view.View;

import com.privono.android.Home;

class CreateEventActivity$3 implements View.OnClickListener {
    final CreateEventActivity activity;

    CreateEventActivity$3(CreateEventActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.startActivity(new Intent(this.activity, Home.class));
    }
}
