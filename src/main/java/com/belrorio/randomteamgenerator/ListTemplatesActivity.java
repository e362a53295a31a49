/*
 * Shows the templates (players) of one group in a list and lets the user add, edit, assign to
 * teams, reset, delete and reshuffle them into teams. Every data change goes through the template
 * DAO, clears the selection context, then calls createList, whose LoadList task reloads
 * mListTemplates on a background thread and rebuilds the adapter on the UI thread. Row taps and
 * selection changes arrive as broadcasts handled by the inner Receiver, which opens one of four
 * option menus or toggles selection. The group id, name, colour and team size come from the
 * launching intent and shape the queries, new templates and the title. Banner ads are loaded once
 * the container is laid out, unless the user is premium.
 */
package com.belrorio.randomteamgenerator;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belrorio.randomteamgenerator.adapter.ListTemplatesAdapter;
import com.belrorio.randomteamgenerator.dao.GroupDAO;
import com.belrorio.randomteamgenerator.dao.ModelDAO;
import com.belrorio.randomteamgenerator.dao.TemplateDAO;
import com.belrorio.randomteamgenerator.model.Template;
import com.belrorio.randomteamgenerator.util.AdsHelper;
import com.belrorio.randomteamgenerator.util.Constants;
import com.belrorio.randomteamgenerator.util.Globals;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;
import java.util.List;

public class ListTemplatesActivity extends AppCompatActivity implements ActivityDynamics, View.OnClickListener {

    public static final String TAG = "ListTemplatesActivity";

    /**
     * Bundle keys shared with the activities this screen starts, so both sides must use the same
     * strings.
     */
    public static final String EXTRA_TEMPLATE = "template";
    public static final String EXTRA_NEW_TEMPLATE = "extra_key_new_template";
    public static final String EXTRA_LIST_INDEX = "extra_list_index";
    public static final String EXTRA_LIST_POSITION = "extra_list_position";
    public static final String EXTRA_LIST_SIZE = "extra_list_size";
    public static final String EXTRA_SELECTED_GROUP_ID = "extra_key_selected_group_id";
    public static final String EXTRA_SELECTED_GROUP_NAME = "extra_key_selected_group_name";
    public static final String EXTRA_SELECTED_GROUP_COLOR = "extra_key_selected_group_color";
    public static final String EXTRA_SELECTED_GROUP_INCREMENT_VALUE = "extra_key_selected_group_increment_value";

    /**
     * Fetched once in onCreate and then used for every dialog, toast and title string.
     */
    Resources res;
    private ListView lTemplates;
    private TextView tEmptyListTemplates;
    private ImageButton bModels;
    private ImageButton bCancelText;
    private ImageButton bAddTemplate;
    private ImageButton bNewTournament;
    private AutoCompleteTextView eSetText;
    private View lEmptyListTemplates;

    /**
     * The whole reference is swapped in LoadList.doInBackground, so any adapter built before a
     * reload keeps the old list until onPostExecute builds a new one.
     */
    private List<Template> mListTemplates = new ArrayList<>();
    private ListTemplatesAdapter mAdapter;
    private ArrayAdapter<String> mModelsAdapter;
    private ProgressDialog pDialog;

    private Activity activity;
    private TemplateDAO mTemplateDao;
    private ModelDAO mModelDao;
    private GroupDAO mGroupDao;

    // Contexts
    public static boolean dataChanged;
    /**
     * Static, so the flag outlives this instance; while true, a row tap toggles selection instead
     * of opening the options menu, and delete-all removes only the selected rows.
     */
    public static boolean selectionContext;

    /**
     * Stays -1 and the name stays empty when the activity is started without extras.
     */
    private long mGroupId = -1;
    private String mGroupName = "";
    private String mGroupColor = Constants.STYLE_DEFAULT;
    /**
     * Team size used by newTournament to decide when to start the next team, and shown in the
     * title.
     */
    private int mGroupIncrementValue = 1;

    /**
     * Read from EXTRA_NEW_TEMPLATE in onNewIntent; -1 means no template was reported.
     */
    private long updatedTemplate = -1;

