/*
 * Holds one email address record with its server id, verification flag and delete-permission flag,
 * and reports itself as an email item on the menu screen. It moves between Android components
 * through Parcel, where the read and write order must match field by field. It moves to JSON
 * through Gson, where the id is named "id". getType supplies the Gson type for a server response
 * wrapping a changeset of these records, and deleteEmailFromDataBase hands removal to the database
 * controller.
 */
package com.fenvedex.saaspass.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.fenvedex.saaspass.db.DBController;
import com.fenvedex.saaspass.enums.MenuScreenItemType;
import com.fenvedex.saaspass.model.xmpp.responses.Changeset;
import com.fenvedex.saaspass.model.xmpp.responses.MainResponse;
import com.fenvedex.saaspass.model.xmpp.responses.RevisionData;

import java.lang.reflect.Type;

public class EmailAddress extends RevisionData implements Parcelable, MenuScreenItemView {

    private String emailAddress;
    private boolean allowDelete;

    /**
     * Gson maps the JSON key "id" to this field in both directions.
     */
    @SerializedName("id")
    private Long emailId;

    private boolean verified;

    @Override
    public MenuScreenItemType getMenuScreenItemType() {
        return MenuScreenItemType.EMAIL_ITEM;
    }

    public EmailAddress(String emailAddress, Long emailId, boolean verified, boolean allowDelete) {
        this.emailAddress = emailAddress;
        this.emailId = emailId;
        this.verified = verified;
        this.allowDelete = allowDelete;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public Long getEmailId() {
        return emailId;
    }

    public void setEmailId(Long emailId) {
        this.emailId = emailId;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public boolean isAllowDelete() {
        return allowDelete;
    }

    public void setAllowDelete(boolean allowDelete) {
        this.allowDelete = allowDelete;
    }

    public static final Parcelable.Creator<EmailAddress> CREATOR = new Parcelable.Creator<EmailAddress>() {

        @Override
        public EmailAddress createFromParcel(Parcel source) {
            return new EmailAddress(source);
        }

        @Override
        public EmailAddress[] newArray(int size) {
            return new EmailAddress[size];
        }

    };

    /**
     * Reads the fields in the order writeToParcel writes them: address, then id, then the two
     * flags as ints where 1 means true.
     */
    private EmailAddress(Parcel inParcel) {
        emailAddress = inParcel.readString();
        emailId = inParcel.readLong();
        verified = inParcel.readInt() == 1;
        allowDelete = inParcel.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(emailAddress);
        parcel.writeLong(emailId);
        // Booleans go out as 1 or 0 ints, which the Parcel constructor reads back by comparing
        // with 1.
        parcel.writeInt(verified ? 1 : 0);
        parcel.writeInt(allowDelete ? 1 : 0);
    }

    /**
     * Copies every field from the given record into this one, so existing references to this
     * object see the new values; email must not be null because it is dereferenced.
     */
    public void update(EmailAddress email) {
        this.emailAddress = email.getEmailAddress();
        this.emailId = email.getEmailId();
        this.verified = email.isVerified();
        this.allowDelete = email.isAllowDelete();
    }

    public String getJsonString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public static void deleteEmailFromDataBase(Context context, Long id) {
        DBController.emailDelete(id, context);
    }

    /**
     * Getting Type of JSON classes.
     * 
     * @return Type of JSON classes.
     */
    public static Type getType() {
        // The anonymous TypeToken subclass keeps the generic arguments at run time, which Gson
        // needs in order to parse MainResponse<Changeset<EmailAddress>> rather than raw types.
        Type type = new TypeToken<MainResponse<Changeset<EmailAddress>>>() {
        }.getType();
        return type;
    }
}
