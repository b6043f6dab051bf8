/*
 * Models a user's phone number as a menu item, with its verification flag, delete permission,
 * verification code, recovery use and recovery confirmation status. The status is kept as an
 * Integer code and converted to and from RecoveryConfirmationStatus on each get and set, so the
 * JSON and the parcel both carry the raw number. The object crosses Android component boundaries
 * through writeToParcel and the CREATOR. getJsonString turns it into JSON.
 */
package com.fenvedex.saaspass.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.fenvedex.saaspass.enums.MenuScreenItemType;
import com.fenvedex.saaspass.enums.RecoveryConfirmationStatus;

public class Phone implements Parcelable, MenuScreenItemView {

	/**
	 * confirmationStatus must be non-null, because its code is read right away; only that code is
	 * stored, never the enum itself.
	 */
	public Phone(Long phoneId, String phoneNumber, boolean verified, boolean allowDelete, String vCode,
				 boolean usedForRecovery, RecoveryConfirmationStatus confirmationStatus) {
		this.id = phoneId;
		this.phoneNumber = phoneNumber;
		this.allowDelete = allowDelete;
		this.verified = verified;
		this.phoneVCode = vCode;
		this.usedForRecovery = usedForRecovery;
		this.confirmationStatus = confirmationStatus.getConfirmationCode();
	}

	private Long id;

	private String phoneNumber;
	
	private boolean allowDelete;
	
	private boolean verified;
	
	/**
	 * Gson reads and writes this field under the JSON key verificationCode, not phoneVCode.
	 */
	@SerializedName("verificationCode")
	private String phoneVCode;

	private boolean usedForRecovery;

	/**
	 * Holds the numeric code of a RecoveryConfirmationStatus rather than the enum, so the JSON and
	 * the parcel carry a plain number.
	 */
	@Expose
	private Integer confirmationStatus;

	public Long getId() {
		return id;
	}
	
	public void setId(Long id) {
		this.id = id;
	}
	
	public String getPhoneNumber() {
		return phoneNumber;
	}
	
	public void setPhoneNumber(String phoneNumber) {
		  this.phoneNumber = phoneNumber;
	}
	
	public boolean isAllowDelete() {
		return allowDelete;
	}
	
	public void setAllowDelete(boolean allowDelete) {
		this.allowDelete = allowDelete;
	}
	
	public boolean isVerified() {
		return verified;
	}
	
	public void setVerified(boolean verified) {
		this.verified = verified;
	}
	
	public String getPhoneVCode() {
		return phoneVCode;
	}
	
	public void setPhoneVCode(String phoneVCode) {
		this.phoneVCode = phoneVCode;
	}

	public RecoveryConfirmationStatus getConfirmationStatus() {
		return RecoveryConfirmationStatus.getStatus(confirmationStatus);
	}

	public void setConfirmationStatus(RecoveryConfirmationStatus confirmationStatus) {
		this.confirmationStatus = confirmationStatus.getConfirmationCode();
	}

	public boolean isUsedForRecovery() {
		return usedForRecovery;
	}

	public void setUsedForRecovery(boolean allowChangeRecovery) {
		this.usedForRecovery = allowChangeRecovery;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them: id, number, code, verified,
	 * allowDelete, usedForRecovery, status. Swapping any two would assign values to the wrong
	 * fields. Booleans are rebuilt from ints, where 1 means true.
	 */
	private Phone(Parcel in) {
        id = in.readLong();
		phoneNumber = in.readString();
		phoneVCode = in.readString();
		verified = in.readInt() == 1;
		allowDelete = in.readInt() == 1;
		usedForRecovery = in.readInt() == 1;
		confirmationStatus =  (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Creator<Phone> CREATOR = new Creator<Phone>() {
        public Phone createFromParcel(Parcel in) {
            return new Phone(in);
        }

        public Phone[] newArray(int size) {
            return new Phone[size];
        }
    };

	@Override
	public MenuScreenItemType getMenuScreenItemType() {
		return MenuScreenItemType.MOBILE_ITEM;
	}

	@Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeLong unboxes id, so id must be set before parceling. The status goes through
        // writeValue, which keeps a null.
        dest.writeLong(id);
        dest.writeString(phoneNumber);
        dest.writeString(phoneVCode);
        dest.writeInt(verified ? 1 : 0);
        dest.writeInt(allowDelete ? 1 : 0);
		dest.writeInt(usedForRecovery ? 1 : 0);
		dest.writeValue(confirmationStatus);
    }

    @Override
    public int describeContents() {
        return 0;
    }
    
    public String getJsonString(){
		Gson gson = new Gson();
		return gson.toJson(this);
	}
}
