/*
 * Describes a public service with its authenticator id, name, icon set, details regex, 2FA flag,
 * update time and an optional Sso block, built from explicit values, from a database row or from a
 * name alone for "$" and "+ " header entries. Saving and deleting go through DBController. Icon
 * files take their name from authName reduced to letters and digits by parseImagePath, and
 * downloads are queued on the Engine's image-saving queue. The class is its own Comparator,
 * ordering entries by authName without regard to case, and getJsonString serializes an entry with
 * Gson.
 */
package com.fenvedex.saaspass.model.xmpp.nodes;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.google.gson.Gson;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.db.DBController;
import com.fenvedex.saaspass.model.ImageSavingModel;

import java.util.Comparator;
import java.util.List;

public class PublicServices implements Comparator<PublicServices> {
	
	/**
	 * Each AUTH_ constant equals the name of a field, so it also matches the key Gson writes for
	 * that field in getJsonString.
	 */
	public static final String AUTH_2FA = "support2fa";
	public static final String AUTH_ID = "authenticatorId";
	public static final String AUTH_NAME = "authName";
	public static final String AUTH_SERVICE_ID = "serviceId";
	public static final String AUTH_ICON_SET = "iconSet";
	public static final String AUTH_ICON_SET_VERSION = "iconSetVersion";
	public static final String AUTH_DETAIL_REG = "serviceDetailsRegex";
	public static final String AUTH_SSO = "sso";
	public static final String AUTH_SSO_INSTRUCTIONS = "ssoAndroidInstructions";
	public static final String AUTH_UPDATE_TIME = "updateTime";
	
	private Long authenticatorId;
	private String authName;
	private String serviceId;
	private String iconSet;
	private Integer iconSetVersion;
	private String serviceDetailsRegex;
	private Sso sso;
	private String ssoAndroidInstructions;
	private Boolean support2fa;
	private Long updateTime;

	public PublicServices() {
	}

	public PublicServices(Long authenticatorId, String authName, String serviceIdString,
			String iconSetString, Integer iconSetVersion, String serviceDetailsRegex,
			String ssoAndroidInstructions, Sso sso, Boolean support2fa, Long updateTime) {
		super();
		this.authenticatorId = authenticatorId;
		this.authName = authName;
		this.serviceId = serviceIdString;
		this.iconSet = iconSetString;
		this.iconSetVersion = iconSetVersion;
		this.serviceDetailsRegex = serviceDetailsRegex;
		this.ssoAndroidInstructions = ssoAndroidInstructions;
		this.sso = sso;
		this.support2fa = support2fa;
		this.updateTime = updateTime;
	}
	
	/**
	 * Every other field stays null, including sso, so getSsoSupported returns false for these
	 * name-only entries.
	 */
	public PublicServices(String authName) {
		super();
		this.authName = authName;
	}

	/**
	 * Creates the $ to separate from the recently used
	 * @param name String for naming
	 * @return PublicServices object
	 */
	public static final PublicServices createMostUsedService(String name) {
		// For example, createMostUsedService("Popular") gives an entry whose authName is
		// "$Popular".
		return new PublicServices("$" + name);
	}

	/**
	 * Creates the +  to separate from the recently used
	 * @param name String for naming
	 * @return PublicServices object
	 */
	public static final PublicServices createOtherService(String name) {
		// For example, createOtherService("Others") gives authName "+ Others", with a space after
		// the plus sign.
		return new PublicServices("+ " + name);
	}
	
	/**
	 * Most column names equal the field names; the exceptions are public_service_id for serviceId
	 * and serviceSsoAndroidInstructions for ssoAndroidInstructions. support2fa is true only when
	 * its column holds exactly 1, and the cursor must already be on a row.
	 */
	public PublicServices(Cursor cursor){
		
		this.authenticatorId = cursor.getLong(cursor.getColumnIndex(
				"authenticatorId")); 
		this.serviceId = cursor.getString(cursor.getColumnIndex(
				"public_service_id"));
		this.authName = cursor.getString(cursor.getColumnIndex(
				"authName")); 
		this.iconSet = cursor.getString(cursor.getColumnIndex(
				"iconSet")); 
		this.iconSetVersion = cursor.getInt(cursor.getColumnIndex(
				"iconSetVersion")); 
		this.serviceDetailsRegex = cursor.getString(cursor.getColumnIndex(
				"serviceDetailsRegex")); 
		this.support2fa = cursor.getInt(cursor.getColumnIndex(
				"support2fa")) == 1; 
		this.ssoAndroidInstructions = cursor.getString(cursor.getColumnIndex(
				"serviceSsoAndroidInstructions")); 
		this.updateTime = cursor.getLong(cursor.getColumnIndex(
				"updateTime")); 
		
		// Sso reads its own four columns from the same row, so an entry built from a row always
		// has a non-null sso, and getSsoSupported returns true for it whatever the flags hold.
		this.sso = new Sso(cursor);
	}

	public Boolean getSupport2fa() {
		return support2fa;
	}

	public void setSupport2fa(Boolean support2fa) {
		this.support2fa = support2fa;
	}

	public Long getAuthenticatorId() {
		return authenticatorId;
	}

