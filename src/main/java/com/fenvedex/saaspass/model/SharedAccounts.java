/*
 * Holds every field of a shared account and moves it three ways: Gson reads and writes the
 * non-transient fields, the Parcelable methods pass it between Android components, and
 * getMenuScreenItemType lets it sit in a menu list. Boxed fields go through writeValue and
 * readValue so a null survives a parcel trip, while strings use writeString and readString, and
 * the private parcel constructor must read in exactly the order writeToParcel writes.
 * publicServices is looked up lazily through Engine and is neither parcelled nor serialized.
 * setIconForSharedAccount picks a bitmap from the icon table, a saved file or the generic drawable
 * and posts it to the view on the UI thread.
 */
package com.fenvedex.saaspass.model;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.db.DBIcons;
import com.fenvedex.saaspass.enums.MenuScreenItemType;
import com.fenvedex.saaspass.enums.SPIconType;
import com.fenvedex.saaspass.model.xmpp.nodes.PublicServices;

import java.io.File;

/**
 * An account a company shares with the user: a row of the shared_accounts table, a revision
 * payload (Gson) and a menu item. toString is left as Object's, because the menu search tells
 * items apart by the class name in it.
 */
public class SharedAccounts implements Parcelable, MenuScreenItemView {

    /**
     * id and companyId are boxed so Gson and the parcel can carry null, yet the public constructor
     * takes primitives, so a constructed object always has values.
     */
    private Long id;
    private String username;
    private String password;
    private String appName;
    private String companyName;
    private Long companyId;
    private String key;
    private String serviceUrl;
    private String iconSet;
    private Integer iconSetVersion;
    /**
     * These flags are boxed and their getters return them boxed, so unboxing one that is missing
     * from the JSON throws a NullPointerException.
     */
    private Boolean isAuthenticator;
    private Boolean showOtp;
    private Boolean showPassword;
    private Boolean showNote;
    private String note;
    private String customIcon;

    /**
     * Being transient, this is skipped by Gson and never written to the parcel, so any copy starts
     * with null and looks the service up again.
     */
    private transient PublicServices publicServices;

    public SharedAccounts(long id, String username, String password, String appName, String companyName, long companyId,
                          String key, String serviceUrl, String iconSet, int iconSetVersion, boolean isAuthenticator,
                          boolean showOtp, boolean showPassword, boolean showNote, String note, String customIcon) {
        this.id = id;
        this.username = username;
        this.password = password;
        this.appName = appName;
        this.companyName = companyName;
        this.companyId = companyId;
        this.key = key;
        this.serviceUrl = serviceUrl;
        this.iconSet = iconSet;
        this.iconSetVersion = iconSetVersion;
        this.isAuthenticator = isAuthenticator;
        this.showOtp = showOtp;
        this.showPassword = showPassword;
        this.showNote = showNote;
        this.note = note;
        this.customIcon = customIcon;
    }

    private SharedAccounts(Parcel in) {
        // Reads in the same sequence writeToParcel writes: id, username, password, appName,
        // companyName, companyId, key, serviceUrl, iconSet, iconSetVersion, the four flags, note
        // and customIcon; readValue gives back null where a null was written.
        id = (Long) in.readValue(Long.class.getClassLoader());
        username = in.readString();
        password = in.readString();
        appName = in.readString();
        companyName = in.readString();
        companyId = (Long) in.readValue(Long.class.getClassLoader());
        key = in.readString();
        serviceUrl = in.readString();
        iconSet = in.readString();
        iconSetVersion = (Integer) in.readValue(Integer.class.getClassLoader());
        isAuthenticator = (Boolean) in.readValue(Boolean.class.getClassLoader());
        showOtp = (Boolean) in.readValue(Boolean.class.getClassLoader());
        showPassword = (Boolean) in.readValue(Boolean.class.getClassLoader());
        showNote = (Boolean) in.readValue(Boolean.class.getClassLoader());
        note = in.readString();
        customIcon = in.readString();
    }

