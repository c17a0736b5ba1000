/*
 * Checks the settings screen and the two features it drives, sleep detection and apps protection.
 * Toggles are read back both from SettingPreferences and from a reopened screen. Their effect on
 * the tunnel is read from ShadowVpnBuilder.last, the latest tunnel built, together with
 * host.ping() under the screen state set by host.screen(). Apps protection lists installed
 * launcher apps, so that test installs two packages before launch.
 */
package com.jaltemex.easyvpntwo;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltemex.easyvpntwo.installedApp.ProxyApps;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import stubs.ShadowVpnBuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestBase {
    private Setting openSetting() {
        drawer(R.id.setting);
        return host.waitFor(Setting.class, 5000);
    }

    @Test
    public void settingsStoreEachToggleAndNotificationsCanBeTurnedOff() throws Exception {
        launch("device-setting");
        Setting setting = openSetting();
        CheckBox sleep = (CheckBox) setting.findViewById(R.id.simple_detect);
        CheckBox notification = (CheckBox) setting.findViewById(R.id.simple_notification);
        // Both options start on.
        assertTrue(sleep.isChecked() && notification.isChecked());
        sleep.performClick();
        notification.performClick();
        SettingPreferences preferences = SettingPreferences.getInstance(main);
        assertFalse(preferences.getSleepCheck());
        // Each click is stored at once, before the screen is left.
        assertFalse(preferences.getNotification_check());
        // the back button is the layout's first view
        ((ViewGroup) sleep.getParent()).getChildAt(0).performClick();
        host.waitFor(MainActivity.class, 5000);

        setting = openSetting();
        // The reopened screen shows the stored values.
        assertFalse(((CheckBox) setting.findViewById(R.id.simple_detect)).isChecked());
        assertFalse(((CheckBox) setting.findViewById(R.id.simple_notification)).isChecked());
        setting.onBackPressed();
        host.waitFor(MainActivity.class, 5000);
        connect();
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // With notifications off, connecting must post none.
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void screenOffTearsTheTunnelDownAndScreenOnReopensItWhenSleepDetectionIsOn() throws Exception {
        launch("device-sleep");
        connect();
        ShadowVpnBuilder.Tun before = ShadowVpnBuilder.last;
        // With sleep detection on, screen off must bring the tunnel down so the ping fails.
        host.screen(false);
        assertFalse("tunnel down while the screen is off", host.ping());
        host.screen(true);
        // Screen on builds a new tunnel, seen as a different ShadowVpnBuilder.last object.
        assertTrue(host.waitUntil(() -> ShadowVpnBuilder.last != before, 5000));
        assertTrue(host.ping());

        SettingPreferences.getInstance(main).setSleepCheck(false);
        ShadowVpnBuilder.Tun kept = ShadowVpnBuilder.last;
        host.screen(false);
        host.screen(true);
        // With sleep detection off, the same tunnel object lives through screen off and on and
        // still answers.
        assertSame(kept, ShadowVpnBuilder.last);
        assertTrue(host.ping());
    }

    @Test
    public void appsProtectionLimitsTheTunnelToTheCheckedApps() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        for (String app : new String[] {"com.example.mail", "com.example.maps"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            // Each package gets an activity matching MAIN with the LAUNCHER category.
            shadowOf(pm).installPackage(info);
            ComponentName launcher = new ComponentName(app, app + ".Main");
            shadowOf(pm).addActivityIfNotPresent(launcher);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(pm).addIntentFilterForActivity(launcher, filter);
        }
        launch("device-apps");
        CheckBox maps = openAppsAndFind("com.example.maps");
        // Apps start unchecked.
        assertFalse(maps.isChecked());
        maps.performClick();
        assertEquals("com.example.maps", SettingPreferences.getInstance(main).getPackages());
        host.top().onBackPressed();
        host.waitFor(MainActivity.class, 5000);
        connect();
        // The stored choice is the package name. Connecting passes exactly that app to the builder
        // as allowed.
        assertEquals(Collections.singletonList("com.example.maps"), ShadowVpnBuilder.last.allowedApplications);

        tap(R.id.btnConnect);
        // The tunnel is disconnected before the choice changes, and the button text shows when
        // that has finished.
        assertTrue(host.waitUntil(() -> text(main, R.id.btnConnect).equals("Connect"), 5000));
        maps = openAppsAndFind("com.example.maps");
        assertTrue("opens with the stored choice", maps.isChecked());
        maps.performClick();
        // Unchecking the only app stores an empty string. The next tunnel is then built with no
        // allowed applications, so every app uses it.
        assertEquals("", SettingPreferences.getInstance(main).getPackages());
        host.top().onBackPressed();
        host.waitFor(MainActivity.class, 5000);
        ShadowVpnBuilder.Tun previous = ShadowVpnBuilder.last;
        connect();
        // A fresh tunnel must be built rather than the old one reused.
        assertNotSame(previous, ShadowVpnBuilder.last);
        assertTrue("all apps", ShadowVpnBuilder.last.allowedApplications.isEmpty());
    }

    /** Opens apps protection from the drawer and returns the check box of the app's row. */
    private CheckBox openAppsAndFind(String packageName) {
        drawer(R.id.appsProtection);
        ListView rows = (ListView) host.waitFor(ProxyApps.class, 5000).findViewById(R.id.app_list);
        shadowOf(rows).populateItems();
        for (int i = 0; i < rows.getCount(); i++) {
            // Matching uses contains, so the row's name text only has to include the package name.
            // The first such row wins.
            if (((TextView) rows.getChildAt(i).findViewById(R.id.app_name)).getText().toString().contains(packageName)) {
                return (CheckBox) rows.getChildAt(i).findViewById(R.id.app_check);
            }
        }
        throw new AssertionError(packageName + " not listed");
    }
}
