package com.jaltemex.easyvpntwo;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.ShadowVpnBuilder;
import stubs.StubServers;

import static org.robolectric.Shadows.shadowOf;

/**
 * The part of Android's work that Robolectric leaves to its caller, shared by the start command
 * (AppStart) and the tests: it starts the server replacements, launches the app in a fresh
 * process, builds the activities that intents name, answers the VPN consent as the user would,
 * starts EasyVpnService for the intents the app sends and hands its binder to bindService, and
 * lets the main looper run in step with real time.
 */
public class Host {
    public final Application app = RuntimeEnvironment.getApplication();
    /** Activities on the back stack, the top one last. */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private ActivityController<? extends Activity> resumed;
    /** Intents for outside apps (browser, store, system settings): recorded, not run. */
    public final List<Intent> outsideIntents = new ArrayList<>();
    private final ServiceController<EasyVpnService> service = Robolectric.buildService(EasyVpnService.class);
    private boolean serviceCreated;
    private int startId;
    /** Whether the user answers the VPN consent dialog at once; else the test answers it. */
    public boolean answerConsent = true;

    /** Starts the servers and launches the app from its launcher activity, as a new process. */
    public static Host launch(String deviceId) throws Exception {
        StubServers.start();
        newProcess();
        Host host = new Host();
        Settings.Secure.putString(host.app.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        shadowOf(host.app).setComponentNameAndServiceForBindService(
                new ComponentName(host.app, EasyVpnService.class), host.service.get().onBind(null));
        host.resumed = Robolectric.buildActivity(FlashActivity.class).setup();
        host.stack.add(host.resumed);
        return host;
    }

    /** Robolectric keeps the app's static singletons from test to test; a new process has none. */
    public static void newProcess() throws ReflectiveOperationException {
        for (Class<?> singleton : new Class<?>[] {VpnCommunicator.class, SettingPreferences.class, MyDatabaseHelper.class}) {
            java.lang.reflect.Field instance = singleton.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        ShadowVpnBuilder.last = null;
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Lets the app run for the given real time. */
    public void run(long millis) {
        waitUntil(() -> false, millis);
    }

    /** Lets the app run until the condition holds; false if it did not within the time. */
    public boolean waitUntil(BooleanSupplier condition, long timeoutMillis) {
        long last = System.currentTimeMillis();
        long end = last + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            dispatch();
        }
        return true;
    }

    /** Runs the app until the activity on top is of the given class, and returns it. */
    public <T extends Activity> T waitFor(Class<T> type, long timeoutMillis) {
        if (!waitUntil(() -> type.isInstance(top()), timeoutMillis)) {
            throw new AssertionError("expected " + type.getSimpleName() + " on top, found " + top());
        }
        return type.cast(top());
    }

    private void dispatch() {
        for (ActivityController<? extends Activity> controller : new ArrayList<>(stack)) {
            ShadowActivity activity = shadowOf(controller.get());
            ShadowActivity.IntentForResult forResult = answerConsent ? activity.getNextStartedActivityForResult() : null;
            if (forResult != null && forResult.requestCode >= 0 && forResult.intent.getComponent() == null) {
                // the VPN consent dialog: the user accepts
                activity.receiveResult(forResult.intent, Activity.RESULT_OK, null);
            }
        }
        Intent started;
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            startActivity(started);
        }
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getAction() == null) {
                // Robolectric lists bindService's intent among the started ones; the app's own
                // start intents always carry an action.
                continue;
            }
            if (!serviceCreated) {
                service.create();
                serviceCreated = true;
            }
            service.withIntent(started).startCommand(0, ++startId);
        }
        for (ActivityController<? extends Activity> controller : new ArrayList<>(stack)) {
            if (controller.get().isFinishing()) {
                stack.remove(controller);
                if (controller == resumed) {
                    controller.pause().stop();
                    resumed = null;
                }
                controller.destroy();
            }
        }
        if (resumed == null && !stack.isEmpty()) {
            resumed = stack.get(stack.size() - 1).restart().resume();
        }
    }

    @SuppressWarnings("unchecked")
    private void startActivity(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            outsideIntents.add(intent);
            return;
        }
        if (resumed != null) {
            resumed.pause().stop();
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
            resumed = Robolectric.buildActivity(type, intent).setup();
            stack.add(resumed);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user switches the screen off or on. */
    public void screen(boolean on) {
        app.sendBroadcast(new Intent(on ? Intent.ACTION_SCREEN_ON : Intent.ACTION_SCREEN_OFF));
        run(100);
    }

    /**
     * Sends an ICMP echo request into the newest tun interface, as an app on the device would,
     * and tells whether the echo reply came back through the tunnel within two seconds.
     */
    public boolean ping() throws java.io.IOException, InterruptedException {
        ShadowVpnBuilder.Tun tun = ShadowVpnBuilder.last;
        byte[] request = new byte[28];
        request[0] = 0x45;
        request[3] = 28;
        request[8] = 64;
        request[9] = 1;
        byte[] source = java.net.InetAddress.getByName(tun.addresses.get(0).split("/")[0]).getAddress();
        System.arraycopy(source, 0, request, 12, 4);
        System.arraycopy(new byte[] {10, 8, 0, 1}, 0, request, 16, 4);
        request[20] = 8;
        tun.peer.configureBlocking(false);
        tun.peer.write(java.nio.ByteBuffer.wrap(request));
        java.nio.ByteBuffer reply = java.nio.ByteBuffer.allocate(100);
        for (int i = 0; i < 200; i++) {
            if (tun.peer.read(reply) > 0) {
                return reply.get(20) == 0 && reply.get(16) == source[0] && reply.get(19) == source[3];
            }
            Thread.sleep(10);
        }
        return false;
    }

    /** Ends the process: the service and the activities are destroyed. */
    public void close() {
        if (serviceCreated) {
            service.destroy();
        }
        for (ActivityController<? extends Activity> controller : stack) {
            if (controller == resumed) {
                controller.pause().stop();
            }
            controller.destroy();
        }
        stack.clear();
    }
}
