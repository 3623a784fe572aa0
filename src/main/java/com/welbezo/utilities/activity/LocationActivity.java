package com.welbezo.utilities.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Tells the user that location needs Google Play services, which is missing, out of date or
 * disabled. PlayServicesLocation starts it with the connection error code in "ERROR_CODE"; the
 * activity finishes when the message is dismissed.
 */
public class LocationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int errorCode = getIntent().getIntExtra("ERROR_CODE", -1);
        new AlertDialog.Builder(this)
                .setTitle("Google Play services unavailable")
                .setMessage("Location services need Google Play services, which is missing, out of date"
                        + " or disabled on this device (error code " + errorCode + ").")
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }
}
