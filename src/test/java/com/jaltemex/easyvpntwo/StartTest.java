/*
 * Launches from the launcher and expects the main screen ready to connect, the main path "/vpn"
 * stored and seven servers loaded.
 */
package com.jaltemex.easyvpntwo;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StartTest extends AppTestBase {
    @Test
    public void launcherReachesMainScreenWithBackendData() throws Exception {
        launch("device-start");
        assertEquals("Connect", text(main, R.id.btnConnect));
        SettingPreferences preferences = SettingPreferences.getInstance(main);
        assertEquals("/vpn", preferences.getMain_path());
        assertEquals(7, VpnCommunicator.getInstance(main).myList.size());
    }
}
