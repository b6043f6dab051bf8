/*
 * Describes an application type with its icon set, icon version and password flags, built from
 * explicit values or from one database row. addToDatabase passes the item to DBController for
 * saving, and toJson serializes it with Gson, nesting appSpecific as an object. Icons are handled
 * through file names in the app's private files directory: downloadImage builds a URL from iconSet
 * and a retina size and queues an ImageSavingModel on the Engine's image-saving queue, while
 * isImageDownloaded and deleteImage check or remove files there.
 */
package com.fenvedex.saaspass.model.xmpp.nodes;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.google.gson.Gson;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.db.DBController;
import com.fenvedex.saaspass.model.ImageSavingModel;

public class ApplicationsListItem {
	
	private String applicationTypeName;
	private String iconSet;
	private Integer iconSetVersion;
	private Boolean loginRequiresPassword;
	private Boolean keepPasswordOnServer;
	private AppSpecific appSpecific;
	
	public ApplicationsListItem(String applicationTypeName, String iconSet, Integer iconSetVersion,
			Boolean loginRequiresPassword, Boolean keepPasswordOnServer, AppSpecific appSpecific) {
		super();
		this.applicationTypeName = applicationTypeName;
		this.iconSet = iconSet;
		this.iconSetVersion = iconSetVersion;
		this.loginRequiresPassword = loginRequiresPassword;
		this.keepPasswordOnServer = keepPasswordOnServer;
		this.appSpecific = appSpecific;
	}
	
	/**
	 * Reads the row the cursor currently points at, by column name, so the cursor must already be
	 * moved onto a row; each flag becomes true only when its integer column holds exactly 1, so 0
	 * or any other number reads as false.
	 */
	public ApplicationsListItem(Cursor cursor){
		
		this.applicationTypeName = cursor.getString(
				cursor.getColumnIndex("application_type_name"));
		this.iconSet = cursor.getString(
				cursor.getColumnIndex("icon_set")); 
		this.iconSetVersion = cursor.getInt(
				cursor.getColumnIndex("icon_set_version")); 
		this.loginRequiresPassword = cursor.getInt(
				cursor.getColumnIndex("login_requires_password")) == 1; 
		this.keepPasswordOnServer = cursor.getInt(
				cursor.getColumnIndex("keep_password_on_server")) == 1; 
		this.applicationTypeName = cursor.getString(
				cursor.getColumnIndex("application_type_name")); 
		// appSpecific is always created here, so an item built from a row never has a null
		// appSpecific.
		this.appSpecific = new AppSpecific(cursor.getInt(
				cursor.getColumnIndex("app_specific_il_requiere_computer")) == 1,
				cursor.getInt(cursor.getColumnIndex("app_specific_net_bios_name")) == 1);
	}

	public String getApplicationTypeName() {
		return applicationTypeName;
	}

	public String getIconSet() {
		return iconSet;
	}

	public Integer getIconSetVersion() {
		return iconSetVersion;
	}

	public Boolean getLoginRequiresPassword() {
		return loginRequiresPassword;
	}

	public Boolean getKeepPasswordOnServer() {
		return keepPasswordOnServer;
	}

	public AppSpecific getAppSpecific() {
		return appSpecific;
	}
	
	/**
	 * Storage is left entirely to DBController.applicationListItemSave; nothing is validated or
	 * cached on this object.
	 */
	public void addToDatabase(Context context) {
		DBController.applicationListItemSave(this, context);
	}
	
	/**
	 * Deletes image for the specified Application List Item
	 * @param context Context
	 */
	public void deleteImage(Context context) {
		
		// The name uses the type name as is, so for a type name "Mail" the file removed is
		// "app_Mail.png".
		String appName = "app_" + this.getApplicationTypeName() 
				+ ".png";
		
		// File.delete returns false when the file is absent or cannot be removed, so the log line
		// appears only after a real deletion and nothing is thrown otherwise.
		if (context.getFileStreamPath(appName).delete()) {
			Log.i("FILE_DELETE", "Image deleted.");
		}

	}
	
	public void deleteStoredIcon(Context context) {
	}
	
	/**
	 * Checks if the image is already downloaded
	 * @param context Context
	 * @return boolean
	 */
	public boolean isImageDownloaded(Context context) {

		// Checks the name downloadImage saves under for the 48 size the menu downloads.
		String appName = getName(this.getApplicationTypeName(), ".png", 48);
		// Only the file's existence is checked, not its size or content.
		return context.getFileStreamPath(appName).exists();
	}
	

	/**
	 * Downloads image for the Application Item
	 * @param context Context
	 * @param retina int
	 */
	public void downloadImage(Context context, int retina) {

		// Now getting image by URL of the image file:
		String url = this.getIconSet() +
				"_" +
				retina +
				".png";

		String imageId = this.getApplicationTypeName();

		// For iconSet "icons/mail", type name "Mail" and retina 2, the URL is "icons/mail_2.png"
		// and the file name is "app_Mail2.png".
		ImageSavingModel ism = new ImageSavingModel(url,
				getName(imageId, ".png", retina),
				".png", retina);
		
		// This method only hands the model to the Engine's queue; it does not fetch or write the
		// image itself.
		Engine.getInstance().getImageSavingQueue().put(ism);
	}
	
	/**
	 * Generate filename for the service image
	 *
	 * @param someString
	 * @param ext
	 * @param retinaVal
	 * @return file name
	 */
	private String getName(String someString, String ext, int retinaVal){
		// Spaces and every "//" pair are removed and the retina number is appended with no
		// separator, so ("Active Directory", ".png", 48) gives "app_ActiveDirectory48.png"; a null
		// someString throws NullPointerException.
		return "app_" +
			someString.replace(" ", "").replace("//",
					"") + retinaVal + ext;
	}
	
	public String toJson(){
		// Gson uses the Java field names as JSON keys and, with its default settings, leaves out
		// null fields.
		Gson gson = new Gson();
		return gson.toJson(this);
	}

}
