/*
 * Draws a geo-referenced bitmap over the camera view. onDraw sends each of the four corner
 * GeoPoints through project, which turns it into a metre offset from the current location, rotates
 * that offset by the magnetic declination, moves it into device axes with rotationMatrix and
 * applies a pinhole model built from the field-of-view values. When every corner lands on screen,
 * the bitmap is warped onto the four points. When any corner is missing, only a partial outline, a
 * distance and bearing line and a direction triangle are drawn. onDraw reads the public fields on
 * each pass, and drawCenteredLines shows the waiting texts while inputs are absent.
 */
package api;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.hardware.GeomagneticField;
import android.location.Location;
import android.view.View;

import com.welmetia.arazinavigasyon.ArKmzActivity;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.GeoPoint;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import app.kmz.AppSupport;

public final class ArOverlayView extends View {

    /**
     * Corner GeoPoints. Drawing needs exactly four, ordered to match the bitmap's top-left,
     * top-right, bottom-right and bottom-left corners, because onDraw pairs them in that order.
     */
    public List corners;

    /**
     * Drawn at the mean of the four screen points when the whole overlay is visible.
     */
    public String statusText;

    public Bitmap overlayBitmap;

    public Location location;

    /**
     * Read as a 3x3 row-major matrix. project indexes entries 0 to 8, so it needs at least nine
     * values.
     */
    public float[] rotationMatrix;

    /**
     * Degrees. project turns this and verticalFov into focal lengths in pixels.
     */
    public float horizontalFov = 60f;

    public float verticalFov = 45f;

    /**
     * Metres. project places every target point this far below the camera.
     */
    public double cameraHeight = 1.6;

    /**
     * Paint alpha from 0 to 255, applied only to the bitmap and not to the outline or fill.
     */
    public int imageAlpha = 170;

    /**
     * Shown when there is no bitmap or there are not four corners. A null value falls back to a
     * fixed text in onDraw.
     */
    public String waitingMessage = "GPS ve yön sensörü bekleniyor";

    public final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Uses the outline's colour at alpha 36 of 255. It is drawn after the bitmap, so it lays a
     * faint tint over it.
     */
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ArOverlayView(ArKmzActivity activity) {
        super(activity);
        // Starts empty so that onDraw shows the waiting message until four corners are assigned.
        corners = kotlin.collections.EmptyList.INSTANCE;
        statusText = "";
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(5f);
        outlinePaint.setColor(Color.rgb(255, 216, 77));

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.argb(36, 255, 216, 77));

        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(38f);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setShadowLayer(5f, 0f, 0f, Color.BLACK);

        arrowPaint.setColor(Color.rgb(255, 216, 77));
        arrowPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Splits the text on newlines and draws each line centred horizontally, 48 px apart. The first
     * line starts 24 px above the middle for each extra line, which centres the block vertically.
     * Example: three lines on a 1000 px tall view give startY = 500 - 48 = 452, so the lines sit
     * at 452, 500 and 548.
     */
    public final void drawCenteredLines(Canvas canvas, String text) {
        List lines = kotlin.text.StringsKt.split(text, new char[]{'\n'}, false, 0);
        float startY = (float) getHeight() / 2.0f - ((float) (lines.size() - 1) * 24.0f);
        int index = 0;
        for (Object next : lines) {
            int nextIndex = index + 1;
            // Index overflow guard. It can only fire after Integer.MAX_VALUE lines.
            if (index < 0) {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }
            canvas.drawText((String) next, (float) getWidth() / 2.0f, ((float) index) * 48.0f + startY, textPaint);
            index = nextIndex;
        }
    }

