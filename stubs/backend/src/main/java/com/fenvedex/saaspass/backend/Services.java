/*
 * Stand-in for the app's backend (see Backend): answers the JSON body of each chat message the app sends
 * (README, "Protocol") from the state it keeps per client and per user (devices, authenticators, profiles,
 * e-mails, phones, recovery settings, locker notes, revisions, the sessions and computers logged in to), with a
 * result and the data the app's handler for that service reads; a service it does not know gets a failure.
 * Creates, edits and deletes append to the user's revision log; every answer carries the revisions the client
 * does not know yet (from device.knownRevision) and data.revision.
 */
package com.fenvedex.saaspass.backend;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

class Services {

	/** The error codes of the app's enums/ResponseCodes that the stand-in answers with. */
	static final int INVALID_OTP = 101501;
	static final int DEVICE_NOT_VALID = 101502;
	static final int RECOVERY_NOT_VALID = 101503;
	static final int INCORRECT_RECOVERY = 101504;
	/** The app keys of the backend's own web site and of its desktop app (the computer-login connector). */
	static final String WEB_APP_KEY = "saaspass-web";
	static final String DESKTOP_APP_KEY = "DSKTPAPPLICATION";

	/** One app install, known by the client id handed out at initializer. */
	static class Client {
		String clientId;
		User user;
		String deviceId;
		boolean invalid;
		String pushToken;
	}

	/** One SAASPASS id with everything the app keeps of it; entities are kept as the JSON the app reads. */
	static class User {
		String saaspassId;
		long revision;
		final List<JsonObject> log = new ArrayList<>();
		final Map<String, JsonObject> devices = new LinkedHashMap<>();
		final Map<Long, JsonObject> authenticators = new LinkedHashMap<>();
		final Map<Long, JsonObject> emails = new LinkedHashMap<>();
		final Map<Long, JsonObject> phones = new LinkedHashMap<>();
		final Map<Long, JsonObject> profiles = new LinkedHashMap<>();
		final Map<Long, JsonObject> notes = new LinkedHashMap<>();
		/** Company applications and computer logins, which the backend's admin side creates (Backend.addAccount). */
		final Map<Long, JsonObject> accounts = new LinkedHashMap<>();
		/** Accounts a company shares with the user, which the backend's admin side creates (Backend.addSharedAccount). */
		final Map<Long, JsonObject> sharedAccounts = new LinkedHashMap<>();
		/** Computers paired with one of the user's devices over Bluetooth (Backend.pairComputer), by computer client id. */
		final Map<Long, JsonObject> pairings = new LinkedHashMap<>();
		final Map<String, String> passwords = new HashMap<>();
		final JsonArray newsFeeds = new JsonArray();
		final Map<String, Boolean> pushLogins = new HashMap<>();
		final JsonObject recovery = new JsonObject();
		/** The sessions of web sites and computers the user logged in to or registered with, by session id: with what. */
		final Map<String, JsonObject> sessions = new HashMap<>();
		/** The computers the user unlocked or locked from the phone, by computer name: "unlocked" or "locked". */
		final Map<String, String> computers = new HashMap<>();
		/** The invalid calls of other apps the user's devices reported (customMobileAppInvalidCallReporter). */
		final JsonArray invalidCalls = new JsonArray();
		boolean keepLockerOnServer;
		String cloneCode;
		String masterDeviceId;
	}

	/** A device recovery started for a phone number: the code sent, and whether it was entered right. */
	static class Recovery {
		User user;
		String code;
		boolean codeVerified;
	}

	/** An answer with result.success false, the code the app reacts to (0: none) and a message. */
	static class Failure extends RuntimeException {
		final int code;

