/*
 * Saves recovery settings in the myCustomSharedPrefs store; the question and answer pass through
 * Engine's EncryptString before saving.
 */
package com.fenvedex.saaspass.controlers;

import android.content.Context;

import com.fenvedex.saaspass.enums.SendSmsType;

public class RecoveryController {

	public static void UpdateRecovery(Context context, boolean isDelivaryOff, boolean isReminderOn, Boolean send24Hours, String question, String Passcode) {
		SPController c = new SPController(context, "myCustomSharedPrefs");
		c.save("recovery_turned_off", isDelivaryOff);
		c.save("recovery_reminder", isReminderOn);
		c.save("recoveryQuestionSet", Engine.getInstance().EncryptString(context.getApplicationContext(), question));
		c.save("recoveryAnswerSet", Engine.getInstance().EncryptString(context.getApplicationContext(), Passcode));


		// null leaves the stored sendSmsType unchanged; true stores IMMEDIATELY and false stores
		// WITH_24_HOURS_DELAY.
		if (send24Hours != null) {
			if (send24Hours) {
				c.save("sendSmsType", SendSmsType.IMMEDIATELY.name());
			} else {
				c.save("sendSmsType", SendSmsType.WITH_24_HOURS_DELAY.name());
			}
		}
	}

}
