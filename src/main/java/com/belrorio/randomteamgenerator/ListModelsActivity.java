package com.belrorio.randomteamgenerator;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.belrorio.randomteamgenerator.adapter.ListModelsAdapter;
import com.belrorio.randomteamgenerator.dao.ModelDAO;
import com.belrorio.randomteamgenerator.dao.TemplateDAO;
import com.belrorio.randomteamgenerator.model.Model;
import com.belrorio.randomteamgenerator.util.Constants;
import com.belrorio.randomteamgenerator.util.Globals;

import java.util.List;

/**
 * Lists the saved names; a tap adds a name to the open group as a player
 */
public class ListModelsActivity extends AppCompatActivity implements ActivityDynamics, AdapterView.OnItemClickListener {

    private ListView lModels;
    private ListModelsAdapter mAdapter;

    private ModelDAO mModelDao;
    private TemplateDAO mTemplateDao;

    private long mGroupId;
    private String mGroupColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_models);

        lModels = findViewById(R.id.lModels);
        lModels.setOnItemClickListener(this);

        mModelDao = new ModelDAO(this);
        mTemplateDao = new TemplateDAO(this);

        Bundle b = getIntent().getExtras();
        mGroupId = b.getLong(ListTemplatesActivity.EXTRA_SELECTED_GROUP_ID, -1);
        mGroupColor = b.getString(ListTemplatesActivity.EXTRA_SELECTED_GROUP_COLOR, Constants.STYLE_DEFAULT);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A name counts as added when the group has a player of that name
        List<Model> models = mModelDao.getAllModels();
        for (Model model : models) {
            model.setAdded(mTemplateDao.templateExists(model.getName(), mGroupId) != -1);
        }

        mAdapter = new ListModelsAdapter(this, models);
        lModels.setAdapter(mAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Model model = mAdapter.getItem(position);

        if (model.isAdded()) {
            Globals.showToastMessage("\"" + model.getName() + "\" " + getString(R.string.player_already_exists), this);
            return;
        }

        mTemplateDao.createTemplate(model.getName(), model.getDescription(), mGroupColor, 0, 0, 0L, "", mGroupId);
        ListTemplatesActivity.dataChanged = true;

        model.setAdded(true);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseResources();
    }

    @Override
    public void releaseResources() {
        mModelDao.close();
        mTemplateDao.close();
    }
}
