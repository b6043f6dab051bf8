/*
 * Contract for a menu screen item that describes a computer login: identity and credential
 * getters, plus methods that produce a one-time password for a given timestamp and drive a
 * countdown display.
 */
package com.fenvedex.saaspass.interfaces;

import android.content.Context;
import android.widget.TextView;

import com.fenvedex.saaspass.model.MenuScreenItemView;
import com.fenvedex.saaspass.widget.ProgressWheel;

public interface ComputerLogin extends MenuScreenItemView {
	
	Long getId();
	
	String getComputerName();
	
	String getUsername();
	
	String getKey();
	
	String getPassword();
	
	String getApplicationKey();
	
	String getAccountType();
	
	String getAppName();
	
	String getAppType();
	
	String getComType();
	
	String getOtp(Context context, String timeStamp);
	
	/**
	 * Receives the countdown text views, a progress wheel and the remaining time and returns a
	 * string; implementations decide how these widgets change.
	 */
	String getTxtTimer(Context context, TextView tvCountDownOTP, TextView tvCountDownText, ProgressWheel pwTimer, int remainingTime);

	int getOtpTime();
}
