/*
 * Holds a user profile shown as a menu item: its id and name, a linked email and its id, a source
 * type string, a default flag, and nested basic and extended info objects. The type string becomes
 * a ProfileSourceEnum only when it is read. The default flag is a nullable Boolean, so a missing
 * value can be told apart from false. Profiles move between components as Parcelables and arrive
 * inside a MainResponse wrapper whose type getResponseType supplies.
 */
package com.fenvedex.saaspass.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.reflect.TypeToken;
import com.fenvedex.saaspass.enums.MenuScreenItemType;
import com.fenvedex.saaspass.enums.ProfileSourceEnum;
import com.fenvedex.saaspass.model.xmpp.responses.MainResponse;

import java.lang.reflect.Type;

public class Profile implements Parcelable, MenuScreenItemView {
	private Long profileid;
	private String profilename;
	private Long emailid;
	private String email;
	private String type;
	/**
	 * Nullable so that a missing value survives JSON and parceling. isDefault maps null to false,
	 * while isDefaultNullable returns the raw value; for a null field they give false and null.
	 */
	private Boolean isdefault;
	private PersonalInfo basicinfo;
	private ExtendedInfo extendedinfo;

	public Profile() {

	}

	public Profile(Long profileid, String profilename,Long emailid, String email,
			String type, boolean isdefault, PersonalInfo basicinfo,
			ExtendedInfo extendedinfo) {
		this.profileid = profileid;
		this.profilename = profilename;
		this.emailid = emailid;
		this.email = email;
		this.type = type;
		this.isdefault = isdefault;
		this.basicinfo = basicinfo;
		this.extendedinfo = extendedinfo;
	}

	public Long getProfileId() {
		return profileid;
	}

	public void setProfileId(Long profileid) {
		this.profileid = profileid;
	}

	public String getProfileName() {
		return profilename;
	}

	public void setProfileName(String profilename) {
		this.profilename = profilename;
	}

	public Long getEmailId() {
		return emailid;
	}

	public void setEmailId(Long emailid) {
		this.emailid = emailid;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public ProfileSourceEnum getType() {
		return ProfileSourceEnum.fromString(type);
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isDefault() {
		return isdefault != null ? isdefault : false;
	}

	public Boolean isDefaultNullable(){
		return isdefault;
	}

	public void setDefault(boolean isdefault) {
		this.isdefault = isdefault;
	}

	public PersonalInfo getPersonalInfo() {
		return basicinfo;
	}

	public void setPersonalInfo(PersonalInfo basicinfo) {
		this.basicinfo = basicinfo;
	}

	public ExtendedInfo getExtendedInfo() {
		return extendedinfo;
	}

	public void setExtendedInfo(ExtendedInfo extendedinfo) {
		this.extendedinfo = extendedinfo;
	}

	/**
	 * Reads in the same order that writeToParcel writes. The nested info objects are loaded with
	 * this class's class loader, and a null written by writeParcelable comes back as null.
	 */
	private Profile(Parcel in) {
		profileid = in.readLong();
		profilename = in.readString();
		emailid = (Long) in.readValue(Long.class.getClassLoader());
		email = in.readString();
		type = in.readString();
		isdefault = (Boolean) in.readValue(Boolean.class.getClassLoader());
		basicinfo = (PersonalInfo) in.readParcelable(getClass()
				.getClassLoader());
		extendedinfo = (ExtendedInfo) in.readParcelable(getClass()
				.getClassLoader());
	}

	public static final Creator<Profile> CREATOR = new Creator<Profile>() {
		public Profile createFromParcel(Parcel in) {
			return new Profile(in);
		}

		public Profile[] newArray(int size) {
			return new Profile[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public MenuScreenItemType getMenuScreenItemType() {
		return MenuScreenItemType.PROFILE_ITEM;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeLong unboxes profileid, so it must be non-null here, whereas emailid and isdefault
		// go through writeValue and may be null.
		dest.writeLong(profileid);
		dest.writeString(profilename);
		dest.writeValue(emailid);
		dest.writeString(email);
		dest.writeString(type);
		dest.writeValue(isdefault);
		dest.writeParcelable(basicinfo, flags);
		dest.writeParcelable(extendedinfo, flags);
	}

	/**
	 * The anonymous TypeToken subclass keeps the generic argument, so Gson can build a
	 * MainResponse with a Profile payload instead of an untyped one.
	 */
	public static Type getResponseType() {
		return new TypeToken<MainResponse<Profile>>() {
		}.getType();
	}

}
