/*
 * Shows a list of beacon nicknames: each String item of this ArrayAdapter becomes one row inflated
 * from activity_mybeacons_row, with the text placed in its nicknameBeacon view.
 */
package app.com.tandemaccess.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import app.com.tandemaccess.R;

public class AdapterBeacon extends ArrayAdapter<String> {

    public Context context;
    EditText text;

    public AdapterBeacon(Context context) {
        super(context, 0);
        this.context = context;
    }

    public AdapterBeacon(Context context, int resource) {
        super(context, resource);
        this.context = context;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and the view passed in is replaced; false keeps the
        // inflater from attaching it to the parent, since the list adds the returned view itself.
        view = inflater.inflate(R.layout.activity_mybeacons_row, viewGroup, false);
        String nickname = getItem(position);
        TextView nicknameBeacon = (TextView) view.findViewById(R.id.nicknameBeacon);
        nicknameBeacon.setText(nickname);

        return view;
    }
}
