/*
 * Checks single rules one call at a time, without driving screens: how SettingPreferences turns
 * server JSON into result codes and stored fields, latency measurement over
 * VpnCommunicator.myList, duration formatting, version comparison, and error logging when an
 * EasyVpnConnection fails. Robolectric supplies the Android context, and every test first calls
 * Host.newProcess().
 */
package com.jaltemex.easyvpntwo;

import com.jaltemex.easyvpntwo.Tunnel.EasyVpnConnection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    @Before
    public void newProcess() throws Exception {
        Host.newProcess();
    }

    @Test
    public void connectionAnswersMapToTheirCodesAndOnlyStatusOneStoresTheServer() {
        SettingPreferences preferences = new SettingPreferences(RuntimeEnvironment.getApplication());
        // A null answer gives 8 and text that is not JSON gives 9. A known status such as 6 comes
        // back as itself, and an unknown one like 42 gives 0.
        assertEquals(8, preferences.parseFromJson(null));
        assertEquals(9, preferences.parseFromJson("{not json"));
        assertEquals(6, preferences.parseFromJson("{\"status\":6}"));
        assertEquals(0, preferences.parseFromJson("{\"status\":42}"));
        // None of the answers above changed the stored tunnel IP. Status 1 with only tunnel_ip
        // still gives 9, so a success needs every field of the next answer.
        assertEquals("203.0.113.45", preferences.gettunnel_ip());
        assertEquals(9, preferences.parseFromJson("{\"status\":1,\"tunnel_ip\":\"198.51.100.7\"}"));
        assertEquals(1, preferences.parseFromJson("{\"status\":1,\"tunnel_ip\":\"198.51.100.7\",\"server_id\":\"3\","
                + "\"country\":\"Germany\",\"country_code\":\"DE\",\"server_number\":\"0\",\"tunnel_name\":\"f\","
                + "\"protocol\":1,\"tunnel_port\":18103,\"http_host\":\"de.example\"}"));
        assertEquals("198.51.100.7", preferences.gettunnel_ip());
        assertEquals(18103, preferences.gettunnel_port());
        assertEquals(1, preferences.getProtocol());
    }

    @Test
    public void mainTunnelAnswerNeedsIpPortAndPath() {
        SettingPreferences preferences = new SettingPreferences(RuntimeEnvironment.getApplication());
        // A null answer gives 0. An answer without a port gives 2 yet stores 443, and a full
        // answer gives 1 and stores its own port.
        assertEquals(0, preferences.parseFromMainTunnel(null));
        assertEquals(2, preferences.parseFromMainTunnel("{\"ip\":\"a.example\",\"path\":\"/x\"}"));
        assertEquals(443, preferences.getMain_tunnel_port());
        assertEquals(1, preferences.parseFromMainTunnel("{\"ip\":\"a.example\",\"port\":8443,\"path\":\"/x\"}"));
        assertEquals(8443, preferences.getMain_tunnel_port());
    }

    @Test
    public void anUnreachableServerHasNoLatencyAndTheOthersAreStillMeasured() {
        VpnCommunicator communicator = VpnCommunicator.getInstance(RuntimeEnvironment.getApplication());
        // The .invalid domain is reserved and never resolves. The checks follow the call directly,
        // so measuring must be finished when fetchCountryLatency returns, and one failing host
        // must not stop the next.
        Country unreachable = new Country("8", "Nowhere", "NW", "0", 0, "unreachable.invalid", 0.0);
        Country reachable = new Country("9", "Here", "HR", "0", 0, "127.0.0.1", 0.0);
        communicator.myList.add(unreachable);
        communicator.myList.add(reachable);
        communicator.fetchCountryLatency();
        assertNull(unreachable.getLatency());
        assertNotNull(reachable.getLatency());
    }

    @Test
    public void durationsAreShownAsHoursMinutesSecondsWrappingAtADay() {
        // 3725 s is 1 h 2 min 5 s. 90000 s is 25 h, which ConnectionDetails shows as 01:00:00,
        // dropping the full day.
        assertEquals("01:02:05", new MainActivity().formatTime(3725));
        assertEquals("01:00:00", new ConnectionDetails().formatTime(90000));
    }

    @Test
    public void listedVersionIsNewerOnlyWhenAPartIsGreater() {
        // Parts compare as numbers, not as text: 10 beats 9, and a first part of 2 beats 1.9.9. An
        // extra zero part is not newer.
        assertTrue(AppUpdateChecker.isNewer("1.10", "1.9"));
        assertTrue(AppUpdateChecker.isNewer("2", "1.9.9"));
        assertFalse(AppUpdateChecker.isNewer("1.0.0", "1.0"));
        assertFalse(AppUpdateChecker.isNewer("1.1", "1.2"));
    }

    @Test
    public void tunnelFailuresAreLoggedAsErrors() throws Exception {
        EasyVpnService service = Robolectric.buildService(EasyVpnService.class).create().get();
        int closedPort;
        // Port 0 lets the system pick a free port. The socket is closed at once, so connecting to
        // it should be refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Ids 40 and 41 cover protocols 0 and 1. run() is called on the test thread, so each
        // failure is logged before the log is read as type 1 lines.
        for (int protocol = 0; protocol <= 1; protocol++) {
            new EasyVpnConnection(service, 40 + protocol, "127.0.0.1", closedPort, protocol, "h.example", "user", null,
                    false, Collections.<String>emptyList()).run();
        }
        List<LogHistory> log = MyDatabaseHelper.getInstance(service).getAllLog();
        for (String id : new String[] {"[40] Connection failed", "[41] Connection failed"}) {
            assertTrue(id, log.stream().anyMatch(line -> line.getType() == 1 && line.getText().startsWith(id)));
        }
    }
}
