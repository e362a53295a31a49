package com.belrorio.randomteamgenerator;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.belrorio.randomteamgenerator.dao.TemplateDAO;
import com.belrorio.randomteamgenerator.model.Template;
import com.belrorio.randomteamgenerator.util.Constants;
import com.belrorio.randomteamgenerator.util.Globals;

/**
 * Form for a new player of a group, or for the player handed in under EXTRA_TEMPLATE
 */
public class AddTemplateActivity extends AppCompatActivity implements ActivityDynamics, View.OnClickListener {

    private EditText eName;
    private EditText eDescription;

    private TemplateDAO mTemplateDao;
    private Template mTemplate;

    private long mGroupId;
    private String mGroupColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_template);

        eName = findViewById(R.id.eName);
        eDescription = findViewById(R.id.eDescription);
        findViewById(R.id.bSave).setOnClickListener(this);

        mTemplateDao = new TemplateDAO(this);

        Bundle b = getIntent().getExtras();
        mGroupId = b.getLong(ListTemplatesActivity.EXTRA_SELECTED_GROUP_ID, -1);
        mGroupColor = b.getString(ListTemplatesActivity.EXTRA_SELECTED_GROUP_COLOR, Constants.STYLE_DEFAULT);
        mTemplate = (Template) b.getSerializable(ListTemplatesActivity.EXTRA_TEMPLATE);

        if (mTemplate != null) {
            eName.setText(mTemplate.getName());
            eDescription.setText(mTemplate.getDescription());
        }
    }

    @Override
    public void onClick(View view) {
        String name = eName.getText().toString().trim();
        if (!Globals.isValidValue(name)) {
            Globals.showToastMessage(getString(R.string.name_required), this);
            return;
        }

        // Names are unique within the group; the edited player may keep its own
        long existingId = mTemplateDao.templateExists(name, mGroupId);
        if (existingId != -1 && (mTemplate == null || existingId != mTemplate.getId())) {
            Globals.showToastMessage("\"" + name + "\" " + getString(R.string.player_already_exists), this);
            return;
        }

        String description = eDescription.getText().toString().trim();
        long templateId;

        if (mTemplate == null) {
            templateId = mTemplateDao.createTemplate(name, description, mGroupColor, 0, 0, 0L, "", mGroupId).getId();
        } else {
            templateId = mTemplate.getId();
            mTemplateDao.updateTemplate(name, description, mTemplate.getColor(), mTemplate.getCompleted(),
                    mTemplate.getLocked(), mTemplate.getIndex(), mTemplate.getIcon(), templateId, mGroupId);
        }

        // back to the players, which reload and scroll to this one
        Bundle b = new Bundle();
        b.putLong(ListTemplatesActivity.EXTRA_NEW_TEMPLATE, templateId);
        Globals.startGenericActivity(this, b, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP,
                ListTemplatesActivity.class);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseResources();
    }

    @Override
    public void releaseResources() {
        mTemplateDao.close();
    }
}
