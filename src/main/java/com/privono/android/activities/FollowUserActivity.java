package com.privono.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.privono.android.R;
import com.privono.android.apihandling.RequestManager;
import com.privono.android.broadcast.NewBroadCastPage;
import com.privono.android.data.TopStreamerRowLayout;
import com.privono.android.util.AppLibrary;
import com.privono.android.util.RoundedTransformation;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that lists top streamers and sends one request to follow the chosen streamers and,
 * optionally, Google contacts.
 */
public class FollowUserActivity extends Activity {
    public static final String TAG = "FollowUserActivity";
    ImageView followUserImageView;
    private RelativeLayout proceedLayout;
    public List<String> followList;
    List<TopStreamerRowLayout> topStreamerList;
    RelativeLayout googleFollowLayout, progressLayout;
    private LinearLayout streamerContainer;
    SharedPreferences.Editor editor;
    RelativeLayout popupRoot, overlay;
    SharedPreferences prefs;
    private TextView progressText;
    boolean isDestroyed = false;
    /**
     * Sent as the literal "true" or "false" in the gConnection parameter. It must stay in step
     * with the tag on googleFollowLayout.
     */
    String followGoogleContacts = "false";
    /**
     * Stays empty unless the launching intent carries UPLOAD_PROFILE_PIC_PATH. It is passed on
     * unchanged to the next screen.
     */
    String  mUploadProfilePicPath="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_follow_user);

