/*
 * Caches icon image bytes in a local SQLite database with two tables: iconsets_table is keyed by
 * name, type and size and also stores a version, and custom_icons_table is keyed by a URL string.
 * Callers construct the class with a Context and must call open() before any other method, since
 * each one uses mDatabase. The add methods select by key and then update or insert, and the get
 * methods turn the matching row into an SPIcon or return null.
 */
package com.fenvedex.saaspass.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenvedex.saaspass.enums.SPIconType;
import com.fenvedex.saaspass.model.SPIcon;

import java.util.concurrent.Semaphore;

public class DBIcons {
    public final static String DATABASE_NAME = "data_icons";
    /**
     * Any change to this number sends existing installs through onUpgrade, which discards every
     * cached icon.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DB_TABLE_ICONSETS = "iconsets_table";
    private static final String ICONSET_ROWID = "iconset_row_id";
    private static final String ICONSET_NAME = "iconset_name";
    private static final String ICONSET_TYPE = "iconset_type";
    private static final String ICONSET_SIZE = "iconset_size";
    private static final String ICONSET_DATA = "iconset_data";
    private static final String ICONSET_VERSION = "iconset_version";  
    private static final String DB_TABLE_CUSTOM_ICONS = "custom_icons_table";
    private static final String CUSTOM_ICON_ROWID = "custom_icon_row_id";
    private static final String CUSTOM_ICON_URL = "custom_icon_url";
    private static final String CUSTOM_ICON_DATA = "custom_icon_data";
    
    /**
     * The type column stores SPIconType.name(), so renaming an enum constant makes existing rows
     * unreachable by lookups.
     */
    private static final String CREATE_TABLE_ICONSETS = "CREATE TABLE IF NOT EXISTS " + DB_TABLE_ICONSETS + 
    											 " (" + ICONSET_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                               			ICONSET_NAME + " TEXT NOT NULL, " +
                                               			ICONSET_TYPE + " TEXT NOT NULL, " +
                                               			ICONSET_SIZE + " INTEGER DEFAULT 48, " +
                                               			ICONSET_DATA + " BLOB NOT NULL, " +
                                               			ICONSET_VERSION + " INTEGER NOT NULL)";
    
    private static final String CREATE_TABLE_CUSTOM_ICONS = "CREATE TABLE IF NOT EXISTS " + DB_TABLE_CUSTOM_ICONS + 
													 " (" + CUSTOM_ICON_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
													 		CUSTOM_ICON_URL + " TEXT NOT NULL, " +
													 		CUSTOM_ICON_DATA + " BLOB NOT NULL)";
    
    private static Semaphore semaphore = new Semaphore(1, true);
    
	private DbHelper mHelper;
	private SQLiteDatabase mDatabase;
	
	private Context mContext = null;
    boolean isOpened = false;
	
    public static class DbHelper extends SQLiteOpenHelper {
        public DbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

       

