package com.belrorio.randomteamgenerator.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * Opens the app's database and creates its tables
 */
public class DBHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "team.generator";
    public static final int DATABASE_VERSION = 1;

    // team_id -1 marks a player without a team; timestamp is the insert time in milliseconds
    private static final String CREATE_TABLE_TEMPLATES = "CREATE TABLE templates (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "name TEXT, " +
            "description TEXT, " +
            "color TEXT, " +
            "completed INTEGER, " +
            "locked INTEGER, " +
            "timestamp INTEGER DEFAULT (strftime('%s', 'now') * 1000), " +
            "position INTEGER, " +
            "icon TEXT, " +
            "team_id INTEGER DEFAULT -1, " +
            "group_id INTEGER)";

    private static final String CREATE_TABLE_GROUPS = "CREATE TABLE groups (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "name TEXT, " +
            "description TEXT, " +
            "color TEXT, " +
            "increment_value INTEGER, " +
            "position INTEGER)";

    private static final String CREATE_TABLE_MODELS = "CREATE TABLE models (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "name TEXT, " +
            "description TEXT, " +
            "added INTEGER)";

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // BackupHelper copies the database file alone, so no write-ahead log may hold rows
        setWriteAheadLoggingEnabled(false);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_TEMPLATES);
        db.execSQL(CREATE_TABLE_GROUPS);
        db.execSQL(CREATE_TABLE_MODELS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // there is only the first version
    }

    /**
     * Return whether the file is an SQLite database that holds the app's tables
     */
    public static boolean checkDbIsValid(File db) {
        try {
            SQLiteDatabase sqlDb = SQLiteDatabase.openDatabase(db.getPath(), null,
                    SQLiteDatabase.OPEN_READONLY);
            Cursor cursor = sqlDb.rawQuery("SELECT COUNT(*) FROM sqlite_master" +
                            " WHERE type = 'table' AND name IN (?, ?, ?)",
                    new String[]{"templates", "groups", "models"});
            cursor.moveToFirst();
            boolean valid = cursor.getInt(0) == 3;
            cursor.close();
            sqlDb.close();
            return valid;
        } catch (Exception e) {
            return false;
        }
    }
}
