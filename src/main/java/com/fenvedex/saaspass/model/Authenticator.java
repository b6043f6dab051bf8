/*
 * Models one stored account entry (an OTP authenticator, a password-manager login item or a
 * computer login) and moves it between Parcels, Gson JSON, the local database and the UI. The key
 * string holds the OTP settings as digits= and algorithm= parameters: updateKey writes them and
 * getOtpDigits and getOtpAlgorithm read them back. Icons come from a custom icon row in DBIcons,
 * from a PNG in app-private storage named by getName, or from a bundled drawable. Missing custom
 * or service icons are queued for download through Engine's image saving queue. Public service
 * metadata is looked up through Engine only when needed and cached in publicServices for the icon
 * and browser-support checks.
 */
package com.fenvedex.saaspass.model;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import com.google.android.gms.wearable.Asset;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.controlers.ImageDownloader;
import com.fenvedex.saaspass.db.DBController;
import com.fenvedex.saaspass.db.DBIcons;
import com.fenvedex.saaspass.enums.ComputerLogin;
import com.fenvedex.saaspass.enums.MenuScreenItemType;
import com.fenvedex.saaspass.enums.SPIconType;
import com.fenvedex.saaspass.enums.SecurityCheckupScreenItemType;
import com.fenvedex.saaspass.model.xmpp.nodes.NewPublicService;
import com.fenvedex.saaspass.model.xmpp.nodes.PublicServices;
import com.fenvedex.saaspass.util.Constant;

import java.io.FileInputStream;
import java.util.Calendar;

/**
 * Natural ordering, via compareTo, is by password text, not by name or id.
 */
public class Authenticator extends ComputerLoginImpl implements Parcelable, MenuScreenItemView, SecurityCheckupItemView, Comparable<Authenticator> {

    /**
     * Icon pixel sizes; only these two sizes start a download when setIconForAccount finds no
     * local icon file.
     */
    public static final int SIZE_96 = 96;
    public static final int SIZE_48 = 48;

    /**
     * Suffix used both for the downloaded remote icon name and for the local file name that
     * getImageBitmap reads.
     */
    public final static String extension = ".png";
    private static final String ALLOWED_CHARACTERS = "qwertyuiopasdfghjklzxcvbnm1234567890";

    public final static String fileName = "SAASPASS_AUTHENTICATORS";

    public Authenticator() {

    }

    /**
     * Sets each field from its argument; publicServices and newPublicService are not set here, and
     * getPublicService fills publicServices on first use.
     */
    public Authenticator(String Username, Long authId, String appName, String key, String accountType, String computerName, String comType, Boolean ssoEnabled, String serviceUrl, String password, Long computerClientId, Boolean allowAutoLogin, Boolean storePasswordOnServer, Boolean isMerged, String displayName, String note, String customIcon) {
        this.username = Username;
        this.authId = authId;
        this.appName = appName;
        this.key = key;
        this.accountType = accountType;
        this.computerName = computerName;
        this.comType = comType;
        this.ssoEnabled = ssoEnabled;
        this.serviceUrl = serviceUrl;
        this.password = password;
        this.computerClientId = computerClientId;
        this.allowAutoLogin = allowAutoLogin;
        this.storePasswordOnServer = storePasswordOnServer;
        this.isMerged = isMerged;
        this.displayName = displayName;
        this.note = note;
        this.customIcon = customIcon;
    }

    private String username;
    private String accountType;
    /**
     * Gson reads and writes this field under the JSON key "id".
     */
    @SerializedName("id")
    private Long authId;
    private String appName;
    private NewPublicService newPublicService;
    private PublicServices publicServices;
    private String key;
    private String password;
    private Long computerClientId;
    private String computerName;
    private String comType;
    private Boolean ssoEnabled;
    private String serviceUrl;
    private Boolean allowAutoLogin;
    private Boolean storePasswordOnServer;
    private Boolean isMerged;
    private String displayName;
    private String note;
    private String customIcon;

