/*
 * Collects the payloads for managing a user's devices. They cover checking a device with two
 * one-time passwords, cloning, adding from an old SAASPASS id, deleting, listing and synchronizing
 * by revision. Requests extend the request Data base, and most turn themselves into JSON with Gson
 * under their field names. The clone and list responses extend the response Data base and provide
 * a getType that wraps them in MainResponse so Gson can parse them.
 */
package com.fenvedex.saaspass.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvedex.saaspass.model.xmpp.requests.Data;
import com.fenvedex.saaspass.model.xmpp.responses.MainResponse;

import java.lang.reflect.Type;
import java.util.List;

public class RestManageDevices {
	public static class ManageDeviceRequest extends Data {
		private String deviceID;
		private String otp1;
		private String otp2;

		/**
		 * The two codes otp1 and otp2 are stored as given; this class has no JSON helper of its
		 * own.
		 */
		public ManageDeviceRequest(String deviceID, String otp1,String otp2) {
			this.deviceID = deviceID;
			this.otp1 = otp1;
            this.otp2 = otp2;
		}

		public String getDeviceID() {
			return deviceID;
		}

		public void setDeviceID(String deviceID) {
			this.deviceID = deviceID;
		}

		public String getOtp1() {
			return otp1;
		}

		public void setOtp1(String otp1) {
			this.otp1 = otp1;
		}

        public String getOtp2() {
            return otp2;
        }

        public void setOtp2(String otp2) {
            this.otp2 = otp2;
        }
	}

    /**
     * Passes itself as the type argument of the response Data base; getType below gives Gson
     * MainResponse<ResponseClone>, so the payload is read back as this class.
     */
    public static class ResponseClone extends com.fenvedex.saaspass.model.xmpp.responses.Data<ResponseClone>{
        private String cloneCode;
        private String qrCodeImage;

        public ResponseClone(String cloneCode, String qrCodeImage) {
            this.cloneCode = cloneCode;
            this.qrCodeImage = qrCodeImage;
        }

        public void setCloneCode(String cloneCode) {
            this.cloneCode = cloneCode;
        }

        public String getCloneCode() {
            return cloneCode;
        }

        public String getQrCodeImage() {
            return qrCodeImage;
        }

        public void setQrCodeImage(String qrCodeImage) {
            this.qrCodeImage = qrCodeImage;
        }
        public String getJsonString() {
            return new Gson().toJson(this);
        }

        public static java.lang.reflect.Type getType() {
            return new TypeToken<MainResponse<ResponseClone>>() {
            }.getType();
        }

    }
    /**
     * Carries the previous SAASPASS id and a one-time password; super() runs the Data base
     * constructor before the fields are set.
     */
    public static class RequestAdd extends Data {

        private String spOldSaaspassId;

        private String spOtp;

        public RequestAdd(String spOldSaaspassId, String spOtp) {
            super();

            this.spOldSaaspassId = spOldSaaspassId;
            this.spOtp = spOtp;
        }

        public String getSpOldSaaspassId() {
            return spOldSaaspassId;
        }

        public void setSpOldSaaspassId(String spOldSaaspassId) {
            this.spOldSaaspassId = spOldSaaspassId;
        }

        public String getSpOtp() {
            return spOtp;
        }

        public void setSpOtp(String spOtp) {
            this.spOtp = spOtp;
        }

        public String getJsonString() {

            return new Gson().toJson(this);
        }

    }
	public static class RequestDelete extends Data {
		private String deviceID;

		public RequestDelete(String deviceID) {
			this.deviceID = deviceID;
		}

		public String getDeviceID() {
			return deviceID;
		}

		public void setDeviceID(String deviceID) {
			this.deviceID = deviceID;
		}

        public String getJsonString() {
            return new Gson().toJson(this);
        }
	}

	/**
	 * Unlike ResponseClone, this extends the response Data base without a type argument. The
	 * device list is kept as the very List passed in or set, with no copy.
	 */
	public static class ResponseGet extends com.fenvedex.saaspass.model.xmpp.responses.Data {
        private List<UserDevice> userDevices;

        public ResponseGet(List<UserDevice> userDevices) {

            this.userDevices = userDevices;
        }

        public List<UserDevice> getUserDevices() {
            return userDevices;
        }

        public void setUserDevices(List<UserDevice> userDevices) {
            this.userDevices = userDevices;
        }

        public String getJsonString() {
            return new Gson().toJson(this);
        }

        public static java.lang.reflect.Type getType() {
            return new TypeToken<MainResponse<ResponseGet>>() {
            }.getType();
        }

	}

	/**
	 * Sends the revision the client already knows; there is no JSON helper here.
	 */
	public static class RequestSynchronizer extends Data {

        private Long knownRevision;

        public RequestSynchronizer(Long knownRevision) {

            this.knownRevision = knownRevision;
        }

        public Long getKnownRevision() {
            return knownRevision;
        }

        public void setKnownRevision(Long knownRevision) {
            this.knownRevision = knownRevision;
        }


	}
}
