/*
 * Opens the server list from the main screen's options menu and checks its rows and the connection
 * made by picking one. openList returns the ListView with its row views laid out. The tests read
 * those rows, wait for latency measurements and refresh through the menu. They then pick servers
 * by country code and check the stored preferences, the main screen and host.ping().
 */
package com.jaltemex.easyvpntwo;

import android.database.DataSetObserver;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ServerListTest extends AppTestBase {
    private ListView openList() {
        shadowOf(main).clickMenuItem(R.id.serverList);
        ServerList list = host.waitFor(ServerList.class, 5000);
        ListView rows = (ListView) list.findViewById(R.id.mylistview);
        // populateItems makes Robolectric create the row views, so getChildAt does not give null.
        shadowOf(rows).populateItems();
        return rows;
    }

    @Test
    public void listShowsServersAndLatencyAfterRefresh() throws Exception {
        launch("device-list");
        ListView rows = openList();
        assertEquals(7, rows.getCount());
        View first = rows.getChildAt(0);
        assertEquals("United States", text(first, R.id.txt_server_name));
        assertTrue(text(first, R.id.txt_connection).endsWith("%"));
        // The seventh row shows ~~ while its latency is unmeasured.
        assertEquals("~~", text(rows.getChildAt(6), R.id.txt_latency));

        Country measured = (Country) rows.getItemAtPosition(0);
        // Measuring runs in the background, so the test waits up to ten seconds. Only then must
        // the refresh copy the value into the row, as a non-negative number string.
        assertTrue("ping measured", host.waitUntil(() -> measured.getLatency() != null, 10000));
        shadowOf(host.top()).clickMenuItem(R.id.refresh);
        host.run(1100);
        assertEquals(measured.getLatency(), text(rows.getChildAt(0), R.id.txt_latency));
        assertTrue(Double.parseDouble(measured.getLatency()) >= 0);
    }

    @Test
    public void pickedServerIsConnectedWhetherOrNotConnectedBefore() throws Exception {
        launch("device-pick");
        // DE is picked from a disconnected state, then GB while DE is still connected.
        for (String country : new String[] {"DE", "GB"}) {
            ListView rows = openList();
            ServerList screen = (ServerList) host.top();
            shadowOf(screen).clickMenuItem(R.id.refresh);
            AtomicInteger redraws = new AtomicInteger();
            // Counts data changes from the refresh just started. A count that still grows after
            // the list closed means refreshing went on.
            screen.myadapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    redraws.incrementAndGet();
                }
            });
            int position = 0;
            while (!((Country) rows.getItemAtPosition(position)).getCode_country().equals(country)) {
                position++;
            }
            rows.performItemClick(rows.getChildAt(position), position, position);
            host.waitFor(MainActivity.class, 5000);
            int seen = redraws.get();
            host.run(1100);
            assertEquals("no refresh after the list closed", seen, redraws.get());
            SettingPreferences preferences = SettingPreferences.getInstance(main);
            assertTrue(country, host.waitUntil(() -> country.equals(preferences.getCountry_code())
                    && text(main, R.id.txt_connect_status).startsWith("VPN CONNECTED"), 10000));
            // The first options menu item must show the picked country's flag.
            assertEquals(main.getResources().getIdentifier("flag_" + country.toLowerCase(), "drawable", main.getPackageName()),
                    shadowOf(shadowOf(main).getOptionsMenu().getItem(0).getIcon()).getCreatedFromResId());
            assertEquals("127.0.0.1", text(main, R.id.txt_server_main));
            assertTrue(host.ping());
        }
    }

    /**
     * Used for row views. Calls with main resolve to the inherited helper, since an activity is
     * not a View.
     */
    private static String text(View row, int id) {
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }
}
