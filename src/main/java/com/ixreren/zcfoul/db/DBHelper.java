/*
 * Opens the SQLite file draft.db at version 1 with two tables: draft for saved drafts and collect
 * for collected articles. insert chooses the table by whether the values contain an article_id
 * key. The draft query and delete filter by user_id, the collect query by article and user, and
 * the collect delete by article only.
 */
package com.ixreren.zcfoul.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 草稿箱: one row per user (ContributeActivity deletes the old row before it inserts).
 * content2 = save time, content3 = picture URL, time_key = local picture key, image = picture bytes.
 * 本地收藏 (VestWapActivity): rows that carry an article_id go to the collect table.
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "draft.db";
    private static final String TABLE = "draft";
    private static final String COLLECT = "collect";

    public DBHelper(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The autoincrement _id preserves insertion order, and both queries sort by it.
        db.execSQL("create table " + TABLE + " (_id integer primary key autoincrement, user_id text, title text,"
                + " content text, image blob, content2 text, content3 text, time_key text)");
        db.execSQL("create table " + COLLECT + " (_id integer primary key autoincrement, user_id text, article_id text,"
                + " title text, url text, time text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insert(ContentValues values) {
        // Draft values must not contain an article_id key. Otherwise they go to collect, whose
        // columns do not match, and the insert fails, returning -1.
        getWritableDatabase().insert(values.containsKey("article_id") ? COLLECT : TABLE, null, values);
    }

    public Cursor query(String user_id) {
        // Ordered by _id, oldest first. An empty cursor means the user has no draft, and the
        // caller has to close the cursor.
        return getReadableDatabase().query(TABLE, null, "user_id = ?", new String[]{user_id}, null, null, "_id");
    }

    public void delete(String user_id) {
        getWritableDatabase().delete(TABLE, "user_id = ?", new String[]{user_id});
    }

    public Cursor query(String article_id, String user_id) {
        // A non-empty cursor means this user has already collected the article.
        return getReadableDatabase().query(COLLECT, null, "article_id = ? and user_id = ?", new String[]{article_id, user_id},
                null, null, "_id");
    }

    public void delete(int article_id) {
        // user_id is not in the where clause, so this removes the article's rows for every user.
        // The int is turned into text to match the text column.
        getWritableDatabase().delete(COLLECT, "article_id = ?", new String[]{String.valueOf(article_id)});
    }
}
