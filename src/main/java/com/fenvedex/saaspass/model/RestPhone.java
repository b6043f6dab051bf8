/*
 * Defines the phone number payloads: adding, deleting, verifying by code, resending a code and
 * setting a phone up for recovery. Request classes extend the request Data base and write their
 * fields as JSON through Gson. Two response classes extend Phone and pass their seven constructor
 * values straight to it, adding a getType that names the MainResponse wrapper Gson needs to parse
 * them. Some requests name a phone by phoneId, one by the number text phoneNo, and two embed a
 * whole Phone object.
 */
package com.fenvedex.saaspass.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvedex.saaspass.enums.RecoveryConfirmationStatus;
import com.fenvedex.saaspass.model.xmpp.requests.Data;
import com.fenvedex.saaspass.model.xmpp.responses.MainResponse;

import java.lang.reflect.Type;

public class RestPhone {
	/**
	 * Asks for the code to be sent again to the phone with this phoneId.
	 */
	public static class RequestResend extends Data {

		private Long phoneId;

		public RequestResend(Long phoneId) {
			this.phoneId = phoneId;
		}

        public Long getPhoneId() {
            return phoneId;
        }

        public void setPhoneId(Long phoneId) {
            this.phoneId = phoneId;
        }

        public String getJsonString() {
            return new Gson().toJson(this);
        }

	}
    /**
     * Adds no state to Phone, so its JSON is exactly Phone's fields.
     */
    public static class ResponseRecovery extends Phone {

        public ResponseRecovery(Long phoneId, String phoneNo, boolean verified, boolean primary, String label, boolean enabled, RecoveryConfirmationStatus status) {
            super(phoneId, phoneNo, verified, primary, label, enabled, status);
        }

        public static Type getType() {
            return new TypeToken<MainResponse<ResponseRecovery>>() {
            }.getType();
        }

    }

    /**
     * Gson writes the Phone as a nested JSON object under the key phone, next to verificationCode.
     */
    public static class RequestCodeVerification extends Data {

        private Phone phone;

        private String verificationCode;

        public RequestCodeVerification(Phone phone, String verificationCode) {
            this.phone = phone;
            this.verificationCode = verificationCode;
        }

        public Phone getPhone() {
            return phone;
        }

        public void setPhone(Phone phone) {
            this.phone = phone;
        }

        public String getVerificationCode() {
            return verificationCode;
        }

        public void setVerificationCode(String verificationCode) {
            this.verificationCode = verificationCode;
        }

        public String getJsonString() {
            return new Gson().toJson(this);
        }

    }

    /**
     * Recovery setup request: action is passed through as an Integer, and the security question
     * pair and the immediate SMS flag are optional extras.
     */
    public static class RequestRecovery extends Data {

        private Phone phone;

        private Integer action;

        private String securityQuestion;

        private String securityQuestionAnswer;

        private boolean sendRecoverySmsImmediately;

        public RequestRecovery(Phone phone, Integer action, String securityQuestion, String securityQuestionAnswer, boolean sendRecoverySmsImmediately) {
            this.phone = phone;
            this.action = action;
            this.securityQuestion = securityQuestion;
            this.securityQuestionAnswer = securityQuestionAnswer;
            this.sendRecoverySmsImmediately = sendRecoverySmsImmediately;
        }

        /**
         * Leaves securityQuestion and securityQuestionAnswer null, which Gson omits.
         * sendRecoverySmsImmediately is a primitive boolean, so it stays false and is still
         * written.
         */
        public RequestRecovery(Phone phone, Integer action) {
            super();

            this.phone = phone;
            this.action = action;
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

        public boolean isSendRecoverySmsImmediately() {
            return sendRecoverySmsImmediately;
        }

        public void setSendRecoverySmsImmediately(boolean sendRecoverySmsImmediately) {
            this.sendRecoverySmsImmediately = sendRecoverySmsImmediately;
        }

        public Phone getPhone() {
            return phone;
        }

        public void setPhone(Phone phone) {
            this.phone = phone;
        }

        public Integer getAction() {
            return action;
        }

        public void setAction(Integer action) {
            this.action = action;
        }

        public String getJsonString() {
            return new Gson().toJson(this);
        }

    }

	/**
	 * Verifies a code against a phone number given as text, whereas RequestVerify below uses a
	 * numeric phoneId.
	 */
	public static class RequestVerifySms extends Data {

		private String phoneNo;

		private String verificationCode;

		public RequestVerifySms(String phoneNo, String verificationCode) {
			this.phoneNo = phoneNo;
			this.verificationCode = verificationCode;
		}

		public String getPhoneNo() {
			return phoneNo;
		}

		public void setPhoneNo(String phoneNo) {
			this.phoneNo = phoneNo;
		}

		public String getVerificationCode() {
			return verificationCode;
		}

		public void setVerificationCode(String verificationCode) {
			this.verificationCode = verificationCode;
		}

        public String getJsonString() {
            return new Gson().toJson(this);
        }
    }

	public static class RequestVerify extends Data {

		private Long phoneId;

		private String verificationCode;

		public RequestVerify(Long phoneId, String verificationCode) {
			this.phoneId = phoneId;
			this.verificationCode = verificationCode;
		}

        public Long getPhoneId() {
            return phoneId;
        }

        public void setPhoneId(Long phoneId) {
            this.phoneId = phoneId;
        }

        public String getVerificationCode() {
            return verificationCode;
        }

        public void setVerificationCode(String verificationCode) {
            this.verificationCode = verificationCode;
        }

        public String getJsonString() {
            return new Gson().toJson(this);
        }
	}

	/**
	 * Same seven-value constructor shape as ResponseRecovery.
	 */
	public static class ResponseAdd extends Phone {

        public ResponseAdd(Long phoneId, String phoneNo, boolean verified, boolean primary, String label,
                           boolean enabled, RecoveryConfirmationStatus status) {
            super(phoneId, phoneNo, verified, primary, label, enabled, status);
        }

        /**
         * Overrides Phone's own getJsonString; Gson still includes the inherited Phone fields
         * because it walks the class hierarchy.
         */
        @Override
		public String getJsonString() {
			return new Gson().toJson(this);
		}
		public static java.lang.reflect.Type getType() {
			return new TypeToken<MainResponse<ResponseAdd>>() {
			}.getType();
		}

	}

	/**
	 * Sends only the new number, under the key phoneNo.
	 */
	public static class RequestAdd extends Data {
		private String phoneNo;

		public RequestAdd(String phoneNo) {
			this.phoneNo = phoneNo;
		}

		public String getPhoneNo() {
			return phoneNo;
		}

		public void setPhoneNo(String phoneNo) {
			this.phoneNo = phoneNo;
		}

		public String getJsonString() {
			return new Gson().toJson(this);
		}
	}

	/**
	 * Deletes by phoneId rather than by number.
	 */
	public static class RequestDelete extends Data {
		private Long phoneId;

		public RequestDelete(Long phoneId) {
			this.phoneId = phoneId;
		}

		public Long getPhoneId() {
			return phoneId;
		}

		public void setPhoneId(Long phoneId) {
			this.phoneId = phoneId;
		}

		public String getJsonString() {
			return new Gson().toJson(this);
		}
	}
}
