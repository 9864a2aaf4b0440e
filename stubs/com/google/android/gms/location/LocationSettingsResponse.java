// Stand-in for Play services' answer that the location settings allow the request.
package com.google.android.gms.location;

public class LocationSettingsResponse {
}
