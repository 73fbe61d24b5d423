/*
 * Toggles the activity's popup window. When the shared isPopupWindowVisible flag is false, it
 * wires the share row, lets outside touches close the popup and shows it below v_fake_join.
 * Otherwise it clears the flag and dismisses the popup.
 */
package com.privono.android.activities;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;

class YoutubePlayerActivity$15 implements View.OnClickListener {
    final YoutubePlayerActivity activity;

    YoutubePlayerActivity$15(YoutubePlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!activity.isPopupWindowVisible) {
            activity.isPopupWindowVisible = true;
            (activity.popupView.findViewById(injector.instaology.small.R.id.ll_share_user)).setOnClickListener(new YoutubePlayerActivity$15$1(this));
            activity.window.setOutsideTouchable(true);
            // A background drawable is set along with setOutsideTouchable, because PopupWindow
            // needs one before outside touches can close it on older platform versions.
            activity.window.setBackgroundDrawable(new BitmapDrawable());
            activity.window.showAsDropDown(activity.findViewById(injector.instaology.small.R.id.v_fake_join));
            return;
        }
        activity.isPopupWindowVisible = false;
        activity.window.dismiss();
    }
}