		Failure(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	private interface Handler {
		JsonObject answer(Client client, JsonObject data);
	}

	private final Backend backend;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, Client> clients = new HashMap<>();
	private final Map<String, User> users = new HashMap<>();
	private final Map<String, Recovery> recoveries = new HashMap<>();
	private final Map<String, String> smsCodes = new HashMap<>();
	private final Map<Long, String> phoneCodes = new HashMap<>();
	private final Map<String, Handler> handlers = new HashMap<>();
	/** Details of public services the catalog's admin side set (Backend.addPublicService), by authName. */
	private final Map<String, JsonObject> publicServiceDetails = new HashMap<>();
	/** The service catalog (resource service-catalog.json): the entries the app's chooser lists, with each one's sign-in details. */
	private final JsonArray catalog = JsonParser.parseReader(new java.io.InputStreamReader(
			Services.class.getResourceAsStream("/service-catalog.json"), java.nio.charset.StandardCharsets.UTF_8)).getAsJsonArray();
	/** The companies registered (companyManualRegistrator), by their e-mail address. */
	private final Map<String, JsonObject> companies = new HashMap<>();
	/** Every request body received, in order (Backend.requests). */
	private final List<JsonObject> received = new ArrayList<>();
	private CertificateAuthority authority;
	private JsonObject update;
	private long ids = 1000;
	private boolean changed;
	private Client current;

	Services(Backend backend) {
		this.backend = backend;
		// first run and launches
		handlers.put("initializer", (client, data) -> object("clientId", client.clientId));
		handlers.put("certificateSigner", (client, data) -> certificate(str(data, "csr")));
		handlers.put("certificateSignerUpdate", (client, data) -> certificate(str(data, "csur")));
		handlers.put("deviceActivator", (client, data) -> activate(client, newUser(), data));
		handlers.put("activatorWithCloneCode", this::activateWithCloneCode);
		handlers.put("appLauncher", (client, data) -> new JsonObject());
		handlers.put("synchronizer", (client, data) -> new JsonObject());
		handlers.put("getAllUserDataHandler", (client, data) -> new JsonObject());
		handlers.put("versionDataUpgrader", (client, data) -> new JsonObject());
		// device recovery and cloning
		handlers.put("startRecoveryProcess", (client, data) -> startRecovery(str(data, "phoneNumber")));
		handlers.put("startRecoveryVerificationCodeResender", (client, data) -> startRecovery(str(data, "phoneNumber")));
		handlers.put("recoveryWithVerificationCode", this::recover);
		handlers.put("recoveryWithRecoveryAnswer", this::recover);
		handlers.put("cloningCodeGenerator", (client, data) -> {
			user(client).cloneCode = digits(6);
			return object("cloneCode", user(client).cloneCode, "qrCodeImage", qrCode(user(client).cloneCode + ";" + user(client).saaspassId));
		});
		// devices
		handlers.put("deviceManagementGetAll", (client, data) -> {
			JsonObject answer = new JsonObject();
			answer.add("userDevices", values(user(client).devices));
			return answer;
		});
		handlers.put("deviceManagementRemover", (client, data) -> {
			JsonObject device = find(user(client).devices, str(data, "deviceID"), "device");
			user(client).devices.remove(str(data, "deviceID"));
			change(user(client), "delete", "device", device);
			return new JsonObject();
		});
		handlers.put("deviceManagementMasterDeviceSetter", (client, data) -> {
			user(client).masterDeviceId = find(user(client).devices, str(data, "deviceId"), "device").get("deviceID").getAsString();
			return new JsonObject();
		});
		handlers.put("deviceManagePushLogin", (client, data) -> {
			JsonObject device = find(user(client).devices, str(data, "deviceId"), "device");
			device.add("allowPushNotification", data.get("allowPushLogin"));
			change(user(client), "update", "device", device);
			return new JsonObject();
		});
		// authenticators and login items
		handlers.put("authenticatorCreator", this::addAuthenticator);
		handlers.put("authenticatorEditor", this::editAuthenticator);
		handlers.put("authenticatorRemover", (client, data) -> {
			JsonObject authenticator = find(user(client).authenticators, lng(data, "accId"), "authenticator");
			user(client).authenticators.remove(lng(data, "accId"));
			change(user(client), "delete", "authenticator", authenticator);
			return new JsonObject();
		});
		handlers.put("authenticatorValidator", (client, data) -> new JsonObject());
		handlers.put("publicUserAccountManagePassword", (client, data) -> {
			user(client).passwords.put(str(data, "puaId"), str(data, "password"));
			return new JsonObject();
		});
		handlers.put("serviceAccountPasswordRetriever", (client, data) ->
				object("password", user(client).passwords.computeIfAbsent(str(data, "serviceAccountId"), id -> base64(12))));
		handlers.put("publicServicesGetter", this::publicServices);
		// e-mails
		handlers.put("emailCreator", (client, data) -> {
			JsonObject email = object("emailAddress", str(data, "email"));
			email.addProperty("id", ++ids);
			email.addProperty("allowDelete", true);
			email.addProperty("verified", false);
			user(client).emails.put(ids, email);
			change(user(client), "create", "email", email);
			JsonObject answer = object("email", str(data, "email"));
			answer.addProperty("id", ids);
			answer.addProperty("allowDelete", true);
			answer.addProperty("verified", false);
			return answer;
		});
		// Both handlers only echo the address and send no mail, whereas the backend mails the
		// verification link; here the address stays unverified until a test calls verifyEmail.
		handlers.put("emailVerificationLinkResender", (client, data) -> object("email", find(user(client).emails, lng(data, "emailId"), "e-mail").get("emailAddress").getAsString()));
		handlers.put("saasPassIdEmailSender", (client, data) -> object("email", find(user(client).emails, lng(data, "emailId"), "e-mail").get("emailAddress").getAsString()));
		handlers.put("emailRemover", (client, data) -> {
			JsonObject email = find(user(client).emails, lng(data, "emailId"), "e-mail");
			user(client).emails.remove(lng(data, "emailId"));
			change(user(client), "delete", "email", email);
			return new JsonObject();
		});
		// phones and recovery settings
		handlers.put("phoneNumberCreator", (client, data) -> {
			JsonObject phone = object("phoneNumber", str(data, "phoneNo"));
			phone.addProperty("id", ++ids);
			phone.addProperty("allowDelete", true);
			phone.addProperty("verified", false);
			phone.addProperty("usedForRecovery", false);
			phone.addProperty("confirmationStatus", 1);
			user(client).phones.put(ids, phone);
			sendCode(phone);
			change(user(client), "create", "phone", phone);
			return phone.deepCopy();
		});
		handlers.put("phoneNumberVerificator", (client, data) -> {
			JsonObject phone = data.has("phoneId") ? find(user(client).phones, lng(data, "phoneId"), "phone") : phoneByNumber(user(client), str(data, "phoneNo"));
			checkCode(phone, str(data, "verificationCode"));
			if (phone.get("confirmationStatus").getAsInt() == 3) {
				// the link of the SMS sent for a recovery setup confirms the number as the recovery number
				return confirmRecovery(user(client), phone);
			}
			phone.addProperty("verified", true);
			phone.addProperty("confirmationStatus", 0);
			change(user(client), "update", "phone", phone);
			return phone.deepCopy();
		});
		handlers.put("phoneNumberCodeResender", (client, data) -> sendCode(find(user(client).phones, lng(data, "phoneId"), "phone")));
		handlers.put("recoveryVerificationCodeResender", (client, data) -> sendCode(find(user(client).phones, lng(data, "phoneId"), "phone")));
		handlers.put("phoneNumberRemover", (client, data) -> {
			JsonObject phone = find(user(client).phones, lng(data, "phoneId"), "phone");
			user(client).phones.remove(lng(data, "phoneId"));
			change(user(client), "delete", "phone", phone);
			return phone.deepCopy();
		});
		handlers.put("setupRecovery", (client, data) -> {
			JsonObject phone = find(user(client).phones, lng(data, "phoneId"), "phone");
			phone.addProperty("confirmationStatus", 3);
			sendCode(phone);
			change(user(client), "update", "phone", phone);
			return phone.deepCopy();
		});
		handlers.put("setupRecoveryVerificator", (client, data) -> {
			User user = user(client);
			JsonObject phone = find(user.phones, lng(data, "phoneId"), "phone");
			checkCode(phone, str(data, "verificatonCode"));
			return confirmRecovery(user, phone);
		});
		handlers.put("cancelSetupRecovery", (client, data) -> {
			for (JsonObject phone : user(client).phones.values()) {
				if (phone.get("confirmationStatus").getAsInt() != 0) {
					phone.addProperty("confirmationStatus", 0);
					change(user(client), "update", "phone", phone);
					return phone.deepCopy();
				}
			}
			return new JsonObject();
		});
		handlers.put("recoveryRemover", (client, data) -> {
			for (JsonObject phone : user(client).phones.values()) {
				if (phone.get("usedForRecovery").getAsBoolean()) {
					phone.addProperty("usedForRecovery", false);
					change(user(client), "update", "phone", phone);
				}
			}
			return new JsonObject();
		});
		handlers.put("turnOfRecovery", (client, data) -> recovery(client, "recoveryTurnedOff", true));
		handlers.put("recoveryReminderStateEditor", (client, data) ->
				recovery(client, "recoveryReminder", !user(client).recovery.get("recoveryReminder").getAsBoolean()));
		handlers.put("sendSmsImmediately", (client, data) ->
				recovery(client, "sendRecoverySmsImmediately", !user(client).recovery.get("sendRecoverySmsImmediately").getAsBoolean()));
		handlers.put("securityQuestionAndAnswerSetter", (client, data) -> {
			user(client).recovery.addProperty("securityQuestion", str(data, "securityQuestion"));
			return recovery(client, "securityQuestionAnswer", str(data, "securityQuestionAnswer"));
		});
		handlers.put("securityQuestionRemover", (client, data) -> {
			user(client).recovery.addProperty("securityQuestion", "");
			return recovery(client, "securityQuestionAnswer", "");
		});
		// profiles
		handlers.put("registrationProfileCreator", (client, data) ->
				saveProfile(client, newProfile(client, "USER", str(data, "profileName"), lng(data, "emailId")), "create"));
		handlers.put("registrationProfileEditor", (client, data) -> {
			JsonObject profile = find(user(client).profiles, lng(data, "profileId"), "profile");
			profile.addProperty("profilename", str(data, "profileName"));
			setEmail(client, profile, lng(data, "emailId"));
			return saveProfile(client, profile, "update");
		});
		handlers.put("registrationProfileRemover", (client, data) -> {
			JsonObject profile = find(user(client).profiles, lng(data, "profileId"), "profile");
			user(client).profiles.remove(lng(data, "profileId"));
			change(user(client), "delete", "profile", profile);
			return object("profileId", lng(data, "profileId"));
		});
		handlers.put("userProfileDefaultSetter", (client, data) -> {
			JsonObject profile = find(user(client).profiles, lng(data, "profileid"), "profile");
			for (JsonObject other : user(client).profiles.values()) {
				if (other != profile && other.get("isdefault").getAsBoolean()) {
					other.addProperty("isdefault", false);
					change(user(client), "update", "profile", other);
				}
			}
			profile.add("isdefault", data.get("setdefault"));
			return saveProfile(client, profile, "update");
		});
		handlers.put("copyProfileCreator", (client, data) -> {
			JsonObject copy = find(user(client).profiles, lng(data, "profileId"), "profile").deepCopy();
			copy.addProperty("profileid", ++ids);
			copy.addProperty("isdefault", false);
			// the copy is the user's own profile, whatever the original was (e.g. imported from Facebook)
			copy.addProperty("type", "USER");
			user(client).profiles.put(ids, copy);
			return saveProfile(client, copy, "create");
		});
		handlers.put("importFacebookProfileCreator", this::facebookProfile);
		handlers.put("userProfileBasicDataEditor", (client, data) -> {
			JsonObject profile = find(user(client).profiles, lng(data, "registrationProfileID"), "profile");
			profile.add("basicinfo", data.deepCopy());
			return saveProfile(client, profile, "update");
		});
		handlers.put("userProfileExtendedDataEditor", (client, data) -> {
			JsonObject profile = find(user(client).profiles, lng(data, "registrationProfileID"), "profile");
			JsonObject extended = data.deepCopy();
			JsonObject phone = lng(data, "phonenumberid") == null ? null : user(client).phones.get(lng(data, "phonenumberid"));
			extended.add("phonenumber", phone == null ? null : phone.get("phoneNumber"));
			profile.add("extendedinfo", extended);
			return saveProfile(client, profile, "update");
		});
		// locker
		handlers.put("lockerSettingsEditor", (client, data) -> {
			User user = user(client);
			user.keepLockerOnServer = data.get("keepLockerOnServer").getAsBoolean();
			if (!user.keepLockerOnServer) {
				user.notes.clear();
			}
			change(user, "update", "locker", object("keepLockerOnServer", user.keepLockerOnServer));
			return new JsonObject();
		});
		handlers.put("notesSync", (client, data) -> {
			User user = user(client);
			user.keepLockerOnServer = data.get("keepLockerOnServer").getAsBoolean();
			change(user, "update", "locker", object("keepLockerOnServer", user.keepLockerOnServer));
			if (user.keepLockerOnServer && data.has("lockerData")) {
				for (JsonElement element : data.getAsJsonArray("lockerData")) {
					saveNote(user, element.getAsJsonObject().deepCopy(), "create");
				}
			}
			return new JsonObject();
		});
		handlers.put("noteCreator", (client, data) -> saveNote(user(client), data.deepCopy(), "create"));
		handlers.put("noteEditor", (client, data) -> {
			find(user(client).notes, lng(data, "id"), "note");
			return saveNote(user(client), data.deepCopy(), "update");
		});
		handlers.put("noteRemover", (client, data) -> {
			JsonObject note = find(user(client).notes, lng(data, "id"), "note");
			user(client).notes.remove(lng(data, "id"));
			change(user(client), "delete", "note", note);
			return new JsonObject();
		});
		// push notifications and news
		handlers.put("pairedDeviceRemover", (client, data) -> {
			User user = user(client);
			JsonObject pairing = find(user.pairings, lng(data, "computerClientId"), "paired computer");
			user.pairings.remove(lng(data, "computerClientId"));
			change(user, "delete", "pairing", pairing);
			return new JsonObject();
		});
		handlers.put("pushNotificationRegistration", (client, data) -> {
			client.pushToken = str(data, "newPushNotificationTokenId");
			return new JsonObject();
		});
		handlers.put("pushNotificationNewsFeeds", (client, data) -> {
			JsonObject answer = new JsonObject();
			answer.add("newsFeeds", user(client).newsFeeds.deepCopy());
			return answer;
		});
		handlers.put("pushNotificationDetailMessage", (client, data) -> {
			for (JsonElement news : user(client).newsFeeds) {
				if (news.getAsJsonObject().get("id").getAsLong() == lng(data, "detailMessageId")) {
					JsonObject answer = object("detailMessage", news.getAsJsonObject().get("bContent").getAsString());
					answer.addProperty("detailMessageId", lng(data, "detailMessageId"));
					answer.addProperty("createdOn", news.getAsJsonObject().get("createdOn").getAsString());
					return answer;
				}
			}
			throw new Failure(0, "No such message");
		});
		// push login: the answer of the user to a login request, kept by tracker id
		handlers.put("pushLoginApproval", (client, data) -> {
			user(client).pushLogins.put(str(data, "trackerId"), data.get("approveLogin").getAsBoolean());
			return new JsonObject();
		});
		// company applications and computer logins (Backend.addAccount): passwords kept on the server, auto-login
		handlers.put("transferPasswordService", (client, data) -> {
			for (JsonElement entry : data.has("accounts") ? data.getAsJsonArray("accounts") : new JsonArray()) {
				JsonObject account = user(client).accounts.get(lng(entry.getAsJsonObject(), "accId"));
				if (account != null) {
					account.add("password", entry.getAsJsonObject().get("password"));
				}
			}
			return new JsonObject();
		});
		handlers.put("computerManageAutoLogin", (client, data) -> {
			// type 1: a company computer login (an account); 2: the user's own computer login (an authenticator)
			boolean company = lng(data, "type") == 1;
			JsonObject entity = find(company ? user(client).accounts : user(client).authenticators, lng(data, "accountId"), "computer login");
			entity.add("allowAutoLogin", data.get("allowAutoLogin"));
			change(user(client), "update", company ? "account" : "authenticator", entity);
			return new JsonObject();
		});
		// logins the backend forwards to other parties; the app reads nothing back but these
		// the name of the computer logged in to (the request does not carry it): the computer paired under the code's
		// client id, else the account's computer, else the client id
		handlers.put("computerAccountInstantLogger", (client, data) -> {
			JsonObject pairing = data.has("clientId") ? user(client).pairings.get(lng(data, "clientId")) : null;
			JsonObject account = user(client).accounts.get(lng(data, "accountId"));
			String name = pairing != null ? str(pairing, "computerName") : account != null ? str(account, "computerName") : null;
			return object("computerName", name != null ? name : String.valueOf(lng(data, "clientId")));
		});
		handlers.put("customMobileAppAuthenticator", (client, data) ->
				object("username", user(client).saaspassId, "trackerId", base64(12)));
		// the mobile app the company registered for the account (its key hashes and package, "hash;;hash&&package")
		handlers.put("customMobileAppInitializer", (client, data) -> {
			JsonObject account = user(client).accounts.get(lng(data, "accountId"));
			String callInfo = account != null && str(account, "mobileAppCallInfo") != null ? str(account, "mobileAppCallInfo") : base64(20);
			return object("username", user(client).saaspassId, "trackerId", base64(12), "mobileAppCallInfo", callInfo);
		});
		handlers.put("customMobileAppInvalidCallReporter", (client, data) -> {
			user(client).invalidCalls.add(data.deepCopy());
			return new JsonObject();
		});
		// logins and registrations the backend forwards to the web site or computer waiting for them: the ids the request
		// names must be the user's; the outcome is kept by session id (User.sessions) or computer name (User.computers)
		handlers.put("webInstantLogger", (client, data) -> {
			// the backend's own web site logs in with the user's ID; a verification code (#V#...) may be one of a company application
			if (!WEB_APP_KEY.equals(str(data, "appKey"))) {
				account(user(client), null, str(data, "appKey"));
			}
			return logIn(user(client), str(data, "uuid"), object("appKey", str(data, "appKey"), "username", user(client).saaspassId));
		});
		handlers.put("companyAccountsInstantLogger", (client, data) -> {
			JsonObject account = account(user(client), lng(data, "accountId"), str(data, "appKey"));
			return logIn(user(client), str(data, "sessionId"), object("accountId", lng(data, "accountId"), "username", str(account, "username"),
					"computerName", str(data, "computerName")));
		});
		handlers.put("instantRegistrator", (client, data) -> {
			find(user(client).profiles, lng(data, "registrationProfileId"), "profile");
			return logIn(user(client), str(data, "uuid"), object("appKey", str(data, "appKey"), "registrationProfileId", lng(data, "registrationProfileId")));
		});
		handlers.put("computerDesktopInstantLogger", (client, data) -> {
			if (!DESKTOP_APP_KEY.equals(str(data, "appKey"))) {
				throw new Failure(0, "There is no such application.");
			}
			return logIn(user(client), str(data, "sessionId"), object("clientId", lng(data, "clientId"), "username", user(client).saaspassId));
		});
		handlers.put("computerAuthenticatorInstantLogger", (client, data) -> {
			JsonObject login = computerLogin(user(client), lng(data, "authenticatorId"));
			user(client).computers.put(str(login, "computerName"), "unlocked");
			return logIn(user(client), str(data, "sessionId"), object("authenticatorId", lng(data, "authenticatorId"), "username", str(login, "username")));
		});
		handlers.put("computerAuthenticatorRemoteLogger", (client, data) -> {
			user(client).computers.put(str(computerLogin(user(client), lng(data, "authenticatorId")), "computerName"), "unlocked");
			return new JsonObject();
		});
		handlers.put("computerAuthenticatorRemoteLock", (client, data) -> {
			user(client).computers.put(str(computerLogin(user(client), lng(data, "authenticatorId")), "computerName"), "locked");
			return new JsonObject();
		});
		handlers.put("computerAccountRemoteLogger", (client, data) -> {
			account(user(client), lng(data, "accountId"), str(data, "appKey"));
			user(client).computers.put(str(data, "computerName"), "unlocked");
			return new JsonObject();
		});
		handlers.put("computerAccountRemoteLock", (client, data) -> {
			account(user(client), lng(data, "accountId"), str(data, "appKey"));
			user(client).computers.put(str(data, "computerName"), "locked");
			return new JsonObject();
		});
		// a company registered by hand (its e-mail address and name), which the company then verifies by mail
		handlers.put("companyManualRegistrator", (client, data) -> {
			String email = str(data, "username") == null ? "" : str(data, "username").trim().toLowerCase();
			if (companies.containsKey(email)) {
				throw new Failure(0, "A company with this e-mail address is already registered.");
			}
			companies.put(email, object("email", email, "companyName", str(data, "uid"), "saaspassId", user(client).saaspassId));
			return new JsonObject();
		});
	}

	/** The answer to one request body, or null for a body that is not a request of the app. */
	String answer(XmppSession session, String body) {
		String answer;
		String node = null;
		long revision = 0;
		synchronized (this) {
			changed = false;
			current = null;
			answer = answerLocked(session, body);
			if (changed && current != null && current.user != null) {
				node = current.user.saaspassId;
				revision = current.user.revision;
			}
		}
		if (node != null) {
			// the user's other devices learn of the change through their pubsub node, as from the backend
			backend.publish(node, "<notification xmlns='http://www.saaspass.com/notifications'><clientId/><revision>"
					+ revision + "</revision><timestamp>" + System.currentTimeMillis() + "</timestamp></notification>", session);
		}
		return answer;
	}

	private String answerLocked(XmppSession session, String body) {
		JsonObject request;
		try {
			request = JsonParser.parseString(body).getAsJsonObject();
		} catch (RuntimeException e) {
			return null;
		}
		String service = str(request, "service") == null ? "" : str(request, "service");
		JsonObject data = request.has("data") && request.get("data").isJsonObject() ? request.getAsJsonObject("data") : new JsonObject();
		JsonObject auth = request.has("auth") && request.get("auth").isJsonObject() ? request.getAsJsonObject("auth") : new JsonObject();
		if (Boolean.getBoolean("backend.debug")) System.err.println("BACKEND <- " + session.getFullJid() + " " + body);
		Client client = client(session, str(auth, "clientId"), service);
		current = client;
		received.add(request);
		JsonObject result = new JsonObject();
		JsonObject answer = new JsonObject();
		answer.addProperty("service", service);
		if (request.has("requestId")) {
			answer.add("requestId", request.get("requestId"));
		}
		try {
			if (client != null && client.invalid) {
				throw new Failure(DEVICE_NOT_VALID, "This device is no longer valid. Please activate it again.");
			}
			Handler handler = handlers.get(service);
			if (handler == null) {
				throw new Failure(0, "There is no such service.");
			}
			JsonObject answerData = handler.answer(client, data);
			if (client != null && client.user != null && request.has("device")) {
				JsonObject device = request.getAsJsonObject("device");
				long known = data.has("knownRevision") ? lng(data, "knownRevision") : device.has("knownRevision") ? lng(device, "knownRevision") : 0;
				answerData.add("revisions", revisions(client.user, known, service.equals("getAllUserDataHandler")));
				answerData.addProperty("revision", client.user.revision);
			}
			if (update != null) {
				JsonArray versions = new JsonArray();
				versions.add(update.deepCopy());
				answerData.add("versions", versions);
			}
			answerData.addProperty("incorrectTime", false);
			if (answerData.has("message")) {
				result.add("message", answerData.remove("message"));
			}
			answer.add("data", answerData);
			result.addProperty("success", true);
		} catch (Failure e) {
			result.addProperty("success", false);
			if (e.code != 0) {
				result.addProperty("code", e.code);
			}
			result.addProperty("message", e.getMessage());
		} catch (Exception e) {
			result.addProperty("success", false);
			result.addProperty("message", String.valueOf(e.getMessage()));
		}
		answer.add("result", result);
		if (Boolean.getBoolean("backend.debug")) System.err.println("BACKEND -> " + answer);
		return answer.toString();
	}

	/** The client of a request: a new one at initializer, else by the auth client id or the bound resource. */
	private Client client(XmppSession session, String clientId, String service) {
		if (service.equals("initializer")) {
			Client client = new Client();
			client.clientId = Long.toString(random.nextLong() & Long.MAX_VALUE, 36);
			clients.put(client.clientId, client);
			return client;
		}
		if (clientId == null || clientId.isEmpty()) {
			clientId = session.getResource();
		}
		if (clientId == null || clientId.isEmpty()) {
			return null;
		}
		// a client id from an earlier run of the stand-in is taken as it is
		return clients.computeIfAbsent(clientId, id -> {
			Client client = new Client();
			client.clientId = id;
			return client;
		});
	}

	/** The client's user; a client activated against an earlier run of the stand-in gets a new one. */
	private User user(Client client) {
		if (client == null) {
			throw new Failure(0, "No client id");
		}
		if (client.user == null) {
			client.user = newUser();
		}
		return client.user;
	}

	private User newUser() {
		User user = new User();
		do {
			user.saaspassId = digits(9);
		} while (users.containsKey(user.saaspassId));
		user.recovery.addProperty("recoveryReminder", true);
		user.recovery.addProperty("recoveryTurnedOff", false);
		user.recovery.addProperty("securityQuestion", "");
		user.recovery.addProperty("securityQuestionAnswer", "");
		user.recovery.addProperty("sendRecoverySmsImmediately", false);
		users.put(user.saaspassId, user);
		return user;
	}

	private JsonObject certificate(String csr) {
		try {
			if (authority == null) {
				authority = new CertificateAuthority();
			}
			return object("cert", authority.sign(csr), "password", base64(12));
		} catch (Exception e) {
			throw new Failure(0, "The certificate request could not be signed");
		}
	}

	/** Makes the client a device of the user: the activation answer (RestActivation.Response). */
	private JsonObject activate(Client client, User user, JsonObject data) {
		if (client == null) {
			throw new Failure(0, "No client id");
		}
		client.user = user;
		client.deviceId = String.valueOf(++ids);
		JsonObject device = object("deviceID", client.deviceId, "deviceName", str(data, "deviceBrand") + " " + str(data, "deviceModel"),
				"deviceOs", str(data, "platform"));
		device.addProperty("allowPushNotification", true);
		user.devices.put(client.deviceId, device);
		change(user, "create", "device", device);
		return object("deviceId", client.deviceId, "random1s", base64(16), "random2s", base64(16), "saaspassId", user.saaspassId);
	}

	private JsonObject activateWithCloneCode(Client client, JsonObject data) {
		User user = users.get(str(data, "saaspassId"));
		if (user == null || user.cloneCode == null || !user.cloneCode.equals(str(data, "cloneCode"))) {
			throw new Failure(INVALID_OTP, "The SAASPASS ID or the clone code is not correct.");
		}
		user.cloneCode = null;
		return activate(client, user, data);
	}

	private JsonObject startRecovery(String phoneNumber) {
		for (User user : users.values()) {
			for (JsonObject phone : user.phones.values()) {
				if (phone.get("usedForRecovery").getAsBoolean() && phone.get("phoneNumber").getAsString().equals(phoneNumber)
						&& !user.recovery.get("recoveryTurnedOff").getAsBoolean()) {
					Recovery recovery = new Recovery();
					recovery.user = user;
					recovery.code = digits(6);
					recoveries.put(phoneNumber, recovery);
					smsCodes.put(phoneNumber, recovery.code);
					return object("message", "A verification code was sent to " + phoneNumber + ".");
				}
			}
		}
		throw new Failure(RECOVERY_NOT_VALID, "There is no recovery set up for " + phoneNumber + ".");
	}

	/** Device recovery: the SMS code, then the security question's answer when the user set one. */
	private JsonObject recover(Client client, JsonObject data) {
		String phoneNumber = str(data, "phoneNumber");
		Recovery recovery = recoveries.get(phoneNumber);
		if (recovery == null) {
			throw new Failure(RECOVERY_NOT_VALID, "No recovery was started for this number.");
		}
		if (!recovery.codeVerified && !recovery.code.equals(str(data, "verificationCode"))) {
			recoveries.remove(phoneNumber);
			throw new Failure(INCORRECT_RECOVERY, "The verification code is not correct.");
		}
		recovery.codeVerified = true;
		String question = recovery.user.recovery.get("securityQuestion").getAsString();
		if (!question.isEmpty()) {
			if (str(data, "answer") == null) {
				return object("securityQuestion", question);
			}
			if (!recovery.user.recovery.get("securityQuestionAnswer").getAsString().trim().equalsIgnoreCase(str(data, "answer").trim())) {
				recoveries.remove(phoneNumber);
				throw new Failure(INCORRECT_RECOVERY, "The answer is not correct.");
			}
		}
		recoveries.remove(phoneNumber);
		return activate(client, recovery.user, data);
	}

	private JsonObject addAuthenticator(Client client, JsonObject data) {
		User user = user(client);
		JsonObject authenticator;
		if (data.has("accountType")) {
			// a login item of the password manager (RestPasswordManager.Request)
			authenticator = object("accountType", str(data, "accountType"), "appName", str(data, "appName"), "username", str(data, "username"),
					"password", str(data, "password"), "note", str(data, "note"), "serviceUrl", str(data, "serviceUrl"));
			authenticator.add("storePasswordOnServer", data.get("storePasswordOnServer"));
			// the request has no flag for it; the edit screen always sends overwrite "1" for a login item
			authenticator.addProperty("ssoEnabled", true);
		} else {
			authenticator = object("accountType", str(data, "type") == null ? "AUTHENTICATOR" : str(data, "type"),
					"appName", str(data, "appKey"), "username", str(data, "accId"), "key", str(data, "key"),
					"serviceUrl", str(data, "serviceUrl"), "password", str(data, "comment"));
			authenticator.add("ssoEnabled", data.get("overwrite"));
		}
		JsonObject merged = null;
		for (JsonObject other : user.authenticators.values()) {
			if (!str(other, "accountType").equals(str(authenticator, "accountType"))
					&& String.valueOf(str(other, "appName")).equals(str(authenticator, "appName"))
					&& String.valueOf(str(other, "username")).equals(str(authenticator, "username"))) {
				merged = other;
			}
		}
		if (merged != null) {
			// a login item and an authenticator of the same service and user name become one authenticator with the login item's details
			user.authenticators.remove(merged.get("id").getAsLong());
			change(user, "delete", "authenticator", merged);
			for (String name : new String[] {"key", "password", "note", "serviceUrl", "storePasswordOnServer"}) {
				if (str(authenticator, name) == null || str(authenticator, name).isEmpty()) {
					authenticator.add(name, merged.get(name));
				}
			}
			authenticator.addProperty("accountType", "AUTHENTICATOR");
		}
		authenticator.addProperty("id", ++ids);
		authenticator.addProperty("isMerged", merged != null);
		user.authenticators.put(ids, authenticator);
		change(user, "create", "authenticator", authenticator);
		return authenticator.deepCopy();
	}

	/** authenticatorEditor: the callers send the id as offset, the name as accId, the display name and note last. */
	private JsonObject editAuthenticator(Client client, JsonObject data) {
		JsonObject authenticator = find(user(client).authenticators, lng(data, "offset"), "authenticator");
		for (String[] names : new String[][] {{"accId", "username"}, {"appKey", "appName"}, {"key", "key"}, {"serviceUrl", "serviceUrl"},
				{"comment", "password"}, {"type", "accountType"}, {"authenticatorType", "displayName"}, {"region", "note"}}) {
			if (data.has(names[0])) {
				authenticator.add(names[1], data.get(names[0]));
			}
		}
		authenticator.add("ssoEnabled", data.get("overwrite"));
		change(user(client), "update", "authenticator", authenticator);
		return authenticator.deepCopy();
	}

	private JsonObject publicServices(Client client, JsonObject data) {
		JsonArray services = new JsonArray();
		for (JsonElement name : data.has("serviceNames") ? data.getAsJsonArray("serviceNames") : new JsonArray()) {
			if (publicServiceDetails.containsKey(name.getAsString())) {
				services.add(publicServiceDetails.get(name.getAsString()).deepCopy());
				continue;
			}
			// a service of the catalog (s support2fa, i id, u updateTime, n name, r urlRequired, sso its sign-in page); others are unknown
			for (JsonElement element : catalog) {
				JsonObject entry = element.getAsJsonObject();
				if (!name.getAsString().equals(str(entry, "n"))) {
					continue;
				}
				JsonObject service = object("authName", str(entry, "n"), "serviceId", str(entry, "n"),
						"iconSet", "", "serviceDetailsRegex", "", "ssoAndroidInstructions", "");
				service.add("authenticatorId", entry.get("i"));
				// the stand-in has no icon sets: version 0 keeps the app from fetching one
				service.addProperty("iconSetVersion", 0);
				service.add("support2fa", entry.get("s"));
				service.add("updateTime", entry.get("u"));
				JsonObject sso = entry.getAsJsonObject("sso").deepCopy();
				sso.add("urlRequired", entry.get("r"));
				service.add("sso", sso);
				services.add(service);
			}
		}
		JsonObject answer = new JsonObject();
		answer.add("publicServices", services);
		return answer;
	}

	/** The user's company application or computer account of that accId (any with that app key when null) and app key. */
	private static JsonObject account(User user, Long accountId, String appKey) {
		for (JsonObject account : user.accounts.values()) {
			if ((accountId == null || accountId == account.get("accId").getAsLong()) && String.valueOf(appKey).equals(str(account, "appKey"))) {
				return account;
			}
		}
		throw new Failure(0, "There is no such application.");
	}

	/** The user's own computer login (an authenticator of accountType COMPUTER_LOGIN) of that id. */
	private static JsonObject computerLogin(User user, Long id) {
		JsonObject login = find(user.authenticators, id, "computer login");
		if (!"COMPUTER_LOGIN".equals(str(login, "accountType"))) {
			throw new Failure(0, "There is no such computer login.");
		}
		return login;
	}

	/** Logs the session in (or registers it) with what the user chose; the web site or computer waiting on it reads it. */
	private static JsonObject logIn(User user, String sessionId, JsonObject with) {
		if (sessionId == null || sessionId.isEmpty()) {
			throw new Failure(0, "There is no such session.");
		}
		user.sessions.put(sessionId, with);
		return new JsonObject();
	}

	private JsonObject newProfile(Client client, String type, String name, Long emailId) {
		JsonObject profile = object("profilename", name, "type", type);
		profile.addProperty("profileid", ++ids);
		profile.addProperty("isdefault", user(client).profiles.isEmpty());
		setEmail(client, profile, emailId);
		user(client).profiles.put(ids, profile);
		return profile;
	}

	private void setEmail(Client client, JsonObject profile, Long emailId) {
		JsonObject email = emailId == null ? null : user(client).emails.get(emailId);
		profile.addProperty("emailid", emailId);
		profile.add("email", email == null ? null : email.get("emailAddress"));
	}

	/** Records a profile change; the profile handlers find it in the revisions by data.profileId. */
	private JsonObject saveProfile(Client client, JsonObject profile, String action) {
		change(user(client), action, "profile", profile);
		return object("profileId", profile.get("profileid").getAsLong());
	}

	private JsonObject facebookProfile(Client client, JsonObject data) {
		String name = "Facebook";
		try {
			JsonObject facebook = JsonParser.parseString(str(data, "fbProfileJSONData")).getAsJsonObject();
			name = facebook.has("name") ? facebook.get("name").getAsString() : name;
		} catch (RuntimeException e) {
			// not JSON: the profile keeps the plain name
		}
		for (JsonObject profile : user(client).profiles.values()) {
			if ("FACEBOOK".equals(str(profile, "type"))) {
				profile.addProperty("profilename", name);
				return saveProfile(client, profile, "update");
			}
		}
		return saveProfile(client, newProfile(client, "FACEBOOK", name, null), "create");
	}

	/** A PNG (Base64) of the QR code holding text, 4 pixels a module (the matrix has its quiet zone). */
	private static String qrCode(String text) {
		try {
			com.google.zxing.common.BitMatrix matrix = new com.google.zxing.qrcode.QRCodeWriter().encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 0, 0);
			java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(matrix.getWidth() * 4, matrix.getHeight() * 4,
					java.awt.image.BufferedImage.TYPE_BYTE_BINARY);
			for (int y = 0; y < image.getHeight(); y++) {
				for (int x = 0; x < image.getWidth(); x++) {
					image.setRGB(x, y, matrix.get(x / 4, y / 4) ? 0xFF000000 : 0xFFFFFFFF);
				}
			}
			java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
			javax.imageio.ImageIO.write(image, "png", png);
			return Base64.getEncoder().encodeToString(png.toByteArray());
		} catch (Exception e) {
			throw new Failure(0, "The clone code could not be drawn.");
		}
	}

