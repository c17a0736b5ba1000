/*
 * Runs the VPN as an Android VpnService and tears it down or rebuilds it with the screen state.
 * onStartCommand either disconnects or calls connect, which builds an EasyVpnConnection from the
 * tunnel settings in SettingPreferences and runs it on a new thread. When the tunnel interface is
 * established, the listener moves that thread from the connecting slot to the active Connection.
 * Each setter for these two atomic references interrupts or closes whatever it replaces. A screen
 * receiver registered in onCreate tears the tunnel down on screen off and reconnects on screen on,
 * when the sleep setting allows it.
 */
package com.jaltemex.easyvpntwo;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.VpnService;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.util.Pair;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.jaltemex.easyvpntwo.Tunnel.EasyVpnConnection;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class EasyVpnService extends VpnService {

    private static final String TAG = EasyVpnService.class.getSimpleName();

    public static final String ACTION_CONNECT = "com.jaltemex.easyvpn.START";
    public static final String ACTION_DISCONNECT = "com.jaltemex.easyvpn.STOP";
    /**
     * Optional UI handler set through setHandler; it gets R.string.connect or R.string.disconnect
     * as the message code, and while it is null no one is notified.
     */
    private Handler mHandler = null;
    SettingPreferences preferences;
    /**
     * Lets a client bound in the same process reach this service object directly, for example to
     * call setHandler.
     */
    public class LocalBinder extends Binder {
        public EasyVpnService getInstance() {
            return EasyVpnService.this;
        }
    }



    private boolean isBound = false;
    private final IBinder mIBinder = new LocalBinder();
    /**
     * True once a tunnel interface has been established, false after disconnect; screen-on
     * reconnects only while it is true.
     */
    boolean sleep_mode_connection_status=false;
    boolean vpn_service=false;

    @Override
    public void onCreate() {

        context = getApplicationContext();
        mInterstitialAd = new InterstitialAd(EasyVpnService.this.getApplicationContext());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId("ca-app-pub-3940256099942544/1033173712");

        AdRequest adRequest = new AdRequest.Builder().build();

        // Load ads into Interstitial Ads
        mInterstitialAd.loadAd(adRequest);

        // Loading a new request on close keeps an interstitial ready for its next display.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                Log.d("tag", "on closed ad");
            }
        });


        System.out.println("Call  from main activity");
        // Given to every EasyVpnConnection as its configure intent and opens MainActivity;
        // FLAG_UPDATE_CURRENT keeps one PendingIntent for request code 0.
        mConfigureIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        preferences = SettingPreferences.getInstance(context);
        mReceiver = new LockScreenReceiver();
        final IntentFilter theFilter = new IntentFilter();
        theFilter.addAction(Intent.ACTION_SCREEN_ON);
        theFilter.addAction(Intent.ACTION_SCREEN_OFF);
        theFilter.addAction(Intent.ACTION_USER_PRESENT);
        // Screen on/off broadcasts reach only receivers registered at runtime, so the receiver is
        // registered here and unregistered in onDestroy.
        this.registerReceiver(mReceiver, theFilter);
    }


    @Override
    public IBinder onBind(Intent intent) {
        return mIBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent, as after a sticky restart, or any action other than ACTION_DISCONNECT
        // starts a new connection; START_STICKY asks the system to restart the service if it is
        // killed.
        if (intent != null && ACTION_DISCONNECT.equals(intent.getAction())) {
            disconnect();
            return START_NOT_STICKY;

        } else {
            connect();

            System.out.print(" Entering Thread ");
            return START_STICKY;
        }

    }

    public boolean checkVPN() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        System.out.print(" Network VPN 11 gfhhgghhghhhhh " + connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_VPN).isConnectedOrConnecting());
        return connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_VPN).isConnectedOrConnecting();


    }


    @Override
    public void onDestroy() {
        unregisterReceiver(mReceiver);
        disconnect();
        System.out.println("Service Destroy");


    }

    /**
     * Reads the address, port, protocol, HTTP host, username and a comma-separated package list
     * from preferences; "a,b" becomes the list [a, b]. enableSplit is always true and password
     * null. Each call takes the next connection id.
     */
    private void connect() {

        String server_address = preferences.gettunnel_ip();
        String pkg_list=preferences.getPackages();
        System.out.print(" Package list name is  >>>"+pkg_list);
        int server_port = preferences.gettunnel_port();
        int protocol = preferences.getProtocol();
        String hostname = preferences.getHttp_host();
        String username = preferences.getUserName();
        String password = null;
        boolean enableSplit = true;

        List<String> pkgnameList = Arrays.asList(pkg_list.split(","));
        EasyVpnConnection connection=new EasyVpnConnection(this, mNextConnectionId.getAndIncrement(), server_address,
                server_port, protocol, hostname, username, password, enableSplit, pkgnameList);
        startConnection(connection);
        System.out.println(" Service CONNECTING  " + server_address + " port "
                + server_port + " " + username + " " + mNextConnectionId
                + " " + password + " " + enableSplit + " " + pkgnameList);

    }
    /**
     * Registering the new thread before starting it interrupts any earlier thread still
     * connecting, so at most one attempt holds the connecting slot.
     */
    private void startConnection(final EasyVpnConnection connection) {

        final Thread thread = new Thread(connection, "EasyVpnThread");
        setConnectingThread(thread);
        connection.setConfigureIntent(mConfigureIntent);
        connection.setOnEstablishListener(new EasyVpnConnection.OnEstablishListener() {

            public void onEstablish(ParcelFileDescriptor tunInterface) {

                if (mHandler != null) {
                    mHandler.sendEmptyMessage(R.string.connect); //show as Vpn is connected in Main Activity screen
                }

                sleep_mode_connection_status=true;
                Log.e("VPNService", "vpn interface Service established here");
                // compareAndSet clears the connecting slot only if it still holds this thread, so
                // a newer attempt started meanwhile keeps its place; setConnection then shuts down
                // any previous tunnel.
                mConnectingThread.compareAndSet(thread, null);
                setConnection(new Connection(thread, tunInterface));

            }

            @Override
            public void onByteIn(long in) {
                System.out.println(" Byte in " + in);
            }

            @Override
            public void onByteOut(long out) {
                System.out.println(" Byte in " + out);
            }
        });
        System.out.println("Service Started");

        // Started last, after the configure intent and listener are attached, so the connection
        // sees both from its first step.
        thread.start();
    }

    /**
     * Atomically swaps in the new thread and interrupts the one it replaces; passing null just
     * stops the current attempt.
     */
    private void setConnectingThread(final Thread thread) {
        final Thread oldThread = mConnectingThread.getAndSet(thread);
        if (oldThread != null) {

            Log.e("VPNService", "Connection  call on inturrupt");
            oldThread.interrupt();
        }
    }

    /**
     * Atomically replaces the active connection, then interrupts the old thread and closes its
     * tunnel descriptor; a close failure is only logged. Passing null tears down with no
     * replacement.
     */
    private void setConnection(final Connection connection) {
        final Connection oldConnection = mConnection.getAndSet(connection);
        if (oldConnection != null) {
            try {
                Log.e("VPNService", "Connection  call on inturrupt2");
                oldConnection.first.interrupt();
                oldConnection.second.close();
            } catch (final IOException e) {
                Log.e(TAG, "Closing VPN interface", e);
            }
        }
    }

    /**
     * Besides tearing down, it notifies the handler and clears sleep_mode_connection_status, so a
     * later screen-on does not reconnect.
     */
    private void disconnect() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(R.string.disconnect);// show as Vpn is Disconnected in Main Activity screen
        }
        setConnectingThread(null);
        setConnection(null);
        // stop service to remove notification
        stopForeground(true);
        sleep_mode_connection_status=false;
        Log.e("VPNService", " Service Destroy Method call  ");


    }


