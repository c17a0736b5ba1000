/*
 * Builds a checklist of the installed apps that have a launcher activity, where each box marks
 * whether that app's traffic goes through the VPN. onCreate reads the stored package list to set
 * the first state of the boxes, fills apps and binds it to the list view. Every box change updates
 * the AppInfo held in apps, and storeCheckedApps then rewrites the whole stored list from it.
 */
package com.jaltemex.easyvpntwo.installedApp;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jaltemex.easyvpntwo.R;
import com.jaltemex.easyvpntwo.SettingPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the launchable installed apps. The checked ones are the apps whose traffic goes through
 * the VPN; each toggle stores their package names, comma-separated, in SettingPreferences.
 */
public class ProxyApps extends AppCompatActivity {
    SettingPreferences preferences;
    final List<AppInfo> apps = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proxy_apps);
        preferences = SettingPreferences.getInstance(getApplicationContext());
        // The stored value is one comma-separated string, and an app starts checked only when its
        // package name equals one of the pieces exactly.
        List<String> stored = Arrays.asList(preferences.getPackages().split(","));

        PackageManager pm = getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // An app with several launcher activities is listed once.
        Map<String, AppInfo> byPackage = new LinkedHashMap<>();
        // The map keeps the first launcher activity of each package, in the order the package
        // manager returned them. That order is also the row order and the order of the stored
        // list.
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            String packageName = info.activityInfo.packageName;
            if (!byPackage.containsKey(packageName)) {
                byPackage.put(packageName, new AppInfo(packageName, info.loadLabel(pm), info.loadIcon(pm),
                        stored.contains(packageName)));
            }
        }
        apps.addAll(byPackage.values());

        ListView list = findViewById(R.id.app_list);
        list.setAdapter(new ArrayAdapter<AppInfo>(this, R.layout.app_item, apps) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.app_item, parent, false);
                final AppInfo app = getItem(position);
                ((ImageView) row.findViewById(R.id.app_icon)).setImageDrawable(app.icon);
                ((TextView) row.findViewById(R.id.app_name)).setText(app.label);
                CheckBox check = row.findViewById(R.id.app_check);
                // Rows are reused while scrolling. If the old listener were not removed first,
                // setChecked would fire it for the app the row showed before, overwrite that app's
                // state and rewrite the stored list.
                check.setOnCheckedChangeListener(null);
                check.setChecked(app.checked);
                check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        // The state lives in the AppInfo, not the row, so it survives row reuse.
                        app.checked = isChecked;
                        // Only apps in this list are written, so a stored package that is not
                        // launchable, for example an uninstalled one, is dropped at the first
                        // toggle. With rows A, B and C and boxes A and C checked, the stored value
                        // is "A,C".
                        storeCheckedApps();
                    }
                });
                return row;
            }
        });
    }

    private void storeCheckedApps() {
        List<String> checked = new ArrayList<>();
        for (AppInfo app : apps) {
            if (app.checked) {
                checked.add(app.packageName);
            }
        }
        preferences.setPackages(TextUtils.join(",", checked));
    }
}
