/*
 * Reads the SQLite database abcd.db, supplied through SQLiteAssetHelper, and returns cursors over
 * whole tables that are already moved onto their first row.
 */
package com.galbetix.photoanimation.photovideomaker.Lyrical.Database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class DbHelper1 extends SQLiteAssetHelper {
    /**
     * This initializer runs after the super constructor, so the database opens as soon as the
     * helper is built.
     */
    private SQLiteDatabase db = this.getWritableDatabase();

    public DbHelper1(Context context) {
        super(context, "abcd.db", null, 1);

    }

    public final Cursor queryTable(String tblName) {

        db = this.getReadableDatabase();
        try {
            String sql = "SELECT * FROM " + tblName;

            Cursor cursor = db.rawQuery(sql, null);

            // Callers get the cursor on its first row, or past the end for an empty table, so a
            // loop that starts with moveToNext skips the first row.
            if (cursor != null) {
                cursor.moveToNext();
            }

            return cursor;
        } catch (SQLException e) {

            Log.e("Database", "getTestData >>" + e.toString());
            throw e;
        }
    }
}
