/*
 * Drives the app through its secondary screens and checks what a user would see: the log page,
 * connection details, about, drawer links and dialogs, an offline start and the update offer. Each
 * test starts a device with launch() and sets Android state through Robolectric shadows where
 * needed. It then waits on the host for screens or posted work. host.outsideIntents records
 * intents that leave the app, and ShadowToast and ShadowDialog expose the latest toast and the
 * dialogs shown.
 */
package com.jaltemex.easyvpntwo;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Process;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScreensTest extends AppTestBase {
    private Intent lastOutsideIntent() {
        // With no intent recorded, get(-1) throws IndexOutOfBoundsException.
        return host.outsideIntents.get(host.outsideIntents.size() - 1);
    }

    private static String message(Dialog dialog) {
        // Works only for dialogs that use the platform message view. Otherwise findViewById gives
        // null and the text call throws a NullPointerException.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void logListsNewestFirstAndDropsLinesOlderThanThreeDaysAtTheNextStart() throws Exception {
        launch("device-logs");
        MyDatabaseHelper log = MyDatabaseHelper.getInstance(main);
        log.addLog(0, "yesterday");
        log.addLog(0, "last week");
        log.addLog(1, "just now");
        SQLiteDatabase db = log.getWritableDatabase();
        // SQLite datetime('now', modifier) moves these rows one and seven days into the past,
        // while "just now" keeps its insert time.
        db.execSQL("UPDATE history SET Timestamp = datetime('now', ?) WHERE text = ?", new Object[] {"-1 day", "yesterday"});
        db.execSQL("UPDATE history SET Timestamp = datetime('now', ?) WHERE text = ?", new Object[] {"-7 days", "last week"});
        // Closing and launching again is the next start, at which lines older than three days must
        // be gone.
        host.close();

        launch("device-logs");
        drawer(R.id.log);
        String shown = text(host.waitFor(LogActivity.class, 5000), R.id.main_tunnel);
        assertFalse(shown, shown.contains("last week"));
        // The whole log is one text in the view named main_tunnel. Type 1 prints as "Error:" and
        // type 0 as "Info:", newest first.
        assertTrue(shown, shown.indexOf("Error:just now") < shown.indexOf("Info:yesterday"));
    }

    @Test
    public void connectionDetailsShowTheServerAndARunningDuration() throws Exception {
        launch("device-details");
        connect();
        tap(R.id.view);
        ConnectionDetails details = host.waitFor(ConnectionDetails.class, 5000);
        SettingPreferences preferences = SettingPreferences.getInstance(main);
        assertEquals(preferences.getCountry_name(), text(details, R.id.txt_server));
        assertEquals("127.0.0.1", text(details, R.id.txt_ip));
        // The flag must be the drawable named flag_ plus the lower-case country code, e.g. flag_de
        // for DE.
        int flag = main.getResources().getIdentifier("flag_" + preferences.getCountry_code().toLowerCase(), "drawable",
                main.getPackageName());
        assertEquals(flag, shadowOf(((ImageView) details.findViewById(R.id.flagView)).getDrawable()).getCreatedFromResId());
        host.run(2100);
        // 2100 ms of run time must show two whole seconds.
        assertEquals("00:00:02", text(details, R.id.txt_duration));
        tap(R.id.btn_back);
        host.waitFor(MainActivity.class, 5000);
        String shown = text(details, R.id.txt_duration);
        host.run(1100);
        // After going back the timer no longer updates, so the text read then is unchanged 1100 ms
        // later.
        assertEquals("stopped with the screen", shown, text(details, R.id.txt_duration));

        // after a disconnect the system has no VPN network any more
        tap(R.id.btnConnect);
        assertTrue(host.waitUntil(() -> text(main, R.id.btnConnect).equals("Connect"), 5000));
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With the VPN network info removed, the reopened details must show an empty duration.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_VPN, null);
        tap(R.id.view);
        details = host.waitFor(ConnectionDetails.class, 5000);
        host.run(1100);
        assertEquals("", text(details, R.id.txt_duration));
    }

    @Test
    public void aboutOpensAndItsBackButtonClosesIt() throws Exception {
        launch("device-about");
        drawer(R.id.about);
        AboutApps about = host.waitFor(AboutApps.class, 5000);
        ViewGroup layout = (ViewGroup) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        layout.getChildAt(0).performClick();
        host.waitFor(MainActivity.class, 5000);
    }

    @Test
    public void drawerItemsOpenTheirPagesAndDialogsAndExitEndsTheProcess() throws Exception {
        launch("device-drawer");
        // this device has a browser and no store app
        PackageManager pm = main.getPackageManager();
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browse");
        // A browser taking http VIEW intents is added. With checkActivities(true), Robolectric
        // throws ActivityNotFoundException for intents no activity resolves, so the rate and terms
        // links must reach this browser.
        shadowOf(pm).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(pm).addIntentFilterForActivity(browser, web);
        shadowOf(main.getApplication()).checkActivities(true);

        drawer(R.id.rate);
        // With no store app installed, the rate link is the http store page.
        assertEquals("http://play.google.com/store/apps/details?id=com.jaltemex.easyvpntwo", lastOutsideIntent().getDataString());
        drawer(R.id.terms);
        assertEquals("http://privacy.example/admin/privacy.html", lastOutsideIntent().getDataString());
        drawer(R.id.premium);
        assertEquals("App Premium ", ShadowToast.getTextOfLatestToast());
        assertTrue(message(ShadowDialog.getLatestDialog()).contains("Premium"));
        drawer(R.id.support);
        assertTrue(message(ShadowDialog.getLatestDialog()).contains("contact"));
        drawer(R.id.exit);
        // Exit must kill the app's own process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void offlineStartWarnsAndStillOpens() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is set before launch, so the start-up check finds no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        launch("device-offline");
        assertEquals(" No Internet connection! Please Check Connection", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> message(d).contains("network connection")));
        // Despite the warnings, the main screen still opens ready to connect.
        assertEquals("Connect", text(main, R.id.btnConnect));
    }

    @Test
    public void updateIsOfferedOnlyWhenTheStoreListsANewerVersion() throws Exception {
        launch("device-update");
        // An offer naming version 1.1 must appear within five seconds.
        assertTrue(host.waitUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> message(d).contains("1.1")), 5000));
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's work gets 50 ms to run before the market: intent is read.
        host.run(50);
        assertEquals("market://details?id=com.jaltemex.easyvpntwo", lastOutsideIntent().getDataString());
        host.close();

        // the installed version is the listed one
        shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionName = "1.1";
        int shown = ShadowDialog.getShownDialogs().size();
        launch("device-update");
        host.run(2000);
        // Counting dialogs before the second launch and again 2000 ms after it shows that no offer
        // is made when the installed version equals the listed one.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }
}
