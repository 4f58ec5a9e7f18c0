// Stand-in for the map kit (Google/Baidu map renderer): one plain view that keeps and draws the given track and markers.
package com.tortetec.map;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.tortetec.gps.NVTKitGPS;

import java.util.ArrayList;
import java.util.List;

public class NvtMapKit {
    private static final long LONG_PRESS_MS = 500;

    private static MapView map;

    public static class Marker {
        public double lat;
        public double lng;
        public final int icon;
        public float rotation;

        Marker(double lat, double lng, int icon) {
            this.lat = lat;
            this.lng = lng;
            this.icon = icon;
        }
    }

    public static class MapView extends View {
        public final List<NvtPolyLines> lines = new ArrayList<>();
        public final List<Marker> markers = new ArrayList<>();
        public double centerLat;
        public double centerLng;
        public int zoom = 15;
        private final MapClickListener listener;
        private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MapView(Context context, MapClickListener listener) {
            super(context);
            this.listener = listener;
            float density = context.getResources().getDisplayMetrics().density;
            linePaint.setColor(Color.BLUE);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeWidth(4 * density);
            markerPaint.setColor(Color.RED);
            setBackgroundColor(Color.rgb(232, 228, 216));
        }

        private double worldSize() {
            return 256.0 * Math.pow(2, zoom) * getResources().getDisplayMetrics().density;
        }

        private static double worldX(double lng, double world) {
            return (lng + 180.0) / 360.0 * world;
        }

        private static double worldY(double lat, double world) {
            double sin = Math.sin(Math.toRadians(Math.max(-85.0, Math.min(85.0, lat))));
            return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
        }

        float screenX(double lng) {
            double world = worldSize();
            return (float) (worldX(lng, world) - worldX(centerLng, world) + getWidth() / 2.0);
        }

        float screenY(double lat) {
            double world = worldSize();
            return (float) (worldY(lat, world) - worldY(centerLat, world) + getHeight() / 2.0);
        }

        double latAt(float y) {
            double world = worldSize();
            double wy = worldY(centerLat, world) + y - getHeight() / 2.0;
            return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / world))));
        }

        double lngAt(float x) {
            double world = worldSize();
            return (worldX(centerLng, world) + x - getWidth() / 2.0) / world * 360.0 - 180.0;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            for (NvtPolyLines line : lines) {
                Path path = new Path();
                for (int i = 0; i < line.size(); i++) {
                    float x = screenX(line.get(i).lng);
                    float y = screenY(line.get(i).lat);
                    if (i == 0) {
                        path.moveTo(x, y);
                    } else {
                        path.lineTo(x, y);
                    }
                }
                canvas.drawPath(path, linePaint);
            }
            for (Marker marker : markers) {
                float x = screenX(marker.lng);
                float y = screenY(marker.lat);
                canvas.save();
                canvas.rotate(marker.rotation, x, y);
                Drawable icon = icon(marker.icon);
                if (icon != null) {
                    int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() / 2 : 16;
                    int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() / 2 : 16;
                    icon.setBounds((int) x - w, (int) y - h, (int) x + w, (int) y + h);
                    icon.draw(canvas);
                } else {
                    canvas.drawCircle(x, y, 8 * getResources().getDisplayMetrics().density, markerPaint);
                }
                canvas.restore();
            }
        }

        private Drawable icon(int res) {
            if (res == 0) {
                return null;
            }
            try {
                return getContext().getDrawable(res);
            } catch (RuntimeException e) {
                return null;
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP && listener != null) {
                double lat = latAt(event.getY());
                double lng = lngAt(event.getX());
                if (event.getEventTime() - event.getDownTime() >= LONG_PRESS_MS) {
                    listener.onMapLongClick(lat, lng);
                } else {
                    performClick();
                    listener.onMapClick(lat, lng);
                }
            }
            return true;
        }
    }

    public static MapView getMapView() {
        return map;
    }

    public static void creatGoogleMap(Context context, Activity activity, FrameLayout container,
                                      MapClickListener listener, Bundle savedInstanceState) {
        create(activity, container, listener);
    }

    public static void creatBaiduMap(Context context, Activity activity, FrameLayout container,
                                     MapClickListener listener) {
        create(activity, container, listener);
    }

    private static void create(Activity activity, FrameLayout container, MapClickListener listener) {
        releaseMap();
        map = new MapView(activity, listener);
        container.addView(map, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public static void setZoomLevel(int zoom) {
        if (map != null) {
            map.zoom = zoom;
            map.invalidate();
        }
    }

    public static void setCameraToCoordinate(double lat, double lng) {
        if (map != null) {
            map.centerLat = lat;
            map.centerLng = lng;
            map.invalidate();
        }
    }

    public static void setCameraToCoordinate(double lat, double lng, int animationMs) {
        setCameraToCoordinate(lat, lng);
    }

    public static Object addLine(NvtPolyLines line) {
        if (map == null) {
            return null;
        }
        map.lines.add(line);
        map.invalidate();
        return line;
    }

    public static Object addMarker(double lat, double lng, String title, int icon) {
        Marker marker = new Marker(lat, lng, icon);
        if (map != null) {
            map.markers.add(marker);
            map.invalidate();
        }
        return marker;
    }

    public static void moveMarker(Object marker, NVTKitGPS point) {
        if (marker instanceof Marker && point != null) {
            ((Marker) marker).lat = point.lat;
            ((Marker) marker).lng = point.lng;
            if (map != null) {
                map.invalidate();
            }
        }
    }

    public static void rotateMarker(Object marker, NVTKitGPS from, NVTKitGPS to) {
        if (!(marker instanceof Marker) || from == null || to == null
                || (from.lat == to.lat && from.lng == to.lng)) {
            return;
        }
        double lat1 = Math.toRadians(from.lat);
        double lat2 = Math.toRadians(to.lat);
        double dLng = Math.toRadians(to.lng - from.lng);
        double bearing = Math.toDegrees(Math.atan2(Math.sin(dLng) * Math.cos(lat2),
                Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng)));
        ((Marker) marker).rotation = (float) ((bearing + 360.0) % 360.0);
        if (map != null) {
            map.invalidate();
        }
    }

    public static void clearAllOverlay() {
        if (map != null) {
            map.lines.clear();
            map.markers.clear();
            map.invalidate();
        }
    }

    public static void releaseMap() {
        if (map != null) {
            ViewParent parent = map.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(map);
            }
            map = null;
        }
    }
}
