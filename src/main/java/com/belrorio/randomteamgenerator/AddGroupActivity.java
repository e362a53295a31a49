package com.belrorio.randomteamgenerator;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.belrorio.randomteamgenerator.dao.GroupDAO;
import com.belrorio.randomteamgenerator.model.Group;
import com.belrorio.randomteamgenerator.util.Globals;
import com.belrorio.randomteamgenerator.util.ThemeHelper;

import java.util.Arrays;

/**
 * Form for a new group, or for the group handed in under "group"
 */
public class AddGroupActivity extends AppCompatActivity implements ActivityDynamics, View.OnClickListener {

    private EditText eName;
    private EditText eDescription;
    private EditText eIncrementValue;
    private Spinner sColor;

    private GroupDAO mGroupDao;
    private Group mGroup;
    private long mListIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_group);

        eName = findViewById(R.id.eName);
        eDescription = findViewById(R.id.eDescription);
        eIncrementValue = findViewById(R.id.eIncrementValue);
        sColor = findViewById(R.id.sColor);
        sColor.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, ThemeHelper.COLORS));
        findViewById(R.id.bSave).setOnClickListener(this);

        mGroupDao = new GroupDAO(this);

        Bundle b = getIntent().getExtras();
        mListIndex = b.getLong(ListTemplatesActivity.EXTRA_LIST_INDEX, 0);
        mGroup = (Group) b.getSerializable("group");

        if (mGroup != null) {
            eName.setText(mGroup.getName());
            eDescription.setText(mGroup.getDescription());
            eIncrementValue.setText(String.valueOf(mGroup.getIncrementValue()));
            sColor.setSelection(Math.max(0, Arrays.asList(ThemeHelper.COLORS).indexOf(mGroup.getColor())));
        }
    }

    @Override
    public void onClick(View view) {
        String name = eName.getText().toString().trim();
        if (!Globals.isValidValue(name)) {
            Globals.showToastMessage(getString(R.string.name_required), this);
            return;
        }

        String description = eDescription.getText().toString().trim();
        String color = (String) sColor.getSelectedItem();
        // at least one player per team
        int incrementValue = 1;
        try {
            incrementValue = Math.max(1, Integer.parseInt(eIncrementValue.getText().toString()));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        if (mGroup == null) {
            mGroupDao.createGroup(name, description, color, incrementValue, mListIndex);
        } else {
            mGroup.setName(name);
            mGroup.setDescription(description);
            mGroup.setColor(color);
            mGroup.setIncrementValue(incrementValue);
            mGroupDao.updateGroup(mGroup);
        }

        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseResources();
    }

    @Override
    public void releaseResources() {
        mGroupDao.close();
    }
}
