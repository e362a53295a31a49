package com.belrorio.randomteamgenerator.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.belrorio.randomteamgenerator.model.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access object for {@link Model}, the saved names
 */
public class ModelDAO {

    private SQLiteDatabase mDatabase;

    private DBHelper mDbHelper;

    public ModelDAO(Context context) {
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
     * Return the number of saved names
     */
    public long getModelsCount() {
        return DatabaseUtils.queryNumEntries(mDatabase, "models");
    }

    /**
     * Save a name unless one with that name exists
     */
    public void createNewModel(String name, String description, int added) {
        if (DatabaseUtils.queryNumEntries(mDatabase, "models", "name = ?",
                new String[]{name}) > 0) return;

        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("description", description);
        values.put("added", added);
        mDatabase.insert("models", null, values);
    }

    /**
     * Update the name and description of a saved name
     */
    public void updateModel(String name, String description, long id) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("description", description);
        mDatabase.update("models", values, "_id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Return all saved names ordered by name
     */
    public List<Model> getAllModels() {
        List<Model> modelList = new ArrayList<>();

        Cursor cursor = mDatabase.query("models", new String[]{"_id", "name", "description"}, null, null, null, null, "name");
        while (cursor.moveToNext()) {
            Model model = new Model();
            model.setId(cursor.getLong(0));
            model.setName(cursor.getString(1));
            model.setDescription(cursor.getString(2));
            modelList.add(model);
        }
        cursor.close();

        return modelList;
    }

    /**
     * Return the saved names that start with the given text
     */
    public String[] getAllModelsSuggestions(String text) {
        Cursor cursor = mDatabase.query("models", new String[]{"name"}, "name LIKE ? || '%'",
                new String[]{text}, null, null, "name");

        String[] suggestions = new String[cursor.getCount()];
        for (int i = 0; cursor.moveToNext(); i++) {
            suggestions[i] = cursor.getString(0);
        }
        cursor.close();

        return suggestions;
    }
}
