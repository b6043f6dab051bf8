/*
 * A BroadcastReceiver that can be tied to one of several screens or script bridges and holds two
 * dialog-type values. Each constructor takes one kind of owner and sets only that field, so the
 * other owner fields stay null. onReceive has an empty body, so receiving a broadcast does not
 * change anything. dialogType is static and shared by all instances, while dialotTmpType belongs
 * to each instance.
 */
package com.fenvedex.saaspass.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import com.fenvedex.saaspass.MobileNumberEditActivity;
import com.fenvedex.saaspass.WelcomeMobileNumberRecoveryVerify;
import com.fenvedex.saaspass.interfaces.FacebookAuthenticatorInterface;

/**
 * Class for receiving the incoming SMS
 */
public class IncomingSms extends BroadcastReceiver {

	private static String verifyMobileNumberSms = "To finish adding your phone number enter this code";

	private static String recoveryCodeSms = "You have received this code from SAASPASS";

	final SmsManager sms = SmsManager.getDefault();

	/**
	 * Static, so it is shared by all instances; it stays -1 until setDialogType is called.
	 */
	private static int dialogType = -1;

	/**
	 * Per instance, -1 until setDialotTmpType is called.
	 */
	private int dialotTmpType = -1;

	private MobileNumberEditActivity mobileNumberEditActivity;

	private WelcomeMobileNumberRecoveryVerify welcomeMobileNumberRecovery;

	private JavaScriptInterfaceDropbox javaScriptInterfaceDropbox;

	private JavaScriptInterfaceAmazon javaScriptInterfaceAmazon;

	private JavaScriptInterfaceGmail javaScriptInterfaceGmail;

	private JavaScriptIntefaceEvernote javaScriptInterfaceEvernote;

	private FacebookAuthenticatorInterface fbAutoAdd;

	/**
	 * Each constructor stores exactly one owner reference.
	 */
	public IncomingSms(MobileNumberEditActivity mobileNumberEditActivity) {
		this.mobileNumberEditActivity = mobileNumberEditActivity;
	}

	public IncomingSms(WelcomeMobileNumberRecoveryVerify welcomeMobileNumberRecovery) {
		this.welcomeMobileNumberRecovery = welcomeMobileNumberRecovery;
	}

	public IncomingSms(JavaScriptIntefaceEvernote jsInterface) {
		this.javaScriptInterfaceEvernote = jsInterface;
	}

	public IncomingSms(JavaScriptInterfaceAmazon jsInterface) {
		this.javaScriptInterfaceAmazon = jsInterface;
	}

	public IncomingSms(JavaScriptInterfaceDropbox jsInterface) {
		this.javaScriptInterfaceDropbox = jsInterface;
	}

	public IncomingSms(JavaScriptInterfaceGmail javaScriptInterfaceGmail) {
		this.javaScriptInterfaceGmail = javaScriptInterfaceGmail;
	}

	public IncomingSms(FacebookAuthenticatorInterface fbAutoAdd) {
		this.fbAutoAdd = fbAutoAdd;
	}

	public void setDialotTmpType(int dialotTmpType) {
		this.dialotTmpType = dialotTmpType;
	}

	/**
	 * @param dialogType
	 *            the dialogType to set
	 */
	public void setDialogType(int dialogType) {
		// Written through the class name, so getDialogType on any instance returns the last value
		// set by any instance.
		IncomingSms.dialogType = dialogType;
	}

	/**
	 * @return the dialogType
	 */
	public int getDialogType() {
		return dialogType;
	}

	/**
	 * Declared final, so a subclass cannot add handling here.
	 */
	@Override
	public final void onReceive(Context context, Intent intent) {
		// incoming messages are not handled
	}
}
