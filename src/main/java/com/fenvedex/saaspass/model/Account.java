/*
 * Holds one user account for an application, built from explicit values, from a joined database
 * cursor row, or from a Parcel, and written back out by writeToParcel in the same field order the
 * Parcel constructor reads. Settings that depend on the application type are looked up through
 * DBController on first use and cached in applicationsListItem, and the public service record is
 * cached the same way in publicServices. The icon methods take a bitmap from the custom-icon table
 * or from private PNG files named by getName, and queue a download when an icon is missing. They
 * post every view change with runOnUiThread, so the context they receive must be an Activity.
 * Computer-login behaviour is decided by comparing the app type string with AccountsType names.
 */
package com.fenvedex.saaspass.model;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import com.google.android.gms.wearable.Asset;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.controlers.ImageDownloader;
import com.fenvedex.saaspass.db.DBController;
import com.fenvedex.saaspass.db.DBIcons;
import com.fenvedex.saaspass.enums.AccountsType;
import com.fenvedex.saaspass.enums.MenuScreenItemType;
import com.fenvedex.saaspass.enums.SPIconType;
import com.fenvedex.saaspass.model.xmpp.nodes.ApplicationsListItem;
import com.fenvedex.saaspass.model.xmpp.nodes.PublicServices;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class Account extends ComputerLoginImpl implements Parcelable, MenuScreenItemView {

	private Long accId;
	private String username;
	private String status;
	private String appName;
	private String companyName;
	private String computerName;
	private String appType;
	private String appKey;
	private String domain;
	private String activeDirectoryDomain;
	private String netBiosName;
	private Boolean il;
	private Boolean sso;
	private Boolean isSaml;
	private Boolean app2app_and;
	private Boolean loginRequiresPassword;
	public static final String fileName = "SAASPASS";
	/**
	 * Extension added to every icon file name built by getName, and to the remote icon-set name in
	 * setIconForAccountEPM.
	 */
	public static final String extension = ".png";
	/**
	 * Size tags added to icon file names by getName. SIZE_48 also selects the icon_custom
	 * fallback, and it is the only size that starts an icon-set download in setIconForAccountEPM.
	 */
	public static final int SIZE_48 = 48;
	public static final int SIZE_96 = 96;

	private String computerLoginKey;
	private Boolean allowAutoLogin;

	private Boolean storePasswordOnServer;
	private String password;
	private Long appId;

	private Integer ROW_ID;

	private boolean isDefault;

	private Long psId;
	private String psName;
	private String psUrl;
	private Boolean canUserSetPass;
	private Boolean canUserViewPass;
	private Boolean requiresfp;

	//epm
	private String customIconUrl;
	private Boolean showNote;
	private String note;

	public String getCustomIconUrl() {
		return customIconUrl;
	}

	public void setCustomIconUrl(String customIconUrl) {
		this.customIconUrl = customIconUrl;
	}

	public Boolean getShowNote() {
		return showNote;
	}

	public void setShowNote(Boolean showNote) {
		this.showNote = showNote;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	/**
	 * Cached lookups filled on first use by getApplicationsListItem and getPublicService. They are
	 * neither written to the parcel nor copied by update, so a rebuilt instance loads them again
	 * and an updated one keeps its old ones.
	 */
	private ApplicationsListItem applicationsListItem;
	private PublicServices publicServices;

	/**
	 * Stores each argument as given and replaces no null flag. A null Boolean stays null until a
	 * getter such as getApp2app, getAllowAutoLogin or getStorePasswordOnServer maps it to false.
	 */
	public Account(Long accId, String userName, String status,
			String appName, String companyName, String computerName, String appType, String appKey,
			String domain,
			boolean isDefault,
			String activeDirectoryDomain,
			String netBiosName,
			String password, Boolean il, Boolean sso, Long appId, Integer ROW_ID,
			Boolean isSaml, Boolean app2app_and, Boolean loginRequiresPassword,
			String computerLoginKey, Boolean allowAutoLogin,
			Boolean storePasswordOnServer,
			Boolean requiresfp,
			String customIconUrl,
			Boolean showNote, String note) {
		super();
		this.accId = accId;
		this.username = userName;
		this.status = status;
		this.appName = appName;
		this.companyName = companyName;
		this.computerName = computerName;
		this.appKey = appKey;
		this.appType = appType;
		this.domain = domain;
		this.password = password;
		this.isDefault = isDefault;
		this.activeDirectoryDomain = activeDirectoryDomain;
		this.netBiosName = netBiosName;
		this.il = il;
		this.sso = sso;
		this.appId = appId;
		this.ROW_ID = ROW_ID;
		this.isSaml = isSaml;
		this.app2app_and = app2app_and;
		this.loginRequiresPassword = loginRequiresPassword;
		this.computerLoginKey = computerLoginKey;
		this.allowAutoLogin = allowAutoLogin;
		this.storePasswordOnServer = storePasswordOnServer;
		this.requiresfp = requiresfp;
		this.customIconUrl = customIconUrl;
		this.showNote = showNote;
		this.note = note;
	}

	/**
	 * Reads one row of a query that joins the account columns with the application_ columns, so
	 * the cursor must already be positioned on that row. An integer flag becomes true only for the
	 * value 1, so any other value gives false.
	 */
	public Account(Cursor cursor) {
		this.accId = cursor.getLong(cursor
				.getColumnIndex("acc_id"));
		this.username = cursor.getString(cursor
				.getColumnIndex("app_username"));
		this.status = cursor.getString(cursor
				.getColumnIndex("app_status"));
		this.appName = cursor.getString(cursor
				.getColumnIndex("app_appname"));
		this.companyName = cursor.getString(cursor
				.getColumnIndex("app_company"));
		this.computerName = cursor.getString(cursor.getColumnIndex("computerName"));
		this.appType = cursor.getString(cursor
				.getColumnIndex("app_type"));
		this.appKey = cursor.getString(cursor
				.getColumnIndex("app_appkey"));
		this.domain = cursor.getString(cursor
				.getColumnIndex("app_domain"));
		this.activeDirectoryDomain = cursor.getString(cursor.getColumnIndex("app_directory_domain"));
		this.netBiosName = cursor.getString(cursor.getColumnIndex("app_bios_name"));
		this.password = cursor.getString(cursor
				.getColumnIndex("app_password"));
		this.appId = cursor.getLong(cursor
				.getColumnIndex("app_id"));
		this.ROW_ID = cursor.getInt(cursor
				.getColumnIndex("app_row_id"));

		this.isDefault = (cursor.getInt(cursor
				.getColumnIndex("app_default")) == 1) ? true : false;
		this.il = (cursor.getInt(cursor.getColumnIndex("app_il")) == 1) ? true
				: false;
		this.sso = (cursor.getInt(cursor.getColumnIndex("app_sso")) == 1) ? true
				: false;
		this.isSaml = (cursor.getInt(cursor.getColumnIndex("app_is_saml")) == 1) ? true
				: false;
		this.app2app_and = cursor.getInt(cursor.getColumnIndex("app2app")) == 1;

		// These four columns are optional: getColumnIndex returns -1 when the query does not
		// select them. The flag fields then stay null, which their getters treat as false, and
		// computerLoginKey stays null, which getKey turns into an empty string.
		if (cursor.getColumnIndex("loginRequiresPassword") != -1) {
			this.loginRequiresPassword = cursor.getInt(cursor.getColumnIndex("loginRequiresPassword")) == 1 ? true
					: false;
		}
		if (cursor.getColumnIndex("computerLoginKey") != -1) {
			this.computerLoginKey = cursor.getString(cursor
					.getColumnIndex("computerLoginKey"));
		}
		if (cursor.getColumnIndex("connectorAutoLogin") != -1) {
			this.allowAutoLogin = cursor.getInt(cursor.getColumnIndex("connectorAutoLogin")) == 1 ? true
					: false;
		}
		if (cursor.getColumnIndex("app_store_password_on_server") != -1) {
			this.storePasswordOnServer = cursor.getInt(cursor.getColumnIndex("app_store_password_on_server")) == 1 ? true
					: false;
		}

		// Application table columns
		psId = cursor.getLong(cursor
				.getColumnIndex("application_ps_id"));
		psName = cursor.getString(cursor
				.getColumnIndex("application_ps_name"));
		psUrl = cursor.getString(cursor
				.getColumnIndex("application_ps_url"));
		this.canUserSetPass = cursor.getInt(cursor.getColumnIndex("application_can_set_pass")) == 1 ? true
				: false;
		this.canUserViewPass = cursor.getInt(cursor.getColumnIndex("application_can_view_pass")) == 1 ? true
				: false;
		this.requiresfp = cursor.getInt(cursor.getColumnIndex("application_requiresfp")) == 1 ? true
				: false;

		this.customIconUrl = cursor.getString(cursor.getColumnIndex("application_custom_icon_url"));

		this.showNote = cursor.getInt(cursor.getColumnIndex("application_show_note")) == 1 ? true
				: false;
		this.note = cursor.getString(cursor.getColumnIndex("application_note"));
	}

	/**
	 * Reads fields in the exact order writeToParcel writes them; a mismatch shifts every later
	 * value. Only accId and psId are read as nullable values. appId and ROW_ID are read as
	 * primitives, and every flag comes back as a non-null Boolean.
	 */
	private Account(Parcel in) {
		this.accId = (Long) in.readValue(Long.class.getClassLoader());
		this.username = in.readString();
		this.status = in.readString();
		this.appName = in.readString();
		this.companyName = in.readString();
		this.computerName = in.readString();
		this.appKey = in.readString();
		this.appType = in.readString();
		this.domain = in.readString();
		this.isDefault = (in.readInt() == 1) ? true : false;
		this.activeDirectoryDomain = in.readString();
		this.netBiosName = in.readString();
		this.il = (in.readInt() == 1) ? true : false;
		this.sso = (in.readInt() == 1) ? true : false;
		this.appId = in.readLong();
		this.password = in.readString();

		this.ROW_ID = in.readInt();
		this.isSaml = in.readInt() == 1 ? true
				: false;

		this.app2app_and = in.readInt() == 1 ? true
				: false;
		this.loginRequiresPassword = in.readInt() == 1 ? true
				: false;
		this.computerLoginKey = in.readString();
		this.allowAutoLogin = in.readInt() == 1 ? true
				: false;
		this.storePasswordOnServer = in.readInt() == 1;

		this.psId = (Long) in.readValue(Long.class.getClassLoader());
		this.psName = in.readString();
		this.psUrl = in.readString();

		this.canUserSetPass = in.readInt() == 1;
		this.canUserViewPass = in.readInt() == 1;
		this.requiresfp = in.readInt() == 1;

		this.customIconUrl = in.readString();

		this.showNote = in.readInt() == 1;
		this.note = in.readString();
	}

	/**
	 * Required by Parcelable to rebuild an Account through the private Parcel constructor.
	 * newArray only allocates an empty array of the requested size.
	 */
	public static final Creator<Account> CREATOR = new Creator<Account>() {

		@Override
		public Account createFromParcel(Parcel source) {
			return new Account(source);
		}

		@Override
		public Account[] newArray(int size) {
			return new Account[size];
		}
	};

	public static Parcelable.Creator<Account> getCreator() {
		return CREATOR;
	}

	public Long getPsId() {
		return psId;
	}

	public void setPsId(Long psId) {
		this.psId = psId;
	}

	public String getPsName() {
		return psName;
	}

	public void setPsName(String psName) {
		this.psName = psName;
	}

	public String getPsUrl() {
		return psUrl;
	}

	public void setPsUrl(String psUrl) {
		this.psUrl = psUrl;
	}

	public Boolean getCanUserSetPass() {
		return canUserSetPass;
	}

	public void setCanUserSetPass(Boolean canUserSetPass) {
		this.canUserSetPass = canUserSetPass;
	}

	public Boolean getCanUserViewPass() {
		return canUserViewPass;
	}

	public void setCanUserViewPass(Boolean canUserViewPass) {
		this.canUserViewPass = canUserViewPass;
	}

	public Boolean getRequiresfp() {
		return requiresfp;
	}

	public void setRequiresfp(Boolean requiresfp) {
		this.requiresfp = requiresfp;
	}

	/**
	 * Any of the computer-login app types appears as a computer-login item; every other type
	 * appears as a plain account item.
	 */
	@Override
	public MenuScreenItemType getMenuScreenItemType() {
		if (isComputerLogin())
			return MenuScreenItemType.COMPUTER_LOGIN_ITEM;
		return MenuScreenItemType.ACCOUNT_ITEM;
	}

	public Integer getROW_ID() {
		return ROW_ID;
	}

	public void setROW_ID(Integer rOW_ID) {
		ROW_ID = rOW_ID;
	}

	public Long getAppId() {
		return appId;
	}

	public Boolean getIl() {
		return il;
	}

	public void setIl(Boolean il) {
		this.il = il;
	}

	public Boolean getSso() {
		return sso;
	}

	public void setSso(Boolean sso) {
		this.sso = sso;
	}

	public Long getAccId() {
		return accId;
	}

	public void setAccId(Long accId) {
		this.accId = accId;
	}

	@Override
	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Boolean getIsSaml() {
		return isSaml;
	}

	public void setIsSaml(Boolean isSaml) {
		this.isSaml = isSaml;
	}

	/**
	 * Replaces a null flag with false and stores it, so the field stays false until setApp2app
	 * sets it again.
	 */
	public Boolean getApp2app() {
		if (app2app_and == null) {
			app2app_and = false;
		}
		return app2app_and;
	}

	public void setApp2app(Boolean app2app_and) {
		this.app2app_and = app2app_and;
	}

	public String getComputerLoginKey() {
		return computerLoginKey;
	}

	public void setComputerLoginKey(String computerLoginKey) {
		this.computerLoginKey = computerLoginKey;
	}

	public boolean getAllowAutoLogin() {
		if (allowAutoLogin == null) {
			return false;
		}

		return allowAutoLogin;
	}

	public void setAllowAutoLogin(Boolean allowAutoLogin) {
		this.allowAutoLogin = allowAutoLogin;
	}

	public boolean getStorePasswordOnServer() {
		if (storePasswordOnServer == null) {
			return false;
		}

		return storePasswordOnServer;
	}

	/**
	 * For CUSTOM app types the answer is the account's own flag, with null giving false. For every
	 * other type it comes from the application list entry for the app type, which is loaded once
	 * from the database and cached, and it is false when no entry exists.
	 */
	public boolean getLoginRequiresPassword(Context context) {
		if (AccountsType.getEnum(getAppType()).equals(AccountsType.CUSTOM)) {
			if (loginRequiresPassword == null) {
				return false;
			}

			return loginRequiresPassword;
		}
		else {
			if (applicationsListItem == null) {
				applicationsListItem = getApplicationsListItem(context);
			}
			if (applicationsListItem == null) {
				return false;
			}
			return applicationsListItem.getLoginRequiresPassword();
		}
	}

	/**
	 * The list entry or its app-specific part may be missing, and either case gives false rather
	 * than an exception.
	 */
	public boolean getIlRequiresComputer(Context context) {
		if (applicationsListItem == null) {
			applicationsListItem = getApplicationsListItem(context);
		}
		if (applicationsListItem == null) {
			return false;
		}
		if (applicationsListItem.getAppSpecific() == null) {
			return false;
		}
		return applicationsListItem.getAppSpecific().isIlRequiresComputer();
	}

	/**
	 * Same lookup and null handling as getIlRequiresComputer, but reads the isNetBiosName flag
	 * instead.
	 */
	public boolean getNetBiosNameRequiered(Context context) {
		if (applicationsListItem == null) {
			applicationsListItem = getApplicationsListItem(context);
		}
		if (applicationsListItem == null) {
			return false;
		}
		if (applicationsListItem.getAppSpecific() == null) {
			return false;
		}
		return applicationsListItem.getAppSpecific().isNetBiosName();
	}

	/**
	 * True when the application entry says so or when the type is CUSTOM. The missing-entry check
	 * comes first, so a CUSTOM account with no entry in the application list still returns false.
	 */
	public boolean keepPasswordOnServer(Context context) {
		if (applicationsListItem == null) {
			applicationsListItem = getApplicationsListItem(context);
		}
		if (applicationsListItem == null) {
			return false;
		}
		return applicationsListItem.getKeepPasswordOnServer() || AccountsType.getEnum(getAppType()).equals(AccountsType.CUSTOM);
	}

	/**
	 * status must be non-null, because equals is called on it. A value counts as known only when
	 * it exactly matches, case included, one of the listed AccountStatus names, so "active" in
	 * lower case is not known.
	 */
	public boolean isKnownStatus() {

		return status.equals(AccountStatus.ACTIVE.name())
				|| status.equals(AccountStatus.BLOCKED.name())
				|| status.equals(AccountStatus.DELETED.name())
				|| status.equals(AccountStatus.DISABLED.name())
				|| status.equals(AccountStatus.ENABLED.name())
				|| status.equals(AccountStatus.IR_PENDING.name())
				|| status.equals(AccountStatus.PENDING.name());
	}

	@Override
	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setKey(Context context, String appKey) {
		this.appKey = appKey;
	}

	@Override
	public String getAppType() {
		return appType;
	}

	public void setAppType(String appType) {
		this.appType = appType;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public boolean isDefault() {
		return this.isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}


	public String getActiveDirectoryDomain() {
		return activeDirectoryDomain;
	}

	public void setActiveDirectoryDomain(String activeDirectoryDomain) {
		this.activeDirectoryDomain = activeDirectoryDomain;
	}

	public String getNetBiosName() {
		return netBiosName;
	}

	public void setNetBiosName(String netBiosName) {
		this.netBiosName = netBiosName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Field order here must match the Parcel constructor exactly, since the parcel carries no
	 * field names. Adding, dropping or reordering a field means changing both places in the same
	 * way. Booleans travel as 1 or 0 ints, and accId and psId go through writeValue so they may be null.
	 */
	@Override
	public void writeToParcel(Parcel code, int flags) {
		code.writeValue(accId);
		code.writeString(username);
		code.writeString(status);
		code.writeString(appName);
		code.writeString(companyName);
		code.writeString(computerName);
		code.writeString(appKey);
		code.writeString(appType);
		code.writeString(domain);
		code.writeInt(isDefault ? 1 : 0);
		code.writeString(activeDirectoryDomain);
		code.writeString(netBiosName);
		code.writeInt(il ? 1 : 0);
		code.writeInt(sso ? 1 : 0);
		code.writeLong(appId);
		code.writeString(password);
		code.writeInt(ROW_ID);
		code.writeInt(this.isSaml ? 1 : 0);
		code.writeInt(this.app2app_and ? 1 : 0);
		// A flag written through Boolean.TRUE.equals turns null into 0, which the Parcel
		// constructor reads back as false.
		code.writeInt(Boolean.TRUE.equals(this.loginRequiresPassword) ? 1 : 0);
		code.writeString(this.computerLoginKey);
		code.writeInt(Boolean.TRUE.equals(this.allowAutoLogin) ? 1 : 0);
		code.writeInt(Boolean.TRUE.equals(this.storePasswordOnServer) ? 1 : 0);

		code.writeValue(this.psId);
		code.writeString(this.psName);
		code.writeString(this.psUrl);
		code.writeInt(Boolean.TRUE.equals(this.canUserSetPass) ? 1 : 0);
		code.writeInt(Boolean.TRUE.equals(this.canUserViewPass) ? 1 : 0);
		code.writeInt(Boolean.TRUE.equals(this.requiresfp) ? 1 : 0);

		code.writeString(this.customIconUrl);
		code.writeInt(this.showNote ? 1 : 0);
		code.writeString(this.note);
	}

	/**
	 * Copies another account's values into this instance field by field. Some getters change
	 * values on the way: getApp2app, getAllowAutoLogin and getStorePasswordOnServer turn null into
	 * false, and getComputerName yields appName unless the source is a non-domain computer login.
	 * ROW_ID, loginRequiresPassword, requiresfp and the cached lookups keep this object's own
	 * values.
	 */
	public void update(Account account) {
		this.accId = account.getAccId();
		this.username = account.getUsername();
		this.status = account.getStatus();
		this.appName = account.getAppName();
		this.companyName = account.getCompanyName();
		this.computerName = account.getComputerName();
		this.appKey = account.getAppKey();
		this.appType = account.getAppType();
		this.domain = account.getDomain();
		this.isDefault = account.isDefault();
		this.activeDirectoryDomain = account.getActiveDirectoryDomain();
		this.netBiosName = account.getNetBiosName();
		this.il = account.getIl();
		this.sso = account.getSso();
		this.appId = account.getAppId();
		this.password = account.getPassword();
		this.isSaml = account.getIsSaml();
		this.app2app_and = account.getApp2app();
		this.computerLoginKey = account.getComputerLoginKey();
		this.allowAutoLogin = account.getAllowAutoLogin();
		this.storePasswordOnServer = account.getStorePasswordOnServer();

		this.psId = account.getPsId();
		this.psName = account.getPsName();
		this.psUrl = account.getPsUrl();
		this.canUserViewPass = account.getCanUserViewPass();
		this.canUserSetPass = account.getCanUserSetPass();

		this.customIconUrl = account.getCustomIconUrl();
		this.showNote = account.getShowNote();
		this.note = account.getNote();
	}

	public void savePasswordTodataBase(Context context) {

		DBController.savePassword(this, context);
	}

	@Override
	public String getPassword() {
		return password;
	}

	public void setPassword(Context context, String password) {
		this.password = password;
	}

	/**
	 * Counts listed accounts that share both domain and appKey with this one, and returns false as
	 * soon as the count reaches 2. If this account is itself in the list, it counts once. For
	 * example, with [this, another account with the same domain and key] the count reaches 2 on
	 * the second element and the method returns false. Every listed account's domain must be
	 * non-null.
	 */
	public boolean isSingleDomian(List<Account> accounts) {

		int counterPasswords = 0;

		for (int i = 0; i < accounts.size(); i++) {
			if (accounts.get(i).getDomain().equals(this.getDomain())
					&& (accounts.get(i).getAppKey().equals(this.getAppKey()))) {
				counterPasswords++;
			}
			if (counterPasswords == 2)
				return false;
		}

		return true;
	}

	public List<ActiveDirectoryComputer> getActiveDirectoryComputers(Context context) {

		List<ActiveDirectoryComputer> activeDirectoryComputers = new ArrayList<ActiveDirectoryComputer>();

		activeDirectoryComputers = DBController.getActiveDirectoryComputers(context, this);

		return activeDirectoryComputers;
	}

	/**
	 * Creates the computer with no id, links it to this account by accId and appKey, and writes it
	 * to the database at once; nothing is kept on this object.
	 */
	public void addActiveDirectoryComputer(Context context, String computerName, boolean uplodedTOAHS) {

		ActiveDirectoryComputer computer = new ActiveDirectoryComputer(null, this.getAccId(), this.getAppKey(),
				computerName, uplodedTOAHS);
		computer.writeToDB(context);
	}

	/**
	 * Picks a bitmap in this order: a stored custom icon from the icons database, then a cached
	 * PNG for the app type, then a bundled drawable chosen by size. When the custom icon is not
	 * stored yet, its download is queued and the fallback drawable is shown for now. The database
	 * and file reads run on the calling thread; only the view update is posted to the UI thread.
	 */
	public final void setIconForAccount(final Context context, final ImageView imageView, int sizeType) {

		Bitmap bitmap = null;

		if (hasCustomIcon()) {
			DBIcons dbIcons = new DBIcons(context);
			dbIcons.open();
			SPIcon spIcon = dbIcons.getCustomIcon(customIconUrl);
			dbIcons.close();

			if (spIcon != null) {
				bitmap = spIcon.getDataAsBitmap();
			} else {
				ImageSavingModel imageSavingModel = new ImageSavingModel(SPIconType.CUSTOM, customIconUrl);
				Engine.getInstance().getImageSavingQueue().put(imageSavingModel);
				Engine.getInstance().getImageSavingQueue().run(context);
			}
		} else {

			// For any type other than OTHER, the AccountsType name becomes the file stem; only
			// OTHER keeps the app type text with spaces and double slashes removed. For example,
			// stem My App at size 48 leads getName to app_MyApp48.png.
			String imageName = getAppType().replace(" ", "").replace("//", "");

			AccountsType accountsType = AccountsType.getEnum(appType);

			if (!accountsType.equals(AccountsType.OTHER))
				imageName = accountsType.getName();
			bitmap = getImageBitmap(context, imageName, extension, sizeType);
		}

		if (bitmap != null) {

			final Bitmap finalBitmap = bitmap;
			((Activity) context).runOnUiThread(new Runnable() {
				public void run() {
					imageView.setImageDrawable(new BitmapDrawable(context.getResources(), finalBitmap));
				}
			});
		} else {

			// Only SIZE_48 gets icon_custom; any other size, SIZE_96 included, gets icon_custom_d.
			if (sizeType == SIZE_48) {

				((Activity) context).runOnUiThread(new Runnable() {
					public void run() {
						setImageResource(imageView, R.drawable.icon_custom);

					}
				});
			} else {
				((Activity) context).runOnUiThread(new Runnable() {
					public void run() {
						setImageResource(imageView, R.drawable.icon_custom_d);

					}
				});
			}

		}

	}

	/**
	 * Follows setIconForAccount for custom icons. Without a custom icon, the file stem comes from
	 * psName through PublicServices.parseImagePath, and other64 is shown whenever no bitmap is
	 * found.
	 */
	public final void setIconForAccountEPM(final Context context, final ImageView imageView, int sizeType) {
		Bitmap bitmap = null;

		if (hasCustomIcon()) {
			DBIcons dbIcons = new DBIcons(context);
			dbIcons.open();
			SPIcon spIcon = dbIcons.getCustomIcon(customIconUrl);
			dbIcons.close();

			if (spIcon != null) {
				bitmap = spIcon.getDataAsBitmap();
			} else {
				ImageSavingModel imageSavingModel = new ImageSavingModel(SPIconType.CUSTOM, customIconUrl);
				Engine.getInstance().getImageSavingQueue().put(imageSavingModel);
				Engine.getInstance().getImageSavingQueue().run(context);
			}
		} else {

			// A missing public service ends the call after showing other64, so no download is
			// attempted in that case.
			PublicServices publicServices = getPublicService(context);

			if (publicServices == null) {
				((Activity) context).runOnUiThread(new Runnable() {
					public void run() {
						imageView.setImageResource(R.drawable.other64);
					}
				});
				return;
			}

			String imageName = PublicServices.parseImagePath(psName);

			bitmap = getImageBitmap(context, imageName, extension, sizeType);
		}

		// The publicServices used below is the cached field, not the local above it.
		// getPublicService fills that field on the non-custom branch; on the custom-icon branch it
		// is non-null only if an earlier call loaded it.
		if (bitmap == null) {

			((Activity) context).runOnUiThread(new Runnable() {
				public void run() {
					imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.other64));
				}
			});

			// A download starts only for 48-pixel icons of a service whose icon set version is
			// above 0. The remote name is the icon set plus _48.png, for example abc_48.png for
			// icon set abc, and the local file name comes from getName applied to the parsed auth
			// name.
			if (sizeType == SIZE_48
					&& publicServices != null
					&& publicServices.getIconSetVersion() > 0) {

					String name = publicServices.getIconSet() + "_" + sizeType + extension;
					String imageName = PublicServices.parseImagePath(publicServices.getAuthName());

					ImageSavingModel imageSavingModel = new ImageSavingModel(name, getName(imageName, extension, sizeType), extension, sizeType);

					new ImageDownloader(context, imageSavingModel).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

					publicServices.downloadImage(context, 48);
					Engine.getInstance().getImageSavingQueue().run(context);
				}

		} else {
			final Bitmap finalBitmap = bitmap;
			((Activity) context).runOnUiThread(new Runnable() {
				public void run() {
					imageView
							.setImageDrawable(
									new BitmapDrawable(context.getResources(), finalBitmap));
				}
			});
		}

	}

	private void setImageResource(ImageView imageView, int id) {
		imageView.setImageResource(id);
	}

	/**
	 * Builds the private file name shared by saveImage and getImageBitmap: app_, then the stem
	 * with spaces and double slashes removed, then the size and the extension. For example, Team
	 * Mail, 96 and .png give app_TeamMail96.png.
	 */
	private String getName(String imageName, String extension, int sizeType) {
		return "app_" + imageName.replace(" ", "").replace("//", "") + sizeType + extension;
	}

	/**
	 * Writes the bitmap as PNG into app-private storage under the getName file name, replacing any
	 * file of that name. Failures are printed and swallowed, so the caller gets no signal.
	 */
	public void saveImage(Context context, Bitmap bitmapImage, String imageName, String extension, int sizeType) {

		String name = getName(imageName, extension, sizeType);

		FileOutputStream outputStream;
		try {
			outputStream = context.openFileOutput(name, Context.MODE_PRIVATE);
			bitmapImage.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
			outputStream.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when the file is missing or reading throws. BitmapFactory.decodeStream also
	 * yields null for data it cannot decode, so callers only need a null check.
	 */
	public Bitmap getImageBitmap(Context context, String imageName, String extension, int sizeType) {

		String name = getName(imageName, extension, sizeType);

		FileInputStream input;
		Bitmap bitmap = null;
		try {
			input = context.openFileInput(name);
			bitmap = BitmapFactory.decodeStream(input);

			input.close();
		} catch (Exception e) {
			// missing or unreadable cached icon
			return null;
		}

		return bitmap;
	}

	/**
	 * Builds a 48-pixel icon for the wearable API using the same lookup order as
	 * setIconForAccount. It falls back to the bundled icon_custom, so an asset is produced even
	 * when nothing is cached.
	 */
	public Asset getIconAsAsset(Context context) {
		Bitmap bitmap = null;
		int sizeType = SIZE_48;
		if (hasCustomIcon()) {
			DBIcons dbIcons = new DBIcons(context);
			dbIcons.open();
			SPIcon spIcon = dbIcons.getCustomIcon(customIconUrl);
			dbIcons.close();

			if (spIcon != null) {
				bitmap = spIcon.getDataAsBitmap();
			}  else {
				ImageSavingModel imageSavingModel = new ImageSavingModel(SPIconType.CUSTOM, customIconUrl);
				Engine.getInstance().getImageSavingQueue().put(imageSavingModel);
				Engine.getInstance().getImageSavingQueue().run(context);
			}
		} else {

			String imageName = getAppType().replace(" ", "").replace("//", "");

			AccountsType accountsType = AccountsType.getEnum(appType);

			if (!accountsType.equals(AccountsType.OTHER))
				imageName = accountsType.getName();
			bitmap = getImageBitmap(context, imageName, extension, sizeType);
		}

		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.icon_custom);
		}

		Asset asset = Engine.getInstance().createAssetFromBitmap(bitmap);

		// The bitmap is recycled right after the asset is built, so it must not be handed to any
		// view or cache.
		bitmap.recycle();

		return asset;
	}

	/**
	 * Loads the application list entry for appType from the database on the first call and reuses
	 * it afterwards. A null result is not cached, so the query repeats on every call until an
	 * entry exists.
	 */
	public ApplicationsListItem getApplicationsListItem(Context context) {

		if (applicationsListItem == null) {
			applicationsListItem = DBController.getApplicationListItem(appType, context);
		}

		return applicationsListItem;
	}

	@Override
	public Long getId() {
		return this.getAccId();
	}

	@Override
	public String getAccountType() {
		return null;
	}

	@Override
	public String getApplicationKey() {
		return this.appKey;
	}

	/**
	 * Non-domain computer logins, including the Azure protection type, report the stored
	 * computerName; every other type reports appName. update copies through this getter, so for
	 * those other types it receives appName.
	 */
	@Override
	public String getComputerName() {
		if (isNonDomainComputerLogin()) {
			return computerName;
		}
		return this.appName;
	}

	public void setComputerName(String computerName) {
		this.computerName = computerName;
	}

	public boolean isComputerLogin() {
		return isDomainComputerLogin() || isNonDomainComputerLogin();
	}

	public boolean isDomainComputerLogin() {

		// getAppType must be non-null here and in isNonDomainComputerLogin, because equals is
		// called on it.
		return getAppType().equals(AccountsType.COMPUTER_LOGIN.getName());
	}

	public boolean isNonDomainComputerLogin() {
		return getAppType().equals(AccountsType.NON_DOMAIN_COMPUTER_LOGIN.getName())
				|| getAppType().equals(AccountsType.COMPUTER_PROTECTION_WITH_AZURE.getName());
	}

	/**
	 * Never returns null: a missing computer-login key becomes an empty string.
	 */
	@Override
	public String getKey() {
		return this.getComputerLoginKey() != null ? this.getComputerLoginKey() : "";
	}

	/**
	 * Loads and caches the public service record for psName. An exception is printed and null is
	 * returned, and because the field stays null the lookup is tried again on the next call.
	 */
	public PublicServices getPublicService(Context context) {

		try {
			if (publicServices == null) {
				publicServices = Engine.getInstance().getPublicService(context, psName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return publicServices;
	}

	/**
	 * A null URL and an empty URL both mean no custom icon, so neither reaches the icons database
	 * lookup.
	 */
	public boolean hasCustomIcon() {
		return customIconUrl != null && !customIconUrl.isEmpty();
	}

}
