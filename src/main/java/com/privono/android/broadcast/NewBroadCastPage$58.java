/*
 * Dialog button handler that stops the broadcast and leaves the page, choosing the stop flags from
 * the current phase. It checks the pre-livestarting case first, then the static mStatus for
 * LIVESTARTING and LIVE. Each branch clears mIsPreLiveStarting and
 * mIsStoppedOnRecordingOnlyWithUploadLater, sets its own stop markers and wraps onBackPressed with
 * stopEveryThingAndGoBack set to true. In any other status no back navigation happens.
 */
package com.privono.android.broadcast;

import android.content.DialogInterface;

class NewBroadCastPage$58 implements DialogInterface.OnClickListener {
    NewBroadCastPage$58(NewBroadCastPage page) {
        this.page = page;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(this.page.mIsPreLiveStarting) {
            this.page.mIsPreLiveStarting = false;
            this.page.mIsStoppedOnRecordingOnlyWithUploadLater = false;
            this.page.isBroadcastStoppedPreLivestarting = true;
            this.page.isBroadcastStoppedOnLivestrating = false;
            this.page.stopEveryThingAndGoBack = true;
            this.page.onBackPressed();
            this.page.stopEveryThingAndGoBack = false;
        } else if(NewBroadCastPage.mStatus == NewBroadCastPage.BroadCastStatus.STATE_BROADCAST_LIVESTARTING) {
            this.page.mIsPreLiveStarting = false;
            this.page.mIsStoppedOnRecordingOnlyWithUploadLater = false;
            if(NewBroadCastPage.mStatus == NewBroadCastPage.BroadCastStatus.STATE_BROADCAST_LIVESTARTING) {
                this.page.isBroadcastStoppedOnLivestrating = true;
            }

            this.page.stopEveryThingAndGoBack = true;
            this.page.onBackPressed();
            this.page.stopEveryThingAndGoBack = false;
        } else if(NewBroadCastPage.mStatus == NewBroadCastPage.BroadCastStatus.STATE_BROADCAST_LIVE) {
            this.page.mIsPreLiveStarting = false;
            this.page.mIsStoppedOnRecordingOnlyWithUploadLater = false;
            this.page.isBroadcastStoppedPreLivestarting = false;
            this.page.isBroadcastStoppedOnLivestrating = false;
            this.page.stopEveryThingAndGoBack = true;
            this.page.onBackPressed();
            this.page.stopEveryThingAndGoBack = false;
        }

        // Runs after every branch, and also when no branch matched.
        this.page.mIsContinueWithUploadDialogShowing = false;
    }

    final NewBroadCastPage page;
}
