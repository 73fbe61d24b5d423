/*
 * CountDownTimer whose expiry prompts the user about connectivity. On devices at or above
 * CUTOFF_SDK it offers to continue with upload, and below that it shows a bad internet dialog.
 */
package com.privono.android.broadcast;

import android.os.Build;
import android.os.CountDownTimer;

class NewBroadCastPage$54 extends CountDownTimer {
    NewBroadCastPage$54(NewBroadCastPage page, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.page = page;
    }

    @Override
    public void onFinish() {
        if(Build.VERSION.SDK_INT >= NewBroadCastPage.CUTOFF_SDK) {
            this.page.showContinueWithUploadDialog();
        } else {
            this.page.showBadInternetDialog();
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    final NewBroadCastPage page;
}
