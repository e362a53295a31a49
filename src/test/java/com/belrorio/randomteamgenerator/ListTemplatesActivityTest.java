/*
 * Robolectric tests of one group's players screen. They cover the title and rows, the add bar with
 * its suggestions and clear button, and the saved-names button. They also cover splitting players
 * into teams, the options dialog of a row (assign, reset, delete, edit), the menu actions and
 * long-press selection mode. Further tests check the ad banner and premium screen, ad consent, and
 * TemplateDAO's team queries. setUp runs AsyncTasks inline, clears the static selection flag and
 * creates the group "Reds" with team size 3. Helpers open the screen from the groups list and idle
 * the main looper after each action, so posted work and dialogs are ready before assertions.
 */
package com.belrorio.randomteamgenerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.belrorio.randomteamgenerator.dao.GroupDAO;
import com.belrorio.randomteamgenerator.dao.ModelDAO;
import com.belrorio.randomteamgenerator.dao.TemplateDAO;
import com.belrorio.randomteamgenerator.model.Group;
import com.belrorio.randomteamgenerator.model.Template;
import com.belrorio.randomteamgenerator.util.AdsHelper;
import com.belrorio.randomteamgenerator.util.DateHelper;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ListTemplatesActivityTest {

    private Context context;
    private long groupId;
    private TemplateDAO templateDao;
    private ActivityController<ListTemplatesActivity> controller;
    private ListTemplatesActivity activity;

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The flag is static and would otherwise carry selection mode over from an earlier test.
        ListTemplatesActivity.selectionContext = false;
        context = RuntimeEnvironment.getApplication();
        // The team size of 3 appears in the title as "Reds (3)" and limits how many players assign
        // puts in one team.
        groupId = new GroupDAO(context).createGroup("Reds", "", "red", 3, 0).getId();
        templateDao = new TemplateDAO(context);
    }

    /** From the program's start: the groups screen, then a tap on the group's row. */
    private void openPlayers() {
        ListGroupsActivity groups = Robolectric.buildActivity(ListGroupsActivity.class).setup().get();
        ListView lGroups = groups.findViewById(R.id.lGroups);
        lGroups.performItemClick(null, 0, 0);
        controller = Robolectric.buildActivity(ListTemplatesActivity.class,
                shadowOf(groups).getNextStartedActivity()).setup();
        activity = controller.get();
        // Lets the first list load, posted to the main looper, finish before the test looks at the
        // rows.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View row(int position) {
        ListView lTemplates = activity.findViewById(R.id.lTemplates);
        // A null convertView builds the row afresh from the adapter's current data.
        return lTemplates.getAdapter().getView(position, null, lTemplates);
    }

    private void addFromBar(String name) {
        ((EditText) activity.findViewById(R.id.eSetText)).setText(name);
        activity.findViewById(R.id.bAddTemplate).performClick();
        idle();
    }

    /** Taps a player's row, then the entry of its options dialog with that label; fails if none has it. */
    private void chooseOption(String name, int label) {
        int position = 0;
        while (!templateDao.getTemplatesOfGroup(groupId).get(position).getName().equals(name)) position++;
        row(position).performClick();
        idle();
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<Object> labels = new ArrayList<>();
        for (int i = 0; i < options.getAdapter().getCount(); i++) labels.add(options.getAdapter().getItem(i));
        // indexOf gives -1 when no entry has the label. The assertion then fails with the labels
        // that were shown as its message.
        int option = labels.indexOf(context.getString(label));
        assertNotEquals(labels.toString(), -1, option);
        options.performItemClick(null, option, 0);
        idle();
    }

    private void confirmLatestDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private long teamOf(String name) {
        // templateExists gives the player's id, and the loaded player's team id is -1 when it has
        // no team.
        return templateDao.getTemplateById(templateDao.templateExists(name, groupId)).getTeamId();
    }

    @Test
    public void opensWithTitleAndEmptyViewThenShowsRows() {
        openPlayers();
        assertEquals("Reds (3)", activity.getTitle().toString());
        // With no players only the empty view is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lEmptyListTemplates).getVisibility());

        addFromBar("Ann");
        addFromBar("Bob");
        // updateTemplate(value, id, column) writes 1 into Bob's team_id directly. The refresh menu
        // item then reloads the rows.
        templateDao.updateTemplate(1L, templateDao.templateExists("Bob", groupId), "team_id");
        activity.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().findItem(R.id.refreshTemplates));
        idle();

        assertEquals(View.GONE, activity.findViewById(R.id.lEmptyListTemplates).getVisibility());
        View unassigned = row(0);
        View teamed = row(1);
        assertEquals("Ann", ((TextView) unassigned.findViewById(R.id.tName)).getText().toString());
        // A player without a team is dimmed to alpha 0.3; a teamed player is drawn at full alpha.
        assertEquals(0.3f, unassigned.findViewById(R.id.tName).getAlpha(), 0.001f);
        assertEquals("2", ((TextView) teamed.findViewById(R.id.tTeam)).getText().toString());
        assertEquals(1f, teamed.findViewById(R.id.tName).getAlpha(), 0.001f);
        assertFalse(((TextView) teamed.findViewById(R.id.tDate)).getText().toString().isEmpty());
        // Ann has no team and takes the group colour, red. Bob's team 1 gives COLORS[1 % 8], blue.
        assertEquals(R.drawable.red_500_square_drawable,
                shadowOf(unassigned.findViewById(R.id.vItem).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.blue_500_square_drawable,
                shadowOf(teamed.findViewById(R.id.vItem).getBackground()).getCreatedFromResId());
    }

    @Test
    public void barAddsPlayersAndRefusesTakenOrEmptyNames() {
        openPlayers();
        addFromBar("Ann");
        assertEquals(1, templateDao.getTemplatesCount(groupId));
        // One bar entry adds both a player and a saved name, then empties the bar for the next
        // name.
        assertEquals(1, new ModelDAO(context).getModelsCount());
        assertEquals("", ((EditText) activity.findViewById(R.id.eSetText)).getText().toString());

        addFromBar("Ann");
        // A name already in the group is refused with a toast quoting it, and no second player is
        // added.
        assertEquals("\"Ann\" " + context.getString(R.string.player_already_exists), ShadowToast.getTextOfLatestToast());
        assertEquals(1, templateDao.getTemplatesCount(groupId));

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        ((EditText) activity.findViewById(R.id.eSetText)).setText("");
        // Pressing add with an empty bar adds nothing and brings up the keyboard instead.
        activity.findViewById(R.id.bAddTemplate).performClick();
        assertTrue(shadowOf(imm).isSoftInputVisible());
        assertEquals(1, templateDao.getTemplatesCount(groupId));
    }

    @Test
    public void suggestionsAndClearButton() {
        new ModelDAO(context).createNewModel("Annabel", "", 1);
        openPlayers();
        AutoCompleteTextView eSetText = activity.findViewById(R.id.eSetText);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        eSetText.setText("Ann");
        // Typing "Ann" offers the saved name "Annabel" as the first suggestion.
        assertEquals("Annabel", eSetText.getAdapter().getItem(0));

        activity.findViewById(R.id.bCancelText).performClick();
        // The first press of clear empties the bar. A second press on the empty bar, with the
        // keyboard up, hides the keyboard.
        assertEquals("", eSetText.getText().toString());
        imm.showSoftInput(eSetText, 0);
        activity.findViewById(R.id.bCancelText).performClick();
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void savedNamesButtonNeedsSavedNames() {
        openPlayers();
        activity.findViewById(R.id.bModels).performClick();
        // With no saved names yet, a toast appears and no screen is started.
        assertEquals(context.getString(R.string.no_data), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        addFromBar("Ann");
        activity.findViewById(R.id.bModels).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ListModelsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(groupId, intent.getLongExtra(ListTemplatesActivity.EXTRA_SELECTED_GROUP_ID, -1));
    }

    @Test
    public void newTournamentPutsEveryPlayerIntoTeamsOfTheGroupSize() {
        // The team size is lowered to 2 in storage before the screen opens, so the screen reads
        // the new size.
        new GroupDAO(context).updateGroup(updatedIncrement(2));
        openPlayers();
        for (String name : Arrays.asList("A", "B", "C", "D", "E")) addFromBar(name);

        // Five players with team size 2 give three teams: teams 0 and 1 get two players each, and
        // team 2 gets the one left over.
        activity.findViewById(R.id.bNewTournament).performClick();
        idle();

        Map<Long, Integer> teams = new HashMap<>();
        for (Template template : templateDao.getTemplatesOfGroup(groupId)) {
            // Counts players per team id. A player left without a team would show up under key -1.
            teams.merge(template.getTeamId(), 1, Integer::sum);
        }
        assertEquals(Map.of(0L, 2, 1L, 2, 2L, 1), teams);
    }

    private Group updatedIncrement(int incrementValue) {
        Group group = new GroupDAO(context).getGroupById(groupId);
        group.setIncrementValue(incrementValue);
        return group;
    }

    @Test
    public void rowOptionsAssignResetAndDelete() {
        openPlayers();
        addFromBar("Ann");
        addFromBar("Bob");
        addFromBar("Cid");

        // with no team yet, assign opens a first team; then it fills the smallest team with room
        chooseOption("Ann", R.string.assign);
        // With no team yet, assign opens team 0. Bob then joins team 0 because it is the smallest
        // team with room under the size of 3. Assign to new opens team 1, one above the highest.
        assertEquals(0L, teamOf("Ann"));
        chooseOption("Bob", R.string.assign);
        assertEquals(0L, teamOf("Bob"));
        chooseOption("Cid", R.string.assign_to_new);
        assertEquals(1L, teamOf("Cid"));

        // the other teams are offered: team 0 alone, shown as "1"
        chooseOption("Cid", R.string.assign_to);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // The second list offers only the teams other than Cid's, so its only entry is team 0. Cid
        // moves there, making it full at 3.
        idle();
        assertEquals(0L, teamOf("Cid"));

        chooseOption("Ann", R.string.reset);
        // Reset puts the player back to no team, -1.
        assertEquals(-1L, teamOf("Ann"));

        chooseOption("Ann", R.string.delete);
        // Delete asks for confirmation first. After it, templateExists finds nothing and gives -1.
        confirmLatestDialog();
        assertEquals(-1L, templateDao.templateExists("Ann", groupId));
        assertEquals(context.getString(R.string.player_deleted_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editOptionSavesBackToTheRow() {
        openPlayers();
        addFromBar("Ann");
        addFromBar("Bob");
        // Edit opens AddTemplateActivity filled with the player's name.
        chooseOption("Ann", R.string.edit);

        ActivityController<AddTemplateActivity> form = Robolectric.buildActivity(AddTemplateActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        EditText eName = form.get().findViewById(R.id.eName);
        assertEquals("Ann", eName.getText().toString());

        eName.setText("Bob");
        // Renaming to Bob, who is already in the group, is refused. The form stays open, and there
        // are still two players.
        form.get().findViewById(R.id.bSave).performClick();
        assertEquals(2, templateDao.getTemplatesCount(groupId));
        assertFalse(form.get().isFinishing());

        eName.setText("Anna");
        form.get().findViewById(R.id.bSave).performClick();
        assertTrue(form.get().isFinishing());

        // newIntent hands the form's return intent to the existing screen, which reloads and shows
        // the new name.
        controller.newIntent(shadowOf(form.get()).getNextStartedActivity());
        idle();
        assertEquals("Anna", ((TextView) row(0).findViewById(R.id.tName)).getText().toString());
    }

    @Test
    public void menuAddDeleteAllResetAllHomeAndBack() {
        openPlayers();
        // Add from the menu opens the same form. An empty name is refused with a toast.
        activity.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().findItem(R.id.addTemplate));
        ActivityController<AddTemplateActivity> form = Robolectric.buildActivity(AddTemplateActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        form.get().findViewById(R.id.bSave).performClick();
        assertEquals(context.getString(R.string.name_required), ShadowToast.getTextOfLatestToast());

        ((EditText) form.get().findViewById(R.id.eName)).setText("Ann");
        form.get().findViewById(R.id.bSave).performClick();
        Intent back = shadowOf(form.get()).getNextStartedActivity();
        // The return intent carries CLEAR_TOP and SINGLE_TOP. These bring back the existing
        // players screen through onNewIntent instead of starting a new one.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
        controller.newIntent(back);
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lTemplates).getVisibility());

        addFromBar("Bob");
        activity.findViewById(R.id.bNewTournament).performClick();
        idle();
        // Reset all, once confirmed, clears the team of every player that new tournament had
        // placed.
        activity.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().findItem(R.id.resetAllTemplates));
        confirmLatestDialog();
        assertEquals(-1L, teamOf("Ann"));
        assertEquals(-1L, teamOf("Bob"));

        // Delete all, once confirmed, removes every player, and the empty view comes back.
        activity.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().findItem(R.id.deleteAllTemplates));
        confirmLatestDialog();
        assertEquals(0, templateDao.getTemplatesCount(groupId));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lEmptyListTemplates).getVisibility());

        // Back outside selection mode finishes the screen.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    private int background(int position) {
        return shadowOf(row(position).findViewById(R.id.vItem).getBackground()).getCreatedFromResId();
    }

    private void press(int position, boolean longPress) {
        if (longPress) row(position).findViewById(R.id.vItem).performLongClick();
        else row(position).findViewById(R.id.vItem).performClick();
        idle();
    }

    private boolean optionsShown() {
        // The options dialog counts as shown only if the latest dialog is an AlertDialog that is
        // still showing.
        return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
    }

    @Test
    public void longPressSelectsTapTogglesAndDeleteRemovesTheSelected() {
        openPlayers();
        addFromBar("Ann");
        addFromBar("Bob");
        addFromBar("Cid");

        // A long press starts selection mode and marks that row with the amber 700 background.
        press(0, true);
        assertTrue(ListTemplatesActivity.selectionContext);
        assertEquals(R.drawable.amber_700_square_drawable, background(0));
        // In selection mode a tap toggles the row's selection instead of opening the options
        // dialog. Unselected rows keep the group colour.
        press(2, false);
        assertFalse(optionsShown());
        assertEquals(R.drawable.amber_700_square_drawable, background(2));
        assertEquals(R.drawable.red_500_square_drawable, background(1));

        // In selection mode the delete-all menu item asks to delete only the selected players.
        activity.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().findItem(R.id.deleteAllTemplates));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.delete_selected),
                ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        confirmLatestDialog();

        // Ann and Cid are removed and Bob stays. Selection mode ends, and the remaining row is
        // drawn unselected.
        List<Template> left = templateDao.getTemplatesOfGroup(groupId);
        assertEquals(1, left.size());
        assertEquals("Bob", left.get(0).getName());
        assertFalse(ListTemplatesActivity.selectionContext);
        assertEquals(R.drawable.red_500_square_drawable, background(0));
    }

    @Test
    public void selectionEndsWhenTheLastRowIsUnselectedOrOnBack() {
        openPlayers();
        addFromBar("Ann");
        addFromBar("Bob");

        press(0, true);
        // Unselecting the only selected row ends selection mode. The next tap opens the options
        // dialog again.
        press(0, false);
        assertFalse(ListTemplatesActivity.selectionContext);
        assertEquals(R.drawable.red_500_square_drawable, background(0));
        press(0, false);
        assertTrue(optionsShown());
        ShadowDialog.getLatestDialog().dismiss();

        // back ends selection mode and keeps the screen; a new long press starts afresh
        press(0, true);
        // Back in selection mode clears the selection but keeps the screen open.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(ListTemplatesActivity.selectionContext);
        assertFalse(activity.isFinishing());
        assertEquals(R.drawable.red_500_square_drawable, background(0));
        // A new long press selects only the pressed row, so no earlier selection comes back.
        press(1, true);
        assertEquals(R.drawable.red_500_square_drawable, background(0));
        assertEquals(R.drawable.amber_700_square_drawable, background(1));
    }

    @Test
    public void unpaidUserGetsTheBannerAndPremiumScreenOpens() {
        openPlayers();
        // With no premium purchase stored, the ad container is shown and holds an AdView as its
        // first child.
        FrameLayout ads = activity.findViewById(R.id.ad_view_container);
        assertEquals(View.VISIBLE, ads.getVisibility());
        assertTrue(ads.getChildAt(0) instanceof AdView);

        // The premium screen opens with the title and message about unlimited players.
        activity.startPremiumActivity();
        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals(context.getString(R.string.unlimited_services),
                ((TextView) premium.findViewById(R.id.tTitle)).getText().toString());
        assertEquals(context.getString(R.string.unlimited_templates_detail),
                ((TextView) premium.findViewById(R.id.tMessage)).getText().toString());
    }

    @Test
    public void consentStatusAndNonPersonalizedRequest() {
        // Before any consent is stored, ads are not personalized.
        assertFalse(AdsHelper.isPersonalizedAds(context));
        AdsHelper.setConsentStatus(context, true);
        assertEquals(ConsentStatus.PERSONALIZED, AdsHelper.getConsentStatus(context));
        AdsHelper.setConsentStatus(context, false);
        assertFalse(AdsHelper.isPersonalizedAds(context));

        // A non-personalized request carries AdMob network extras with "npa" set to "1". A
        // personalized request carries no AdMob extras at all.
        assertEquals("1", AdsHelper.getAdRequest(false).getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        assertEquals(null, AdsHelper.getAdRequest(true).getNetworkExtrasBundle(AdMobAdapter.class));
    }

    @Test
    public void teamQueries() {
        // teams 0, 1 and 2 with 3, 2 and 1 players, and one player without a team
        long[] teams = {0, 0, 0, 1, 1, 2, -1};
        for (int i = 0; i < teams.length; i++) {
            // Each player P0 to P6 is created without a team, then given its team from the array.
            long id = templateDao.createTemplate("P" + i, "", "red", 0, 0, 0L, "", groupId).getId();
            templateDao.updateTemplate(teams[i], id, "team_id");
        }

        // Both results match picking the team with the fewest players below the given size. With
        // size 3 that is team 2, with one player. With size 1 no team has room, so the result is
        // -1.
        assertEquals(2L, templateDao.getTemplateTeamId(groupId, 3));
        assertEquals(-1L, templateDao.getTemplateTeamId(groupId, 1));
        // The highest team id is 2; the player with -1 does not change it.
        assertEquals(2L, templateDao.getMaxTemplateTeamId(groupId));
        // Passing team 1 leaves it out, giving the other teams, as the assign-to list offers.
        // Without it, every team id is listed in order and -1 is left out.
        assertEquals(List.of(0L, 2L), templateDao.getTeamIds(groupId, 1L));
        assertEquals(List.of(0L, 1L, 2L), templateDao.getTeamIds(groupId));
        // Checks by group and team that team 2 has a player.
        assertNotEquals(-1L, templateDao.templateExists(groupId, 2L));
    }

    @Test
    public void unsetTimestampGivesNoDate() {
        // A timestamp of 0 counts as unset and is formatted as an empty string.
        assertEquals("", DateHelper.getDateTime(0));
    }
}
