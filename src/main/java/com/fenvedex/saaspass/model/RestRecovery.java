/*
 * Account recovery payloads: Response is a Phone with a Type for parsing it inside a MainResponse,
 * and Request gathers the inputs of different recovery steps. Request offers four constructors,
 * each filling only the fields one step needs and leaving the rest null.
 */
package com.fenvedex.saaspass.model;

import com.google.gson.reflect.TypeToken;
import com.fenvedex.saaspass.enums.RecoveryConfirmationStatus;
import com.fenvedex.saaspass.model.xmpp.requests.Data;
import com.fenvedex.saaspass.model.xmpp.responses.MainResponse;

import java.lang.reflect.Type;

public class RestRecovery {

	public static class Response extends Phone {

		/**
		 * Forwards all seven arguments to Phone unchanged and adds no state.
		 */
		public Response(Long id, String phoneNumber, boolean verified,
				boolean primary, String code, boolean isRecoveryEnabled,
				RecoveryConfirmationStatus recoveryConfirmationStatus) {
			super(id, phoneNumber, verified, primary, code, isRecoveryEnabled,
					recoveryConfirmationStatus);
		}
		
		public static Type getType() {
			Type type = new TypeToken<MainResponse<Response>>() {
			}.getType();
			return type;
		}

	}

	public static class Request extends Data {

		private Long phoneId;
		private String securityQuestion;
		private String securityQuestionAnswer;
		private String verificatonCode;

		/**
		 * All four fields stay null.
		 */
		public Request() {
		}

		public Request(Long phoneId) {
			this.phoneId = phoneId;
		}

		/**
		 * Sets only the question and its answer; phoneId and the verification code stay null.
		 */
		public Request(String securityQuestion, String securityQuestionAnswer) {
			this.securityQuestion = securityQuestion;
			this.securityQuestionAnswer = securityQuestionAnswer;
		}

		/**
		 * Sets phoneId and the verification code; the security question fields stay null.
		 */
		public Request(Long phoneId, String verificatonCode) {
			this.phoneId = phoneId;
			this.verificatonCode = verificatonCode;
		}

		public Long getPhoneId() {
			return phoneId;
		}

		public void setPhoneId(Long phoneId) {
			this.phoneId = phoneId;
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

		public String getVerificatonCode() {
			return verificatonCode;
		}

		public void setVerificatonCode(String verificatonCode) {
			this.verificatonCode = verificatonCode;
		}

	}

}
