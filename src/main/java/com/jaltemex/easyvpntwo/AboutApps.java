/*
 * Shows a fixed portrait screen from the activity_about_apps layout with the action bar hidden.
 * backList takes a View so a layout click attribute can call it, and it closes the screen by
 * finishing the activity.
 */
package com.jaltemex.easyvpntwo;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class AboutApps extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_apps);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        ActionBar ab = getSupportActionBar();
        ab.hide();

    }

    public void backList(View view) {
        AboutApps.this.finish();
    }
}
