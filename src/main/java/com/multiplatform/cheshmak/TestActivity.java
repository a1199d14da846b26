/*
 * Shows two values in editable text fields: the "send" extra from the starting intent and the
 * "receive" string stored in the "init" preferences. It extends AppCompatActivity directly, so
 * unlike SessionActivity it runs no login check.
 */
package com.multiplatform.cheshmak;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class TestActivity extends AppCompatActivity {

    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_layout);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        prefs = getSharedPreferences("init", MODE_PRIVATE);
        prefs.edit();

        EditText sendEditText = findViewById(R.id.send);
        // A missing extra yields null, which TextView.setText displays as empty text.
        sendEditText.setText(getIntent().getStringExtra("send"));
        EditText receiveEditText = findViewById(R.id.receive);
        // Shows an empty field when the "receive" key has never been written.
        receiveEditText.setText(prefs.getString("receive",""));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the system back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
