package app.com.tandemaccess.Observables;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welbezo.WelbeZoApplication;
import com.welbezo.listeners.OnyxBeaconsListener;
import com.welbezo.listeners.OnyxCouponsListener;
import com.welbezo.listeners.OnyxPushListener;
import com.welbezo.listeners.OnyxTagsListener;
import com.welbezo.rest.model.content.Tag;
import com.syvibex.Beacon;

import java.util.ArrayList;

/**
 * ContentReceiver<br/><br/>
 * Class that has the responsibility to listen WelbeZoManager report intents and notify objects
 * that wants to receive it.
 * The listeners implement different interfaces that provide methods to get notified according to a
 * <i>BroadcastReceiver</i> that detect the <i>Intent</i> and some <i>Observe</i> class that register
 * itself when it wants to be up-to-date.
 * Currently, the Beacon and Tag payloads are notified using custom interfaces.
 */
public class ContentReceiver extends BroadcastReceiver {
    /**
     * Lazily created shared instance. The public constructors still allow separate instances, each
     * with its own listeners and cached beacons.
     */
    private static ContentReceiver sInstance;
    private OnyxBeaconsListener mWelbeZoListener;
    private OnyxCouponsListener mOnyxCouponsListener;
    private OnyxTagsListener mOnyxTagsListener;
    private OnyxPushListener mOnyxPushListener;
    /**
     * Last beacon list received. It stays null until the first BEACON_TYPE broadcast.
     */
    private ArrayList<Beacon> beacons;

    public static ContentReceiver getInstance() {
        if (sInstance == null)
            sInstance = new ContentReceiver();
        return sInstance;
    }

    public ContentReceiver() {
    }

    public ContentReceiver(OnyxBeaconsListener welbeZoListener) {
        mWelbeZoListener = welbeZoListener;
    }

    public void setOnyxBeaconsListener(OnyxBeaconsListener welbeZoListener) {
        this.mWelbeZoListener = welbeZoListener;
    }

    public void setOnyxCouponsListener(OnyxCouponsListener onyxCouponsListener) {
        this.mOnyxCouponsListener = onyxCouponsListener;
    }

    public void setOnyxTagsListener(OnyxTagsListener onyxTagsListener) {
        this.mOnyxTagsListener = onyxTagsListener;
    }

    public void setOnyxPushListener(OnyxPushListener onyxPushListener) {
        this.mOnyxPushListener = onyxPushListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A switch on a null String throws NullPointerException, so every intent sent here must
        // carry PAYLOAD_TYPE.
        String payload = intent.getStringExtra(WelbeZoApplication.PAYLOAD_TYPE);

        switch (payload) {
            case WelbeZoApplication.BEACON_TYPE:
                // The list is cached before any listener runs, so getBeacons returns it even when
                // no beacon listener is set.
                beacons = intent.getParcelableArrayListExtra(WelbeZoApplication.EXTRA_BEACONS);
                if (mWelbeZoListener != null)
                    mWelbeZoListener.didRangeBeaconsInRegion(beacons);
                break;
            case WelbeZoApplication.TAG_TYPE:
                // Tags are handed on but not kept; only beacons are cached.
                ArrayList<Tag> tags =
                        intent.getParcelableArrayListExtra(WelbeZoApplication.EXTRA_TAGS);
                if (mOnyxTagsListener != null)
                    mOnyxTagsListener.onTagsReceived(tags);
                break;
            // Any other payload type is dropped without notifying a listener.
            default:
                break;
        }
    }

    public ArrayList<Beacon> getBeacons() {
        return this.beacons;
    }
}
