/*
 * Handles a login deep link from another app. The activity reads the calling package and the data,
 * version and versionNumber query parameters, and passes them to Engine and to the next screen as
 * intent extras. If Constant.timeControl() is true, the static context is null, or it holds an
 * EnterPinActivity, MainActivity opens in a fresh task. Otherwise the activity held in context is
 * started again with the same extras. A request marked in progress less than 10 seconds ago blocks
 * new ones.
 */
package com.fenvedex.saaspass.controlers;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;

import com.fenvedex.saaspass.BaseActivity;
import com.fenvedex.saaspass.EnterPinActivity;
import com.fenvedex.saaspass.MainActivity;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.dialogs.ErrorDialog;
import com.fenvedex.saaspass.enums.LoginCustomApp;
import com.fenvedex.saaspass.enums.RequestType;
import com.fenvedex.saaspass.util.Constant;

import java.util.Calendar;
import java.util.List;

public class CustomAppController extends Activity {
	/**
	 * In the relaunch path this must hold a BaseActivity, because the posted task casts it.
	 */
	public static Context context;

	public static final String KEY_CUSTOM_APP = "KEY_CUSTOM_APP";

	public static final String KEY_CUSTOM_APP_IN_PROGRESS = "KEY_CUSTOM_APP_IN_PROGRESS";

	public static final String KEY_CUSTOM_APP_IN_PROGRESS_TIME_STARTED = "KEY_CUSTOM_APP_IN_PROGRESS_TIME_STARTED";

	public static final String EXTRA_SDK_VERSION_FROM_CUSTOME_APP = "EXTRA_SDK_VERSION_FROM_CUSTOME_APP";
	public static final String EXTRA_APP_KEY_FROM_CUSTOM_APP = "EXTRA_APP_KEY_FROM_CUSTOM_APP";

	public static final String EXTRA_SDK_VERSION_NUMBER_FROM_CUSTOM_APP = "EXTRA_SDK_VERSION_NUMBER_FROM_CUSTOM_APP";

	public static final String EXTRA_IS_FROM_SHORTCUT_CONTROLER = "EXTRA_IS_FROM_SHORTCUT_CONTROLER";

	public static final String EXTRA_IS_FROM_TOP_ACTIVITY = "EXTRA_IS_FROM_TOP_ACTIVITY";

	public static final String EXTRA_START_DEFAULT_ACTIVITY = "EXTRA_START_MAIN_ACTIVITY";

	public static final String EXTRA_REQUEST_CALL_DATA = "EXTRA_REQUEST_CALL_DATA";

	public static final int REQUEST_START_DEFAULT_ACTIVITY = 100013;

	private static boolean inProgress;

	private String customAppPackage;

	private ComponentName componentName;

	private String customAppActivity;

	private String appKey = "";

	private String sdkVersion = "";

	private String versionNumber = "";

