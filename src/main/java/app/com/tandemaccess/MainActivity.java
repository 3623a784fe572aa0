/*
 * Drives a beacon-guided route screen: beacons and messages are synced from a server into the
 * local Sugar database, and each ranged iBeacon in immediate proximity is matched by major/minor
 * to a stored beacon whose message is then shown. onResume runs the flow: the location permission
 * check, then the Bluetooth check, then starting and authenticating the beacon SDK, registering
 * the content receiver and scheduling the server sync after 3 seconds. Route state lives in
 * previousBeacon, routeDirection, beaconsForWhichMessageWasDisplayed and beaconBuzzed, and is
 * shared across ranging callbacks. reset() clears that state. contentReceiver, onyxManager and
 * routeDirection are static, so they outlive a single activity instance.
 */
package app.com.tandemaccess;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import app.com.tandemaccess.Models.Beacon;
import app.com.tandemaccess.Models.Message;
import app.com.tandemaccess.Observables.ContentReceiver;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welbezo.WelbeZoApplication;
import com.welbezo.WelbeZoManager;
import com.welbezo.listeners.OnyxBeaconsListener;
import com.welbezo.rest.auth.util.AuthData;
import com.welbezo.rest.auth.util.AuthenticationMode;
import com.syvibex.IBeacon;
import com.orm.SugarContext;

import cz.msebera.android.httpclient.Header;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;
import io.nlopez.smartlocation.location.config.LocationParams;
import io.nlopez.smartlocation.location.providers.LocationGooglePlayServicesProvider;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing the SDK listener is what makes the beacon SDK deliver ranged beacons to
 * didRangeBeaconsInRegion.
 */
public class MainActivity extends AppCompatActivity implements OnyxBeaconsListener {
    private MyApplication myapp;
    /**
     * Null means not registered. onPause unregisters it and sets it to null, and onResume then
     * builds and registers a fresh one.
     */
    public static ContentReceiver contentReceiver;
    /**
     * Assigned in StartOnyxManagerAndAuth. buzzBeacon calls buzz on it without a null check.
     */
    public static WelbeZoManager onyxManager;
    private Button addBeacon;
    private ProgressBar loadingProgressBar;
    private boolean bluetoothEnabled;
    /**
     * Set as soon as the SDK manager starts, so neither onResume nor registerOnyxReceiver starts
     * it a second time.
     */
    private boolean isOnyxManager;
    /**
     * Set when checkForBluetooth runs. onResume calls that check directly only while this is false
     * and the location check has already run.
     */
    private boolean checkForBluetooth;
    /**
     * Set at the start of CheckForLocation, so an activity instance runs the location check from
     * onResume at most once.
     */
    private boolean checkForLocation;
    private boolean locationServicesEnabled;
    private IBeacon currentBeacon;
    private TextView beaconMessageTextView;
    private IBeacon previousBeacon;
    /**
     * Holds the "major/minor" key of the last beacon whose message was shown, for example "12/3".
     * Only one key is kept, so a beacon seen again after a different one shows its message again.
     */
    String beaconsForWhichMessageWasDisplayed = "";
    private TextView tScanning;
    /**
     * Driven by the toolbar switch. While true, SET_DIRECTION picks "locatie" even when there is a
     * previous beacon.
     */
    private boolean onlyInfoMessage;
    private IBeacon minBeacon;
    /**
     * Route value that getMessageByProximity passes as the route column filter. It holds "tur",
     * "retur" or "locatie", or "" after reset, and getMessage may overwrite it.
     */
    private static String routeDirection;
    private static Map<String, Integer> map = new HashMap<String, Integer>();

    /**
     * Stage codes for manageRoute. Its switch handles CHECK_BEACON, SET_DIRECTION and
     * SHOW_MESSAGE, and any other value passes through with no effect.
     */
    private static final int START_ROUTE = 0;

    private static final int BEACON_SCANNING = 1;

