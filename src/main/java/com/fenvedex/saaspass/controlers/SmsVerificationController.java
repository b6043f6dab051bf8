/*
 * Receives a link intent with an SMS verification path, stores the URI path in the Engine
 * singleton, then shows MainActivity or the activity already being tracked, finishing itself in
 * every branch.
 */
package com.fenvedex.saaspass.controlers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.fenvedex.saaspass.BaseActivity;
import com.fenvedex.saaspass.EnterPinActivity;
import com.fenvedex.saaspass.MainActivity;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.util.Constant;

public class SmsVerificationController extends Activity
{
	private static final String TAG = SmsVerificationController.class.getName();
	public static final String PHONE_VERIFICATION_BY_SMS_CODE = "PHONE_VERIFICATION_BY_SMS_CODE";
	private Uri data;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// BaseActivity.activity is a static reference to a running activity; when it is null, the
		// MainActivity path below is forced.
		context = BaseActivity.activity;
		data = getIntent().getData();
		if(data!=null)
		{
			String scheme = data.toString();
			Log.d(TAG, data.toString());
			if(scheme!=null&&scheme.length()>0)
			{
				boolean isControlTimeValid = Constant.timeControl();
				String smsVerificationSchemeContent = data.getPath();
				// The path is stored before the branch so that whichever activity comes forward
				// can read it from Engine.
				Engine.getInstance().setSmsVerificationSchemeContent(smsVerificationSchemeContent);
				// A fresh MainActivity task starts when Constant.timeControl() returns true, when
				// no activity is tracked, or when the tracked one is EnterPinActivity; otherwise
				// the tracked activity's own intent is relaunched.
				if (isControlTimeValid||context==null||context instanceof EnterPinActivity)
				{
					Intent intent = new Intent(this, MainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					finish();
				} else {
					// bring the already running activity back to the front
					Intent intent = new Intent(context, context.getClass());
					intent = ((BaseActivity) context).getIntent();
					// CLEAR_TOP closes the activities stacked above the tracked activity in its
					// task, so that activity ends up on top.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					finish();
				}
			}else{
				finish();
			}
		}else{
			finish();
		}
	}
}
