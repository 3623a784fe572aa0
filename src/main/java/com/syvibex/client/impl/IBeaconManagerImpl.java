package com.syvibex.client.impl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.welbezo.service.logging.Log;
import com.syvibex.Beacon;
import com.syvibex.Region;
import com.syvibex.client.BleNotAvailableException;
import com.syvibex.client.IBeaconManager;
import com.syvibex.client.MonitorListener;
import com.syvibex.client.RangeListener;
import com.syvibex.provider.IBeaconContract;
import com.syvibex.service.BeaconScannerService;
import com.syvibex.utils.ServiceUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Client-side Class that manages ranging and monitoring of Beacons
 */
public class IBeaconManagerImpl implements IBeaconManager {

    /**
     * Reference to itself
     */
    private static IBeaconManagerImpl sInstance;


    /**
     * Contexts of the clients bound to the scanner.
     */
    private List<Context> mClients = new ArrayList<>();
    /**
     * Background scan interval sent to the scanner service
     */
    private long mBackgroundBetweenScanPeriod = ServiceUtils.DEFAULT_BACKGROUND_BETWEEN_SCAN_PERIOD;

    /**
     * Listener for identifying detected beacons in a region
     */
    private HashMap<Context, RangeListener> mRangeListeners
            = new HashMap<Context, RangeListener>();

    /**
     * Listener for identifying when the mDevice, running the Scanner enters
     * or exit a region
     */
    private List<MonitorListener> mMonitorListeners
            = new ArrayList<MonitorListener>();
    private ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    /**
     * The periodic heart beat, scheduled on the first connection only.
     */
    private ScheduledFuture<?> heartBeatTask;
    private long heartBeatTimestampResponse;
    /**
     * The value -1 marks that no heart beat request has been sent on the current connection yet.
     */
    private long heartBeatTimestampRequest = -1;