    private BroadcastReceiver notificationReceiver;
    private Toolbar tTopBar;
    private AdView mAdView;
    private FrameLayout adContainerView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Register receiver
        notificationReceiver = new Receiver();
        // Registered before the views exist and unregistered in releaseResources, so the receiver
        // lives exactly as long as the activity.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.BROADCAST_ACTION_TEMPLATE_EXTRA_OPTIONS);
        filter.addAction(Constants.BROADCAST_ACTION_SELECTION_STATUS_CHANGED);
        registerReceiver(notificationReceiver, filter);

        setContentView(R.layout.activity_list_templates);

        tTopBar = findViewById(R.id.tTopBar);
        setSupportActionBar(tTopBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Initialize activity
        this.activity = this;

        // Initialize resources
        this.res = getResources();

        initViews();

        // Initialize and assign the list adapter
        mAdapter = new ListTemplatesAdapter(activity, mListTemplates, mTemplateDao);
        // This adapter shows the empty initial list and is replaced as soon as the first LoadList
        // finishes.
        lTemplates.setAdapter(mAdapter);

        mTemplateDao = new TemplateDAO(this);
        mModelDao = new ModelDAO(this);
        mGroupDao = new GroupDAO(this);

        // With no extras the group fields keep their defaults (-1, empty name, default style, team
        // size 1).
        Bundle b = getIntent().getExtras();

        if (b != null) {
            mGroupId = b.getLong(EXTRA_SELECTED_GROUP_ID, -1);
            mGroupName = b.getString(EXTRA_SELECTED_GROUP_NAME);
            mGroupColor = b.getString(EXTRA_SELECTED_GROUP_COLOR, Constants.STYLE_DEFAULT);
            mGroupIncrementValue = b.getInt(EXTRA_SELECTED_GROUP_INCREMENT_VALUE, 1);
        }

        createList();

        // Initialize ads
        boolean personalizedAd = AdsHelper.isPersonalizedAds(activity);
        initAds(personalizedAd);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Bundle extras = intent.getExtras();

        if (extras != null) {
            // Only a real id triggers a reload; an intent without the key or with -1 leaves the
            // list as it is.
            updatedTemplate = extras.getLong(EXTRA_NEW_TEMPLATE, -1);

            if (updatedTemplate != -1) {
                releaseAdvancedContexts();
                createList();
            }
        }
    }

    public void initAds(final boolean personalizedAd) {
        // Premium users never get the ad container made visible, so mAdView stays null and the
        // pause, resume and destroy calls skip it.
        if (Globals.isPremiumUser(activity))
            return;

        try {
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });

            adContainerView = findViewById(R.id.ad_view_container);
            adContainerView.setVisibility(View.VISIBLE);