//    Class for broadcast manager class


    LockScreenReceiver mReceiver;

    // BroadcastReceiver for keeping track of the screen state
    public class LockScreenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ((intent == null) || (intent.getAction() == null)) {
                return;
            }
            // All screen events are ignored unless the sleep option is on; user-present is only
            // logged.
            if (preferences.getSleepCheck()) {

                if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                    Log.e("lock", "Screen On ");
                    if (sleep_mode_connection_status) {
                        service_Resume();
                    }else {
                        System.out.print(" VpN not Connection yet ");
                    }

                } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                    Log.e("lock service", "Screen off ");

                    service_Pause();

                } else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                    Log.e("lock", "Screen unlocked ");

                }}
        }


    }

    public void service_Resume() {

        connect();

        Log.e("VPNStatus", " Service is running after unlock ");

    }

    /**
     * Same teardown as disconnect but with no handler message and sleep_mode_connection_status
     * left true, so the next screen-on calls connect again with fresh settings.
     */
    public void service_Pause() {

        setConnectingThread(null);
        setConnection(null);
        stopForeground(true);

        Log.e("VPNStatus", " Service is off after lock ");
    }

    // for local activity using local binder
    public void setHandler(Handler handler) {
        mHandler = handler;
    }


    /**
     * Starts at 1 and rises on each connect call, so every EasyVpnConnection gets a distinct id.
     */
    private AtomicInteger mNextConnectionId = new AtomicInteger(1);
    /**
     * Both slots change only through getAndSet or compareAndSet, so each replaced thread or tunnel
     * reaches exactly one caller that shuts it down.
     */
    private final AtomicReference<Thread> mConnectingThread = new AtomicReference<>();
    private final AtomicReference<Connection> mConnection = new AtomicReference<>();
    Timer timer;
    private PendingIntent mConfigureIntent;
    Context context;
    //Admob Ad
    private InterstitialAd mInterstitialAd;
    private RewardedVideoAd mRewardedVideoAd;



    @SuppressWarnings("deprecation")
    private void updateForegroundNotification(final int message) {

    }



    /**
     * Pairs the connection thread with its tunnel descriptor; on replacement first is interrupted
     * and second closed.
     */
    private static class Connection extends Pair<Thread, ParcelFileDescriptor> {
        public Connection(Thread thread, ParcelFileDescriptor pfd) {
            super(thread, pfd);
        }
    }


}