	private JsonObject saveNote(User user, JsonObject note, String action) {
		if (!note.has("id") || note.get("id").isJsonNull()) {
			note.addProperty("id", ++ids);
		}
		note.addProperty("updatedOn", System.currentTimeMillis());
		user.notes.put(note.get("id").getAsLong(), note);
		change(user, action, "note", note);
		return note.deepCopy();
	}

	private JsonObject recovery(Client client, String name, Object value) {
		JsonObject recovery = user(client).recovery;
		if (value instanceof Boolean) {
			recovery.addProperty(name, (Boolean) value);
		} else {
			recovery.addProperty(name, (String) value);
		}
		change(user(client), "update", "recovery", recovery);
		return new JsonObject();
	}

	/** Makes the phone the user's only recovery number (setupRecoveryVerificator, or the link of the setup SMS). */
	private JsonObject confirmRecovery(User user, JsonObject phone) {
		for (JsonObject other : user.phones.values()) {
			if (other != phone && other.get("usedForRecovery").getAsBoolean()) {
				other.addProperty("usedForRecovery", false);
				change(user, "update", "phone", other);
			}
		}
		phone.addProperty("verified", true);
		phone.addProperty("usedForRecovery", true);
		phone.addProperty("confirmationStatus", 0);
		change(user, "update", "phone", phone);
		user.recovery.addProperty("recoveryTurnedOff", false);
		change(user, "update", "recovery", user.recovery);
		return phone.deepCopy();
	}

