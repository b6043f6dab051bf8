/*
 * Test helpers that reach into the scanner's processing. awaitAccount polls the database while
 * draining the main looper. scanned fills a BarcodeStringProcessor's package fields from a barcode
 * model, the current TOTP code and the engine's settings, then uses reflection to invoke the
 * private step method that matches the barcode's type. Tests call awaitAccount after a sync, so
 * the scanned app key is already stored when scanned runs.
 */
package com.fenvedex.saaspass.controlers;

import android.app.Activity;

import com.fenvedex.saaspass.CaptureActivity;
import com.rennora.fenvedex.client.eventbased.FenveDexService;
import com.rennora.fenvedex.client.jsonmodel.Barcode;
import com.rennora.fenvedex.client.jsonmodel.ILRBaseBarcode;
import com.rennora.fenvedex.client.jsonmodel.IRBarcode;
import com.rennora.fenvedex.client.jsonmodel.WLBarcode;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Login, registration and computer-login QR codes (IL, ILR, IR, WL) are encrypted by the backend with its private
 * keys; the app opens them with the public halves in CryptoEngine2 (FlowTool.getBarcodeInfo). Those private keys
 * are not in the project, so no such code can be made here. This hands a decoded barcode model to the scanner's
 * BarcodeStringProcessor and runs what processBarcode runs once getBarcodeInfo returned it: the same fields, then
 * instantLogin, instantRegistration or windowsLogin.
 */
final class DecodedBarcode {

	private DecodedBarcode() {
	}

	/** Runs the main looper until the account the backend gave the user (Backend.addAccount) reached the app's DB. */
	static void awaitAccount(android.content.Context context, String appKey) throws Exception {
		// Polls for up to 30 s in 100 ms steps, idling the main looper each time so the sync's
		// posted callbacks can run.
		long end = System.currentTimeMillis() + 30000;
		while (com.fenvedex.saaspass.db.DBController.getAllApplicationsByAppKey(context, appKey).isEmpty()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the account " + appKey + " did not reach the app");
			}
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
	}

	/**
	 * The scanner keeps its processor (its answer to a chosen profile goes back to it); any other screen gets a new
	 * one, as BaseActivity.handleBarcodeCodeContent makes for a web-to-app link.
	 */
	static void scanned(Activity scanner, Barcode barcode) throws Exception {
		BarcodeStringProcessor processor;
		if (scanner instanceof CaptureActivity) {
			// The field is private, so it is read by reflection.
			Field field = CaptureActivity.class.getDeclaredField("barcodeStringProcessor");
			field.setAccessible(true);
			processor = (BarcodeStringProcessor) field.get(scanner);
		} else {
			processor = new BarcodeStringProcessor(false, false);
		}
		// The engine's ckey and OTP counter produce the generic TOTP code that the processor holds
		// as returnCodeOTP.
		byte[] ckey = Engine.getInstance().getCkey();
		// Clears the engine's Bluetooth flag before the step runs.
		Engine.getInstance().setFromBluetooth(false);
		processor.resultBarcode = barcode;
		processor.returnCodeOTP = FenveDexService.getInstance(scanner.getApplicationContext())
				.getGenericTOTPCode(ckey, Engine.getInstance().getOtpCounter());
		// Cleared so that no username left over from an earlier scan carries into this one.
		processor.usernameForlogin = null;
		String step;
		if (barcode instanceof WLBarcode) {
			WLBarcode wl = (WLBarcode) barcode;
			processor.session = wl.getSessionId();
			// The flag character is parsed as a decimal digit, so '0' gives 0 and a non-digit
			// would throw NumberFormatException.
			processor.isRdpDesktopFlag = Integer.parseInt(String.valueOf(wl.getFlags()));
			processor.clientId = wl.getComputerId();
			processor.appKey = wl.getAppKey();
			step = "windowsLogin";
		} else {
			// Every barcode that is not WL is cast to ILRBaseBarcode; any other type would throw
			// ClassCastException here.
			ILRBaseBarcode il = (ILRBaseBarcode) barcode;
			processor.session = il.getSessionId();
			processor.appType = il.getAppType();
			processor.appKey = il.getAppKey();
			processor.ip = il.getIp();
			processor.domain = il.getDomain();
			// The domain goes into the engine singleton as well as the processor.
			Engine.getInstance().setDomain(processor.domain);
			// IR codes run instantRegistration; every other ILR-based code, such as IL, runs
			// instantLogin.
			step = barcode instanceof IRBarcode ? "instantRegistration" : "instantLogin";
		}
		// The step methods are private and take the calling Activity, so they are looked up by
		// name and opened by reflection; any exception a step throws arrives wrapped in
		// InvocationTargetException.
		Method method = BarcodeStringProcessor.class.getDeclaredMethod(step, Activity.class);
		method.setAccessible(true);
		method.invoke(processor, scanner);
	}
}
