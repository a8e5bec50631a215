// A small stand-in for osmbonuspack's RadiusMarkerClusterer (org.osmdroid.bonuspack), which the
// registry doesn't serve; osmdroid-android itself is served and used as it is.
package org.osmdroid.bonuspack.clustering;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;

import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;

import java.util.ArrayList;
import java.util.List;

/**
 * Map overlay holding markers. At each zoom level, markers that lie within the radius (in screen
 * pixels) of a first one are drawn as a single cluster marker showing their count; a tap on a
 * cluster zooms in on its markers. Markers left alone are drawn, and receive taps, as they are.
 */
public class RadiusMarkerClusterer extends Overlay {

    private final Context context;

    private final ArrayList<Marker> items = new ArrayList<>();

    /** Markers drawn since the last clustering: lone items and cluster markers, in drawing order. */
    private final ArrayList<Marker> displayed = new ArrayList<>();

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Bitmap clusterIcon;

    private int radius = 100;

    private double clusteredZoomLevel = Double.NaN;

    private boolean clustered = false;

    public RadiusMarkerClusterer(Context context) {
        super();
        this.context = context;
        textPaint.setColor(Color.WHITE);
        textPaint.setFakeBoldText(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(15 * context.getResources().getDisplayMetrics().density);
    }

    public void add(Marker marker) {
        items.add(marker);
        clustered = false;
    }

    /**
     * The markers held, in drawing order. After changing this list, call {@link #invalidate()}.
     */
    public ArrayList<Marker> getItems() {
        return items;
    }

    /** Makes the next drawing cluster the markers again. */
    public void invalidate() {
        clustered = false;
    }

    /** The image of a cluster marker; the count is written in its middle. */
    public void setIcon(Bitmap icon) {
        clusterIcon = icon;
        clustered = false;
    }

    /** The distance, in screen pixels, under which markers are grouped. */
    public void setRadius(int radius) {
        this.radius = radius;
        clustered = false;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (shadow) {
            return;
        }
        final Projection projection = mapView.getProjection();
        // Clusters again at every zoom level; the library stops clustering past its maximum
        // clustering zoom, 17 by default, and shows each marker alone there.
        if (!clustered || projection.getZoomLevel() != clusteredZoomLevel) {
            cluster(mapView, projection);
            clusteredZoomLevel = projection.getZoomLevel();
            clustered = true;
        }
        for (Marker marker : displayed) {
            marker.draw(canvas, projection);
        }
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event, MapView mapView) {
        // The marker drawn last is on top, so it is asked first.
        for (int i = displayed.size() - 1; i >= 0; i--) {
            if (displayed.get(i).onSingleTapConfirmed(event, mapView)) {
                return true;
            }
        }
        return false;
    }

    private void cluster(MapView mapView, Projection projection) {
        displayed.clear();

        final List<Point> pixels = new ArrayList<>();
        for (Marker marker : items) {
            pixels.add(projection.toPixels(marker.getPosition(), null));
        }

        final boolean[] grouped = new boolean[items.size()];
        for (int i = 0; i < items.size(); i++) {
            if (grouped[i]) {
                continue;
            }
            final List<Marker> group = new ArrayList<>();
            group.add(items.get(i));
            for (int j = i + 1; j < items.size(); j++) {
                if (!grouped[j] && distance(pixels.get(i), pixels.get(j)) <= radius) {
                    grouped[j] = true;
                    group.add(items.get(j));
                }
            }
            displayed.add(group.size() == 1 ? group.get(0) : buildClusterMarker(mapView, group));
        }
    }

    private static double distance(Point a, Point b) {
        return Math.hypot(a.x - b.x, a.y - b.y);
    }

    private Marker buildClusterMarker(MapView mapView, final List<Marker> group) {
        final List<GeoPoint> positions = new ArrayList<>();
        double latitude = 0;
        double longitude = 0;
        for (Marker marker : group) {
            positions.add(marker.getPosition());
            latitude += marker.getPosition().getLatitude();
            longitude += marker.getPosition().getLongitude();
        }

        final Marker cluster = new Marker(mapView);
        cluster.setPosition(new GeoPoint(latitude / group.size(), longitude / group.size()));
        cluster.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER);
        final String count = String.valueOf(group.size());
        if (clusterIcon != null) {
            final Bitmap icon = clusterIcon.copy(Bitmap.Config.ARGB_8888, true);
            final Canvas canvas = new Canvas(icon);
            canvas.drawText(count, icon.getWidth() / 2f,
                    icon.getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
            cluster.setIcon(new BitmapDrawable(context.getResources(), icon));
        } else {
            cluster.setTextIcon(count);
        }

        cluster.setOnMarkerClickListener((marker, map) -> {
            final BoundingBox box = BoundingBox.fromGeoPoints(positions);
            if (box.getLatitudeSpan() > 0 || box.getLongitudeSpan() > 0) {
                map.zoomToBoundingBox(box.increaseByScale(1.5f), true);
            } else {
                // Markers on one spot: zoom in on it.
                map.getController().animateTo(marker.getPosition(), map.getZoomLevelDouble() + 2, null);
            }
            return true;
        });
        return cluster;
    }
}
