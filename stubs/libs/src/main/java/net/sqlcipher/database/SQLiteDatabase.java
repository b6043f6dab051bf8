/*
 * Stand-in for SQLCipher for Android's net.sqlcipher.database.SQLiteDatabase (its native library does not
 * load on the JVM). It hands the work to android.database.sqlite.SQLiteDatabase, unencrypted: the key is
 * accepted and not used, and loadLibs does nothing. rawExecSQL drops the KEY clause of ATTACH DATABASE and
 * does sqlcipher_export('db') as a plain copy of the main schema and rows into the attached database.
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SQLiteDatabase {

    public static final int OPEN_READWRITE = android.database.sqlite.SQLiteDatabase.OPEN_READWRITE;
    public static final int CREATE_IF_NECESSARY = android.database.sqlite.SQLiteDatabase.CREATE_IF_NECESSARY;

    private static final Pattern KEY_CLAUSE = Pattern.compile("(?i)\\s+KEY\\s+'(?:[^']|'')*'");
    private static final Pattern EXPORT = Pattern.compile(
            "(?i)^\\s*SELECT\\s+sqlcipher_export\\s*\\(\\s*'([^']+)'\\s*(?:,\\s*'([^']+)'\\s*)?\\)\\s*;?\\s*$");
    private static final Pattern CREATE = Pattern.compile(
            "(?i)^(\\s*CREATE\\s+(?:UNIQUE\\s+)?(?:TABLE|INDEX)\\s+(?:IF\\s+NOT\\s+EXISTS\\s+)?)(\"[^\"]+\"|\\S+?)(\\s*\\(|\\s+ON\\s)");

    /** Factory of cursors; the stand-in takes it and always uses the default cursor. */
    public interface CursorFactory {
    }

    private final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    public static void loadLibs(Context context) {
    }

    public static SQLiteDatabase openDatabase(String path, String password, CursorFactory factory, int flags) {
        return openDatabase(path, password, factory, flags, null);
    }

    public static SQLiteDatabase openDatabase(String path, String password, CursorFactory factory, int flags,
                                              SQLiteDatabaseHook hook) {
        SQLiteDatabase database = new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openDatabase(path, null, flags));
        if (hook != null) {
            hook.preKey(database);
            hook.postKey(database);
        }
        return database;
    }

    public void rawExecSQL(String sql) {
        Matcher export = EXPORT.matcher(sql);
        if (export.matches()) {
            export(export.group(1), export.group(2) == null ? "main" : export.group(2));
            return;
        }
        sql = KEY_CLAUSE.matcher(sql).replaceFirst("");
        String verb = sql.trim().toUpperCase();
        if (verb.startsWith("SELECT") || verb.startsWith("PRAGMA")) {
            Cursor cursor = db.rawQuery(sql, null);
            cursor.moveToFirst();
            cursor.close();
        } else {
            db.execSQL(sql);
        }
    }

    /** sqlcipher_export(target[, source]): the source's tables and indexes with their rows, into target. */
    private void export(String target, String source) {
        Cursor schema = db.rawQuery("SELECT type, name, sql FROM \"" + source + "\".sqlite_master"
                + " WHERE sql NOT NULL AND name NOT LIKE 'sqlite_%' ORDER BY type DESC", null);
        try {
            while (schema.moveToNext()) {
                Matcher create = CREATE.matcher(schema.getString(2));
                // Views and triggers do not match CREATE and are skipped, so they are not
                // exported, while SQLCipher's sqlcipher_export copies them as well.
                if (!create.find()) {
                    continue;
                }
                db.execSQL(create.replaceFirst("$1\"" + target + "\"." + Matcher.quoteReplacement(create.group(2)) + "$3"));
                if ("table".equals(schema.getString(0))) {
                    String name = schema.getString(1).replace("\"", "\"\"");
                    db.execSQL("INSERT INTO \"" + target + "\".\"" + name + "\" SELECT * FROM \"" + source + "\".\"" + name + "\"");
                }
            }
        } finally {
            schema.close();
        }
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return db.rawQuery(sql, selectionArgs);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    public int getVersion() {
        return db.getVersion();
    }

    public void setVersion(int version) {
        db.setVersion(version);
    }

    public void close() {
        db.close();
    }
}
