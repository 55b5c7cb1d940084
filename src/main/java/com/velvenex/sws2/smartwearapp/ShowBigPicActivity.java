/*
 * Shows one stored bitmap, looked up by the "picref" intent extra, in a zoomable gesture view,
 * then shows two swipe tips one after the other. It closes when a local broadcast with action
 * "ShowWebPageBigView" carries the message "close" with an id it has not seen yet. onCreate
 * registers that receiver after loading the picture, and onDestroy unregisters it. If the bitmap
 * cannot be loaded, a toast reports the error and the activity finishes.
 */
package com.velvenex.sws2.smartwearapp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.velvenex.sws2.link.GestureView.views.GestureImageView;
import com.velvenex.sws2.link.dialogs.SwipeTipDialog;

public class ShowBigPicActivity extends Activity {


	public static Context appContext;
	public static Context instance;
	GestureImageView gestureImage;
	String picRef;
	String webPageRef;
	float zoomLevel;
	Bitmap bitmap;

	/**
	 * Id of the last broadcast acted on, so a repeated broadcast with the same id is ignored.
	 */
	String lastId="";
	
	  private String logTag="ShowBigPicActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = this.getBaseContext();
		instance = this;

	
			picRef = this.getIntent().getExtras().getString("picref");		

		setContentView(R.layout.testzoom);	

		zoomLevel = 0.0f;

		gestureImage = (GestureImageView) findViewById(R.id.gesturev);

		// The gesture view must already be found, because loadPicture puts the bitmap into it.
		loadPicture();

		showSwipeUpDownTip();

		// This runs even when loadPicture has called finish(), since finish() does not end
		// onCreate; onDestroy then unregisters the receiver.
		android.support.v4.content.LocalBroadcastManager
				.getInstance(appContext)
				.registerReceiver(messageReceiver, new IntentFilter("ShowWebPageBigView"));

	}

	private void loadPicture() {
		AppPrefs.setString(appContext, "BigViewwebpage" + webPageRef, "");
		
				
		bitmap = AppPrefs.loadBitmap(picRef);		
		if (bitmap != null) {
			gestureImage.setImageBitmap(bitmap);

			// When centering is requested, the image state is moved to (0, 200) in the gesture
			// controller.
			if (AppPrefs.shouldCenterImage())
				gestureImage.getController().getState()
						.setPosition(appContext, 0,200);
		
		} else {
			AppPrefs.toast(appContext, R.string.errorloadingurl);
			finish();
		}
	}

	private void showSwipeUpDownTip() {

		// The first tip's swipe callback opens the second tip, so the two tips always appear in
		// this order.
		SwipeTipDialog.newInstance(new SwipeTipDialog.SwipeCallback() {

			@Override
			public void onSwipe() {
				showSwipeAllTip();
			}
		}, "swipeupdown", R.string.swipeupdowntozoom).show(getFragmentManager(),
				"");

	}

	private void showSwipeAllTip() {
		SwipeTipDialog.newInstance("swipeall", R.string.swiperighttozoom).show(
				getFragmentManager(), "");

	}

	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			Bundle bundle = intent.getExtras();
			String message = bundle.getString("Message");
			
			AppPrefs.log(context,logTag, "mMessageReceiver", message);
			
			String id = bundle.getString("id");
			// A broadcast without an id does nothing, not even "close"; one whose id equals lastId
			// is only logged.
			if (id != null) {
				if (!id.equals(lastId)) {

					if (message.equals("close")) {
						finish();
					}

					// lastId is updated for every new id, whatever the message was, so a later
					// "close" must carry a different id.
					lastId = id;
				} else {
					AppPrefs.log(context,logTag, "SetPieFragment ref",
							"old intent");
				}
			}

		}
	};



	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		AppPrefs.log(appContext,logTag, "ShowWebPageBigView","onResume");

	}

	@Override
	public void onPause() {
		super.onPause();
		
		AppPrefs.log(appContext,logTag, "ShowWebPageBigView","onPause");
	}

	

	
	@Override
	public void onStop() {
		super.onStop();
		AppPrefs.log(appContext,logTag, "ShowWebPageBigView","onStop");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		android.support.v4.content.LocalBroadcastManager
				.getInstance(appContext)
				.unregisterReceiver(messageReceiver);
	}

}