    /**
     * Reads fields in exactly the order writeToParcel writes them, so adding or moving a field
     * means changing both methods together. Boxed Long and Boolean values go through readValue so
     * that nulls survive the round trip.
     */
    private Authenticator(Parcel in) {
        username = in.readString();
        authId = (Long) in.readValue(Long.class.getClassLoader());
        appName = in.readString();
        key = in.readString();
        accountType = in.readString();
        computerName = in.readString();
        comType = in.readString();
        ssoEnabled = (Boolean) in.readValue(Boolean.class.getClassLoader());
        serviceUrl = in.readString();
        password = in.readString();
        computerClientId = (Long) in.readValue(Long.class.getClassLoader());
        allowAutoLogin = (Boolean) in.readValue(Boolean.class.getClassLoader());
        storePasswordOnServer = (Boolean) in.readValue(Boolean.class.getClassLoader());
        isMerged = (Boolean) in.readValue(Boolean.class.getClassLoader());
        displayName = in.readString();
        note = in.readString();
        customIcon = in.readString();
    }


    /**
     * Returns false for null so callers always get a definite flag.
     */
    public Boolean getIsMerged() {
        return isMerged == null ? false : isMerged;
    }

    public void setIsMerged(Boolean isMerged) {
        this.isMerged = isMerged;
    }

