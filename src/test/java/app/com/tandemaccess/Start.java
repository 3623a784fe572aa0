package app.com.tandemaccess;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.com.tandemaccess.Models.Beacon;
import app.com.tandemaccess.Models.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import server.SyncServer;

/**
 * The app's start here, where Robolectric is its host: the sync server stand-in on its data file
 * (-Dsync.data, default stubs/sync-data.json), then the app from its manifest (MyApplication, then
 * MainActivity created, started and resumed, location granted as a user would,
 * Bluetooth as the installer does), the main looper
 * run until the sync has landed, and what the screen shows printed. Not a test: run it with
 * mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        SyncServer server = new SyncServer(18080, SyncServer.load(System.getProperty("sync.data", "stubs/sync-data.json")));
        server.start();
        try {
            // Bluetooth is granted at install, as the installer does for the manifest's normal permissions.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH);
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
            long deadline = System.currentTimeMillis() + 20000;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            while (Beacon.count(Beacon.class) < server.getData().beacons.size() && System.currentTimeMillis() < deadline) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            View bar = activity.getSupportActionBar().getCustomView();
            System.out.println("title:    " + ((TextView) bar.findViewById(R.id.mytext)).getText());
            System.out.println("message:  " + ((TextView) activity.findViewById(R.id.tBeaconMessage)).getText());
            System.out.println("spinner:  " + (activity.findViewById(R.id.loadingProgressBar).getVisibility() == View.VISIBLE ? "shown" : "hidden"));
            System.out.println("beacons:  " + Beacon.count(Beacon.class));
            System.out.println("messages: " + Message.count(Message.class));
        } finally {
            server.stop();
        }
    }
}
