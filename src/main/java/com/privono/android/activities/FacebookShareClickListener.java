/*
 * Sends the tapped stream's share text straight to the Facebook app when that package is
 * installed, and shows a short toast otherwise. shareStream pins the intent to this package, so no
 * other app is offered.
 */
package com.privono.android.activities;

import android.view.View;
import android.widget.Toast;

import com.privono.android.util.AppLibrary;

class FacebookShareClickListener implements View.OnClickListener {
    final StreamShareClickListener outer;
    FacebookShareClickListener(StreamShareClickListener o){
	    outer = o;
    }
    @Override
		public void onClick( View v ){
			if( AppLibrary.isPackageInstalled( "com.facebook.katana",
					outer.owner.profileActivity.getApplicationContext() ) )
				outer.owner.shareStream( outer.stream, "com.facebook.katana" );
			else
				Toast.makeText( outer.owner.profileActivity.getApplicationContext(),
						"Sorry, You don't have the Facebook app installed!", Toast.LENGTH_SHORT )
						.show();
		}
}
