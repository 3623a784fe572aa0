package app.com.tandemaccess.Observables;

import android.location.Location;

import java.util.Observable;

/**
 * Observable of the last location fix the app accepted. Observers get the fix as the argument.
 */
public class LocationObsv extends Observable {
    private Location value;

    public LocationObsv() {
    }

    public void setValue(Location value) {
        this.value = value;
        setChanged();
        notifyObservers(value);
    }
}
