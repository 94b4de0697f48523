/* Stand-in for Google Play services' LocationSettingsResponse: the device's location settings suffice. */
package com.google.android.gms.location;

public class LocationSettingsResponse {
}
