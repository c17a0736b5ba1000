/*
 * Shows details of the selected server and a running connection time. The server's country name,
 * tunnel IP and flag all come from SettingPreferences. onCreate binds the views and fills in these
 * fixed values. connectionTimeCalculation then starts a one-second CountDownTimer, but only when
 * the VPN network is connected. Each tick passes a counter through formatTime into txt_duration,
 * and onDestroy cancels the timer so ticks stop once the screen is gone.
 */
package com.jaltemex.easyvpntwo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.haipq.android.flagkit.FlagImageView;

import java.util.Calendar;
import java.util.Locale;

public class ConnectionDetails extends AppCompatActivity {
    private TextView txt_server, txt_ip, txt_duration, txt_download, txt_upload;
    private Button btnBack;
    private RadioGroup radioGroup;
    private FlagImageView imageView;
    private CountDownTimer cdt;
    SettingPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connection_status);
        ActionBar ab = getSupportActionBar();
        ab.hide();

        radioGroup = findViewById(R.id.radioTransportGroup_Sd);
        txt_server = findViewById(R.id.txt_server);
        txt_ip = findViewById(R.id.txt_ip);
        txt_duration = findViewById(R.id.txt_duration);
        txt_download = findViewById(R.id.txt_download);
        txt_upload = findViewById(R.id.txt_upload);
        imageView = findViewById(R.id.flagView);

        btnBack = findViewById(R.id.btn_back);
        preferences = SettingPreferences.getInstance(getApplicationContext());
        String name_country = preferences.getCountry_name();
        String ip = preferences.gettunnel_ip();

        txt_server.setText(name_country);
        txt_ip.setText(ip);

        //set flag drawable
        String main_flag = preferences.getCountry_code().toLowerCase(Locale.ROOT);
        System.out.println(" Country code " + main_flag);
        // The drawable name is "flag_" plus the lower-cased country code, so a code of "DE" loads
        // drawable flag_de; getIdentifier returns 0 when this package has no drawable of that
        // name.
        String strFlagName = "flag_" + preferences.getCountry_code().toLowerCase(Locale.ROOT);
        imageView.setImageResource(getApplicationContext().getResources().getIdentifier(strFlagName, "drawable", getPackageName()));


        // The timer only starts if the VPN network already reports CONNECTED when this screen
        // opens; with no VPN network at all there is nothing to time.
        connectionTimeCalculation();

    }

    private void connectionTimeCalculation() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo vpnInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_VPN);
        if (vpnInfo != null && vpnInfo.getState() == NetworkInfo.State.CONNECTED) {

            long startTime = System.currentTimeMillis();
            Calendar currentTime = Calendar.getInstance();
            currentTime.setTimeInMillis(startTime);
            System.out.print(" VPn connected");


            // The countdown length is the current epoch time in milliseconds, so in practice it
            // ticks every second for as long as the screen lives; onDestroy cancels it.
            cdt = new CountDownTimer(startTime, 1000) {

                // Counts ticks from zero, so the duration shown is the time since this screen
                // opened, not since the VPN connected; the remaining-time argument of onTick is
                // ignored.
                int i = 0;

                @Override
                public void onTick(long startTime) {
                    // Post-increment passes 0 on the first tick, so the display starts at 00:00:00
                    // and grows by one second per tick.
                    txt_duration.setText(formatTime(i++));
                }

                @Override
                public void onFinish() {
                }
            };
            cdt.start();
        }

    }


    @Override
    protected void onDestroy() {
        // cdt stays null when the VPN was not connected at creation, so the null check is needed
        // before cancelling.
        if (cdt != null) {
            cdt.cancel();
        }
        super.onDestroy();
    }

    /**
     * Layout click handler; finishing closes this screen.
     */
    public void backMain(View view) {
        ConnectionDetails.this.finish();
    }


    /**
     * Splits a second count by division and remainder, then zero-pads each field below 10. For
     * example, 3725 gives hour 3725/3600 = 1, minute 62 % 60 = 2 and second 5, returned as
     * "01:02:05". Hours are taken modulo 24, so 90000 seconds (25 hours) shows "01:00:00".
     */
    public String formatTime(long sec) {
        String time = "";
        try {
            long second = sec;
            long minute = sec / 60;
            long hour = sec / 3600;
            long day = sec / 86400;

            second = second % 60;
            minute = minute % 60;
            hour = hour % 24;
            day = day % 30;

            String second1 = String.valueOf(second);
            String minute1 = String.valueOf(minute);
            String hour1 = String.valueOf(hour);
            String day1 = String.valueOf(day);

            if (second < 10) {
                second1 = "0" + second;
            }
            if (minute < 10) {
                minute1 = "0" + minute;
            }
            if (hour < 10) {
                hour1 = "0" + hour;
            }
            if (day < 10) {
                day1 = "0" + day;
            }

            time = hour1 + ":" + minute1 + ":" + second1;
        } catch (Exception e) {
            e.printStackTrace();
            time = "00:00";
        }
        return time;
    }

}
