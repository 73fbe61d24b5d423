/*
 * Shows the hosting FollowStreamersActivity's streamer list in a ListView through a
 * FollowListAdapter, which is kept public so other code can reach it.
 */
package com.privono.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.privono.android.R;
import com.privono.android.activities.FollowStreamersActivity;
import com.privono.android.adapters.FollowListAdapter;

import java.util.ArrayList;
import java.util.List;

public class TopStreamerFragment extends Fragment{
	private final String TAG = TopStreamerFragment.class.getSimpleName();
	private ListView followListView;
	private List streamerArray;
	public FollowListAdapter adapter;

	private ImageView followImageView;
	
	public TopStreamerFragment(){}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.fragment_follow_streamers, container, false);
		
		initializeViewObjects(rootView);
		
		return rootView;
	}

	/**
	 * intialize view objects
	 * @param view
	 */
	private void initializeViewObjects(View view){
		
		followListView = (ListView) view.findViewById(R.id.followListView);
		// The cast requires a FollowStreamersActivity host; a null list is replaced by a new empty
		// one, so the adapter never gets null.
		if(((FollowStreamersActivity)getActivity()).getStreamerList() != null) {
			adapter = new FollowListAdapter(getActivity(), ((FollowStreamersActivity)getActivity()).getStreamerList());
		} else {
			adapter = new FollowListAdapter(getActivity(), new ArrayList());
		}
		
		followListView.setAdapter(adapter);
	}
	
	/**
	 * Null until onCreateView has run.
	 */
	public FollowListAdapter getListAdapter(){
		return adapter;
	}
}
