package com.cyvirel.mrt_map_korea.ads;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cyvirel.mrt_map_korea.AppState;

/**
 * Runs at start: asks for the location permission (request code 2457) when it is not granted.
 * The answer arrives in the activity's onRequestPermissionsResult.
 */
public class StartupTask extends AsyncTask<Void, Void, Void> {
    private final Activity activity;

    public StartupTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            AppState.requestingPermission = true;
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2457);
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        return null;
    }
}
