/*
 * Keeps locker notes in the "data_notes" database. Each row pairs a local autoincrement rowID, a
 * nullable server ID and a blob produced by Engine.encryptLockerNote. Reads collect the matching
 * blobs and decrypt them together through FenveDexService.decryptLockerListData with Engine's
 * ckey. A static one-permit semaphore makes open()…close() exclusive across every DBNotes
 * instance, so each open() must be paired with close() or the next open() blocks. createNote and
 * updateNoteFromServer insert a row first, then re-encrypt the note once it carries the new row id
 * and write that blob back.
 */
package com.fenvedex.saaspass.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.rennora.fenvedex.client.eventbased.FenveDexService;
import com.fenvedex.saaspass.controlers.Engine;
import com.fenvedex.saaspass.enums.RequestType;
import com.fenvedex.saaspass.model.Note;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

public class DBNotes {

	/**
	 * Version 2 adds the server ID column; onUpgrade adds it to version 1 files.
	 */
	private static final int DATABASE_VERSION = 2;

	public static final String DATABASE_NAME = "data_notes";

	private static final String DB_TABLE_NOTES= "notes_table";

	/**
	 * Holds the whole note encrypted, not just its name.
	 */
	private static final String NOTE_NAME = "name";
	
	/**
	 * Local key assigned by insert. AUTOINCREMENT keeps SQLite from reusing values of deleted
	 * rows, even after deleteAllLockerData.
	 */
	private static final String NOTE_ROW_ID = "rowID";
	
	/**
	 * Server-side id. It stays NULL until a server id is written.
	 */
	private static final String NOTE_ID = "ID";
	
	private DbHelper mHelper;
	private SQLiteDatabase mDatabase;
	boolean isOpened = false;
	private Context mContext = null;