    private static final int BEACONS_DETECTED = 2;

    private static final int FIND_CLOSEST_BEACON = 3;

    private static final int CHECK_BEACON = 4;

    private static final int SET_DIRECTION = 5;

    private static final int SHOW_MESSAGE = 6;

    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 1;
    /**
     * Used both as the request code of the BLUETOOTH permission request and of the
     * enable-Bluetooth activity. onRequestPermissionsResult sees it only for the permission
     * request.
     */
    private static final int REQUEST_ENABLE_BT = 2;

    /**
     * Created by StartToListenForLocation and stopped in onDestroy.
     */
    private LocationGooglePlayServicesProvider provider;
    /**
     * "major/minor" of the last beacon that was buzzed, so the same beacon is not buzzed again on
     * repeated matches until another beacon is buzzed or reset clears it.
     */
    private String beaconBuzzed = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs the custom action bar, which holds the title, the refresh button that calls
        // reset and the switch that sets onlyInfoMessage.
        setToolbar();

        setContentView(R.layout.activity_main);
        // Sugar must be initialised before isDatabaseEmpty and any other Beacon or Message query.
        SugarContext.init(getApplicationContext());
        addBeacon = (Button) findViewById(R.id.addBeacon);
        loadingProgressBar = (ProgressBar) findViewById(R.id.loadingProgressBar);
        beaconMessageTextView = (TextView) findViewById(R.id.tBeaconMessage);
        tScanning = (TextView) findViewById(R.id.tScanning);

        Log.d("MainAtSc", "tsc" + tScanning);
        // The spinner stays up until getBeacons() saves the last beacon of a sync, or the sync
        // returns none; the message sync never hides it.
        if(isDatabaseEmpty())
            loadingProgressBar.setVisibility(View.VISIBLE);
        else
            loadingProgressBar.setVisibility(View.GONE);


        // Must be assigned before the location listener runs, because that listener reads and
        // writes myapp.location. Location updates begin only from onResume.
        myapp = ((MyApplication) getApplication());

