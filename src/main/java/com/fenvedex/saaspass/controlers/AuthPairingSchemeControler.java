/*
 * Takes a URI from the launching intent, passes its full text to the Engine singleton as OTP auth
 * scheme content, then hands control to another activity and closes itself. The target depends on
 * the activity held in BLEActivityControler.context. If Constant.timeControl() is true, or that
 * activity is null or an EnterPinActivity, MainActivity starts as a fresh task at once. Otherwise
 * the held activity's own launching intent is restarted after 300 ms. A missing or empty URI only
 * finishes this activity.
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

public class AuthPairingSchemeControler extends Activity {
	private static final String TAG = AuthPairingSchemeControler.class.getCanonicalName();
	private Uri data;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Read once from a static field when this activity is created, and later used both to pick
		// the branch and as the activity to restart.
		context=BLEActivityControler.context;
		setContentView(R.layout.activity_main);
		Intent intent = getIntent();

		data = intent.getData();
		String content = data != null ? data.toString() : null;
		if(data != null){
			Log.d(TAG, data.toString());
			if(content != null && content.length() > 0){
				// Either way the content is stored in Engine before the next activity starts, so
				// that activity can read it.
				if(Constant.timeControl() || context==null||context instanceof EnterPinActivity){
					final Intent intent2=new Intent(this, MainActivity.class);
					Engine.getInstance().setOtpAuthSchemeContent(content);
					// NEW_TASK with CLEAR_TASK replaces the whole task, so MainActivity is left
					// alone on the stack.
					intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					
					startActivity(intent2);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					finish();
				}
				else{
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							Intent i=new Intent(context, context.getClass());
							Intent intent2 = ((BaseActivity) context).getIntent();
							Engine.getInstance().setOtpAuthSchemeContent(content);
							// CLEAR_TOP with NEW_TASK brings the held activity back to the top of
							// its task.
							intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						    		|Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent2);
							overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
							finish();
						}
					}, 300L);
							

				}
			}else{
				finish();
			}
		}else{
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
