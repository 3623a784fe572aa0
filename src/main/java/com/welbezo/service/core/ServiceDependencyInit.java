/*
 * Builds and holds one shared set of service components for a SyviBex service, kept in a static
 * instance tied to that service object. setup constructs the shared preferences, REST managers,
 * Realm DAOs, operations objects and managers, passes them into one another's constructors or
 * setters, and registers the connectivity and geofence broadcast receivers on the service.
 * initialize then starts the work that uses them: UUID setup, the account data sync, upload of
 * stored coupon metrics and loading of the debug flag. Calls must run getInstance, then setup,
 * then initialize, because initialize dereferences objects that only setup assigns; the getters
 * expose those objects to the rest of the service.
 */
package com.welbezo.service.core;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.welbezo.db.dao.RealmBeaconDao;
import com.welbezo.db.dao.RealmCampaignDao;
import com.welbezo.db.dao.RealmContentDao;
import com.welbezo.db.dao.RealmContentMetricsDao;
import com.welbezo.db.dao.RealmLogsDao;
import com.welbezo.db.dao.RealmSocialProfileDao;
import com.welbezo.db.dao.RealmTagDao;
import com.welbezo.db.dao.RealmTimeframeDao;
import com.welbezo.db.dao.RealmTriggerDao;
import com.welbezo.db.dao.interfaces.IBeaconDao;
import com.welbezo.db.dao.interfaces.ICampaignDao;
import com.welbezo.db.dao.interfaces.IContentDao;
import com.welbezo.db.dao.interfaces.IContentMetricsDao;
import com.welbezo.db.dao.interfaces.ILogDao;
import com.welbezo.db.dao.interfaces.ISocialProfileDao;
import com.welbezo.db.dao.interfaces.ITagDao;
import com.welbezo.db.dao.interfaces.ITimeframeDao;
import com.welbezo.db.dao.interfaces.ITriggerDao;
import com.welbezo.rest.AccountApiManager;
import com.welbezo.rest.WelbeZoApiManager;
import com.welbezo.rest.callbacks.BeaconSyncCallback;
import com.welbezo.rest.model.analytics.CouponMetrics;
import com.welbezo.service.WelbeZoManagerImpl;
import com.welbezo.service.SyviBex;
import com.welbezo.service.SyviBexSharedPref;
import com.welbezo.service.account.AccountOperations;
import com.welbezo.service.account.BeaconOperations;
import com.welbezo.service.account.ContentOperations;
import com.welbezo.service.account.SocialProfileOperations;
import com.welbezo.service.account.TagOperations;
import com.welbezo.service.account.UUIDOperations;
import com.welbezo.service.analytics.AnalyticsManager;
import com.welbezo.service.bluetooth.BleStackHealth;
import com.welbezo.service.config.BeaconConfigurator;
import com.welbezo.service.content.ContentDeliverMechanism;
import com.welbezo.service.content.ContentManager;
import com.welbezo.service.content.rest.ContentRest;
import com.welbezo.service.core.flow.FlowFactory;
import com.welbezo.service.location.LocationManager;
import com.welbezo.service.logging.Log;
import com.welbezo.service.logging.LoggingOperations;
import com.welbezo.service.logging.LogsManager;
import com.welbezo.service.monitoring.RegionsListener;
import com.welbezo.service.monitoring.RegionsMonitor;
import com.welbezo.service.receivers.NetworkStateReceiver;
import com.syvibex.client.IBeaconApplication;
import com.syvibex.client.IBeaconManager;

import java.util.ArrayList;

/**
 * This  class will have the responsibility of doing any initialization that
 * requires to the  dependencies
 */

public class ServiceDependencyInit {

    private AnalyticsManager analyticsManager;
    private RegionsMonitor regionsMonitor;
    private SyviBex syviBex;
    private RegionsListener regionsListener;
    private WelbeZoManagerImpl welbeZoManager;
    private ContentManager contentManager;
    private IBeaconManager iBeaconManager;
    /**
     * Guards initialize so its sync steps run once per instance unless a reload is requested.
     */
    private boolean isSDKInitialized = false;
    private NetworkStateReceiver networkStateReceiver;
    private LocationManager locationManager;
    private BleStackHealth bleStackHealth;
    private FlowFactory flowFactory;

    private LogsManager logsManager;
    private AccountOperations accountOperations;
    private AccountApiManager accountApiManager;

