/*
 * Handles a login link: it sets Engine.ACTION_ON_WEB_2_APP, strips the fixed prefix from the URI
 * to get the barcode, and stores the barcode in Engine. It then opens MainActivity or brings back
 * the activity tracked by BLEActivityControler, finishing itself afterwards.
 */
package com.fenvedex.saaspass.controlers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;

import com.fenvedex.saaspass.BLEActivityControler;
import com.fenvedex.saaspass.BaseActivity;
import com.fenvedex.saaspass.EnterPinActivity;
import com.fenvedex.saaspass.MainActivity;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.util.Constant;

public class Web2AppController extends Activity
{
	private static final String TAG = Web2AppController.class.getName();
	private Uri data;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		context = BLEActivityControler.context;
		setContentView(R.layout.activity_main);

		Engine.ACTION_ON_WEB_2_APP = true;

		data = getIntent().getData();
		if(data!=null)
		{
			Log.d(TAG, data.toString());
			// If the prefix is absent, replace leaves the text unchanged and the whole URI string
			// becomes the barcode. Only a URI equal to the prefix gives an empty barcode and ends
			// in finish.
			final String barcode = data.toString().replace("saaspass-wa://login?barcode=", "");

			if(barcode!=null&&barcode.length()>0) {

				boolean isControlTimeValid = Constant.timeControl();

				// Routing follows the same three conditions as the SMS link handler, but the
				// barcode is stored just before each launch instead of before the branch.
				if (isControlTimeValid || context == null || context instanceof EnterPinActivity) {
					Intent intent = new Intent(this, MainActivity.class);
					Engine.getInstance().setBarcodeContent(barcode);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					finish();
				} else {

					Handler handler = new Handler();
					Runnable r = new Runnable() {
						public void run() {
							// bring the already running activity back to the front
							Intent intent = new Intent(context, context.getClass());
							intent = ((BaseActivity) context).getIntent();
							Engine.getInstance().setBarcodeContent(barcode);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
							overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
							finish();
						}
					};

					// The relaunch of the tracked activity runs 300 ms later on this thread's
					// looper, so this activity stays open until the runnable calls finish.
					handler.postDelayed(r, 300);
				}
			}else{
				finish();
			}
		}else{
			finish();
		}
	}


	@Override
	protected void onResume()
	{
		super.onResume();
	}
}
