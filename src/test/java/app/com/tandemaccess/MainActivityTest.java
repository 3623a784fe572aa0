package app.com.tandemaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import app.com.tandemaccess.Models.Beacon;

import com.orm.SugarContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void tearDown() {
        SugarContext.terminate();
    }

    /** A1: the app starts from its manifest with its bar, layout and the spinner for empty tables. */
    @Test
    public void startsWithCustomBarAndSpinnerWhileTablesAreEmpty() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();

        assertTrue(activity.getApplication() instanceof MyApplication);
        View bar = activity.getSupportActionBar().getCustomView();
        assertEquals(activity.getString(R.string.app_name), ((TextView) bar.findViewById(R.id.mytext)).getText().toString());
        assertEquals("Refresh", ((TextView) bar.findViewById(R.id.bRefresh)).getText().toString());
        assertTrue(bar.findViewById(R.id.beaconStatus) instanceof Switch);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loadingProgressBar).getVisibility());
    }

    /** A10: the addBeacon button opens MyBeacons, which lists the stored beacons' nicknames. */
    @Test
    public void myBeaconsListsStoredNicknames() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        new Beacon(1, 45.0, 21.0, "Entrance", "Hall", 1, 100, "uuid", new Date(), 1, new Date()).save();
        new Beacon(2, 45.0, 21.0, "Platform", "Hall", 2, 100, "uuid", new Date(), 2, new Date()).save();

        activity.findViewById(R.id.addBeacon).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyBeacons.class.getName(), started.getComponent().getClassName());

        MyBeacons myBeacons = Robolectric.buildActivity(MyBeacons.class, started).setup().get();
        ListView list = (ListView) myBeacons.findViewById(R.id.myBeaconsList);
        List<Object> nicknames = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            nicknames.add(list.getAdapter().getItem(i));
        assertEquals(2, nicknames.size());
        assertTrue(nicknames.contains("Entrance") && nicknames.contains("Platform"));
    }

    /** A4: with location granted, a fix is published to MyApplication and its observers. */
    @Test
    public void locationFixReachesApplicationAndObservers() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        final List<Object> observed = new ArrayList<>();
        app.getConnectionObserver().addObserver((o, fix) -> observed.add(fix));
        Robolectric.buildActivity(MainActivity.class).create().start().resume();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.75);
        fix.setLongitude(21.21);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(45.75, app.location.getLatitude(), 1e-9);
        assertEquals(1, observed.size());
        assertSame(app.location, observed.get(0));
    }
}
