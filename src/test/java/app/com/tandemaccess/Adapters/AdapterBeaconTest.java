/*
 * Checks that AdapterBeacon, filled through add with two nickname strings, reports two rows and
 * shows each row's item in that row's nicknameBeacon text view. Robolectric supplies the
 * application context and a real FrameLayout parent for getView.
 */
package app.com.tandemaccess.Adapters;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.com.tandemaccess.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdapterBeaconTest {

    @Test
    public void eachNicknameIsShownInItsRow() {
        AdapterBeacon adapter = new AdapterBeacon(RuntimeEnvironment.getApplication());
        adapter.add("Front door");
        adapter.add("Platform 2");
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        // The count must be two before the loop reads positions 0 and 1, so a short list fails
        // here on the count.
        assertEquals(2, adapter.getCount());
        for (int i = 0; i < 2; i++) {
            TextView row = (TextView) adapter.getView(i, null, parent).findViewById(R.id.nicknameBeacon);
            // Each row is compared with getItem at its own position, which ties the shown text to
            // that position's item.
            assertEquals(adapter.getItem(i), row.getText().toString());
        }
    }
}
