/*
 * Holds a user's personal profile: username, given name, surname, gender, birth date in
 * milliseconds, marital status, registration profile id and a profile image. Marital status is
 * kept as the enum constant's name and converted back when read. The image is kept as a Base64
 * string, set from raw bytes and decodable into a Bitmap. Parcel writing and reading follow the
 * same field order, and writing uses an empty string and -1 for a missing marital status and
 * registration id.
 */
package com.fenvedex.saaspass.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateFormat;
import android.util.Base64;

import com.fenvedex.saaspass.enums.MaritalStatus;

public class PersonalInfo implements Parcelable {
    private String username;
    private String name;
    private String surname;
    private String gender;
    private Long dateofbirth;
    private String maritalstatus;
    private Long registrationProfileID;
    /**
     * Base64 text of the image bytes, as produced by setImage, or whatever string the Parcel
     * carried.
     */
    private String image;

    public PersonalInfo() {
    }

    public PersonalInfo(String username, String name, String surname, String gender, Long dateofbirth,
            String maritalstatus, Long registrationProfileID) {
        this.username = username;
        this.name = name;
        this.surname = surname;
        this.gender = gender;
        this.dateofbirth = dateofbirth;
        this.maritalstatus = maritalstatus;
        this.registrationProfileID = registrationProfileID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Long getDateOfBirth() {
        return dateofbirth;
    }
    
    /**
     * Returns the birth date formatted as dd.MM.yyyy, or an empty string when no date is set.
     */
    public String getDateOfBirthString() {
        if (getDateOfBirth() != null) {
            DateFormat dateFormat = new DateFormat();
            return dateFormat
                    .format("dd.MM.yyyy", getDateOfBirth().longValue())
                    .toString();
        }

        return "";
    }

    public void setDateOfBirth(long dateofbirth) {
        this.dateofbirth = dateofbirth;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * A null or empty stored value gives null; any other value must be the exact name of a
     * MaritalStatus constant, because valueOf throws IllegalArgumentException otherwise.
     */
    public MaritalStatus getMaritalStatus() {
        if (maritalstatus != null && maritalstatus.length() > 0) {
            return MaritalStatus.valueOf(maritalstatus);
        }
        return null;
    }

    /**
     * Stores the constant's name, which is the form getMaritalStatus expects; a null argument
     * throws NullPointerException.
     */
    public void setMaritalStatus(MaritalStatus maritalstatus) {
        this.maritalstatus = maritalstatus.name();
    }

    public Long getRegistrationProfileID() {
        return registrationProfileID;
    }

    public void setRegistrationProfileID(Long registrationProfileID) {
        this.registrationProfileID = registrationProfileID;
    }

    public static final Parcelable.Creator<PersonalInfo> CREATOR = new Parcelable.Creator<PersonalInfo>() {

        @Override
        public PersonalInfo createFromParcel(Parcel source) {
            return new PersonalInfo(source);
        }

        @Override
        public PersonalInfo[] newArray(int size) {
            return new PersonalInfo[size];
        }

    };

    private PersonalInfo(Parcel inParcel) {
        username = inParcel.readString();
        name = inParcel.readString();
        surname = inParcel.readString();
        gender = inParcel.readString();
        dateofbirth = (Long) inParcel.readValue(Long.class.getClassLoader());
        String temp = inParcel.readString();
        // An empty string, as written for a missing status, or the text "null" leaves
        // maritalstatus null.
        if (!temp.equals("null") && temp.length() > 0) {
            maritalstatus = temp;
        }
        // Read as a plain long to match the writeLong in writeToParcel, where a missing id was
        // written as -1.
        registrationProfileID = inParcel.readLong();
        image = inParcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(username);
        parcel.writeString(name);
        parcel.writeString(surname);
        parcel.writeString(gender);
        parcel.writeValue(dateofbirth);
        if (maritalstatus != null) {
            parcel.writeString(maritalstatus);
        } else {
            parcel.writeString("");
        }
        if (registrationProfileID != null) {
            parcel.writeLong(registrationProfileID);
        } else {
            parcel.writeLong(-1L);
        }
        parcel.writeString(image);
    }

    public String getImageString() {
        return image;
    }
    
    /**
     * Returns the bytes of the Base64 text itself, not the decoded image; the text "null" counts
     * as no image.
     */
    public byte[] getImage() {
        if(image != null && !image.equals("null")) {
            return image.getBytes();
        }
        
        return null;
    }
    
    /**
     * Decodes the Base64 text and builds a Bitmap in RGB_565, which uses two bytes per pixel and
     * has no alpha; BitmapFactory returns null when the bytes are not a supported image.
     */
    public Bitmap getImageBitmap() {
        if(image != null && image.length()>0 && !image.equals("null")) {
            byte[] encodeByte = Base64.decode(image, Base64.DEFAULT);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length,options);
            return bitmap;
        }
        
        return null;
    }

    /**
     * A null argument is ignored and the previous image stays; otherwise the bytes are
     * Base64-encoded with DEFAULT flags, which insert line breaks that the decode in
     * getImageBitmap accepts.
     */
    public void setImage(byte[] image) {
        if (image != null) {
            this.image = Base64.encodeToString(image, Base64.DEFAULT);
        }
    }
}