            // Since we're loading the banner based on the adContainerView size, we need to wait until this
            // view is laid out before we can get the width.
            adContainerView.post(new Runnable() {
                @Override
                public void run() {
                    loadBanner(personalizedAd);
                }
            });
        } catch (Exception e) {
            // Any failure during ad setup is only logged, so the list screen keeps working without
            // a banner.
            e.printStackTrace();
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        // The screen is kept on only while the activity is in the foreground; onResume sets the
        // flag again.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (mAdView != null) {
            mAdView.pause();
        }
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // dataChanged is static and LoadList.onPostExecute resets it, so a true value on resume
        // means the data needs reloading.
        if (dataChanged) {
            releaseAdvancedContexts();
            createList();
        }

        if (mAdView != null) {
            mAdView.resume();
        }
    }

    /**
     * The three overloads differ only in the LoadList constructor: plain reload, reload then
     * scroll to a template id, or reshuffle teams then reload.
     */
    public void createList() {
        new ListTemplatesActivity.LoadList().execute();
    }

    public void createList(long updatedTemplate) {
        new ListTemplatesActivity.LoadList(updatedTemplate).execute();
    }

    public void createList(boolean newTournament) {
        new ListTemplatesActivity.LoadList(newTournament).execute();
    }

    /**
     * LoadList
     * Background Async Task that loads the templates of the current group,
     * optionally shuffling them into new teams first.
     * */
    class LoadList extends AsyncTask<Long, String, String> {
        /**
         * Id of the row to scroll to after loading; -1 means no scrolling.
         */
        long templateId = -1;
        boolean newTournament = false;

        public LoadList() { }

        public LoadList(long templateId) {
            this.templateId = templateId;
        }

        public LoadList(boolean newTournament) {
            this.newTournament = newTournament;
        }

        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is not cancelable, so the user cannot interact with the list while it
            // reloads.
            setProgressDialog(true);
        }

        /**
         * Getting the templates of the group from the database
         * */
        protected String doInBackground(Long... params) {
            // Any exception is logged and the task still returns, so onPostExecute always runs and
            // always dismisses the progress dialog.
            try {
                if (newTournament) {
                    // The shuffle writes new team ids and positions to the database first, so the
                    // reload below reads the new teams.
                    newTournament();
                }

                // Get the templates of the group
                mListTemplates.clear();
                // The DAO returns a new list, replacing the reference instead of filling the
                // cleared one.
                mListTemplates = mTemplateDao.getTemplatesOfGroup(mGroupId);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * After completing background task display the templates in the listview
         * **/
        @Override
        protected void onPostExecute(String unused) {
            // Initialize and assign the list adapter
            mAdapter = new ListTemplatesAdapter(activity, mListTemplates, mTemplateDao);
            // A new adapter is needed because mListTemplates now points to a different list object
            // than the old adapter was given.
            lTemplates.setAdapter(mAdapter);

            refreshList();

            dataChanged = false;

            // Linear search by id; for example with ids [4, 9, 12] and templateId 12 the list
            // scrolls to index 2, and an id that is not found leaves the scroll position
            // unchanged.
            if (mAdapter != null && templateId != -1) {
                for (int i = 0; i < mListTemplates.size(); i++) {
                    if (mListTemplates.get(i).getId() == templateId) {
                        lTemplates.setSelection(i);
                        break;
                    }
                }
            }

            setProgressDialog(false);
        }
    }

    /**
     * The dialog is created once and reused; showing and dismissing are wrapped in try blocks so a
     * failure only gets logged.
     */
    public void setProgressDialog(boolean visible) {
        try {
            if (visible) {
                if (pDialog == null) {
                    pDialog = new ProgressDialog(activity);
                }

                pDialog.setMessage(res.getString(R.string.loading));
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(false);
                pDialog.show();
            } else {
                dismissProgressDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissProgressDialog() {
        try {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onClick(View view) {
        // Read before the switch because both the cancel and add buttons branch on whether the
        // input is empty.
        String text = eSetText.getText().toString();

        switch (view.getId()) {
            case R.id.bModels:
                // The models screen opens only if at least one model is stored; otherwise a
                // no-data toast is shown.
                if (mModelDao.getModelsCount() > 0) {
                    Bundle b = new Bundle();
                    b.putLong(EXTRA_SELECTED_GROUP_ID, mGroupId);
                    b.putString(EXTRA_SELECTED_GROUP_NAME, mGroupName);
                    b.putString(EXTRA_SELECTED_GROUP_COLOR, mGroupColor);
                    b.putInt(EXTRA_LIST_SIZE, mListTemplates != null ? mListTemplates.size() : 0);

                    Globals.startGenericActivity(activity, b, Intent.FLAG_ACTIVITY_CLEAR_TOP, ListModelsActivity.class);
                } else {
                    Globals.showToastMessage(res.getString(R.string.no_data), activity);
                }
                break;
            case R.id.bCancelText:
                // First tap clears typed text; a tap when the field is already empty hides the
                // keyboard instead.
                if (Globals.isValidValue(text)) {
                    this.eSetText.setText("");
                } else {
                    Globals.hideKeyboard(activity, this.eSetText);
                }
                break;
            case R.id.bAddTemplate:
                if (Globals.isValidValue(text)) {
                    // The DAO returns -1 when no template with this name exists in the group; any
                    // other value counts as a duplicate and stops the add with a toast.
                    long templateId = mTemplateDao.templateExists(text, mGroupId);
                    if (templateId != -1) {
                        Toast.makeText(this, "\"" + text + "\" " + res.getString(R.string.player_already_exists), Toast.LENGTH_LONG).show();
                        return;
                    }

                    // New templates take the group's colour and the group id; the remaining fields
                    // start as empty strings, zeros and 0L.
                    Template template = mTemplateDao.createTemplate(text, "", mGroupColor, 0, 0, 0L, "", mGroupId);
                    // The name is also stored through the model DAO, which is the same DAO that
                    // supplies the autocomplete suggestions in initViews.
                    mModelDao.createNewModel(text, "", 1);

                    releaseAdvancedContexts();
                    // Reload and scroll to the new row, using the id returned by createTemplate.
                    createList(template.getId());

                    this.eSetText.setText("");
                } else {
                    // With an empty field the add button only focuses the input and opens the
                    // keyboard.
                    this.eSetText.requestFocus();
                    Globals.showKeyboard(activity, this.eSetText);
                }
                break;
            case R.id.bNewTournament:
                releaseAdvancedContexts();
                // Reshuffles every template of the group into new teams inside LoadList before
                // reloading.
                createList(true);
                break;
            default:
                break;
        }
    }

    /**
     * Runs when the SELECTION_STATUS_CHANGED broadcast comes back to the Receiver; it stores the
     * new flag on the row at pos, then scans the whole list for any selected row.
     */
    private void onSelectionStatusChanged(int pos, boolean isSelected) {
        mListTemplates.get(pos).setSelected(isSelected);
        boolean selected = false;

        for(Template item : mListTemplates) {
            if (item.isSelected()) {
                selected = true;
                break;
            }
        }

        // Leave the selection context once nothing is selected
        if (!selected) {
            releaseSelectionContext();
        }

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseResources();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back is always consumed here; onKeyDownAction decides whether to leave selection mode or
        // close the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onKeyDownAction();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    public void onKeyDownAction() {
        // In selection mode Back only leaves that mode and refreshes; a second Back finishes the
        // activity.
        if (selectionContext) {
            releaseAdvancedContexts();
            refreshList();

            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        } else {
            this.finish();
        }
    }

    private void initViews() {
        lTemplates = findViewById(R.id.lTemplates);
        tEmptyListTemplates = findViewById(R.id.tEmptyListTemplates);
        lEmptyListTemplates = findViewById(R.id.lEmptyListTemplates);

        bModels = findViewById(R.id.bModels);
        bModels.setOnClickListener( this );
        bCancelText = findViewById(R.id.bCancelText);
        bCancelText.setOnClickListener( this );
        bAddTemplate = findViewById(R.id.bAddTemplate);
        bAddTemplate.setOnClickListener( this );
        bNewTournament = findViewById(R.id.bNewTournament);
        bNewTournament.setOnClickListener( this );
        eSetText = findViewById(R.id.eSetText);

        // Only afterTextChanged does any work; the other two callbacks are required by the
        // interface.
        eSetText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty input is skipped, so the previous dropdown adapter stays in place.
                if (!Globals.isValidValue(s.toString())) {
                    return;
                }

                // A new ArrayAdapter is built for every accepted change, holding the model names
                // returned for the current text.
                String[] suggestions = mModelDao.getAllModelsSuggestions(s.toString());

                if (!Globals.isValidValue(suggestions)) {
                    return;
                }

                mModelsAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_dropdown_item_1line, suggestions);
                mModelsAdapter.notifyDataSetChanged();

                eSetText.setAdapter(mModelsAdapter);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);

        final MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.menu_list_templates, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        Bundle b = new Bundle();

        // Ids not listed fall through and do nothing.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.deleteAllTemplates:
                Runnable deleteAllRunnable = () -> deleteAllTemplates();
                String title = res.getString(R.string.delete_all);
                String message = res.getString(R.string.delete_all_players_confirmation);

                // The same delete action deletes only the selected rows in selection mode, so only
                // the dialog texts change here.
                if (selectionContext) {
                    title = res.getString(R.string.delete_selected);
                    message = res.getString(R.string.delete_all_selected_players_confirmation);
                }

                showDialogConfirmation(deleteAllRunnable, title, message);
                break;
            case R.id.addTemplate:
                b.putLong(EXTRA_SELECTED_GROUP_ID, mGroupId);
                b.putString(EXTRA_SELECTED_GROUP_NAME, mGroupName);
                b.putString(EXTRA_SELECTED_GROUP_COLOR, mGroupColor);
                b.putInt(EXTRA_LIST_SIZE, mListTemplates != null ? mListTemplates.size() : 0);

                // CLEAR_TOP lets an existing AddTemplateActivity on the back stack be reused.
                Globals.startGenericActivity(activity, b, Intent.FLAG_ACTIVITY_CLEAR_TOP, AddTemplateActivity.class);
                break;
            case R.id.refreshTemplates:
                releaseAdvancedContexts();
                createList();
                break;
            case R.id.resetAllTemplates:
                Runnable resetAllRunnable = () -> resetAllTemplates();
                // Confirmed reset clears the team id and position of every template in the group.
                showDialogConfirmation(resetAllRunnable, res.getString(R.string.reset_all), res.getString(R.string.reset_all_players_confirmation));
                break;
        }

        return false;
    }

    public void startPremiumActivity() {
        Bundle b = new Bundle();
        b.putString("PREMIUM_TITLE", res.getString(R.string.unlimited_services));
        b.putString("PREMIUM_MESSAGE", res.getString(R.string.unlimited_templates_detail));

        Globals.startGenericActivity(activity, b, Intent.FLAG_ACTIVITY_NEW_TASK, PremiumActivity.class);
    }

    public void refreshList() {
        // A null or empty list shows the empty view and hides the ListView; otherwise the reverse.
        boolean valid = mListTemplates != null && !mListTemplates.isEmpty();

        this.lEmptyListTemplates.setVisibility(valid ? View.GONE : View.VISIBLE);
        this.lTemplates.setVisibility(valid ? View.VISIBLE : View.GONE);

        setActivityTitle();
    }

    private void setActivityTitle() {
        // For example group "Friday" with team size 3 gives the title "Friday (3)".
        String title = mGroupName + " (" + String.valueOf(mGroupIncrementValue) + ")";
        activity.setTitle(title);
    }

    /**
     * Picks one of four menus: the template's team id being -1 picks the first pair, and
     * templateExists returning -1 picks the variant without the "assign to" choice (11 or 21).
     */
    private void showItemOptionsSelector(final Template template, final int pos) {
        if (template.getTeamId() == -1) {
            if (mTemplateDao.templateExists(mGroupId) == -1)
                showItemOptionsSelector11(template, pos);
            else
                showItemOptionsSelector12(template, pos);
        } else {
            if (mTemplateDao.templateExists(mGroupId, template.getTeamId()) == -1)
                showItemOptionsSelector21(template, pos);
            else
                showItemOptionsSelector22(template, pos);
        }
    }

    /**
     * The option indices follow the order of the labels array, so adding or reordering labels
     * means changing the switch cases too.
     */
    private void showItemOptionsSelector11(final Template template, final int pos) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(template.getName());
        builder.setItems(new String[]{
                res.getString(R.string.edit),
                res.getString(R.string.assign),
                res.getString(R.string.assign_to_new),
                res.getString(R.string.delete)
        }, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        editTemplate(template);
                        break;
                    case 1:
                        assignTemplate(template);
                        break;
                    case 2:
                        assignTemplateToNew(template);
                        break;
                    case 3:
                        Runnable deleteTemplate = () -> deleteTemplate(template);
                        showDialogConfirmation(deleteTemplate, res.getString(R.string.delete), template.getName());
                        break;
                }
            }
        });

        builder.create().show();
    }

    private void showItemOptionsSelector12(final Template template, final int pos) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(template.getName());
        builder.setItems(new String[]{
                res.getString(R.string.edit),
                res.getString(R.string.assign),
                res.getString(R.string.assign_to),
                res.getString(R.string.assign_to_new),
                res.getString(R.string.delete)
        }, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        editTemplate(template);
                        break;
                    case 1:
                        assignTemplate(template);
                        break;
                    case 2:
                        assignTemplateTo(template);
                        break;
                    case 3:
                        assignTemplateToNew(template);
                        break;
                    case 4:
                        Runnable deleteTemplate = () -> deleteTemplate(template);
                        showDialogConfirmation(deleteTemplate, res.getString(R.string.delete), template.getName());
                        break;
                }
            }
        });

        builder.create().show();
    }

    /**
     * The "reset" choice calls assignTemplateTo with -1, which also sets the position back to 0.
     */
    private void showItemOptionsSelector21(final Template template, final int pos) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(template.getName());
        builder.setItems(new String[]{
                res.getString(R.string.edit),
                res.getString(R.string.assign_to_new),
                res.getString(R.string.reset),
                res.getString(R.string.delete)
        }, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        editTemplate(template);
                        break;
                    case 1:
                        assignTemplateToNew(template);
                        break;
                    case 2:
                        assignTemplateTo(template, -1L);
                        break;
                    case 3:
                        Runnable deleteTemplate = () -> deleteTemplate(template);
                        showDialogConfirmation(deleteTemplate, res.getString(R.string.delete), template.getName());
                        break;
                }
            }
        });

        builder.create().show();
    }

    private void showItemOptionsSelector22(final Template template, final int pos) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(template.getName());
        builder.setItems(new String[]{
                res.getString(R.string.edit),
                res.getString(R.string.assign_to),
                res.getString(R.string.assign_to_new),
                res.getString(R.string.reset),
                res.getString(R.string.delete)
        }, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        editTemplate(template);
                        break;
                    case 1:
                        assignTemplateTo(template);
                        break;
                    case 2:
                        assignTemplateToNew(template);
                        break;
                    case 3:
                        assignTemplateTo(template, -1L);
                        break;
                    case 4:
                        Runnable deleteTemplate = () -> deleteTemplate(template);
                        showDialogConfirmation(deleteTemplate, res.getString(R.string.delete), template.getName());
                        break;
                }
            }
        });

        builder.create().show();
    }

    /**
     * Lists team ids as labels one higher than the id, so id 0 is shown as "1"; the tapped index
     * maps back to the id at that index in teamIds.
     */
    private void showItemOptionsSelector(final Template template, final List<Long> teamIds) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(template.getName());

        String[] teams = new String[teamIds.size()];

        for (int i = 0; i < teamIds.size(); i++) {
            teams[i] = String.valueOf(teamIds.get(i) + 1L);
        }

        builder.setItems(teams, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                assignTemplateTo(template, teamIds.get(item).longValue());
            }
        });

        builder.create().show();
    }

    private void assignTemplate(Template template) {
        try {
            // The DAO is given the group and its team size; a result of -1 sends the template to a
            // brand new team instead.
            long teamId = mTemplateDao.getTemplateTeamId(mGroupId, mGroupIncrementValue);

            if (teamId == -1) {
                assignTemplateToNew(template);
                return;
            }

            // updateTemplate takes the new value, the template id and the column name, here the
            // team column.
            mTemplateDao.updateTemplate(teamId, template.getId(), "team_id");
            releaseAdvancedContexts();
            createList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void assignTemplateTo(Template template) {
        try {
            boolean isFirstTeam = template.getTeamId() == -1;
            // Teams are listed with the group-only query when the template has no team (-1), and
            // otherwise with the query that also takes the template's current team.
            List<Long> ids = isFirstTeam ? mTemplateDao.getTeamIds(mGroupId) : mTemplateDao.getTeamIds(mGroupId, template.getTeamId());
            showItemOptionsSelector(template, ids);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void assignTemplateTo(Template template, long teamId) {
        try {
            mTemplateDao.updateTemplate(teamId, template.getId(), "team_id");

            // Clearing the team (-1) also resets the position to 0, as resetAllTemplates does for
            // the whole group.
            if (teamId == -1)
                mTemplateDao.updateTemplate(0, template.getId(), "position");

            releaseAdvancedContexts();
            createList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void assignTemplateToNew(Template template) {
        try {
            // The new team id is one past the current maximum, for example a maximum of 2 gives
            // team 3.
            long latestTeamId = mTemplateDao.getMaxTemplateTeamId(mGroupId);
            mTemplateDao.updateTemplate(latestTeamId + 1L, template.getId(), "team_id");
            releaseAdvancedContexts();
            createList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the template itself as a Serializable, plus the group id and name taken from the
     * template's own group, not from the fields of this screen.
     */
    private void editTemplate(Template template) {
        Bundle b = new Bundle();
        b.putSerializable(EXTRA_TEMPLATE, template);
        b.putLong(EXTRA_SELECTED_GROUP_ID, template.getGroup().getId());
        b.putString(EXTRA_SELECTED_GROUP_NAME, template.getGroup().getName());
        b.putInt(EXTRA_LIST_SIZE, mListTemplates != null ? mListTemplates.size() : 0);

        Globals.startGenericActivity(activity, b, Intent.FLAG_ACTIVITY_NEW_TASK, AddTemplateActivity.class);
    }

    private void resetAllTemplates() {
        if (mTemplateDao != null) {
            // Same two column updates as assignTemplateTo with -1, applied to every template of
            // mGroupId.
            mTemplateDao.updateAllTemplates(-1, "team_id", mGroupId);
            mTemplateDao.updateAllTemplates(0, "position", mGroupId);

            releaseAdvancedContexts();
            createList();
        }
    }

    private void deleteTemplate(final Template template) {
        if (mTemplateDao != null) {
            // delete the template from the database
            mTemplateDao.deleteTemplate(template);
            // delete the template from list
            mListTemplates.remove(template);

            // The row is deleted in the database and removed from the local list, then the adapter
            // is given the list again instead of being reloaded.
            refreshList();
            mAdapter.setItems(mListTemplates);

            // With one row or none left, selection mode is ended.
            if (mListTemplates == null || mListTemplates.size() <= 1) {
                releaseAdvancedContexts();
            }

            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }

            Toast.makeText(this, R.string.player_deleted_successfully, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Only works while selection mode is on; it broadcasts the toggled state rather than changing
     * it directly, and the Receiver passes it on to onSelectionStatusChanged.
     */
    private void selectTemplate(final int position) {
        if (!selectionContext ) return;

        Template template = mAdapter.getItem(position);
        // Toggles the current state: a selected row becomes unselected and the other way round.
        boolean isSelected = !template.isSelected();

        selectionContext = true;

        // Notify the new selection status of the row
        Intent intent = new Intent();
        intent.setAction(Constants.BROADCAST_ACTION_SELECTION_STATUS_CHANGED);
        intent.putExtra("SELECTION_STATUS", isSelected);
        intent.putExtra("POSITION", position);

        sendBroadcast(intent);
    }

    /**
     * Delete the selected templates, or all templates of the group
     */
    private void deleteAllTemplates() {
        // Nothing happens on an empty or null list, not even the success toast.
        if (mListTemplates == null || mListTemplates.isEmpty()) return;

        // In selection mode only selected rows are deleted one by one and the list is reloaded
        // from the database; otherwise the whole group is deleted and the local list is cleared
        // without a reload.
        if (selectionContext) {
            for(Template item : mListTemplates) {
                if (item.isSelected()) {
                    mTemplateDao.deleteTemplate(item);
                }
            }
            createList();
        } else {
            // delete all templates of the group from the database
            mTemplateDao.deleteAllTemplates(mGroupId);
            mListTemplates.clear();
            refreshList();
            mAdapter.setItems(mListTemplates);
        }

        releaseAdvancedContexts();

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        Toast.makeText(this, R.string.players_deleted_successfully, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds a new AdView each call and replaces whatever the container held, so only one banner
     * is ever attached.
     */
    private void loadBanner(final boolean personalizedAd) {
        mAdView = new AdView(this);
        mAdView.setAdUnitId(res.getString(R.string.ads_templates_banner_id));
        adContainerView.removeAllViews();
        adContainerView.addView(mAdView);

        AdSize adSize = getAdSize();
        mAdView.setAdSize(adSize);

        mAdView.loadAd(AdsHelper.getAdRequest(personalizedAd));
    }

    /**
     * Converts the screen width from pixels to density-independent pixels, for example 1080 px at
     * density 2.75 gives 392 after truncation.
     */
    private AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // This returns the "anchored" adaptive size for the given ad width.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    public void releaseResources() {
        // Called from onDestroy; it ends selection mode, unregisters the receiver, destroys the
        // banner and closes the three DAOs.
        releaseAdvancedContexts();

        try {
            // unregisterReceiver throws if the receiver is not registered, so the call is wrapped
            // and the error only logged.
            unregisterReceiver(notificationReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mAdView != null) {
            mAdView.destroy();
        }

        mTemplateDao.close();
        mModelDao.close();
        mGroupDao.close();
    }

    /**
     * At present the only advanced context is selection, so this just clears selectionContext.
     */
    public void releaseAdvancedContexts() {
        releaseSelectionContext();
    }

    public void releaseSelectionContext() {
        selectionContext = false;
    }

    /**
     * The runnable runs only on the positive button; "no" is a neutral button that only dismisses.
     */
    private void showDialogConfirmation(final Runnable yes, final String title, final String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (yes != null) yes.run();
                dialog.dismiss();
            }
        });

        builder.setNeutralButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * Handles the per-row options and selection broadcasts. A missing POSITION extra leaves pos at
     * -1 and item null.
     */
    private class Receiver extends BroadcastReceiver {
        /**
         * Both actions come in through this receiver, including the one selectTemplate sends, so
         * handling a row always goes through this method.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String intentAction = intent.getAction();
                Bundle extras = intent.getExtras();
                final int pos;
                Template item = null;

                if (extras != null) {
                    pos = extras.getInt("POSITION", -1);

                    if (pos != -1) {
                        item = mAdapter.getItem(pos);
                    }
                } else {
                    pos = -1;
                }

                // A switch on a null action string throws a NullPointerException, which the catch
                // block below logs.
                switch (intentAction) {
                    case Constants.BROADCAST_ACTION_TEMPLATE_EXTRA_OPTIONS:
                        // In selection mode a tap toggles the row instead of opening its options
                        if (selectionContext) {
                            selectTemplate(pos);
                        } else {
                            // With no POSITION extra, item is null here and the exception from
                            // showItemOptionsSelector is caught and logged.
                            showItemOptionsSelector(item, pos);
                        }
                        break;
                    case Constants.BROADCAST_ACTION_SELECTION_STATUS_CHANGED:
                        // A missing SELECTION_STATUS extra reads as false, that is, unselected.
                        onSelectionStatusChanged(pos, extras.getBoolean("SELECTION_STATUS"));
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called from LoadList.doInBackground before the reload; it writes a new team id and position
     * for every template of the current list.
     */
    private void newTournament() {
        try {
            if (!Globals.isValidValue(mListTemplates))
                return;

            // Works on a copy so that drawn templates can be removed without changing
            // mListTemplates.
            int listSize = mListTemplates.size();
            int step = 0;
            long team = 0;

            List<Template> copy = new ArrayList<>(mListTemplates);

            // Randomly distribute the templates into teams of mGroupIncrementValue members
            for (int i = 0; i < listSize; i++) {
                // Draws an index with Globals.getUniqueId over 0 to copy.size()-1 and then removes
                // that template from the copy, so each template is written exactly once.
                int rnd = Globals.getUniqueId(0, copy.size() - 1);
                mTemplateDao.updateTemplate(team, copy.get(rnd).getId(), "team_id");
                // Position is the draw order, so positions run 0 to listSize-1.
                mTemplateDao.updateTemplate((long) i, copy.get(rnd).getId(), "position");
                copy.remove(rnd);

                // With 5 templates and team size 2 the teams come out as 0, 0, 1, 1, 2; a team
                // size of 1 or less gives each template its own team.
                if (++step >= mGroupIncrementValue) {
                    step = 0;
                    team++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