	/** "Sends" a new SMS code to the phone; Backend.verificationCode tells it to a test. */
	private JsonObject sendCode(JsonObject phone) {
		String code = digits(6);
		phoneCodes.put(phone.get("id").getAsLong(), code);
		smsCodes.put(phone.get("phoneNumber").getAsString(), code);
		return new JsonObject();
	}

	private void checkCode(JsonObject phone, String code) {
		if (code == null || !code.equals(phoneCodes.get(phone.get("id").getAsLong()))) {
			throw new Failure(INVALID_OTP, "The verification code is not correct.");
		}
		phoneCodes.remove(phone.get("id").getAsLong());
	}

	private JsonObject phoneByNumber(User user, String number) {
		for (JsonObject phone : user.phones.values()) {
			if (phone.get("phoneNumber").getAsString().equals(number)) {
				return phone;
			}
		}
		throw new Failure(0, "There is no such mobile number.");
	}

	/** Appends one change to the user's revision log. */
	private void change(User user, String action, String category, JsonObject data) {
		user.revision++;
		user.log.add(revision(user.revision, action, category, data));
		changed = true;
	}

	private static JsonObject revision(long revisionId, String action, String category, JsonObject data) {
		JsonObject changeset = object("action", action, "category", category);
		changeset.add("data", data.deepCopy());
		JsonObject revision = new JsonObject();
		revision.addProperty("revisionId", revisionId);
		revision.add("changeset", changeset);
		return revision;
	}