    private IContentDao contentDao;
    private ICampaignDao campaignDao;
    private ITagDao tagDao;
    private ITriggerDao triggerDao;
    private ITimeframeDao timeframeDao;
    private ISocialProfileDao socialProfileDao;
    private IBeaconDao beaconDao;
    private ILogDao iLogDao;

    private SyviBexSharedPref syviBexSharedPref;
    private ContentDeliverMechanism contentDeliverMechanism;
    private WelbeZoApiManager welbeZoApiManager;

    private BeaconConfigurator beaconConfigurator;
    private SocialProfileOperations socialProfileOperations;
    private TagOperations tagOperations;
    private UUIDOperations uuidOperations;
    private BeaconOperations beaconOperations;
    private ContentOperations contentOperations;
    private LoggingOperations loggingOperations;
    private BeaconSyncCallback beaconSyncCallback;
    private ContentRest contentRest;
    private IContentMetricsDao contentMetricsDao;

    /**
     * Replaced whenever getInstance is passed a different service object, so components built for
     * an earlier service stay with the old instance.
     */
    private static ServiceDependencyInit sInstance;
    /**
     * Set to the service in the constructor, so it is already available to the log call inside
     * setup.
     */
    private Context context;


    private ServiceDependencyInit(SyviBex syviBex, RegionsListener regionsListener) {
        // The service is stored both as the SyviBex and as the Context, since setContext receives
        // the same object.
        this.syviBex = syviBex;
        this.regionsListener = regionsListener;
        this.setContext(syviBex);
    }

    /**
     * The first call's service and listener are kept; later calls from the same service return
     * the existing instance and ignore their arguments. A new service (the old one destroyed) gets
     * a new instance, whose setup binds the components and receivers to it.
     */
    public static ServiceDependencyInit getInstance(SyviBex syviBex, RegionsListener regionsListener){
        // Uses reference identity, not equals: only the exact same service object reuses the
        // instance, and a new instance starts with every component null until setup runs.
        if(getsInstance() == null || getsInstance().getSyviBex() != syviBex){
            sInstance = new ServiceDependencyInit(syviBex,regionsListener);
            return getsInstance();
        }else{
            return getsInstance();
        }
    }

    public static ServiceDependencyInit getsInstance() {
        // Returns null before the first getInstance call.
        return sInstance;
    }

