/*
 * Defines the locker payloads: the note shape LockerData, request bodies for add, edit and delete,
 * the keep-on-server setting request, the combined setting-and-notes body, and the note shape read
 * from replies. Request classes extend Data so a MainRequest can carry them, and Gson reads and
 * writes every field by its name. getListLockerData parses a JSON array back into LockerData
 * objects.
 */
package com.fenvedex.saaspass.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvedex.saaspass.model.xmpp.requests.Data;

import java.util.List;

/**
 * Requests of the locker (notes) services and the note and locker-settings payloads of revisions.
 * Field names are the JSON keys.
 */
public class RestLocker {

    /**
     * Parses a JSON list of LockerData, as LockerActivity writes it for a sync.
     */
    public static List<LockerData> getListLockerData(String json) {
        // A TypeToken is needed because List's element type is erased at runtime; an empty array
        // gives an empty list, while Gson returns null for null input.
        return new Gson().fromJson(json, new TypeToken<List<LockerData>>() {
        }.getType());
    }

    public static class LockerData {

        /**
         * id is boxed so a note can be written without one; updatedOn is not set by the
         * constructor, so it is 0 for a locally built note and filled only when parsed from JSON.
         */
        private Long id;
        private String title;
        private String text;
        private long updatedOn;

        public LockerData(Long id, String title, String text) {
            this.id = id;
            this.title = title;
            this.text = text;
        }

        public Long getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getText() {
            return text;
        }

        public long getUpdatedOn() {
            return updatedOn;
        }
    }

    /**
     * An add carries no id, whereas an edit carries the id of the note it replaces.
     */
    public static class LockerDataAdd extends Data {

        private String title;
        private String text;

        public LockerDataAdd(String title, String text) {
            this.title = title;
            this.text = text;
        }
    }

    public static class LockerDataEdit extends Data {

        private Long id;
        private String title;
        private String text;

        public LockerDataEdit(Long id, String title, String text) {
            this.id = id;
            this.title = title;
            this.text = text;
        }
    }

    public static class Delete extends Data {

        private Long id;

        public Delete(Long id) {
            this.id = id;
        }
    }

    public static class LockerSettingsRequest extends Data {

        /**
         * A primitive here, so the request always sends a value.
         */
        private boolean keepLockerOnServer;

        public LockerSettingsRequest(boolean keepLockerOnServer) {
            this.keepLockerOnServer = keepLockerOnServer;
        }
    }

    /**
     * The locker setting with the notes: sent by a sync, and read from a locker revision.
     */
    public static class RestLockerResponse extends Data {

        /**
         * Boxed, unlike the request field, so a parsed revision that lacks the key yields null; a
         * constructed object always holds a value because the constructor takes a primitive.
         */
        private Boolean keepLockerOnServer;
        private List<LockerData> lockerData;

        public RestLockerResponse(boolean keepLockerOnServer, List<LockerData> lockerData) {
            this.keepLockerOnServer = keepLockerOnServer;
            this.lockerData = lockerData;
        }

        public Boolean getKeepLockerOnServer() {
            return keepLockerOnServer;
        }
    }

    /**
     * Has the same keys as LockerData, so one's JSON parses into the other; it has no constructor
     * because Gson fills it.
     */
    public static class RestNotesResponse {

        private Long id;
        private String title;
        private String text;
        private long updatedOn;

        public Long getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getText() {
            return text;
        }

        public long getUpdatedOn() {
            return updatedOn;
        }
    }
}
