/*
 * Runs the full-screen watch status screen. On create it starts SendMessageService if it is not
 * running, connects to the Wearable API and keeps the first connected node. It then fills the
 * connection, brightness, battery, steps and heart-rate views from AppPrefs. A local broadcast
 * receiver for the action "WearActivity" reads a command from the "Message" extra. Commands
 * refresh icons, send data to the node, leave the screen, hold or release a screen wake lock, or
 * start and stop orientation updates, which onSensorChanged stores as "compassvalue". The stored
 * flag "wearactivityshown" follows visibility: set in onResume, cleared in onPause and
 * exitToBackground.
 */
package com.velvenex.sws2.smartwearapp;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.velvenex.sws2.link.Receivers.SendMessageService;
import com.velvenex.sws2.link.dialog.BrightnessDialog;

public class WearActivity extends FragmentActivity implements
		SensorEventListener {

	/**
	 * Both are set in onCreate; the receiver casts activity to Activity and to
	 * SensorEventListener.
	 */
	public static Context appContext;
	public static Context activity;

	private GoogleApiClient apiClient;

	/**
	 * Stays null until the connect callback reports at least one node.
	 */
	private Node nodeClient;

	Sensor sensor;

	/**
	 * Appended after "$" to each sent payload and raised only inside the background task of
	 * sendMessage.
	 */
	private int messageCounter = 0;
	static PowerManager powerManager;
	/**
	 * Static, so one lock is shared by every instance; STAYON replaces it and onDestroy releases
	 * it if still held.
	 */
	static PowerManager.WakeLock wakeLock;

	ImageView iconView;
	ImageView aloudIconView;

	int pendingCount = 0;

	Boolean flag = false;

	String className = "WearActivity";

	private String logTag = "WearActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		appContext = this.getBaseContext();
		activity = this;

		MyApp.setCurrentActivity(this);

		

		AppPrefs.log(appContext, logTag, "WearActivity", "onCreate");

		AppPrefs.debug(logTag, "WearActivity", "WearActivity2");

		// The service is started only when it is not already running, so re-creating the activity
		// starts no second one.
		Boolean isSendMessageServiceRunning = AppPrefs.isServiceRunning(appContext,
				SendMessageService.class);

		if (!isSendMessageServiceRunning) {
			Intent intent = new Intent(this, SendMessageService.class);
			startService(intent);
		}

		AppPrefs.debug(logTag, "WearActivity", "WearActivity3");

		// Full-screen and keyguard-dismiss flags are set before setContentView, so the first
		// layout already uses them.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		setContentView(R.layout.smartwearstatus_wear);

		iconView = (ImageView) findViewById(R.id.statusicon);
		aloudIconView = (ImageView) findViewById(R.id.aloudicon);
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// The orientation sensor is only fetched here; listening starts with a "GPSON" broadcast.
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

		// The action is className, so senders must use "WearActivity"; onDestroy unregisters the
		// receiver.
		LocalBroadcastManager.getInstance(appContext).registerReceiver(messageReceiver, new IntentFilter(className));

		apiClient = AppPrefs.connectWearable(this, new ResultCallback<NodeApi.GetConnectedNodesResult>() {
			@Override
			public void onResult(NodeApi.GetConnectedNodesResult result) {
				// An empty node list leaves nodeClient as it was; otherwise only the first node is
				// kept.
				if (!result.getNodes().isEmpty()) {
					nodeClient = result.getNodes().get(0);
				}
			}
		});

		refreshStatusViews();
		
		}

	/**
	 * Each status row reads its value from AppPrefs or MyApp at call time, so calling this shows
	 * what is stored now.
	 */
	private void refreshStatusViews() {
		ImageView imageView = (ImageView) findViewById(R.id.connectionimage);
		String connectionImage =AppPrefs.getConnectionIcon();
		imageView.setImageBitmap(AppPrefs.getColoredBitmap(appContext, connectionImage,
				Color.BLACK));

		imageView = (ImageView) findViewById(R.id.luminosity);
		imageView.setImageBitmap(AppPrefs.getIcon("brightness"));
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BrightnessDialog.newInstance((Activity) activity).show(
						((Activity) activity).getFragmentManager(), "");
			}
		});

		TextView textView = (TextView) findViewById(R.id.luminositytext);
		int storedBrightness = AppPrefs.getInt("WatchBrightness", 255);
		AppPrefs.debugValue(logTag, "setLayout brightness", storedBrightness);
		
		// Converts the stored 0–255 value to a percentage: 255 gives 100, and 128 gives 128/255 ×
		// 100 = 50.2, cut to 50. With nothing stored the default 255 shows 100%.
		int brightness =(int) (((float) storedBrightness / 255)*100);
				
		AppPrefs.debugValue(logTag, "setLayout brightness2", brightness);
		
		textView.setText(String.valueOf(brightness) + "%");

		// dessin de l'icone de la batterie BIG
		imageView = (ImageView) findViewById(R.id.timeleft);
		imageView.setImageBitmap(AppPrefs.getIcon("batttimeleftbig"));

		textView = (TextView) findViewById(R.id.timelefttext);
		// A time left of -100 shows the full-on-charger text instead of a time.
		if(AppPrefs.getBatteryTimeLeft()==-100)
			textView.setText(R.string.fulloncharger);
		else
		{
			String timeLeft=MyApp.getBatteryInfo().getTimeLeft();
			String timeLeftSuffix=MyApp.getBatteryInfo().getTimeLeftSuffix();
			// An empty time left shows the not-ready text rather than a bare suffix.
			if(timeLeft.equals(""))
				textView.setText(R.string.notready);
			else
				textView.setText(timeLeft+" "+timeLeftSuffix);
				
		}

		// dessin de l'icone des pas
		imageView = (ImageView) findViewById(R.id.steps);
		imageView.setImageBitmap(AppPrefs.getIcon("steps"));

		textView = (TextView) findViewById(R.id.stepstext);
		boolean showSteps = AppPrefs.getBoolean("showsteps", true);
		if (showSteps) {
			int steps = AppPrefs.getSteps();
			textView.setText(String.valueOf(steps));
		} else
			textView.setText(R.string.offoff);


		
		boolean withHeartRate=AppPrefs.getBoolean("HeartRateSensorOk",false);			
		// Grey when the heart-rate sensor is not marked ok, black when it is; the same color tints
		// both the icon and the text.
		String color="#555555";		
		if(withHeartRate)
			color="#000000";
		
		// dessin de l'icone du pouls
		imageView = (ImageView) findViewById(R.id.heart);
		imageView.setImageBitmap(AppPrefs
				.getTintedIcon("heartfull", Color.parseColor(color)));

		textView = (TextView) findViewById(R.id.hearttext);
		boolean showHeart = AppPrefs.getBoolean("showheart",
				true);
		if (showHeart) {
			textView.setText(String.valueOf(AppPrefs.getInt("HeartRateSensor",
					0)));
		} else
			textView.setText(R.string.offoff);
		
		textView.setTextColor(Color.parseColor(color));
		
	}

	private void updateIconView() {

		iconView.setImageBitmap(AppPrefs.getStatusIcon(-1));
	}

	private void updateAloudIconView() {

		aloudIconView.setImageBitmap(AppPrefs
				.getAloudIcon(-1));
	}

	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String message = intent.getStringExtra("Message");
			AppPrefs.log(context, logTag, "BroadcastReceiver", message);

			// A null message stops here, because a switch on a null String throws
			// NullPointerException.
			if (message == null)
				return;

			// Only "updateIcone" and "setAloudIcone" refresh an icon; every message goes on to the
			// chain below.
			switch (message) {
			case "updateIcone":
				updateIconView();
				break;

			case "setAloudIcone":
				updateAloudIconView();
				break;
			}

			// Each message is checked here after the switch, but at most one branch of this chain
			// runs.
			if (message.equals("Send")) {
				String data = intent.getStringExtra("Data");
				sendMessage(data);
			} 
				
				else if (message.equals("shieldlock")) {
			


			} else if (message.equals("exit")) {

				exitToBackground();

			} else if (message.equals("exit2")) {

				// Unlike "exit", this finishes the activity without changing any stored flag.
				finish();

			} else if (message.equals("STAYON")) {

				// SCREEN_BRIGHT with ACQUIRE_CAUSES_WAKEUP turns the screen on and keeps it bright
				// until STAYONOFF or STAYONOFFONCE releases the lock. A lock still held is released
				// first, so a second STAYON loses none.
				if (wakeLock != null && wakeLock.isHeld()) {
					wakeLock.release();
				}
				wakeLock = powerManager.newWakeLock(
						PowerManager.SCREEN_BRIGHT_WAKE_LOCK
								| PowerManager.ACQUIRE_CAUSES_WAKEUP,
						"bbbb");
				wakeLock.acquire();

			} else if (message.equals("STAYONOFF")) {

				AppPrefs.log(context, logTag, "STAYONOFF", "STAYONOFF");
				if (wakeLock != null && wakeLock.isHeld()) {
					wakeLock.release();
				}

			} else if (message.equals("GPSON")) {

				// Readings arrive in onSensorChanged of this activity.
				sensorManager.registerListener((SensorEventListener) activity, sensor, SensorManager.SENSOR_DELAY_NORMAL);

			} else if (message.equals("GPSOFF")) {

				try {
					// A NullPointerException from unregistering is logged instead of thrown.
					sensorManager.unregisterListener((SensorEventListener) activity);
				} catch (NullPointerException e) {
					AppPrefs.log(context, logTag, "mSensorManager","error");
				}

			} else if (message.equals("STAYONOFFONCE")) {

				// Releases the screen lock and then leaves the screen in the same way as "exit".
				if (wakeLock != null && wakeLock.isHeld()) {
					wakeLock.release();
				}
				AppPrefs.log(context, logTag, "STAYONOFFONCE",
						"STAYONOFFONCE");
				exitToBackground();

			} else if (message.equals("setrecentapps")) {
				// query usage-stats access for this package

				PackageManager packageManager = context
						.getPackageManager();
				try {
					ApplicationInfo applicationInfo = packageManager
							.getApplicationInfo(
									context.getPackageName(), 0);
					AppOpsManager appOpsManager = (AppOpsManager) context
							.getSystemService(Context.APP_OPS_SERVICE);
					appOpsManager.checkOpNoThrow(
							AppOpsManager.OPSTR_GET_USAGE_STATS,applicationInfo.uid,applicationInfo.packageName);
				} catch (PackageManager.NameNotFoundException e) {

				}
			} else if (message.equals("itemvibrate")) {

				String data = intent.getStringExtra("data");

			} else if (message.equals("startservices")) {

				// Opens LaunchServicesActivity through AppPrefs.
				AppPrefs.startActivity(context,
						LaunchServicesActivity.class);

			}

		}
	};

	/**
	 * Clears "wearactivityshown", sets "mustexit", sends the whole task to the back, then picks a
	 * slide animation from "hotzonepref". With the default "0" the screen slides right; 1 slides
	 * down, 2 left and 3 up. Any other value keeps the system transition.
	 */
	private void exitToBackground() {
		AppPrefs.log(appContext, logTag, "exit", "exit");
		AppPrefs.setStoredBoolean(appContext, "wearactivityshown", false);
		AppPrefs.setStoredBoolean(appContext, "mustexit", true);

		// Passing true moves the task back even when this activity is not its root.
		moveTaskToBack(true);

		int hotZone = AppPrefs.getStringAsInt(this, "hotzonepref", "0");

		switch (hotZone) {
		case 3:
			overridePendingTransition(R.anim.up_slide_in,
					R.anim.up_slide_out);
			break;
		case 1:
			overridePendingTransition(R.anim.down_slide_in,
					R.anim.down_slide_out);
			break;

		case 0:
			overridePendingTransition(R.anim.right_slide_in,
					R.anim.right_slide_out);
			break;

		case 2:
			overridePendingTransition(R.anim.left_slide_in,
					R.anim.left_slide_out);
			break;
		}

	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	// SENSORMANAGER
	private SensorManager sensorManager;

	@Override
	public void onResume() {
		super.onResume();
		AppPrefs.log(appContext, logTag, "WearActvity", "onResume");
		// onPause clears this flag again, so it is true only while the screen is in the
		// foreground.
		AppPrefs.setStoredBoolean(appContext, "wearactivityshown", true);


	}

	@Override
	public void onPause() {
		super.onPause();
		AppPrefs.setStoredBoolean(appContext, "wearactivityshown", false);
		AppPrefs.log(appContext, logTag, "WearActvity", "onPause");

	}

	@Override
	public void onStop() {
		super.onStop();
		AppPrefs.log(appContext, logTag, "WearActvity", "onStop");

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(appContext).unregisterReceiver(messageReceiver);
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
		// Stops sensor updates even when "GPSON" was never followed by "GPSOFF".
		sensorManager.unregisterListener(this);

	}

	/**
	 * Runs on an AsyncTask, so preference reads and the Wearable call stay off the main thread.
	 */
	public void sendMessage(final String message) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {

				// A message equal to the last one sent is skipped, so the same text twice in a row
				// goes out once. The stored text has no counter.
				String olderMessage = AppPrefs.getString(appContext,"lastsentmessage", "");

				if (!olderMessage.equals(message)) {

					// With message "abc" and counter 3 the payload is "abc$3"; the counter then
					// becomes 4.
					String sentMessage = message + "$"
							+ String.valueOf(messageCounter);

					messageCounter++;

					boolean saveMessage = AppPrefs.shouldSaveMessages(appContext);

					if (saveMessage)
						AppPrefs.saveMessage(appContext, message);

					// Messages of 500 characters or more are logged as their first 499 characters.
					if (message.length() < 500)
						AppPrefs.log(appContext, logTag, "sendMessage", message);
					else
						AppPrefs.log(appContext, logTag, "sendMessage",
								message.substring(0, 499));

					// Before the node is known the id is null, as in PhoneActivity.sendMessage.
					Wearable.MessageApi.sendMessage(apiClient, nodeClient == null ? null : nodeClient.getId(), sentMessage, null)
							.setResultCallback(new ResultCallback<MessageApi.SendMessageResult>() {
								@Override
								public void onResult(MessageApi.SendMessageResult result) {

								}
							});

					// Save the last sent message
					AppPrefs.setString(appContext, "lastsentmessage", message);
				} else {
					AppPrefs.log(appContext, logTag, "sendMessage2", "oldmessage");
				}


				return null;
			}
		}.execute();

	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}
	
	@Override
	public void onSensorChanged(SensorEvent event) {
        // The first orientation value, the azimuth in degrees, is cut to an int: 123.7 becomes
        // 123.
        int compassValue=(int) event.values[0];
        
        Log.d("Compass","Got sensor event: " + event.values[0]);
                
        /* Store compass value */
        AppPrefs.putInt(appContext, "compassvalue", compassValue);
        
    }  
     
	
}