		@Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_TABLE_ICONSETS);
            db.execSQL(CREATE_TABLE_CUSTOM_ICONS);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        	// Dropping both tables before onCreate means an upgrade always starts from empty
        	// tables, whatever oldVersion was. Icons reappear only after the add methods store
        	// them again.
        	db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_ICONSETS);
        	db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_CUSTOM_ICONS);
            onCreate(db);
        }
        
        @Override
        public synchronized void close() {
        	super.close();
        }

    }

    public DBIcons(Context context) {
        this.mContext = context;
    }
    
    public boolean isOpened() {
    	return isOpened;
    }
    
    /**
     * getWritableDatabase creates the file and tables on first access, or runs onUpgrade when
     * DATABASE_VERSION has changed.
     */
    public DBIcons open() throws SQLException {
        mHelper = new DbHelper(mContext);
        mDatabase = mHelper.getWritableDatabase();
        this.isOpened = true;
        return this;
    }
    
    public void close() {
        mHelper.close();
        this.isOpened = false;
    }
    
    
    /**
     * Clears both tables in two separate deletes, with no transaction around them.
     */
    public void deleteAllIcons() {
    	mDatabase.delete(DB_TABLE_ICONSETS, null, null);
    	mDatabase.delete(DB_TABLE_CUSTOM_ICONS, null, null);
    }
    
    /**
     * Upserts by URL. When a row exists only its data column is replaced; otherwise a new row
     * stores both the name and the data. Both columns are NOT NULL, so an insert with null data is
     * rejected and no row is added.
     */
    public void addUpdateCustomIcon(String name, byte[] data){
    	Cursor cursor = mDatabase.rawQuery("SELECT * FROM " + DB_TABLE_CUSTOM_ICONS + 
					" WHERE " + CUSTOM_ICON_URL + "=?",
					new String[] { name });
        
        ContentValues values = new ContentValues();
        if (cursor.getCount()>0){
        	values.put(CUSTOM_ICON_DATA, data);
        	mDatabase.update(DB_TABLE_CUSTOM_ICONS, values, CUSTOM_ICON_URL+"=?", 
        					new String[]{name});
        }
		else{
        	values.put(CUSTOM_ICON_URL, name);
        	values.put(CUSTOM_ICON_DATA, data);
        	mDatabase.insert(DB_TABLE_CUSTOM_ICONS, null, values);
        }
        cursor.close();
    }
    
    /**
     * Returns an SPIcon of type CUSTOM built from the last matching row's data and the lookup
     * name, or null when no row has that URL.
     */
    public SPIcon getCustomIcon(String name){
    	Cursor cursor = mDatabase.rawQuery("SELECT * FROM " + DB_TABLE_CUSTOM_ICONS + 
														" WHERE " + CUSTOM_ICON_URL + "=?",
														new String[] { name });
    	
    	SPIcon icon = null;
    	if (cursor!=null) {
	    	cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				int dataColumn = cursor.getColumnIndex(CUSTOM_ICON_DATA);

				byte[] data = cursor.getBlob(dataColumn);
				
				icon = new SPIcon(SPIconType.CUSTOM, data, name);

                cursor.moveToNext();
	        }
			cursor.moveToFirst();
            cursor.close();
		}
    	
    	return icon;
    }

    
    /**
     * The key is the triple of name, type name and size. The size is passed as text (48 becomes
     * "48") and still matches the INTEGER column through its affinity. A match is updated in
     * place; otherwise all five values are inserted.
     */
    public void addUpdateIcon(SPIcon spIcon) {
    	Cursor cursor = mDatabase.rawQuery("SELECT * FROM " + DB_TABLE_ICONSETS + 
    											" WHERE " + ICONSET_NAME + "=? and " +
    														ICONSET_TYPE + "=? and " +
    														ICONSET_SIZE + "=?",
					    					new String[] { spIcon.getName(), spIcon.getType().name(), String.valueOf(spIcon.getSize()) });

        ContentValues values = new ContentValues();
        if (cursor.getCount()>0){
        	// An update replaces the data and the version.
        	values.put(ICONSET_DATA, spIcon.getData());
        	values.put(ICONSET_VERSION, spIcon.getVersion());
        	mDatabase.update(DB_TABLE_ICONSETS, values, ICONSET_NAME+"=? and " + 
										ICONSET_TYPE+"=? and " + 
										ICONSET_SIZE+"=?", 
						        		new String[] { spIcon.getName(), spIcon.getType().name(), String.valueOf(spIcon.getSize()) });
        }
		else{
			values.put(ICONSET_DATA, spIcon.getData());
			values.put(ICONSET_NAME, spIcon.getName());
			values.put(ICONSET_SIZE, spIcon.getSize());
			values.put(ICONSET_TYPE, spIcon.getType().name());
			values.put(ICONSET_VERSION, spIcon.getVersion());
			mDatabase.insert(DB_TABLE_ICONSETS, null, values);
		}
        cursor.close();
    }
    
    /**
     * The returned icon takes its type and size from the arguments and its data and version from
     * the row. With several matches the last one read wins, and no match returns null.
     */
    public SPIcon getIcon(String name, int size, SPIconType type) {
    	Cursor cursor = mDatabase.rawQuery("SELECT * FROM " + DB_TABLE_ICONSETS + 
														" WHERE " + ICONSET_NAME + "=? and " +
																	ICONSET_TYPE + "=? and " +
																	ICONSET_SIZE + "=?",
														new String[] { name, type.name(), String.valueOf(size) });
    	
    	SPIcon icon = null;
    	if (cursor!=null) {
	    	cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				int dataColumn = cursor.getColumnIndex(ICONSET_DATA);
				int versionColumn = cursor.getColumnIndex(ICONSET_VERSION);

				byte[] data = cursor.getBlob(dataColumn);
				int version = cursor.getInt(versionColumn);
				
				icon = new SPIcon(type, data, name, version, size);

                cursor.moveToNext();
	        }
			cursor.moveToFirst();
            cursor.close();
		}
		return icon;
    }

}