	/** The revisions a client knowing `known` lacks; one knowing nothing (or asking for all) gets the whole state. */
	private static JsonArray revisions(User user, long known, boolean all) {
		JsonArray revisions = new JsonArray();
		if (known == 0 || all) {
			if (user.revision == 0) {
				return revisions;
			}
			List<Map.Entry<String, Map<?, JsonObject>>> categories = List.of(Map.entry("device", user.devices), Map.entry("email", user.emails),
					Map.entry("phone", user.phones), Map.entry("profile", user.profiles), Map.entry("authenticator", user.authenticators),
					Map.entry("note", user.notes), Map.entry("account", user.accounts), Map.entry("pairing", user.pairings),
					Map.entry("corporateService", user.sharedAccounts));
			revisions.add(revision(user.revision, "update", "recovery", user.recovery));
			revisions.add(revision(user.revision, "update", "locker", object("keepLockerOnServer", user.keepLockerOnServer)));
			for (Map.Entry<String, Map<?, JsonObject>> category : categories) {
				for (JsonObject data : category.getValue().values()) {
					revisions.add(revision(user.revision, "create", category.getKey(), data));
				}
			}
			return revisions;
		}
		for (JsonObject revision : user.log) {
			if (revision.get("revisionId").getAsLong() > known) {
				revisions.add(revision.deepCopy());
			}
		}
		return revisions;
	}