        // The response is handled by buildTopStreamersLayout, which needs topStreamerList and
        // streamerContainer. Both are assigned in intializeUiVariables, so the response must not
        // be handled before that call returns.
        getTopStreamers();
        intializeUiVariables();
    }


    /**
     * This method is used to initialize the views of the screen and their click listeners
     */
    private void intializeUiVariables() {
        prefs = getSharedPreferences("app_settings", Context.MODE_PRIVATE);
        proceedLayout = (RelativeLayout) findViewById(R.id.proceedLayout);
        proceedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autoFollowRequest();
            }
        });

        Intent argintent= getIntent();
        if(argintent.hasExtra("UPLOAD_PROFILE_PIC_PATH")){
            mUploadProfilePicPath = argintent.getStringExtra("UPLOAD_PROFILE_PIC_PATH");
        }

        followList = new ArrayList<String>();
        topStreamerList = new ArrayList<TopStreamerRowLayout>();
        progressLayout = (RelativeLayout) findViewById(R.id.progress_layout);
        progressText = (TextView) findViewById(R.id.progress_text);
            progressText.setText("Preparing your social graph...");
        followUserImageView = (ImageView) findViewById(R.id.followButton);
        googleFollowLayout = (RelativeLayout) findViewById(R.id.googl_img);
        // The tag holds the drawable id currently shown, so the click handler can read the state.
        // signupstepcheck means Google contacts are not followed, and signupstepunclick means they
        // are.
        googleFollowLayout.setTag(R.drawable.signupstepcheck);
        //Add to follow google contacts list
        googleFollowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object viewTag = googleFollowLayout.getTag();
                // A missing tag falls to the else branch and resets the state to not following.
                if (viewTag != null && (int) viewTag == R.drawable.signupstepcheck) {
                    googleFollowLayout.setBackgroundResource(R.drawable.signupstepunclick);
                    googleFollowLayout.setTag(R.drawable.signupstepunclick);
                    followGoogleContacts = "true";
                } else {
                    googleFollowLayout.setBackgroundResource(R.drawable.signupstepcheck);
                    googleFollowLayout.setTag(R.drawable.signupstepcheck);
                    followGoogleContacts = "false";
                }
            }
        });
        streamerContainer = (LinearLayout) findViewById(R.id.st_streamer_rows);

        //to follow top stream users
        followUserImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                followUserImageView.setClickable(false);//prevent the multiple click tap of the follow button
                followAllUsers();
            }
        });

    }

    /**
     * This method is used to follow all the users top in the screen when the follow button is clicked
     */
    final void followAllUsers() {
        // The progress overlay stays up until autoFollowCallback either leaves the screen or
        // reports an error or a failed request.
        progressLayout.setVisibility(View.VISIBLE);
        for (int i = 0; i < topStreamerList.size(); i++) {
            topStreamerList.get(i).followStreamUser();
        }
        // Following everyone also turns on Google contacts, whatever the user picked before.
        googleFollowLayout.setBackgroundResource(R.drawable.signupstepunclick);
        googleFollowLayout.setTag(R.drawable.signupstepunclick);
        followGoogleContacts = "true";
        // The request sends whatever followList holds after the rows have been updated.
        autoFollowRequest();
    }

    /**
     * This method is used to unfollow all the top users in the screen
     */
    private void unFollowAllUsers() {
        for (int i = 0; i < topStreamerList.size(); i++) {
            topStreamerList.get(i).unFollowStreamUser();
        }
        // Resets Google contacts to off. It does not touch followList itself.
        googleFollowLayout.setBackgroundResource(R.drawable.signupstepcheck);
        googleFollowLayout.setTag(R.drawable.signupstepcheck);
        followGoogleContacts = "false";
    }

    /**
     * This method is used to make auto follow request for follow all the users at the screen
     */
    final void autoFollowRequest() {
        //get follow list
        String followedList = TextUtils.join(",", followList);
        AppLibrary.log_d(TAG, "Followed Users -" + followedList);

        List<NameValuePair> postParamList = new ArrayList<>();
        if (followList.size() > 0) {
            postParamList.add(new BasicNameValuePair("topUsers", followedList));
        }
        // contact is always "true". Only gConnection depends on the user's choice.
        postParamList.add(new BasicNameValuePair("contact", "true"));
        postParamList.add(new BasicNameValuePair("gConnection", followGoogleContacts));

        RequestManager.makePostRequest(this, RequestManager.AUTO_FOLLOW_REQUEST,
                RequestManager.AUTO_FOLLOW_RESPONSE, null, postParamList, autoFollowCallback);
    }
    /**
     * This method is used to get the top streamer in the current game
     * response will be redirected to topstreamersCallback object
     */
    private void getTopStreamers() {

        RequestManager.makeGetRequest(this, RequestManager.TOP_STREAMERS_REQUEST,
                RequestManager.TOP_STREAMERS_RESPONSE, null, topStreamersCallback);
    }

    /**
     * This request is a callback method, from where we can handle the response.
     * when we make an request to get top streamers in the current game
     */
    private RequestManager.OnRequestFinishCallback topStreamersCallback = new RequestManager.OnRequestFinishCallback() {

        @Override
        public void onBindParams(boolean success, Object result) {
            if (success) {
                try {
                    //Success response from the server
                    JSONObject res = (JSONObject) result;
                    // The server returns "error" as a string and compares it case-insensitively.
                    // On a server error, a failed request or a JSONException, no rows are built
                    // and the follow button still sends an empty topUsers.
                    if (res.getString("error").equalsIgnoreCase("false")) {
                        AppLibrary.log_d(TAG, "Get top streamers success " + res.getString("value"));
                        buildTopStreamersLayout(res.getString("value"));
                    } else {
                        // Action failed, handle here
                        AppLibrary.log_d(TAG, "Get top streamers error " + res.getString("value"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        @Override
        public boolean isDestroyed() {
            // Reports the flag, which only onDestroy sets to true.
            return isDestroyed;
        }
    };

    /**
     * This request is a callback method, from where we can handle the response.
     * when we make an request to follow a list of users in top streamers
     */
    private RequestManager.OnRequestFinishCallback autoFollowCallback = new RequestManager.OnRequestFinishCallback() {

        @Override
        public void onBindParams(boolean success, Object result) {
            if (success) {
                //Success response from the server
                try {
                    JSONObject res = (JSONObject) result;
                    if (res.getString("error").equalsIgnoreCase("false")) {
                        AppLibrary.log_d(TAG, "Auto Follow Success " + res.getString("value"));
                        // commit() writes synchronously, so auto_follow is stored before this
                        // activity finishes.
                        editor = prefs.edit();
                        editor.putBoolean("auto_follow", true);
                        editor.commit();
                        Intent i = new Intent(FollowUserActivity.this, NewBroadCastPage.class);
                        i.putExtra("UPLOAD_PROFILE_PIC_PATH",mUploadProfilePicPath);
                        startActivity(i);
                        // Finishing here stops Back from returning to the follow step.
                        finish();
                    } else {
                        // Action failed, handle here
                        progressLayout.setVisibility(View.GONE);
                        followUserImageView.setClickable(true);
                        AppLibrary.log_d(TAG, "Auto Follow Error " + res.getString("value"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    progressLayout.setVisibility(View.GONE);
                    followUserImageView.setClickable(true);
                }
            } else {
                progressLayout.setVisibility(View.GONE);
                followUserImageView.setClickable(true);
            }
        }

        @Override
        public boolean isDestroyed() {
            return isDestroyed;
        }
    };


    /**
     * This method will be called on Destroy of the activity
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
    }


    /**
     * This method will create a layout dynamically based on the server input
     *
     * @param res - layout will be build based on the json array list
     * @throws JSONException
     */
    public void buildTopStreamersLayout(String res) throws JSONException {
        // 20dp converted to pixels. At a density of 2.0 this is 40px.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());

        JSONArray jArray = new JSONArray(res);
        for (int j = 0; j < jArray.length(); j++) {
            JSONObject object = jArray.getJSONObject(j);

            //Instance for the row layout
            TopStreamerRowLayout streamerRows = new TopStreamerRowLayout(this);
            streamerRows.updateUiVariables(object, j);
            // The index of each row in topStreamerList equals j. initializeProfilePopup relies on
            // this position.
            topStreamerList.add(streamerRows);
            streamerContainer.addView(streamerRows);

            // A divider goes only between rows, so 3 rows get 2 dividers. As a result,
            // streamerContainer child indexes do not match topStreamerList indexes.
            if (j < jArray.length() - 1) {
                LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                lParams.setMargins(margin, 0, margin, 0);
                //This view will create an divider for multiple rows in the streamer list
                View dView = new View(this);
                dView.setBackgroundColor(Color.parseColor("#262626"));
                dView.setLayoutParams(lParams);
                streamerContainer.addView(dView);
            }
        }
    }


    public List getFollowStreamerList() {
        return followList;
    }

    public ImageView getFollowImage() {
        return followUserImageView;
    }


    /**
     * position must be a valid index into topStreamerList. A missing "user", "isFollowed",
     * "fullName" or count key throws out of this method before the popup is filled in.
     */
    public void initializeProfilePopup(JSONObject object, int position) throws JSONException {
        final JSONObject jsonObject = object.getJSONObject("user");
        // Listeners are set again on every call and replace those from the previous opening.
        popupRoot = (RelativeLayout) findViewById(R.id.popup_root);
        //This clickListener to avoid completely the background touch

        popupRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        overlay = (RelativeLayout) findViewById(R.id.overlay_layout);
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideProfilePopUp();
            }
        });
        overlay.setVisibility(View.VISIBLE);
        popupRoot.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.SlideInUp).duration(100L).playOn(popupRoot);
        //This button is used to hide the popup from the screen
        popupRoot.findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideProfilePopUp();
            }
        });
        //This button is used to follow the user shown in the popup
        ImageView followButton = (ImageView) popupRoot.findViewById(R.id.followButton);
        // The image tag mirrors the drawable shown, and the click handler reads it to tell
        // followed from not followed.
        if (object.getBoolean("isFollowed")) {
            followButton.setImageResource(R.drawable.followbutton);
            followButton.setTag(R.drawable.followbutton);
        } else {
            followButton.setImageResource(R.drawable.followusers);
            followButton.setTag(R.drawable.followusers);
        }
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Object tag = followButton.getTag();
                    if (tag != null && (int) tag == R.drawable.followusers) {
                        // Both branches call updateFollowStreamerList. The two branches differ
                        // only in the flag stored on object and in the icon shown.
                        topStreamerList.get(position).updateFollowStreamerList();
                        object.put("isFollowed", true);
                        followButton.setImageResource(R.drawable.followbutton);
                        followButton.setTag(R.drawable.followbutton);
                    } else {
                        topStreamerList.get(position).updateFollowStreamerList();
                        object.put("isFollowed", false);
                        followButton.setTag(R.drawable.followusers);
                        followButton.setImageResource(R.drawable.followusers);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        ImageView userImage = (ImageView) popupRoot.findViewById(R.id.profilePic);
        // Falls back to a fixed image when checkStringObject gives null for pictureUrl.
        if (AppLibrary.checkStringObject(jsonObject.optString("pictureUrl")) != null) {
            Picasso.with(this)
                    .load(jsonObject.getString("pictureUrl"))
                    .transform(new RoundedTransformation())
                    .fit()
                    .into(userImage);
        } else {
            Picasso.with(this)
                    .load("https://lh3.googleusercontent.com/-XdUIqdMkCWA/AAAAAAAAAAI/AAAAAAAAAAA/4252rscbv5M/photo.jpg?sz=50")
                    .transform(new RoundedTransformation())
                    .fit()
                    .into(userImage);
        }

        ((TextView) popupRoot.findViewById(R.id.profileNameTextView)).setText(AppLibrary.TitleCase(jsonObject.getString("fullName")));
        ((TextView) popupRoot.findViewById(R.id.statusTextView)).setText(object.getString("streamCount"));
        ((TextView) popupRoot.findViewById(R.id.followerCountTextView)).setText(object.getString("followerCount"));
        ((TextView) popupRoot.findViewById(R.id.followingCountTextView)).setText(object.getString("followedCount"));
    }

    /**
     * This method is used to hide the popup from the screen
     */
    final void hideProfilePopUp() {
        // The overlay is hidden at once while popupRoot only slides out. initializeProfilePopup
        // makes both VISIBLE again.
        YoYo.with(Techniques.SlideOutDown).duration(100L).playOn(popupRoot);
        overlay.setVisibility(View.GONE);
    }


    @Override
    protected void onResume() {
        super.onResume();
        AppsFlyerLib.onActivityResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppsFlyerLib.onActivityPause(this);
    }
}