	private static final String CREATE_TABLE_NOTES = "CREATE TABLE IF NOT EXISTS "
			+ DB_TABLE_NOTES + " (" + NOTE_ROW_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT" + ", " + NOTE_ID + " INTEGER NULL" + ", " + NOTE_NAME + " BLOB)";

	public static class DbHelper extends SQLiteOpenHelper {

		public DbHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_TABLE_NOTES);
		}

		private boolean columnNameExists(SQLiteDatabase db, String tableName, String columnName) {
			Cursor cursor = db.rawQuery("pragma table_info (" + tableName + ")", null);
			boolean exists = false;
			if (cursor != null) {
				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++) {
					String columnNameExists = cursor.getString(cursor.getColumnIndex("name"));
					if (columnNameExists.equals(columnName)) {
						exists = true;
						break;
					}
					cursor.moveToNext();
				}
				cursor.moveToFirst();
				cursor.close();
			}
			return exists;
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Adds the ID column only if it is absent, so running this again does nothing. The
			// following onCreate creates the table only if it is missing, because of IF NOT
			// EXISTS.
			if (!columnNameExists(db, DB_TABLE_NOTES, NOTE_ID)) {
				db.execSQL("ALTER TABLE " + DB_TABLE_NOTES + " ADD " + NOTE_ID + " INTEGER NULL");
			}
			onCreate(db);
		}

		@Override
		public synchronized void close() {
			super.close();
		}	
		
	}
	
	public DBNotes(Context context) {
		this.mContext = context;
	}
	
	/**
	 * Static and fair, so waiting open() calls from any instance get the single permit in arrival
	 * order.
	 */
	private static Semaphore semaphore = new Semaphore(1, true);	
	
	public boolean isOpened() {
		return isOpened;
	}
	
	public DBNotes open() throws SQLException {
		// Blocks until another instance calls close(); thread interrupts do not end the wait.
		semaphore.acquireUninterruptibly();
		mHelper = new DbHelper(mContext);
		mDatabase = mHelper.getWritableDatabase();
		isOpened  = true;
		return this;
	}
	
	public void close() {
		mHelper.close();
		isOpened = false;
		semaphore.release();
	}

	public void deleteAllLockerData() {
		mDatabase.delete(DB_TABLE_NOTES, null, null);
	}

	/**
	 * Saves a note received from the server under serverID. If a row already has that server ID,
	 * the decrypted note there supplies a rowID; when a row with that rowID exists, its id is
	 * copied into the note. Otherwise a row is inserted with the server ID, and its new row id is
	 * adopted only if the note had none. Every path ends by rewriting the blob and rowID of the
	 * row keyed by serverID.
	 */
	public Note updateNoteFromServer(Context ctx, Note note, Long serverID, RequestType requestType) {
		Note storedNote = getNoteByServerId(ctx, serverID);
		if (storedNote != null) {
			Note noteRowId = getNoteById(ctx, storedNote.getNoteID());
			if (noteRowId == null) {
				updateNoteFromServer(Engine.getInstance().encryptLockerNote(ctx, note), serverID, note.getNoteID());
			} else {
				note.setNoteID(noteRowId.getNoteID());
				updateNoteFromServer(Engine.getInstance().encryptLockerNote(ctx, note), serverID, note.getNoteID());
			}
		} else {
			ContentValues values = new ContentValues();
			byte[] name = Engine.getInstance().encryptLockerNote(ctx, note);
			values.put(NOTE_NAME, name);
			values.put(NOTE_ID, serverID);
			Long rowId = mDatabase.insert(DB_TABLE_NOTES, null, values);
			if (note.getNoteID() == null) {
				note.setNoteID(rowId);
			}
			updateNoteFromServer(Engine.getInstance().encryptLockerNote(ctx, note), serverID, note.getNoteID());
		}
		return note;		
	}
	
	/**
	 * With no local id, a row is inserted and the note takes the new row id; then the blob and
	 * server ID are written to that row. With a local id and no row holding the note's server id,
	 * a missing rowID gets a fresh insert, which replaces the note's id, and an existing one is
	 * updated. Every branch ends with the same updateNote call keyed by the note's row id.
	 */
	public Note createNote(Context ctx, Note note) {
		if (note.getNoteID() == null) {
			ContentValues values = new ContentValues();
			byte[] name = Engine.getInstance().encryptLockerNote(ctx, note);
			values.put(NOTE_NAME, name);
			Long rowId = mDatabase.insert(DB_TABLE_NOTES, null, values);
			note.setNoteID(rowId);
			updateNote(Engine.getInstance().encryptLockerNote(ctx, note), note.getNoteID(), note.getId());
		} else {
			Note storedNote = getNoteByServerId(ctx, note.getId());
			if (storedNote == null) {
				Note noteRowId = getNoteById(ctx, note.getNoteID());
				if (noteRowId == null) {
					ContentValues values = new ContentValues();
					byte[] name = Engine.getInstance().encryptLockerNote(ctx, note);
					values.put(NOTE_NAME, name);
					Long rowId = mDatabase.insert(DB_TABLE_NOTES, null, values);
					note.setNoteID(rowId);
				} else {
					updateNote(Engine.getInstance().encryptLockerNote(ctx, note), note.getNoteID(), note.getId());
				}
			}
			updateNote(Engine.getInstance().encryptLockerNote(ctx, note), note.getNoteID(), note.getId());
		}
		return note;
	}
	
	/**
	 * Decrypts every row carrying this server ID and returns the first resulting note, or null. A
	 * null from decryption counts as no match.
	 */
	private Note getNoteByServerId(Context ctx, Long noteID) {
		Note note = null;
		Cursor cursor = mDatabase.rawQuery(
				"SELECT * FROM " + DB_TABLE_NOTES + " WHERE " + NOTE_ID + " = " + noteID, null);
		if (cursor != null) {
			cursor.moveToFirst();
			List<byte[]> noteStr = new ArrayList<byte[]>();
			for (int i = 0; i < cursor.getCount(); i++) {
				noteStr.add(cursor.getBlob(cursor.getColumnIndex(NOTE_NAME)));
				cursor.moveToNext();
			}
			cursor.moveToFirst();
			cursor.close();
			byte[] ckey = Engine.getInstance().getCkey();		
			List<Note> listLoker = FenveDexService.getInstance(
					ctx).decryptLockerListData(noteStr, ckey);
			if (listLoker == null) {
					listLoker = new ArrayList<Note>();
			}
			if (listLoker.size() > 0) {
				note = listLoker.get(0);
			}
		}
		return note;
	}
	
	/**
	 * Same as the server-id lookup but matches on the local rowID.
	 */
	private Note getNoteById(Context ctx, Long noteID) {
		Note note = null;
		Cursor cursor = mDatabase.rawQuery(
				"SELECT * FROM " + DB_TABLE_NOTES + " WHERE " + NOTE_ROW_ID + " = " + noteID, null);
		if (cursor != null) {
			cursor.moveToFirst();
			List<byte[]> noteStr = new ArrayList<byte[]>();
			for (int i = 0; i < cursor.getCount(); i++) {
				noteStr.add(cursor.getBlob(cursor.getColumnIndex(NOTE_NAME)));
				cursor.moveToNext();
			}
			cursor.moveToFirst();
			cursor.close();
			byte[] ckey = Engine.getInstance().getCkey();		
			List<Note> listLoker = FenveDexService.getInstance(
					ctx).decryptLockerListData(noteStr, ckey);
			if (listLoker == null) {
					listLoker = new ArrayList<Note>();
			}
			if (listLoker.size() > 0) {
				note = listLoker.get(0);
			}
		}
		return note;
	}

	/**
	 * Finds the row by server ID and sets both the blob and the local rowID; the blob and server
	 * ID are bound as parameters.
	 */
	private void updateNoteFromServer(byte[] value, Long serverID, Long rowID) {
			String sql = "UPDATE " + DB_TABLE_NOTES + " SET " + NOTE_NAME + " = ?" + ", " + NOTE_ROW_ID + " = " + rowID + " WHERE " + NOTE_ID + " = ?";
			SQLiteStatement statement = mDatabase.compileStatement(sql);
			statement.bindBlob(1, value);
			statement.bindLong(2, serverID);
			statement.execute();
	}
	/**
	 * Finds the row by local rowID and writes the blob and server ID into it.
	 */
	private void updateNote(byte[] value, Long noteID, Long serverID) {
			String sql = "UPDATE " + DB_TABLE_NOTES + " SET " + NOTE_NAME + " = ?" + ", " + NOTE_ID + " = " + serverID + " WHERE " + NOTE_ROW_ID + " = ?";
			SQLiteStatement statement = mDatabase.compileStatement(sql);
			statement.bindBlob(1, value);
			statement.bindLong(2, noteID);
			statement.execute();
	}
	/**
	 * Decrypts every stored blob in one call. It never returns null: a null result, such as from
	 * an empty table, becomes an empty list.
	 */
	public List<Note> getAllNotes(Context ctx) {
		Cursor cursor = mDatabase.rawQuery("SELECT * FROM " + DB_TABLE_NOTES,
				null);
		List<byte[]> noteStr = new ArrayList<byte[]>();
		if (cursor != null) {
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				noteStr.add(cursor.getBlob(cursor.getColumnIndex(NOTE_NAME)));
				cursor.moveToNext();
			}
			cursor.moveToFirst();
			cursor.close();
		}
		byte[] ckey = Engine.getInstance().getCkey();		
		List<Note> noteList = FenveDexService.getInstance(
				ctx).decryptLockerListData(noteStr, ckey);
			if (noteList == null) {
				noteList = new ArrayList<Note>();
			}
		return noteList;
	}

	/**
	 * Deletes by local rowID; deleteNoteFromServer below deletes by server ID.
	 */
	public void deleteNote(long rowID) {
		SQLiteStatement statement = mDatabase
				.compileStatement("DELETE FROM " + DB_TABLE_NOTES + " WHERE " + NOTE_ROW_ID + " = ?");
		statement.bindLong(1, rowID);
		statement.execute();		
	}
	
	public void deleteNoteFromServer(long ID) {
		SQLiteStatement statement = mDatabase
				.compileStatement("DELETE FROM " + DB_TABLE_NOTES + " WHERE " + NOTE_ID + " = ?");
		statement.bindLong(1, ID);
		statement.execute();		
	}

}
