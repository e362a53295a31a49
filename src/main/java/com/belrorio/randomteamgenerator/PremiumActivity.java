package com.belrorio.randomteamgenerator;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows what premium offers. No purchase is made here.
 */
public class PremiumActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium);

        Bundle b = getIntent().getExtras();
        ((TextView) findViewById(R.id.tTitle)).setText(b.getString("PREMIUM_TITLE"));
        ((TextView) findViewById(R.id.tMessage)).setText(b.getString("PREMIUM_MESSAGE"));
    }
}
