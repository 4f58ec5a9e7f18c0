// Stand-in for the map kit's click callback: taps on the map view report a latitude/longitude.
package com.tortetec.map;

public interface MapClickListener {
    void onMapClick(double lat, double lng);

    void onMapLongClick(double lat, double lng);
}
