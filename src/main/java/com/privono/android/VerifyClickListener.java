/*
 * Opens the activity's voice confirmation dialog when the verify control on the profile panel is
 * tapped.
 */
package com.privono.android;

import android.view.View;

class VerifyClickListener implements View.OnClickListener {
    final LoginWebChromeClient chromeClient;

    VerifyClickListener(LoginWebChromeClient chromeClient) {
        this.chromeClient = chromeClient;
    }

    @Override
    public void onClick(View v) {
        chromeClient.activity.showVoiceConfirmationDialog();
    }
}
