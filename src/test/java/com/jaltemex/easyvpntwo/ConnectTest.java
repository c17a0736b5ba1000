/*
 * Robolectric tests that start the app through Host, tap Connect and check the main screen, the
 * notification, the log screen and the traffic through the tunnel. Host.ping sends an ICMP echo
 * into the newest tun interface and waits for the reply, so a true result shows a live tunnel.
 * Each test passes its own ANDROID_ID to launch, and the servers' answers to that id decide the
 * outcome the test expects.
 */
package com.jaltemex.easyvpntwo;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.provider.Settings;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import stubs.ShadowVpnBuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ConnectTest extends AppTestBase {
    @Test
    public void connectOverUdpThenDisconnect() throws Exception {
        launch("device-udp");
        connect();
        SettingPreferences preferences = SettingPreferences.getInstance(main);
        assertEquals(main.getString(R.string.connected), text(main, R.id.btnConnect));
        assertEquals("127.0.0.1", text(main, R.id.txt_server_main));
        assertEquals(preferences.getCountry_name(), text(main, R.id.list_country));
        assertEquals(View.VISIBLE, main.findViewById(R.id.image_con).getVisibility());
        // Protocol 0 is UDP, the choice in force when the test taps no radio button.
        assertEquals(0, preferences.getProtocol());
        assertTrue("echo through the tunnel", host.ping());
        // The first options menu icon must be the flag drawable named after the country code, for
        // example code "US" gives flag_us.
        String flag = "flag_" + preferences.getCountry_code().toLowerCase();
        assertEquals(main.getResources().getIdentifier(flag, "drawable", main.getPackageName()),
                shadowOf(shadowOf(main).getOptionsMenu().getItem(0).getIcon()).getCreatedFromResId());
        // Lets 2.5 s of real time pass so the duration display has been filled.
        host.run(2500);
        assertFalse(text(main, R.id.duration_total_show).isEmpty());
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());

        tap(R.id.btnConnect);
        assertTrue(host.waitUntil(() -> text(main, R.id.btnConnect).equals("Connect"), 5000));
        // Once disconnected, the echo gets no reply within ping's two seconds.
        assertFalse("tunnel closed", host.ping());
        assertNull(notifications.getNotificationChannel(MainActivity.NOTIFICATION_CHANNEL_ID));
        // the logout request was answered as one
        assertTrue(host.waitUntil(() -> preferences.getStatus() == 0, 5000));
    }

    @Test
    public void timeSpentInTheConsentDialogDoesNotFailTheAttempt() throws Exception {
        launch("device-slow-consent");
        // Host stops accepting the consent dialog, so the test keeps it open and answers it
        // itself.
        host.answerConsent = false;
        tap(R.id.btnConnect);
        assertTrue(host.waitUntil(() -> shadowOf(main).peekNextStartedActivityForResult() != null, 5000));
        // Time passes while the dialog is open, and the button must still read "CONNECTING."
        // rather than fall back to Connect.
        host.run(2500);
        assertEquals("CONNECTING.", text(main, R.id.btnConnect));
        ShadowActivity.IntentForResult consent = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(consent.intent, Activity.RESULT_OK, null);
        assertTrue(host.waitUntil(() -> text(main, R.id.txt_connect_status).startsWith("VPN CONNECTED"), 10000));
        // A further 2.1 s checks that the connected state holds after the late consent.
        host.run(2100);
        assertEquals(main.getString(R.string.connected), text(main, R.id.btnConnect));
    }

    @Test
    public void tcpChoiceRunsTheTunnelOverTcp() throws Exception {
        launch("device-tcp");
        tap(R.id.radioTcp);
        connect();
        assertEquals(1, SettingPreferences.getInstance(main).getProtocol());
        assertTrue("echo through the tunnel", host.ping());
        assertTrue(MyDatabaseHelper.getInstance(main).getAllLog().stream().anyMatch(l -> l.getText().contains("over TCP")));
    }

    @Test
    public void failureAnswersShowTheirMessageAndGiveBackConnect() throws Exception {
        launch("device-expired");
        String[][] cases = {
                {"device-expired", "", "expired"},
                {"device-of-other-account", "", "Device id not match"},
                {"device-unknown-user", "", "Device id not match  1"},
                {"device-failures", "99", "Authentication failed"},
        };
        // Each case is a device id, a server id and the expected status text. Each case starts
        // from the previous case's status, so order matters: "Device id not match" runs before the
        // longer "Device id not match  1", which the earlier status does not contain.
        for (String[] c : cases) {
            Settings.Secure.putString(main.getContentResolver(), Settings.Secure.ANDROID_ID, c[0]);
            SettingPreferences.getInstance(main).setServer_id(c[1]);
            tap(R.id.btnConnect);
            assertTrue(c[2], host.waitUntil(() -> text(main, R.id.txt_connect_status).contains(c[2]), 5000));
            assertEquals("Connect", text(main, R.id.btnConnect));
        }
        // newProcess cleared ShadowVpnBuilder.last at launch, so null shows that no case reached
        // establish.
        assertNull("no tunnel", ShadowVpnBuilder.last);
    }

    @Test
    public void tunnelStepsAndFailuresAreShownOnTheLogScreen() throws Exception {
        launch("device-log");
        SettingPreferences.getInstance(main).setPackages("com.missing.app");
        connect();
        drawer(R.id.log);
        String log = text(host.waitFor(LogActivity.class, 5000), R.id.main_tunnel);
        // "[1]" is the connection id the tunnel puts in front of its log lines; type 0 entries
        // show as "Info:" and type 1 as "Error:".
        assertTrue(log, log.contains("Info:[1] Connecting to 127.0.0.1:"));
        assertTrue(log, log.contains("Info:[1] Tunnel established"));
        assertTrue(log, log.contains("Error:[1] App not installed, skipped: com.missing.app"));
    }
}
