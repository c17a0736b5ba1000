/*
 * The main VPN screen: it lets the user pick a transport, connect or disconnect, and see status,
 * elapsed time, server flag and days left on the account. onCreate wires the views, the drawer and
 * the ads, registers this activity as the VpnCommunicator's response target, and starts a shared
 * Timer that polls for the main tunnel every 4 s. A connect click sends vpnDetails to the backend.
 * A success reply reaches vpnConnectedResponse, which asks for VPN consent; onActivityResult then
 * starts and binds EasyVpnService. The service's connect and disconnect messages arrive through
 * mHandler in handleMessage. The flags vpnServerStatus, isTextChanged, logoutStatus and
 * response_server_list link these steps.
 */
package com.jaltemex.easyvpntwo;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.material.navigation.NavigationView;
import com.haipq.android.flagkit.FlagImageView;
import com.jaltemex.easyvpntwo.installedApp.ProxyApps;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Plays three roles: Handler.Callback for messages posted by the bound service, listener for
 * rewarded video ad events, and VpnResponse for replies from VpnCommunicator's backend requests.
 */
public class MainActivity extends AppCompatActivity implements Handler.Callback, RewardedVideoAdListener, VpnResponse {
    /**
     * Ad unit ids handed to the interstitial and rewarded video loaders below.
     */
    private static final String AD_UNIT_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    private static final String R_AD_UNIT_ID = "YOUR_REWARDED_AD_UNIT_ID";
    String app = "easytunnel-ssl";
    private Button btnConnect;
    private RadioButton radioTransportType;
    private RadioGroup radioTransport;
    private InterstitialAd interstitialAd;
    private RewardedVideoAd rewardedVideoAd;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private NavigationView navigationView;
    /**
     * Set by onServerSelect when a server is picked in the server list. onResume uses it to
     * reconnect with the new server, and it is cleared on disconnect.
     */
    boolean response_server_list = false;

