/*
 * Timer task that writes every open visit to disk and then scans the app's files directory for
 * .visit files. A file whose name contains the id of any visit still in the shared map counts as
 * in progress and is skipped. Every other file is loaded; one with beacon timings goes to
 * AnalyticsManager.sendStoredVisitData, which deletes it after a confirmed upload, and an empty
 * one is deleted at once.
 */
package com.welbezo.service.analytics;

import android.content.Context;

import com.welbezo.rest.model.analytics.TimingsMetrics;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Iterator;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

class PersistTimings extends TimerTask {

    /**
     * The same map object as AnalyticsManager.timingsByRegion; its iterators tolerate entries
     * added or replaced on other threads during a run.
     */
    private ConcurrentHashMap<String, TimingsMetrics> timingsHash;
    private Context mContext;
    private AnalyticsManager analyticsManager;
    private static final String[] NO_FILES = new String[0];
    private FilenameFilter visitFilter =  new FilenameFilter() {
        public boolean accept(File dir, String filename) {
            return filename.endsWith(".visit");
        }
    };

    public PersistTimings(ConcurrentHashMap<String, TimingsMetrics> timingsHash, AnalyticsManager analyticsManager, Context context) {
        this.timingsHash = timingsHash;
        this.analyticsManager = analyticsManager;
        mContext = context;
    }


    public void run() {
        Iterator<Map.Entry<String, TimingsMetrics>> timingsIterator = timingsHash.entrySet().iterator();
        while(timingsIterator.hasNext()) {
            Map.Entry<String, TimingsMetrics> pairs = timingsIterator.next();
            TimingsMetrics tm = pairs.getValue();
            // Saving first brings the open visits' files up to date before the scan below, which
            // leaves those files alone.
            tm.saveData(mContext);
        }

        String dir = mContext.getFilesDir().getAbsolutePath();
        File folder = new File( dir );
        boolean success = true;
        String[] visitArray = NO_FILES;
        if ( success ) {
            visitArray = folder.list(visitFilter);
        }

        for (String visitFile : visitArray) {
            boolean visitOver = true;
            Iterator<Map.Entry<String, TimingsMetrics>> timingsIterator2 = timingsHash.entrySet().iterator();
            while(timingsIterator2.hasNext()) {
                Map.Entry<String, TimingsMetrics> pairs = timingsIterator2.next();
                // Substring match: a file belongs to an open visit if its name contains that
                // visit's id anywhere.
                if(visitFile.indexOf(pairs.getValue().getId()) > -1) {
                    visitOver = false;
                }
            }
            // this means we are out of a visit and the file is old so it is ready to send
            if(visitOver) {
                TimingsMetrics timingsMetrics = TimingsMetrics.loadData(visitFile, mContext);
                // A file that loads as null is neither sent nor deleted, so it is examined again
                // on the next run.
                if (timingsMetrics != null) {
                    if (timingsMetrics.getBeaconTimings().size() > 0) {
                        analyticsManager.sendStoredVisitData(timingsMetrics);
                    } else {
                        analyticsManager.deleteVisitFile(visitFile);
                    }
                }
            }
        }


    }
}