    public Long getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getAppName() {
        return appName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public Long getCompanyId() {
        return companyId;
    }

    /**
     * Like Authenticator.getKey(Context), never null.
     */
    public String getKey(Context context) {
        return key != null ? key : "";
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    public String getIconSet() {
        return iconSet;
    }

    public Integer getIconSetVersion() {
        return iconSetVersion;
    }

    public Boolean getIsAuthenticator() {
        return isAuthenticator;
    }

    public Boolean isShowOtp() {
        return showOtp;
    }

    public Boolean isShowPassword() {
        return showPassword;
    }

    public Boolean getShowNote() {
        return showNote;
    }

    public String getNote() {
        return note;
    }

    public String getCustomIcon() {
        return customIcon;
    }

    public PublicServices getPublicService(Context context) {
        // Null doubles as the not-yet-loaded marker, so if Engine finds no service for appName the
        // lookup is repeated on every call.
        if (publicServices == null) {
            publicServices = Engine.getInstance().getPublicService(context, appName);
        }
        return publicServices;
    }

    @Override
    public MenuScreenItemType getMenuScreenItemType() {
        return MenuScreenItemType.SHARED_ACCOUNTS_ITEM;
    }

    /**
     * The custom icon from the icon table (queued for download when missing), else the saved
     * public-service icon of this size, else the generic icon. The view is set on the UI thread.
     */
    public void setIconForSharedAccount(final Activity activity, final ImageView view, int size) {
        // bitmap stays null on every path that finds nothing, and null means the generic drawable
        // is shown.
        Bitmap bitmap = null;
        // A non-empty customIcon takes precedence, so the public-service icon is never consulted
        // for such an account, even when its download is still pending.
        if (customIcon != null && customIcon.length() > 0) {
            // The icon table is opened and closed around this single read on every call.
            DBIcons dbi = new DBIcons(activity);
            dbi.open();
            SPIcon icon = dbi.getCustomIcon(customIcon);
            dbi.close();
            if (icon != null) {
                bitmap = icon.getDataAsBitmap();
            } else {
                // A missing custom icon is queued as a CUSTOM download keyed by its url and the
                // queue is started; this call still shows the generic icon, and a later call can
                // find the saved one in the table.
                Engine.getInstance().getImageSavingQueue().put(new ImageSavingModel(SPIconType.CUSTOM, customIcon));
                Engine.getInstance().getImageSavingQueue().run(activity);
            }
        } else if (getPublicService(activity) != null) {
            String name = "auth_" + PublicServices.parseImagePath(appName) + "_" + size + Authenticator.extension;
            File file = new File(activity.getFilesDir(), name);
            if (file.exists()) {
                // decodeFile returns null when the file is not a decodable image, which also leads
                // to the generic drawable.
                bitmap = BitmapFactory.decodeFile(file.getPath());
            }
        }
        // The anonymous Runnable can capture only a final or effectively final local, hence this
        // copy.
        final Bitmap finalBitmap = bitmap;
        // The database and file reads above may run off the UI thread, but the ImageView must be
        // touched on it; runOnUiThread runs the block at once if already there and posts it
        // otherwise.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (finalBitmap != null) {
                    view.setImageBitmap(finalBitmap);
                } else {
                    // The same 64-pixel generic drawable is used whatever size was requested.
                    view.setImageResource(R.drawable.other64);
                }
            }
        });
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue is used for the boxed fields so their nulls survive; the order here must stay
        // identical to the parcel constructor.
        dest.writeValue(id);
        dest.writeString(username);
        dest.writeString(password);
        dest.writeString(appName);
        dest.writeString(companyName);
        dest.writeValue(companyId);
        dest.writeString(key);
        dest.writeString(serviceUrl);
        dest.writeString(iconSet);
        dest.writeValue(iconSetVersion);
        dest.writeValue(isAuthenticator);
        dest.writeValue(showOtp);
        dest.writeValue(showPassword);
        dest.writeValue(showNote);
        dest.writeString(note);
        dest.writeString(customIcon);
    }

    public static final Parcelable.Creator<SharedAccounts> CREATOR = new Parcelable.Creator<SharedAccounts>() {
        public SharedAccounts createFromParcel(Parcel in) {
            return new SharedAccounts(in);
        }

        public SharedAccounts[] newArray(int size) {
            return new SharedAccounts[size];
        }
    };
}
