/*
 * Save-to-gallery click on the recorded popup. The static saveRecording flag makes it act once per
 * popup, and a repeat tap only shows a toast. The first tap sets the flag before calling
 * addRecordingToMediaLibrary. Once the flag is set, closing the popup no longer deletes the file.
 */
package com.privono.android.fragments;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.privono.android.R;

class CreateEventFragment$24 implements View.OnClickListener {
    final CreateEventFragment owner;

    CreateEventFragment$24(CreateEventFragment fragment) {
        this.owner = fragment;
    }

    public void onClick(View view) {
        if (CreateEventFragment.saveRecording) {
            Toast.makeText(this.owner.getActivity(), "Broadcast already saved to Gallery", Toast.LENGTH_SHORT).show();
            return;
        }
        CreateEventFragment.saveRecording = true;
        this.owner.addRecordingToMediaLibrary();
        ((TextView) CreateEventFragment.recordedContainerView.findViewById(R.id.saveText)).setText("SAVED");
        Toast.makeText(this.owner.getActivity(), "Broadcast saved to Gallery", Toast.LENGTH_SHORT).show();
    }
}
