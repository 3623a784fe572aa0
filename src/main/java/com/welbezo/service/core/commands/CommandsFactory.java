/*
 * Turns an incoming Intent into a newly built Command. getCommand reads the integer
 * "extra_action", matches it against the CommandConstants codes, and constructs the matching
 * implementation around the shared ServiceDependencyInit. The factory keeps no per-call state, so
 * every call builds a new object, and the caller then runs execute on it with the same Intent. The
 * beacon map given at construction is the one other piece of state, passed to the commands that
 * work with beacons.
 */
package com.welbezo.service.core.commands;

import android.content.Intent;

import com.welbezo.model.content.BeaconInfo;
import com.welbezo.service.core.ServiceDependencyInit;
import com.welbezo.service.core.commands.auth.ApiEndpointCommand;
import com.welbezo.service.core.commands.auth.LogOutCommand;
import com.welbezo.service.core.commands.auth.SetAuthDataCommand;
import com.welbezo.service.core.commands.auth.SetInstallIdCommand;
import com.welbezo.service.core.commands.content.ContentFlagCommand;
import com.welbezo.service.core.commands.content.CouponEventCommand;
import com.welbezo.service.core.commands.content.DeleteContentCommand;
import com.welbezo.service.core.commands.content.GetDeliveredContentCommand;
import com.welbezo.service.core.commands.content.GetTagsCommand;
import com.welbezo.service.core.commands.content.UserProfileCommand;
import com.welbezo.service.core.commands.debug.ForceInitCommand;
import com.welbezo.service.core.commands.debug.SetDebugFlagCommand;
import com.welbezo.service.core.commands.location.GeofencingCommand;
import com.welbezo.service.core.commands.location.LocationTrackingCommand;
import com.welbezo.service.core.commands.location.RestartLocationTrackingCommand;
import com.welbezo.service.core.commands.scanner.BackgroundCommand;
import com.welbezo.service.core.commands.scanner.BackgroundIntervalCommand;
import com.welbezo.service.core.commands.scanner.ForegroundCommand;
import com.welbezo.service.core.commands.scanner.StartScanCommand;
import com.welbezo.service.core.commands.scanner.StopScanCommand;
import com.welbezo.service.core.commands.sensors.BuzzCommand;
import com.welbezo.service.core.commands.sensors.BuzzCustomCommand;
import com.welbezo.service.core.commands.wayfander.GetPoiCommand;
import com.welbezo.service.core.commands.wayfander.GetRouteCommand;

import java.util.HashMap;

/**
 * Factory for creating correct type of Command based on incoming Intent's action.
 */
public class CommandsFactory {

    /**
     * Dependency container passed unchanged to every command built here.
     */
    private ServiceDependencyInit serviceDependencyInit;

    /**
     * Beacon lookup keyed by String. The factory stores the caller's map reference, not a copy,
     * and passes it only to the coupon-event, buzz and custom-buzz commands.
     */
    private HashMap<String, BeaconInfo> beaconMap;

    public CommandsFactory(ServiceDependencyInit serviceDependencyInit, HashMap<String, BeaconInfo> beaconMap) {
        this.serviceDependencyInit = serviceDependencyInit;
        this.beaconMap = beaconMap;
    }

