package com.welbezo;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.welbezo.rest.auth.util.AuthData;
import com.welbezo.rest.auth.util.AuthenticationMode;
import com.welbezo.rest.model.WelbeZo;
import com.welbezo.rest.model.account.IBeaconUUID;
import com.welbezo.rest.model.content.Tag;
import com.welbezo.service.SyviBex;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import server.cloud.CloudServer;

/**
 * The SDK's host in tests: the application, the SyviBex service as the manifest declares it (the
 * intents that the SDK starts are delivered to it), the SDK's broadcasts, and the main looper run
 * while the cloud stand-in answers. reset() forgets what a test leaves in the process.
 */
public class SdkHost {
    public static final String UUID = "f7826da6-4fa2-4e98-8024-bc5b71e0893e";

    /** Process-wide singletons of the SDK, each bound to the first test's application. */
    private static final String[] SINGLETONS = {"com.welbezo.WelbeZoManagerDebug", "com.welbezo.service.WelbeZoManagerImpl",
            "com.welbezo.service.core.ServiceDependencyInit", "com.welbezo.rest.WelbeZoApiManager",
            "com.welbezo.service.account.AccountOperations", "com.welbezo.service.analytics.AnalyticsManager",
            "com.welbezo.service.content.ContentDeliverMechanism", "com.welbezo.service.content.ContentManager",
            "com.welbezo.service.location.LocationManager", "com.welbezo.service.logging.LogsManager",
            "com.welbezo.service.monitoring.RegionsMonitor", "com.welbezo.service.receivers.NetworkStateReceiver",
            "com.welbezo.service.bluetooth.BleStackHealth", "com.syvibex.client.impl.IBeaconManagerImpl"};

    public final Application app = RuntimeEnvironment.getApplication();
    public final WelbeZoManager manager = WelbeZoApplication.getWelbeZoManager(app);
    /** Every "<package>.content" broadcast the SDK sent, in order. */
    public final List<Intent> broadcasts = new ArrayList<>();
    public ServiceController<SyviBex> service;
    private int startId;

    public SdkHost() {
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter(app.getPackageName() + ".content"));
    }

    /** Every broadcast of this action that the SDK sends from now on, in order. */
    public List<Intent> capture(String action) {
        final List<Intent> captured = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                captured.add(intent);
            }
        }, new IntentFilter(action));
        return captured;
    }

    /** The broadcasts of one tags_type. */
    public List<Intent> broadcasts(String type) {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : broadcasts)
            if (type.equals(intent.getStringExtra(WelbeZoApplication.PAYLOAD_TYPE)))
                found.add(intent);
        return found;
    }

    /** Points the SDK at the cloud stand-in and signs in with a client the stand-in knows. */
    public void signIn(CloudServer server) throws Exception {
        server.addClient("client-1", "secret-1");
        manager.setAPIEndpoint(server.getUrl());
        manager.setAuthData(auth(AuthenticationMode.CLIENT_SECRET_BASED, "client-1", "secret-1", null));
        waitFor(() -> !server.received("/account").isEmpty());
        idle();
    }

    /** Delivers the started SyviBex intents to the service, creating it on the first one. */
    public void deliver() {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (!SyviBex.class.getName().equals(intent.getComponent().getClassName()))
                continue;
            assertNotNull(app.getPackageManager().resolveService(intent, 0));
            if (service == null)
                service = Robolectric.buildService(SyviBex.class, intent).create();
            service.withIntent(intent).startCommand(0, ++startId);
        }
    }

    public void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            deliver();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    public void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            deliver();
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            if (System.currentTimeMillis() > deadline)
                fail("timed out");
            Thread.sleep(20);
        }
    }

    /**
     * Forgets the SDK's singletons and logging strategy and empties the Realm stand-in's stores
     * (in place: a Realm left open keeps its store).
     */
    public static void reset() throws Exception {
        for (String name : SINGLETONS) {
            Field instance = Class.forName(name).getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Class<?> store = Class.forName("io.realm.RealmStore");
        Field stores = store.getDeclaredField("STORES");
        Field rows = store.getDeclaredField("rows");
        stores.setAccessible(true);
        rows.setAccessible(true);
        for (Object each : ((Map<?, ?>) stores.get(null)).values())
            rows.set(each, new HashMap<>());
        com.welbezo.service.logging.Log.debugFlag = null;
    }

    public static AuthData auth(AuthenticationMode mode, String clientId, String secret, String pin) {
        AuthData auth = new AuthData();
        auth.setAuthenticationMode(mode);
        auth.setClientId(clientId);
        auth.setSecret(secret);
        auth.setDemoToken(pin);
        return auth;
    }

    /** An account beacon of the UUID that uuid() holds, major 100, tagged with the given tags. */
    public static WelbeZo beacon(int id, int minor, String name, Integer... tagIds) {
        WelbeZo beacon = new WelbeZo();
        beacon.id = id;
        beacon.name = name;
        beacon.uuid = UUID;
        beacon.major = 100;
        beacon.minor = minor;
        beacon.tagIds = new ArrayList<>(Arrays.asList(tagIds));
        return beacon;
    }

    public static IBeaconUUID uuid() {
        IBeaconUUID uuid = new IBeaconUUID();
        uuid.id = 1;
        uuid.identifier = UUID;
        return uuid;
    }

    public static Tag tag(int id, String name) {
        Tag tag = new Tag();
        tag.id = id;
        tag.name = name;
        return tag;
    }
}
