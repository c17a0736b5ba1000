/*
 * Settings screen that shows two stored boolean preferences, sleep-mode detection and
 * notifications, as checkboxes. onCreate loads the stored values from SettingPreferences into the
 * boxes, then attaches listeners that write each change straight back.
 */
package com.jaltemex.easyvpntwo;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

public class Setting extends AppCompatActivity {


    SettingPreferences preferences;
    private CheckBox  check_sleep_mode;
    private Switch cnButton,adButton;
    private CheckBox cnNotification;

    private  Button backButton;


    private  BroadcastReceiver mPowerKeyReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().hide();
        preferences = SettingPreferences.getInstance(getApplicationContext());

         cnButton=findViewById(R.id.connectSwitch);
         check_sleep_mode=findViewById(R.id.simple_detect);
         adButton = findViewById(R.id.adsSwitch);
        cnNotification =findViewById(R.id.simple_notification);


        // These defaults are overwritten just below by the stored values.
        check_sleep_mode.setChecked(true);
        cnNotification.setChecked(true);

        Boolean sleep_check = preferences.getSleepCheck();
        Boolean notification_check = preferences.getNotification_check();
        System.out.print(" Notification Status is "+notification_check);



            // The stored values are applied before the listeners are attached, so restoring them
            // does not write back to preferences.
            if (sleep_check == true){
            check_sleep_mode.setChecked(true);
        }else{
                check_sleep_mode.setChecked(false);
            }
            if (notification_check == true){
            cnNotification.setChecked(true);
        }else {
                cnNotification.setChecked(false);
            }

        check_sleep_mode.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // isChecked matches the b argument here, so each toggle saves the box's new state
                // immediately.
                if (check_sleep_mode.isChecked()){
                    preferences.setSleepCheck(true);

                }else{
                    preferences.setSleepCheck(false);
                }
            }
        });
        cnNotification.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (cnNotification.isChecked()){
                    preferences.setNotification_check(true);

                }else{
                    preferences.setNotification_check(false);
                }
            }
        });

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Public with a single View parameter, the signature a layout onClick handler needs; it opens
     * MainActivity and closes this screen.
     */
    public void onClick(View view){
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }


    /**
     * Closes the screen without starting anything, returning to whichever activity lies beneath
     * it.
     */
    public  void backButton(View view){
        finish();
    }

}
