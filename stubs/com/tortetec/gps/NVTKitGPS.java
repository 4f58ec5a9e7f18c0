// Stand-in for the map kit's GPS point: a fix flag and a latitude/longitude in decimal degrees.
package com.tortetec.gps;

public class NVTKitGPS {
    public boolean valid;
    public double lat;
    public double lng;

    public NVTKitGPS(boolean valid, double lat, double lng) {
        this.valid = valid;
        this.lat = lat;
        this.lng = lng;
    }

    @Override
    public String toString() {
        return (valid ? "A " : "V ") + lat + "," + lng;
    }
}
