package com.privono.android.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privono.android.R;

/**
 * Spinner adapter whose rows come from the fragment's arrays and imageArray, not from the objects
 * given to the superclass. Both arrays need an entry for every position.
 */
class CreateEventSpinnerAdapter extends ArrayAdapter<String>{
	final CreateEventFragment fragment;
	
	public CreateEventSpinnerAdapter(CreateEventFragment fragment, Context ctx, int txtViewResourceId, String[] objects) {
		super(ctx, txtViewResourceId, objects);
		this.fragment = fragment;
	}

    @Override
    public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
        return getCustomView(position, cnvtView, prnt);
    }

    @Override
    public View getView(int pos, View cnvtView, ViewGroup prnt) {
        return getCustomView(pos, cnvtView, prnt);
    }
    
    public View getCustomView(int pos, View cnvtView, ViewGroup prnt) {
        LayoutInflater inflater = fragment.newBroadCastPage.getLayoutInflater();
         // Each call inflates a fresh row, so the closed view and the drop-down share one layout.
         View mySpinner = inflater.inflate(R.layout.custom_streamer_name, prnt, false);
         TextView txtView = (TextView) mySpinner.findViewById(R.id.streamerName);
         txtView.setText(fragment.arrays[pos]);
         ImageView imgView = (ImageView) mySpinner.findViewById(R.id.dragImageView);
         imgView.setImageResource(fragment.imageArray[pos]);
        return mySpinner;
   }
}
