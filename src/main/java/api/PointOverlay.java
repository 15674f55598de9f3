/*
 * Draws each point in points as a filled dot on an osmdroid map. points starts as an empty list
 * and is replaced from outside. draw projects each geo point to screen pixels with the map's
 * current projection.
 */
package api;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import java.util.List;

import kotlin.collections.EmptyList;
import org.osmdroid.api.IGeoPoint;
import kotlin.jvm.internal.Intrinsics;
import org.osmdroid.views.overlay.Overlay;

import org.osmdroid.views.MapView;

public final class PointOverlay extends Overlay {

    public final Paint paint;

    /**
     * Typed as Object, but draw casts it to List and each element to IGeoPoint, so any value
     * assigned must be a list of those.
     */
    public Object points;

    public PointOverlay() {
        // Anti-aliasing gives the circles smooth edges.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(-6568643);
        paint.setStyle(Paint.Style.FILL);
        this.paint = paint;
        this.points = EmptyList.INSTANCE;
    }

    @Override
    public final void draw(Canvas canvas, MapView mapView, boolean shadow) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        // With no points there is nothing to project, so draw returns before reading the
        // projection or display metrics.
        if (((List) this.points).isEmpty()) {
            return;
        }
        // A single Point is reused as the output for every projection call.
        Point point = new Point();
        // Dot radius scales with screen density but never drops below 3px
        float radius = Math.max(3.0f, mapView.getResources().getDisplayMetrics().density * 3.0f);
        for (Object geoPoint : (Iterable) this.points) {
            mapView.getProjection().toPixels((IGeoPoint) geoPoint, point);
            canvas.drawCircle(point.x, point.y, radius, this.paint);
        }
    }
}
