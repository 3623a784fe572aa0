/*
 * Tests BeaconFactory: raw Eddystone temperature values must convert to exact doubles, and parsing
 * a zeroed 30-byte scan record must return null within ten seconds rather than a beacon.
 */
package com.welbezo.junit;

import com.syvibex.BeaconFactory;
import com.syvibex.Eddystone;

import junit.framework.Assert;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BeaconFactoryTest
{
    @Test
    public void onTemperatureConvert()
    {
        // Pairs by index with result; the expectations fit a signed 16-bit 8.8 fixed-point
        // reading, e.g. 384 is 0x0180 = 1.5 and 65280 is 0xFF00 = -256/256 = -1.
        int test[] = { 0, 256, 384, 448, 257, 65280, 65024, 33024,128,32768,32512, 576, 64704 };
        double[] result = { 0, 1, 1.5, 1.75, 1.00390625, -1, -2, -127, 0.5, -128, 127, 2.25, -3.25 };

        for (int i = 0; i < test.length; i++)
        {
            int rawTemp = test[i];

            double res = BeaconFactory.readEddystoneTemp(rawTemp);

            // Compared as boxed Doubles, so equality is exact with no tolerance.
            Assert.assertEquals(Double.valueOf(result[i]), Double.valueOf(res));
        }

    }

    @Test
    public void onEddystoneScanDataOfNoBeacon() throws Exception
    {
        // On a thread of its own, so that a scan that never returns fails the test instead of hanging it.
        FutureTask<Eddystone> scan = new FutureTask<>(() -> BeaconFactory.fromScanDataEddy(new byte[30], -60, null));
        Thread thread = new Thread(scan);
        // Daemon, so a scan still running after the timeout cannot keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
        Assert.assertNull(scan.get(10, TimeUnit.SECONDS));
    }
}
