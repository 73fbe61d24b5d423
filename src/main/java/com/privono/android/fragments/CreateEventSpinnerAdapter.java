/*
 * Builds each spinner row, closed or dropped down, from the fragment's arrays: a
 * custom_streamer_name row whose text is the name at that position and whose image is the matching
 * drawable. The fragment's newBroadCastPage supplies the inflater.
 */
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
 * Spinner adapter whose rows come from the fragment's settingsItems and imageArray, not from the
 * objects given to the superclass. Both arrays need an entry for every position.
 */
class CreateEventSpinnerAdapter extends ArrayAdapter<String>{
	final CreateEventFragment fragment;
	
	public CreateEventSpinnerAdapter(CreateEventFragment fragment, Context ctx, int txtViewResourceId, String[] objects) {
		super(ctx, txtViewResourceId, objects);
		this.fragment = fragment;
	}

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        return getCustomView(pos, convertView, parent);
    }
    
    public View getCustomView(int pos, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call; convertView is never reused, so each call costs
        // one inflation.
        LayoutInflater inflater = fragment.newBroadCastPage.getLayoutInflater();
         View row = inflater.inflate(R.layout.custom_streamer_name, parent, false);
         TextView txtView = (TextView) row.findViewById(R.id.streamerName);
         // A position past either array's end throws ArrayIndexOutOfBoundsException.
         txtView.setText(fragment.settingsItems[pos]);
         ImageView imgView = (ImageView) row.findViewById(R.id.dragImageView);
         imgView.setImageResource(fragment.imageArray[pos]);
        return row;
   }
}
