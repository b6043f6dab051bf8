/*
 * Recovery settings: reminder and turn-off flags, a security question with its answer, and whether
 * to send the recovery SMS immediately. Two fields carry Gson SerializedName keys that differ from
 * their Java names.
 */
package com.fenvedex.saaspass.model;

import com.google.gson.annotations.SerializedName;

public class RestRecoveryStatus {

	/**
	 * Gson reads and writes this field under the key recoveryReminder, not reminder; likewise
	 * turnOff below uses recoveryTurnedOff.
	 */
	@SerializedName("recoveryReminder")
	private Boolean reminder;

	@SerializedName("recoveryTurnedOff")
	private Boolean turnOff;

	private  String securityQuestion;

	private String securityQuestionAnswer;

	private Boolean sendRecoverySmsImmediately;

	 /**
	  * Takes primitive booleans for the first two flags, so those are never null after
	  * construction, and stores phoneOptionSelected as sendRecoverySmsImmediately.
	  */
	 public RestRecoveryStatus(boolean reminder, boolean turnOff, String securityQuestion,
			String securityQuestionAnswer, Boolean phoneOptionSelected) {
		this.reminder = reminder;
		this.turnOff = turnOff;
		this.securityQuestion = securityQuestion;
		this.securityQuestionAnswer = securityQuestionAnswer;
		this.sendRecoverySmsImmediately = phoneOptionSelected;
	}

	public Boolean isReminder() {
		return reminder;
	}

	public void setReminder(Boolean reminder) {
		this.reminder = reminder;
	}

	public Boolean isTurnOff() {
		return turnOff;
	}

	public void setTurnOff(Boolean turnOff) {
		this.turnOff = turnOff;
	}

	public String getSecurityQuestion() {
		return securityQuestion;
	}

	public void setSecurityQuestion(String securityQuestion) {
		this.securityQuestion = securityQuestion;
	}

	public String getSecurityQuestionAnswer() {
		return securityQuestionAnswer;
	}

	public void setSecurityQuestionAnswer(String securityQuestionAnswer) {
		this.securityQuestionAnswer = securityQuestionAnswer;
	}

	public Boolean isSendRecoverySmsImmediately() {
		return sendRecoverySmsImmediately;
	}

	public void setSendRecoverySmsImmediately(Boolean sendRecoverySmsImmediately) {
		this.sendRecoverySmsImmediately = sendRecoverySmsImmediately;
	}

}