	public String getAuthName() {
		return authName;
	}

	public String getServiceId() {
		return serviceId;
	}

	public String getIconSet() {
		return iconSet;
	}

	public Integer getIconSetVersion() {
		return iconSetVersion;
	}

	public String getServiceDetailsRegex() {
		return serviceDetailsRegex;
	}

	public Sso getSso() {
		return sso;
	}

	public boolean getSsoSupported(){
		return getSso() != null;
	}

	public boolean isExternalBrwSupported(){
		// Returns false when sso is null; otherwise the Boolean flag is unboxed, so it must be
		// non-null.
		return getSso() != null ? getSso().getExternalBrwSupported() : false;
	}

	public boolean isInternalBrwSupported(){
		return getSso() != null ? getSso().getInternalBrwSupported() : false;
	}

	public String getSsoAndroidInstructions() {
		return ssoAndroidInstructions;
	}

	public Long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Long updateTime) {
		this.updateTime = updateTime;
	}
	
	public void addToDatabase(Context context){
	        DBController.publicServicesSave(this, context);
	}
	
	/**
	 * The authName argument, not this object's own authName, decides what DBController deletes.
	 */
	public void deletePublicServiceBeforeUpdate(String authName, Context ctx){
		DBController.deletePublicServicesBeforeUpdate(authName, ctx);
	}
	
	/**
	 * Deletes image for the specified Public Service
	 * @param context Context
	 */
	public void deleteImage(Context context) {
		
		// For authName "My Mail!" the file checked is "auth_MyMail.png"; the exists test means a
		// missing file is skipped without any log line.
		String authName = "auth_" + PublicServices.parseImagePath(
				this.getAuthName()) + ".png";
		
		if (context.getFileStreamPath(authName).exists()) {
			if (context.getFileStreamPath(authName).delete()) {
				Log.i("FILE_DELETE", "Image deleted.");
			}			
		}
		
	}
			
	/**
	 * Checks if the image is already downloaded
	 * @param context Context
	 * @return boolean
	 */
	public boolean isImageDownloaded(Context context) {
		
		String authName = "auth_" + PublicServices.parseImagePath(
				this.getAuthName())	+ ".png";
		// Only existence is checked, under the "auth_" name with no retina suffix, for example
		// "auth_MyMail.png".
		return context.getFileStreamPath(authName).exists();
	}

	/**
	 * Downloads image for the specified Public Service
	 * @param context Context
	 * @param retina Retina
	 */
	public void downloadImage(Context context, int retina) {
        
		
		// Now getting image by URL of the image file

		String url = this.getIconSet() + 
				"_" +
				retina +
				".png";

		// For authName "My Mail!", iconSet "icons/mail" and retina 2, the URL is
		// "icons/mail_2.png" and getName gives the file name "auth_MyMail_2.png".
		String imageId = PublicServices.parseImagePath(this.getAuthName());

		ImageSavingModel ism = new ImageSavingModel(url, 
				getName(imageId, ".png", retina),
				".png", retina);
		
		// This method only enqueues the model; it neither fetches nor writes the image.
		Engine.getInstance().getImageSavingQueue().put(ism);
	}
	
	
	/**
	 * Queues the given list for a public service details request
	 * 
	 * @param data
	 */
	public void getDetails(List<String> data){
		// The whole list is put on the Engine's public-service-details queue as a single element;
		// none of this object's fields are used.
		Engine.getInstance().getPublicServiceDetails().put(data);
	}
	
	/**
	 * @param someString
	 * @param ext
	 * @param retinaVal
	 * @return file name for the service image
	 */
	private String getName(String someString, String ext, int retinaVal){
		// An underscore separates the name from the retina number here, so ("MyMail", ".png", 2)
		// gives "auth_MyMail_2.png".
		return "auth_" + someString + 
				"_" + retinaVal + ext;
	}
	
	/**
	 * @param str
	 * @return service name with only its letters and digits kept
	 */
	public static String parseImagePath(String str) {
		// A character is kept, in its original case, only if its lower-case form is in the ASCII
		// letter-and-digit set, so "My Mail 2!" becomes "MyMail2". Spaces, punctuation and
		// non-ASCII letters are dropped, an empty input gives "", and a null input throws
		// NullPointerException.
		String res = "";
		for (int i = 0; i < str.length(); i++) {
			String ch = str.substring(i, i + 1);
			if ("qwertyuiopasdfghjklzxcvbnm1234567890".indexOf(ch.toLowerCase()) != -1) {
				res += ch;
			}
		}
		return res;
	}

	
	/* (non-Javadoc)
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	@Override
	public int compare(PublicServices lhs, PublicServices rhs) {		
		// The instance itself is ignored and a null authName on either side throws
		// NullPointerException. Since '$' sorts before '+' and both sort before digits and
		// letters, "$..." headers come first, then "+ ..." headers, then names that start with a
		// letter or digit.
		return lhs.getAuthName().compareToIgnoreCase(rhs.getAuthName());
	}
	
	public String getJsonString(){
		Gson gson = new Gson();
		// sso is written as a nested object whose keys match the Sso constants, and Gson's default
		// settings leave out null fields.
		return gson.toJson(this);
	}
	
}
