/*
 * Robolectric tests of the groups screen. They cover how rows are drawn, adding and editing a
 * group through AddGroupActivity, opening a group's players, sort mode, and backup and restore
 * answered through simulated document-picker results. They also check DBHelper's database check.
 * Static state on ListGroupsActivity and BackupHelper outlives activity instances, so setUp clears
 * it. Data is written through the DAOs before start(), so the screen lists it on its first resume.
 * Taps are followed by idling the main looper, so work posted by a click has run before the
 * assertions.
 */
package com.belrorio.randomteamgenerator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belrorio.randomteamgenerator.dao.DBHelper;
import com.belrorio.randomteamgenerator.dao.GroupDAO;
import com.belrorio.randomteamgenerator.dao.TemplateDAO;
import com.belrorio.randomteamgenerator.model.Group;
import com.belrorio.randomteamgenerator.util.BackupHelper;
import com.belrorio.randomteamgenerator.util.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListGroupsActivityTest {

    private Context context;
    private GroupDAO groupDao;
    private ActivityController<ListGroupsActivity> controller;
    private ListGroupsActivity activity;

    @Before
    public void setUp() {
        // Reset the sort mode, the marked group and the reorder target, so a test that ends in
        // sort mode does not carry it into the next one.
        ListGroupsActivity.sortingContext = false;
        ListGroupsActivity.groupToMove = null;
        ListGroupsActivity.groupToReorder = null;
        BackupHelper.dataChanged = false;
        context = RuntimeEnvironment.getApplication();
        groupDao = new GroupDAO(context);
    }

    private void start() {
        // setup() runs the activity through create, start, resume and visible, so the list is
        // already filled.
        controller = Robolectric.buildActivity(ListGroupsActivity.class).setup();
        activity = controller.get();
    }

    private View row(int position) {
        ListView lGroups = activity.findViewById(R.id.lGroups);
        // Passing a null convertView makes the adapter build a new row from its current data,
        // whatever is drawn on screen.
        return lGroups.getAdapter().getView(position, null, lGroups);
    }

    private String nameOf(int position) {
        return ((TextView) row(position).findViewById(R.id.tName)).getText().toString();
    }

    private void menu(int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
    }

    private void tapEdit(int position) {
        row(position).findViewById(R.id.bEdit).performClick();
        // Runs the tasks the click posted to the main looper, such as a list refresh, before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int resourceOf(android.graphics.drawable.Drawable drawable) {
        // Drawables are compared by the resource id they were created from, not by their pixels.
        return shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void listsGroupsInStoredOrder() {
        // Blues is created first with index 1 and Reds second with index 0. Reds must still come
        // first, which shows rows follow the stored index and not insertion order.
        Group second = groupDao.createGroup("Blues", "", "blue", 2, 1);
        Group first = groupDao.createGroup("Reds", "Friday", "red", 3, 0);
        // One player in Reds, so its players count reads "1" and its indicator is the arrow, not
        // the add icon.
        new TemplateDAO(context).createTemplate("Ann", "", "red", 0, 0, 0L, "", first.getId());
        start();

        View reds = row(0);
        assertEquals("Reds", nameOf(0));
        assertEquals("Friday", ((TextView) reds.findViewById(R.id.tDescription)).getText().toString());
        assertEquals("3", ((TextView) reds.findViewById(R.id.tPlayersPerTeam)).getText().toString());
        // The players-per-team figure takes the group's 500 shade, and the edit button takes the
        // 700 square drawable of the same colour.
        assertEquals(context.getColor(R.color.red_500), ((TextView) reds.findViewById(R.id.tPlayersPerTeam)).getCurrentTextColor());
        assertEquals("1", ((TextView) reds.findViewById(R.id.tTemplates)).getText().toString());
        assertEquals(R.mipmap.ic_keyboard_arrow_right_white_18dp,
                resourceOf(((ImageView) reds.findViewById(R.id.iIndicator)).getDrawable()));
        assertEquals(R.drawable.red_700_square_drawable, resourceOf(reds.findViewById(R.id.bEdit).getBackground()));

        assertEquals(second.getName(), nameOf(1));
        assertEquals(R.mipmap.ic_add_white_18dp,
                resourceOf(((ImageView) row(1).findViewById(R.id.iIndicator)).getDrawable()));
    }

    @Test
    public void addGroupFromMenuAndEditIt() {
        start();
        menu(R.id.addGroup);
        AddGroupActivity form = Robolectric.buildActivity(AddGroupActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // An empty name is refused with a toast, and the form stays open.
        form.findViewById(R.id.bSave).performClick();
        assertEquals(context.getString(R.string.name_required), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());

        ((EditText) form.findViewById(R.id.eName)).setText("Reds");
        ((EditText) form.findViewById(R.id.eIncrementValue)).setText("4");
        ((Spinner) form.findViewById(R.id.sColor)).setSelection(1);
        // Spinner position 1 gives "blue", as the edit form's selected item confirms below.
        form.findViewById(R.id.bSave).performClick();
        assertTrue(form.isFinishing());

        // pause then resume makes the screen read the groups again. Without it the rows would
        // still show the data from before the form.
        controller.pause().resume();
        assertEquals("Reds", nameOf(0));
        assertEquals("4", ((TextView) row(0).findViewById(R.id.tPlayersPerTeam)).getText().toString());
        assertEquals(R.drawable.blue_700_square_drawable, resourceOf(row(0).findViewById(R.id.bEdit).getBackground()));

        // Edit opens the same form filled from the stored group. Saving it updates that group in
        // place, so there is still one row.
        tapEdit(0);
        form = Robolectric.buildActivity(AddGroupActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        EditText eName = form.findViewById(R.id.eName);
        assertEquals("Reds", eName.getText().toString());
        assertEquals("blue", ((Spinner) form.findViewById(R.id.sColor)).getSelectedItem());
        eName.setText("Greens");
        form.findViewById(R.id.bSave).performClick();

        controller.pause().resume();
        assertEquals(1, activity.<ListView>findViewById(R.id.lGroups).getCount());
        assertEquals("Greens", nameOf(0));
    }

    @Test
    public void tappingAGroupOpensItsPlayersAndBackShowsTheCount() {
        Group group = groupDao.createGroup("Reds", "", "amber", 3, 0);
        start();
        // Clicks list position 0 with no view, the only group.
        activity.<ListView>findViewById(R.id.lGroups).performItemClick(null, 0, 0);

        // The default of -1 makes a missing extra fail the assertion instead of passing unnoticed.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(group.getId(), intent.getLongExtra(ListTemplatesActivity.EXTRA_SELECTED_GROUP_ID, -1));
        assertEquals("Reds", intent.getStringExtra(ListTemplatesActivity.EXTRA_SELECTED_GROUP_NAME));
        assertEquals("amber", intent.getStringExtra(ListTemplatesActivity.EXTRA_SELECTED_GROUP_COLOR));
        assertEquals(3, intent.getIntExtra(ListTemplatesActivity.EXTRA_SELECTED_GROUP_INCREMENT_VALUE, -1));

        // Builds the players screen from the captured intent and adds one player through its bar.
        // After finish and resume, the groups screen shows the new count.
        ListTemplatesActivity players = Robolectric.buildActivity(ListTemplatesActivity.class, intent).setup().get();
        ((EditText) players.findViewById(R.id.eSetText)).setText("Ann");
        players.findViewById(R.id.bAddTemplate).performClick();
        players.finish();

        controller.pause().resume();
        assertEquals("1", ((TextView) row(0).findViewById(R.id.tTemplates)).getText().toString());
    }

    @Test
    public void sortingMovesTheMarkedGroupToTheTappedPlace() {
        for (String name : new String[]{"A", "B", "C"}) {
            // Each group takes the next index after those already stored, so the stored order
            // starts as A, B, C.
            groupDao.createGroup(name, "", "red", 2, ListGroupsActivity.getNextListIndex(groupDao.getAllGroups()));
        }
        start();
        menu(R.id.sortGroups);
        // In sort mode every edit button turns blue-grey, whatever the group's colour.
        assertEquals(R.drawable.blue_grey_700_square_drawable, resourceOf(row(0).findViewById(R.id.bEdit).getBackground()));

        // The first tap marks A as the group to move and its button turns amber. Tapping the same
        // row again is refused with a toast.
        tapEdit(0);
        assertEquals(R.drawable.amber_700_square_drawable, resourceOf(row(0).findViewById(R.id.bEdit).getBackground()));
        tapEdit(0);
        assertEquals(context.getString(R.string.select_different_position), ShadowToast.getTextOfLatestToast());

        // Tapping row 2 moves A to that place: B and C each move up one, giving B, C, A in storage
        // and on screen. The mark is then cleared.
        tapEdit(2);
        List<String> order = new ArrayList<>();
        for (Group group : new GroupDAO(context).getAllGroups()) order.add(group.getName());
        assertEquals(List.of("B", "C", "A"), order);
        assertEquals("A", nameOf(2));
        assertNull(ListGroupsActivity.groupToMove);

        // Mark a group, then leave sort mode from the menu. Leaving clears both the mode and the
        // mark, and buttons return to the group colour.
        tapEdit(0);
        menu(R.id.sortGroups);
        assertFalse(ListGroupsActivity.sortingContext);
        assertNull(ListGroupsActivity.groupToMove);
        assertEquals(R.drawable.red_700_square_drawable, resourceOf(row(0).findViewById(R.id.bEdit).getBackground()));
    }

    @Test
    public void backUpAndRestoreTheDatabase() throws Exception {
        groupDao.createGroup("Reds", "", "red", 2, 0);
        start();
        ShadowActivity shadow = shadowOf(activity);

        menu(R.id.backupDatabase);
        // The backup asks the system to create a document with the suggested database name. The
        // test answers with a file Uri in the cache directory.
        Intent request = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.getAction());
        assertEquals(Constants.BACKUP_DATABASE_NAME, request.getStringExtra(Intent.EXTRA_TITLE));
        File backup = new File(context.getCacheDir(), "backup");
        shadow.receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(backup)));
        assertEquals(context.getString(R.string.backup_successful), ShadowToast.getTextOfLatestToast());
        // The backup must be a byte-for-byte copy of the live database file.
        assertArrayEquals(Files.readAllBytes(BackupHelper.getDb(context).toPath()), Files.readAllBytes(backup.toPath()));

        // A second group is added after the backup, so a successful restore can be seen to remove
        // it.
        groupDao.createGroup("Blues", "", "blue", 2, 1);
        controller.pause().resume();
        assertEquals(2, activity.<ListView>findViewById(R.id.lGroups).getCount());

        // a file that is not the app's database changes nothing
        File foreign = new File(context.getCacheDir(), "foreign");
        // A plain text file is refused with the invalid-database toast, and the two groups stay.
        Files.write(foreign.toPath(), "not a database".getBytes());
        menu(R.id.restoreDatabase);
        request = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.getAction());
        shadow.receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(foreign)));
        assertEquals(context.getString(R.string.invalid_database), ShadowToast.getTextOfLatestToast());

        menu(R.id.restoreDatabase);
        request = shadow.getNextStartedActivityForResult().intent;
        // Restoring the earlier backup brings the list back to the single group Reds.
        shadow.receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(backup)));
        assertEquals(context.getString(R.string.restore_successful), ShadowToast.getTextOfLatestToast());
        controller.pause().resume();
        assertEquals(1, activity.<ListView>findViewById(R.id.lGroups).getCount());
        assertEquals("Reds", nameOf(0));
    }

    @Test
    public void nextListIndexOfNoGroupsIsZero() {
        assertEquals(0, ListGroupsActivity.getNextListIndex(new ArrayList<>()));
    }

    @Test
    public void onlyTheAppsOwnDatabaseIsValid() throws Exception {
        File foreign = new File(context.getCacheDir(), "foreign.db");
        // A real SQLite file whose tables differ from the app's schema is refused, as is a text
        // file that only starts like an SQLite header.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(foreign, null);
        db.execSQL("CREATE TABLE templates (_id INTEGER)");
        db.execSQL("CREATE TABLE other (_id INTEGER)");
        db.close();
        assertFalse(DBHelper.checkDbIsValid(foreign));

        File text = new File(context.getCacheDir(), "text");
        Files.write(text.toPath(), "SQLite format 3 but not really".getBytes());
        assertFalse(DBHelper.checkDbIsValid(text));

        // The DAO's connection is closed first, then the app's own database file, written by the
        // calls above, passes the check.
        groupDao.close();
        assertTrue(DBHelper.checkDbIsValid(BackupHelper.getDb(context)));
    }
}
