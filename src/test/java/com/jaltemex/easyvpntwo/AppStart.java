package com.jaltemex.easyvpntwo;

import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServers;

/**
 * The start command (see README): starts the server replacements, launches the app from
 * FlashActivity, lets the splash run its course and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Host host = Host.launch("device-start");
        MainActivity main = host.waitFor(MainActivity.class, 20000);
        host.run(1000);
        SettingPreferences preferences = SettingPreferences.getInstance(main);
        System.out.println();
        System.out.println("Main screen");
        System.out.println("  status: " + ((TextView) main.findViewById(R.id.txt_connect_status)).getText());
        System.out.println("  button: " + ((Button) main.findViewById(R.id.btnConnect)).getText());
        System.out.println("  main tunnel: " + preferences.getMain_tunnel_ip() + ":" + preferences.getMain_tunnel_port()
                + preferences.getMain_path());
        System.out.println("  servers listed: " + VpnCommunicator.getInstance(main).myList.size());
        host.close();
        StubServers.stop();
    }
}
