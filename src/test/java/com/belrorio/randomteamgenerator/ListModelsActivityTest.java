/*
 * Robolectric tests of the saved-names screen. Each test reaches it the way a user would: groups
 * screen, then the group's players, two names added from the bar, one player removed from the
 * group, then the saved-names button. Rows are then checked for which names the group holds,
 * tapping a name adds it back to the group, and editing a name changes its row and the players
 * bar's suggestions. The last test drives ModelDAO directly to check that saved names are unique
 * and matched by their start. setUp runs AsyncTasks inline and clears the players screen's static
 * dataChanged flag, so each test starts from the same state.
 */
package com.belrorio.randomteamgenerator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrorio.randomteamgenerator.dao.GroupDAO;
import com.belrorio.randomteamgenerator.dao.ModelDAO;
import com.belrorio.randomteamgenerator.dao.TemplateDAO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ListModelsActivityTest {

    private Context context;
    private long groupId;
    private ActivityController<ListTemplatesActivity> players;
    private ActivityController<ListModelsActivity> controller;
    private ListModelsActivity activity;

    @Before
    public void setUp() {
        // AsyncTasks run on the calling thread, so background loads finish before the next
        // statement.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The flag is static and would otherwise keep the value set by an earlier test.
        ListTemplatesActivity.dataChanged = false;
        context = RuntimeEnvironment.getApplication();
        // The only group, so row 0 of the groups list is always it.
        groupId = new GroupDAO(context).createGroup("Reds", "", "red", 2, 0).getId();
    }

    /** From the start: the group's players screen, two names added from its bar, then the saved names. */
    private void openSavedNames() {
        ListGroupsActivity groups = Robolectric.buildActivity(ListGroupsActivity.class).setup().get();
        groups.<ListView>findViewById(R.id.lGroups).performItemClick(null, 0, 0);
        players = Robolectric.buildActivity(ListTemplatesActivity.class, shadowOf(groups).getNextStartedActivity()).setup();
        // Adding a name through the bar also stores it as a saved name, so both Ann and Bob become
        // saved names.
        for (String name : new String[]{"Ann", "Bob"}) addFromBar(name);
        // Bob leaves the group but stays a saved name
        TemplateDAO templateDao = new TemplateDAO(context);
        // templateExists gives the player's id, and getTemplateById loads the player so it can be
        // deleted. Bob leaves the group but stays in the saved names.
        templateDao.deleteTemplate(templateDao.getTemplateById(templateDao.templateExists("Bob", groupId)));

        players.get().findViewById(R.id.bModels).performClick();
        controller = Robolectric.buildActivity(ListModelsActivity.class,
                shadowOf(players.get()).getNextStartedActivity()).setup();
        activity = controller.get();
    }

    private void addFromBar(String name) {
        ((EditText) players.get().findViewById(R.id.eSetText)).setText(name);
        players.get().findViewById(R.id.bAddTemplate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View row(int position) {
        ListView lModels = activity.findViewById(R.id.lModels);
        return lModels.getAdapter().getView(position, null, lModels);
    }

    private int markOf(int position) {
        // The edit button's background shows membership: a green circle for a name the group has,
        // an amber circle for one it lacks.
        return shadowOf(row(position).findViewById(R.id.bEdit).getBackground()).getCreatedFromResId();
    }

    @Test
    public void listsSavedNamesMarkingThoseTheGroupHas() {
        openSavedNames();
        assertEquals(2, activity.<ListView>findViewById(R.id.lModels).getCount());
        assertEquals("Ann", ((TextView) row(0).findViewById(R.id.tName)).getText().toString());
        // Ann is still in the group and shows green; Bob was removed and shows amber.
        assertEquals(R.drawable.green_500_circle_drawable, markOf(0));
        assertEquals(R.drawable.amber_500_circle_drawable, markOf(1));
    }

    @Test
    public void tappingANameAddsItOnceToTheGroup() {
        openSavedNames();
        ListView lModels = activity.findViewById(R.id.lModels);

        // Tapping Bob adds him to the group again. His mark turns green, and dataChanged is set so
        // the players screen reloads on resume and shows two rows.
        lModels.performItemClick(null, 1, 0);
        assertEquals(R.drawable.green_500_circle_drawable, markOf(1));
        assertTrue(ListTemplatesActivity.dataChanged);
        activity.finish();
        players.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, players.get().<ListView>findViewById(R.id.lTemplates).getCount());

        // Ann is already in the group, so the tap is refused with a toast quoting her name, and
        // the count stays 2.
        lModels.performItemClick(null, 0, 0);
        assertEquals("\"Ann\" " + context.getString(R.string.player_already_exists), ShadowToast.getTextOfLatestToast());
        assertEquals(2, new TemplateDAO(context).getTemplatesCount(groupId));
    }

    @Test
    public void editingANameChangesTheRowAndTheSuggestions() {
        openSavedNames();
        // The edit button opens AddModelActivity filled with the row's name.
        row(1).findViewById(R.id.bEdit).performClick();
        AddModelActivity form = Robolectric.buildActivity(AddModelActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        EditText eName = form.findViewById(R.id.eName);
        assertEquals("Bob", eName.getText().toString());

        // A name of only a space is refused, and the form stays open.
        eName.setText(" ");
        form.findViewById(R.id.bSave).performClick();
        assertEquals(context.getString(R.string.name_required), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());

        eName.setText("Bobby");
        form.findViewById(R.id.bSave).performClick();
        assertTrue(form.isFinishing());
        controller.pause().resume();
        assertEquals("Bobby", ((TextView) row(1).findViewById(R.id.tName)).getText().toString());

        // Typing "Bo" on the players bar now suggests the new name first, so a rename reaches the
        // suggestions too.
        AutoCompleteTextView eSetText = players.get().findViewById(R.id.eSetText);
        eSetText.setText("Bo");
        assertEquals("Bobby", eSetText.getAdapter().getItem(0));
    }

    @Test
    public void savedNamesAreUniqueAndSuggestedByTheirStart() {
        ModelDAO modelDao = new ModelDAO(context);
        modelDao.createNewModel("Ann", "", 1);
        // A second "Ann" with another description adds nothing, so only Ann and Joanna are
        // counted.
        modelDao.createNewModel("Ann", "other", 1);
        modelDao.createNewModel("Joanna", "", 1);
        assertEquals(2, modelDao.getModelsCount());

        // Suggestions match the start of a name only: "nn" finds nothing even though it occurs
        // inside "Ann" and "Joanna".
        assertArrayEquals(new String[]{"Ann"}, modelDao.getAllModelsSuggestions("An"));
        assertEquals(0, modelDao.getAllModelsSuggestions("nn").length);
        assertNotEquals(0, modelDao.getAllModelsSuggestions("Jo").length);
    }
}
