/*
 * Stores and reads rows of the "templates" table, where each row belongs to a group through
 * group_id and may join a team through team_id, with -1 meaning it is on no team. The constructor
 * opens a writable handle through DBHelper, and every query and update runs on that one shared
 * mDatabase until close() is called. Whole-row reads go through cursorToTemplate, which fills a
 * Template from the current cursor row and also loads its owning Group through a separate
 * GroupDAO. The team queries count, list or pick team ids per group so callers can spread
 * templates across teams.
 */
package com.belrorio.randomteamgenerator.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrorio.randomteamgenerator.model.Group;
import com.belrorio.randomteamgenerator.model.Template;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Data access object for {@link Template}
 */
public class TemplateDAO {

    public static final String TAG = "TemplateDAO";

    // Database fields

    private SQLiteDatabase mDatabase;

    /**
     * Supplies the database handle; close() closes the helper as well as the handle.
     */
    private DBHelper mDbHelper;

    /**
     * Kept only so cursorToTemplate can build a GroupDAO for each row it converts.
     */
    private Context mContext;

    /**
     * Projection for whole-row reads; cursorToTemplate finds columns by name, so their order here
     * does not matter, but "_id" and "group_id" must be present or no Template is built.
     */
    public static String[] mAllColumns =
            {"_id",
                    "name",
                    "description",
                    "color",
                    "completed",
                    "locked",
                    "timestamp",
                    "position",
                    "icon",
                    "team_id",
                    "group_id"
            };

