/*
 * Restarts the beacon scanner once Bluetooth comes back on, then turns its own receiver component
 * off so later state broadcasts are not delivered until something enables it again. Static helpers
 * switch that component on or off and report whether it was explicitly enabled. Another helper
 * checks that the device has BLE and an enabled adapter.
 */
package com.syvibex.service.receivers;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.welbezo.service.logging.Log;
import com.syvibex.service.BeaconScannerService;

public class BluetoothChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing EXTRA_STATE defaults to STATE_ON, so such a broadcast is treated as Bluetooth
        // being switched on.
        int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON);
        Log.i("Scanner", "Bluetooth state changed receiver called " + bluetoothState, context);
        if(bluetoothState == BluetoothAdapter.STATE_ON) {
            if (!BeaconScannerService.isServiceRunning()) {
                context.startService(new Intent(context, BeaconScannerService.class));
            }
            // The receiver disables itself even when the service was already running;
            // setEnabledBluetoothReceiver(context, true) must be called again to hear the next
            // change.
            setEnabledBluetoothReceiver(context, false);
        }

    }

    public static void setEnabledBluetoothReceiver(Context context, boolean enable) {
        int state = enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;

        ComponentName componentName = new ComponentName(context, BluetoothChangeReceiver.class);
        PackageManager manager = context.getPackageManager();

        // DONT_KILL_APP keeps the app process alive while the component setting changes.
        manager.setComponentEnabledSetting(componentName, state, PackageManager.DONT_KILL_APP);
    }

    public static boolean isBluetoothConnectivityEnabled(Context context) {
        ComponentName componentName = new ComponentName(context, BluetoothChangeReceiver.class);
        PackageManager manager = context.getPackageManager();
        // A component never set through PackageManager reports COMPONENT_ENABLED_STATE_DEFAULT, so
        // this is true only after an explicit enable.
        return manager.getComponentEnabledSetting(componentName) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
    }

    public static boolean isBluetoothEnabled(Context context) {
        //Use this check to determine whether BLE is supported on the device.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return false;

        }
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return false;
        }
        //Initializes a Bluetooth adapter.  For API level 18 and above, get a reference to
        //BluetoothAdapter through BluetoothManager.
        final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
        //Check that Bluetooth is turned on.
        if (mBluetoothAdapter.isEnabled())  {
            return true;
        }
        return false;
    }

}
