// Stand-in for the prepackaged-database helper behind `dbhelper.DatabaseOpenHelper` (its library is not
// served): an SQLiteOpenHelper that copies assets/<name> into the app's database folder once, then opens it.
package dbhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseOpenHelper extends SQLiteOpenHelper {
    private final Context context;
    private final String name;

    /** version: the packaged database's version, counted from 0 (SQLiteOpenHelper counts from 1). */
    public DatabaseOpenHelper(Context context, String name, int version) {
        super(context, name, null, version + 1);
        this.context = context;
        this.name = name;
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        copyFromAssets();
        return super.getWritableDatabase();
    }

    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        copyFromAssets();
        return super.getReadableDatabase();
    }

    private void copyFromAssets() {
        File db = context.getDatabasePath(name);
        if (db.exists()) return;
        db.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open(name); OutputStream out = new FileOutputStream(db)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        } catch (IOException e) {
            db.delete();
            throw new RuntimeException("cannot copy asset " + name, e);
        }
    }

    /** The tables come with the packaged file. */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
