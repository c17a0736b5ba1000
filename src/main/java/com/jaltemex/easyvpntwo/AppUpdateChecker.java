/*
 * Fetches this app's store page with Volley, pulls the listed version out of the HTML with a regex
 * and compares it with the installed versionName. checkForUpdate only queues the request. The
 * response listener runs later and calls installedVersion and isNewer, then opens the update
 * dialog or, when asked, shows a toast. The dialog's Update button opens the store app, or the
 * store's web page when no app handles the market link.
 */
package com.jaltemex.easyvpntwo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Compares the installed versionName with the version listed on this app's store page and offers
 * the update when the listed one is newer. A failed request shows nothing.
 */
public class AppUpdateChecker {
    /**
     * Takes the first run of digits and dots after the softwareVersion item, skipping whitespace:
     * for a page holding "> 2.3.1<" there, group 1 is "2.3.1". The capture must start with a digit
     * and holds only digits and dots.
     */
    private static final Pattern LISTED_VERSION = Pattern.compile("itemprop=\"softwareVersion\">\\s*([0-9][0-9.]*)");
    private final Activity activity;

    public AppUpdateChecker(Activity activity) {
        this.activity = activity;
    }

    /**
     * @param showUpToDate also tell the user when the installed version is the newest
     */
    public void checkForUpdate(final boolean showUpToDate) {
        String url = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String page) {
                Matcher matcher = LISTED_VERSION.matcher(page);
                // With no match the user is told nothing. A finishing activity also stops here,
                // because the page can arrive after the screen closed, and neither the dialog nor
                // the toast should go on it.
                if (!matcher.find() || activity.isFinishing()) {
                    return;
                }
                String listed = matcher.group(1);
                if (isNewer(listed, installedVersion())) {
                    showUpdateDialog(listed);
                } else if (showUpToDate) {
                    Toast.makeText(activity, "App is up to date", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println(" Update check failed " + error);
            }
        });
        // A new request queue is built on the application context on every call and the request is
        // added to it; Volley delivers the listeners on the main thread.
        Volley.newRequestQueue(activity.getApplicationContext()).add(request);
    }

    private String installedVersion() {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Without package info the installed version counts as "0", so any listed version
            // above zero is offered as an update.
            return "0";
        }
    }

    /** Compares dotted version numbers part by part, so "1.10" is newer than "1.9". */
    static boolean isNewer(String listed, String installed) {
        String[] a = listed.split("\\.");
        String[] b = installed.split("\\.");
        // Loops over the longer of the two part lists, and missing or empty parts count as 0:
        // "2.0" against "2" compares 2 with 2, then 0 with 0, and returns false, since equal
        // versions are not newer.
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length && !a[i].isEmpty() ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length && !b[i].isEmpty() ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    private void showUpdateDialog(String listed) {
        new AlertDialog.Builder(activity)
                .setTitle("Update available")
                .setMessage("Version " + listed + " is available.")
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the store as the drawer's rate item does.
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
                        } catch (ActivityNotFoundException anfe) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                        }
                    }
                })
                .setNegativeButton("Later", null)
                .show();
    }
}
