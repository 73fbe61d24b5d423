package com.privono.android.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.privono.android.R;
import com.privono.android.adapters.SocialPagerAdapter;
import com.privono.android.broadcast.NewBroadCastPage;
import com.privono.android.updateComponent;

/**
 * Pre-live screen over the camera preview, placed by NewBroadCastPage once the quick event exists:
 * the broadcast title, public or private (the pager), the Facebook and Twitter post toggles, the
 * location toggle, camera switch and the go-live button.
 */
public class SocialFragment extends Fragment implements updateComponent {

    public interface OnSocialFragmentInteractionListener {
        void onSocialFragmentInteraction(Uri uri);
    }

    private SharedPreferences prefs;
    private EditText titleText;
    private ImageView locationToggle;
    private TextView locationText;
    private String eventType = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_social, container, false);
        prefs = getActivity().getSharedPreferences("app_settings", Context.MODE_PRIVATE);
        final NewBroadCastPage page = (NewBroadCastPage) getActivity();
        // The dashboard hid the camera preview; this screen shows it again behind its controls.
        page.findViewById(R.id.sv_broadcast_preview_surfaceview).setVisibility(View.VISIBLE);

        titleText = (EditText) view.findViewById(R.id.et_social_title);
        if (getArguments() != null) {
            titleText.setHint(getArguments().getString("event_name"));
        }

        ViewPager pager = (ViewPager) view.findViewById(R.id.social_pager);
        pager.setAdapter(new SocialPagerAdapter(getActivity(), this));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A private broadcast is sent as event_type and is not posted to Facebook or Twitter.
                eventType = position == 1 ? "private" : null;
            }
        });

        locationToggle = (ImageView) view.findViewById(R.id.iv_social_location);
        locationText = (TextView) view.findViewById(R.id.tv_social_location);
        locationToggle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean pressed = !page.getLocationTogglePressed();
                page.setLocationTogglePressed(pressed);
                prefs.edit().putBoolean("isLocationEnabled", pressed).commit();
                if (pressed) {
                    if (page.isGpsEnabled()) {
                        page.startLocationUpdates();
                    } else {
                        page.checkGpsEnabled();
                    }
                }
                page.updateLocationToggleButtons();
                updateLocationToggle(pressed);
            }
        });
        updateLocationToggle(page.getLocationTogglePressed());

        view.findViewById(R.id.iv_social_switch_camera).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                page.SocialFragmentCameraChange();
            }
        });
        view.findViewById(R.id.btn_social_go_live).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                page.startBroadcast();
            }
        });
        return view;
    }

    /**
     * null for a public broadcast, "private" for a private one.
     */
    public String getEventType() {
        return eventType;
    }

    public String getUserMessage() {
        return titleText.getText().toString();
    }

    public void updateLocationToggle(boolean enabled) {
        locationToggle.setImageResource(enabled ? R.drawable.ic_location_enabled : R.drawable.ic_location_disabled);
        locationText.setText(enabled ? NewBroadCastPage.addressText : "");
    }

    @Override
    public void setPublicViews(View view) {
        final ImageView facebook = (ImageView) view.findViewById(R.id.iv_fb_share);
        final ImageView twitter = (ImageView) view.findViewById(R.id.iv_twitter_share);
        showShareStates(facebook, twitter);
        facebook.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean on = !prefs.getBoolean("facebook_share_state", false);
                SharedPreferences.Editor editor = prefs.edit().putBoolean("facebook_share_state", on);
                if (on && AccessToken.getCurrentAccessToken() != null) {
                    editor.putString("facebook_access_token", AccessToken.getCurrentAccessToken().getToken());
                }
                editor.commit();
                showShareStates(facebook, twitter);
            }
        });
        twitter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                prefs.edit().putBoolean("twitter_share_state", !prefs.getBoolean("twitter_share_state", false)).commit();
                showShareStates(facebook, twitter);
            }
        });
    }

    @Override
    public void setPrivateViews(View view) {
        // The private page only explains itself; it has no controls.
    }

    private void showShareStates(ImageView facebook, ImageView twitter) {
        facebook.setImageResource(prefs.getBoolean("facebook_share_state", false) ? R.drawable.facebook_toggle : R.drawable.fb_toggle_off);
        twitter.setImageResource(prefs.getBoolean("twitter_share_state", false) ? R.drawable.twitter_toggle : R.drawable.twitter_toggle_off);
    }
}
