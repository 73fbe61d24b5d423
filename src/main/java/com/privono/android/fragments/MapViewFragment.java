/*
 * Shows a Google map inside a child SupportMapFragment, centered on the hosting
 * YoutubePlayerActivity's event coordinates with one non-draggable marker. onCreateView finds or
 * adds the map fragment and asks for the map asynchronously; onMapReady stores it, places the
 * camera at zoom 12 and adds a "Location" marker, and updateMarker later redraws the marker with a
 * given title.
 */
package com.privono.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.privono.android.R;
import com.privono.android.activities.YoutubePlayerActivity;

public class MapViewFragment extends Fragment implements OnMapReadyCallback{
	View rootView;
	private GoogleMap map;
	private SupportMapFragment fragment;
	private Marker marker;
	private YoutubePlayerActivity activity;  
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_map, container, false);
		
		// Throws ClassCastException unless hosted by a YoutubePlayerActivity.
		activity = (YoutubePlayerActivity) getActivity();
		
		FragmentManager fm = getChildFragmentManager();
		// After a view recreation the child manager may still hold the map fragment, so a new one
		// is added only when none is found.
		fragment = (SupportMapFragment) fm.findFragmentById(R.id.map_container);
		
		if (fragment == null) {
		    fragment = SupportMapFragment.newInstance();
		    fm.beginTransaction().replace(R.id.map_container, fragment).commit();
		}
		
		fragment.getMapAsync(this);
		
		return rootView;
	}	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The field is cleared once the fragment is removed, so a later view finds or creates one
		// again.
		if (fragment != null 
		   && getFragmentManager().findFragmentById(fragment.getId()) != null) {
		    getChildFragmentManager().beginTransaction().remove(fragment).commit();
		    fragment = null;
		}
	}
	
	@Override
	public void onMapReady(GoogleMap googleMap) {
		this.map = googleMap;

		map.getUiSettings().setZoomControlsEnabled(false);
		
		LatLng latLng;
		// A missing activity, or a latitude or longitude of exactly 0.0, counts as unset and falls
		// back to the fixed coordinates below.
		if(activity != null && activity.getEventLatitude() != 0.0 && activity.getEventLongitude() != 0.0) {
			latLng = new LatLng(activity.getEventLatitude(), activity.getEventLongitude());			
		} else {
			latLng = new LatLng(28.61, 77.23);
		}
				
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12.0F));
		
		marker = map.addMarker(new MarkerOptions().position(latLng).draggable(false).title("Location"));
		// Hiding and then showing the info window leaves the marker's title visible at once.
		marker.hideInfoWindow();
		marker.showInfoWindow();
		
		map.getUiSettings().setMapToolbarEnabled(false);
	}
	
	public void updateMarker(String locationName) {
		
		LatLng latLng;
		// Same fallback as onMapReady.
		if(activity != null && activity.getEventLatitude() != 0.0 && activity.getEventLongitude() != 0.0) {
			latLng = new LatLng(activity.getEventLatitude(), activity.getEventLongitude());			
		} else {
			latLng = new LatLng(28.61, 77.23);
		}
		
		// Before the map is ready this does nothing. Each call replaces the marker shown.
		if(map != null) {
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12.0F));
			map.clear();
			marker = map.addMarker(new MarkerOptions().position(latLng).draggable(false).title(locationName));
			marker.showInfoWindow();
		}
	}
}
