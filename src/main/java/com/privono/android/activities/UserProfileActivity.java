/*
 * Shows the logged-in user's profile screen: a header with picture, editable name and stream,
 * follower and following counts, plus three lists that the count tabs switch between. Data comes
 * from RequestManager POST requests, and each reply reaches a RawDataCallback subclass, which
 * parses the JSON text and either fills views or stores the data in userStreamsList,
 * userFollowerArray or userFollowingArray, where null means not yet loaded. Long-pressing a stream
 * opens a delete panel that acts on the recorded position. Tapping a follower or followed user
 * records the list position first, then requests that user's details, and the reply builds a popup
 * from the recorded entry. Picking a gallery image resizes and crops it to a square JPEG in app
 * storage, uploads it through an S3 TransferManager watched by a polling thread, and then posts
 * the new picture URL; follow, unfollow and delete replies trigger fresh requests so the counts
 * update.
 */
package com.privono.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transfermanager.TransferManager;
import com.amazonaws.mobileconnectors.s3.transfermanager.Upload;
import com.amazonaws.regions.Regions;
import com.appsflyer.AppsFlyerLib;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.privono.android.R;
import com.privono.android.Splash;
import com.privono.android.apihandling.RequestManager;
import com.privono.android.util.AppLibrary;
import com.privono.android.util.Constants;
import com.privono.android.util.RoundedTransformation;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.picasso.transformations.BlurTransformation;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileActivity extends Activity {

	/**
	 * Opened in onCreate from the private "app_settings" store; the own-profile, streams,
	 * followers, following and upload code all read the "user_login_id" entry from it.
	 */
	SharedPreferences preferences;

	ListView streamListView;
	UserFollowerAdapter followerAdapter;
	UserFollowingAdapter followingAdapter;

	ListView followerListView, followingListView;

	EditText streamerNameEditText;

	private RelativeLayout popupRoot;
	private RelativeLayout overlay;
	/**
	 * Both stay null until their first reply arrives; toggleListView treats null as "not loaded
	 * yet" and only then requests the list.
	 */
	JSONArray userFollowingArray, userFollowerArray;
	LinearLayout deleteLayout;
	private RelativeLayout deleteOverlay;

	private TextView streamText, followerText, followedText;

	private SharedPreferences.Editor editor;
	private ImageView thumbnailPicture;
	
	private TextView streamCountTextView, followerCountTextView,followedCountTextView;

	private final String TAG = "UserProfileActivity";
	
	private String imgDecodableString;

	/**
	 * Set once in onDestroy and reported to RequestManager through RawDataCallback.isDestroyed().
	 */
	boolean isDestroyed = false;

	/**
	 * Stays empty until a picked image has been saved as avatar.jpg; checkForProfilePicUpload does
	 * nothing while it is empty.
	 */
	private String mUploadProfilePicPath = "";

	/**
	 * Request code passed to startActivityForResult by the picture pickers and matched again in
	 * onActivityResult.
	 */
	static int RESULT_LOAD_IMG = 1;

	/**
	 * Built in onCreate from the Cognito credentials provider; checkForProfilePicUpload only
	 * uploads when it is non-null.
	 */
	TransferManager transferManager = null;

	/**
	 * Written on the upload thread with the same URL that is sent to updateUserRequest.
	 */
	String newProfilePictureUrl = "";
	
	/**
	 * listLoaderLayout is shown while the follower or following list loads and hidden by their
	 * callbacks; shareOverlay and shareLayout together form the share panel.
	 */
	RelativeLayout listLoaderLayout, shareOverlay;

	LinearLayout shareLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_profile);

		Splash.isCameraOpenChecker = true;

		// Must be assigned before getUserDetails and getUserStreams further down, because both
		// read the login id from it.
		preferences = getSharedPreferences("app_settings", Context.MODE_PRIVATE);

		listLoaderLayout = (RelativeLayout)findViewById(R.id.listloader_layout);
		shareLayout = (LinearLayout)findViewById(R.id.ll_sharebox);
		
		// Delete view
		deleteOverlay = (RelativeLayout) findViewById(R.id.overlay_layout);
		deleteLayout = (LinearLayout) findViewById(R.id.delete_layout);

		// Confirming a delete sends the request only when the long-pressed row has a stream id,
		// then clears the row highlight and slides the panel away.
		deleteLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The id is looked up twice here; both calls read the same entry of
				// userStreamsList, selected by the position stored on long press.
				if (getCurrentSelectedStreamId(currentDeletePosition) != null)
					makeDeleteStreamRequest(getCurrentSelectedStreamId(currentDeletePosition));
				
				if (longPressedView != null) {
					longPressedView.setBackgroundColor(Color
							.parseColor("#00000000"));
				}
				startDeleteLayoutExitAnimation();
			}
		});
		// Tapping outside the delete panel cancels it, with the same highlight reset and exit
		// animation but no request.
		deleteOverlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (longPressedView != null) {
					longPressedView.setBackgroundColor(Color
							.parseColor("#00000000"));
				}
				startDeleteLayoutExitAnimation();
			}
		});

		streamListView = (ListView) findViewById(R.id.user_stream_listview);

		// Long press opens the delete panel, while a normal tap opens the stream page; both
		// listeners use the adapter position.
		streamListView.setLongClickable(true);
		streamListView.setOnItemLongClickListener(itemLongClickListener);
		streamListView.setOnItemClickListener(itemClickListener);
		streamListView.setDivider(null);

		followerListView = (ListView) findViewById(R.id.follower_listview);
		

		followerListView.setDivider(null);

		followingListView = (ListView) findViewById(R.id.following_listview);
		

		followingListView.setDivider(null);

		streamText = (TextView) findViewById(R.id.streamtext);
		followerText = (TextView) findViewById(R.id.followertext);
		followedText = (TextView) findViewById(R.id.followingtext);

		// Both requests go out before the count views below are looked up; their replies are
		// handled by the callbacks, which fill those views.
		getUserDetails();
		getUserStreams();

		streamCountTextView = (TextView) findViewById(R.id.streamcount);
		findViewById(R.id.streamcountlayout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						toggleListView(v);
					}
				});

		followerCountTextView = (TextView) findViewById(R.id.followercount);
		findViewById(R.id.followercountlayout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						toggleListView(v);
					}
				});

		followedCountTextView = (TextView) findViewById(R.id.followedcount);
		findViewById(R.id.followedcountlayout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						toggleListView(v);
					}
				});

		// Gives the S3 TransferManager its AWS credentials from a Cognito identity pool in the US
		// East 1 region.
		CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
				getApplicationContext(),
				"YOUR_COGNITO_IDENTITY_POOL_ID", // Identity Pool ID
				Regions.US_EAST_1);

		transferManager = new TransferManager(credentialsProvider);
		
		shareOverlay = (RelativeLayout)findViewById(R.id.shareOverlay);
		
		// Tapping the dimmed overlay closes the share panel: the overlay is hidden and the panel
		// is made fully transparent instead of being removed from layout.
		shareOverlay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shareOverlay.setVisibility(View.GONE);
				shareLayout.setAlpha(0);
			}
		});
		
	}
	
	/**
	 * Written by the long-click listener and read by the delete button, so it always refers to the
	 * last row that was long-pressed.
	 */
	int currentDeletePosition;
	
	/**
	 * Returns the "stream" id of the first entry in the row's "sessions" array, or null when the
	 * list is missing, the row has no sessions, or the id is empty. Any exception, such as an
	 * index past the end of the list, is caught and also gives null, so callers must handle null.
	 */
	final String getCurrentSelectedStreamId(int position) {

		String streamId = null;

		try {
			if (userStreamsList != null && userStreamsList.get(position) != null
					&& userStreamsList.get(position).optJSONArray("sessions") != null
					&& userStreamsList.get(position).optJSONArray("sessions").optJSONObject(0) != null
					&& !userStreamsList.get(position).optJSONArray("sessions").optJSONObject(0).optString("stream").equals("")) {
				streamId = userStreamsList.get(position)
						.getJSONArray("sessions").getJSONObject(0)
						.getString("stream");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return streamId;
	}
	
	/**
	 * Returns the row's "imageUrl", or null when the list is not loaded or the URL is an empty
	 * string.
	 */
	final String getCurrentSelectedThumbnailPicture(int position) {

		String pictureUrl = null;

		if (userStreamsList != null && userStreamsList.get(position) != null 
				&& !userStreamsList.get(position).optString("imageUrl").equals("")) {
			pictureUrl = userStreamsList.get(position).optString("imageUrl");
		}
		return pictureUrl;
	}

	/**
	 * Acts as a tab switch: all three lists are hidden and all three counters reset to the
	 * unselected style, then the tapped counter is highlighted and its list shown. A list is
	 * requested only the first time it is opened, when its data field is still null.
	 */
	final void toggleListView(View v) {

		if (v.getId() == R.id.streamcountlayout) {

			hideListViews();
			setDefaultTextBackGround();

			streamCountTextView
					.setBackgroundResource(R.drawable.round_rect_white);
			streamCountTextView.setTextColor(getResources().getColor(
					R.color.app_darkgray));
			streamText
					.setTextColor(getResources().getColor(R.color.app_gray));

			streamListView.setVisibility(View.VISIBLE);

			// Unlike the follower and following tabs, the stream tab shows no loader while it
			// loads.
			if (userStreamsList == null) {
				getUserStreams();
			}
		} else if (v.getId() == R.id.followercountlayout) {
			hideListViews();
			setDefaultTextBackGround();

			followerCountTextView
					.setBackgroundResource(R.drawable.round_rect_white);
			followerCountTextView.setTextColor(getResources().getColor(
					R.color.app_darkgray));
			followerText.setTextColor(getResources()
					.getColor(R.color.app_gray));

			followerListView.setVisibility(View.VISIBLE);

			if (userFollowerArray == null) {
				listLoaderLayout.setVisibility(View.VISIBLE);
				getUserFollowers();
			}
		} else if (v.getId() == R.id.followedcountlayout) {

			hideListViews();
			setDefaultTextBackGround();

			followedCountTextView
					.setBackgroundResource(R.drawable.round_rect_white);
			followedCountTextView.setTextColor(getResources().getColor(
					R.color.app_darkgray));
			followedText.setTextColor(getResources()
					.getColor(R.color.app_gray));

			followingListView.setVisibility(View.VISIBLE);

			if (userFollowingArray == null) {
				listLoaderLayout.setVisibility(View.VISIBLE);
				getUserFollowingDetails();
			}
		}
	}

	/**
	 * Hides every list so that only the one chosen by toggleListView ends up visible.
	 */
	private void hideListViews() {
		
		streamListView.setVisibility(View.GONE);
		followingListView.setVisibility(View.GONE);
		followerListView.setVisibility(View.GONE);
	}

	/**
	 * Puts each counter in the unselected style: a transparent rounded background, white count
	 * text and a light gray label.
	 */
	private void setDefaultTextBackGround() {
		streamCountTextView
				.setBackgroundResource(R.drawable.round_rect_transparent_white);
		streamCountTextView.setTextColor(getResources().getColor(
				R.color.app_white));
		followedCountTextView
				.setBackgroundResource(R.drawable.round_rect_transparent_white);
		followedCountTextView.setTextColor(getResources().getColor(
				R.color.app_white));
		followerCountTextView
				.setBackgroundResource(R.drawable.round_rect_transparent_white);
		followerCountTextView.setTextColor(getResources().getColor(
				R.color.app_white));

		streamText.setTextColor(getResources().getColor(R.color.app_lightgray));
		followedText
				.setTextColor(getResources().getColor(R.color.app_lightgray));
		followerText
				.setTextColor(getResources().getColor(R.color.app_lightgray));
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// AppsFlyer is told about resume and pause in matching pairs here and in onPause.
		AppsFlyerLib.onActivityResume(this);
	}

	
	@Override
	protected void onPause() {
		super.onPause();
		AppsFlyerLib.onActivityPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Later replies see this flag through RawDataCallback.isDestroyed().
		isDestroyed = true;
	}

	// Requests the profile details of the logged-in user
	public void getUserDetails() {

		// A missing login id is sent as an empty string rather than skipping the request.
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("userId", preferences.getString("user_login_id", "")));

		RequestManager.makePostRequest(UserProfileActivity.this,
				RequestManager.GET_STREAMERS_DETAILS_REQUEST, RequestManager.GET_STREAMERS_DETAILS_RESPONSE,
				null, parameters, getStreamerDetailsCallback);
	}

	// Method to display the details of the profile from the parsed JSON data
	final void initializeViewObjects(JSONObject profileDetails) throws JSONException {
		// Called again after each successful follow, unfollow or delete, because those callbacks
		// re-run getUserDetails; every call rebinds the listeners below, reloads the pictures,
		// resets the name and disables editing. Any missing field here (user, fullName or a count)
		// throws JSONException, which getStreamerDetailsCallback catches and logs, so the header
		// can end up partly filled.
		JSONObject userDetails = profileDetails.getJSONObject("user");
		
		findViewById(R.id.edittext_round).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The name field stays disabled until this pencil tap; the text is
						// selected and the keyboard is shown so the user can type over it.
						streamerNameEditText.setEnabled(true);
						streamerNameEditText.requestFocus();
						streamerNameEditText.selectAll();
						
						((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
						.showSoftInput(streamerNameEditText,
								InputMethodManager.SHOW_IMPLICIT);

					}
				});

		findViewById(R.id.progresslayout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
							// Opens the gallery picker; the chosen image comes back through
							// onActivityResult under RESULT_LOAD_IMG.
							startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), RESULT_LOAD_IMG);
					}
				});
		
		ImageView propicImage = (ImageView) findViewById(R.id.propic);
		thumbnailPicture = (ImageView)findViewById(R.id.profileThumbnail);
		
		// The same picture feeds two views: a rounded avatar and a blurred background with radius
		// 20.
		if (AppLibrary.checkStringObject(userDetails.optString("pictureUrl")) != null) {
			Picasso.with(this).load(userDetails.getString("pictureUrl")).transform(new RoundedTransformation()).fit().into(propicImage);
			Picasso.with(this).load(userDetails.getString("pictureUrl")).transform(new BlurTransformation(this, 20)).fit().into(thumbnailPicture);
		} else {
			// When the profile has no usable picture URL, a fixed default image is loaded into
			// both views.
			Picasso.with(this).load("https://lh3.googleusercontent.com/-XdUIqdMkCWA/AAAAAAAAAAI/AAAAAAAAAAA/4252rscbv5M/photo.jpg?sz=50").transform(new RoundedTransformation()).fit().into(propicImage);
			Picasso.with(this).load("https://lh3.googleusercontent.com/-XdUIqdMkCWA/AAAAAAAAAAI/AAAAAAAAAAA/4252rscbv5M/photo.jpg?sz=50").transform(new BlurTransformation(this, 20)).fit().into(thumbnailPicture);
		}

		streamerNameEditText = (EditText) findViewById(R.id.userprofile_username);
		// Editing starts disabled; only the pencil listener above enables it, and a successful
		// submit disables it again.
		streamerNameEditText.setEnabled(false);
		streamerNameEditText.setText(userDetails.getString("fullName"));

		((TextView) findViewById(R.id.streamcount)).setText(profileDetails.getString("streamCount"));
		((TextView) findViewById(R.id.followercount)).setText(profileDetails.getString("followerCount"));
		((TextView) findViewById(R.id.followedcount)).setText(profileDetails.getString("followedCount"));

		// Each tap on share builds six ShareContainer entries that share the same text, reads the
		// activities that accept plain-text ACTION_SEND, and wraps both in a new ShareListAdapter.
		findViewById(R.id.userprofile_sharelayout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						String shareText = "https://share.example/app";

						final ArrayList<ShareContainer> list = new ArrayList<UserProfileActivity.ShareContainer>();

						// Facebook
						ShareContainer item = new ShareContainer();
						item.displayTitle = "Facebook";
						item.packageTitle = "com.facebook";
						item.shareTitle = "";
						item.shareContent = shareText;
						item.shareImage = BitmapFactory.decodeResource(getResources(), R.drawable.facebook_icon);
						list.add(item);

						// Messenger
						item = new ShareContainer();
						item.displayTitle = "Messenger";
						item.packageTitle = "com.facebook.orca";
						item.shareTitle = "";
						item.shareContent = shareText;
						item.shareImage = BitmapFactory.decodeResource(getResources(), R.drawable.messenger_icon);
						list.add(item);

						// Twitter
						item = new ShareContainer();
						item.displayTitle = "Twitter";
						item.packageTitle = "com.twitter.android";
						item.shareTitle = "";
						item.shareContent = shareText;
						item.shareImage = BitmapFactory.decodeResource(getResources(), R.drawable.ic_twitter);
						list.add(item);

						// Instagram
						item = new ShareContainer();
						item.displayTitle = "Instagram";
						item.packageTitle = "com.instagram.android";
						item.shareTitle = "";
						item.shareContent = shareText;
						item.shareImage = BitmapFactory.decodeResource(getResources(), R.drawable.ic_instagram_app);
						list.add(item);
						
						// Whatsapp
						item = new ShareContainer();
						item.displayTitle = "Whatsapp";
						item.packageTitle = "com.whatsapp";
						item.shareTitle = "";
						item.shareContent = shareText;
						item.shareImage = BitmapFactory.decodeResource(getResources(), R.drawable.ic_whatsapp);
						list.add(item);
						
						// Gmail
						item = new ShareContainer();
						item.displayTitle = "Gmail";
						item.packageTitle = "com.google.android.gm";
						item.shareTitle = "ExampleApp";
						item.shareContent = shareText;
						item.shareImage = BitmapFactory.decodeResource(getResources(), R.drawable.ic_gmail);
						list.add(item);

						final Intent sendIntent = new Intent(Intent.ACTION_SEND);
						sendIntent.setType("text/plain");

						// MATCH_DEFAULT_ONLY limits the result to activities that handle the
						// intent as a default, and this list is passed to the adapter together
						// with the six entries.
						final List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(sendIntent, PackageManager.MATCH_DEFAULT_ONLY);

						final ShareListAdapter shareAdap = new ShareListAdapter(UserProfileActivity.this, list, resInfo);						
						
						// The panel's click listener is replaced on each share tap, so it always
						// calls the adapter built by this tap.
						shareLayout.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								shareAdap.shareContent();
							}
						});
						
						// Opening the panel makes the overlay visible and restores full opacity;
						// the overlay's own listener undoes both steps.
						shareOverlay.setVisibility(View.VISIBLE);
						shareLayout.setAlpha(1);
						list.clear();
					}
				});
		
		streamerNameEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// Limits the name to 42 characters and makes the keyboard show a Done action, which the
		// listener below handles.
		streamerNameEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(42) });
		streamerNameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

						boolean handled = false;

						// The soft keyboard's Done key sends a null event, while a hardware Enter
						// sends a down and an up event; checking for null or ACTION_DOWN makes the
						// name submit once per press.
						if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {

							// A name that is blank after trimming is rejected with a toast, and
							// the field stays enabled so the user can correct it.
							if (streamerNameEditText
									.getText()
									.toString()
									.trim()
									.equals("")) {
								Toast.makeText(	UserProfileActivity.this,"Please enter a name",Toast.LENGTH_SHORT).show();
							} else {
								((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
										.hideSoftInputFromWindow(
												streamerNameEditText
														.getWindowToken(),
												InputMethodManager.RESULT_UNCHANGED_SHOWN);

								streamerNameEditText
										.setEnabled(false);

								makeEditNameRequest();
							}

							// The action is reported as handled in both branches, so the default
							// Done behaviour does not run for the down event.
							handled = true;
						}

						return handled;
					}
				});
	}

	/**
	 * Sends the untrimmed text from the name field under "[user][fullName]" to the same endpoint
	 * used for the picture URL; the reply goes to userNameUpdateCallback.
	 */
	final void makeEditNameRequest() {
		
		// 3033 - 5033 - user edit name url
		
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("[user][fullName]", streamerNameEditText.getText().toString()));

		RequestManager.makePostRequest(UserProfileActivity.this,
				RequestManager.USER_PROFILE_PICTURE_UPDATE_REQUEST, RequestManager.USER_PROFILE_PICTURE_UPDATE_RESPONSE, null, parameters,
				userNameUpdateCallback);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		
		try {
			
			// A cancelled pick, another request code or a null intent falls to the "haven't
			// picked" toast; any exception in the branch shows the generic toast at the end.
			if (requestCode == RESULT_LOAD_IMG && resultCode == RESULT_OK && data != null ) {

				// Get the Image from data
				Uri selectedImage = data.getData();
				// Asks the media provider for the file path in the DATA column, so the image is
				// decoded from its file path rather than from a stream.
				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				// Get the cursor
				Cursor cursor = getContentResolver().query(selectedImage,filePathColumn, null, null, null);
				// Move to first row
				cursor.moveToFirst();

				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				imgDecodableString = cursor.getString(columnIndex);
				cursor.close();
				
				// Decode the picked image, then scale it down and crop it to a square
				Bitmap b = BitmapFactory.decodeFile(imgDecodableString);
				
				// Scaling happens when the decoded bitmap is over 100 KB or both sides exceed 512.
				// The short side becomes 512 and the long side keeps the ratio: 2048x1536 becomes
				// 682x512. At four bytes per pixel a 300x200 image is 240,000 bytes, so it is
				// scaled up to 768x512.
				if(b.getByteCount()>(100*1024) || (b.getWidth() > 512 && b.getHeight() > 512)){
					
					int width = 512;
					int height = 512;
					
					if(b.getWidth() > b.getHeight()){
					
						// Integer division truncates, so 512*2048/1536 = 682 rather than 682.67.
						width = (512*b.getWidth())/b.getHeight() ;
						height = 512;
					}
					else{
					
						height =(512 * b.getHeight())/b.getWidth() ;
						width = 512;
					}	
					
					b=Bitmap.createScaledBitmap(b, width, height, false);
					
					AppLibrary.log_d("ImgCompress", "Scale:: "+b.getWidth() + " " + b.getHeight());
				}
				
				// Center crop to a square whose side is the shorter dimension: for 682x512 the
				// side is 512 and startx is (682-512)/2 = 85, which gives a 512x512 bitmap.
				int width = 512;
				int startx = 0, starty = 0;
				

				if (b.getWidth() != b.getHeight()) {
					AppLibrary.log_d("ImgCompress", "b.getWidth()!=b.getHeight():: "+b.getWidth() + " " + b.getHeight());
					if (b.getWidth() > b.getHeight()) {
						width = b.getHeight();
						starty = 0;
						startx = (b.getWidth() - width) / 2;
					} else {
						width = b.getWidth();
						startx = 0;
						starty = (b.getHeight() - width) / 2;
					}
				}
				Bitmap cropped = b;
				// The crop runs only when an offset is non-zero; a 513x512 bitmap gives startx
				// (513-512)/2 = 0 and is kept as is.
				if(((startx !=0) || (starty !=0)) && (width !=0)){
					cropped = Bitmap.createBitmap(b, startx, starty, width, width);
					AppLibrary.log_d("ImgCompress", "(startX!=0||startY!=0)&&side!=0:: "+cropped.getWidth() + " " + cropped.getHeight());
				}
				
				if (cropped != null) {
					// Each pick overwrites the same avatar.jpg in the app's private files
					// directory.
					File avatarFile = new File(getApplicationContext().getFilesDir(), "avatar.jpg");
					try {
						FileOutputStream out = new FileOutputStream(avatarFile);
						cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
						out.flush();
						out.close();
						// Both bitmaps are recycled once the JPEG at quality 90 is on disk; the
						// views below load from the file, not from these bitmaps.
						b.recycle();
						cropped.recycle();
						AppLibrary.log_d("ImgCompress", "File size:: "+avatarFile.length()/1024);
						// From here on the display and the upload both use the saved avatar file;
						// if saving throws, mUploadProfilePicPath keeps its old value and the
						// original gallery path is shown.
						imgDecodableString = getApplicationContext().getFilesDir() + "/avatar.jpg";
						mUploadProfilePicPath = imgDecodableString;
					} catch (Exception e) {
						Toast.makeText(this, "Unable to set picked Image", Toast.LENGTH_LONG).show();
					}

				} else {
					b.recycle();
				}

				ImageView imgView = (ImageView) findViewById(R.id.propic);
				// Set the Image in ImageView
				

				if (AppLibrary.checkStringObject(imgDecodableString) != null) {
					// The blur radius is 12 here but 20 for pictures loaded from the profile URL
					// in initializeViewObjects.
					Picasso.with(this).load(new File(imgDecodableString)).transform(new RoundedTransformation()).into(imgView);
					Picasso.with(this).load(new File(imgDecodableString)).transform(new BlurTransformation(this, 12)).into(thumbnailPicture);
				}
				
				// Starts the upload using mUploadProfilePicPath, which the save step above has
				// just set.
				checkForProfilePicUpload();
			} else {
				Toast.makeText(this, "You haven't picked Image",Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			Toast.makeText(this, "Something went wrong", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Uploads the saved avatar to the "example-images" bucket under key "profile/<login id>.jpg",
	 * then hands the matching storage URL to updateUserRequest. A missing login id or
	 * TransferManager only logs an error.
	 */
	private void checkForProfilePicUpload() {
		
		String profilePicURI = mUploadProfilePicPath;
		if (profilePicURI != null && !profilePicURI.isEmpty()) {
			// Clear upload data before uploading file
			
			getIntent().putExtra("UPLOAD_PROFILE_PIC_PATH", "");
			AppLibrary.log_d("ProfilePicUpload", "UPLOAD_PROFILE_PIC_PATH:: "+profilePicURI);
			String userLoginId = preferences.getString("user_login_id", null);

			if (transferManager != null && userLoginId != null && !userLoginId.isEmpty()) {

				File f = new File(profilePicURI);
				
				final Upload upload = transferManager.upload("example-images", "profile/" +userLoginId+".jpg", f);

				// Waits for the upload to finish, then stores the new picture URL on the server
				new Thread() {

					@Override
					public void run() {
						
						// The URL is built from Constants and the login id read again from
						// preferences, so it follows the same id as the upload key.
						final String reqUrl = Constants.BASE_URL + "storage/profile/" + Constants.BUCKET_KEY_PREFIX +	preferences.getString("user_login_id", "")+".jpg";
						newProfilePictureUrl = reqUrl;
						
						AppLibrary.log_d(TAG, "reqUrl:: "+reqUrl);
						
						// Polls every 500 ms and posts the whole-number percentage to the progress
						// label on the UI thread, for example "Uploading Picture...(37%)".
						while (upload != null && !upload.isDone()) {
							
							// getPercentTransferred returns a double; the cast drops the fraction,
							// so 37.9 shows as 37.
							final int progressValue = (int) upload.getProgress().getPercentTransferred();
							
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									((TextView)findViewById(R.id.changeIcon)).setText("Uploading Picture...("+progressValue+"%)");
								}
							});

							try {
								// The sleep sets the label refresh rate; without it the loop would
								// post a UI update on every pass.
								Thread.sleep(500);
							} catch (InterruptedException e) {
								// An interrupt stops polling and leaves the stored picture as it was.
								return;
							}
						}

						// updateUserRequest runs only once the upload has finished without a failure.
						try {
							upload.waitForCompletion();
						} catch (Exception e) {
							return;
						}
						// Runs on the upload thread; the reply reaches userProfileUpdateCallback,
						// which sets "Upload Complete!!" on success.
						updateUserRequest(reqUrl);
					}
				}.start();

			} else {
				AppLibrary.log_e(TAG, "Unable to upload user seleted profile picture!");
			}
		}
	}

	
	// Sends the new profile picture URL to the server
	
	final void updateUserRequest(String reqUrl) {
		
		//3033 - 5033 - update user profile url
		
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		// The field name "[user][pictureUrl]" matches the "[user][fullName]" form used by
		// makeEditNameRequest against the same endpoint.
		parameters.add(new BasicNameValuePair("[user][pictureUrl]", reqUrl));

		RequestManager.makePostRequest(UserProfileActivity.this,
				RequestManager.USER_PROFILE_PICTURE_UPDATE_REQUEST, RequestManager.USER_PROFILE_PICTURE_UPDATE_RESPONSE, null, parameters,
				userProfileUpdateCallback);
	}

	/**
	 * Filled by getUserStreamsCallback from "streamsList"; null until then, which toggleListView
	 * and both selected-row getters check.
	 */
	List<JSONObject> userStreamsList;

	// Requests the streams of the logged-in user
	
	private void getUserStreams() {
		
		// 3037 - 5037 - get user streams url
		
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		// The reply replaces userStreamsList and a new adapter is set, so calling this again, as
		// after a delete, fully refreshes the list.
		parameters.add(new BasicNameValuePair("userId", preferences.getString("user_login_id", "")));

		RequestManager.makePostRequest(UserProfileActivity.this,
				RequestManager.GET_USER_STREAMS_REQUEST, RequestManager.GET_USER_STREAMS_RESPONSE, null, parameters,
				getUserStreamsCallback);
	}
	
	/**
	 * Entries that are not JSON objects are skipped, so an array of n values can give fewer than n
	 * items and list positions then no longer match array indexes.
	 */
	final List<JSONObject> convertToList(JSONArray jsonArray) {

		List<JSONObject> list = new ArrayList<JSONObject>(jsonArray.length());

		for (int i = 0, count = jsonArray.length(); i < count; i++) {
			JSONObject entry = jsonArray.optJSONObject(i);
			if (entry != null) {
				list.add(entry);
			}
		}

		return list;
	}

	/**
	 * Requests another user's details with the same request code as the own profile, but the reply
	 * goes to getUserDetailsCallback and opens the popup instead of filling the header.
	 */
	final void showUserDetailsPopup(String userId) {
		
		//3036 - 5036 - get user details url
		
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("userId", userId));

		RequestManager.makePostRequest(UserProfileActivity.this,
				RequestManager.GET_STREAMERS_DETAILS_REQUEST, RequestManager.GET_STREAMERS_DETAILS_RESPONSE, null, parameters,
				getUserDetailsCallback);
	}
	
	// Method to display the information of user's followers and following in a popup 
	final void initializeUserPopUp(JSONObject streamerDetails) throws JSONException {
		
		JSONObject userSelected = null;
		
		// The source list is chosen by which list is visible, and the entry by the position stored
		// when its row was tapped; if the user switches tabs before the reply arrives, the other
		// array is read.
		if (followerListView.getVisibility() == View.VISIBLE)
			userSelected = userFollowerArray
					.getJSONObject(followerListPosition);
		else
			userSelected = userFollowingArray
					.getJSONObject(followingListPosition);
		
		JSONObject userDetails = streamerDetails.getJSONObject("user");
		popupRoot = (RelativeLayout) findViewById(R.id.relativLayout);

		popupRoot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideProfilePopUp();
			}
		});
		overlay = (RelativeLayout) findViewById(R.id.layoutOverlay);
		overlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideProfilePopUp();
			}
		});
		overlay.setVisibility(View.VISIBLE);
		popupRoot.setVisibility(View.VISIBLE);

		// Slides the popup in over 100 ms; hideProfilePopUp plays the reverse animation.
		YoYo.with(Techniques.SlideInUp).duration(100L).playOn(popupRoot);

		final RelativeLayout dialogoverlay = (RelativeLayout) findViewById(R.id.popuproot);

		// Registering a listener makes this view clickable, so taps on the dialog body are
		// consumed here instead of reaching the closing listeners behind it.
		dialogoverlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No action
			}
		});

		final ImageView followPopupImage = (ImageView) findViewById(R.id.popup_followimg_iv);
		// The drawable id is also stored as the tag, because the tap handler reads the tag to
		// decide between follow and unfollow.
		if (userSelected.getBoolean("isFollowed")) {
			followPopupImage.setImageResource(R.drawable.ic_followinggreen);
			followPopupImage.setTag(R.drawable.ic_followinggreen);
		} else {
			followPopupImage.setImageResource(R.drawable.ic_follow);
			followPopupImage.setTag(R.drawable.ic_follow);
		}

		final JSONObject selectedUser = userSelected;

		followPopupImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The icon and tag change before the request is sent and are not changed back if
				// the request fails; a successful reply refreshes the following list and the
				// profile counts.
				if (followPopupImage.getTag().equals(R.drawable.ic_follow)) {
					followPopupImage
							.setImageResource(R.drawable.ic_followinggreen);
					followPopupImage.setTag(R.drawable.ic_followinggreen);
					followUserRequest(selectedUser.optString("userId"));
				} else {
					followPopupImage.setImageResource(R.drawable.ic_follow);
					followPopupImage.setTag(R.drawable.ic_follow);
					unFollowUserRequest(selectedUser.optString("userId"));
				}
			}
		});



		ImageView propicImage = (ImageView) findViewById(R.id.popup_propic);
		if (AppLibrary.checkStringObject(userDetails.optString("pictureUrl")) != null) {
			Picasso.with(this).load(userDetails.getString("pictureUrl")).transform(new RoundedTransformation()).fit().centerCrop().into(propicImage);
		} else {
			Picasso.with(this).load("https://lh3.googleusercontent.com/-XdUIqdMkCWA/AAAAAAAAAAI/AAAAAAAAAAA/4252rscbv5M/photo.jpg?sz=50").transform(new RoundedTransformation()).fit().centerCrop().into(propicImage);
		}			

		TextView usernametext = (TextView) popupRoot.findViewById(R.id.streamername);
		usernametext.setText(AppLibrary.TitleCase(userDetails.getString("fullName")));

		((TextView) findViewById(R.id.followercountpopup)).setText(streamerDetails.getString("streamCount"));
		((TextView) findViewById(R.id.followerpopup)).setText(streamerDetails.getString("followerCount"));
		((TextView) findViewById(R.id.followingpopup)).setText(streamerDetails.getString("followedCount"));
	}

	// Method to close the displayed profile popup
	
	final void hideProfilePopUp() {
		// Only the overlay is set to GONE; popupRoot is moved off screen by the animation.
		YoYo.with(Techniques.SlideOutDown).duration(100L).playOn(popupRoot);
		overlay.setVisibility(View.GONE);
	}

	private void getUserFollowers() {

		// 3038 - 5038 - get user followers url

		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("userId", preferences.getString("user_login_id", "")));

		RequestManager.makePostRequest(UserProfileActivity.this, RequestManager.GET_USER_FOLLOWER_REQUEST,
				RequestManager.GET_USER_FOLLOWER_RESPONSE, null, parameters, getUserFollowerCallback);
	}

	private void getUserFollowingDetails() {

		// 3039 - 5039 - get followed users url

		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("userId", preferences.getString("user_login_id", "")));

		RequestManager.makePostRequest(UserProfileActivity.this, RequestManager.GET_USER_FOLLOWING_REQUEST, RequestManager.GET_USER_FOLLOWING_RESPONSE, null, parameters, getFollowingDetailsCallback);
	}

	// Follows the given user
	
	final void followUserRequest(String userId) {

		// 3022 - 5022 - follow user url

		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		// Sends a single id under "followIds"; followUserCallback handles the reply.
		parameters.add(new BasicNameValuePair("followIds", userId));

		RequestManager.makePostRequest(UserProfileActivity.this, RequestManager.FOLLOW_USER_REQUEST,
				RequestManager.FOLLOW_USER_RESPONSE, null, parameters, followUserCallback);
	}
	
	final void unFollowUserRequest(String userId) {

		// 3024 - 5024 - unfollow user url

		List<NameValuePair> parameters = new ArrayList<NameValuePair>();

		// Sends a single id under "unFollowIds"; unfollowUserCallback refreshes the same data as a
		// follow.
		parameters.add(new BasicNameValuePair("unFollowIds", userId));
		RequestManager.makePostRequest(UserProfileActivity.this,
				RequestManager.UNFOLLOW_USER_REQUEST, RequestManager.UNFOLLOW_USER_RESPONSE, null, parameters,
				unfollowUserCallback);
	}

	/**
	 * Returning true consumes the long press, so the normal item click does not also open the
	 * stream.
	 */
	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View v,
				int position, long id) {
			// show delete
			startDeleteLayoutEnterAnimation();
			// The view and position are stored after the animation starts; the darkening in
			// onAnimationEnd runs later and reads the stored view.
			longPressedView = v;
			currentDeletePosition = position;
			return true;
		}
	};
	
	View longPressedView;

	/**
	 * Shows the overlay at once and slides the delete panel in from the bottom; when the slide
	 * ends the long-pressed row is tinted.
	 */
	final void startDeleteLayoutEnterAnimation() {
		this.deleteOverlay.setVisibility(View.VISIBLE);
		Animation anim = AnimationUtils.loadAnimation(UserProfileActivity.this,
				R.anim.fira_bottom_enter);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// #cc000000 is black with alpha 0xcc (204 of 255), which marks the row chosen for
				// deletion.
				if (longPressedView != null) {
				longPressedView.setBackgroundColor(Color
						.parseColor("#cc000000"));
				}
			}
		});
		this.deleteLayout.startAnimation(anim);
	}

	/**
	 * Hides the overlay at once, then slides the panel out; the row tint is cleared and the stored
	 * view released only when the animation ends.
	 */
	final void startDeleteLayoutExitAnimation() {
		this.deleteOverlay.setVisibility(View.GONE);
		Animation anim = AnimationUtils.loadAnimation(UserProfileActivity.this,
				R.anim.fira_bottom_exit);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (longPressedView != null) {
					longPressedView.setBackgroundColor(Color
							.parseColor("#00000000"));
				}
				// Clearing the view here keeps a later enter-animation end from tinting a row that
				// is no longer selected.
				longPressedView = null;
			}
		});
		this.deleteLayout.startAnimation(anim);
	}
	
	/**
	 * With a network connection, opens the stream's single-subscription page in LeftMenuActivity
	 * with its stream id and image URL, either of which may be null, and closes this screen;
	 * without one, a dialog is shown.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			if (AppLibrary.checkNetworkConnection(getApplicationContext())) {
				Intent startSubscription = new Intent(UserProfileActivity.this,
						LeftMenuActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP brings an existing LeftMenuActivity to the top and
				// removes the activities above it.
				startSubscription.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startSubscription.putExtra(Constants.EXTRA_PAGE_DIRECTION,
						Constants.EXTRA_SINGLE_SUBSCRIPTION_PAGE);
				startSubscription.putExtra(Constants.EXTRA_STREAM_ID,
						getCurrentSelectedStreamId(position));
				startSubscription.putExtra(Constants.EXTRA_STREAM_PHOTO_URL,
						getCurrentSelectedThumbnailPicture(position));
				startActivity(startSubscription);
				// Finishing here means returning from the stream page does not come back to this
				// profile.
				finish();
			} else {
				AppLibrary.showMessageDialog(UserProfileActivity.this, "Network Error",
						getString(R.string.no_network_message));
			}
		}
	};
		
	/**
	 * Holds one share target: the label shown, the package prefix, an optional subject, the text
	 * and the icon given to ShareListAdapter.
	 */
	static class ShareContainer {
		String displayTitle, packageTitle, shareTitle, shareContent;

		Bitmap shareImage;
	}

	// The request tasks answer onBindParams(success, result); the callbacks below read the reply's JSON text.
	abstract class RawDataCallback implements RequestManager.OnRequestFinishCallback {
		/**
		 * Subclasses parse the reply text; they are called only when onBindParams gets a
		 * successful, non-null response, so failed requests reach no callback and leave the screen
		 * unchanged.
		 */
		public abstract void onRequestFinished(RequestManager.CallbackObject callbackObj);

		@Override
		public void onBindParams(boolean responseStatus, Object responseObj) {
			// The response object is turned into text with toString() before it is wrapped in a
			// CallbackObject.
			if (responseStatus && responseObj != null)
				onRequestFinished(new RequestManager.CallbackObject(responseObj.toString()));
		}

		@Override
		public boolean isDestroyed() {
			// Reports this activity's own isDestroyed field, which is set in onDestroy.
			return isDestroyed;
		}
	}