    /**
     * Return Command object from the Intent.
     *
     * @param intent Intent object send from SDK
     * @return Command implementation
     */
    public Command getCommand(Intent intent) {
        // A missing extra reads as 0, which matches no case, so the method returns null. Callers
        // must check for null before calling execute.
        int action = intent.getIntExtra("extra_action", 0);
        // Stays null for 0 and for any CommandConstants value that has no case below.
        Command command = null;
        // For example, extra_action 27 matches BEACONS_FLAG and yields a BeaconsFlagCommand, while
        // 3 falls through every case and leaves command null.
        switch (action) {
            case CommandConstants.IN_FOREGROUND:
                command = new ForegroundCommand(serviceDependencyInit);
                break;
            case CommandConstants.IN_DEBUG:
                command = new SetDebugFlagCommand(serviceDependencyInit);
                break;
            case CommandConstants.IN_BACKGROUND:
                command = new BackgroundCommand(serviceDependencyInit);
                break;
            case CommandConstants.USER_PROFILE:
                command = new UserProfileCommand(serviceDependencyInit);
                break;
            case CommandConstants.LOGS:
                command = new LogsCommand(serviceDependencyInit);
                break;
            case CommandConstants.COUPON_EVENT:
                // The coupon-event command takes the beacon map first and the dependencies second;
                // the two buzz cases below use the same argument order.
                command = new CouponEventCommand(beaconMap, serviceDependencyInit);
                break;
            case CommandConstants.DELETE_COUPON:
                command = new DeleteContentCommand(serviceDependencyInit);
                break;
            case CommandConstants.BEACON_BUZZ:
                command = new BuzzCommand(beaconMap, serviceDependencyInit);
                break;
            case CommandConstants.START_SCAN:
                command = new StartScanCommand(serviceDependencyInit);
                break;
            case CommandConstants.STOP_SCAN:
                command = new StopScanCommand(serviceDependencyInit);
                break;
            case CommandConstants.LOCATION_TRACKING:
                command = new LocationTrackingCommand(serviceDependencyInit);
                break;
            case CommandConstants.RESTART_LOCATION_TRACKING:
                command = new RestartLocationTrackingCommand(serviceDependencyInit);
                break;
            case CommandConstants.BACKGROUND_BETWEEN_SCAN_PERIOD:
                command = new BackgroundIntervalCommand(serviceDependencyInit);
                break;
            case CommandConstants.PUSH_DEVICE_TOKEN:
                command = new PushTokenCommand(serviceDependencyInit);
                break;
            case CommandConstants.GEOFENCING:
                command = new GeofencingCommand(serviceDependencyInit);
                break;
            case CommandConstants.BEACON_BUZZ_EXT:
                command = new BuzzCustomCommand(beaconMap, serviceDependencyInit);
                break;
            // LogOutCommand logs out through the API manager and then clears stored content data.
            case CommandConstants.PIN_LOG_OUT:
                command = new LogOutCommand(serviceDependencyInit);
                break;
            case CommandConstants.TAGS_FILTER:
                command = new TagFiltersCommand(serviceDependencyInit);
                break;
            case CommandConstants.GET_TAGS:
                command = new GetTagsCommand(serviceDependencyInit);
                break;
            case CommandConstants.API_ENDPOINT:
                command = new ApiEndpointCommand(serviceDependencyInit);
                break;
            case CommandConstants.INSTALL_ID:
                command = new SetInstallIdCommand(serviceDependencyInit);
                break;
            case CommandConstants.BEACONS_FLAG:
                command = new BeaconsFlagCommand(serviceDependencyInit);
                break;
            case CommandConstants.COUPONS_FLAG:
                command = new ContentFlagCommand(serviceDependencyInit);
                break;
            case CommandConstants.GET_DELIVERED_COUPONS_FLAG:
                command = new GetDeliveredContentCommand(serviceDependencyInit);
                break;
            // SetAuthDataCommand is the one command shown whose execute has no try/catch, so its
            // exceptions reach whoever calls execute.
            case CommandConstants.SET_AUTH_DATA:
                command = new SetAuthDataCommand(serviceDependencyInit);
                break;
            case CommandConstants.FORCE_INIT:
                command = new ForceInitCommand(serviceDependencyInit);
                break;
            case CommandConstants.GET_POI:
                command = new GetPoiCommand(serviceDependencyInit);
                break;
            case CommandConstants.GET_ROUTE:
                command = new GetRouteCommand(serviceDependencyInit);
                break;
        }
        // The returned instance is new on every call, so commands share nothing through the
        // factory except its two constructor arguments.
        return command;
    }
}