    /**
     * Runnable used in a single thread scheduler executor to periodically send heart beat messages
     * from the client to the service to verify whether it's still alive.
     */
    private Runnable heartBeat = new Runnable() {
        @Override
        public void run() {
            boolean isScannerAlive = true;

            Log.i("ClientScanner", "Run heart beat. Heartbeat request = " + heartBeatTimestampRequest + " -- Heartbeat response " + heartBeatTimestampResponse, mContext);

            // A value of -1 means no request has been sent yet, so the first run counts as alive
            // and only sends a request.
            if (heartBeatTimestampRequest == -1) {
                isScannerAlive = true;
            } else if (heartBeatTimestampRequest == heartBeatTimestampResponse) {
                isScannerAlive = true;
                Log.i("ClientScanner", "Heart beat successful. Scanner alive.", mContext);

            } else {
                Log.e("ClientScanner", "Heart beat unsuccessful. Scanner dead. Rebind.", mContext);
                isScannerAlive = false;
                // Rebinding with rebind set forces the full bind path even though the application
                // context is already in mClients. No new request is sent on this run, so the old
                // timestamp stays unanswered and every later run rebinds again until the service
                // connects again.
                bind(mContext, true);

            }

            if (isScannerAlive) {
                if (mService != null) {
                    Date date = new Date();
                    // The send time in milliseconds serves as the request id that the response
                    // must echo.
                    heartBeatTimestampRequest = date.getTime();
                    Bundle bundle = new Bundle();
                    Log.i("ClientScanner", "Heart beat request sent. Timestamp " + heartBeatTimestampRequest, mContext);
                    bundle.putString("app_package_name_extra", getContext().getPackageName());
                    bundle.putLong("extra_heart_beat_timestamp", heartBeatTimestampRequest);
                    Message msg = Message.obtain(null, ServiceUtils.MSG_HEART_BEAT_REQUEST,
                            bundle);
                    // replyTo routes the service's answers to IncomingHandler.
                    msg.replyTo = mMessenger;
                    try {
                        mService.send(msg);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    };
    /**
     * Application context
     */
    private Context mContext;
    /**
     * Receives the replies of the scanner service
     */
    private final Messenger mMessenger;
    /**
     * Service messenger used to send data to the service
     */
    private Messenger mService = null;
    /**
     * ServiceConnection instance, is called when the connection to the service
     * has successfully established
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Only the first connection builds the messenger and registers. Later callbacks are
            // ignored while mService is set, which is why rebind and a disconnection clear it.
            if (mService == null) {
                mService = new Messenger(service);
                heartBeatTimestampRequest = -1;
                try {
                    android.util.Log.i("SDKFlow", "Client connected to scanner service");
                    Message msg = Message.obtain(null, ServiceUtils.MSG_REGISTER_CLIENT,
                            constructClientCommonBundleWithBackgroundParams());
                    msg.replyTo = mMessenger;
                    mService.send(msg);
                    android.util.Log.i("SDKFlow", "Start heart beat");
                    // The first heart beat runs 10 seconds after the first connection, then every
                    // 30 seconds on the single scheduler thread.
                    if (heartBeatTask == null) {
                        heartBeatTask = scheduler.scheduleAtFixedRate(heartBeat, 10, 30, TimeUnit.SECONDS);
                    }


                } catch (RemoteException e) {
                    // Leaving mService null lets a later connection retry the registration.
                    mService = null;
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mService = null;
        }
    };

    /**
     * Private constructor
     *
     * @param context the context
     */
    private IBeaconManagerImpl(Context context) {
        // The singleton holds only the application context, so no Activity is kept alive by it.
        mContext = context.getApplicationContext();
        // The Handler is created without a Looper argument, so getInstance must first be called on
        // a thread that has a Looper. Replies are handled on that thread.
        mMessenger = new Messenger(new IncomingHandler(this));
        Log.i("SDKFlow", "Client for scanner initialized", mContext);
    }

    /**
     * Returns an instance
     *
     * @param context the app context
     * @return the instance
     */
    public static IBeaconManagerImpl getInstance(Context context) {
        // Only the context passed on the first call is kept. Later arguments are ignored.
        if (sInstance == null) {
            sInstance = new IBeaconManagerImpl(context);
        }
        return sInstance;
    }

    /**
     * Checks whether Bluetooth LE is supported and enabled
     *
     * @return true if the Bluetooth adapter is enabled
     * @throws BleNotAvailableException if the device does not support Bluetooth LE
     */
    @Override
    public boolean isBluetoothAvailable() throws BleNotAvailableException {
        // BluetoothManager and Bluetooth LE exist only from API level 18.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            throw new BleNotAvailableException("Bluetooth LE not supported" +
                    " by this device");
        } else if (!getContext().getPackageManager().
                hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            throw new BleNotAvailableException("Bluetooth LE not supported" +
                    " by this device");
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return false;
        } else {
            final BluetoothManager bluetoothManager =
                    (BluetoothManager) getContext().
                            getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
            // The result is false when Bluetooth LE is supported but Bluetooth is switched off.
            return mBluetoothAdapter.isEnabled();
        }
    }

    /**
     * Bind client to the scanner and bootstraps it if neccessary
     *
     * @param context application context
     * @param rebind  whether to bind again although the client is already bound
     */
    @Override
    public void bind(Context context, boolean rebind) {
        // If the client is not bound, or we perform a rebind

        if (mClients.contains(context) && !rebind) {
            Log.i("ClientScanner", "Client is already bound. No binding needed.", context);
        } else {
            Log.i("ClientScanner", "Client not bound. Or rebind = " + rebind + " binding to context: " + context, context);
            if (!mClients.contains(context)) {
                mClients.add(context);
            }

            String app_package_name = ServiceUtils.getMyServiceRunning(BeaconScannerService.class, getContext());
            Log.i("ClientScanner", "Check scanner found in application " + ServiceUtils.getMyServiceRunning(BeaconScannerService.class, getContext()), context);
            boolean isScannerServiceRunning = (app_package_name != "");
            Log.i("ClientScanner", "The scanner found is in the following state: running " + isScannerServiceRunning, context);

            if (isScannerServiceRunning) {
                Log.i("ClientScanner", "Binding to the existing scanner", context);
                Intent explicitIntent = new Intent();
                Log.i("ClientScanner", " Package name :" + ServiceUtils.getMyServiceRunning(BeaconScannerService.class, context), context);
                // The explicit component name binds to the scanner hosted by the package found
                // running, which may be another application, so several apps share one scanner.
                explicitIntent.setClassName(ServiceUtils.getMyServiceRunning(BeaconScannerService.class, context), "com.syvibex.service.BeaconScannerService");

                context.bindService(explicitIntent,
                        mServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                Log.i("ClientScanner", "Setup own scanner and bind to it.", context);

                // This app's scanner component is enabled at runtime before it is started.
                // DONT_KILL_APP keeps the process alive when the setting changes.
                context.getApplicationContext().getPackageManager().setComponentEnabledSetting(
                        new ComponentName(context, BeaconScannerService.class),
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP);
                // Starting the service before binding keeps it running after all clients unbind,
                // as a started service outlives its bindings.
                context.startService(new Intent(context, BeaconScannerService.class));

                context.bindService(new Intent(context, BeaconScannerService.class),
                        mServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    @Override
    public void toForeground(Context context) {
        Log.v("ClientScanner", "Client " + context.getPackageName() + " moved to foreground.", context);
        if (mService != null) {
            Message msg = Message.obtain(null, ServiceUtils.MSG_TO_FOREGROUND,
                    constructClientCommonBundle(context));
            msg.replyTo = mMessenger;
            try {
                mService.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
                // On any send failure the connection is rebuilt for this context.
                rebind(context);
            } catch (Exception e) {
                e.printStackTrace();
                rebind(context);
            }
        }

    }

    private void rebind(Context context) {
        // Clearing mService lets the next onServiceConnected install the new messenger and
        // register again. Removing the context makes bind(context, false) take the binding path.
        mService = null;
        mClients.remove(context);
        bind(context, false);
    }

    @Override
    public void toBackground(Context context) {
        Log.v("ClientScanner", "Client " + context.getPackageName() + " moved to background.", context);
        if (mService != null) {
            Message msg = Message.obtain(null, ServiceUtils.MSG_TO_BACKGROUND,
                    constructClientCommonBundle(context));
            msg.replyTo = mMessenger;
            try {
                mService.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
                rebind(context);
            } catch (Exception e) {
                e.printStackTrace();
                rebind(context);
            }
        }

    }

    @Override
    public void unBind(Context context) {

        if (mClients.contains(context)) {
            Log.v("ClientScanner", "Unbinding client: " + context + ".", context);
            if (mService != null) {
                // Sent before unbindService while the messenger is still usable.
                Message msg = Message.obtain(null, ServiceUtils.MSG_UNREGISTER_CLIENT,
                        constructClientCommonBundleWithBackgroundParams());
                msg.replyTo = mMessenger;
                try {
                    mService.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            context.unbindService(mServiceConnection);
            mClients.remove(context);
            // The connection is shared by all bound contexts, so the messenger is dropped only
            // when the last one unbinds.
            if (mClients.size() == 0) {
                mService = null;
            }
        } else {
            Log.v("ClientScanner", "Client not bound. Nothing to unbind.", context);
        }
    }

    /**
     * Starts ranging beacons inside the specified <code>region</code> by
     * registering the region with the scanner's content provider
     *
     * @param region the region to look for beacons
     */
    @Override
    public void startRangingBeaconsInRegion(Region region) {
        if (region != null) {
            // Regions are passed to the scanner through its content provider, not by message.
            insert(IBeaconContract.Regions.MODE_RANGE, region);

        }
    }

    /**
     * Stops ranging state
     *
     * @param region the region to stop ranging
     */
    @Override
    public void stopRangingBeaconsInRegion(Region region) {
        if (region != null) {
            // The delete matches on package name and unique id only, not on mode. Stopping ranging
            // therefore also removes a monitoring entry with the same unique id, and the reverse.
            delete(region);

        }
    }

    /**
     * Executes monitor state
     *
     * @param region the region to monitor
     */
    @Override
    public void startMonitoringBeaconsInRegion(Region region) {
        if (region != null) {
            insert(IBeaconContract.Regions.MODE_MONITOR, region);
        }
    }


    @Override
    public void setBackgroundBetweenScanPeriod(long period) {
        // The period is stored even when not connected. It then reaches the service in the
        // registration bundle on connect.
        mBackgroundBetweenScanPeriod = period;
        if (mService != null) {
            Message msg = Message.obtain(null, ServiceUtils.MSG_SET_BACKGROUND_BETWEEN_SCAN_PERIOD,
                    constructClientCommonBundleWithBackgroundParams());
            msg.replyTo = mMessenger;
            try {
                mService.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops monitor state
     *
     * @param region the region to stop monitoring
     */
    @Override
    public void stopMonitoringBeaconsInRegion(Region region) {
        if (region != null) {
            delete(region);
        }
    }

    /**
     * Adds a RangeListener for the given context, unless one is already registered
     *
     * @param context  the client context
     * @param listener the ranging callback
     */
    @Override
    public void addRangeListener(Context context, RangeListener listener) {
        if (listener != null && context != null &&
                !getRangeListeners().containsKey(context)) {
            getRangeListeners().put(context, listener);
        }
    }

    /**
     * Removes a RangeListener
     *
     * @param context the context whose listener is removed
     */
    @Override
    public void removeRangeListener(Context context) {
        getRangeListeners().remove(context);
    }


    /**
     * Adds a MonitorListener which handles monitoring events
     *
     * @param listener the callback
     */
    @Override
    public void addMonitorListener(MonitorListener listener) {
        if (listener != null) {
            // Duplicates are not filtered, so a listener added twice is called twice per event.
            getMonitorListeners().add(listener);
        }
    }

    /**
     * Removes a MonitorListener
     *
     * @param listener the callback to remove
     */
    @Override
    public void removeMonitorListener(MonitorListener listener) {
        getMonitorListeners().remove(listener);
    }

    /**
     * Gets the regions monitored by this application
     *
     * @return the monitored regions
     */
    @Override
    public List<Region> getMonitoredRegions() {
        Cursor cursor = getRegions(IBeaconContract.Regions.MODE_MONITOR);
        return getRegionsFromCursor(cursor);
    }

    @Override
    public List<Region> getRangedRegions() {
        Cursor cursor = getRegions(IBeaconContract.Regions.MODE_RANGE);
        return getRegionsFromCursor(cursor);
    }


    /**
     * Construct a bundle to pass to the scanner service
     *
     * @param context the client context
     * @return the bundle
     */
    private Bundle constructClientCommonBundle(Context context) {
        Bundle bundle = new Bundle();
        bundle.putString("app_package_name_extra", getContext().getPackageName());
        return bundle;
    }

    /**
     * Construct the parameters Bundle to pass to the scanner service
     *
     * @return the bundle
     */
    private Bundle constructClientCommonBundleWithBackgroundParams() {
        Bundle bundle = new Bundle();
        bundle.putString("app_package_name_extra", getContext().getPackageName());
        bundle.putLong("extra_background_between_scan_period", mBackgroundBetweenScanPeriod);
        return bundle;
    }

    /**
     * Gets the range listeners
     *
     * @return the range listeners
     */
    public HashMap<Context, RangeListener> getRangeListeners() {
        return mRangeListeners;
    }

    /**
     * Gets the monitor listeners
     *
     * @return the monitor listeners
     */
    public List<MonitorListener> getMonitorListeners() {
        return mMonitorListeners;
    }

    /**
     * @return the application context
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * This method puts the timestamp of the last scanner response to the heart beat.
     *
     * @param heartBeatTimestamp the timestamp returned by the scanner
     */
    public void setHeartBeatTimestampResponse(long heartBeatTimestamp) {
        this.heartBeatTimestampResponse = heartBeatTimestamp;
    }


    /**
     * @return this application's regions of the given mode, read from the scanner's provider
     */
    private Cursor getRegions(int mode) {

        // The provider authority is the scanner's package name plus ".provider", so reads and
        // writes go to whichever app hosts the scanner.
        final Uri BASE_CONTENT_URI = Uri.parse("content://" +
                ServiceUtils.getScannerPackageName(BeaconScannerService.class, getContext()).concat(".provider"));
        final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("regions").build();
        String selection = IBeaconContract.Regions.COLUMN_PACKAGE_NAME + " = ? AND " +
                IBeaconContract.Regions.COLUMN_MODE + " = ?";
        // Only rows of this application's package and the given mode are returned.
        String[] selectionArgs = {getContext().getPackageName(), String.valueOf(mode)};
        Cursor cursor = getContext().getContentResolver().
                query(CONTENT_URI, null, selection, selectionArgs, null);
        return cursor;
    }

    /**
     * Inserts new Region
     *
     * @param mode   the mode: RANGING or MONITORING
     * @param region the Region to be persist
     */
    private void insert(int mode, Region region) {

        final Uri BASE_CONTENT_URI = Uri.parse("content://" +
                ServiceUtils.getScannerPackageName(BeaconScannerService.class, getContext()).concat(".provider"));
        final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("regions").build();
        ContentValues values = IBeaconContract.Regions.toContentValues(getContext().getPackageName(),
                mode, region);
        getContext().getContentResolver().
                insert(CONTENT_URI, values);
    }

    /**
     * Deletes a region by its unique Id
     *
     * @param region the region to be deleted
     */
    private void delete(Region region) {
        final Uri BASE_CONTENT_URI = Uri.parse("content://" +
                ServiceUtils.getScannerPackageName(BeaconScannerService.class, getContext()).concat(".provider"));
        final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("regions").build();
        String selection = IBeaconContract.Regions.COLUMN_PACKAGE_NAME + " = ? AND "
                + IBeaconContract.Regions.COLUMN_UNIQUE_ID + " = ?";
        String[] selectionArgs = {getContext().getPackageName(), region.getUniqueId()};
        getContext().getContentResolver().
                delete(CONTENT_URI, selection, selectionArgs);
    }

    /**
     * Extracts regions from a cursor
     *
     * @param cursor the cursor, potentially null
     * @return the list of Regions or an empty list if the cursor is empty or null
     */
    private ArrayList<Region> getRegionsFromCursor(Cursor cursor) {
        ArrayList<Region> regions = new ArrayList<Region>();
        if (cursor != null) {
            // The cursor is closed on both the empty and the filled path.
            if (!cursor.moveToFirst()) {
                cursor.close();
            } else {
                do {
                    Region region = IBeaconContract.Regions.from(cursor);
                    regions.add(region);
                } while (cursor.moveToNext());
                cursor.close();
            }
        }
        return regions;
    }

    /**
     * Handler that dispatches the messages of the scanner service to the listeners
     */
    static class IncomingHandler extends Handler {
        /**
         * A weak reference keeps the handler from holding the manager alive.
         */
        private final WeakReference<IBeaconManagerImpl> mIBeaconManager;

        public IncomingHandler(IBeaconManagerImpl iBeaconManager) {
            mIBeaconManager = new WeakReference<IBeaconManagerImpl>(iBeaconManager);
        }

        @Override
        public void handleMessage(Message msg) {

            IBeaconManagerImpl iBeaconManagerClient = mIBeaconManager.get();
            try {

                Bundle bundle = msg.getData();
                // The class loader must be set before unparcelling a Region that was sent from
                // another process.
                bundle.setClassLoader(Region.class.getClassLoader());
                Region region = bundle.getParcelable("extra_region");

                switch (msg.what) {

                    // Ranged beacons reported by the scanner
                    case ServiceUtils.MSG_ON_RANGE_BEACONS:

                        // Beacons in the list need their own class loader to be unparcelled.
                        bundle.setClassLoader(Beacon.class.getClassLoader());
                        ArrayList<Beacon> parcelableBeacons =
                                bundle.getParcelableArrayList("extra_beacons");
                        HashMap<Context, RangeListener> rangeListeners = iBeaconManagerClient.getRangeListeners();
                        for (Iterator<Map.Entry<Context, RangeListener>> it = rangeListeners.entrySet().iterator(); it.hasNext(); ) {
                            final Map.Entry<Context, RangeListener> listenerEntry = it.next();
                            final RangeListener listener = listenerEntry.getValue();
                            // Every registered range listener receives every ranging result,
                            // whatever its context.
                            listener.onBeaconsRangedInRegion(parcelableBeacons, region);
                        }

                        // Returning skips super.handleMessage for the listener messages. Only the
                        // heart beat and unknown codes reach it.
                        return;
                    case ServiceUtils.MSG_ON_ENTER:
                        List<MonitorListener> monitorListeners = iBeaconManagerClient.getMonitorListeners();
                        for (MonitorListener listener : monitorListeners) {
                            listener.onEnterRegion(region);
                        }

                        return;
                    case ServiceUtils.MSG_ON_STATE_DETERMINED:
                        List<MonitorListener> listeners = iBeaconManagerClient.getMonitorListeners();
                        for (MonitorListener listener : listeners) {
                            listener.onDetermineStateForRegion(
                                    bundle.getInt("extra_region_state", 1), region);
                        }

                        return;
                    case ServiceUtils.MSG_ON_EXIT:
                        List<MonitorListener> exitListeners = iBeaconManagerClient.getMonitorListeners();
                        for (MonitorListener listener : exitListeners) {
                            listener.onExitRegion(region);
                        }

                        return;
                    case ServiceUtils.MSG_HEART_BEAT_RESPONSE: {

                        long heartBeatTimestamp = msg.getData().getLong("extra_heart_beat_timestamp");
                        android.util.Log.i("ClientScanner", "Heart beat response received. Heart beat timestamp " + heartBeatTimestamp);
                        // The handler only stores this value. The heart beat runnable compares it
                        // on its next run.
                        iBeaconManagerClient.setHeartBeatTimestampResponse(heartBeatTimestamp);


                        break;
                    }
                    default:
                        break;
                }

                super.handleMessage(msg);
            } catch (ConcurrentModificationException exception) {
                Log.e("ClientScanner", "Concurrent modification exception", exception);
            }
        }
    }

}