    /**
     * The database is opened at once; if open() throws, the exception is printed and construction
     * still completes.
     */
    public TemplateDAO(Context context) {
        mDbHelper = new DBHelper(context);
        mContext = context;
        try {
            open();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Open the database that depends on SQLiteDatabase variable
     *
     * @throws SQLException
     */
    public void open() throws SQLException {
        // Each call replaces mDatabase with the helper's writable handle, so open() can be called
        // again after close().
        mDatabase = mDbHelper.getWritableDatabase();
    }

    /**
     * Close the database
     */
    public void close() {
        // After this, every method that uses mDatabase needs open() to be called first.
        mDbHelper.close();
        mDatabase.close();
    }

    /**
     * Create a Template and add it to the database
     */
    public Template createTemplate(String title,
                                   String description,
                                   String colorStr,
                                   int completed,
                                   int locked,
                                   long position,
                                   String iconStr,
                                   long group_id) {

        ContentValues values = new ContentValues();

        values.put("name", title);
        values.put("description", description);
        values.put("color", colorStr);
        values.put("completed", completed);
        values.put("locked", locked);
        values.put("position", position);
        values.put("icon", iconStr);
        values.put("group_id", group_id);

        // team_id and timestamp are not put, so the new row gets whatever values the table
        // supplies for them; insert returns the new row id.
        long insertId = mDatabase.insert("templates", null,
                values);

        // The row is read back so the returned Template carries the generated _id and the values
        // the table filled in; if nothing matches the id, the cursor is empty and cursorToTemplate
        // returns null.
        Cursor cursor = mDatabase.query("templates",
                mAllColumns, "_id = " + insertId, null,
                null, null, null);
        cursor.moveToFirst();
        Template newTemplate = cursorToTemplate(cursor);
        cursor.close();

        return newTemplate;
    }

    /**
     * Update the given {@link Template}
     *
     * @return the number of rows updated
     */
    public int updateTemplate(String title,
                              String description,
                              String colorStr,
                              int completed,
                              int locked,
                              long position,
                              String iconStr,
                              long id,
                              long group_id) {

        // Only these eight columns change; team_id and timestamp keep their stored values.
        ContentValues values = new ContentValues();

        values.put("name", title);
        values.put("description", description);
        values.put("color", colorStr);
        values.put("completed", completed);
        values.put("locked", locked);
        values.put("position", position);
        values.put("icon", iconStr);
        values.put("group_id", group_id);

        // Returns 1 when a row with that _id exists and 0 when none does.
        return mDatabase.update("templates", values, "_id = ?",
                new String[]{String.valueOf(id)});
    }

    /**
     * Update a single attribute on all templates of a group
     */
    public void updateAllTemplates(int value, String col_name, long group_id) {
        // col_name is placed into the SQL text as is, so it must be a real column; for example (0,
        // "completed", 5) runs "UPDATE templates SET completed = 0 WHERE group_id = 5".
        String updateQuery = "UPDATE templates" +
                " SET " + col_name + " = " + String.valueOf(value) +
                " WHERE group_id = " + String.valueOf(group_id);
        mDatabase.execSQL(updateQuery);
    }
    /**
     * Overload for long values such as team ids or positions; the SQL is built the same way.
     */
    public void updateAllTemplates(long value, String col_name, long group_id) {
        String updateQuery = "UPDATE templates" +
                " SET " + col_name + " = " + String.valueOf(value) +
                " WHERE group_id = " + String.valueOf(group_id);
        mDatabase.execSQL(updateQuery);
    }

    /**
     * Update a single attribute on a given template
     */
    public void updateTemplate(int value, long id, String col_name) {
        // Same string building as updateAllTemplates, but it matches a single row by _id; an
        // unknown id changes nothing.
        String updateQuery = "UPDATE templates" +
                " SET " + col_name + " = " + String.valueOf(value) +
                " WHERE _id = " + String.valueOf(id);
        mDatabase.execSQL(updateQuery);
    }
    /**
     * Overload for long values, for example a team_id.
     */
    public void updateTemplate(long value, long id, String col_name) {
        String updateQuery = "UPDATE templates" +
                " SET " + col_name + " = " + String.valueOf(value) +
                " WHERE _id = " + String.valueOf(id);
        mDatabase.execSQL(updateQuery);
    }

    /**
     * Delete a single item
     */
    public void deleteTemplate(Template template) {
        // A null template is ignored, so no delete runs.
        if(template == null) return;
        long id = template.getId();
        mDatabase.delete("templates", "_id"
                + " = " + id, null);
    }

    /**
     * Delete all templates of a group
     */
    public void deleteAllTemplates(long group_id) {
        String deleteQuery = "DELETE FROM templates" +
                " WHERE group_id = " + String.valueOf(group_id);
        mDatabase.execSQL(deleteQuery);
    }

    /**
     * Return the number of templates in a group
     */
    public int getTemplatesCount(long group_id) {
        // COUNT(*) always returns exactly one row, so reading column 0 after moveToFirst is valid
        // and gives 0 for an empty group.
        String countQuery = "SELECT COUNT(*) FROM templates" +
                " WHERE group_id = " + String.valueOf(group_id);
        Cursor cursor = mDatabase.rawQuery(countQuery, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    /**
     * Return the team id with the fewest members that has room for more members
     */
    public long getTemplateTeamId(long group_id, int playerLimit) {
        // The inner query counts templates per team, leaving out -1, and sorts by that count
        // ascending; the outer query keeps teams below the limit and takes the first. Example:
        // team 1 has 3 and team 2 has 2, limit 3, so only (2, 2) passes and 2 is returned; when
        // counts tie, the query does not fix which team comes first.
        String teamQuery =
                "SELECT team_id" +
                " FROM (SELECT team_id" +
                ",  COUNT(*) AS players" +
                " FROM templates" +
                " WHERE group_id = " + String.valueOf(group_id) +
                " AND team_id != -1" +
                " GROUP BY team_id" +
                " ORDER BY players)" +
                " WHERE players < " + String.valueOf(playerLimit) +
                " LIMIT 1";

        Cursor cursor = mDatabase.rawQuery(teamQuery, null);
        // -1 is returned both when the group has no teams and when every team is full, the same
        // value the table uses for "no team".
        long teamId = -1L;

        if(cursor.moveToFirst() && cursor.getCount() != 0)
            teamId = cursor.getLong(0);

        cursor.close();
        return teamId;
    }

    /**
     * Return the biggest team id used in a group
     */
    public long getMaxTemplateTeamId(long group_id) {
        // Rows with team_id -1 count here too, so a group whose templates are all on no team
        // returns -1; a group with no rows makes MAX yield NULL.
        String maxTeamQuery =
                "SELECT MAX(team_id)" +
                " FROM templates" +
                " WHERE group_id = " + String.valueOf(group_id);

        Cursor cursor = mDatabase.rawQuery(maxTeamQuery, null);

        cursor.moveToFirst();
        long maxTeamId = cursor.getLong(0);
        cursor.close();
        return maxTeamId;
    }

    /**
     * Return all the templates of a group
     */
    public List<Template> getTemplatesOfGroup(long group_id) {
        List<Template> templateList = new ArrayList<>();

        // Sorting by team_id first keeps each team's members together, and rows with team_id -1
        // sort before any higher team id; within a team, rows are ordered by position, then name.
        Cursor cursor = mDatabase.query(
                "templates",
                mAllColumns,
                "group_id = ?",
                new String[] {String.valueOf(group_id)},
                null, null,
                "team_id, " +
                "position, " +
                "name");
        
        // On an empty result, isAfterLast is already true after moveToFirst, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Template template = cursorToTemplate(cursor);
            templateList.add(template);
            cursor.moveToNext();
        }

        // Make sure to close the cursor
        cursor.close();
        
        return templateList;
    }

    /**
     * Return a list of team id's used within the templates of a group
     */
    public List<Long> getTeamIds(long group_id) {
        List<Long> teamIdList = new ArrayList<>();

        // Each team id appears once, in ascending order, with -1 left out; an empty group yields
        // an empty list.
        String teamIdsQuery =
                "SELECT DISTINCT(team_id)" +
                " FROM templates" +
                " WHERE group_id = " + String.valueOf(group_id) +
                " AND team_id != -1" +
                " GROUP BY team_id" +
                " ORDER BY team_id";

        Cursor cursor = mDatabase.rawQuery(teamIdsQuery, null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            long teamId = cursor.getLong(0);
            teamIdList.add(teamId);
            cursor.moveToNext();
        }

        // Make sure to close the cursor
        cursor.close();

        return teamIdList;
    }

    // same method as above but excludes the given team id
    public List<Long> getTeamIds(long group_id, long team_id) {
        List<Long> teamIdList = new ArrayList<>();

        // Same query as the one-argument version plus one more filter, so only the teams other
        // than team_id remain.
        String teamIdsQuery =
                "SELECT DISTINCT(team_id)" +
                        " FROM templates" +
                        " WHERE group_id = " + String.valueOf(group_id) +
                        " AND team_id != -1" +
                        " AND team_id != " + String.valueOf(team_id) +
                        " GROUP BY team_id" +
                        " ORDER BY team_id";

        Cursor cursor = mDatabase.rawQuery(teamIdsQuery, null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            long teamId = cursor.getLong(0);
            teamIdList.add(teamId);
            cursor.moveToNext();
        }

        // Make sure to close the cursor
        cursor.close();

        return teamIdList;
    }

    /**
     * Create copies of a list of templates, all set to the given group_id
     */
    public void createTemplatesCopy(List<Template> templates, long group_id) {
        // A null or empty list inserts nothing.
        if(templates == null || templates.isEmpty()) return;
        // put all the templates in the new group
        for(Template thisTemplate : templates) {
            // Each copy is a new row with its own _id; position is reset to 0, and team_id is not
            // passed, so the copies do not keep their team assignments.
            createTemplate(
                    thisTemplate.getName(),
                    thisTemplate.getDescription(),
                    thisTemplate.getColor(),
                    thisTemplate.getCompleted(),
                    thisTemplate.getLocked(),
                    0,
                    thisTemplate.getIcon(),
                    group_id);
        }
    }

    /**
     * Return the id of an existing template that has a title equal to {title}
     * within the group of {group_id}, if any
     */
    public long templateExists(String title, long group_id) {
        // Returns -1 when no match exists; if several templates in the group share the name, the
        // id of the first row the cursor yields is returned.
        long entry_id = -1;
        Cursor cursor = mDatabase.query(
                "templates",
                new String[]{"_id"},
                "group_id = ? AND name = ?",
                new String[] {String.valueOf(group_id), title},
                null, null, null);

        if(cursor.moveToFirst() && cursor.getCount() != 0)
            entry_id = cursor.getLong(cursor.getColumnIndex("_id"));

        cursor.close();
        return entry_id;
    }

    /**
     * Return the id of a template in that group that is in a team, or -1 if there is none
     */
    public long templateExists(long group_id) {
        // Returns the first row's id among all templates of the group that are on any team, or -1
        // when none is.
        long entry_id = -1;
        Cursor cursor = mDatabase.query(
                "templates",
                new String[]{"_id"},
                "group_id = ? AND " +
                        "team_id != -1",
                new String[] {String.valueOf(group_id)},
                null, null, null);

        if(cursor.moveToFirst() && cursor.getCount() != 0)
            entry_id = cursor.getLong(cursor.getColumnIndex("_id"));

        cursor.close();
        return entry_id;
    }

    /**
     * Return the id of a template in that group that is in a team other than the given one,
     * or -1 if there is none
     */
    public long templateExists(long group_id, long team_id) {
        // Both the no-team value -1 and the given team are excluded, so a result shows that some
        // other team in the group still has members.
        long entry_id = -1;
        Cursor cursor = mDatabase.query(
                "templates",
                new String[]{"_id"},
                "group_id = ? AND " +
                        "team_id != -1" +
                        " AND team_id != ?",
                new String[] {String.valueOf(group_id), String.valueOf(team_id)},
                null, null, null);

        if(cursor.moveToFirst() && cursor.getCount() != 0)
            entry_id = cursor.getLong(cursor.getColumnIndex("_id"));

        cursor.close();
        return entry_id;
    }

    /**
     * Return the Template which has the given id from the database. If the Template with the
     * given id is not found then return null
     */
    public Template getTemplateById(long id) {
        // An unknown id gives an empty cursor, and cursorToTemplate turns that into null.
        Cursor cursor = mDatabase.query("templates",
                mAllColumns, "_id = ?",
                new String[] {String.valueOf(id)}, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        Template template = cursorToTemplate(cursor);
        
        // Make sure to close the cursor
        cursor.close();
        
        return template;
    }

    /**
     * Reads the cursor's current row, so callers must position it first; returns null for a null
     * or empty cursor or when "_id" or "group_id" is not in the projection, while any other
     * missing column just leaves that field unset.
     */
    private Template cursorToTemplate(Cursor cursor) {
        if(cursor == null || cursor.getCount() == 0) return null;

        Template template = new Template();

        try {
            int index;

            index = cursor.getColumnIndex("_id");
            if(index == -1) return null;
            template.setId(cursor.getLong(index));

            index = cursor.getColumnIndex("name");
            if(index != -1)
                template.setName(cursor.getString(index));

            index = cursor.getColumnIndex("description");
            if(index != -1)
                template.setDescription(cursor.getString(index));

            index = cursor.getColumnIndex("color");
            if(index != -1)
                template.setColor(cursor.getString(index));

            index = cursor.getColumnIndex("completed");
            if(index != -1)
                template.setCompleted(cursor.getInt(index));

            index = cursor.getColumnIndex("locked");
            if(index != -1)
                template.setLocked(cursor.getInt(index));

            index = cursor.getColumnIndex("timestamp");
            if(index != -1)
                template.setTimestamp(cursor.getLong(index));

            index = cursor.getColumnIndex("position");
            // The position column is stored through setIndex.
            if(index != -1)
                template.setIndex(cursor.getLong(index));

            index = cursor.getColumnIndex("icon");
            if(index != -1)
                template.setIcon(cursor.getString(index));

            index = cursor.getColumnIndex("team_id");
            if(index != -1)
                template.setTeamId(cursor.getLong(index));

            index = cursor.getColumnIndex("group_id");
            // Missing group_id discards the Template even though the earlier fields were already
            // set.
            if(index == -1) return null;
            long groupId = cursor.getLong(index);


            // get the group to set
            GroupDAO mGroupDAO = new GroupDAO(mContext);
            // Looked up through a new GroupDAO on every call, so a list read repeats this for each
            // row; if no group is found, the template keeps no group.
            Group group = mGroupDAO.getGroupById(groupId);
            if(group != null)
                template.setGroup(group);
        }
        catch(Exception e) {
            // Any other exception is printed and the partly filled Template is still returned.
            e.printStackTrace();
        }

        return template;
    }
}
