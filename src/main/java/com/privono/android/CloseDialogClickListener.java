package com.privono.android;

import android.view.View;

/**
 * Close icon of the sign-in dialog: dismisses it, showing the native screen beneath.
 */
class CloseDialogClickListener implements View.OnClickListener {
    final LoginWebViewClient webViewClient;

    CloseDialogClickListener(LoginWebViewClient webViewClient) {
        this.webViewClient = webViewClient;
    }

    @Override
    public void onClick(View v) {
        NewIntroLogin.auth_dialog.dismiss();
    }
}