	private static <K> JsonObject find(Map<K, JsonObject> map, K id, String what) {
		JsonObject found = id == null ? null : map.get(id);
		if (found == null) {
			throw new Failure(0, "There is no such " + what + ".");
		}
		return found;
	}

	private static JsonArray values(Map<?, JsonObject> map) {
		JsonArray array = new JsonArray();
		map.values().forEach(value -> array.add(value.deepCopy()));
		return array;
	}

	private static JsonObject object(Object... namesAndValues) {
		JsonObject object = new JsonObject();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			Object value = namesAndValues[i + 1];
			if (value instanceof Number) {
				object.addProperty((String) namesAndValues[i], (Number) value);
			} else if (value instanceof Boolean) {
				object.addProperty((String) namesAndValues[i], (Boolean) value);
			} else {
				object.addProperty((String) namesAndValues[i], (String) value);
			}
		}
		return object;
	}

	private static String str(JsonObject object, String name) {
		JsonElement value = object.get(name);
		return value == null || value.isJsonNull() ? null : value.getAsString();
	}

	private static Long lng(JsonObject object, String name) {
		JsonElement value = object.get(name);
		return value == null || value.isJsonNull() || value.getAsString().isEmpty() ? null : value.getAsLong();
	}

	private String base64(int length) {
		byte[] bytes = new byte[length];
		random.nextBytes(bytes);
		return Base64.getEncoder().encodeToString(bytes);
	}