    /**
     * Returns an empty string for null so it can be displayed directly.
     */
    public String getDisplayName() {
        return displayName == null ? "" : displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getCustomIcon() {
        return customIcon;
    }

    public void setCustomIcon(String customIcon) {
        this.customIcon = customIcon;
    }

    public Boolean getSsoEnabled() {
        return ssoEnabled;
    }

    public void setSsoEnabled(Boolean ssoEnabled) {
        this.ssoEnabled = ssoEnabled;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    public void setServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    /**
     * Returns an empty string for null, which lets compareTo compare passwords without a null
     * check.
     */
    public String getPassword() {
        return password != null ? password : "";
    }

    /**
     * The context argument is not used; the value is stored exactly as given.
     */
    public void setPassword(Context context, String password) {
        this.password = password;
    }

    public String getComType() {
        return comType;
    }

    public void setComType(String comType) {
        this.comType = comType;
    }

    public String getComputerName() {
        return computerName;
    }

    public void setComputerName(String computerName) {
        this.computerName = computerName;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String Username) {
        this.username = Username;
    }

    public Long getAuthId() {
        return authId;
    }

    public void setAuthId(Long authId) {
        this.authId = authId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * Unboxes to a primitive and treats null as false; getStorePasswordOnServer follows the same
     * rule.
     */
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

    public void setStorePasswordOnServer(Boolean storePasswordOnServer) {
        this.storePasswordOnServer = storePasswordOnServer;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Unlike getKey(), this variant returns an empty string instead of null.
     */
    public String getKey(Context context) {
        return key != null ? key : "";
    }

    /**
     * Requires a non-null key. If both markers are present, it overwrites the single character
     * after "digits=" and then the algorithm name: 4 characters if "SHA1" appears anywhere in the
     * key, otherwise 6. For example, "...&digits=6&algorithm=SHA1" with 8 and "SHA256" becomes
     * "...&digits=8&algorithm=SHA256". If either marker is missing, both parameters are appended
     * instead.
     */
    public void updateKey(int digits, String algorithm) {
        if (key.contains("digits=") && key.contains("algorithm=")) {
            StringBuilder s = new StringBuilder(key);
            int indexOfDigit = s.indexOf("digits=") + 7;
            int indexOfAlgorithm = s.indexOf("algorithm=") + 10;
            s.replace(indexOfDigit, indexOfDigit + 1, String.valueOf(digits));
            if (key.contains("SHA1")) {
                s.replace(indexOfAlgorithm, indexOfAlgorithm + 4, algorithm);
            } else {
                s.replace(indexOfAlgorithm, indexOfAlgorithm + 6, algorithm);
            }
            key = s.toString();
        } else {
            key = key + "&digits=" + digits + "&algorithm=" + algorithm;
        }
    }

    /**
     * Reads only the one character after "digits=", so the result is 0 to 9; for example
     * "...&digits=8" gives 8. A marker at index 0 is treated like no marker, and the default is 6.
     */
    public int getOtpDigits() {
        int indexOfDigit = key.indexOf("digits=");
        if (indexOfDigit > 0) {
            return Integer.parseInt(key.substring(indexOfDigit + 7, indexOfDigit + 8));
        }
        return 6;
    }

    /**
     * Takes 4 characters after "algorithm=" when "SHA1" appears anywhere in the key, otherwise 6
     * (for example "SHA256"). It falls back to "SHA1" when the marker is absent or at index 0.
     */
    public String getOtpAlgorithm() {
        int indexOfAlgorithm = key.indexOf("algorithm=");
        if (indexOfAlgorithm > 0) {
            if (key.contains("SHA1")) {
                return key.substring(indexOfAlgorithm + 10, indexOfAlgorithm + 14);
            }
            return key.substring(indexOfAlgorithm + 10, indexOfAlgorithm + 16);
        }
        return "SHA1";
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public Long getComputerClientId() {
        return computerClientId;
    }

    public void setComputerClientId(Long computerClientId) {
        this.computerClientId = computerClientId;
    }

    /**
     * Compares comType with the WINDOWS and MAC enum names; null or any other value falls back to
     * the generic other64 drawable.
     */
    public int getImageResourceID() {
        if (comType != null) {
            if (comType.equals(ComputerLogin.WINDOWS.name())) {
                return R.drawable.icon_win;
            } else if (comType.equals(ComputerLogin.MAC.name())) {
                return R.drawable.icon_mac;
            }
        }
        return R.drawable.other64;
    }

    /**
     * Uses the same mapping as getImageResourceID but returns the larger _d drawables.
     */
    public int getImageLargeResourceID() {
        if (comType != null) {
            if (comType.equals(ComputerLogin.WINDOWS.name())) {
                return R.drawable.icon_win_d;
            } else if (comType.equals(ComputerLogin.MAC.name())) {
                return R.drawable.icon_mac_d;
            }
        }
        return R.drawable.other64_d;
    }

    /**
     * Caches the first non-null lookup by appName. A null result is not kept, so the Engine lookup
     * runs again on the next call.
     */
    public PublicServices getPublicService(Context context) {
        if (publicServices == null) {
            publicServices = Engine.getInstance().getPublicService(context, appName);
            return publicServices;
        } else {
            return publicServices;
        }
    }

    /**
     * Gson serializes every non-null field, including any cached publicServices, with authId
     * written under "id".
     */
    public String getJsonString() {
        return new Gson().toJson(this);
    }

    public void addAuthToDataBase(Context context) {
        DBController.authAdd(this, context);
    }

    public static void deleteAuthFromDataBase(Context context, Long authId) {
        DBController.authDelete(authId, context);
    }

    public void savePasswordTodataBase(Context context) {
        DBController.savePersonalPassword(this, context);
    }

    /**
     * Computes the milliseconds left in the current window of length
     * AUTHENTICATORS_TOTP_STARTING_COUNTER, then whole seconds by truncating division. For
     * example, 4500 ms left gives 4 and 800 ms gives 0.
     */
    public static int getOtpReminingTime() {
        Calendar c = Calendar.getInstance();
        long startCounter = Constant.AUTHENTICATORS_TOTP_STARTING_COUNTER - (c.getTimeInMillis() % Constant.AUTHENTICATORS_TOTP_STARTING_COUNTER);
        if (startCounter > 0) {
            return (int) startCounter / 1000;
        }
        return 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is the contract the Parcel constructor reads back. Boxed values use
     * writeValue so that null is preserved.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(username);
        dest.writeValue(authId);
        dest.writeString(appName);
        dest.writeString(key);
        dest.writeString(accountType);
        dest.writeString(computerName);
        dest.writeString(comType);
        dest.writeValue(ssoEnabled);
        dest.writeString(serviceUrl);
        dest.writeString(password);
        dest.writeValue(computerClientId);
        dest.writeValue(allowAutoLogin);
        dest.writeValue(storePasswordOnServer);
        dest.writeValue(isMerged);
        dest.writeString(displayName);
        dest.writeString(note);
        dest.writeString(customIcon);
    }

    /**
     * Picks a bitmap in this order: a custom icon from DBIcons, the 48-pixel service PNG from
     * storage, then the bundled drawable. The result is then converted to a wearable Asset.
     */
    public Asset getIconAsAsset(Context context) {
        Bitmap bitmap = null;
        if (hasCustomIcon()) {
            DBIcons dbi = new DBIcons(context);
            dbi.open();
            SPIcon icon = dbi.getCustomIcon(customIcon);
            dbi.close();
            if (icon != null) {
                bitmap = icon.getDataAsBitmap();
            } else {
                // When a custom icon is not in the database yet, it is queued for saving; this
                // call still falls through to the bundled drawable.
                ImageSavingModel model = new ImageSavingModel(SPIconType.CUSTOM, customIcon);
                Engine.getInstance().getImageSavingQueue().put(model);
                Engine.getInstance().getImageSavingQueue().run(context);
            }
        } else {
            bitmap = getImageBitmap(context, PublicServices.parseImagePath(getAppName()), extension, SIZE_48);
        }
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), getImageResourceID());
        }
        Engine.getInstance();
        Asset asset = Engine.createAssetFromBitmap(bitmap);
        // The bitmap is recycled once the asset is built, so it must not be used after this point.
        bitmap.recycle();
        return asset;
    }

    /**
     * The "Computer Login" app name is checked before the LOGIN_ITEM account type, so an entry
     * matching both counts as a computer login item.
     */
    public MenuScreenItemType getMenuScreenItemType() {
        if (isPublicService()) {
            return MenuScreenItemType.COMPUTER_LOGIN_ITEM;
        } else if (isLoginItem()) {
            return MenuScreenItemType.PASSWORD_MANAGER_ITEM;
        } else {
            return MenuScreenItemType.AUTHENTICATOR_ITEM;
        }
    }

    public String getAppType() {
        return null;
    }

    /**
     * Rebuilds instances through the private Parcel constructor when Android unparcels them.
     */
    public static final Creator<Authenticator> CREATOR = new Creator<Authenticator>() {
        @Override
        public Authenticator createFromParcel(Parcel in) {
            return new Authenticator(in);
        }

        @Override
        public Authenticator[] newArray(int size) {
            return new Authenticator[size];
        }
    };

    /**
     * Each view update is posted with runOnUiThread, so this method may be called from a
     * background thread. It shows the custom icon, the stored service icon, or the other64
     * placeholder, and starts a download when the service icon file is missing.
     */
    public final void setIconForAccount(final Activity activity, final ImageView view, final int size) {
        Bitmap bitmap = null;
        if (hasCustomIcon()) {
            DBIcons dbi = new DBIcons(activity);
            dbi.open();
            SPIcon icon = dbi.getCustomIcon(customIcon);
            dbi.close();
            if (icon != null) {
                bitmap = icon.getDataAsBitmap();
            } else {
                ImageSavingModel model = new ImageSavingModel(SPIconType.CUSTOM, customIcon);
                Engine.getInstance().getImageSavingQueue().put(model);
                Engine.getInstance().getImageSavingQueue().run(activity);
            }
        } else {
            // Without service metadata, it shows the placeholder and returns before any file read
            // or download.
            if (getPublicService(activity) == null) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        view.setImageResource(R.drawable.other64);
                    }
                });
                return;
            }
            bitmap = getImageBitmap(activity, PublicServices.parseImagePath(getAppName()), extension, size);
        }
        if (bitmap == null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    view.setImageDrawable(activity.getResources().getDrawable(R.drawable.other64));
                }
            });
            // No local icon yet: fetch it for the supported sizes
            if (size == SIZE_96 || size == SIZE_48) {
                // The download runs only when service metadata is loaded and advertises an icon
                // set. The remote name is "<iconSet>_<size>.png", and the local name comes from
                // getName, so size 48 is saved as "auth_<parsed name>_48.png".
                if (publicServices != null && publicServices.getIconSetVersion() > 0) {
                    String imageName = publicServices.getIconSet() + "_" + size + Authenticator.extension;
                    String parsedName = PublicServices.parseImagePath(publicServices.getAuthName());
                    try {
                        ImageSavingModel iModel = new ImageSavingModel(imageName, getName(parsedName, Authenticator.extension, size), Authenticator.extension, size);
                        // ImageDownloader runs on the shared thread pool so the caller is not
                        // blocked; publicServices.downloadImage and the saving queue are started
                        // as well.
                        new ImageDownloader(activity, iModel).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        publicServices.downloadImage(activity, size);
                        Engine.getInstance().getImageSavingQueue().run(activity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            final Bitmap finalBitmap = bitmap;
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    view.setImageDrawable(new BitmapDrawable(activity.getResources(), finalBitmap));
                }
            });
        }
    }

    /**
     * True only when service metadata exists, has an SSO section, and that section allows the
     * external browser.
     */
    public boolean isExternalBrwSupported(Context context) {
        if (getPublicService(context) == null) return false;
        return !(getPublicService(context).getSso() == null || !getPublicService(context).getSso().getExternalBrwSupported());

    }

    /**
     * Besides the SSO internal-browser flag, this also requires Android SSO instructions to be
     * present.
     */
    public boolean isInternalBrwSupported(Context context) {
        if (getPublicService(context) == null) return false;
        return !(getPublicService(context).getSso() == null || !getPublicService(context).getSso().getInternalBrwSupported() || getPublicService(context).getSsoAndroidInstructions() == null);

    }

    /**
     * appName must be non-null here; only the exact text "Computer Login" matches.
     */
    public boolean isPublicService() {
        return getAppName().equals("Computer Login");
    }

    public boolean isLoginItem() {
        if (getAccountType() != null) {
            return getAccountType().equals("LOGIN_ITEM");
        } else {
            return false;
        }

    }

    public Long getId() {
        return authId;
    }

    /**
     * Builds the local icon file name; for example, appName "example", ".png" and 48 give
     * "auth_example_48.png".
     */
    private String getName(String appName, String extension, int size) {
        return "auth_" + appName + "_" + size + extension;
    }

    /**
     * Entries without a password compare as an empty string.
     */
    public int compareTo(Authenticator o) {
        return getPassword().compareTo(o.getPassword());
    }

    /**
     * Reads the file from app-private storage. A missing file throws and yields null after
     * printing the stack trace, and data BitmapFactory cannot decode also yields null.
     */
    public Bitmap getImageBitmap(Context c, String appName, String extension, int size) {
        String name = getName(appName, extension, size);
        FileInputStream fi = null;
        Bitmap bitmap = null;
        try {
            fi = c.openFileInput(name);
            if (fi != null)
                bitmap = BitmapFactory.decodeStream(fi);
            fi.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public SecurityCheckupScreenItemType getSecurityCheckupItemType() {
        return SecurityCheckupScreenItemType.ADD_AUTHENTICATOR_ITEM;
    }

    /**
     * An empty string counts as no custom icon.
     */
    public boolean hasCustomIcon() {
        return customIcon != null && !customIcon.isEmpty();
    }

}
