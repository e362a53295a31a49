package com.belrorio.randomteamgenerator;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.belrorio.randomteamgenerator.dao.ModelDAO;
import com.belrorio.randomteamgenerator.model.Model;
import com.belrorio.randomteamgenerator.util.Globals;

/**
 * Form for the saved name handed in under "model"
 */
public class AddModelActivity extends AppCompatActivity implements ActivityDynamics, View.OnClickListener {

    private EditText eName;
    private EditText eDescription;

    private ModelDAO mModelDao;
    private Model mModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_model);

        eName = findViewById(R.id.eName);
        eDescription = findViewById(R.id.eDescription);
        findViewById(R.id.bSave).setOnClickListener(this);

        mModelDao = new ModelDAO(this);

        mModel = (Model) getIntent().getSerializableExtra("model");
        eName.setText(mModel.getName());
        eDescription.setText(mModel.getDescription());
    }

    @Override
    public void onClick(View view) {
        String name = eName.getText().toString().trim();
        if (!Globals.isValidValue(name)) {
            Globals.showToastMessage(getString(R.string.name_required), this);
            return;
        }

        mModelDao.updateModel(name, eDescription.getText().toString().trim(), mModel.getId());
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseResources();
    }

    @Override
    public void releaseResources() {
        mModelDao.close();
    }
}
