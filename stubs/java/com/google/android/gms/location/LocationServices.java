/*
 * Stand-in for Google Play services' LocationServices (Play services is a host program on the device,
 * absent here). Its clients work on the platform LocationManager's GPS provider.
 */
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }
}
