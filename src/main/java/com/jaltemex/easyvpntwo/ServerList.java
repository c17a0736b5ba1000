/*
 * Screen that lists VPN servers and lets the user pick one. onCreate fetches the list once through
 * VpnCommunicator with the tunnel address, port and path from SettingPreferences, shows it through
 * MyAdapter, and on a tap passes the chosen server's id and country code to selectServer before
 * closing. The refresh menu item starts a self-repeating redraw on a main-thread Handler, which
 * onDestroy cancels.
 */
package com.jaltemex.easyvpntwo;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

public class ServerList extends AppCompatActivity {


    private ListView lv;
    private Button btn_back;
    VpnCommunicator vpnCommunicator;
    SettingPreferences preferences;
    MyAdapter myadapter;
    ProgressDialog progressDialog;
    boolean serverResponse =false;
    /**
     * Created with the activity on the main thread, so its runnables run on the UI thread and may
     * touch the adapter.
     */
    private final Handler handler = new Handler();
    LinearLayout ln;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Server List");
        setContentView(R.layout.list_view);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        vpnCommunicator = VpnCommunicator.getInstance(getApplicationContext());
        preferences = SettingPreferences.getInstance(getApplicationContext());
        lv = findViewById(R.id.mylistview);
        ln= findViewById(R.id.ln);
        myadapter = new MyAdapter(getApplicationContext(), R.layout.list_item, getAllServerList());
        myadapter.serverList=ServerList.this;
        lv.setAdapter(myadapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tapped row's Country is read from the adapter by its position.
                String server_id = ((Country)adapterView.getItemAtPosition(i)).get_id();
                String countryCode = ((Country)adapterView.getItemAtPosition(i)).getCode_country();
                System.out.print(" Get Country code is "+countryCode);
                vpnCommunicator.selectServer(server_id, countryCode,
                        true);
                // The list closes right after a selection, returning to the screen that opened it.
                finish();
            }
        });
    }


    /**
     * Runs on the main-thread handler and reschedules itself every 1000 ms until onDestroy. Each
     * call starts its own chain, so tapping refresh three times gives three redraws per second.
     */
    private void doTheAutoRefresh() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only redraws rows from the list the adapter already holds; getAllServerList is
                // not called again, so no new server list is fetched.
                myadapter.notifyDataSetChanged();
                doTheAutoRefresh();
            }
        }, 1000);
    }

    private List<Country> getAllServerList() {
        List<Country> serverList = vpnCommunicator.getServerList(1,
                preferences.main_tunnel_ip, preferences.main_tunnel_port,
                preferences.main_path);
        return serverList;
    }


    @Override
    protected void onDestroy() {
        // A null token removes every pending runnable, ending all refresh chains so none runs
        // against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.refresh, menu);
        // Returning true makes the inflated refresh menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int  id = item.getItemId();
        if (id == R.id.refresh) {
            doTheAutoRefresh();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a spinner the user cannot cancel; a background thread sleeps 9000 ms and then
     * dismisses it, so it stays about nine seconds whatever the loading does.
     */
    public void progressDialog(){
        progressDialog = new ProgressDialog(ServerList.this);
        progressDialog.setMessage("Loading..."); // Setting Message
        progressDialog.setTitle("ProgressDialog"); // Setting Title
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // Progress Dialog Style Spinner
        progressDialog.show(); // Display Progress Dialog
        progressDialog.setCancelable(false);
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(9000);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                progressDialog.dismiss();
            }
        }).start();
    }

}
