/*
 * Static helpers read and write integers in the default shared preferences, report whether a
 * connected network exists, and show a short toast, an alert with only an OK button, or a long
 * snackbar; two instance methods show the about dialog and open the more_apps_url page. The
 * screens persist the map type and the selected feed through setIntPref.
 */
package com.cyvirel.mrt_map_korea;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.google.android.material.snackbar.Snackbar;

/**
 * Preferences, network state and the messages and dialogs shared by the screens.
 */
public class AppUtils {
    public static int getIntPref(Context context, String key, int defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defValue);
    }

    /**
     * apply writes to disk in the background but updates the in-memory preferences at once, so a
     * getIntPref right after this call already sees the new value.
     */
    public static void setIntPref(Context context, String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }

    /**
     * Answers false both when there is no active network, because getActiveNetworkInfo returns
     * null, and when one exists but is not connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The OK button has a null listener, so pressing it only dismisses the dialog.
     */
    public static void showMessage(Activity act, String message) {
        new AlertDialog.Builder(act).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    public static void showSnackbar(Activity act, String message, View view) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    public void showAbout(Activity act) {
        new AlertDialog.Builder(act).setTitle(R.string.app_name).setMessage(R.string.about_message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    // Opens the maker's page in the app store.
    public void showMoreApps(Activity act) {
        act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(act.getString(R.string.more_apps_url))));
    }
}