    VpnCommunicator vpnCommunicator;
    /**
     * Also sent as the final argument of vpnDetails. logOutResponse can set it to whatever value
     * the backend returns.
     */
    int logoutStatus = 0;
    Handler mHandler;
    String serverid;
    String responseValue;
    /**
     * Created in vpnConnectedResponse, then scheduled and set back to null in onActivityResult, so
     * each attempt's task is scheduled at most once.
     */
    ConnectTimer connectTimer;
    /**
     * 0 means UDP and 1 means TCP, matching the radio buttons in radioButtonShow. It starts at 0
     * every time the activity is created.
     */
    int transport_type =0;
    public EasyVpnService mService = null;
    /**
     * True from the service's connect message, or when isMyServiceRunning finds the service. Reset
     * to false on each button click and on disconnect. VPNCheckTimer, ConnectTimer and onResume
     * read it.
     */
    private boolean vpnServerStatus = false;
    SettingPreferences preferences;
    /**
     * Parsed from the telephony network operator string. They keep their previous values, 0 at
     * first, when no operator is available.
     */
    int mcc;
    int mnc;
    MenuItem item_list;
    private View view;
    /**
     * Set by the tunnelResponse callback. MainTunnelTimer keeps polling until it is true.
     */
    boolean tunnel_response = false;
    boolean country_response = false;
    // time count down timer
    CountDownTimer timeCountDownTimer;
    int acctype = 1;   // check account type
    /**
     * Channel id for the connection notification on Android O and later, used both to create the
     * channel and to delete it.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "10001";
    /**
     * Channel passed to the builder's constructor. On O and later, setChannelId replaces it with
     * NOTIFICATION_CHANNEL_ID.
     */
    private final static String default_notification_channel_id = "default" ;
    private TextView txt_connect_status, text_server_name, list_country,txt_date,text_duration;
    private FlagImageView flag_imageView;
    private LinearLayout dl;
    /**
     * Shows the elapsed connection time, while text_duration holds only its caption.
     */
    private TextView duration;
    AlertDialog.Builder alertDialog, alertDialogBuilder;
    /**
     * TimerTasks run on this Timer's own background thread, which is why every task that touches
     * views wraps that work in runOnUiThread.
     */
    Timer timer;
    MainTunnelTimer mainTunnelTimer;
    private TextView txt_server_name;
    ButtonConnectTimer buttonConnectTimer;
    VPNCheckTimer vpnCheckTimer;
    private Menu menu_flag_set;
    String country_code;
    ProgressDialog progressDialog;
    /**
     * ANDROID_ID, read again before each backend call that sends it.
     */
    String uuid;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Locks the screen to portrait, so rotation does not recreate the activity along with its
        // timers and flags.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Asks for every permission declared in the manifest. Both callbacks are empty, so
        // granting or denying changes nothing later in this flow.
        PermissionsManager.getInstance().requestAllManifestPermissionsIfNecessary(this, new PermissionsResultAction() {
            @Override
            public void onGranted() {
            }

            @Override
            public void onDenied(String permission) {
            }
        });
        // On API 23 and later, opens the system prompt to exempt this app from battery
        // optimization whenever the app is not yet exempt. This happens on every onCreate until
        // the user agrees.
        if (Build.VERSION.SDK_INT >= 23) {
            Intent intent = new Intent();
            String packageName = getPackageName();
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));
                startActivity(intent);
            }
        }
        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(getApplicationContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // checked app version
        AppUpdateChecker appUpdateChecker = new AppUpdateChecker(MainActivity.this);
        appUpdateChecker.checkForUpdate(false);
        drawerLayout = findViewById(R.id.activity);
        // Links the drawer to the action bar, and syncState draws the toggle icon to match the
        // drawer's current open or closed state.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.open, R.string.close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        // Shows the home button. Taps on it reach onOptionsItemSelected, where drawerToggle
        // handles them first.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        navigationView = findViewById(R.id.nav);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                System.out.print(" Navigation Drawer do work fine ");
                // Every case except exit closes the drawer first. Returning true marks the tapped
                // item as handled.
                switch (item.getItemId()) {
                    case R.id.setting:
                        drawerLayout.closeDrawers();
                        Intent in = new Intent(MainActivity.this, Setting.class);
                        startActivity(in);
                        break;
                    case R.id.appsProtection:
                        drawerLayout.closeDrawers();
                        // Shows the nine-second loading spinner while ProxyApps starts.
                        progressDialog();
                        Intent intent1 = new Intent(MainActivity.this, ProxyApps.class);
                        // NEW_TASK together with CLEAR_TOP removes any activities above an
                        // existing ProxyApps instance instead of stacking another copy.
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent1);
                        break;
                    case R.id.rate:
                        drawerLayout.closeDrawers();
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                        } catch (ActivityNotFoundException anfe) {
                            //if Google Play is not installed, use the browser
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                        }
                        break;
                    case R.id.terms:
                        drawerLayout.closeDrawers();
                        System.out.print(" Setting prefrerence here ");
                        String url = "http://privacy.example/admin/privacy.html";
                        Intent intent2 = new Intent();
                        intent2.setAction(Intent.ACTION_VIEW);
                        intent2.addCategory(Intent.CATEGORY_DEFAULT);
                        intent2.setData(Uri.parse(url));
                        startActivity(intent2);
                        break;
                    case R.id.premium:
                        drawerLayout.closeDrawers();
                        // This local alertDialog hides the AlertDialog.Builder field of the same
                        // name inside this case.
                        androidx.appcompat.app.AlertDialog alertDialog = new androidx.appcompat.app.AlertDialog.Builder(MainActivity.this).create();
                        alertDialog.setTitle("Premium ");
                        alertDialog.setMessage(" Premium version added  Immediately ");
                        alertDialog.setButton(androidx.appcompat.app.AlertDialog.BUTTON_NEUTRAL, "OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        alertDialog.show();
                        Toast.makeText(MainActivity.this, "App Premium ", Toast.LENGTH_LONG).show();
                        break;
                    case R.id.exit:
                        // Ends the whole process at once. The drawer is not closed, and nothing
                        // else in this activity runs afterwards.
                        android.os.Process.killProcess(android.os.Process.myPid());
                        break;
                    case R.id.support:
                        drawerLayout.closeDrawers();
                        androidx.appcompat.app.AlertDialog alertDialog1 = new androidx.appcompat.app.AlertDialog.Builder(MainActivity.this).create();
                        alertDialog1.setTitle("For 24/7 Support ");
                        alertDialog1.setMessage("If you face any problem please contact with us.Contact over phone. \n or  \n whatsapp number +0000000000 ");
                        alertDialog1.setButton(androidx.appcompat.app.AlertDialog.BUTTON_NEUTRAL, "OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        alertDialog1.show();
                        break;
                    case R.id.about:
                        drawerLayout.closeDrawers();
                        Intent in1 = new Intent(MainActivity.this,AboutApps.class);
                        startActivity(in1);
                        break;
                    case R.id.log:
                        drawerLayout.closeDrawers();
                        startActivity(new Intent(MainActivity.this, LogActivity.class));
                        break;

                }
                return true;
            }
        });

        // Created on the main thread during onCreate, so handleMessage always runs on the UI
        // thread. The null check keeps one handler, which onServiceConnected later gives to the
        // service.
        if (mHandler == null) {
            mHandler = new Handler(this);
        }

        btnConnect = findViewById(R.id.btnConnect);
        text_server_name = findViewById(R.id.text_server);
        text_duration = findViewById(R.id.duration);
        radioTransport = findViewById(R.id.radioTransportGroup);
        view = findViewById(R.id.view);
        // Opens the connection details screen. handleMessage makes this view visible once the
        // service reports a connection.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, ConnectionDetails.class));
            }
        });
        txt_connect_status = findViewById(R.id.txt_connect_status);
        list_country = findViewById(R.id.list_country);
        dl = findViewById(R.id.dl);
        flag_imageView = findViewById(R.id.image_con);
        // Hidden until the first connect message sets the country flag and shows it.
        flag_imageView.setVisibility(View.GONE);
        txt_server_name = findViewById(R.id.txt_server_main);
        duration = findViewById(R.id.duration_total_show);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(AD_UNIT_ID);
        // When the interstitial is closed, the next one is requested right away so that
        // showInterstitial finds it ready.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
            }
            @Override
            public void onAdClosed() {
                // Code to be executed when the interstitial ad is closed.
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        // Registers this activity as the rewarded ad listener, then starts the first load.
        // onRewardedVideoAdClosed triggers each later load.
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedVideoAd.setRewardedVideoAdListener(this);
        loadRewardedVideoAd();


        // The communicator is shared, and its iVpnResponse is overwritten here. The most recently
        // created MainActivity therefore receives every backend reply through the VpnResponse
        // methods below.
        vpnCommunicator = VpnCommunicator.getInstance(getApplicationContext());
        vpnCommunicator.iVpnResponse = this;
        // Polls getMainTunnel right away and then every 4000 ms until tunnelResponse(true)
        // arrives. Example: with a reply at 9 s, calls go out at 0, 4 and 8 s, and the run at 12 s
        // cancels the task.
        mainTunnelTimer = new MainTunnelTimer();
        timer = new Timer();
        timer.schedule(mainTunnelTimer, 0, 4000);
        // timer for vpn check after 1 second
        vpnCheckTimer = new VPNCheckTimer();
        // All of this activity's tasks run on this one Timer, which onDestroy cancels.
        // Runs every second while vpnServerStatus is true. The first run that sees false cancels
        // it for good, and nothing here schedules it again.
        timer.schedule(vpnCheckTimer, 0, 1000);
        preferences = SettingPreferences.getInstance(getApplicationContext());
        // Check VPN already connected or not
        if (isMyServiceRunning(EasyVpnService.class) && vpnServerStatus) {
            txt_connect_status.setText("VPN CONNECTED ");
            // Calling onActivityResult directly with RESULT_OK sends ACTION_CONNECT again and
            // rebinds, so the running service gets this activity's handler. connectTimer is still
            // null, so no timeout is scheduled.
            onActivityResult(0, RESULT_OK, null);
            btnConnect.setText(R.string.connected);
            btnConnect.setBackgroundResource(R.drawable.round_button3);
            // Marks the session as connected, so the next click takes the disconnect branch.
            isTextChanged = true;
        }
        radioButtonShow();
        btnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared on every click, before the label is checked. ConnectTimer and
                // VPNCheckTimer then treat the VPN as down until a new connect message arrives.
                vpnServerStatus = false;
                // A pulse animation: the button grows to 1.2 times its size and shrinks back over
                // 2 seconds.
                Animator scaleDown = ObjectAnimator.ofPropertyValuesHolder(
                        v,
                        PropertyValuesHolder.ofFloat("scaleX", 1f, 1.2f, 1f),
                        PropertyValuesHolder.ofFloat("scaleY", 1f, 1.2f, 1f));
                scaleDown.setDuration(2000);
                scaleDown.start();
                // Which branch runs depends on the exact label text, so changing any label string
                // set in this class changes the click behaviour.
                String btn = btnConnect.getText().toString();
                if (btn.equals("STOP CONNECTING")) {
                    System.out.println(" Stop Connecting press ");
                    buttonConnectTimer = new ButtonConnectTimer();
                    // Half a second later, ButtonConnectTimer cancels pending requests and resets
                    // the button. "STOP CONNECTING" is not "Connect", so the disconnect branch
                    // below runs as well.
                    timer.schedule(buttonConnectTimer, 500);
                }
                // Connects only when the label is exactly "Connect", no session is marked
                // connected and no logout is pending. Any other state, such as "CONNECTING.",
                // falls through to the disconnect branch.
                if (btn.equals("Connect") && !isTextChanged && logoutStatus == 0) {
                    txt_connect_status.setText(" Vpn start connecting ");
                    // Overwrites the text set on the line above straight away, so only this
                    // message stays on screen.
                    txt_connect_status.setText(" Connecting in process ");
                    btnConnect.setText("CONNECTING.");
                    btnConnect.setBackgroundResource(R.drawable.round_button1);

                    try {
                        TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
                        if (telephonyManager != null) {
                            // The operator string is the country code followed by the network
                            // code: the first three digits become mcc and the rest become mnc. For
                            // example, "12345" gives mcc 123 and mnc 45.
                            String operator = telephonyManager.getNetworkOperator();
                            if (!TextUtils.isEmpty(operator)) {
                                mcc = Integer.parseInt(operator.substring(0, 3));
                                mnc = Integer.parseInt(operator.substring(3));
                                Log.e("Log", "Telephone Code " + operator + "  " + mcc + " " + mnc);
                            }
                        }
                    } catch (Exception e) {
                        // Catches parse errors and strings that are too short. The toast is posted
                        // to the main looper, and mcc and mnc keep their earlier values.
                        System.out.println("Error from Telephony Number" + e);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "Not identified Network  ", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    uuid = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                    serverid = preferences.getServer_id();
                    System.out.print(" Selected server is 2 " + serverid);
                    // Until the main tunnel address has been stored, a click only logs. Nothing is
                    // sent, and the label stays "CONNECTING.".
                    if (preferences.getMain_tunnel_ip() == null || preferences.getMain_tunnel_port() == 0) {
                        System.out.println("Main tunnel IP,Port and path Null ->"+preferences.getMain_tunnel_ip()+" "+preferences.getMain_tunnel_port()+" "+preferences.getMain_path());
                    } else {
                        // Replies come back asynchronously through the VpnResponse callbacks:
                        // vpnConnectedResponse on success, or one of the failure responses, which
                        // reset the button.
                        vpnCommunicator.vpnDetails(acctype, mnc, mcc, serverid,preferences.getMain_tunnel_ip(),preferences.getMain_tunnel_port(),preferences.getMain_path(),transport_type,uuid,logoutStatus);
                    }
                } else {
                    // logoutStatus 1 marks a logout in progress. It blocks the connect branch until
                    // doVpnDisconnect resets it to 0.
                    logoutStatus = 1;
                    System.out.println("Logout status "+logoutStatus);
                    txt_connect_status.setText("DISCONNECTING...");
                    // Asks the service to disconnect. doVpnDisconnect, reached through
                    // handleMessage's disconnect message or through onResume, later sets
                    // logoutStatus back to 0 and restores the button.
                    startService(getServiceIntent().setAction(EasyVpnService.ACTION_DISCONNECT));

                    // Disconnect Button
                    vpnServerStatus = false;
                    response_server_list = false;
                    // The status reads DISCONNECTED at once, without waiting for the service to
                    // confirm.
                    txt_connect_status.setText("DISCONNECTED");
                    System.out.println("VPN disconnected ");
                }
            }
        });

        // If the stored online check fails, the dialog offers the Wi-Fi settings screen or a plain
        // dismiss. A dialog error is only printed.
        if (!preferences.CheckedOnline()) {
            try {
                alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
                alertDialogBuilder.setTitle("EasyTunnel");
                alertDialogBuilder.setMessage("You need a network connection to \n use this application.Please turn on \n mobile network or WI-FI in settings");
                alertDialogBuilder.setPositiveButton("Connect",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int which) {
                        Intent i=new Intent(Settings.ACTION_WIFI_SETTINGS);
                        startActivity(i);
                        dialog.dismiss();
                    }
                });
                alertDialogBuilder.setNegativeButton("Work offline",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        // Pauses the rewarded ad along with the activity. onResume resumes it.
        rewardedVideoAd.pause(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        rewardedVideoAd.resume(this);
        // Reads the operator again, as the click handler does, so mcc and mnc are current after
        // returning from another screen.
        try {
            TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
            if (telephonyManager != null) {
                String operator = telephonyManager.getNetworkOperator();
                if (!TextUtils.isEmpty(operator)) {
                    mcc = Integer.parseInt(operator.substring(0, 3));
                    mnc = Integer.parseInt(operator.substring(3));
                    Log.e("Log", "Telephone Code " + operator + "  " + mcc + " " + mnc);
                }
            }
        } catch (Exception e) {
            System.out.println("Error from Telephony Number" + e);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), "Not identified Network  ", Toast.LENGTH_LONG).show();
                }
            });
        }
        uuid = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        // Runs after a server was picked in ServerList. If connected, it stops the service, resets
        // the UI, unbinds and then requests a connection to the new server. If not connected, it
        // only requests the connection.
        if (vpnServerStatus && response_server_list) {

            startService(getServiceIntent().setAction(EasyVpnService.ACTION_DISCONNECT));
            doVpnDisconnect();
            doUnbindService();

            if (preferences.getMain_tunnel_ip() != null && preferences.getMain_tunnel_port() != 0) {
                System.out.print(" Server list Activity flag is " + vpnServerStatus);
                // Sends account type 1, transport 0 and status 0 as literals, not the acctype,
                // transport_type and logoutStatus fields.
                vpnCommunicator.vpnDetails(1,mnc, mcc, preferences.getServer_id(),preferences.getMain_tunnel_ip(),preferences.getMain_tunnel_port(),preferences.getMain_path(),0,uuid,0);
            }
        } else if (vpnServerStatus==false && response_server_list) {
            // Same request as above, made without a prior disconnect because no VPN is up.
            if (preferences.getMain_tunnel_ip() != null && preferences.getMain_tunnel_port() != 0) {
                System.out.print(" Server list Activity flag is " + vpnServerStatus);
                vpnCommunicator.vpnDetails(1, mnc, mcc, preferences.getServer_id(),preferences.getMain_tunnel_ip(),preferences.getMain_tunnel_port(),preferences.getMain_path(),0,uuid,0);

            }
        }
        super.onResume();
    }


    // check vpn
    public boolean checkVPN() {
        // iface keeps the name of the most recent interface that was up, so an interface that is
        // down is judged by the name before it. Any name containing tun, ppp or pptp, such as
        // tun0, returns true. A SocketException results in false.
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            String iface = "";
            for (NetworkInterface intf : interfaces) {
                if (intf.isUp())
                    iface = intf.getName();
                Log.d("DEBUG", "IFACE NAME: " + iface);
                if (iface.contains("tun") || iface.contains("ppp") || iface.contains("pptp")) {
                    return true;
                }
            }
        } catch (final SocketException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Needs onCreateOptionsMenu to have run first, because it reads menu_flag_set. It works on the
     * UI thread, so callers on other threads can use it.
     */
    public void changeIcon() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                item_list = menu_flag_set.findItem(R.id.serverList);
                // The flag drawable name is "flag_" plus the lowercased country code, so "DE"
                // gives flag_de. Locale.ROOT keeps the lowercasing the same under every device
                // locale. getIdentifier returns 0 when no drawable has that name.
                String flag_code = "flag_" + preferences.getCountry_code().toLowerCase(Locale.ROOT);
                item_list.setIcon(ContextCompat.getDrawable(getApplicationContext(), getApplicationContext().getResources().getIdentifier(flag_code, "drawable", getPackageName())));
            }

        });
    }

    /**
     * Shows the interstitial if one is ready. Otherwise it starts a load, so a later call can show
     * it.
     */
    private void showInterstitial() {
        // Show the ad if it's ready, otherwise load it.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            loadInterstitialAd();
        }
    }

    /**
     * Skips the request while a load is running or an ad is already waiting, which avoids
     * duplicate loads.
     */
    private void loadInterstitialAd() {
        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }


    /**
     * Loads only when no rewarded ad is waiting. It is called at startup and after each ad is
     * closed.
     */
    private void loadRewardedVideoAd() {
        if (!rewardedVideoAd.isLoaded()) {
            rewardedVideoAd.loadAd(R_AD_UNIT_ID, new AdRequest.Builder().build());
        }
    }

    // Ads show
    public void startAds() {
        // Does nothing when no ad has loaded yet. It does not start a load itself.
        if (rewardedVideoAd.isLoaded()) {
            rewardedVideoAd.show();
        }
    }

    /**
     * Loads the next rewarded ad as soon as the current one is closed.
     */
    @Override
    public void onRewardedVideoAdClosed() {
        loadRewardedVideoAd();
    }

    /**
     * Rewards are not acted on. This and the other empty callbacks below exist only to complete
     * the listener interface.
     */
    @Override
    public void onRewarded(RewardItem rewardItem) {
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    public void onRewardedVideoAdFailedToLoad(int i) {
    }

    @Override
    public void onRewardedVideoAdLoaded() {
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoCompleted() {
    }

    // check running service or not
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        // Since Android 8.0, getRunningServices returns only the caller's own services, and
        // EasyVpnService is one of them. A false result leaves vpnServerStatus unchanged.
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Side effect: sets vpnServerStatus to true when the service is found running.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                vpnServerStatus = true;
                return true;
            }
        }
        return false;
    }


    // vpn notification
    public void createNotify() {

        // CLEAR_TOP combined with SINGLE_TOP makes a tap on the notification return to the
        // existing MainActivity instead of stacking a new one. The flags are separate bits, so
        // adding them is the same as combining them with a bitwise or.
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("NotificationMessage","I am from Notification");
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setAction(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, 0);

        // The notification text is the stored tunnel IP.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, default_notification_channel_id)
                .setSmallIcon(R.drawable.vpn_logo).setContentTitle(getTitle())
                .setContentText(preferences.gettunnel_ip())
                .setContentIntent(pIntent);
        // using the same tag and Id causes the new notification to replace an existing one

        NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O onward a notification needs a channel. Creating it again with the same id
        // is allowed, and IMPORTANCE_LOW posts it without sound.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "NOTIFICATION_CHANNEL_NAME", importance);
            builder.setChannelId(NOTIFICATION_CHANNEL_ID);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
        // Uses the fixed id 1, so each connection replaces the previous notification instead of
        // adding another.
        mNotificationManager.notify(1, builder.build());
    }

    /**
     * Removes the connection notification and, on O and later, its channel. The next createNotify
     * creates the channel again.
     */
    public void deleteNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // the connection notification's fixed id, as in createNotify
        notificationManager.cancel(1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            notificationManager.deleteNotificationChannel(NOTIFICATION_CHANNEL_ID);
        }
    }

    // VPN service Connection
    private ServiceConnection mConnection = new ServiceConnection() {
        // This is called when the connection with the service has been
        // established, giving us the service object we can use to
        // interact with the service.  Because we have bound to a explicit
        // service that we know is running in our own process, we can
        // cast its IBinder to a concrete class and directly access it.

        @Override
        public void onServiceConnected(ComponentName arg0, IBinder service) {
            // Get the Service object and interact with it directly:
            EasyVpnService.LocalBinder binder = (EasyVpnService.LocalBinder) service;
            mService = binder.getInstance();
            // Hands the service the handler created in onCreate, so its connect and disconnect
            // messages reach handleMessage on the main thread.
            mService.setHandler(mHandler);
            System.out.println(" OnServiceConnected  1>>  ");
        }

        // This is called when the connection with the service has been
        // unexpectedly disconnected -- that is, its process crashed.
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // mIsBound stays true here, so doUnbindService will still unbind this connection
            // later.
            mService = null;
        }
    };

    /**
     * Guards unbindService. Unbinding a connection that is not bound throws
     * IllegalArgumentException.
     */
    private boolean mIsBound;

    /**
     * mIsBound is set right after bindService is called, before onServiceConnected has run and
     * regardless of whether the bind succeeds.
     */
    private void doBindService() {
        // Establish a connection with the service.  We use an explicit
        // class name because we want a specific service implementation that
        // we know will be running in our own process (and thus won't be
        // supporting component replacement by other applications).
        System.out.println(" Establish a connection with the service.  We use an explicit 32" );
        bindService(new Intent(MainActivity.this, EasyVpnService.class), mConnection, Context.BIND_AUTO_CREATE);

        mIsBound = true;
    }

    /**
     * Safe to call more than once, because only the first call after a bind reaches unbindService.
     */
    private void doUnbindService() {
        if (mIsBound) {
            System.out.println(" Establish a connection with the service.  We use an explicit 43" );
            unbindService(mConnection);
            mIsBound = false;
        }
    }

    /**
     * Cancelling the shared Timer drops every scheduled task, including a pending ConnectTimer or
     * ButtonConnectTimer. A cancelled Timer cannot take new tasks.
     */
    protected void onDestroy() {
        rewardedVideoAd.destroy(this);
        timer.cancel();
        if (timeCountDownTimer != null) {
            timeCountDownTimer.cancel();
        }
        doUnbindService();
        super.onDestroy();
    }


    /**
     * requestCode is not checked. This runs after the VPN consent dialog, and it is also called
     * directly from vpnConnectedResponse and onCreate.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A connect attempt's ConnectTimer starts once the VPN consent is answered, so the time
        // spent in that dialog does not count.
        if (connectTimer != null) {
            timer.schedule(connectTimer, 2000);
            // A TimerTask can only be scheduled once, so the field is cleared. A later call then
            // cannot schedule the same task again, which would throw IllegalStateException.
            connectTimer = null;
        }
        // If the user declines consent, nothing starts, but the ConnectTimer above is still
        // scheduled. Two seconds later it reports the failure and resets the button.
        if (resultCode == RESULT_OK) {
            startService(getServiceIntent().setAction(EasyVpnService.ACTION_CONNECT));
            doBindService();
            System.out.println(" Service Start 1");
        }


    }


    /**
     * An explicit intent for EasyVpnService. The ACTION_CONNECT or ACTION_DISCONNECT action set on
     * it chooses what the service does.
     */
    private Intent getServiceIntent() {
        return new Intent(this, EasyVpnService.class);
    }


    /**
     * True while a session is marked connected. handleMessage and onCreate set it, doVpnDisconnect
     * clears it, and the connect branch needs it to be false.
     */
    boolean isTextChanged = false;

    // vpn disconnect
    private void doVpnDisconnect() {
        // Called from handleMessage's disconnect message and from onResume. It reports the logout
        // to the backend, stops the duration timer and resets the button and every session flag.
        System.out.println("VPN is disconnected ");
        txt_connect_status.setText("DISCONNECTED");
        if (timeCountDownTimer != null) {
            timeCountDownTimer.cancel();
        }
        uuid = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        if (preferences.getMain_tunnel_ip() != null && preferences.getMain_tunnel_port() != 0) {
            // Reports the session end with status 1, using the server id from the last connect or
            // selection.
            vpnCommunicator.vpnDetailsLog(acctype,mnc, mcc,serverid,preferences.getMain_tunnel_ip(),preferences.getMain_tunnel_port(),preferences.getMain_path(),uuid,1);
         }
        System.out.println(" URL is >>>>>>>  logout 2 " + logoutStatus);
        // Both callers run on the UI thread, where runOnUiThread runs the block straight away. The
        // flags are therefore already reset when this method returns.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                btnConnect.setText("Connect");
                btnConnect.setBackgroundResource(R.drawable.round_button);
                isTextChanged = false;
                vpnServerStatus = false;
                response_server_list = false;
                logoutStatus=0; // logoutStatus again change normal position after vpn disconnect
                System.out.println(" Logout Status  " + logoutStatus);
            }
        });
    }

    /**
     * Saves the menu so that handleMessage and changeIcon can set the server flag icon.
     * menu_flag_set stays null until this method runs.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu_flag_set = menu;
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle handles the home button first. Any other item falls through to the
        // check below.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        } else {
            int id = item.getItemId();
            item_list = item;
            // Opens the server picker. The choice comes back through onServerSelect, and onResume
            // acts on it.
            if (id == R.id.serverList) {
                Intent in = new Intent(MainActivity.this, ServerList.class);
                startActivity(in);
            }
        }
        return true;
    }

    /**
     * Converts a count of seconds into hours:minutes:seconds, padding each part to two digits.
     * Hours wrap at 24. Examples: 3725 gives "01:02:05", and 90000 (25 hours) gives "01:00:00".
     */
    public String formatTime(long time) {
        String minuteOutput = null;
        try {
            long minutes = time / 60;
            long hours = time / 3600;
            long days = time / 86400;

            long seconds = time % 60;
            minutes = minutes % 60;
            hours = hours % 24;
            days = days % 30;

            String secondsD = String.valueOf(seconds);
            String minutesD = String.valueOf(minutes);
            String hoursD = String.valueOf(hours);
            String daysD = String.valueOf(days);

            if (seconds < 10)
                secondsD = "0" + seconds;
            if (minutes < 10)
                minutesD = "0" + minutes;
            if (hours < 10)
                hoursD = "0" + hours;
            if (days < 10)
                daysD = "0" + days;
            // The result has three parts. The days value worked out above does not appear in it.
            minuteOutput = hoursD + ":" + minutesD + ":" + secondsD;
        }catch (Exception e){
            e.printStackTrace();
            // The fallback has two parts, unlike the three-part normal result.
            minuteOutput = "00:00";
        }
        return minuteOutput;
    }

    /**
     * A one-shot timeout. It checks vpnServerStatus on the timer thread and does the UI reset on
     * the main thread.
     */
    class ConnectTimer extends TimerTask {
        @Override
        public void run() {
            if (!vpnServerStatus) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        txt_connect_status.setText("Connection failed Choose another server ");
                        doUnbindService();
                        // Wipes the stored tunnel address; the next connect attempt gets a new one
                        // from the backend.
                        preferences.clear();
                        System.out.println(" Failed to connected Server  ");
                        btnConnect.setBackgroundResource(R.drawable.round_button);
                        btnConnect.setText("Connect");
                    }
                });
            }


        }
    }


    // VPN check timer
    class VPNCheckTimer extends TimerTask {
        @Override
        public void run() {
            System.out.println(" Timer Called ");
            if (vpnServerStatus) {
                System.out.println(" Timer called up >>>>> 1");
                checkVPN();
            } else {
                System.out.println(" Timer called up >>>>> 3");
                // TimerTask.cancel stops only this task. The shared timer keeps running the other
                // tasks.
                VPNCheckTimer.this.cancel();
            }

        }
    }

    // Main tunnel Timer
    class MainTunnelTimer extends TimerTask {
        @Override
        public void run() {
            System.out.println(" Timer Called ");
            // Each run requests the main tunnel again until tunnelResponse(true) sets the flag.
            // The next run then cancels this task.
            if (!tunnel_response) {
                System.out.println(" Timer called up >>>>> 1");
                vpnCommunicator.getMainTunnel();
            } else {
                System.out.println(" Timer called up >>>>> 3");
                MainTunnelTimer.this.cancel();
            }

        }
    }

    // Button timer connect
    class ButtonConnectTimer extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    vpnCommunicator.requestQueueCancel();
                    btnConnect.setText("Connect");
                    txt_connect_status.setText("Connection failed choose another server ");
                    doUnbindService();
                    btnConnect.setBackgroundResource(R.drawable.round_button);
                    System.out.println(" Connection stop call ");
                }
            });
        }
    }

    /**
     * msg.what holds string resource ids that act as message codes. The method always returns
     * true, so the message counts as handled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        System.out.println("On handle Message ");
        if (msg.what == R.string.disconnect) {
            doVpnDisconnect();
            // The notification is removed only when the notification preference is on, matching
            // the condition that creates it on connect.
            if (preferences.getNotification_check()) {
                deleteNotification();
                System.out.print(" Notification Status from VPN 1"+preferences.getNotification_check());
            }
        } else if (msg.what == R.string.connect) {
            System.out.println(" Server is conneced here >>>");
            // Stops any earlier duration timer, so two timers never write to the duration label at
            // once.
            if (timeCountDownTimer != null) {
                timeCountDownTimer.cancel();
            }
            btnConnect.setText(R.string.connected);
            btnConnect.setBackgroundResource(R.drawable.round_button3);
            // Once this is set, a pending ConnectTimer that fires later does nothing.
            vpnServerStatus = true;
            isTextChanged = true;
            txt_connect_status.setText("VPN CONNECTED ");
            view.setVisibility(View.VISIBLE);
            if (preferences.getNotification_check()) {
                createNotify();
                System.out.print(" Notification Status from VPN 1"+preferences.getNotification_check());
            }else {
                System.out.print(" Notification Status from VPN 2"+preferences.getNotification_check());
            }
            // The flag is put on the first menu item, so onCreateOptionsMenu must have run before
            // a connect message arrives.
            String flag_code = "flag_" + preferences.getCountry_code().toLowerCase(Locale.ROOT);
            menu_flag_set.getItem(0).setIcon(ContextCompat.getDrawable(this, getApplicationContext().getResources().getIdentifier(flag_code, "drawable", getPackageName())));
            text_server_name.setText("Server IP");
            txt_server_name.setText(preferences.gettunnel_ip());

            ConnectivityManager cm =
                    (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                if (networkInfo != null) {
                    // With an active network the duration timer is started too
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        System.out.print(" WIFI Network state here ");
                        if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                            // The duration timer starts only when the active network is connected.
                            // With no active network, no timer runs.
                            long countUp = System.currentTimeMillis();
                            final Calendar c = Calendar.getInstance();
                            c.setTimeInMillis(countUp);

                            // The countdown length is the current time in epoch milliseconds, so
                            // it does not finish during any realistic session. Only the tick count
                            // matters.
                            timeCountDownTimer = new CountDownTimer(countUp, 1000) {

                                int count = 0;

                                public void onTick(long millisUntilFinished) {

                                    text_duration.setText("Duration");
                                    // The first tick comes as soon as the timer starts, so the
                                    // label shows 00:00:00 first. After 65 ticks it shows
                                    // 00:01:05.
                                    duration.setText(formatTime(count++));
                                }

                                public void onFinish() {
                                    duration.setText("00:00:00");
                                }
                            }.start();

                        }
                    } else {
                        System.out.print(" Mobile Network state here ");
                        if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                            long countUp = System.currentTimeMillis();
                            final Calendar c = Calendar.getInstance();
                            c.setTimeInMillis(countUp);
                            timeCountDownTimer = new CountDownTimer(countUp, 1000) {

                                int count = 0;

                                public void onTick(long millisUntilFinished) {

                                    text_duration.setText("Duration");
                                    duration.setText(formatTime(count++));
                                }

                                public void onFinish() {
                                    duration.setText("00:00:00");
                                }
                            }.start();
                        }
                    }
                }
            }
            System.out.print(" Connection time calculation 2");

            String country_code = preferences.getCountry_code().toLowerCase(Locale.ROOT);
            System.out.println(" Country code " + country_code);

            // A blank server number is treated as 0. With 0 only the country name is shown. With 3
            // the label becomes the name followed by "   (Server 3)".
            String server_number = preferences.getCountry_server_number().trim();
            // Flag image set here
            int s_no = 0;
            if (!server_number.equals("")) {
                s_no = Integer.parseInt(server_number);
            }
            if (s_no == 0) {
                flag_imageView.setImageResource(getApplicationContext().getResources().getIdentifier(flag_code, "drawable", getPackageName()));
                list_country.setText(preferences.getCountry_name());
            } else {
                flag_imageView.setImageResource(getApplicationContext().getResources().getIdentifier(flag_code, "drawable", getPackageName()));
                list_country.setText(preferences.getCountry_name() + "   (Server " + preferences.getCountry_server_number() + ")");
            }
            flag_imageView.setVisibility(View.VISIBLE);
            /*
             *  Expired date set from mainActivity
             */
            try {
                /* Getting expire date from preferences */
                String getExpiredDate = preferences.getExpired_date();
                // The days left are worked out from the stored expiry date, and any parse error
                // only leaves the label unchanged.
                System.out.print("Expired date from here " + getExpiredDate);
                /* current date find here */
                java.util.Date date = new java.util.Date();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

                DecimalFormat decimalFormat = new DecimalFormat("###,###");
                String starting_date = sdf.format(date);
                // Formatting and then parsing today's date drops the time of day, so both values
                // fall at midnight and their difference counts whole days.
                java.util.Date starting_date_format = sdf.parse(starting_date);

                java.util.Date current_date = sdf.parse(getExpiredDate);
                System.out.println(" Starting date and expired date  " + starting_date_format.toString() + " " + current_date.toString());

                long currentTime = current_date.getTime();
                long startTime = starting_date_format.getTime();

                // Dividing by 86,400,000 ms turns the difference into days. For example, an expiry
                // ten days ahead gives 864,000,000 ms, which is 10. A past expiry gives a negative
                // number.
                long time_difference = currentTime - startTime;
                System.out.println(" Time diffrence is " + time_difference);
                long days_difference = (time_difference / (1000 * 60 * 60 * 24));
                int diffDays = (int) days_difference;
                System.out.println(" diffDays diffrence is " + diffDays);
                txt_date.setText("You have  " + diffDays + " days remaining ");

            } catch (Exception e) {
                System.out.println(" Exception from date format " + e.getMessage());
            }

        }
        return true;
    }

    private void radioButtonShow() {

        // Each change saves 0 for UDP or 1 for TCP, both in transport_type and in preferences. Any
        // other checked id changes nothing.
        radioTransport.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                radioTransportType = group.findViewById(checkedId);

                int checkedRadioId = radioTransport.getCheckedRadioButtonId();

                if (checkedRadioId == R.id.radioUdp) {

                    transport_type = 0;
                    preferences.setProtocol(transport_type);

                } else if (checkedRadioId == R.id.radioTcp) {

                    transport_type = 1;
                    preferences.setProtocol(transport_type);
                }
            }
        });

    }

    /**
     * Called when the backend accepts the connect request. VpnService.prepare returns a consent
     * intent when the user has not yet approved this app, and null once approval exists.
     */
    @Override
    public void vpnConnectedResponse() {
        // start vpn
        Intent intent = VpnService.prepare(MainActivity.this);
        txt_connect_status.setText("Preparing connect with vpn server  ");
        // Fires once 2000 ms after onActivityResult. If vpnServerStatus is still false by then, it
        // unbinds, clears the stored tunnel address and resets the button.
        connectTimer = new ConnectTimer();
        // Without a consent intent, the consent step is skipped by calling onActivityResult
        // directly with RESULT_OK.
        if (intent != null) {
            System.out.print(" Vpn connected Status is ");
            startActivityForResult(intent, 0);
        } else {
            onActivityResult(0, RESULT_OK, null);
            System.out.print(" Vpn connected Status is 1");
        }
    }

    /**
     * This and the next three failure callbacks reset the button to "Connect" and leave
     * isTextChanged false, so the next click tries to connect again.
     */
    @Override
    public void expiredDateResponse() {
        txt_connect_status.setText(" Username password or pin is  expired   ");
        btnConnect.setText("Connect");
        btnConnect.setBackgroundResource(R.drawable.round_button);
    }

    @Override
    public void deviceIdNotMatchResponse() {
        txt_connect_status.setText(" Device id not match   ");
        btnConnect.setText("Connect");
        btnConnect.setBackgroundResource(R.drawable.round_button);
    }

    @Override
    public void userIdDeviceIdNotMatchResponse() {
        txt_connect_status.setText(" Device id not match  1 ");
        btnConnect.setText("Connect");
        btnConnect.setBackgroundResource(R.drawable.round_button);
    }

    @Override
    public void logOutResponse(int logout_status) {
            // Only stores the status. The click handler connects only while logoutStatus is 0.
            logoutStatus = logout_status;
    }

    @Override
    public void authenticateFailedResponse() {
        txt_connect_status.setText("Authentication failed  Username password Or pin not match  ");
        btnConnect.setText("Connect");
        btnConnect.setBackgroundResource(R.drawable.round_button);
    }

    @Override
    public void countryList(String countryListResponse) {
        // Stores the raw country list reply. This class does not parse it.
        responseValue = countryListResponse;
    }

    @Override
    public void tunnelResponse(Boolean response) {
        // MainTunnelTimer sees this flag on its next run and cancels itself.
        tunnel_response = response;
    }

    @Override
    public void countryListResponse(Boolean responseStatus) {
        country_response = responseStatus;
    }

    @Override
    public void onBackPressed() {
        // Sends the task to the background instead of finishing the activity, so the timers, the
        // binding and the session flags stay alive.
        moveTaskToBack(true);

    }

    /**
     * Saves the chosen server and country. clicked becomes response_server_list, which onResume
     * reads to reconnect with this server.
     */
    @Override
    public void onServerSelect(String server_id, String country_code, boolean clicked) {
        preferences.setServer_id(server_id);
        serverid = server_id;
        preferences.setCountry_code(country_code);
        this.country_code = country_code;
        response_server_list = clicked;
        System.out.print(" Selected server Status from server list Activity " + serverid + country_code + " " + clicked);
    }

    /**
     * Shows a spinner that cannot be cancelled. A worker thread closes it after nine seconds, and
     * if that thread is interrupted it only stops waiting early.
     */
    public void progressDialog(){
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setTitle("ProgressDialog");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        // Set after show(), but before any back press can reach the dialog, so the back button
        // cannot close it.
        progressDialog.setCancelable(false);
        new Thread(new Runnable() {
            @Override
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
