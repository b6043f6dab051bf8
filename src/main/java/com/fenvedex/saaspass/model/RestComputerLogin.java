/*
 * Groups the payloads for logging in to computers from the app. Instant-login requests share the
 * Request base, with its session id, RDP desktop flag and client id, and each adds an account, an
 * authenticator or a desktop app key. The remote-login and generic-logger requests extend the
 * request Data directly and carry none of those base fields. The account remote login and the
 * generic logger also name a computer, and the generic logger takes its own session id.
 * CompanyAccountInstantLoginResponse is a reply naming a computer, and its getType gives Gson the
 * MainResponse wrapper type needed to parse it.
 */
package com.fenvedex.saaspass.model;

import com.google.gson.reflect.TypeToken;
import com.fenvedex.saaspass.enums.AccountsType;
import com.fenvedex.saaspass.model.xmpp.requests.Data;
import com.fenvedex.saaspass.model.xmpp.responses.MainResponse;

import java.lang.reflect.Type;

public class RestComputerLogin {

	/**
	 * Shared base for instant logins. isRdpDesktopFlag is an Integer, so it may be null. The three
	 * values can be set only through this constructor or the setters.
	 */
	public static class Request extends Data{
		private String sessionId;
		private Integer isRdpDesktopFlag;
		private Long clientId;

		public Request(String sessionId, Integer isRdpDesktopFlag, Long clientId){
			this.sessionId = sessionId;
			this.isRdpDesktopFlag = isRdpDesktopFlag;
			this.clientId = clientId;
		}

		public String getSessionId() {
			return sessionId;
		}

		public void setSessionId(String sessionId) {
			this.sessionId = sessionId;
		}

		public Integer getIsRdpDesktopFlag() {
			return isRdpDesktopFlag;
		}

		public void setIsRdpDesktopFlag(Integer isRdpDesktopFlag) {
			this.isRdpDesktopFlag = isRdpDesktopFlag;
		}

		public Long getClientId() {
			return clientId;
		}

		public void setClientId(Long clientId) {
			this.clientId = clientId;
		}

	}
	
	public static class ComputerAccountInstantLogin extends Request{
		private Long accountId;
		private String appKey;
		private String password;
		/**
		 * transient, so Java serialization and a default Gson both skip these three fields. They
		 * stay on the client object for isComputerLogin and for the username and loginKey getters.
		 */
		private transient String appType;
		private transient String username;
		private transient String loginKey;

		public ComputerAccountInstantLogin(String sessionId,
										   Integer isRdpDesktopFlag, Long clientId, Long accountId,
										   String appKey, String password, String appType, String username, String loginKey) {
			super(sessionId, isRdpDesktopFlag, clientId);
			this.accountId = accountId;
			this.appKey = appKey;
			this.password = password;
			this.appType = appType;
			this.username = username;
			this.loginKey = loginKey;
		}

		public Long getAccountId() {
			return accountId;
		}

		public void setAccountId(Long accountId) {
			this.accountId = accountId;
		}

		public String getAppKey() {
			return appKey;
		}

		public void setAppKey(String appKey) {
			this.appKey = appKey;
		}

		public String getPassword() {
			return password;
		}

		public void setPassword(String password) {
			this.password = password;
		}

		/**
		 * Checks appType for null first, so an account built without an app type counts as not a
		 * computer login instead of passing null to AccountsType.
		 */
		public boolean isComputerLogin(){
			return appType != null && AccountsType.isComputerLogin(appType);
		}

		public String getUsername() {
			return username;
		}

		public String getLoginKey() {
			return loginKey;
		}
	}

	public static class ComputerAuthenticatorInstantLogin extends Request{

		private Long authenticatorId;
		private String password;
		private String otp;
		private String username;

		/**
		 * Leaves otp and username null. The seven-argument form below sets them, and neither field
		 * has a getter.
		 */
		public ComputerAuthenticatorInstantLogin(String sessionId, Integer isRdpDesktopFlag, Long clientId, Long authenticatorId, String password) {
			super(sessionId, isRdpDesktopFlag, clientId);
			this.authenticatorId = authenticatorId;
			this.password = password;
		}