	private String digits(int length) {
		StringBuilder digits = new StringBuilder();
		digits.append(1 + random.nextInt(9));
		while (digits.length() < length) {
			digits.append(random.nextInt(10));
		}
		return digits.toString();
	}

	// for Backend: what a test or harness may ask of the stand-in

	synchronized String verificationCode(String phoneNumber) {
		return smsCodes.get(phoneNumber);
	}

	synchronized String saaspassId(String clientId) {
		Client client = clients.get(clientId);
		return client == null || client.user == null ? null : client.user.saaspassId;
	}

	synchronized void invalidate(String clientId) {
		clients.get(clientId).invalid = true;
	}

	synchronized void setUpdate(String updateType, String version) {
		update = updateType == null ? null : object("newUpdateVersion", version, "updateType", updateType,
				"updateInfo", "Security " + version + " is out.", "updateUrl", "market://details?id=com.fenvedex.saaspass");
	}

	synchronized Boolean pushLoginAnswer(String saaspassId, String trackerId) {
		return users.get(saaspassId).pushLogins.get(trackerId);
	}

	/** The data of each request of this service received so far, as JSON. */
	synchronized List<String> requests(String service) {
		List<String> data = new ArrayList<>();
		for (JsonObject request : received) {
			if (service.equals(str(request, "service"))) {
				data.add(String.valueOf(request.get("data")));
			}
		}
		return data;
	}

