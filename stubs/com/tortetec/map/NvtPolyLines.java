// Stand-in for the map kit's track: an ordered list of GPS points (one per second) with nearest-point lookup.
package com.tortetec.map;

import com.tortetec.gps.NVTKitGPS;

import java.util.ArrayList;
import java.util.List;

public class NvtPolyLines {
    private static final double EARTH_RADIUS_M = 6371000.0;
    private static final double MIN_MATCH_DISTANCE_M = 30.0;

    private final List<NVTKitGPS> points = new ArrayList<>();

    public void add(NVTKitGPS point) {
        points.add(point);
    }

    public int size() {
        return points.size();
    }

    public NVTKitGPS get(int index) {
        return points.get(index);
    }

    public void toBaiduLatLng() {
        // the stand-in map view draws raw coordinates, so the track keeps its WGS-84 values
    }

    public double getMaxDistance() {
        double max = MIN_MATCH_DISTANCE_M;
        for (int i = 1; i < points.size(); i++) {
            max = Math.max(max, distance(points.get(i - 1).lat, points.get(i - 1).lng,
                    points.get(i).lat, points.get(i).lng));
        }
        return max;
    }

    public int sortLocations(double lat, double lng, double maxDistance) {
        int best = -1;
        double bestDistance = maxDistance;
        for (int i = 0; i < points.size(); i++) {
            double d = distance(lat, lng, points.get(i).lat, points.get(i).lng);
            if (d <= bestDistance) {
                bestDistance = d;
                best = i;
            }
        }
        return best;
    }

    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1.0, Math.sqrt(a)));
    }
}
