/*
 * Persists the service catalogue in a local SQLite database with two tables: public_services holds
 * one detailed record per authenticatorId, and new_public_services holds a shorter list entry per
 * i_id with name, update time and flag columns. Callers construct the class with a Context, call
 * open() to build the DbHelper and get the writable database, then use the upsert, query and
 * delete methods, and finally call close(). Every data method dereferences mDatabase, so calling
 * one before open() throws a NullPointerException. Each upsert first selects by key and then
 * chooses insert or update, and each read walks a cursor, building one model object per row.
 */
package com.fenvedex.saaspass.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenvedex.saaspass.model.xmpp.nodes.NewPublicService;
import com.fenvedex.saaspass.model.xmpp.nodes.PublicServices;
import com.fenvedex.saaspass.xmpp.Subscriber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DBGenericAuths {
    public static final String DATABASE_NAME = "data_public_services";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs. That path is
     * the same for every old version, so a new schema change must be added there in a form that is
     * harmless to run again.
     */
    private static final int DATABASE_VERSION = 5;
    private static final String DB_TABLE_PUBLIC_SERVICES = "public_services";
    public static final String PUBLIC_SERVICE_AUTHENTICATOR_ID = "authenticatorId";
    public static final String PUBLIC_SERVICE_ID = "public_service_id";
    public static final String PUBLIC_SERVICE_AUTHENTICATOR_NAME = "authName";
    public static final String PUBLIC_SERVICE_ICON_SET = "iconSet";
    public static final String PUBLIC_SERVICE_ICON_SET_VERSION = "iconSetVersion";
    public static final String PUBLIC_SERVICE_DETAILES_REGEX = "serviceDetailsRegex";
    public static final String PUBLIC_SERVICE_SSO_ANDROID_INSTRUCTIONS = "serviceSsoAndroidInstructions";
    public static final String PUBLIC_SERVICE_SSO_URL_REQUIERED = "urlRequired";
    public static final String PUBLIC_SERVICE_SSO_EXTERNAL_BROWSER_SUPPORT = "externalBrwSupported";
    public static final String PUBLIC_SERVICE_SSO_INTERNAL_BROWSER_SUPPORT = "internalBrwSupported";
    public static final String PUBLIC_SERVICE_SSO_SERVICE_URL = "serviceURL";
    public static final String PUBLIC_SERVICE_2FA_SUPPORT = "support2fa";
    /*V5*/ public static final String PUBLIC_SERVICE_UPDATE_TIME = "updateTime";
    
    private static final String DB_TABLE_NEW_LIST_PUBLIC_SERVICES = "new_public_services";
    public static final String NEW_LIST_PUBLIC_SERVICES_ID = "i_id";
    public static final String NEW_LIST_PUBLIC_SERVICES_SERVICE_NAME = "n_service_name";
    public static final String NEW_LIST_PUBLIC_SERVICES_UPDATE_TIME = "u_update_time";
    public static final String NEW_LIST_PUBLIC_SERVICES_2FA_SUPPORT = "s_support2fa";
    public static final String NEW_LIST_PUBLIC_SERVICES_URL_REQUIRED = "r_url_required";
    
    /**
     * Creates the new_public_services list table, whatever the constant's name says. i_id is the
     * primary key, but inserts supply it from NewPublicService.getI(), so rows are keyed by the
     * caller's id rather than a generated one.
     */
    private static final String CREATE_TABLE_PUBLIC_SERVICES = "CREATE TABLE IF NOT EXISTS " + DB_TABLE_NEW_LIST_PUBLIC_SERVICES + " (" +
                                                NEW_LIST_PUBLIC_SERVICES_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                                NEW_LIST_PUBLIC_SERVICES_2FA_SUPPORT + " INTEGER, " +
                                                NEW_LIST_PUBLIC_SERVICES_UPDATE_TIME + " INTEGER, " +
                                                NEW_LIST_PUBLIC_SERVICES_URL_REQUIRED + " INTEGER, " +
                                                NEW_LIST_PUBLIC_SERVICES_SERVICE_NAME + " TEXT)"; 
    /**
     * Creates the detailed public_services table. Fresh installs get updateTime here, while
     * upgrades add it by ALTER TABLE, so both paths end with the same columns. The three SSO flag
     * columns hold 0, 1 or NULL as written by createPublicService.
     */
    private static final String CREATE_TABLE_AUTHENTICATORS =   "CREATE TABLE IF NOT EXISTS " + DB_TABLE_PUBLIC_SERVICES + " (" +
                                                PUBLIC_SERVICE_AUTHENTICATOR_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                                PUBLIC_SERVICE_ID + " TEXT, " +
                                                PUBLIC_SERVICE_AUTHENTICATOR_NAME + " TEXT, " +
                                                PUBLIC_SERVICE_ICON_SET + " TEXT, " +
                                                PUBLIC_SERVICE_ICON_SET_VERSION + " TEXT, " +
                                                PUBLIC_SERVICE_DETAILES_REGEX + " TEXT, " +
                                                PUBLIC_SERVICE_SSO_URL_REQUIERED + " INTEGER, " +
                                                PUBLIC_SERVICE_SSO_EXTERNAL_BROWSER_SUPPORT + " INTEGER, " +
                                                PUBLIC_SERVICE_SSO_INTERNAL_BROWSER_SUPPORT + " INTEGER, " +
                                                PUBLIC_SERVICE_SSO_ANDROID_INSTRUCTIONS + " TEXT, " +
                                                PUBLIC_SERVICE_SSO_SERVICE_URL + " TEXT, " +
                                                PUBLIC_SERVICE_2FA_SUPPORT + " INTEGER, " +
                                                PUBLIC_SERVICE_UPDATE_TIME + " INTEGER)";

	/**
	 * Both stay null until open() runs; mDatabase is the writable handle used by every query and
	 * write.
	 */
	private DbHelper mHelper;
	private SQLiteDatabase mDatabase;
	
	private Context mContext = null;
    /**
     * Reports only whether open() was called more recently than close().
     */
    boolean isOpened = false;
	
    /**
     * Creates both tables on first use and migrates older schemas. It keeps the Context so the
     * upgrade step can pass it on to Subscriber.
     */
    public static class DbHelper extends SQLiteOpenHelper {
        
        private Context context;
    	
        public DbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_TABLE_AUTHENTICATORS);
            db.execSQL(CREATE_TABLE_PUBLIC_SERVICES);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Running onCreate first is harmless on an existing database because both statements
            // use IF NOT EXISTS. A table missing from an old version is created, and the rows of
            // existing tables are kept.
            onCreate(db);
            // The column check needs the table to exist, so it runs after onCreate. For a table
            // just created above, the column is already present and no ALTER is issued.
            UpdateDBVersionTo5(db);
            // Runs once per upgrade, after the schema work, and hands the helper's Context to
            // Subscriber.clearPubsubNodeUpdateTimeLimitation.
            clearUpdateDataTimeDependency();
        }

        private void UpdateDBVersionTo5(SQLiteDatabase db) {
			boolean columnNameExists = columnNameExists(db, DB_TABLE_PUBLIC_SERVICES, PUBLIC_SERVICE_UPDATE_TIME );
			if ( !columnNameExists )
			{
				// Rows that existed before the column was added read 0 through the DEFAULT rather
				// than NULL.
				String query = "ALTER TABLE " + DB_TABLE_PUBLIC_SERVICES + " ADD " + PUBLIC_SERVICE_UPDATE_TIME + " INTEGER DEFAULT 0";
				db.execSQL(query);
			}
		}
        
        private boolean columnNameExists(SQLiteDatabase db, String table, String columnName) {
    	   Cursor result=db.rawQuery("pragma table_info ("+ table+ ")", null);
	   	   if (result != null) {
	   		   result.moveToFirst();
	   		   // Example: if the table lacks updateTime, no row's name matches and the loop ends
	   		   // after getCount() rows. The method then returns false, which triggers the ALTER in
	   		   // UpdateDBVersionTo5.
	   		   for (int i = 0; i < result.getCount(); i++) {
	        	   if(result.getString(result.getColumnIndex("name")).equals(columnName)) {
	    		       result.moveToFirst();
	                   result.close();
	    		       return true;
	        	   }
	    	       result.moveToNext();
	   		   }
	   		   result.moveToFirst();
	   		   result.close();
	   	   }
	   	   return false;
    	}        
		      
        @Override
        public synchronized void close() {
        	super.close();
        }

        private void clearUpdateDataTimeDependency() {
        	Subscriber.clearPubsubNodeUpdateTimeLimitation(context);
        }

    }

    /**
     * Only stores the Context; no database work happens until open().
     */
    public DBGenericAuths(Context context) {
        this.mContext = context;
    }
    
    public boolean isOpened() {
    	return isOpened;
    }
    
    /**
     * getWritableDatabase creates the file or runs onCreate or onUpgrade on first access, so
     * schema migration happens here and a failure surfaces from this call.
     */
    public DBGenericAuths open() throws SQLException {
        mHelper = new DbHelper(mContext);
        mDatabase = mHelper.getWritableDatabase();
        isOpened = true;
        return this;
    }
    
    /**
     * Closing the helper closes the database it handed out, but mDatabase still refers to it. Data
     * methods must therefore not run again until open() is called.
     */
    public void close() {
        mHelper.close();
        this.isOpened = false;
    }

    /**
     * Removes every row of the detailed table only; deleteAllNewPublicServices clears the list
     * table separately.
     */
    public void deleteAllPublicServices() {
    	mDatabase.delete(DB_TABLE_PUBLIC_SERVICES, null, null);
    }
    
    public void deleteAllNewPublicServices() {
    	mDatabase.delete(DB_TABLE_NEW_LIST_PUBLIC_SERVICES, null, null);
    }
    
    /**
     * Upserts one list entry keyed by getI(), which must be non-null because its toString() builds
     * the lookup argument. If the select finds no rows, the entry is inserted with the id
     * included; otherwise every row with that id is updated and the id column is left alone.
     */
    public void createNewPublicService(NewPublicService newPublicService) {
    	Cursor cursor = mDatabase.rawQuery("SELECT * FROM " + DB_TABLE_NEW_LIST_PUBLIC_SERVICES + 
    										" WHERE " + NEW_LIST_PUBLIC_SERVICES_ID + "=?",
    										new String[] { newPublicService.getI().toString() });

        ContentValues values = new ContentValues();
        
        // Set the index attribute only for insert
        if (cursor.getCount()==0)
        	values.put(NEW_LIST_PUBLIC_SERVICES_ID, newPublicService.getI());
	    
	    // These four data columns are written on both paths, so an update overwrites all of them
	    // with the incoming values, nulls included.
	    values.put(NEW_LIST_PUBLIC_SERVICES_2FA_SUPPORT, newPublicService.getS());
	    values.put(NEW_LIST_PUBLIC_SERVICES_UPDATE_TIME, newPublicService.getU());
	    values.put(NEW_LIST_PUBLIC_SERVICES_SERVICE_NAME, newPublicService.getN());
	    values.put(NEW_LIST_PUBLIC_SERVICES_URL_REQUIRED, newPublicService.getR());

        // Insert it into the database, or update the existing row.
        if(cursor.getCount()==0){
            mDatabase.insert(DB_TABLE_NEW_LIST_PUBLIC_SERVICES, null, values);
        }
        else {
            mDatabase.update(DB_TABLE_NEW_LIST_PUBLIC_SERVICES, values, NEW_LIST_PUBLIC_SERVICES_ID+"=?",
            		new String[] { newPublicService.getI().toString() });
        }
        
        // The cursor stays open until here because its count is read twice, once for the id and
        // once to choose insert or update.
        cursor.close();
    }

    
    /**
     * Upserts one detailed record keyed by authenticatorId; with a null id the method returns
     * without writing anything. The plain fields are copied on both paths, while the id itself is
     * written only on insert.
     */
    public void createPublicService(PublicServices publicService) {
    	if (publicService.getAuthenticatorId()==null){
    		return;
    	}
    	
    	Cursor cursor = mDatabase.rawQuery("SELECT * FROM " + DB_TABLE_PUBLIC_SERVICES + 
				" WHERE " + PUBLIC_SERVICE_AUTHENTICATOR_ID + "=?",
				new String[] { publicService.getAuthenticatorId().toString() });

        ContentValues values = new ContentValues();
        
        // Set the index attribute only for insert
        if (cursor.getCount()==0)
        	values.put(PUBLIC_SERVICE_AUTHENTICATOR_ID, publicService.getAuthenticatorId());

        values.put(PUBLIC_SERVICE_ID, publicService.getServiceId());
        values.put(PUBLIC_SERVICE_AUTHENTICATOR_NAME, publicService.getAuthName());
        values.put(PUBLIC_SERVICE_ICON_SET, publicService.getIconSet());
        values.put(PUBLIC_SERVICE_ICON_SET_VERSION, publicService.getIconSetVersion());
        values.put(PUBLIC_SERVICE_DETAILES_REGEX, publicService.getServiceDetailsRegex());
        values.put(PUBLIC_SERVICE_SSO_ANDROID_INSTRUCTIONS, publicService.getSsoAndroidInstructions());
        values.put(PUBLIC_SERVICE_2FA_SUPPORT, publicService.getSupport2fa());
        values.put(PUBLIC_SERVICE_UPDATE_TIME, publicService.getUpdateTime());

        // When getSso() is null, the four SSO columns are left out of values. An insert then
        // stores NULL in them, and an update keeps whatever they held before.
        if(publicService.getSso()!=null) {
            if (publicService.getSso().getInternalBrwSupported()!=null) {
            	// Each Boolean flag is stored as 1 for true and 0 for false or null. For example,
            	// internalBrwSupported=null gives 0 and externalBrwSupported=true gives 1.
            	values.put(PUBLIC_SERVICE_SSO_INTERNAL_BROWSER_SUPPORT, publicService.getSso().getInternalBrwSupported() == true ? 1 : 0);
            } else {
            	values.put(PUBLIC_SERVICE_SSO_INTERNAL_BROWSER_SUPPORT, 0);
            }

            if (publicService.getSso().getExternalBrwSupported()!=null) {
            	values.put(PUBLIC_SERVICE_SSO_EXTERNAL_BROWSER_SUPPORT, publicService.getSso().getExternalBrwSupported() == true ? 1 : 0);
            } else {
            	values.put(PUBLIC_SERVICE_SSO_EXTERNAL_BROWSER_SUPPORT, 0);
            }

            if (publicService.getSso().getUrlRequired()!=null) {
            	values.put(PUBLIC_SERVICE_SSO_URL_REQUIERED, publicService.getSso().getUrlRequired() == true ? 1 : 0);
            } else {
            	values.put(PUBLIC_SERVICE_SSO_URL_REQUIERED, 0);
            }
            values.put(PUBLIC_SERVICE_SSO_SERVICE_URL, publicService.getSso().getServiceURL());
        }

        // Insert it into the database, or update the existing row.
        if(cursor.getCount()==0){
            mDatabase.insert(DB_TABLE_PUBLIC_SERVICES, null, values);
        }
        else {
            mDatabase.update(DB_TABLE_PUBLIC_SERVICES, values, PUBLIC_SERVICE_AUTHENTICATOR_ID+"=?",
            		new String[] { publicService.getAuthenticatorId().toString() });
        }
        
        cursor.close();
    }

    /**
     * Reads the list table, not public_services, and keeps only rows whose s_support2fa equals 1.
     * The text argument "1" matches a stored integer 1 because the column's INTEGER affinity is
     * applied to it. An empty result gives an empty list.
     */
    public ArrayList<NewPublicService> getAllPublicServices() {
    	ArrayList<NewPublicService>  loginList = new ArrayList<NewPublicService>();
    	Cursor cursor = mDatabase.rawQuery("SELECT * FROM " + DB_TABLE_NEW_LIST_PUBLIC_SERVICES + 
				" WHERE " + NEW_LIST_PUBLIC_SERVICES_2FA_SUPPORT + "=?",
				new String[] { "1" });
    	if (cursor!=null) {
        	cursor.moveToFirst();
    		for (int i = 0; i < cursor.getCount(); i++) {
            	// The constructor receives the cursor at the current row; the moveToNext after
            	// each add is what advances the walk to the next entry.
            	loginList.add(new NewPublicService(cursor));
                cursor.moveToNext();
            }
    		cursor.moveToFirst();
    		cursor.close();
    	}
    	return loginList;
    }

    /**
     * Returns every list entry whatever its 2FA flag, in whatever order SQLite yields them, since
     * the query has no ORDER BY.
     */
    public ArrayList<NewPublicService> getAllServicesLoginItems() {
    	
    	ArrayList<NewPublicService>  loginList = new ArrayList<NewPublicService>();
    	Cursor cursor = mDatabase.rawQuery("SELECT * FROM " + DB_TABLE_NEW_LIST_PUBLIC_SERVICES,null);

    	if (cursor!=null) {
    		cursor.moveToFirst();
    		for (int i = 0; i < cursor.getCount(); i++) {
    			
    			NewPublicService publicService = new NewPublicService(cursor);
    			loginList.add(publicService);
    			cursor.moveToNext();
    		}
    		cursor.moveToFirst();
    		cursor.close();
    	}
        
        return loginList;
    }
    
    /**
     * Returns every detailed record from public_services, unfiltered and unordered.
     */
    public ArrayList<PublicServices> getAllServicesLoginItemsDetails() {
    	
    	ArrayList<PublicServices>  loginList = new ArrayList<PublicServices>();
    	Cursor cursor = mDatabase.rawQuery("SELECT * FROM " + DB_TABLE_PUBLIC_SERVICES,null);

    	if (cursor!=null) {
    		cursor.moveToFirst();
    		for (int i = 0; i < cursor.getCount(); i++) {
    			
    			PublicServices publicService = new PublicServices(cursor);
    			loginList.add(publicService);
    			cursor.moveToNext();
    		}
    		cursor.moveToFirst();
    		cursor.close();
    	}
        
        return loginList;
    }
    
    /**
     * Keys each record by getServiceId(). If two rows share a service id, HashMap.put keeps
     * whichever the cursor yields last, so the map can hold fewer entries than
     * getPublicServiceCount() reports.
     */
    public Map<String, PublicServices>  getAllPublicServicesMap() {
    	Map<String, PublicServices> publicServices = new HashMap<String, PublicServices>();
    	Cursor cursor = mDatabase.rawQuery("SELECT * FROM " + DB_TABLE_PUBLIC_SERVICES,null);
    	if (cursor!=null) {
    		cursor.moveToFirst();
    		for (int i = 0; i < cursor.getCount(); i++) {
    			
    			PublicServices publicService = new PublicServices(cursor);
    			publicServices.put(publicService.getServiceId(), publicService);
    			cursor.moveToNext();
    		}
    		cursor.moveToFirst();
    		cursor.close();
    	}
    	return publicServices;
    }
    
    /**
     * Looks up by public_service_id. The loop overwrites publicService on each row, so the method
     * returns the last matching row, or null when none match.
     */
    public PublicServices getPublicServiceByTypeName(String typeName) {
    	Cursor cursor = mDatabase.rawQuery("SELECT * FROM " + DB_TABLE_PUBLIC_SERVICES + 
				" WHERE " + PUBLIC_SERVICE_ID + "=?",
				new String[] { typeName });
    	PublicServices publicService = null;
    	if (cursor!=null) {
	    	cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
	            publicService = new PublicServices(cursor);
	            cursor.moveToNext();
	        }
			cursor.moveToFirst();
            cursor.close();
		}
    	return publicService;
    }
    
    /**
     * Removes every detailed row with this public_service_id; that can be more than one row
     * because the column is not unique.
     */
    public void deletePublicService(String type) {
		mDatabase.delete(DB_TABLE_PUBLIC_SERVICES, PUBLIC_SERVICE_ID+"=?",
        		new String[] { type });
	}
    
    /**
     * Matches on the list table's n_service_name column and, like getPublicServiceByTypeName,
     * returns the last match or null.
     */
    public NewPublicService getAllNewPublicServicesByTypeName(String typeName) {
    	Cursor cursor = mDatabase.rawQuery("SELECT * FROM " + DB_TABLE_NEW_LIST_PUBLIC_SERVICES + 
				" WHERE " + NEW_LIST_PUBLIC_SERVICES_SERVICE_NAME + "=?",
				new String[] { typeName });
    	NewPublicService publicService = null;
    	if (cursor!=null) {
	    	cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
	            publicService = new NewPublicService(cursor);
	            cursor.moveToNext();
	        }
			cursor.moveToFirst();
            cursor.close();
		}
    	return publicService;
    }
    
    // Get the number of entries in the database.
	public long getPublicServiceCount() {
    	// Counts rows in public_services only; longForQuery returns the first column of the first
    	// result row.
    	return DatabaseUtils.longForQuery(mDatabase, "SELECT count(*) FROM " + DB_TABLE_PUBLIC_SERVICES, null);
    }

}
