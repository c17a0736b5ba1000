package com.jaltemex.easyvpntwo;

import android.app.Activity;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** Launches the app through Host and taps through it as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    Host host;
    MainActivity main;

    /** Starts the app as the start command does and waits for the main screen. */
    MainActivity launch(String deviceId) throws Exception {
        host = Host.launch(deviceId);
        main = host.waitFor(MainActivity.class, 20000);
        host.run(200);
        return main;
    }

    @After
    public void closeApp() {
        if (host != null) {
            host.close();
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    void tap(int id) {
        host.top().findViewById(id).performClick();
        host.run(50);
    }

    void drawer(int itemId) {
        ((NavigationView) main.findViewById(R.id.nav)).getMenu().performIdentifierAction(itemId, 0);
        host.run(50);
    }

    /** Taps Connect and waits until the main screen reports the VPN connected. */
    void connect() {
        tap(R.id.btnConnect);
        assertTrue("connected", host.waitUntil(() -> text(main, R.id.txt_connect_status).startsWith("VPN CONNECTED"), 10000));
    }
}
