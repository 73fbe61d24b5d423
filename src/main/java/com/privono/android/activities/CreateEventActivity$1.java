/*
 * Handles the go-live tap on the event form: when the name field holds any non-blank text it opens
 * SocialActivity with the name, description and location text as extras, otherwise it shows a
 * toast.
 */
package com.privono.android.activities;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

class CreateEventActivity$1 implements View.OnClickListener {
    final CreateEventActivity activity;

    CreateEventActivity$1(CreateEventActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Trimming first means a name made only of spaces counts as empty, while the extra below
        // still carries the untrimmed text.
        if (!this.activity.et_broadcast_name.getText().toString().trim().equalsIgnoreCase("")) {
            Intent livestreamingActivity = new Intent(this.activity, SocialActivity.class);
            livestreamingActivity.putExtra("event_name", this.activity.et_broadcast_name.getText().toString());
            livestreamingActivity.putExtra("event_description", this.activity.et_broadcast_description.getText().toString());
            livestreamingActivity.putExtra("event_location", this.activity.tv_location.getText().toString());
            this.activity.startActivity(livestreamingActivity);
            return;
        }
        Toast.makeText(this.activity, "Event name is compulsory", Toast.LENGTH_SHORT).show();
    }
}