		public ComputerAuthenticatorInstantLogin(String sessionId, Integer isRdpDesktopFlag, Long clientId,
												 Long authenticatorId, String password, String otp, String username) {
			super(sessionId, isRdpDesktopFlag, clientId);
			this.authenticatorId = authenticatorId;
			this.password = password;
			this.otp = otp;
			this.username = username;
		}

		public Long getAuthenticatorId() {
			return authenticatorId;
		}

		public void setAuthenticatorId(Long authenticatorId) {
			this.authenticatorId = authenticatorId;
		}

		public String getPassword() {
			return password;
		}

		public void setPassword(String password) {
			this.password = password;
		}

	}
	
	public static class ComputerDesktopInstantLogin extends Request{

		private String appKey;
		private String username;

		/**
		 * Leaves username null. The five-argument form below sets it, and username has no getter.
		 */
		public ComputerDesktopInstantLogin(String sessionId, Integer isRdpDesktopFlag, Long clientId,
				   String appKey) {
			super(sessionId, isRdpDesktopFlag, clientId);
			this.appKey = appKey;
		}

		public ComputerDesktopInstantLogin(String sessionId, Integer isRdpDesktopFlag, Long clientId,
				   String appKey, String username) {
			super(sessionId, isRdpDesktopFlag, clientId);
			this.appKey = appKey;
			this.username = username;
		}

		public String getAppKey() {
			return appKey;
		}

		public void setAppKey(String appKey) {
			this.appKey = appKey;
		}
	}

	/**
	 * Extends the request Data rather than Request, so it has no session id, RDP flag or client
	 * id, and it names the computer directly.
	 */
	public static class ComputerAccountRemoteLogin extends Data{

		private Long accountId;
		private String appKey;
		private String password;
		private String computerName;

		public ComputerAccountRemoteLogin(Long accountId, String appKey, String password, String computerName) {
			this.accountId = accountId;
			this.appKey = appKey;
			this.password = password;
			this.computerName = computerName;
		}

		public Long getAccountId() {
			return accountId;
		}
		public void setAccountId(Long accountId) {
			this.accountId = accountId;
		}

		public String getAppKey() {
			return appKey;
		}
		public void setAppKey(String appKey) {
			this.appKey = appKey;
		}

		public String getPassword() {
			return password;
		}
		public void setPassword(String password) {
			this.password = password;
		}

		public String getComputerName() {
			return computerName;
		}
		public void setComputerName(String computerName) {
			this.computerName = computerName;
		}
	}

	/**
	 * Fields are set only by the constructor and have no getters. Unlike the other remote
	 * requests, it carries both a session id and a computer name.
	 */
	public static class CompanyAccountGenericLoggerRequest extends Data{

		private Long accountId;
		private String appKey;
		private String sessionId;
		private String password;
		private String computerName;

		public CompanyAccountGenericLoggerRequest(Long accountId, String appKey, String sessionId, String password, String computerName) {
			this.accountId = accountId;
			this.appKey = appKey;
			this.sessionId = sessionId;
			this.password = password;
			this.computerName = computerName;
		}

	}

	/**
	 * Plain reply object, not a Data subclass. getType wraps it in MainResponse so Gson can fill
	 * computerName from the payload.
	 */
	public static class CompanyAccountInstantLoginResponse{

		private String computerName;

		public CompanyAccountInstantLoginResponse(String computerName) {
			this.computerName = computerName;
		}

		public String getComputerName(){
			return computerName;
		}

		public static Type getType(){
			return new TypeToken<MainResponse<CompanyAccountInstantLoginResponse>>(){}.getType();
		}

	}

	/**
	 * Remote counterpart of the authenticator instant login, carrying only the authenticator id
	 * and password, with no session fields or computer name.
	 */
	public static class ComputerAuthenticatorRemoteLogin extends Data{

		private Long authenticatorId;
		private String password;

		public ComputerAuthenticatorRemoteLogin(Long authenticatorId, String password) {
			this.authenticatorId = authenticatorId;
			this.password = password;
		}

		public Long getAuthenticatorId() {
			return authenticatorId;
		}
		public void setAuthenticatorId(Long authenticatorId) {
			this.authenticatorId = authenticatorId;
		}

		public String getPassword() {
			return password;
		}

		public void setPassword(String password) {
			this.password = password;
		}
	}
}
