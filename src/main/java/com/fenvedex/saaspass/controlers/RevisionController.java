/*
 * Applies server-pushed revision data to the app's local database, its in-memory data providers
 * and shared preferences, and also handles app-update notices. updateRevisions parses the
 * response's data object and stores any public-service definitions first. It then hands the
 * changeset array to executeUpdate, which sends each change by category to one handler and finally
 * records the response's revision number. The last applied revision is kept in the
 * myCustomSharedPrefs preferences under SP_REVISION_ID; it is both the guard against stale changes
 * and the value saved afterwards. The parsing and batch methods are synchronized on the class, so
 * only one batch is applied at a time, while CheckUpdate separately stores update details and may
 * show a mandatory-update dialog.
 */
package com.fenvedex.saaspass.controlers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.rennora.fenvedex.client.eventbased.FenveDexService;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.db.DBController;
import com.fenvedex.saaspass.db.DBGenericAuths;
import com.fenvedex.saaspass.db.DBHelperData;
import com.fenvedex.saaspass.db.DBNotes;
import com.fenvedex.saaspass.db.memory.AccountsDataProvider;
import com.fenvedex.saaspass.db.memory.AccountsDataProviderImpl;
import com.fenvedex.saaspass.db.memory.AuthenticatorDataProviderImpl;
import com.fenvedex.saaspass.db.memory.EmailsDataProvider;
import com.fenvedex.saaspass.db.memory.EmailsDataProviderImpl;
import com.fenvedex.saaspass.db.memory.PhoneDataProvider;
import com.fenvedex.saaspass.db.memory.PhoneDataProviderImpl;
import com.fenvedex.saaspass.db.memory.ProfileDataProvider;
import com.fenvedex.saaspass.db.memory.ProfileDataProviderImpl;
import com.fenvedex.saaspass.db.memory.PublicServiceDataProviderImpl;
import com.fenvedex.saaspass.dialogs.WarningPendingDialog;
import com.fenvedex.saaspass.dialogs.toasts.MandatoryOptionalUpadateSuccClick;
import com.fenvedex.saaspass.enums.BLEListType;
import com.fenvedex.saaspass.enums.LoginType;
import com.fenvedex.saaspass.enums.RequestType;
import com.fenvedex.saaspass.enums.RevisionAction;
import com.fenvedex.saaspass.enums.RevisionCategory;
import com.fenvedex.saaspass.enums.SendSmsType;
import com.fenvedex.saaspass.enums.UpdateType;
import com.fenvedex.saaspass.interfaces.PairingListener;
import com.fenvedex.saaspass.model.Account;
import com.fenvedex.saaspass.model.Authenticator;
import com.fenvedex.saaspass.model.BLEComputerLocl;
import com.fenvedex.saaspass.model.EmailAddress;
import com.fenvedex.saaspass.model.EpmSettings;
import com.fenvedex.saaspass.model.Note;
import com.fenvedex.saaspass.model.Phone;
import com.fenvedex.saaspass.model.Profile;
import com.fenvedex.saaspass.model.RestLocker;
import com.fenvedex.saaspass.model.RestRecoveryStatus;
import com.fenvedex.saaspass.model.RestUpdate;
import com.fenvedex.saaspass.model.SharedAccounts;
import com.fenvedex.saaspass.model.UserDevice;
import com.fenvedex.saaspass.model.xmpp.nodes.PublicServices;
import com.fenvedex.saaspass.model.xmpp.nodes.Sso;
import com.fenvedex.saaspass.services.BLEController;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RevisionController {
	
	private final BlockingQueue<Message> queue = new ArrayBlockingQueue<Message>(1024);
	
	/**
	 * Keys of the revision response JSON: the top-level data object with its revision number,
	 * revisions array and publicServices array, and each entry's revisionId and changeset with its
	 * action, category and data.
	 */
	public static final String RESPONSE_REVISION = "revision";
	public static final String RESPONSE_REVISIONS = "revisions";
	public static final String RESPONSE_DATA = "data";
	public static final String RESPONSE_REVISION_ID = "revisionId";
	public static final String RESPONSE_CHANGESET = "changeset";
	public static final String RESPONSE_ACTION = "action";
	public static final String RESPONSE_CATEGORY = "category";
	public static final String RESPONSE_PUBLIC_SERVICES = "publicServices";
	/**
	 * Used both as the category string that marks an EPM settings change and as the key of EPM
	 * settings nested inside account data.
	 */
	public static final String RESPONSE_EPM = "epmSettings";
	public static final String RESPONSE_PAIRING = "pairing";
	/**
	 * Preference key for the last applied revision number, kept in the myCustomSharedPrefs file
	 * that the other preferences written here also use.
	 */
	public static final String SP_REVISION_ID = "com.fenvedex.saaspass.controlers.RevisionController.SP_REVISION_ID";
	
	
	/**
	 * Persists the given revision as the last applied one; revisionID must be non-null because it
	 * is unboxed before saving.
	 */
	public static void setCurrentRevision(Context context,Long revisionID)
	{
		new SPController(context, "myCustomSharedPrefs").save(SP_REVISION_ID, revisionID.longValue());
	}
	
	public static Long getCurrentRevision(Context context)
	{
		// Returns 0 when no revision has been saved yet, so before the first save no positive
		// revisionId is treated as stale by executeUpdate.
		return new SPController(context, "myCustomSharedPrefs").getValue(SP_REVISION_ID, 0L);
	}

	/**
	 * Entry point for a raw revision response. A missing data object throws JSONException to the
	 * caller. Missing or null revisions, publicServices or revision fields are skipped, and empty
	 * arrays do no work.
	 */
	public synchronized static void updateRevisions(DBHelperData db, Context context,String revisions, RequestType req_tp) throws JSONException
	{
		JSONObject obj = new JSONObject(revisions);
		JSONObject data = obj.getJSONObject(RevisionController.RESPONSE_DATA);
		JSONArray revisionArray = null;
		JSONArray publicServices = null;
		Long revision = null;
		if (!data.isNull(RESPONSE_REVISIONS)) {
			revisionArray = data.getJSONArray(RESPONSE_REVISIONS);
		}
		if (!data.isNull(RESPONSE_PUBLIC_SERVICES)) {
			publicServices = data.getJSONArray(RESPONSE_PUBLIC_SERVICES);
		}
		// Public services are stored before any changeset of the same response is applied.
		if(publicServices !=null && publicServices.length()>0)
			executeUpdatePublicServices(db, context, data, publicServices, revision, req_tp);
		// The top-level revision is read here and passed on; executeUpdate saves it after the
		// batch unless the batch stops early or contains an EPM change.
		if (!data.isNull(RESPONSE_REVISION)) {
			revision = data.getLong(RESPONSE_REVISION);
		}
		
		if(revisionArray !=null && revisionArray.length()>0)
			executeUpdate(db, context, data, revisionArray, revision, req_tp);
	}

	/**
	 * Stores each public-service definition from the array and does nothing while no database key
	 * is available. Every element must carry the listed fields and an sso object. Any exception is
	 * caught and printed, which also ends processing of the remaining elements.
	 */
	private synchronized static void executeUpdatePublicServices(DBHelperData db, Context context, JSONObject json,
			JSONArray arr, Long rev, RequestType req_tp) throws JSONException {
		try {
			
	
			String dbKey = Engine.getInstance().getDBKey(context);
			if(dbKey == null)
				return;
			DBGenericAuths dbGenericAuths = new DBGenericAuths(context);
			dbGenericAuths.open();
			JSONObject element = null;
			JSONObject sso = null;
			PublicServices ps = null;
			Sso elementSso = null;
			
			for (int i = 0; i < arr.length(); i++) {
				element = (JSONObject)arr.get(i);
				sso = element.getJSONObject("sso");
				elementSso = 
					new Sso(
						sso.getBoolean("internalBrwSupported"), 
						sso.getBoolean("externalBrwSupported"), 
						sso.getString("serviceURL"),
						sso.getBoolean("urlRequired")
					);
	 			ps = new PublicServices( 
						element.getLong("authenticatorId"),
						element.getString("authName"), 
						element.getString("serviceId"), 
						element.getString("iconSet"), 
						element.getInt("iconSetVersion"), 
						element.getString("serviceDetailsRegex"), 
						element.getString("ssoAndroidInstructions"), 
						elementSso, 
						element.getBoolean("support2fa"), 
						element.getLong("updateTime")
				);
	 			
	 			// Looks up the stored service with the same serviceId. When the incoming
	 			// iconSetVersion is higher (for example stored 3, incoming 4), deleteImage is
	 			// called on the incoming record; an equal or lower version leaves the image alone.
	 			PublicServices fetchedServiceOld = DBController.getPublicServiceByTypeName(ps.getServiceId(), context);
				if(fetchedServiceOld!=null){
					if (ps.getIconSetVersion()>fetchedServiceOld.getIconSetVersion()){
						ps.deleteImage(context);
					}
				}
				// Called for new and already-known services alike.
				dbGenericAuths.createPublicService(ps);
			}
			dbGenericAuths.close();

		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Applies the changesets in array order. When the database key is unavailable, nothing is
	 * applied and no revision is saved.
	 */
	private synchronized static void executeUpdate(DBHelperData db, Context context, JSONObject json,
			JSONArray arr, Long rev, RequestType req_tp) throws JSONException
	{
		if (Engine.getInstance().getDBKey(context)==null) {
			return; 
		} 
		
		// Only on a full user-data fetch or a full synchronization, the services of all stored
		// authenticators are passed to Engine.sendConnForDetailMsg before the changes are applied.
		if(req_tp.name().equals(RequestType.GET_ALL_USER_DATA_HANDLER.name()) ||
				req_tp.name().equals(RequestType.FULL_DATA_SYNCHRONIZATION.name()))
		{
			List<String> compServices = DBController.getAllAuthenticatorsServices(context);
			Engine.getInstance().sendConnForDetailMsg(context, compServices);
		}
		
		// On a full user-data fetch after an upgrade from a version below versionCode_57, when the
		// computer-login items were marked as reordered, that ordering preference is reset to
		// false.
		if(Engine.getInstance().getIsCompLoginItemReordered(context) &&
				req_tp.name().equals(RequestType.GET_ALL_USER_DATA_HANDLER.name()) &&
				Engine.getInstance().getPreviousCodeVersion(context) < Engine.versionCode_57)
		{
			new SPController(context, "myCustomSharedPrefs").save("KEY_VALUE_MAIN_COMP_LOGIN_ITEM_ORDERING", false);
		}
		
		JSONObject ob;
		boolean isEpmSettingsUpdated = false;
		for(int i=0; i<arr.length(); i++) {
			// Re-read on every iteration because an EPM entry earlier in the same batch may
			// already have saved a newer revision.
			Long currRevision = getCurrentRevision(context);
			ob = arr.getJSONObject(i);
			Long objRev = ob.getLong(RESPONSE_REVISION_ID);
			String act = (ob.getJSONObject(RESPONSE_CHANGESET)).getString(RESPONSE_ACTION);
			String cat = (ob.getJSONObject(RESPONSE_CHANGESET)).getString(RESPONSE_CATEGORY);
			// The whole changeset object, not just its data field, goes to the handlers, and each
			// handler reads the data field itself.
			JSONObject data = (ob.getJSONObject(RESPONSE_CHANGESET));
			// Stop once the stored revision is newer than this change
			if(objRev != null && objRev != 0 && currRevision != null && currRevision > objRev)
				return;
			// Dispatch by category string. An unrecognised category is skipped but still triggers
			// the main-menu flag below. Example: with stored revision 12, an entry with revisionId
			// 10 ends the method at the check above. Earlier entries stay applied and the
			// top-level revision is not saved. A revisionId of 0 bypasses that check.
			if(cat.equals(RevisionCategory.EMAIL.getCategory()))
				updateEmail(db, context, RevisionAction.fromString(act), data);
			else if(cat.equals(RevisionCategory.PHONE.getCategory()))
				updatePhone(db, context, RevisionAction.fromString(act), data);
			else if(cat.equals(RevisionCategory.AUTHENTICATOR.getCategory()))
				updateAuthenticator(db, context, RevisionAction.fromString(act), data, req_tp);
			else if(cat.equals(RevisionCategory.ACCOUNT.getCategory()))
				updateAccount(db, context, RevisionAction.fromString(act), data, req_tp);
			else if(cat.equals(RevisionCategory.PROFILE.getCategory()))
				updateProfile(db, context, RevisionAction.fromString(act), data);
			else if(cat.equals(RevisionCategory.RECOVERY.getCategory()))
				updateRecovery(context, RevisionAction.fromString(act), data);
			else if(cat.equals(RevisionCategory.PAIRING.getCategory()))
				updatePairing(context, RevisionAction.fromString(act), data);
			else if(cat.equals(RevisionCategory.DEVICE.getCategory()))
				updateDevice(db, context, RevisionAction.fromString(act), data);
			else if(cat.equals(RevisionCategory.LOCKER.getCategory()))
				updateLocker(context, RevisionAction.fromString(act), data, req_tp);
			else if(cat.equals(RevisionCategory.NOTE.getCategory()))
				updateNotes(context, RevisionAction.fromString(act), data, req_tp);
			else if(cat.equals(RevisionCategory.CORPORATE_SERVICE.getCategory()))
				updateCorporateAccount(db, context, RevisionAction.fromString(act), data, req_tp, i);
			else if(cat.equals(RESPONSE_EPM) && objRev!=null && objRev!=0)
			{
				// An EPM entry saves its own revisionId at once and sets the flag that suppresses
				// the final save of the top-level revision; no handler is called for its data.
				setCurrentRevision(context, objRev);
				isEpmSettingsUpdated = true;
			}
			

			// Set once for every entry that passes the stale check, whatever its category.
			Engine.getInstance().setNeedToUpdateMainMenu(true);
		}
		
		// Example: top-level revision 40 with no EPM entry saves 40. If an EPM entry with
		// revisionId 38 was the last one seen, 38 stays stored instead.
		if(rev !=null && !isEpmSettingsUpdated)
			setCurrentRevision(context, rev);
		
	}
	
	/**
	 * Applies a note change to the notes database. CREATE inserts, UPDATE passes the note, its id
	 * and the request type, DELETE removes by id, and other actions do nothing. A fresh Note is
	 * built from the deserialized response in each case.
	 */
	private static void updateNotes(Context context, RevisionAction action, JSONObject json, RequestType req_tp) throws JSONException
	{
		// The changeset's data field is read as text and mapped by Gson. A missing data field
		// throws JSONException before the database is opened.
		String data = json.getString(RESPONSE_DATA);
		RestLocker.RestNotesResponse notesResponse = Connection.getGson().fromJson(data, RestLocker.RestNotesResponse.class);
		DBNotes notes = new DBNotes(context);
		notes.open();
		try{
			switch(action)
			{
			case CREATE:
				notes.createNote(context, new Note(notesResponse));
				break;
			case UPDATE:
				Note note = new Note(notesResponse);
				notes.updateNoteFromServer(context, note, note.getId(), req_tp);
				break;
			case DELETE:
				note = new Note(notesResponse);
				notes.deleteNoteFromServer(note.getId());
				break;
			default: break;
			}
		}catch (Exception e){
			notes.close();
		}
		notes.close();
	}
	
	/**
	 * Mirrors a shared corporate account into the database. Any exception from the database calls
	 * is caught and printed, so one failed entry does not stop the batch.
	 */
	private static void updateCorporateAccount(DBHelperData db, Context context, RevisionAction action,
			JSONObject json, RequestType req_tp, int counter) throws JSONException {

		String data = json.getString(RESPONSE_DATA);
		SharedAccounts account = Connection.getGson().fromJson(data, SharedAccounts.class);
		try {
			switch (action) {
			case CREATE:
				// A new account is placed one past the current last shared-account sort id.
				db.createSharedAccounts(account.getId(), account.getUsername(),
						account.getPassword(), account.getAppName(),
						account.getCompanyName(), account.getCompanyId(),
						account.getKey(context.getApplicationContext()),
						account.getServiceUrl(), account.getIconSet(),
						account.getIconSetVersion(),
						account.getIsAuthenticator(),
						db.getLastSharedAccSortId() + 1, false,
						account.isShowOtp(), account.isShowPassword(),
						account.getShowNote(), account.getNote(), account.getCustomIcon());
				break;
			case UPDATE:
				// UPDATE calls the same creation method but passes the account's existing sort id
				// instead of appending.
				db.createSharedAccounts(account.getId(), account.getUsername(),
						account.getPassword(), account.getAppName(),
						account.getCompanyName(), account.getCompanyId(),
						account.getKey(context.getApplicationContext()),
						account.getServiceUrl(), account.getIconSet(),
						account.getIconSetVersion(),
						account.getIsAuthenticator(),
						db.getSortIdBySharedAccId(account.getId()), false,
						account.isShowOtp(), account.isShowPassword(),
						account.getShowNote(), account.getNote(), account.getCustomIcon());
				break;
			case DELETE:
				db.deleteSharedAccounts(account.getId());
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only CREATE and UPDATE act. The keepLockerOnServer flag is saved to preferences, and when it
	 * is true all locally stored locker data is removed. A null flag fails on unboxing before the
	 * save and is caught, leaving both untouched. DELETE is ignored.
	 */
	private static void updateLocker(Context context, RevisionAction action, JSONObject json, RequestType req_tp) throws JSONException
	{
		String data = json.getString(RESPONSE_DATA);
		RestLocker.RestLockerResponse locker = Connection.getGson().fromJson(data, RestLocker.RestLockerResponse.class);
		try{
			switch(action)
			{
			case CREATE:
			case UPDATE:
				new SPController(context, "myCustomSharedPrefs").save("KEY_VALUE_KEEP_LOCKER_ON_SERVER", locker.getKeepLockerOnServer().booleanValue());
				DBNotes notes = new DBNotes(context);
				notes.open();
				if(locker.getKeepLockerOnServer())
					notes.deleteAllLockerData();
				notes.close();
				break;
			default: break;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Stores or removes a registered user device; CREATE and UPDATE make the same call. Nothing
	 * here is caught, so exceptions propagate out of the batch.
	 */
	private static void updateDevice(DBHelperData db, Context context, RevisionAction action, JSONObject json) throws JSONException
	{
		String data = json.getString(RESPONSE_DATA);
		UserDevice device = Connection.getGson().fromJson(data, UserDevice.class);
		switch (action) {
		case CREATE:
			db.createDevice(device.getDeviceID(), device.getDeviceName(), device.getDeviceOs(), device.getAllowPushNotification());
			break;
		case UPDATE:
			db.createDevice(device.getDeviceID(), device.getDeviceName(), device.getDeviceOs(), device.getAllowPushNotification());
			break;
		case DELETE:
			db.deleteDevice(device.getDeviceID());
			break;
		default: break;
		}
	}

	/**
	 * Each change is written to the database and mirrored in the in-memory email provider. CREATE
	 * appends after the last email sort id, UPDATE reuses the sort id found for the email id, and
	 * DELETE removes the row, its sort entry and the provider entry.
	 */
	private static void updateEmail(DBHelperData db, Context context, RevisionAction action, JSONObject json) throws JSONException
	{
		String data = json.getString(RESPONSE_DATA);
		EmailAddress email = Connection.getGson().fromJson(data, EmailAddress.class);
		EmailsDataProvider emailsProvider = new EmailsDataProviderImpl();
		switch (action) {
		case CREATE:
			db.createEmails(email.getEmailAddress(), email.getEmailId(), email.isVerified(), email.isAllowDelete(), db.getLastEmailSortId()+1, false);
			emailsProvider.create(email);
			break;
		case UPDATE:
			db.createEmails(email.getEmailAddress(), email.getEmailId(), email.isVerified(), email.isAllowDelete(),  db.getSortIdByEmailId(email.getEmailId()), false);
			emailsProvider.create(email);
			break;
		case DELETE:
			db.deleteEmails(email.getEmailId());
			db.deleteEmailSortId(db.getSortIdByEmailId(email.getEmailId()), email.getEmailId());
			emailsProvider.delete(email.getEmailId());
			break;
		default: break;
		}
	}
	
	/**
	 * Same pattern as updateEmail, applied to phones. For CREATE and UPDATE,
	 * getConfirmationStatus() must return non-null because its confirmation code is read directly.
	 */
	private static void updatePhone(DBHelperData db, Context context, RevisionAction action, JSONObject json) throws JSONException
	{
		String data = json.getString(RESPONSE_DATA);
		Phone phone = Connection.getGson().fromJson(data, Phone.class);
		PhoneDataProvider phoneProvider = new PhoneDataProviderImpl();
		switch (action) {
		case CREATE:
			db.createPhones(phone.getId(), phone.getPhoneNumber(), phone.isVerified(),phone.isAllowDelete(),
					phone.getPhoneVCode(),phone.isUsedForRecovery(),phone.getConfirmationStatus().getConfirmationCode(),db.getLastPhoneSortId()+1,false);
			phoneProvider.create(phone);
			break;
		case UPDATE:
			db.createPhones(phone.getId(), phone.getPhoneNumber(), phone.isVerified(),phone.isAllowDelete(),
					phone.getPhoneVCode(),phone.isUsedForRecovery(),phone.getConfirmationStatus().getConfirmationCode() ,db.getSortIdByPhoneId(phone.getId()),false);
			phoneProvider.create(phone);
			break;
		case DELETE:
			db.deletePhones(phone.getId());
			db.deletePhoneSortId(db.getSortIdByPhoneId(phone.getId()), phone.getId());
			phoneProvider.delete(phone.getId());
			break;
		default: break;
		}
	}
	
	/**
	 * Handles authenticators, login items and computer logins, which share one database method but
	 * keep separate sort orders. The account type string selects where the sort id comes from. A
	 * type matching none of the three writes nothing to the database but still updates an
	 * in-memory provider. That provider is chosen by isPublicService, and the log-service and auth
	 * update flags are raised after every action.
	 */
	private static void updateAuthenticator(DBHelperData db, Context context, RevisionAction action,
			JSONObject json, RequestType req_tp) throws JSONException
	{
		String data = json.getString(RESPONSE_DATA);
		Authenticator auth = Connection.getGson().fromJson(data, Authenticator.class);

		switch (action) {
		case CREATE:
			// New authenticators and login items are appended one past the last sort id of their
			// own list.
			if(auth.getAccountType().equals(LoginType.AUTHENTICATOR.name()))
				db.createAuthenticator(auth.getUsername(), auth.getAuthId(), auth.getAppName(), auth.getKey(),
						auth.getAccountType(), auth.getComputerName(), auth.getComType(), auth.getServiceUrl(),
						auth.getSsoEnabled(), auth.getPassword(), auth.getComputerClientId(), auth.getAllowAutoLogin(),
						auth.getStorePasswordOnServer(), auth.getIsMerged(), auth.getDisplayName(),auth.getNote(),auth.getCustomIcon(),
						db.getLastAuthenticatorSortId() + 1, false);
			else if(auth.getAccountType().equals(LoginType.LOGIN_ITEM.name()))
				db.createAuthenticator(auth.getUsername(), auth.getAuthId(), auth.getAppName(), auth.getKey(),
						auth.getAccountType(), auth.getComputerName(), auth.getComType(), auth.getServiceUrl(),
						auth.getSsoEnabled(), auth.getPassword(), auth.getComputerClientId(), auth.getAllowAutoLogin(),
						auth.getStorePasswordOnServer(), auth.getIsMerged(), auth.getDisplayName(),auth.getNote(),auth.getCustomIcon(),
						db.getLastPassManagerSortId()+1, false);
			else if(auth.getAccountType().equals(LoginType.COMPUTER_LOGIN.name()))
			{
				// Computer logins use one ordering across domain and personal entries, where -1
				// marks an empty list. Examples: both -1 gives 0; domain 2 and personal 3 gives 6;
				// domain -1 and personal 3 gives 4, one past the only non-empty list's last id.
				int lastDomainSortId = db.getLastDomainCompLoginSortId();
				int lastPersonalSortId = db.getLastPersonalCompLoginSortId();
				int sortId = 0;
				if(lastDomainSortId == -1 && lastPersonalSortId == -1)
					sortId = 0;
				else if(lastDomainSortId > -1 && lastPersonalSortId > -1)
					sortId = lastDomainSortId + lastPersonalSortId + 1;
				else
					sortId = lastDomainSortId + lastPersonalSortId + 2;
				db.createAuthenticator(auth.getUsername(), auth.getAuthId(), auth.getAppName(), auth.getKey(),
						auth.getAccountType(), auth.getComputerName(), auth.getComType(), auth.getServiceUrl(),
						auth.getSsoEnabled(), auth.getPassword(), auth.getComputerClientId(), auth.getAllowAutoLogin(),
						auth.getStorePasswordOnServer(), auth.getIsMerged(), auth.getDisplayName(),auth.getNote(),auth.getCustomIcon(),
						sortId, false);
			}
			
			if(auth.isPublicService()){
				new PublicServiceDataProviderImpl().create(auth);
			}
			else{
				new AuthenticatorDataProviderImpl().create(auth);
			}
			break;
		case UPDATE:
			// Updates reuse the existing sort id from the item's own list; computer logins look it
			// up in the personal ordering.
			if(auth.getAccountType().equals(LoginType.AUTHENTICATOR.name()))
				db.createAuthenticator(auth.getUsername(), auth.getAuthId(), auth.getAppName(), auth.getKey(),
						auth.getAccountType(), auth.getComputerName(), auth.getComType(), auth.getServiceUrl(),
						auth.getSsoEnabled(), auth.getPassword(), auth.getComputerClientId(), auth.getAllowAutoLogin(),
						auth.getStorePasswordOnServer(), auth.getIsMerged(), auth.getDisplayName(),auth.getNote(),auth.getCustomIcon(),
						db.getSortIdByAuthId(auth.getAuthId()), false);
			else if(auth.getAccountType().equals(LoginType.LOGIN_ITEM.name()))
				db.createAuthenticator(auth.getUsername(), auth.getAuthId(), auth.getAppName(), auth.getKey(),
						auth.getAccountType(), auth.getComputerName(), auth.getComType(), auth.getServiceUrl(),
						auth.getSsoEnabled(), auth.getPassword(), auth.getComputerClientId(), auth.getAllowAutoLogin(),
						auth.getStorePasswordOnServer(),auth.getIsMerged(), auth.getDisplayName(),auth.getNote(),auth.getCustomIcon(),
						db.getSortIdByPassManagerId(auth.getAuthId()), false);
			else if(auth.getAccountType().equals(LoginType.COMPUTER_LOGIN.name()))
				db.createAuthenticator(auth.getUsername(), auth.getAuthId(), auth.getAppName(), auth.getKey(),
						auth.getAccountType(), auth.getComputerName(), auth.getComType(), auth.getServiceUrl(),
						auth.getSsoEnabled(), auth.getPassword(), auth.getComputerClientId(), auth.getAllowAutoLogin(),
						auth.getStorePasswordOnServer(), auth.getIsMerged(), auth.getDisplayName(),auth.getNote(),auth.getCustomIcon(),
						db.getPersonalSortIdById(auth.getAuthId()), false);
			
			if(auth.isPublicService()){
				new PublicServiceDataProviderImpl().create(auth);
			}
			else{
				new AuthenticatorDataProviderImpl().create(auth);
			}
			
			break;
		case DELETE:
			// Deletion removes the row and then the sort entry from the list matching the type. In
			// every case the sort id is looked up by auth id.
			if(auth.getAccountType().equals(LoginType.AUTHENTICATOR.name()))
			{
				db.deleteAuthenticator(auth.getAuthId());
				db.deleteAuthenticatorSortId(db.getSortIdByAuthId(auth.getAuthId()), auth.getAuthId());
			}
			else if(auth.getAccountType().equals(LoginType.LOGIN_ITEM.name()))
			{
				db.deleteAuthenticator(auth.getAuthId());
				db.deletePassManagerSortId(db.getSortIdByAuthId(auth.getAuthId()), auth.getAuthId());
			}
			else if(auth.getAccountType().equals(LoginType.COMPUTER_LOGIN.name()))
			{
				db.deleteAuthenticator(auth.getAuthId());
				db.deletePersonalCompSortId(db.getSortIdByAuthId(auth.getAuthId()), auth.getAuthId());
			}
			if(auth.isPublicService())
			{
				new PublicServiceDataProviderImpl().delete(auth.getAuthId());
			}
			else{
				new AuthenticatorDataProviderImpl().delete(auth.getAuthId());
			}
			break;
		default: break;
		}
		Engine.getInstance().setLogServUpdate(true);
		Engine.getInstance().setAuthUpdate(true);
	}

	/**
	 * Applies account changes, including computer-login accounts, to the database and the
	 * in-memory accounts provider. The log-service and auth flags are raised before any parsing,
	 * so they are set even if a later step fails. CREATE and UPDATE wrap their writes in try
	 * blocks that print failures, while DELETE errors propagate out of the batch.
	 */
	private static void updateAccount(DBHelperData db, Context context, RevisionAction action, JSONObject json,
			RequestType req_tp) throws JSONException 
	{
		Engine.getInstance().setLogServUpdate(true);
		Engine.getInstance().setAuthUpdate(true);
		
		String data = json.getString(RESPONSE_DATA);

		EpmSettings epmSettings = null;
		
		// EPM settings are optional. If data has no epmSettings entry, or that entry lacks any of
		// its five fields, the exception is printed and epmSettings stays null. A null value
		// selects the non-EPM write below.
		try{
			JSONObject jsonData = json.getJSONObject(RESPONSE_DATA);
			String epmData = jsonData.getString(RESPONSE_EPM);
			if(epmData != null && !epmData.isEmpty())
			{
				JSONObject jsonEpmData = jsonData.getJSONObject(RESPONSE_EPM);
				Long psId = jsonEpmData.getLong("psId");
				String psName = jsonEpmData.getString("psName");
				String psUrl = jsonEpmData.getString("psUrl");
				Boolean canUserSetPass =jsonEpmData.getBoolean("canUserSetPass");
				Boolean canUserViewPass =jsonEpmData.getBoolean("canUserViewPass");
				epmSettings = new EpmSettings(psId, psName, psUrl, canUserSetPass, canUserViewPass);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
		
		
		// Gson builds the account from the same data text, and any parsed EPM values then
		// overwrite its fields through the setters.
		Account account = Connection.getGson().fromJson(data, Account.class);
		
		if(epmSettings!=null)
		{
			account.setPsId(epmSettings.getPsId());
			account.setPsName(epmSettings.getPsName());
			account.setPsUrl(epmSettings.getPsUrl());
			account.setCanUserSetPass(epmSettings.isCanUserSetPass());
			account.setCanUserViewPass(epmSettings.isCanUserViewPass());
		}
		
		
		AccountsDataProvider prov = new AccountsDataProviderImpl();
		
		switch (action) {
		case CREATE:
			if(account.isComputerLogin())
			{
				// Same combined domain/personal sort id rule as computer logins in
				// updateAuthenticator.
				int lastDomainSortId = db.getLastDomainCompLoginSortId();
				int lastPersonalSortId = db.getLastPersonalCompLoginSortId();
				int sortId = 0;
				if(lastDomainSortId == -1 && lastPersonalSortId == -1)
					sortId = 0;
				else if(lastDomainSortId > -1 && lastPersonalSortId > -1)
					sortId = lastDomainSortId + lastPersonalSortId + 1;
				else
					sortId = lastDomainSortId + lastPersonalSortId + 2;
				try {
					// The EPM variant takes the same values plus the five EPM settings, with the
					// sort id and flag placed ahead of them in the argument list.
					if(epmSettings == null)
						db.createApplications(context, account.getAccId(), account.getUsername(),
							account.getStatus(), account.getAppName(), account.getComputerName(),
							account.getCompanyName(), account.getAppKey(), account.getAppType(),
							account.getDomain(), null, account.getActiveDirectoryDomain(),
							account.getNetBiosName(), account.getPassword(), account.getIl(),
							account.getSso(), account.getAppId(), account.getIsSaml(),
							account.getApp2app(), account.keepPasswordOnServer(context),
							account.getLoginRequiresPassword(context), account.getComputerLoginKey(),
							account.getAllowAutoLogin(), account.getStorePasswordOnServer(), 						
							account.getRequiresfp(), account.getCustomIconUrl(), account.getShowNote(),
							account.getNote(), sortId, false);
					else
						db.createApplicationsEPM(context, account.getAccId(), account.getUsername(),
								account.getStatus(), account.getAppName(), account.getComputerName(),
								account.getCompanyName(), account.getAppKey(), account.getAppType(),
								account.getDomain(), null, account.getActiveDirectoryDomain(),
								account.getNetBiosName(), account.getPassword(), account.getIl(),
								account.getSso(), account.getAppId(), account.getIsSaml(),
								account.getApp2app(), account.keepPasswordOnServer(context),
								account.getLoginRequiresPassword(context), account.getComputerLoginKey(),
								account.getAllowAutoLogin(), account.getStorePasswordOnServer(),
								sortId, false,
								account.getPsId(), account.getPsName(), account.getPsUrl(), 
								account.getCanUserSetPass(), account.getCanUserViewPass(),
								account.getRequiresfp(), account.getCustomIconUrl(),
								account.getShowNote(), account.getNote());
					// The in-memory provider is only updated after the database write returns
					// without an exception.
					prov.create(account);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else
			{
				try {
					// Other accounts are appended one past the last account sort id.
					if(epmSettings == null)
						db.createApplications(context, account.getAccId(), account.getUsername(),
								account.getStatus(), account.getAppName(), account.getComputerName(),
								account.getCompanyName(), account.getAppKey(), account.getAppType(),
								account.getDomain(), null, account.getActiveDirectoryDomain(),
								account.getNetBiosName(), account.getPassword(), account.getIl(),
								account.getSso(), account.getAppId(), account.getIsSaml(),
								account.getApp2app(), account.keepPasswordOnServer(context),
								account.getLoginRequiresPassword(context), account.getComputerLoginKey(),
								account.getAllowAutoLogin(), account.getStorePasswordOnServer(), 
								account.getRequiresfp(), account.getCustomIconUrl(),account.getShowNote(),
								account.getNote(), 
								db.getLastAccountSortId() + 1, false);
					else
						db.createApplicationsEPM(context, account.getAccId(), account.getUsername(),
								account.getStatus(), account.getAppName(), account.getComputerName(),
								account.getCompanyName(), account.getAppKey(), account.getAppType(),
								account.getDomain(), null, account.getActiveDirectoryDomain(),
								account.getNetBiosName(), account.getPassword(), account.getIl(),
								account.getSso(), account.getAppId(), account.getIsSaml(),
								account.getApp2app(), account.keepPasswordOnServer(context),
								account.getLoginRequiresPassword(context), account.getComputerLoginKey(),
								account.getAllowAutoLogin(), account.getStorePasswordOnServer(), 
								db.getLastAccountSortId() + 1, false,
								account.getPsId(), account.getPsName(), account.getPsUrl(), 
								account.getCanUserSetPass(), account.getCanUserViewPass(),
								account.getRequiresfp(), account.getCustomIconUrl(),account.getShowNote(),
								account.getNote());
					prov.create(account);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			break;
		case UPDATE:
			try {
				// Updates keep the existing sort id, both looked up by account id and app key:
				// from the domain ordering for computer logins and from the account ordering
				// otherwise.
				if(account.isComputerLogin())
				{
					if(epmSettings == null)
						db.createApplications(context, account.getAccId(), account.getUsername(),
							account.getStatus(), account.getAppName(), account.getComputerName(),
							account.getCompanyName(), account.getAppKey(), account.getAppType(),
							account.getDomain(), null, account.getActiveDirectoryDomain(),
							account.getNetBiosName(), account.getPassword(), account.getIl(),
							account.getSso(), account.getAppId(), account.getIsSaml(),
							account.getApp2app(), account.keepPasswordOnServer(context),
							account.getLoginRequiresPassword(context), account.getComputerLoginKey(),
							account.getAllowAutoLogin(), account.getStorePasswordOnServer(), 
							account.getRequiresfp(), account.getCustomIconUrl(), account.getShowNote(),
							account.getNote(),
							db.getDomainSortIdById(account.getAccId(), account.getAppKey()), false);
					else
						db.createApplicationsEPM(context, account.getAccId(), account.getUsername(),
								account.getStatus(), account.getAppName(), account.getComputerName(),
								account.getCompanyName(), account.getAppKey(), account.getAppType(),
								account.getDomain(), null, account.getActiveDirectoryDomain(),
								account.getNetBiosName(), account.getPassword(), account.getIl(),
								account.getSso(), account.getAppId(), account.getIsSaml(),
								account.getApp2app(), account.keepPasswordOnServer(context),
								account.getLoginRequiresPassword(context), account.getComputerLoginKey(),
								account.getAllowAutoLogin(), account.getStorePasswordOnServer(), 
								db.getDomainSortIdById(account.getAccId(), account.getAppKey()), false, 
								account.getPsId(), account.getPsName(), account.getPsUrl(), 
								account.getCanUserSetPass(), account.getCanUserViewPass(), 
								account.getRequiresfp(), account.getCustomIconUrl(), account.getShowNote(),
								account.getNote());
					prov.create(account);
				}
				else
				{
					if(epmSettings == null)
						db.createApplications(context, account.getAccId(), account.getUsername(),
								account.getStatus(), account.getAppName(), account.getComputerName(),
								account.getCompanyName(), account.getAppKey(), account.getAppType(),
								account.getDomain(), null, account.getActiveDirectoryDomain(),
								account.getNetBiosName(), account.getPassword(), account.getIl(),
								account.getSso(), account.getAppId(), account.getIsSaml(),
								account.getApp2app(), account.keepPasswordOnServer(context),
								account.getLoginRequiresPassword(context), account.getComputerLoginKey(),
								account.getAllowAutoLogin(), account.getStorePasswordOnServer(), 
								account.getRequiresfp(), account.getCustomIconUrl(),account.getShowNote(),
								account.getNote(), 
								db.getAccountSortIdById(account.getAccId(), account.getAppKey()), 
								false);
					else
						db.createApplicationsEPM(context, account.getAccId(), account.getUsername(),
								account.getStatus(), account.getAppName(), account.getComputerName(),
								account.getCompanyName(), account.getAppKey(), account.getAppType(),
								account.getDomain(), null, account.getActiveDirectoryDomain(),
								account.getNetBiosName(), account.getPassword(), account.getIl(),
								account.getSso(), account.getAppId(), account.getIsSaml(),
								account.getApp2app(), account.keepPasswordOnServer(context),
								account.getLoginRequiresPassword(context), account.getComputerLoginKey(),
								account.getAllowAutoLogin(), account.getStorePasswordOnServer(), 
								db.getAccountSortIdById(account.getAccId(), account.getAppKey()), 
								false, 
								account.getPsId(), account.getPsName(), account.getPsUrl(), 
								account.getCanUserSetPass(), account.getCanUserViewPass(), 
								account.getRequiresfp(), account.getCustomIconUrl(),account.getShowNote(),
								account.getNote());
					prov.create(account);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		case DELETE:
			// Computer logins drop the row and then their domain sort entry, while other accounts
			// drop the sort entry first. In both cases the sort id comes from the account
			// ordering, and the provider entry is removed last.
			if(account.isComputerLogin())
			{
				db.deleteApplications(context.getApplicationContext(), account.getAccId(), account.getAppKey());
				db.deleteDomainSortId(context.getApplicationContext(), 
						account.getAccId(), account.getAppKey(), db
						.getAccountSortIdById(account.getAccId(),account.getAppKey()));
			}
			else
			{
				db.deleteApplicationSortId(context.getApplicationContext(), 
					account.getAccId(), account.getAppKey(),db
					.getAccountSortIdById(account.getAccId(),account.getAppKey()));
				db.deleteApplications(context.getApplicationContext(), account.getAccId(), account.getAppKey());
			}
			prov.delete(account.getAppKey(), account.getAccId());
			break;
		default: break;
		}
	}


	
	
	/**
	 * Profile changes go to the database and the in-memory profile provider. CREATE appends after
	 * the last profile sort id, UPDATE keeps the profile's sort id, and DELETE removes the row,
	 * its sort entry and the provider entry.
	 */
	private static void updateProfile(DBHelperData db, Context context, RevisionAction action, JSONObject json) throws JSONException
	{
		String data = json.getString(RESPONSE_DATA);
		Profile profile = Connection.getGson().fromJson(data, Profile.class);

		ProfileDataProvider profProvider = new ProfileDataProviderImpl();
		switch (action) {
		case CREATE:
			db.createProfile(profile, db.getLastProfileSortId()+1,false);
			profProvider.create(profile);
			break;
		case UPDATE:
			db.createProfile(profile, db.getSortIdByProfileId(profile.getProfileId()), false);
			profProvider.create(profile);
			break;
		case DELETE:
			db.deleteProfile(profile.getProfileId());
			db.deleteProfileSortId(db.getSortIdByProfileId(profile.getProfileId()), profile.getProfileId());
			profProvider.delete(profile.getProfileId());
			break;
		default:
			break;
		}
	}
	
	/**
	 * Applies a computer pairing change only when its deviceID equals this device's client id
	 * obtained from FenveDexService with Engine's key; changes for other devices are ignored. For
	 * a match, CREATE and UPDATE add the computer to the BLE white list, and DELETE removes it by
	 * the computer's client id.
	 */
	private static void updatePairing(Context context, RevisionAction action, JSONObject json) throws JSONException
	{
		String data = json.getString(RESPONSE_DATA);
		BLEComputerLocl computer = Connection.getGson().fromJson(data, BLEComputerLocl.class);
		String clientID = new String(FenveDexService.getInstance(context.getApplicationContext()).getClientid(Engine.getInstance().getBkey()));
		String computerClientID = computer.getDeviceID();

		if(clientID.equals(computerClientID))
		{
			switch (action) {
			case CREATE:
				DBController.addBLEComputer(context, computer, BLEListType.WHITE_LIST);
				break;
			case UPDATE:
				DBController.addBLEComputer(context, computer, BLEListType.WHITE_LIST);
				break;
			case DELETE:
				DBController.removeBLEComputer(context, computer.getClientID());
				break;
			default:
				break;
			}
			// After a matching change, the activity held by BLEController is told through
			// onPairingChanged, but only when that activity exists and implements PairingListener.
			if(BLEController.getInstance() != null && BLEController.getInstance().getActivity() != null &&
					BLEController.getInstance().getActivity() instanceof PairingListener)
			{
				PairingListener activity = ((PairingListener)BLEController.getInstance().getActivity());
				activity.onPairingChanged();
			}
		}		
	}
	
	/**
	 * Copies the recovery settings into preferences, ignoring the action. The question and answer
	 * are encrypted through Engine before saving. The SMS timing preference changes only when the
	 * server sent a value; otherwise the earlier choice stays. The turnOff and reminder flags must
	 * be non-null because they are unboxed.
	 */
	private static void updateRecovery(Context context, RevisionAction action, JSONObject json) throws JSONException
	{
		String data = json.getString(RESPONSE_DATA);
		RestRecoveryStatus status = Connection.getGson().fromJson(data, RestRecoveryStatus.class);
		SPController spController = new SPController(context, "myCustomSharedPrefs");
		if(status !=  null)
		{
			spController.save("recovery_turned_off", status.isTurnOff().booleanValue());
			spController.save("recovery_reminder", status.isReminder().booleanValue());
			spController.save("recoveryQuestionSet",
					Engine.getInstance().EncryptString(context.getApplicationContext(), status.getSecurityQuestion()));
			spController.save("recoveryAnswerSet",
					Engine.getInstance().EncryptString(context.getApplicationContext(), status.getSecurityQuestionAnswer()));
			if(status.isSendRecoverySmsImmediately() != null)
			{
				if(status.isSendRecoverySmsImmediately())
					spController.save("sendSmsType", SendSmsType.IMMEDIATELY.name());
				else
					spController.save("sendSmsType", SendSmsType.WITH_24_HOURS_DELAY.name());
			}
		}
	}
	
	/**
	 * Records update details from the server and reports whether the update is mandatory.
	 * UpdateType.valueOf throws IllegalArgumentException for a type string that matches no
	 * constant.
	 */
	public static boolean CheckUpdate(Context context, RestUpdate update)
	{
		boolean needToUpdate = false;
		UpdateType updateType = UpdateType.valueOf(update.getUpdateType());
		switch (updateType) {
		// An optional update stores the current version, new version, type, URL and info in the
		// xmlFile preferences and returns false without showing anything.
		case OPTIONAL:
			String newVersion = update.getNewUpdateVersion();
			SharedPreferences xmlSP = context.getSharedPreferences("xmlFile", Context.MODE_PRIVATE); 
			SharedPreferences.Editor xmlEditor = xmlSP.edit();
			String currentVersion = Engine.getInstance().getCurrentVersion(context);
			xmlEditor.putString("updateCurrentVersion", currentVersion);
			xmlEditor.putString("updateNewVersion", newVersion);
			xmlEditor.putString("updateType", update.getUpdateType());
			xmlEditor.putString("updateUrl", update.getUpdateUrl());
			xmlEditor.putString("updateInfo", update.getUpdateInfo());
			// commit writes synchronously, so the details are stored before the method returns.
			xmlEditor.commit();
			return  false;
		// A mandatory update stores the same details and returns true. It shows a warning dialog,
		// whose positive button uses MandatoryOptionalUpadateSuccClick, only when the context is
		// an Activity; any other context only gets the stored details.
		case MANDATORY:
			String newManduatoryVersion = update.getNewUpdateVersion();
			SharedPreferences.Editor xmlManEditor = context.getSharedPreferences("xmlFile", Context.MODE_PRIVATE).edit();
			xmlManEditor.putString("updateCurrentVersion", Engine.getInstance().getCurrentVersion(context));
			xmlManEditor.putString("updateNewVersion", newManduatoryVersion);
			xmlManEditor.putString("updateType", update.getUpdateType());
			xmlManEditor.putString("updateUrl", update.getUpdateUrl());
			xmlManEditor.putString("updateInfo", update.getUpdateInfo());
			xmlManEditor.commit();
			needToUpdate = true;
			if(context instanceof Activity)
			{
				WarningPendingDialog wrongAppVersionDialog = WarningPendingDialog.getInstance(
						context.getString(R.string.SAASPASS_UPDATE_TIT),
						Engine.getInstance().getUpdateInfo(context, 
								context.getString(R.string.MANDATORY_UPDATE_MSG)));
				wrongAppVersionDialog.setTitleColor(R.color.green);
				wrongAppVersionDialog.setOnPositiveClick(new MandatoryOptionalUpadateSuccClick());
				DialogControler.showDialog((Activity)context, wrongAppVersionDialog);
			}
			break;
		default:
			break;
		}
		return needToUpdate;
	}

}
