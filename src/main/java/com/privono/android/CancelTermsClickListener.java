package com.privono.android;

import android.view.View;

/**
 * Cancel button of the agreement panel: leaves live streaming disabled and goes on without it.
 */
class CancelTermsClickListener implements View.OnClickListener {
    final LoginWebViewClient webViewClient;

    CancelTermsClickListener(LoginWebViewClient webViewClient) {
        this.webViewClient = webViewClient;
    }

    @Override
    public void onClick(View v) {
        NewIntroLogin activity = webViewClient.activity;
        activity.userAgreementLayout.setVisibility(View.GONE);
        activity.prefs.edit().putBoolean("enabled_live_stream", false).commit();
        NewIntroLogin.auth_dialog.dismiss();
        activity.goToNextScreen(false);
    }
}
