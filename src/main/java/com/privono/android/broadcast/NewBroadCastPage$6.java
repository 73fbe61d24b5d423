/*
 * Click listener that switches the camera, then disables both switch camera views and posts
 * NewBroadCastPage$6$1 on mHandler to re-enable them 2000 ms later.
 */
package com.privono.android.broadcast;

import com.privono.android.R;
import android.view.View;

class NewBroadCastPage$6 implements View.OnClickListener {
    NewBroadCastPage$6(NewBroadCastPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View view) {
        this.page.switchCameraClicked();
        // Both views are made unclickable right after the switch starts, so taps cannot begin
        // another switch until the delayed runnable runs.
        this.page.findViewById(R.id.action_switch_camera).setClickable(false);
        this.page.findViewById(R.id.camera_icon_switch_padding).setClickable(false);
        // Re-enable the camera switch controls after a short delay
        this.page.mHandler.postDelayed(new NewBroadCastPage$6$1(this), 2000L);
    }

    final NewBroadCastPage page;
}