    // Projects a geographic point onto the screen using the device rotation matrix.
    public final Projection project(GeoPoint geoPoint, Location currentLocation, float[] matrix) {
        // The cosine of the current latitude shrinks east-west distance. At 60°, a 0.001°
        // longitude step gives 111.32 × 0.5 = 55.66 m, while a 0.001° latitude step gives 111.32 m
        // at any latitude.
        double radians = Math.toRadians(currentLocation.getLatitude());
        // Roughly 111320 meters per degree.
        double east = ((geoPoint.getLongitude() - currentLocation.getLongitude()) * 111320.0d) * Math.cos(radians);
        double north = (geoPoint.getLatitude() - currentLocation.getLatitude()) * 111320.0d;
        // The target is treated as lying on the ground, cameraHeight below the lens, so nearby
        // points project below the horizon.
        double up = -this.cameraHeight;
        // Declination is looked up for the current position and clock time on every call. One
        // frame therefore computes it once per corner and once more for the centre.
        double declination = new GeomagneticField((float) currentLocation.getLatitude(), (float) currentLocation.getLongitude(), (float) currentLocation.getAltitude(), System.currentTimeMillis()).getDeclination();
        double declinationRadians = Math.toRadians(declination);
        // Rotate the offset by the magnetic declination to match the sensor frame.
        double rotatedEast = (east * Math.cos(declinationRadians)) - (north * Math.sin(declinationRadians));
        double rotatedNorth = (east * Math.sin(declinationRadians)) + (north * Math.cos(declinationRadians));
        // Multiplies by the transpose of matrix (columns 0-3-6, 1-4-7 and 2-5-8), which maps the
        // world offset into device axes. Z is negated so that points in front of a camera looking
        // along device -Z get a positive depth.
        double cameraX = (matrix[0] * rotatedEast) + (matrix[3] * rotatedNorth) + (up * matrix[6]);
        double cameraY = (matrix[1] * rotatedEast) + (matrix[4] * rotatedNorth) + (up * matrix[7]);
        double cameraZ = -((rotatedEast * matrix[2]) + (rotatedNorth * matrix[5]) + (up * matrix[8]));
        // Points behind or too close to the camera have no screen position.
        if (cameraZ <= 0.35d) {
            // The east and north offsets are still returned, so onDraw can aim the arrow toward a
            // point that has no screen position.
            return new Projection(null, cameraZ, rotatedEast, rotatedNorth);
        }
        // Pinhole focal length in pixels is width / (2 tan(fov/2)). With width 1080 and 60°, this
        // is 1080 / 1.1547 ≈ 935. A point with cameraX/cameraZ = 0.5 then lands about 468 px right
        // of centre, at x ≈ 1008.
        double focalX = ((double) getWidth()) / (Math.tan(Math.toRadians((double) this.horizontalFov) / 2.0d) * 2.0d);
        double focalY = ((double) getHeight()) / (Math.tan(Math.toRadians((double) this.verticalFov) / 2.0d) * 2.0d);
        double screenX = (((double) getWidth()) / 2.0d) + ((cameraX / cameraZ) * focalX);
        // Subtracted because screen y grows downward while camera Y points up.
        double screenY = (((double) getHeight()) / 2.0d) - ((cameraY / cameraZ) * focalY);
        // The MAX_VALUE tests reject infinity and NaN, since every comparison with NaN is false.
        // Coordinates more than eight view sizes away are also treated as having no screen point.
        if (Math.abs(screenX) <= Double.MAX_VALUE && Math.abs(screenY) <= Double.MAX_VALUE
                && !(Math.abs(screenX) > getWidth() * 8.0) && !(Math.abs(screenY) > getHeight() * 8.0)) {
            return new Projection(new PointF((float) screenX, (float) screenY), cameraZ, rotatedEast, rotatedNorth);
        }
        return new Projection(null, cameraZ, rotatedEast, rotatedNorth);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap overlayBitmap = this.overlayBitmap;
        Location location = this.location;
        float[] rotationMatrix = this.rotationMatrix;
        if (overlayBitmap != null && this.corners.size() == 4) {
            // Needs both a position fix and an orientation. Otherwise the fixed sensor-waiting
            // text at the end of this block is drawn.
            if (location != null && rotationMatrix != null) {
                Iterable cornerPoints = this.corners;
                ArrayList projections = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(cornerPoints, 10));
                for (GeoPoint corner : (Iterable<GeoPoint>) cornerPoints) {
                    projections.add(project(corner, location, rotationMatrix));
                }
                // Visible corners keep their list order, so the partial outline below follows the
                // corner order.
                ArrayList visiblePoints = new ArrayList<>();
                int size = projections.size();
                int i = 0;
                while (i < size) {
                    Object o = projections.get(i);
                    i++;
                    PointF point = ((Projection) o).point;
                    if (point != null) {
                        visiblePoints.add(point);
                    }
                }
                Iterable latitudeSource = this.corners;
                ArrayList latitudes = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(latitudeSource, 10));
                for (GeoPoint corner : (Iterable<GeoPoint>) latitudeSource) {
                    latitudes.add(Double.valueOf(corner.getLatitude()));
                }
                // The centre is the plain average of the corner coordinates. It is used for the
                // distance, the bearing and the arrow.
                double centerLatitude = CollectionsKt.averageOfDouble(latitudes);
                Iterable longitudeSource = this.corners;
                ArrayList longitudes = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(longitudeSource, 10));
                for (GeoPoint corner : (Iterable<GeoPoint>) longitudeSource) {
                    longitudes.add(Double.valueOf(corner.getLongitude()));
                }
                double centerLongitude = CollectionsKt.averageOfDouble(longitudes);
                GeoPoint centerPoint = new GeoPoint(centerLatitude, centerLongitude);
                Projection centerProjection = project(centerPoint, location, rotationMatrix);
                // The loop stops at the first corner without a screen point, handles the partial
                // view there and returns. The warp below therefore runs only when all four corners
                // have points.
                boolean empty = projections.isEmpty();
                if (!empty) {
                    int projectionCount = projections.size();
                    int p = 0;
                    while (p < projectionCount) {
                        Object o = projections.get(p);
                        p++;
                        if (((Projection) o).point != null) {
                            continue;
                        }
                        // Some corner is off screen: outline the visible part and point toward the overlay.
                        if (!visiblePoints.isEmpty()) {
                            // An open path through the visible corners only. With a single visible
                            // corner it has no segments and draws nothing.
                            Path outline = new Path();
                            int visibleCount = visiblePoints.size();
                            int index = 0;
                            int v = 0;
                            while (v < visibleCount) {
                                Object next = visiblePoints.get(v);
                                v++;
                                int nextIndex = index + 1;
                                if (index < 0) {
                                    CollectionsKt.throwIndexOverflow();
                                    throw null;
                                }
                                PointF point = (PointF) next;
                                if (index == 0) {
                                    outline.moveTo(point.x, point.y);
                                } else {
                                    outline.lineTo(point.x, point.y);
                                }
                                index = nextIndex;
                            }
                            canvas.drawPath(outline, outlinePaint);
                        }
                        double latitude = location.getLatitude();
                        double longitude = location.getLongitude();
                        float[] results = new float[1];
                        // Distance in metres from the current fix to the overlay centre.
                        Location.distanceBetween(latitude, longitude, centerPoint.getLatitude(), centerPoint.getLongitude(), results);
                        float distance = results[0];
                        double startLatitude = location.getLatitude();
                        double startLongitude = location.getLongitude();
                        Location start = new Location("start");
                        start.setLatitude(startLatitude);
                        start.setLongitude(startLongitude);
                        Location end = new Location("end");
                        end.setLatitude(centerPoint.getLatitude());
                        end.setLongitude(centerPoint.getLongitude());
                        // bearingTo returns a value from -180 to 180. Adding 360 and taking the
                        // remainder maps it to 0–360, so -90 becomes 270 before the int cast
                        // truncates it.
                        float bearing = (start.bearingTo(end) + 360.0f) % 360.0f;
                        // The centre's depth picks the message. At or below 0.35 the overlay is
                        // reported as behind the camera; otherwise it is reported as outside the
                        // frame.
                        canvas.drawText(centerProjection.cameraZ <= 0.35
                                ? "KMZ arkada \u2022 " + AppSupport.formatDistance(distance) + " \u2022 " + (int) bearing + "\u00b0"
                                : "KMZ kadraj d\u0131\u015f\u0131nda \u2022 " + AppSupport.formatDistance(distance) + " \u2022 " + (int) bearing
                                + "\u00b0", getWidth() / 2.0f, getHeight() * 0.55f, textPaint);
                        // Angle from the camera heading (device -Z) toward its right in the
                        // declination-rotated frame. 0 puts the arrow above center and 90° to the right.
                        double angle = Math.atan2(centerProjection.relativeEast, centerProjection.relativeNorth)
                                - Math.atan2(-rotationMatrix[2], -rotationMatrix[5]);
                        // Example: an angle of 90° gives x = 0.5w + 0.28w = 0.78w and y = 0.65h,
                        // and an angle of 0 gives x = 0.5w and y = 0.65h − 0.18h = 0.47h. Results
                        // are clamped to stay 70 px from each side and between 0.28h and 180 px
                        // above the bottom.
                        float halfWidth = getWidth() / 2.0f;
                        float arrowX = RangesKt.coerceIn((float) Math.sin(angle) * getWidth() * 0.28f + halfWidth, 70.0f, getWidth() - 70.0f);
                        float arrowY = RangesKt.coerceIn(getHeight() * 0.65f - (float) Math.cos(angle) * getHeight() * 0.18f,
                                getHeight() * 0.28f, getHeight() - 180.0f);
                        // The triangle is never rotated: its apex always points up, and only its
                        // position shows the direction. The apex sits 34 px above arrowY and the
                        // 52 px wide base sits 26 px below it.
                        Path arrow = new Path();
                        arrow.moveTo(arrowX, arrowY - 34.0f);
                        float baseY = arrowY + 26.0f;
                        arrow.lineTo(arrowX - 26.0f, baseY);
                        arrow.lineTo(arrowX + 26.0f, baseY);
                        arrow.close();
                        canvas.drawPath(arrow, this.arrowPaint);
                        return;
                    }
                }
                // Every projection has a point on this path, so checkNotNull does not fail here.
                ArrayList screenPoints = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(projections, 10));
                int projectionCount = projections.size();
                int p = 0;
                while (p < projectionCount) {
                    Object o = projections.get(p);
                    p++;
                    PointF point = ((Projection) o).point;
                    Intrinsics.checkNotNull(point);
                    screenPoints.add(point);
                }
                // Bitmap corners clockwise from top-left, paired by index with screen points 0 to
                // 3.
                float[] source = {0.0f, 0.0f, overlayBitmap.getWidth(), 0.0f, overlayBitmap.getWidth(), overlayBitmap.getHeight(), 0.0f, overlayBitmap.getHeight()};
                float[] destination = {((PointF) screenPoints.get(0)).x, ((PointF) screenPoints.get(0)).y, ((PointF) screenPoints.get(1)).x,
                        ((PointF) screenPoints.get(1)).y, ((PointF) screenPoints.get(2)).x, ((PointF) screenPoints.get(2)).y,
                        ((PointF) screenPoints.get(3)).x, ((PointF) screenPoints.get(3)).y};
                // Maps the bitmap corners onto the projected screen corners.
                Matrix matrix = new Matrix();
                // setPolyToPoly returns false when it cannot compute a matrix for these points. In
                // that case nothing is drawn this frame.
                if (matrix.setPolyToPoly(source, 0, destination, 0, 4)) {
                    bitmapPaint.setAlpha(this.imageAlpha);
                    canvas.drawBitmap(overlayBitmap, matrix, bitmapPaint);
                    Path quad = new Path();
                    quad.moveTo(((PointF) screenPoints.get(0)).x, ((PointF) screenPoints.get(0)).y);
                    quad.lineTo(((PointF) screenPoints.get(1)).x, ((PointF) screenPoints.get(1)).y);
                    quad.lineTo(((PointF) screenPoints.get(2)).x, ((PointF) screenPoints.get(2)).y);
                    quad.lineTo(((PointF) screenPoints.get(3)).x, ((PointF) screenPoints.get(3)).y);
                    quad.close();
                    // The fill goes first and the stroke second, so the outline sits on top of the
                    // tint.
                    canvas.drawPath(quad, fillPaint);
                    canvas.drawPath(quad, outlinePaint);
                    ArrayList xs = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(screenPoints, 10));
                    int xPointCount = screenPoints.size();
                    int x = 0;
                    while (x < xPointCount) {
                        Object o = screenPoints.get(x);
                        x++;
                        xs.add(Float.valueOf(((PointF) o).x));
                    }
                    // The status text uses the mean of the screen points, not the projection of
                    // the geographic centre.
                    float centerX = (float) CollectionsKt.averageOfFloat(xs);
                    ArrayList ys = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(screenPoints, 10));
                    int yPointCount = screenPoints.size();
                    int y = 0;
                    while (y < yPointCount) {
                        Object o = screenPoints.get(y);
                        y++;
                        ys.add(Float.valueOf(((PointF) o).y));
                    }
                    float centerY = (float) CollectionsKt.averageOfFloat(ys);
                    canvas.drawText(statusText, centerX, centerY, textPaint);
                }
                return;
            }
            // The bitmap and corners are ready, but location or rotationMatrix is still null.
            drawCenteredLines(canvas, "GPS ve y\u00f6n sens\u00f6r\u00fc bekleniyor");
            return;
        }
        String waitingMessage = this.waitingMessage;
        drawCenteredLines(canvas, waitingMessage == null ? "KMZ g\u00f6rseli yok" : waitingMessage);
    }
}
