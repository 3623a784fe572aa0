package com.welbezo.junit;

import android.content.Context;

import com.welbezo.rest.WelbeZoApiManager;
import com.welbezo.service.SyviBex;
import com.welbezo.service.location.LocationManager;
import com.syvibex.Beacon;
import com.syvibex.IBeacon;
import com.syvibex.Region;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.Mockito;
import org.mockito.junit.MockitoJUnit;
import org.mockito.junit.MockitoRule;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationManagerTest
{
    @Rule
    public MockitoRule mockito = MockitoJUnit.rule();

    @Mock
    SyviBex mMockSyviBex;
    @Mock
    WelbeZoApiManager mMockWelbeZoApiManager;
    @Mock
    Context mMockContext;
    @Mock
    IBeacon mBeacon53_37592;
    @Mock
    IBeacon mBeacon105_1803;

    @Test
    public void onTwoBeaconsFound_BeaconMapUpdated()
    {
        SyviBex mockSyviBex = mMockSyviBex;

        WelbeZoApiManager mockWelbeZoApiManager = mMockWelbeZoApiManager;

        // The context is the app's, so LocationDb has SharedPreferences for the tracking flag.
        Context appContext = RuntimeEnvironment.getApplication();

        // The other collaborators are Mockito mocks, so unstubbed calls on them return defaults
        // such as null, 0 or false.
        LocationManager locationManager = LocationManager.getInstance(appContext, mockSyviBex, mockWelbeZoApiManager);
        // Sightings are kept only while location tracking is on; this turns it on and empties the map.
        locationManager.restartLocationTracking();

        IBeacon beacon53_37592 = mBeacon53_37592;
        Mockito.when(beacon53_37592.getMajor()).thenReturn(53);
        Mockito.when(beacon53_37592.getMinor()).thenReturn(37592);
        // Proximities differ (near and immediate), so the two beacons are not interchangeable for any
        // proximity-based handling.
        Mockito.when(beacon53_37592.getProximity()).thenReturn(Beacon.PROXIMITY_NEAR);

        IBeacon beacon105_1803 = mBeacon105_1803;
        Mockito.when(beacon105_1803.getMajor()).thenReturn(105);
        Mockito.when(beacon105_1803.getMinor()).thenReturn(1803);
        Mockito.when(beacon105_1803.getProximity()).thenReturn(Beacon.PROXIMITY_IMMEDIATE);

        ArrayList<Beacon> beaconsFound = new ArrayList<>();

        beaconsFound.add(mBeacon105_1803);
        beaconsFound.add(mBeacon53_37592);

        Region range = new Region("20CAE8A0-A9CF-11E3-A5E2-0800200C9A66", "20CAE8A0-A9CF-11E3-A5E2-0800200C9A66", null, null);
        locationManager.onBeaconsFound(beaconsFound, range);

        HashMap<Region, ArrayList<IBeacon>> beaconsMap = locationManager.getBeaconsMap();
        // The lookup uses the same Region instance that was passed to onBeaconsFound, so the key
        // matches even without value equality.
        ArrayList<IBeacon> beaconsInRegion = beaconsMap.get(range);

        // Both beacons are new in the region, so both are kept.
        Assert.assertEquals((long) beaconsInRegion.size(), 2L);

    }

}
