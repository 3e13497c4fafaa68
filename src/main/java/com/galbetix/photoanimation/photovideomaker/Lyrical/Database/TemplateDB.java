/*
 * Stores video template records in the templateDB table of a local SQLite database named
 * TemplateDB1. onCreate creates the table when the database file is first opened. Callers must
 * call openDatabase before insertTemplate or close, because both use the database field that it
 * fills.
 */
package com.galbetix.photoanimation.photovideomaker.Lyrical.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TemplateDB extends SQLiteOpenHelper{

    /**
     * These column names are shared by the CREATE TABLE statement and insertTemplate, so both use
     * the same spelling.
     */
    private final String columnId = "id";
    private final String columnVideoName = "video_name";
    private final String columnBlackVideo = "blackvideo";
    private final String columnVideoLink = "videolink";
    private final String columnThumb = "thumb";
    private final String columnImageCount = "imagecount";
    private final String columnVideoSize = "video_size";
    private final String columnSecond = "second";
    private final String columnOverlayImage = "overlay_image";

    /**
     * Null until openDatabase runs.
     */
    private SQLiteDatabase database;

    public TemplateDB(Context context) {
        super(context, "TemplateDB1", null, 1);

    }


    public final void openDatabase(){
        database = getReadableDatabase();
        // The writable handle replaces the readable one, and only this second assignment is kept.
        database = getWritableDatabase();
    }

    public final void insertTemplate(String videoName,String blackVideo,String videoLink,String thumb,int imageCount,int videoSize,int second, String overlayImage){
        ContentValues contentValues = new ContentValues();
        contentValues.put(columnVideoName,videoName);
        contentValues.put(columnBlackVideo,blackVideo);
        contentValues.put(columnVideoLink,videoLink);
        contentValues.put(columnThumb,thumb);
        contentValues.put(columnImageCount,imageCount);
        contentValues.put(columnVideoSize,videoSize);
        contentValues.put(columnSecond,second);
        contentValues.put(columnOverlayImage,overlayImage);

        // id is left out of the values so AUTOINCREMENT assigns it; the row id, or -1, that insert
        // returns is not kept.
        database.insert("templateDB",null,contentValues);
    }

    @Override
    public void close() {
        // Closes the handle that openDatabase stored.
        database.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String createTable = "CREATE TABLE `templateDB` (" +
                "`"+columnId+"` INTEGER PRIMARY KEY AUTOINCREMENT," +
                "`"+columnVideoName+"` TEXT," +
                "`"+columnBlackVideo+"`TEXT," +
                "`"+columnVideoLink+"`TEXT," +
                 " `"+columnThumb+"` TEXT," +
                "`"+columnImageCount+"` INTEGER," +
                " `"+columnVideoSize+"` INTEGER," +
                "`"+columnSecond+"`INTEGER," +
                " `"+columnOverlayImage+"` TEXT" +
                ");";

        db.execSQL(createTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}
