package app.com.tandemaccess;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import app.com.tandemaccess.Adapters.AdapterBeacon;
import app.com.tandemaccess.Models.Beacon;

import com.orm.SugarContext;

/**
 * Lists the nicknames of the beacons stored in the local Sugar Beacon table.
 */
public class MyBeacons extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mybeacons);
        // The screen can be opened on its own after the process is recreated, before MainActivity
        // initialised Sugar.
        SugarContext.init(getApplicationContext());

        AdapterBeacon adapter = new AdapterBeacon(this);
        for (Beacon beacon : Beacon.listAll(Beacon.class))
            adapter.add(beacon.getNickname());
        ListView list = (ListView) findViewById(R.id.myBeaconsList);
        list.setAdapter(adapter);
    }
}