    public void setup() {

        // Rebuilds everything when any listed component is null; once all are set, a repeated
        // setup call does nothing, so receivers are not registered a second time. When it does
        // rebuild, new DAOs are created and the receivers are registered again.
        if (getiBeaconManager() == null || getRegionsMonitor() == null ||
                getWelbeZoManager() == null || getAnalyticsManager() == null ||
                getLocationManager() == null || getAccountOperations() == null || getContentManager() == null || getLogsManager() == null ||
                getNetworkStateReceiver() == null || getWelbeZoApiManager() == null ||
                getAccountOperations() == null || getBleStackHealth() == null) {
            // Created first because WelbeZoApiManager and UUIDOperations below both take it.
            this.syviBexSharedPref = new SyviBexSharedPref(getSyviBex());
            this.iBeaconManager = IBeaconApplication.getIBeaconManager(getSyviBex());
            this.welbeZoApiManager = WelbeZoApiManager.getInstance(getSyviBex(),syviBexSharedPref);
            // Taken from the API manager so BeaconSyncCallback can be given both.
            this.accountApiManager = this.welbeZoApiManager.getAccountApiManager();

            Log.d("RestCalls","Rest API initialized", context);

            this.regionsMonitor = RegionsMonitor.getInstance(regionsListener, getSyviBex());

            this.welbeZoManager = WelbeZoManagerImpl.getInstance(getSyviBex());

            this.campaignDao = new RealmCampaignDao(getSyviBex());
            this.triggerDao = new RealmTriggerDao(getSyviBex());
            this.contentDao = new RealmContentDao(getSyviBex());
            this.timeframeDao = new RealmTimeframeDao(getSyviBex());
            this.socialProfileDao = new RealmSocialProfileDao(getSyviBex());
            this.tagDao = new RealmTagDao(getSyviBex());
            this.contentMetricsDao = new RealmContentMetricsDao(getSyviBex());
            this.beaconDao = new RealmBeaconDao(getSyviBex());
            this.iLogDao = new RealmLogsDao(getSyviBex());

            // Order matters: UUIDOperations needs the regions monitor, iBeaconManager and shared
            // preferences assigned above, and SocialProfileOperations needs the API manager.
            this.socialProfileOperations = new SocialProfileOperations(getSyviBex(),getWelbeZoApiManager());
            this.tagOperations = new TagOperations(getSyviBex());
            this.uuidOperations = new UUIDOperations(getSyviBex(),getRegionsMonitor(),iBeaconManager,syviBexSharedPref);
            this.beaconOperations = new BeaconOperations(getSyviBex());
            this.contentOperations = new ContentOperations(getSyviBex());
            this.loggingOperations = new LoggingOperations(getSyviBex());

            // Needs beaconOperations, created just above.
            this.beaconSyncCallback = new BeaconSyncCallback(welbeZoApiManager,accountApiManager,beaconOperations);

            this.contentRest = new ContentRest(welbeZoApiManager,syviBex);
            // Takes contentRest and contentMetricsDao, so both must be assigned before this line.
            this.contentManager = ContentManager.getInstance(getSyviBex(), getWelbeZoApiManager(), getContentRest(), getContentMetricsDao());

            // AccountOperations receives all five operations objects; AnalyticsManager then takes
            // AccountOperations, and the next line hands the analytics manager back through a
            // setter because each depends on the other.
            this.accountOperations = AccountOperations.getInstance(getRegionsMonitor(),getSyviBex(),getWelbeZoApiManager(),getTagOperations(),getUuidOperations(),getContentOperations(),getBeaconOperations(),getSocialProfileOperations());
            this.analyticsManager = AnalyticsManager.getInstance(getSyviBex(), getAccountOperations(),getWelbeZoApiManager(),getBeaconOperations());
            getAccountOperations().setAnalyticsManager(getAnalyticsManager());

            this.locationManager = LocationManager.getInstance(getSyviBex(),getSyviBex(),getWelbeZoApiManager());

            // The content manager is registered as a listener, so content this mechanism delivers
            // reaches it.
            this.contentDeliverMechanism = ContentDeliverMechanism.getInstance(getAccountOperations(), getAnalyticsManager(), getSyviBex(), getCampaignDao(), getTriggerDao(), getContentDao(), getTimeframeDao(), getSocialProfileDao(), getTagDao());
            this.getContentDeliverMechanism().addContentDeliverListener(getContentManager());

            // Needs the beacon DAO and beaconSyncCallback, both built earlier in this method.
            this.beaconConfigurator = new BeaconConfigurator(getWelbeZoApiManager(), getSyviBex(), getAccountOperations(), getBeaconDao(), getBeaconSyncCallback());
            this.logsManager = LogsManager.getInstance(getSyviBex(), getWelbeZoApiManager());
            this.networkStateReceiver = NetworkStateReceiver.getInstance(getSyviBex());
            this.bleStackHealth = BleStackHealth.getInstance(getSyviBex());
            // The service itself becomes the BLE stack health listener.
            getBleStackHealth().setBleStackHealthListener(getSyviBex());

            // ContentManager was created before the account and analytics objects existed, so they
            // are injected here through setters.
            getContentManager().setAccountManager(getAccountOperations());
            getContentManager().setAnalyticsManager(getAnalyticsManager());

            getBeaconOperations().setAnalyticsManager(getAnalyticsManager());

            // Lets the network receiver hear connectivity-change broadcasts sent to the service.
            getSyviBex().registerReceiver(getNetworkStateReceiver(),
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

            IntentFilter intentFilter = new IntentFilter();

            // Actions are prefixed with the package name, e.g. package a.b gives
            // a.b.geofence.transition.enter, so only broadcasts carrying that exact action match.
            intentFilter.addAction(getSyviBex().getPackageName() + ".geofence.transition.enter");
            intentFilter.addAction(getSyviBex().getPackageName() + ".geofence.transition.exit");
            intentFilter.addAction(getSyviBex().getPackageName() + ".geofence.transition.dwell");

            // Register the broadcast receiver
            getSyviBex().registerReceiver(getLocationManager().getGeofenceEventsReceiver(), intentFilter);
        }
    }

    /**
     * Requires setup to have run, because uuidOperations, accountOperations, contentMetricsDao and
     * contentRest are dereferenced here; passing true repeats every step even after a successful
     * first run.
     */
    public void initialize(boolean isReData) {
        if(!this.isSDKInitialized || isReData){
            uuidOperations.initialize();

            // Syncing Account data
            getAccountOperations().getAccountData(false);

            // All locally stored coupon metrics are read and passed to contentRest for upload to
            // the CMS.
            ArrayList<CouponMetrics> couponMetricsList = contentMetricsDao.fetchAllContentMetrics();
            contentRest.saveLocalContentMetricsInCMS(couponMetricsList);

            //Loading Debug flag from Shared Preferences and Assigning its value to Log.debugFlag
            Log.debugFlag = getSyviBexSharedPref().loadDebugFlag();

            // Set only after every step returns, so if one throws, the flag stays false and the
            // next call runs the whole sequence again.
            this.isSDKInitialized = true;
        }
    }

    //<editor-fold desc="Component Getters">
    public RegionsMonitor getRegionsMonitor() {
        // Like the other component getters whose field setup assigns, this returns null until
        // setup has run.
        return regionsMonitor;
    }

    public AnalyticsManager getAnalyticsManager() {
        return analyticsManager;
    }

    public ContentManager getContentManager() {
        return contentManager;
    }

    public LocationManager getLocationManager() {
        return locationManager;
    }

    public AccountOperations getAccountOperations() {
        return this.accountOperations;
    }

    public LogsManager getLogsManager() {
        return logsManager;
    }

    public IBeaconManager getiBeaconManager() {
        return iBeaconManager;
    }

    public WelbeZoManagerImpl getWelbeZoManager() {
        return welbeZoManager;
    }

    public NetworkStateReceiver getNetworkStateReceiver() {
        return networkStateReceiver;
    }

    public WelbeZoApiManager getWelbeZoApiManager() {
        return welbeZoApiManager;
    }

    public BleStackHealth getBleStackHealth() {
        return bleStackHealth;
    }

    public ContentDeliverMechanism getContentDeliverMechanism() {
        return contentDeliverMechanism;
    }

    public ICampaignDao getCampaignDao() {
        return campaignDao;
    }

    public ITriggerDao getTriggerDao() {
        return triggerDao;
    }

    public IContentDao getContentDao() {
        return contentDao;
    }

    public ITimeframeDao getTimeframeDao() {
        return timeframeDao;
    }

    public ISocialProfileDao getSocialProfileDao() {
        return socialProfileDao;
    }

    public ITagDao getTagDao() {
        return tagDao;
    }

    public IBeaconDao getBeaconDao() {
        return beaconDao;
    }

    public ILogDao getiLogDao() {
        return iLogDao;
    }

    public void setiLogDao(ILogDao iLogDao) {
        // iLogDao is not among the components setup checks, so a value set here survives a setup
        // call that finds everything present, but is overwritten when setup rebuilds.
        this.iLogDao = iLogDao;
    }

    public SocialProfileOperations getSocialProfileOperations() {
        return socialProfileOperations;
    }

    public TagOperations getTagOperations() {
        return tagOperations;
    }

    public UUIDOperations getUuidOperations() {
        return uuidOperations;
    }

    public BeaconOperations getBeaconOperations() {
        return beaconOperations;
    }

    public ContentOperations getContentOperations() {
        return contentOperations;
    }

    public LoggingOperations getLoggingOperations() {
        return loggingOperations;
    }

    public void setLoggingOperations(LoggingOperations loggingOperations) {
        // Same as setiLogDao: setup overwrites this value only when it rebuilds the components.
        this.loggingOperations = loggingOperations;
    }

    public BeaconConfigurator getBeaconConfigurator() {
        return beaconConfigurator;
    }

    public SyviBex getSyviBex() {
        // getInstance compares this reference with the service it is given to decide whether to
        // reuse the instance.
        return syviBex;
    }

    public FlowFactory getFlowFactory() {
        return flowFactory;
    }

    public SyviBexSharedPref getSyviBexSharedPref() {
        return syviBexSharedPref;
    }

    public ContentRest getContentRest() {
        return contentRest;
    }

    public IContentMetricsDao getContentMetricsDao() {
        return contentMetricsDao;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        // Replaces the context that setup's log call uses; the constructor sets it to the service.
        this.context = context;
    }

    public BeaconSyncCallback getBeaconSyncCallback() {
        // Built in setup from the API manager, the account API manager and beaconOperations, then
        // passed to BeaconConfigurator.
        return beaconSyncCallback;
    }
    //</editor-fold>
}