        initActions();

    }

    protected void onResume() {
        super.onResume();

        // The permission dialog pauses and resumes the activity. On the first resume the location
        // check runs; if permission is already granted it continues to Bluetooth itself, and
        // otherwise onRequestPermissionsResult continues it. The else branch covers a resume where
        // location was checked but Bluetooth was not.
        if(!checkForLocation)
            CheckForLocation();
        else if(!checkForBluetooth)
            checkForBluetooth();
        // bluetoothEnabled can come from a check on an earlier resume. registerOnyxReceiver also
        // creates and registers contentReceiver, so the block below is skipped in that case.
        if(bluetoothEnabled && !isOnyxManager)
            registerOnyxReceiver();


        // This block runs on the first resume and after every onPause, since onPause sets the
        // field to null. It re-registers for the app's content broadcast and restarts scanning if
        // the manager already exists.
        if (contentReceiver == null) {
            contentReceiver = new ContentReceiver(this);
            registerReceiver(contentReceiver, new IntentFilter("app.com.tandemaccess.content"));
            if (onyxManager != null)
                onyxManager.startScan();
        }

        //sync beacons and messages from the server after 3000 msec, if there is a network connection
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Connectivity is tested when the delayed task runs, not at resume time. Each
                // resume queues one more sync, and the Handler was created on the main thread, so
                // the sync starts there.
                if(Functions.hasNetworkConnection(MainActivity.this)) {
                    getBeacons();
                    getMessages();
                }

            }
        }, 3000);

        if (bluetoothEnabled && checkForBluetooth && !checkForLocation) {

        }

    }

    /**
     * Formats the device's current local time as "yyyy-MM-dd HH:mm:ss", the same pattern used
     * below to parse server dates. Both syncs send it as the "updated" parameter.
     */
    public String getCurrentTimeStamp() {
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date now = new Date();
        return sdfDate.format(now);
    }

    public void onPause() {
        super.onPause();

        // Unregistering a receiver twice throws IllegalArgumentException, so the null check plus
        // the reset to null prevents a second unregister.
        if (contentReceiver != null) {
            unregisterReceiver(contentReceiver);
            contentReceiver = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The location updates started by the first resume's check end with the activity.
        if (provider != null)
            provider.stop();
    }

    private void initActions() {
        // The add button opens the MyBeacons screen.
        addBeacon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMyBeacons();
            }
        });


    }

    public void setToolbar() {
        LayoutInflater inflator = getLayoutInflater();
        View v = inflator.inflate(R.layout.ab_layout, null);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT);
        TextView title = (TextView) v.findViewById(R.id.mytext);
        title.setText(getResources().getString(R.string.app_name));
        Button refresh = (Button) v.findViewById(R.id.bRefresh);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset();
            }
        });

        Switch beaconStatus = (Switch) v.findViewById(R.id.beaconStatus);
        beaconStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // With the switch on, SET_DIRECTION uses the "locatie" route for every beacon.
                if (isChecked)
                    onlyInfoMessage = true;
                else
                    onlyInfoMessage = false;
            }
        });
        // DISPLAY_SHOW_CUSTOM swaps the default title for the inflated view passed on the next
        // line.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(v, params);
    }

    private void reset() {
        // Clearing both dedupe keys lets the beacon currently in range show its message and buzz
        // again on the next ranging callback.
        beaconsForWhichMessageWasDisplayed = "";
        // With no previous beacon, the next SET_DIRECTION picks "locatie".
        previousBeacon = null;
        beaconMessageTextView.setText("");
        beaconBuzzed = "";
        routeDirection = "";

    }

    /**
     * Sets isOnyxManager first, then takes the manager from the application context, turns coupons
     * off and API content on, applies client-secret authentication and starts scanning.
     */
    public void StartOnyxManagerAndAuth() {
        Log.d("MainActivity", "StartOnyxManagerAuth");
        isOnyxManager = true;
        Context context = getApplicationContext();
        //setting WelbezoApplication
        onyxManager = (WelbeZoApplication.getWelbeZoManager(context));
        // Coupon redeem feature disabled
        onyxManager.setCouponEnabled(false);
        // Content feature enabled, so content is fetched
        onyxManager.setAPIContentEnabled(true);
        //Authenticating WelbeZo SDK with ClientId and secret
        AuthData authData = new AuthData();
        authData
                .setAuthenticationMode(AuthenticationMode.CLIENT_SECRET_BASED);
        authData.setClientId("YOUR_CLIENT_ID");
        authData.setSecret("YOUR_CLIENT_SECRET");
        onyxManager.setAuthData(authData);

        onyxManager.startScan();
    }

    private void registerOnyxReceiver() {
        //to manage bluethoot
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        // A device with no Bluetooth adapter skips the SDK start and receiver registration
        // entirely.
        if (bt != null) { //daca exista bluetooth pe device

            if (!isOnyxManager)
                StartOnyxManagerAndAuth();

            try {
                // The receiver may already exist from onResume. It is still registered again
                // below.
                if (contentReceiver == null)
                    contentReceiver = new ContentReceiver(this);
            } catch (Exception e) {

            }

            registerReceiver(contentReceiver,
                    new IntentFilter("app.com.tandemaccess.content"));

            // After a fresh start in this call the manager is set, so startScan runs here once
            // more. The else branch starts the manager when the flag was set but the field is
            // null.
            if (onyxManager != null) {
                onyxManager.startScan();
            } else
                StartOnyxManagerAndAuth();
        }
    }

    /**
     * POSTs the app key, plus "updated" when local beacons exist, to the app URL +
     * "getBeaconsSync". Each returned row replaces the local row with the same server id.
     */
    private void getBeacons() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("key", getResources().getString(R.string.app_key));

        List<Beacon> beacons = Beacon.listAll(Beacon.class);
        if (beacons.size() > 0)
            params.put("updated", getCurrentTimeStamp());

        client.post(getResources().getString(R.string.app_url) + "getBeaconsSync", params,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onRetry(int retryNo) {
                        // called when request is retried
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject resultGetBeacon) {

                        Log.d("getBeacons,", "resultGetBeacon is:"
                                + resultGetBeacon);
                        try {
                            // A response is processed when "error" is absent or is anything other
                            // than "1". For example {"error":"0","results":[]} is processed and
                            // {"error":"1"} is ignored.
                            if (!resultGetBeacon.has("error")
                                    || !resultGetBeacon.getString("error")
                                    .equals("1")) {
                                JSONArray results = resultGetBeacon
                                        .getJSONArray("results");

                                // AsyncHttpClient delivers this callback on the thread that made
                                // the request, here the main thread, so the progress bar can be
                                // changed directly.
                                for (int i = 0; i < results.length(); i++) {
                                    JSONObject beacon = results
                                            .getJSONObject(i);
                                    // Integer.valueOf throws NumberFormatException for a
                                    // non-numeric "id" or "order", and only JSONException is
                                    // caught below.
                                    int idBeacon = Integer.valueOf(beacon
                                            .getString("id"));
                                    double latitude = 0, longitude = 0;
                                    // An empty string gives 0. For example "" becomes 0.0 and
                                    // "44.43" becomes 44.43. The same rule applies to longitude,
                                    // minor and major.
                                    if (!beacon.getString("latitude").equals(""))
                                        latitude = Double.valueOf(beacon
                                                .getString("latitude"));
                                    if (!beacon.getString("longitude").equals(""))
                                        longitude = Double.valueOf(beacon
                                                .getString("longitude"));
                                    String nickname = beacon
                                            .getString("nickname");
                                    String address = beacon
                                            .getString("address");
                                    int minor = 0, major = 0;
                                    if (!beacon.getString("minor").equals(""))
                                        minor = Integer.valueOf(beacon
                                                .getString("minor"));
                                    if (!beacon.getString("major").equals(""))
                                        major = Integer.valueOf(beacon
                                                .getString("major"));
                                    String uuid = beacon.getString("uuid");

                                    String dateS = beacon
                                            .getString("registerDate");
                                    // If the server date cannot be parsed, the current time is
                                    // kept, and the same holds for the updated date.
                                    Date registerDate = new Date();

                                    try {
                                        registerDate = new SimpleDateFormat(
                                                "yyyy-MM-dd HH:mm:ss")
                                                .parse(dateS);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }

                                    String dateU = beacon.getString("updated");
                                    Date updatedDate = new Date();

                                    try {
                                        updatedDate = new SimpleDateFormat(
                                                "yyyy-MM-dd HH:mm:ss")
                                                .parse(dateU);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }

                                    int order = Integer.valueOf(beacon
                                            .getString("order"));

                                    // Sugar stores the idBeacon field in the column id_beacon, so
                                    // this selects the local copy of this server row.
                                    List<Beacon> beaconList = Beacon.find(
                                            Beacon.class, "id_beacon = ? ",
                                            String.valueOf(idBeacon));

                                    // Deleting before saving keeps one local row per server id, so
                                    // repeated syncs do not duplicate beacons.
                                    if (beaconList.size() > 0) {
                                        Beacon beaconRecord = Beacon.findById(Beacon.class, beaconList.get(0).getId());
                                        beaconRecord.delete();
                                    }

                                    Beacon dbBeacon = new Beacon(idBeacon,
                                            latitude, longitude, nickname,
                                            address, minor, major, uuid,
                                            registerDate, order, updatedDate);
                                    dbBeacon.save();
                                    // The spinner hides after the last row is saved.
                                    if( i == results.length() - 1 && loadingProgressBar.getVisibility() ==  View.VISIBLE)
                                        loadingProgressBar.setVisibility(View.GONE);
                                }
                                // A sync with no rows has nothing left to wait for.
                                if (results.length() == 0)
                                    loadingProgressBar.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }

                    // Failures change nothing. With an empty database the spinner stays visible
                    // until a later sync succeeds.
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable error, JSONObject errorResponse) {
                    }

                    @Override
                    public void onFailure(final int statusCode,
                                          final Header[] headers, final String file,
                                          final Throwable t) {
                    }


                    @Override
                    public void onStart() {
                    }

                });
    }



    /**
     * Same protocol as getBeacons against "getMessageSync". Each message row is replaced by server
     * id, and getMessageByProximity later filters these rows by beacon, proximity and route.
     */
    private void getMessages() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("key", getResources().getString(R.string.app_key));

        List<Message> message = Message.listAll(Message.class);
        if (message.size() > 0)
            params.put("updated", getCurrentTimeStamp());

        client.post(getResources().getString(R.string.app_url) + "getMessageSync", params,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onRetry(int retryNo) {
                        // called when request is retried
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {

                        Log.d("getMessages,", "response is:" + response);
                        try {
                            // Processed unless "error" is exactly "1", the same rule as the beacon
                            // sync.
                            if (!response.has("error")
                                    || !response.getString("error")
                                    .equals("1")) {
                                JSONArray results = response
                                        .getJSONArray("results");

                                for (int i = 0; i < results.length(); i++) {
                                    JSONObject messageObj = results
                                            .getJSONObject(i);
                                    // "id", "beacon_id" and "moment" must be numeric strings, or
                                    // Integer.valueOf throws NumberFormatException, which is not
                                    // caught here.
                                    int idMessage = Integer.valueOf(messageObj
                                            .getString("id"));
                                    int beaconId = Integer.valueOf(messageObj
                                            .getString("beacon_id"));
                                    String message = messageObj
                                            .getString("message");
                                    int moment = Integer.valueOf(messageObj
                                            .getString("moment"));
                                    String type = messageObj.getString("type");
                                    String proximity = messageObj
                                            .getString("proximity");
                                    String route = messageObj.getString("route");
                                    String dateU = messageObj
                                            .getString("updated");
                                    Date updated = new Date();
                                    try {
                                        updated = new SimpleDateFormat(
                                                "yyyy-MM-dd HH:mm:ss")
                                                .parse(dateU);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }

                                    // Delete-then-save keyed by the id_message column keeps one
                                    // row per server message.
                                    List<Message> messageList = Message.find(
                                            Message.class, "id_message = ? ",
                                            String.valueOf(idMessage));

                                    if (messageList.size() > 0) {
                                        Message messageRecord = Message.findById(Message.class, messageList.get(0).getId());
                                        messageRecord.delete();
                                    }

                                    Message dbMessage = new Message(idMessage,
                                            beaconId, message, moment, type,
                                            proximity, route, updated);
                                    dbMessage.save();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    // A failed message sync leaves the local messages as they were.
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable errorResponse, JSONObject object) {
                    }

                    @Override
                    public void onFailure(final int code,
                                          final Header[] headers, final String data,
                                          final Throwable throwable) {

                    }

                    @Override
                    public void onStart() {
                    }

                });
    }

    @Override
    public void didRangeBeaconsInRegion(List<com.syvibex.Beacon> myList) {

        showNoBeacons(myList.size());

        //parcurg lista de beacons si gasesc pe ala cu proximity 1
        int i = 0;

        for (com.syvibex.Beacon b : myList) {

            if (b instanceof IBeacon) {
                IBeacon iBeacon = (IBeacon) b;
                int proximity = ((IBeacon) b).getProximity();
                // Same "major/minor" key format as beaconsForWhichMessageWasDisplayed, for example
                // major 12 and minor 3 give "12/3".
                String beaconIdentify = ((IBeacon) b).getMajor() + "/" + ((IBeacon) b).getMinor();

                //daca beaconu e in imediata apropiere - cauta mesaje pentru el dar numa atunci cand nu ai deja
                //display pentru el
                if (proximity == com.syvibex.Beacon.PROXIMITY_IMMEDIATE && !beaconsForWhichMessageWasDisplayed.equals(beaconIdentify)) {
                    // From CHECK_BEACON the chain runs SET_DIRECTION and SHOW_MESSAGE
                    // synchronously for this beacon. Proximity 1 is tested here and again in
                    // identifyBeacon.
                    manageRoute(CHECK_BEACON, (IBeacon) b);
                }

                // The counter feeds the log line only.
                i++;
                Log.d("MainActivityBeacons", "beacon size:" + myList.size() + "/maj" + ((IBeacon) b).getMajor() + "/min:" + ((IBeacon) b).getMinor() + "/pr:" + ((IBeacon) b).getProximity() + "/B" + i);

            }
        }

    }



    private void showNoBeacons(int no) {
    }

    private void CheckForLocation() {
        // When permission is missing, the flow stops here and continues in
        // onRequestPermissionsResult. Otherwise location updates start and the Bluetooth check
        // runs at once.
        checkForLocation = true;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            //daca nu are permisiunea, i-o cere
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
        } else {
            StartToListenForLocation();
            locationServicesEnabled = true;

            checkForBluetooth();
        }
    }

    private void checkForBluetooth() {
        // Marks the check as done so onResume does not repeat it.
        checkForBluetooth = true;
        //to manage bluethoot
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (mBluetoothAdapter != null) {

            int permissionCheck = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.BLUETOOTH);

            permissionCheck = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.BLUETOOTH);

            // BLUETOOTH is a normal permission that Android grants at install, so the usual path
            // is the else branch setting bluetoothEnabled.
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                // daca n are permisiunea bluethoot

                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.BLUETOOTH)) {
                    registerOnyxReceiver();
                } else {
                    //cere permiisunea
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH}, REQUEST_ENABLE_BT);
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                }

            } else
                bluetoothEnabled = true;
        } else {

            // A device with no adapter is also marked enabled. registerOnyxReceiver then finds no
            // adapter and does nothing.
            bluetoothEnabled = true;
        }

        // bluetoothEnabled is already true when the permission is granted, so onResume starts Onyx
        // without waiting for the user's answer. Request code 0 is not handled by onRequestPermissionsResult.
        if (mBluetoothAdapter != null) {
            // Device supports Bluetooth
            if (!mBluetoothAdapter.isEnabled()) {
                // Asks the user to switch the radio on when it is off. The answer to this request
                // is not processed in this class.
                Intent turnOn = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(turnOn, 0);
            }

        }
    }

    private void StartToListenForLocation() {
        // My own Location Provider
        provider = new LocationGooglePlayServicesProvider();
        // With settings checking on, the provider can ask the user to enable location settings.
        // NAVIGATION requests high-accuracy, frequent updates.
        provider.setCheckLocationSettings(true);

        SmartLocation smartLocation = new SmartLocation.Builder(this).logging(true).build();

        smartLocation.location(provider)
                .config(LocationParams.NAVIGATION)
                .start(new OnLocationUpdatedListener() {
                    @Override
                    public void onLocationUpdated(Location lastKnownLocation) {
                        if (myapp.location != null) {
                            String lat = String.valueOf(myapp.location.getLatitude());
                            String lng = String.valueOf(myapp.location.getLongitude());
                        }
                        // The first fix is always stored and published. Later fixes are published
                        // only when they move more than 2 metres from the stored one, since
                        // distanceTo returns metres. For example a 1.5 m move is ignored and a 3 m
                        // move is published.
                        if (myapp.location != null) {
                            if (lastKnownLocation.distanceTo(myapp.location) > 2) {
                                myapp.location = lastKnownLocation;
                                myapp.getLocationObservable().setValue(lastKnownLocation);
                            }
                        } else {
                            myapp.location = lastKnownLocation;
                            myapp.getLocationObservable().setValue(lastKnownLocation);
                        }

                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // A cancelled dialog gives empty arrays and counts as denied. Either way the flow goes
            // on to the Bluetooth check.
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    locationServicesEnabled = true;
                    StartToListenForLocation();
                }

                checkForBluetooth();
                return;
            }
            case REQUEST_ENABLE_BT:
                // On grant, the SDK starts immediately rather than waiting for the next onResume.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    bluetoothEnabled = true;
                    registerOnyxReceiver();
                }
                return;
        }
    }

    private void loadMyBeacons() {
        Intent myBeacons = new Intent(MainActivity.this, MyBeacons.class);
        startActivity(myBeacons);
    }

    /**
     * Returns true when either table has no rows. For example, beacons synced but no messages
     * still counts as empty, so the spinner is shown.
     */
    private boolean isDatabaseEmpty() {
        boolean status = false;
        List<Message> messages = Message.listAll(Message.class);
        List<Beacon> beacons = Beacon.listAll(Beacon.class);

        if(messages.size() == 0 || beacons.size() == 0)
            status = true;

        return status;
    }

    /**
     * Runs the stages recursively: CHECK_BEACON leads to SET_DIRECTION, which leads to
     * SHOW_MESSAGE, all for the same beacon within one call.
     */
    private void manageRoute(int stage, IBeacon iBeacon) {
        switch (stage) {
            case CHECK_BEACON:
                int minorCurrentBeacon = iBeacon.getMinor();
                int majorCurrentBeacon = iBeacon.getMajor();
                int proximity = iBeacon.getProximity();
                String idCurrentBeacon = majorCurrentBeacon + "/" + minorCurrentBeacon;

                // Beacons with no local row stop here, so previousBeacon and routeDirection stay
                // unchanged for them.
                if (identifyBeacon(iBeacon) && !beaconsForWhichMessageWasDisplayed.equals(idCurrentBeacon)) {
                    manageRoute(SET_DIRECTION, iBeacon);
                }

                break;
            case SET_DIRECTION:
                // Compares stored order numbers. Previous order 2 and current order 5 give "tur",
                // while 5 then 2 gives "retur". Equal orders leave routeDirection as it was.
                if (previousBeacon != null && !onlyInfoMessage) {
                    if (getBeaconOrderNo(previousBeacon) < getBeaconOrderNo(iBeacon))
                        routeDirection = "tur";
                    else if (getBeaconOrderNo(previousBeacon) > getBeaconOrderNo(iBeacon))
                        routeDirection = "retur";
                } else
                    routeDirection = "locatie";

                manageRoute(SHOW_MESSAGE, iBeacon);
                break;
            case SHOW_MESSAGE:

                getMessage(iBeacon);
                // previousBeacon moves to this beacon even when no message is found, so the next
                // direction is measured from here.
                previousBeacon = iBeacon;

                break;
        }

    }


    /**
     * True only when a local row matches major and minor and the beacon is in immediate proximity.
     */
    private boolean identifyBeacon(IBeacon iBeacon) {
        boolean status = false;

        List<Beacon> beaconList = getBeacon(iBeacon);

        if (beaconList.size() > 0 && iBeacon.getProximity() == com.syvibex.Beacon.PROXIMITY_IMMEDIATE)
            status = true;


        return status;
    }

    /**
     * Order number of the first matching local row, or 0 when no row matches.
     */
    private int getBeaconOrderNo(IBeacon iBeacon) {
        int orderNo = 0;

        List<Beacon> beaconList = getBeacon(iBeacon);

        if (beaconList.size() > 0) {
            Beacon beacon = beaconList.get(0);
            orderNo = beacon.getOrderNo();
        }

        return orderNo;
    }

    /**
     * Tries the current route with "immediate", then with "near". If the route is not "locatie",
     * it then switches routeDirection to "locatie" and tries "immediate" and "near" again. The
     * first hit shows its first message, records the beacon key and buzzes.
     */
    private void getMessage(IBeacon iBeacon) {
        Beacon beacon;
        String proximityS;
        int beaconId;

        List<Beacon> beaconList = getBeacon(iBeacon);

        if (beaconList.size() > 0) {
            beacon = beaconList.get(0);
            beaconId = beacon.getIdBeacon();
        } else
            return;

        // The search starts at "immediate" whatever the measured proximity, because only immediate
        // beacons reach this method.
        proximityS = "immediate";

        List<Message> messageList1 = getMessageByProximity(beaconId,proximityS);

        Log.d("MainActivityMessages", "getMessage with beacId:" + beaconId + "/proxS:" + proximityS + "/routeD:" + routeDirection + "/size:" + messageList1.size());

        if (messageList1.size() > 0) {
            beaconMessageTextView.setText(messageList1.get(0).getMessage());
            // The stored major and minor equal the ranged ones because getBeacon matched on them,
            // so the key matches the one checked in didRangeBeaconsInRegion.
            beaconsForWhichMessageWasDisplayed = beacon.getMajor() + "/" + beacon.getMinor();
            buzzBeacon(iBeacon);
        } else if (messageList1.size() == 0) {
            //poate nu exista pentru proximitatea respectiva(immediate) un mesaj
            //incearca near
            List<Message> messageList = getMessageByProximity(beaconId,"near");

            if (messageList.size() > 0) {
                beaconMessageTextView.setText(messageList.get(0).getMessage());
                beaconsForWhichMessageWasDisplayed = beacon.getMajor() + "/" + beacon.getMinor();
                buzzBeacon(iBeacon);
            } else if (messageList.size() == 0 && !routeDirection.equals("locatie")) {
                //verifica daca avem mesaje pentru ruta locatie
                routeDirection = "locatie";

                List<Message> messageListLoc = getMessageByProximity(beaconId,"immediate");
                if (messageListLoc.size() > 0) {
                    beaconMessageTextView.setText(messageListLoc.get(0).getMessage());
                    beaconsForWhichMessageWasDisplayed = beacon.getMajor() + "/" + beacon.getMinor();
                    buzzBeacon(iBeacon);
                } else {
                    routeDirection = "locatie";
                    List<Message> messageListLoc2 = getMessageByProximity(beaconId,"near");
                    if (messageListLoc2.size() > 0) {
                        beaconMessageTextView.setText(messageListLoc2.get(0).getMessage());
                        beaconsForWhichMessageWasDisplayed = beacon.getMajor() + "/" + beacon.getMinor();
                        buzzBeacon(iBeacon);
                    }
                }

            }
        }
    }

    /**
     * Reads routeDirection at call time, which is why getMessage's reassignment changes its later
     * queries. No ORDER BY is given, so "first" means first in the order the database returns
     * rows.
     */
    private List<Message> getMessageByProximity(int beaconId, String proximityS) {

        return Message.find(Message.class, "id_beacon = ? and proximity=? and route=?", String.valueOf(beaconId), proximityS, routeDirection);
    }

    private List<Beacon> getBeacon(IBeacon iBeacon) {
        // Matches on minor and major only. Rows differing just in uuid all match, and callers use
        // the first one.
        return Beacon.find(Beacon.class, "minor = ? and major = ?", String.valueOf(iBeacon.getMinor()), String.valueOf(iBeacon.getMajor()));
    }

    private void buzzBeacon(IBeacon iBeacon) {

        String beaconId = iBeacon.getMajor() + "/" + iBeacon.getMinor();

        // Compares against the last buzzed key so consecutive matches of the same beacon buzz it
        // once.
        if (!beaconBuzzed.equals(beaconId)) {
            onyxManager.buzz(iBeacon);
            beaconBuzzed = iBeacon.getMajor() + "/" + iBeacon.getMinor();
        }
    }

}
