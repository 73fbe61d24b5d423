/*
 * Click listener for a row's follow area; each click makes the row toggle its follow state.
 */
package com.privono.android.data;

import android.view.View;
import android.view.View.OnClickListener;

class TopStreamerRowLayout$2 implements OnClickListener {
	final TopStreamerRowLayout layout;
	
	TopStreamerRowLayout$2(TopStreamerRowLayout layout){
		this.layout = layout;
	}
	
	public void onClick(View v) {
		layout.updateFollowStreamerList();
	}

}
