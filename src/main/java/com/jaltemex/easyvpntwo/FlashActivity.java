/*
 * Splash screen. After a four-second delay it asks VpnCommunicator for the main tunnel and then
 * for the server list. The server-list request uses the main tunnel IP, port and path stored in
 * SettingPreferences. It then waits one more second, hides the spinner and opens MainActivity,
 * finishing itself.
 */
package com.jaltemex.easyvpntwo;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.Timer;

public class FlashActivity extends AppCompatActivity {

    private final int SPLASH_DISPLAY_DURATION = 4000;
    int country_list = 1;
    public VpnResponse iVpnResponse;
    RequestQueue requestQueue;
    Timer timer;
    private ProgressBar spinner;
    VpnCommunicator vpnCommunicator;
    SettingPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flash);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        spinner = findViewById(R.id.progressBar1);
        requestQueue = Volley.newRequestQueue(this);

        vpnCommunicator = VpnCommunicator.getInstance(getApplicationContext());

        preferences = SettingPreferences.getInstance(getApplicationContext());

        // This Handler is bound to the main thread's looper, so the Runnable and its one-second
        // sleep both run on the UI thread.
        new Handler().postDelayed(new Runnable() {

            /*
             * Showing splash screen with a timer. This will be useful when you
             * want to show case your app logo / company
             */

            @Override
            public void run() {
                // This method will be executed once the timer is over
                try {

                    System.out.println("Flash Activity can not call second  time 2 ");

                    System.out.println("Flash Activity can not call second  time 43 ");
                    vpnCommunicator.getMainTunnel();

                    System.out.println("Flash Activity can not call second  time 41 ");
                    // The main tunnel values are read from preferences only here, after
                    // getMainTunnel has been called.
                    vpnCommunicator.getServerList(country_list, preferences.getMain_tunnel_ip(), preferences.getMain_tunnel_port(), preferences.getMain_path());
                    System.out.println("Flash Activity can not call second  time 44 ");
                    Thread.sleep(1000);
                    spinner.setVisibility(View.GONE);
                    System.out.println("Flash Activity can not call second  time 5 ");
                    // Start your app main activity

                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    // Finishing right after the start keeps the splash off the back stack, so back
                    // from MainActivity does not return here.
                    startActivity(i);
                    // close this activity
                    finish();

                } catch (InterruptedException e) {
                    // Only Thread.sleep throws this; when it does, the spinner stays visible and
                    // MainActivity is not opened.
                    e.printStackTrace();
                }
            }
        }, SPLASH_DISPLAY_DURATION);
    }

}
