/*
 * Represents a note with a local id, a remote id, a name, a text body and a last-update time in
 * milliseconds. It can be built from either of two REST response shapes, rebuilt from a Parcel,
 * and turned to and from bytes with Java serialization. Ordering and equality both go by name,
 * compared case-insensitively, so two notes whose names differ only in case are equal.
 */
package com.fenvedex.saaspass.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateFormat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Calendar;
import java.util.Comparator;

/**
 * Note entity
 */
public final class Note implements Comparator<Note>, Comparable<Note>, Serializable {
    /**
     * A fixed serialVersionUID lets deserialize read bytes written by serialize as long as the
     * class's fields stay compatible.
     */
    public static final long serialVersionUID = -6429442595524433294L;

    public static final Parcelable.Creator<Note> CREATOR = new Parcelable.Creator<Note>() {

        @Override
        public Note createFromParcel(Parcel source) {
            return new Note(source);
        }

        @Override
        public Note[] newArray(int size) {
            return new Note[size];
        }
    };

    private Long noteID;
    private Long id;
    private String name;
    private String text;
    private long dateUpdated;

    public Note() {
    };

    public Note(Long noteID, Long id, String name, String text, long dateUpdated) {
        this.noteID = noteID;
        this.id = id;
        this.name = name;
        this.text = text;
        this.dateUpdated = dateUpdated;
    }

    /**
     * Only the remote id, update time, title and text are copied; noteID stays null.
     */
    public Note(RestLocker.RestNotesResponse restNote) {
        this.id = restNote.getId();
        this.dateUpdated = restNote.getUpdatedOn();
        this.name = restNote.getTitle();
        this.text = restNote.getText();
    }
    
    public Note(RestLocker.LockerData locker) {
        this.id = locker.getId();
        this.dateUpdated = locker.getUpdatedOn();
        this.name = locker.getTitle();
        this.text = locker.getText();
    }

    /**
     * Reads noteID, id, name, text and dateUpdated in that order, turning a stored -1 for either
     * id into null.
     */
    private Note(Parcel in) {
        Long temp;
        temp = in.readLong();
        this.noteID = (temp == -1) ? null : temp;
        temp = in.readLong();
        this.id = (temp == -1) ? null : temp;
        this.name = in.readString();
        this.text = in.readString();
        this.dateUpdated = in.readLong();
    }

    /**
     * @return the noteID
     */
    public Long getNoteID() {
        return noteID;
    }

    /**
     * @return the id
     */
    public Long getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * @param noteID the noteID to set
     */
    public void setNoteID(Long noteID) {
        this.noteID = noteID;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the text
     */
    public String getText() {
        return text;
    }

    /**
     * @param text the text to set
     */
    public void setText(String text) {
        this.text = text;
    }
    
    /**
     * @return the dateUpdated
     */
    public long getDateUpdated() {
        return dateUpdated;
    }
    
    /**
     * Formats the update time as a two-digit day, a two-digit month and a four-digit year
     * separated by dots, using the default time zone from Calendar.getInstance().
     */
    public String getDateUpdatedStr() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateUpdated);

        return DateFormat.format("dd.MM.yyyy",
                calendar.getTime()).toString();
    }
    
    /**
     * @param dateUpdated the dateUpdated to set
     */
    public void setDateUpdated(long dateUpdated) {
        this.dateUpdated = dateUpdated;
    }

    /**
     * Orders notes by name ignoring case: "apple" sorts before "Banana", and "Note" compares equal
     * to "note".
     */
    @Override
    public int compare(Note arg0, Note arg1) {
        return (arg0.getName().compareToIgnoreCase(arg1.getName()));
    }

    /**
     * Two notes are equal when their names match ignoring case; ids, text and dates are not
     * compared, and null or non-Note objects are never equal.
     */
    @Override
    public boolean equals(Object object) {
        return object == null || !(object instanceof Note) ? false : this.compare(this, (Note) object) == 0;
    }

    @Override
    public int compareTo(Note compareNote) {
        return this.getName().compareToIgnoreCase(compareNote.getName());
    }

    /**
     * Writes this note with Java object serialization and returns the resulting bytes, which
     * deserialize turns back into a Note.
     */
    public byte[] serialize() throws IOException {
        ByteArrayOutputStream byteArrayOutputStream;

        byteArrayOutputStream = new ByteArrayOutputStream();
        new ObjectOutputStream(byteArrayOutputStream).writeObject(this);

        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Returns null for a null buffer instead of throwing; otherwise it reads one object and casts
     * it to Note, so bytes holding another type fail with ClassCastException.
     */
    public static Note deserialize(byte[] buffer) throws IOException, ClassNotFoundException {
        ByteArrayInputStream bais;

        if (buffer != null) {
            bais = new ByteArrayInputStream(buffer);
            return (Note) new ObjectInputStream(bais).readObject();
        }
        return null;
    }

}
