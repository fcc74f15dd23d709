package com.cyvirel.mrt_map_korea;

/**
 * State shared across the app's screens for the life of the process.
 */
public class AppState {
    // Set while the location permission request of StartupTask awaits its answer.
    public static boolean requestingPermission = false;
}
