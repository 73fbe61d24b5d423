package com.privono.android.activities;

import android.view.View;
import android.widget.Toast;

import com.privono.android.util.AppLibrary;

/**
 * Sends the tapped stream's share text straight to the Twitter app when that package is installed,
 * and shows a short toast otherwise. shareStream pins the intent to this package, so no other app
 * is offered.
 */
class TwitterShareClickListener implements View.OnClickListener {
    final StreamShareClickListener outer;
    TwitterShareClickListener(StreamShareClickListener o){
	    outer = o;
    }
    
    @Override
		public void onClick( View v ){
			if( AppLibrary.isPackageInstalled( "com.twitter.android",
					outer.owner.profileActivity.getApplicationContext() ) )
				outer.owner.shareStream( outer.stream, "com.twitter.android" );
			else
				Toast.makeText( outer.owner.profileActivity.getApplicationContext(),
						"Sorry, You don't have the Twitter app installed!", Toast.LENGTH_SHORT )
						.show();
		}
}
