/*
 * Builds a share message for the tapped stream and offers it to email apps through a chooser, then
 * reports the share to the server through the adapter. The stream and session come from the
 * StreamShareClickListener that set this listener on the email button.
 */
package com.privono.android.activities;

import android.content.Intent;
import android.view.View;

import org.json.JSONException;

class EmailShareClickListener implements View.OnClickListener {
	
	final StreamShareClickListener outer;
	
	EmailShareClickListener( StreamShareClickListener o ){
		outer = o;
	}
	
	@Override
	public void onClick( View v ){
		
		try{
			String message = "";
			// isNull is true for a missing key as well as a JSON null, so either case falls back
			// to the view-page link built from the session's stream id.
			if( !outer.session.isNull( "short_id" ) )
				message = "Check out " + outer.stream.getString( "name" )
						+ " " + "http://short.example/" + outer.session.getString( "short_id" );
			else message = "Check out " + outer.stream.getString( "name" )
					+ " " + "http://www.videoapp.example/viewPage?sid=" + outer.session
					.getString( "stream" );
			Intent emailIntent = new Intent( Intent.ACTION_SEND );
			emailIntent.setType( "message/rfc822" );
			emailIntent.putExtra( Intent.EXTRA_SUBJECT, "Watch Me On VideoApp" );
			emailIntent.putExtra( Intent.EXTRA_TEXT, message );
			
			// startActivity returns without waiting for the chooser, so the report below runs even
			// if no email is sent.
			outer.owner.profileActivity.startActivity(
					Intent.createChooser( emailIntent, "Send Email" ) );
			// Has its own try so a failed report is only logged; the outer catch covers a missing
			// name, short_id or stream, and then nothing is launched or reported.
			try{
				outer.owner.reportStreamState( outer.stream );
			} catch( JSONException e ){
				e.printStackTrace();
			}
		} catch( JSONException e ){
			e.printStackTrace();
		}
	}
}
