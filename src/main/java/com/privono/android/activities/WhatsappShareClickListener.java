package com.privono.android.activities;

import android.view.View;
import android.widget.Toast;

import com.privono.android.util.AppLibrary;

/**
 * Sends the tapped stream's share text straight to the WhatsApp app when that package is
 * installed, and shows a short toast otherwise. shareStream pins the intent to this package, so no
 * other app is offered.
 */
class WhatsappShareClickListener implements View.OnClickListener {
    final StreamShareClickListener outer;
    WhatsappShareClickListener(StreamShareClickListener o){
	    outer = o;
    }
    
    @Override
		public void onClick( View v ){
			if( AppLibrary.isPackageInstalled( "com.whatsapp",
					outer.owner.profileActivity.getApplicationContext() ) )
				outer.owner.shareStream( outer.stream, "com.whatsapp" );
			else Toast.makeText( outer.owner.profileActivity.getApplicationContext(),
					"Sorry, You don't have Whatsapp installed!", Toast.LENGTH_SHORT ).show();
		}
}