	private Uri data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// A recent in-progress request shows an error dialog, and this activity closes without
		// forwarding anything.
		if (isCustomAppRequestInProgresss(this)) {
			Log.d("CustomAppController", "CustomAppController is in progress.");
			ErrorDialog.getInstance(this,
					getString(R.string.APP_LOGIN_PROGRESS));
			finish();
			return;
		}
		try {
			data = getIntent().getData();
			if (data != null) {
				try {
					// getCallingActivity is null unless this activity was started for a result, so
					// the package is only known for callers that used startActivityForResult.
					componentName = getCallingActivity();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (componentName != null) {
					customAppPackage = componentName.getPackageName();
					customAppActivity = componentName.getClassName();
					Engine.getInstance().setCustomAppPackage(customAppPackage);
				}
				String scheme = data.getAuthority();
				// Only the authority is checked. For "<scheme>://login?data=K" the authority is
				// "login" and the parameters are read. Any other authority leaves all three values
				// at their initial defaults.
				if (scheme != null && scheme.equals(LoginCustomApp.login.name())) {

					List<String> appKeyData = data.getQueryParameters("data");
					List<String> sdkVersiondata = data
							.getQueryParameters("version");
					List<String> versionNumberdata = data
							.getQueryParameters("versionNumber");

					// the last value of each parameter wins
					for (String tempAppKey : appKeyData) {
						// For ?data=a&data=b the loop ends with appKey "b". With no data parameter
						// the list is empty and appKey keeps its initial value.
						appKey = tempAppKey;
					}

					for (String tempSDKVersion : sdkVersiondata) {
						sdkVersion = tempSDKVersion;
					}

					for (String tempVersionNumber : versionNumberdata) {
						versionNumber = tempVersionNumber;
					}
					Engine.getInstance().setAppKey(appKey);
				}

			}
			if (Constant.timeControl()|| 
					CustomAppController.context == null ||  (CustomAppController.context instanceof EnterPinActivity)) {
				
				Intent intent = new Intent(this, MainActivity.class);
				intent.putExtra("isActivityForResult", false);
				intent.putExtra("isChangePin", false);
				intent.putExtra(EXTRA_IS_FROM_SHORTCUT_CONTROLER, true);
				intent.putExtra(EXTRA_IS_FROM_TOP_ACTIVITY, false);
				intent.putExtra(EXTRA_APP_KEY_FROM_CUSTOM_APP, appKey);
				intent.putExtra(EXTRA_SDK_VERSION_FROM_CUSTOME_APP, sdkVersion);
				intent.putExtra(EXTRA_SDK_VERSION_NUMBER_FROM_CUSTOM_APP,
						versionNumber);
				intent.putExtra(EXTRA_START_DEFAULT_ACTIVITY,
						REQUEST_START_DEFAULT_ACTIVITY);
				intent.putExtra(EXTRA_REQUEST_CALL_DATA, data != null ? data.toString() : null);
				// NEW_TASK with CLEAR_TASK removes the activities already in the task, so
				// MainActivity starts alone and gets every value as an extra, including the whole
				// link.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				return;
			}
			
			else {
				// bring the activity that is currently on top back with the request data
				new Handler().postDelayed(new Runnable() {

					// Runs on the main looper 300 ms after onCreate and outside the surrounding
					// try. An exception here, such as a context that is not a BaseActivity, does
					// not reach the MainActivity fallback below.
					@Override
					public void run() {

						final Intent intent1 = new Intent(
								CustomAppController.context,
								CustomAppController.context.getClass());

						// The extras go onto the top activity's own Intent object, so that
						// activity's getIntent() also sees them. CLEAR_TOP targets the existing
						// instance when that Intent is started.
						Intent intent2 = ((BaseActivity) CustomAppController.context)
								.getIntent();
						intent2.putExtra(EXTRA_APP_KEY_FROM_CUSTOM_APP,
								appKey);
						intent2.putExtra(EXTRA_SDK_VERSION_FROM_CUSTOME_APP,
								sdkVersion);
						intent2.putExtra(
								EXTRA_SDK_VERSION_NUMBER_FROM_CUSTOM_APP,
								versionNumber);

						intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent2.putExtra(EXTRA_IS_FROM_SHORTCUT_CONTROLER,
								true);
						intent2.putExtra(EXTRA_IS_FROM_TOP_ACTIVITY, true);

						intent2.putExtra(EXTRA_START_DEFAULT_ACTIVITY,
								REQUEST_START_DEFAULT_ACTIVITY);
						intent2.putExtra(EXTRA_REQUEST_CALL_DATA,
								data != null ? data.toString() : null);
						intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent2);
						overridePendingTransition(R.anim.push_right_in,
								R.anim.push_right_out);
						Engine.getInstance().setCustomAppPackage(
								customAppPackage);
						CustomAppController.this.finish();
					}

				}, 300);
			}
		} catch (Exception e) {
			// Any exception during parsing or routing falls back to the same fresh MainActivity
			// launch as the first branch, carrying whatever values were read before the failure.
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("isActivityForResult", false);
			intent.putExtra("isChangePin", false);
			intent.putExtra(EXTRA_IS_FROM_SHORTCUT_CONTROLER, true);
			intent.putExtra(EXTRA_IS_FROM_TOP_ACTIVITY, false);
			intent.putExtra(EXTRA_APP_KEY_FROM_CUSTOM_APP, appKey);
			intent.putExtra(EXTRA_SDK_VERSION_FROM_CUSTOME_APP, sdkVersion);
			intent.putExtra(EXTRA_SDK_VERSION_NUMBER_FROM_CUSTOM_APP,
					versionNumber);
			intent.putExtra(EXTRA_START_DEFAULT_ACTIVITY,
					REQUEST_START_DEFAULT_ACTIVITY);
			intent.putExtra(EXTRA_REQUEST_CALL_DATA, data != null ? data.toString() : null);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}

	}

	

	/**
	 * Always uses the CUSTOM_MOBILE_APP_INVALID_CALL type and passes its name followed by the four
	 * strings, in this order, to execute. The dialog is shown before execution starts.
	 */
	public static void sendCustomAppRequest(Context context, String appKey,
			String sdkVersion, String versionNumber, String requestCallData) {

		Connection connection = new Connection(context);
		RequestType requestType = RequestType.CUSTOM_MOBILE_APP_INVALID_CALL;
		connection.showDialog(requestType);
		connection.execute(RequestType.CUSTOM_MOBILE_APP_INVALID_CALL.name(),
				appKey, sdkVersion, versionNumber, requestCallData);
	}

	public static boolean isCustomAppRequestInProgresss(Context context) {
		SPController spController = new SPController(
				context, CustomAppController.KEY_CUSTOM_APP);

		Log.d("CUSTOM_APP", "isCustomAppRequestInProgresss");
		if (spController.getValue(
				CustomAppController.KEY_CUSTOM_APP_IN_PROGRESS, false)) {
			// If the flag is set but no start time was stored, the default equals currentTime and
			// the request still counts as in progress. For a start at 1,000 ms, a check at 9,000
			// ms gives 11,000 > 9,000, so true, and a check at 12,000 ms gives false. The flag
			// itself stays set after it expires.
			long currentTime = Calendar.getInstance().getTimeInMillis();
			long timeWhenCustomAppInProgressStrted = spController.getValue(
					CustomAppController.KEY_CUSTOM_APP_IN_PROGRESS_TIME_STARTED,
					currentTime);
			// a request counts as in progress for 10 seconds after it started
			return timeWhenCustomAppInProgressStrted == currentTime
					|| timeWhenCustomAppInProgressStrted + 10000L > currentTime ? true : false;
		}
		// Reached only when the flag is false, so this returns false.
		return spController.getValue(
				CustomAppController.KEY_CUSTOM_APP_IN_PROGRESS, false);

	}

	/**
	 * The start time is rewritten on every call, including when the flag is cleared, so it records
	 * the last change.
	 */
	public static void setCustomAppRequestInProgresss(Context context,
			boolean inProgres) {
		SPController spController = new SPController(
				context, CustomAppController.KEY_CUSTOM_APP);

		spController
				.save(CustomAppController.KEY_CUSTOM_APP_IN_PROGRESS, inProgres);
		spController
				.save(CustomAppController.KEY_CUSTOM_APP_IN_PROGRESS_TIME_STARTED,
						Calendar.getInstance().getTimeInMillis());

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result is passed back to this activity's own caller and closes the activity;
		// any other result leaves it open.
		if (resultCode == Activity.RESULT_CANCELED) {
	    	setResult(Activity.RESULT_CANCELED);
	    	finish();
	    }
	}

}