////////////////////////////////////  WEB SERVICE CALLBACK///////////////////////////////////////////////////////////////////////
	
	private RequestManager.OnRequestFinishCallback getStreamerDetailsCallback = new RawDataCallback(

	) {
		@Override
		public void onRequestFinished(RequestManager.CallbackObject callbackObj) {
			try {
				// Fills the header from the reply; if parsing or a required field fails, the error
				// is only printed.
				JSONObject profileDetailsJSON = new JSONObject(
						callbackObj.getRawData());

				initializeViewObjects(profileDetailsJSON);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	private RequestManager.OnRequestFinishCallback userProfileUpdateCallback = new RawDataCallback(

	) {
		@Override
		public void onRequestFinished(RequestManager.CallbackObject callbackObj) {
			try {
				
				JSONObject object = new JSONObject(
						callbackObj.getRawData());
				
				// Only a "success" status changes the progress label; any other status leaves the
				// last upload percentage visible.
				if(object.getString("status").equals("success")){
					((TextView)findViewById(R.id.changeIcon)).setText("Upload Complete!!");
				}

				// Rebinds the same gallery picker on the progress area, so a new picture can be
				// chosen after the upload finishes.
				findViewById(R.id.progresslayout).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
									startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), RESULT_LOAD_IMG);
							}
						});
				
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	private RequestManager.OnRequestFinishCallback userNameUpdateCallback = new RawDataCallback(

	) {
		@Override
		public void onRequestFinished(RequestManager.CallbackObject callbackObj) {
			try {
				JSONObject object = new JSONObject(callbackObj.getRawData());
				// A non-success status gives no message, and the field keeps the typed name.
				if(object.getString("status").equals("success")){
					
					Toast.makeText(UserProfileActivity.this, "Name Changed", Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	
	// WEB SERVICE CALLBACKS
	
		private RequestManager.OnRequestFinishCallback getUserStreamsCallback = new RawDataCallback(

		) {
			@Override
			public void onRequestFinished(
					RequestManager.CallbackObject callbackObj) {
				try {
					JSONObject jsonObject = new JSONObject(callbackObj.getRawData());
					if(jsonObject.getString("status").equals("success")){
						
						// The adapter gets the converted list, so its positions match the indexes
						// that getCurrentSelectedStreamId and the thumbnail getter use.
						userStreamsList = convertToList((jsonObject.getJSONArray("streamsList")));
						
						streamListView.setVisibility(View.VISIBLE);	
						
						streamListView.setAdapter(new UserStreamsAdapter(
								UserProfileActivity.this, userStreamsList));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		
		/**
		 * Set by the row click listeners before showUserDetailsPopup runs; initializeUserPopUp
		 * reads them when the reply arrives.
		 */
		int followerListPosition, followingListPosition;
		private RequestManager.OnRequestFinishCallback getUserDetailsCallback =  new RawDataCallback(
				) {
					@Override
					public void onRequestFinished(RequestManager.CallbackObject callbackObj) {
						try {
							JSONObject profileDetailsJSON = new JSONObject(
									callbackObj.getRawData());
							
							initializeUserPopUp(profileDetailsJSON);

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				};
		private RequestManager.OnRequestFinishCallback getUserFollowerCallback =  new RawDataCallback(
				) {
					@Override
					public void onRequestFinished(
							RequestManager.CallbackObject callbackObj) {
						try {
							JSONObject jsonObject = new JSONObject(
									callbackObj.getRawData());

							// The "user" field is read as a string and parsed again as an array,
							// so it may arrive as a JSON array or as text holding one.
							userFollowerArray = new JSONArray(jsonObject.getString("user"));
							
							followerListView.setAdapter(new UserFollowerAdapter(
									UserProfileActivity.this, userFollowerArray));
							
							listLoaderLayout.setVisibility(View.GONE);
							
							// The listener is installed only after the data exists, so a row tap
							// never reads a null userFollowerArray.
							followerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								
								@Override
								public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
									
									followerListPosition = position;
									
									// The position is stored before the request so the popup can
									// later find the same entry and its isFollowed flag.
									showUserDetailsPopup(userFollowerArray.optJSONObject(position).optString("userId"));
								}
							});

						} catch (JSONException e) {
							e.printStackTrace();
						}			
					}
				};
			
		private RequestManager.OnRequestFinishCallback getFollowingDetailsCallback =  new RawDataCallback(
				) {
							@Override
							public void onRequestFinished(
									RequestManager.CallbackObject callbackObj) {
						try {
							JSONObject jsonObject = new JSONObject(
									callbackObj.getRawData());
							
							// Replaces the following data with a new array and adapter, which is
							// also how follow and unfollow replies refresh this list.
							userFollowingArray = new JSONArray(jsonObject.getString("user"));
							
							followingListView.setAdapter(new UserFollowingAdapter(
									UserProfileActivity.this, userFollowingArray));
							
							listLoaderLayout.setVisibility(View.GONE);
							
							followingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								
								@Override
								public void onItemClick(AdapterView<?> parent, View view,int position, long id) {

									followingListPosition = position;
									showUserDetailsPopup(userFollowingArray.optJSONObject(position).optString("userId"));
								}
							});

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				};

		private RequestManager.OnRequestFinishCallback followUserCallback = new RawDataCallback(

		) {
			@Override
			public void onRequestFinished(
					RequestManager.CallbackObject callbackObj) {
				try {
					JSONObject object = new JSONObject(callbackObj.getRawData());
					if(object.getString("status").equals("success")){
						
						// Reloads the following list and the profile header so the followed count
						// and list show the new follow.
						getUserFollowingDetails();
						getUserDetails();

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		private RequestManager.OnRequestFinishCallback unfollowUserCallback = new RawDataCallback(

		) {
			@Override
			public void onRequestFinished(
					RequestManager.CallbackObject callbackObj) {
				
				try {
					JSONObject object =new JSONObject(callbackObj.getRawData());
					// Logs the full reply before checking the status; success triggers the same
					// refresh as a follow.
					AppLibrary.log_e(TAG, "UNFOLLOW USER RESPONSE:: "+object.toString());
					if(object.getString("status").equals("success")){
						getUserFollowingDetails();
						getUserDetails();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		};

		private RequestManager.OnRequestFinishCallback deleteStreamResponse = new RawDataCallback(

		) {
			@Override
			public void onRequestFinished(
					RequestManager.CallbackObject callbackObj) {

				try {
					JSONObject jsonObject = new JSONObject(
							callbackObj.getRawData());

					if (jsonObject.getString("status").equals("success")) {
						// Reloads the stream list and the header so the deleted stream and the
						// stream count both update.
						getUserStreams();
						getUserDetails();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};
		
		/**
		 * Sends the stream id chosen by the delete panel; deleteStreamResponse refreshes the
		 * screen on success.
		 */
		final void makeDeleteStreamRequest(String streamIdSelected) {
			
			//	3048 - 5048 delete stream url

			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("streamId", streamIdSelected));

			RequestManager.makePostRequest(UserProfileActivity.this,
					RequestManager.REMOVE_STREAM_REQUEST, RequestManager.REMOVE_STREAM_RESPONSE, null,
					parameters, deleteStreamResponse);
		}

	}
