package com.ixreren.zcfoul.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 草稿箱: one row per user (ContributeActivity deletes the old row before it inserts).
 * content2 = save time, content3 = picture URL, time_key = local picture key, image = picture bytes.
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "draft.db";
    private static final String TABLE = "draft";

    public DBHelper(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table " + TABLE + " (_id integer primary key autoincrement, user_id text, title text,"
                + " content text, image blob, content2 text, content3 text, time_key text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insert(ContentValues values) {
        getWritableDatabase().insert(TABLE, null, values);
    }

    public Cursor query(String user_id) {
        return getReadableDatabase().query(TABLE, null, "user_id = ?", new String[]{user_id}, null, null, "_id");
    }

    public void delete(String user_id) {
        getWritableDatabase().delete(TABLE, "user_id = ?", new String[]{user_id});
    }
}
