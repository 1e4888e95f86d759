/*
 * String key-value store backed by one SQLite table in AppKV.db, schema version 1. Each get or set
 * opens the database through the helper, runs its statements and closes the database in finally,
 * so no connection is held between calls. A write is an upsert: it queries for the key, then
 * updates the existing row or inserts a new one.
 */
package app.ads;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class KeyValueStore {


    /**
     * onCreate builds the table once when the database file is created. onUpgrade does nothing,
     * since only version 1 exists.
     */
    static private class KeyValueDbHelper extends SQLiteOpenHelper {

        public KeyValueDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The primary key on _key keeps at most one row per key, which the query-then-update
            // logic in setValue depends on.
            String sql = " create table kvtable(_key varchar(1024)  primary key  , _val varchar(1024) ); ";
            db.execSQL(sql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private final KeyValueDbHelper helper;

    public KeyValueStore(Context context) {
        helper = new KeyValueDbHelper(context, "AppKV.db", null, 1);
    }

    /**
     * Returns the stored value of the first matching row, or null when the key is absent or any
     * error occurs.
     */
    public String getValue(String key) {
        SQLiteDatabase db = null;
        String v = null;
        try {
            db = helper.getWritableDatabase();
            Cursor cursor = db.query("kvtable", new String[]{"_val"}, "_key=?",
                    new String[]{key}, null, null, null);
            final int count = cursor.getCount();
            if (count > 0) {
                cursor.moveToFirst();
                v = cursor.getString(0);
            }
            cursor.close();
        } catch (Throwable err) {
            Logger.debug("KVDB.set err", err);
            v = null;
        } finally {
            try {
                if (db != null && db.isOpen()) {
                    db.close();
                }
            } catch (Throwable err) {
                Logger.debug("KVDB.set close err", err);
            }
        }
        return v;
    }

    /**
     * Rejects a null or blank key with false. Otherwise it returns false only when an exception is
     * thrown; the results of update and insert are not checked.
     */
    public boolean setValue(String key, String value) {
        if (key == null || key.trim().length() == 0) {
            return false;
        }
        SQLiteDatabase db = null;
        boolean success = true;
        try {
            db = helper.getWritableDatabase();
            String[] col = new String[]{"_val"};
            String[] which = new String[]{key};
            Cursor cursor = db.query("kvtable", col, "_key=?", which, null, null, null);
            final int count = cursor.getCount();
            cursor.close();
            // An existing key is updated in place; otherwise a new row is inserted.
            if (count > 0) {
                ContentValues values = new ContentValues();
                values.put("_val", value);
                db.update("kvtable", values, "_key=?", which);
            } else {
                ContentValues values = new ContentValues();
                values.put("_key", key);
                values.put("_val", value);
                db.insert("kvtable", null, values);
            }
        } catch (Throwable err) {
            Logger.debug("KVDB.set err", err);
            success = false;
        } finally {
            try {
                if (db != null && db.isOpen()) {
                    db.close();
                }
            } catch (Throwable err) {
                Logger.debug("KVDB.set close err", err);
            }
        }
        return success;
    }
}