	/**
	 * Gives the user an account ("account", keyed by accId), an authenticator ("authenticator", keyed by id) or a shared
	 * account ("corporateService", keyed by id), as the JSON the app's revisions read
	 * (RevisionController.updateAccount/updateAuthenticator/updateCorporateAccount); returns its id.
	 */
	long addEntity(String saaspassId, String category, String json) {
		long id;
		long revision;
		synchronized (this) {
			User user = users.get(saaspassId);
			JsonObject entity = JsonParser.parseString(json).getAsJsonObject();
			String key = category.equals("account") ? "accId" : "id";
			// the flags the backend always sends, false unless given
			String[] flags = category.equals("account")
					? new String[] {"il", "sso", "isSaml", "app2app_and", "loginRequiresPassword", "allowAutoLogin", "storePasswordOnServer", "requiresfp", "showNote"}
					: category.equals("corporateService") ? new String[] {"isAuthenticator", "showOtp", "showPassword", "showNote"}
					: new String[] {"ssoEnabled", "allowAutoLogin", "storePasswordOnServer", "isMerged"};
			for (String flag : flags) {
				if (!entity.has(flag)) {
					entity.addProperty(flag, false);
				}
			}
			id = entity.has(key) ? entity.get(key).getAsLong() : ++ids;
			entity.addProperty(key, id);
			(category.equals("account") ? user.accounts : category.equals("corporateService") ? user.sharedAccounts : user.authenticators).put(id, entity);
			change(user, "create", category, entity);
			revision = user.revision;
		}
		backend.publish(saaspassId, "<notification xmlns='http://www.saaspass.com/notifications'><clientId/><revision>"
				+ revision + "</revision><timestamp>" + System.currentTimeMillis() + "</timestamp></notification>");
		return id;
	}

	synchronized void addPublicService(JsonObject details) {
		publicServiceDetails.put(details.get("authName").getAsString(), details);
	}

	/** The password the backend keeps for a service account (serviceAccountPasswordRetriever hands it out). */
	synchronized void setServiceAccountPassword(String saaspassId, long serviceAccountId, String password) {
		users.get(saaspassId).passwords.put(String.valueOf(serviceAccountId), password);
	}

	void pairComputer(String clientId, long computerClientId, String computerName) {
		String saaspassId;
		long revision;
		synchronized (this) {
			Client client = clients.get(clientId);
			User user = client.user;
			JsonObject pairing = object("computerClientId", computerClientId, "computerName", computerName, "deviceID", client.deviceId);
			user.pairings.put(computerClientId, pairing);
			change(user, "create", "pairing", pairing);
			saaspassId = user.saaspassId;
			revision = user.revision;
		}
		backend.publish(saaspassId, "<notification xmlns='http://www.saaspass.com/notifications'><clientId/><revision>"
				+ revision + "</revision><timestamp>" + System.currentTimeMillis() + "</timestamp></notification>");
	}

	synchronized String pushToken(String clientId) {
		return clients.get(clientId).pushToken;
	}

	/** Answers a request of another device of the user, as answer() does, without telling this one. */
	synchronized String fromOtherDevice(String saaspassId, String service, String data) {
		Client other = new Client();
		other.user = users.get(saaspassId);
		return handlers.get(service).answer(other, JsonParser.parseString(data).getAsJsonObject()).toString();
	}

	synchronized long addNews(String title, String message) {
		for (User user : users.values()) {
			JsonObject news = object("title", title, "bContent", message);
			news.addProperty("type", 0);
			news.addProperty("createdOn", System.currentTimeMillis());
			news.addProperty("id", ++ids);
			user.newsFeeds.add(news);
		}
		return ids;
	}

	/** The user opened the verification link of an e-mail address: it is verified, and the devices learn of it by a revision. */
	void verifyEmail(String saaspassId, String emailAddress) {
		long revision;
		synchronized (this) {
			User user = users.get(saaspassId);
			JsonObject verified = null;
			for (JsonObject email : user.emails.values()) {
				if (email.get("emailAddress").getAsString().equals(emailAddress)) {
					verified = email;
				}
			}
			if (verified == null) {
				throw new IllegalArgumentException("There is no such e-mail address.");
			}
			verified.addProperty("verified", true);
			change(user, "update", "email", verified);
			revision = user.revision;
		}
		backend.publish(saaspassId, "<notification xmlns='http://www.saaspass.com/notifications'><clientId/><revision>"
				+ revision + "</revision><timestamp>" + System.currentTimeMillis() + "</timestamp></notification>");
	}
}
