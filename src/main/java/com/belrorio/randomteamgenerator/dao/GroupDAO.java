package com.belrorio.randomteamgenerator.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrorio.randomteamgenerator.model.Group;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access object for {@link Group}
 */
public class GroupDAO {

    private SQLiteDatabase mDatabase;

    private DBHelper mDbHelper;

    public static String[] mAllColumns =
            {"_id",
                    "name",
                    "description",
                    "color",
                    "increment_value",
                    "position"
            };

    public GroupDAO(Context context) {
        mDbHelper = new DBHelper(context);
        mDatabase = mDbHelper.getWritableDatabase();
    }

    /**
     * Close the database
     */
    public void close() {
        mDbHelper.close();
        mDatabase.close();
    }

    /**
     * Create a Group and add it to the database
     */
    public Group createGroup(String name, String description, String color, int incrementValue,
                             long index) {
        long insertId = mDatabase.insert("groups", null,
                groupValues(name, description, color, incrementValue, index));
        return getGroupById(insertId);
    }

    /**
     * Update the given {@link Group}
     */
    public void updateGroup(Group group) {
        mDatabase.update("groups",
                groupValues(group.getName(), group.getDescription(), group.getColor(),
                        group.getIncrementValue(), group.getIndex()),
                "_id = ?", new String[]{String.valueOf(group.getId())});
    }

    /**
     * Store the place of a group in the list
     */
    public void updateGroupIndex(long index, long id) {
        ContentValues values = new ContentValues();
        values.put("position", index);
        mDatabase.update("groups", values, "_id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Return all groups in their stored order
     */
    public List<Group> getAllGroups() {
        List<Group> groupList = new ArrayList<>();

        Cursor cursor = mDatabase.query("groups", mAllColumns, null, null,
                null, null, "position");

        while (cursor.moveToNext()) {
            groupList.add(cursorToGroup(cursor));
        }
        cursor.close();

        return groupList;
    }

    /**
     * Return the Group with the given id, or null if there is none
     */
    public Group getGroupById(long id) {
        Cursor cursor = mDatabase.query("groups", mAllColumns, "_id = ?",
                new String[]{String.valueOf(id)}, null, null, null);

        Group group = cursor.moveToFirst() ? cursorToGroup(cursor) : null;
        cursor.close();

        return group;
    }

    /**
     * Return the number of templates in a group
     */
    public int getTemplatesCount(Group group) {
        Cursor cursor = mDatabase.rawQuery("SELECT COUNT(*) FROM templates WHERE group_id = ?",
                new String[]{String.valueOf(group.getId())});
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    private ContentValues groupValues(String name, String description, String color,
                                      int incrementValue, long index) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("description", description);
        values.put("color", color);
        values.put("increment_value", incrementValue);
        values.put("position", index);
        return values;
    }

    private Group cursorToGroup(Cursor cursor) {
        Group group = new Group();
        group.setId(cursor.getLong(0));
        group.setName(cursor.getString(1));
        group.setDescription(cursor.getString(2));
        group.setColor(cursor.getString(3));
        group.setIncrementValue(cursor.getInt(4));
        group.setIndex(cursor.getLong(5));
        return group;
    }
}
