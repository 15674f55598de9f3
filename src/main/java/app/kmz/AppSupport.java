/*
 * Static helpers built around one private SharedPreferences file. Each record list is stored as a
 * JSON array string under its own key, and every change loads the whole list, edits it in memory
 * and writes it all back. Single points, the active map id and the hidden-note ids use separate
 * keys in the same file; the licence client_id lives in a second file. KMZ import buffers the
 * whole stream, parses the KML with DOM and returns geometries plus ground overlays. Export builds
 * the KML text by hand and zips it as doc.kml. The licence helpers combine a device identity, a
 * keystore key and SurferApiClient calls.
 */
package app.kmz;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.provider.Settings;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import api.Account;
import api.GeoRecord;
import api.GroundOverlayParseResult;
import api.Identity;
import api.ImportedKmzRecord;
import api.KmzDocument;
import api.KmzGeometry;
import api.KmzGroundOverlay;
import api.OfflineMapRecord;
import api.PhotoNote;
import api.ScanException;
import api.SurferApiClient;
import api.ValidationStateException;

/**
 * Storage (SharedPreferences "welmetia_store", JSON through org.json), distance and area formats,
 * KMZ reading and writing, the integrity check and the licence calls.
 */
public final class AppSupport {
    private static final String STORE = "welmetia_store";
    /**
     * A separate preferences file that holds only the licence client_id.
     */
    private static final String LICENSE_STORE = "surfer_license_v2";
    private static final String KEY_POINTS = "points";
    private static final String KEY_TARGET = "target";
    private static final String KEY_NOTES = "notes";
    /**
     * A string set of note ids hidden from the map; a note whose id is not in the set is visible.
     */
    private static final String KEY_HIDDEN_NOTES = "hidden_notes";
    private static final String KEY_KMZ = "imported_kmz";
    private static final String KEY_OFFLINE_MAPS = "offline_maps";
    /**
     * getActiveMapId returns null while this key is absent.
     */
    private static final String KEY_ACTIVE_MAP = "active_map_id";
    /**
     * Read with a default of true, so points are shown until something stores false.
     */
    private static final String KEY_POINTS_VISIBLE = "points_visible";
    /**
     * Alias of the EC key in AndroidKeyStore; devicePublicKeyPem creates it once and reuses it
     * afterwards.
     */
    private static final String DEVICE_KEY_ALIAS = "app_device_key_v1";
    // SHA-256 of the release signing certificate. The first commit does not give it, so it stays
    // unknown and the integrity check fails.
    private static final String RELEASE_CERT_SHA256 = "";
    /**
     * Labels in the order bearingToCompass indexes them: index i is centred on i × 45 degrees, so
     * index 0 covers 0 and index 2 covers 90.
     */
    private static final String[] COMPASS_POINTS = {"K", "KD", "D", "GD", "G", "GB", "B", "KB"};

    private AppSupport() {
    }

    /**
     * Turns one item into a JSONObject for saveList and may throw JSONException.
     */
    private interface JsonWriter<T> {
        JSONObject write(T item) throws JSONException;
    }

    /**
     * Builds one item from a stored JSONObject for loadList; a JSONException it throws stops the
     * load at that item.
     */
    private interface JsonReader<T> {
        T read(JSONObject json) throws JSONException;
    }

    // ---- saved points, target, special points ----

    public static List<GeoRecord> loadPoints(Context context) {
        // Returns a new mutable list on every call, so callers can edit it and pass it back to
        // savePoints.
        return loadList(context, KEY_POINTS, AppSupport::pointFrom);
    }

    public static void savePoints(Context context, List<GeoRecord> points) {
        saveList(context, KEY_POINTS, points, AppSupport::pointJson);
    }

    /**
     * A whole-list read, append and write; no check is made for an id that is already stored.
     */
    public static void addPoint(Context context, GeoRecord point) {
        List<GeoRecord> points = loadPoints(context);
        points.add(point);
        savePoints(context, points);
    }

    // True only if a point with this id was stored and removed.
    public static boolean removePoint(Context context, String id) {
        List<GeoRecord> points = loadPoints(context);
        boolean removed = false;
        // Walks backwards so that remove(i) never shifts an entry still to be visited. This
        // removes every entry with the id, not just the first.
        for (int i = points.size() - 1; i >= 0; i--) {
            if (points.get(i).id.equals(id)) {
                points.remove(i);
                removed = true;
            }
        }
        // Nothing is written when no id matched, so an unknown id leaves the stored string as it
        // was.
        if (removed) {
            savePoints(context, points);
        }
        return removed;
    }

    public static void saveTarget(Context context, GeoRecord target) {
        savePointByKey(context, KEY_TARGET, target);
    }

    // Stores one point under its own key ("car", "target"); null removes it.
    public static void savePointByKey(Context context, String key, GeoRecord point) {
        SharedPreferences.Editor editor = store(context).edit();
        if (point == null) {
            editor.remove(key);
        } else {
            try {
                editor.putString(key, pointJson(point).toString());
            } catch (JSONException e) {
                // The JSON failure is rethrown unchecked before apply, so the previous value stays
                // stored.
                throw new IllegalArgumentException(e);
            }
        }
        // apply() updates the in-memory preferences at once and writes to disk asynchronously.
        editor.apply();
    }

    public static GeoRecord loadPointByKey(Context context, String key) {
        String json = store(context).getString(key, null);
        // Returns null both for a missing key and for a stored value that no longer parses as a
        // point.
        try {
            return json == null ? null : pointFrom(new JSONObject(json));
        } catch (JSONException e) {
            return null;
        }
    }

    public static boolean areSavedLocationsVisible(Context context) {
        return store(context).getBoolean(KEY_POINTS_VISIBLE, true);
    }

    // ---- photo notes ----

    public static List<PhotoNote> loadNotes(Context context) {
        return loadList(context, KEY_NOTES, AppSupport::noteFrom);
    }

    public static void saveNotes(Context context, List<PhotoNote> notes) {
        saveList(context, KEY_NOTES, notes, AppSupport::noteJson);
    }

    // Returns the removed note, or null when no note has this id.
    public static PhotoNote deleteNote(Context context, String id) {
        // Removes only the first note with this id, and writes the list back only when a note was
        // found.
        List<PhotoNote> notes = loadNotes(context);
        for (int i = 0; i < notes.size(); i++) {
            if (notes.get(i).id.equals(id)) {
                PhotoNote removed = notes.remove(i);
                saveNotes(context, notes);
                return removed;
            }
        }
        return null;
    }

    public static boolean isNoteVisible(Context context, String id) {
        return !store(context).getStringSet(KEY_HIDDEN_NOTES, Collections.emptySet()).contains(id);
    }

    // visible is the note's new state on the map (PhotoActionListener passes !flag).
    public static void setNoteVisible(Context context, String id, boolean visible) {
        // The set returned by getStringSet must not be changed in place, so a copy is edited and
        // then put back.
        Set<String> ids = new HashSet<>(store(context).getStringSet(KEY_HIDDEN_NOTES, Collections.emptySet()));
        if (!visible) {
            ids.add(id);
        } else {
            ids.remove(id);
        }
        store(context).edit().putStringSet(KEY_HIDDEN_NOTES, ids).apply();
    }

    // showAll true shows every note; false hides every stored note.
    public static void resetHiddenNotes(Context context, boolean showAll) {
        // showAll false records the ids of the notes stored now, so notes added later start
        // visible.
        Set<String> ids = new HashSet<>();
        if (!showAll) {
            for (PhotoNote note : loadNotes(context)) {
                ids.add(note.id);
            }
        }
        store(context).edit().putStringSet(KEY_HIDDEN_NOTES, ids).apply();
    }

    // ---- imported KMZ records ----

    public static List<ImportedKmzRecord> loadImportedKmz(Context context) {
        // visible defaults to true and timestamp to 0. id, name and path are required, so a record
        // lacking one stops the load at that record.
        return loadList(context, KEY_KMZ, json -> new ImportedKmzRecord(json.getString("id"), json.getString("name"), json.getString("path"), json.optBoolean("visible", true), json.optLong("timestamp")));
    }

    public static void saveImportedKmz(Context context, List<ImportedKmzRecord> records) {
        // The record's filePath is stored under the key path, the same key the loader reads.
        saveList(context, KEY_KMZ, records, record -> new JSONObject().put("id", record.id).put("name", record.name).put("path", record.filePath).put("visible", record.visible).put("timestamp", record.timestamp));
    }

    public static void setKmzVisible(Context context, String id, boolean visible) {
        List<ImportedKmzRecord> records = loadImportedKmz(context);
        // Records are rebuilt rather than edited, and every record with this id gets the new flag.
        // The list is saved even when no id matched.
        for (int i = 0; i < records.size(); i++) {
            ImportedKmzRecord record = records.get(i);
            if (record.id.equals(id)) {
                records.set(i, new ImportedKmzRecord(record.id, record.name, record.filePath, visible, record.timestamp));
            }
        }
        saveImportedKmz(context, records);
    }

    // ---- offline maps ----

    public static List<OfflineMapRecord> loadOfflineMaps(Context context) {
        // id and category are required. name, path, format and source become null when they are
        // missing or JSON null; size and timestamp default to 0.
        return loadList(context, KEY_OFFLINE_MAPS, json -> new OfflineMapRecord(json.getString("id"), stringOrNull(json, "name"), stringOrNull(json, "path"), stringOrNull(json, "format"), json.getString("category"), stringOrNull(json, "source"), json.optLong("size"), json.optLong("timestamp")));
    }

    public static void saveOfflineMaps(Context context, List<OfflineMapRecord> maps) {
        saveList(context, KEY_OFFLINE_MAPS, maps, map -> new JSONObject().put("id", map.recordId).put("name", map.recordName).put("path", map.filePath).put("format", map.format)
                .put("category", map.category).put("source", map.sourceLabel).put("size", map.sizeBytes).put("timestamp", map.timestamp));
    }

    public static String getActiveMapId(Context context) {
        return store(context).getString(KEY_ACTIVE_MAP, null);
    }

    public static void setActiveMapId(Context context, String id) {
        store(context).edit().putString(KEY_ACTIVE_MAP, id).apply();
    }

    public static void clearActiveMap(Context context) {
        store(context).edit().remove(KEY_ACTIVE_MAP).apply();
    }

    // ---- point lists (saved_area, saved_scan_points) ----

    public static String toJson(List<GeoPoint> points) {
        // Produces the same array of {lat, lon} objects that loadPointList parses, so its output
        // can be stored under a key and read back with it; the caller does the storing.
        JSONArray array = new JSONArray();
        try {
            for (GeoPoint point : points) {
                array.put(new JSONObject().put("lat", point.getLatitude()).put("lon", point.getLongitude()));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return array.toString();
    }

    public static List<GeoPoint> loadPointList(Context context, String key) {
        // key may be any key in the main store; a missing key gives an empty list.
        return loadList(context, key, json -> new GeoPoint(json.getDouble("lat"), json.getDouble("lon")));
    }

    // ---- formats and geometry ----

    // Metres below 1 km, kilometres with two decimals above.
    public static String formatDistance(float metres) {
        // Values are rounded to whole metres below 1000, so 999.6 gives 1000 m, while exactly 1000
        // takes the km branch as 1.00 km; Locale.US keeps the decimal point.
        if (metres < 1000f) {
            return Math.round(metres) + " m";
        }
        return String.format(Locale.US, "%.2f km", metres / 1000f);
    }

    // One of the eight points that CompassView draws, each covering 45 degrees.
    public static String bearingToCompass(float degrees) {
        // The double modulo maps any angle, negative ones included, into the range 0 up to 360;
        // for example, -90 gives 270.
        float normalized = ((degrees % 360f) + 360f) % 360f;
        // Rounds to the nearest sector, so 22.4 gives index 0 and 22.6 gives index 1; % 8 sends
        // 337.5 and above back to index 0.
        return COMPASS_POINTS[Math.round(normalized / 45f) % 8];
    }

    // Area in m² of a polygon of lat/lon vertices on a sphere of the WGS84 equatorial radius.
    public static double computeArea(List<GeoPoint> points) {
        int n = points.size();
        // Fewer than three vertices enclose no area.
        if (n < 3) {
            return 0.0;
        }
        double radius = 6378137.0;
        double sum = 0.0;
        for (int i = 0; i < n; i++) {
            GeoPoint a = points.get(i);
            GeoPoint b = points.get((i + 1) % n);
            // Each edge adds Δλ × (sin φa + sin φb), and the modulo joins the last vertex back to
            // the first. Summed and scaled by R²/2, this gives the spherical area with a sign that
            // depends on winding direction, hence the abs.
            sum += Math.toRadians(b.getLongitude() - a.getLongitude())
                    * (Math.sin(Math.toRadians(a.getLatitude())) + Math.sin(Math.toRadians(b.getLatitude())));
        }
        return Math.abs(sum * radius * radius / 2.0);
    }

    // ---- KMZ / KML reading ----

    // Reads a KMZ (zip holding a .kml and its images) or a plain KML. name is used when the
    // document has no name of its own.
    public static KmzDocument parseKmz(InputStream input, String name) throws Exception {
        // The whole input is buffered so it can be checked for the zip signature and read again;
        // input is not closed here.
        byte[] data = readAll(input);
        Map<String, byte[]> entries = new HashMap<>();
        byte[] kml = data;
        String kmlDir = "";
        // Zip files start with the bytes PK; anything else is parsed directly as KML text.
        if (data.length > 1 && data[0] == 'P' && data[1] == 'K') {
            String kmlName = null;
            ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data));
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                if (entry.isDirectory()) {
                    continue;
                }
                // Every file entry is kept in memory by its full name, so ground overlays can look
                // up their images later.
                entries.put(entry.getName(), readAll(zip));
                // The first .kml entry is chosen unless an entry whose full name is doc.kml, in
                // any case, appears; that entry always replaces it.
                if (entry.getName().toLowerCase(Locale.ROOT).endsWith(".kml") && (kmlName == null || entry.getName().equalsIgnoreCase("doc.kml"))) {
                    kmlName = entry.getName();
                }
            }
            if (kmlName == null) {
                throw new IllegalArgumentException("KMZ içinde KML dosyası bulunamadı");
            }
            kml = entries.get(kmlName);
            // The chosen KML's folder with its trailing slash: files/doc.kml gives files/, and a
            // root-level name gives an empty prefix.
            kmlDir = kmlName.substring(0, kmlName.lastIndexOf('/') + 1);
        }
        // The factory is not namespace-aware, so element names keep their prefixes; every
        // comparison goes through localName.
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(kml)).getDocumentElement();
        ArrayList<KmzGeometry> geometries = new ArrayList<>();
        // find searches at any depth, so placemarks inside folders are included. A placemark
        // holding several Points, LineStrings or Polygons yields one geometry per shape, all with
        // the placemark's name.
        for (Element placemark : find(root, "Placemark")) {
            String title = childText(placemark, "name", "");
            for (Element geometry : find(placemark, "Point", "LineString", "Polygon")) {
                String type = localName(geometry);
                // A polygon uses only the coordinates of its outer ring; without outerBoundaryIs,
                // the first coordinates anywhere in the polygon are taken.
                List<Element> scope = type.equals("Polygon") ? find(geometry, "outerBoundaryIs") : Collections.singletonList(geometry);
                List<Element> coordinates = find(scope.isEmpty() ? geometry : scope.get(0), "coordinates");
                // A geometry without coordinates is skipped instead of failing the import.
                if (coordinates.isEmpty()) {
                    continue;
                }
                List<GeoPoint> points = parseCoordinates(coordinates.get(0).getTextContent());
                // A polygon ring repeats its first vertex at the end; the app keeps open rings.
                if (type.equals("Polygon") && points.size() > 1 && points.get(0).equals(points.get(points.size() - 1))) {
                    points.remove(points.size() - 1);
                }
                geometries.add(new KmzGeometry(title, type, points));
            }
        }
        GroundOverlayParseResult overlays = parseGroundOverlays(root, entries, kmlDir);
        if (!overlays.missingImageBounds.isEmpty()) {
            Log.w("AppSupport", "GroundOverlay without image or bounds: " + overlays.missingImageBounds);
        }
        List<Element> documents = find(root, "Document");
        // Only the direct name child of the first Document counts; if it is empty or missing, the
        // name argument is used.
        String docName = documents.isEmpty() ? "" : childText(documents.get(0), "name", "");
        return new KmzDocument(docName.isEmpty() ? name : docName, geometries, overlays.overlays);
    }

    private static GroundOverlayParseResult parseGroundOverlays(Element root, Map<String, byte[]> entries, String kmlDir) {
        ArrayList<KmzGroundOverlay> overlays = new ArrayList<>();
        ArrayList<String> missing = new ArrayList<>();
        for (Element overlay : find(root, "GroundOverlay")) {
            // The default title counts all overlays seen so far, kept and skipped alike, so the
            // third overlay overall gets Görsel 3 when it has no name.
            String title = childText(overlay, "name", "Görsel " + (overlays.size() + missing.size() + 1));
            List<Element> icons = find(overlay, "Icon");
            String href = icons.isEmpty() ? "" : childText(icons.get(0), "href", "");
            // The href is tried first relative to the KML's folder, then from the zip root. A
            // plain KML has no entries, so all its overlays end up in missing.
            byte[] image = entries.get(kmlDir + href);
            if (image == null) {
                image = entries.get(href);
            }
            List<GeoPoint> corners = overlayCorners(overlay);
            if (image == null || corners == null) {
                missing.add(title);
                continue;
            }
            // KML colours are aabbggrr; the alpha byte gives the opacity.
            String color = childText(overlay, "color", "ffffffff").replace("#", "");
            // The first two hex digits are the alpha: ff gives 1.0 and 80 gives 128/255, about
            // 0.50; any length other than 8 counts as opaque.
            float alpha = color.length() == 8 ? Integer.parseInt(color.substring(0, 2), 16) / 255f : 1f;
            // KmzGroundOverlay receives 1 − alpha, so an opaque colour gives 0 and alpha 80 gives
            // about 0.50.
            overlays.add(new KmzGroundOverlay(title, image, corners, 1f - alpha));
        }
        return new GroundOverlayParseResult(overlays, missing);
    }

    // Corners in the order top-left, top-right, bottom-right, bottom-left; null without bounds.
    private static List<GeoPoint> overlayCorners(Element overlay) {
        List<Element> quads = find(overlay, "LatLonQuad");
        if (!quads.isEmpty()) {
            List<Element> coordinates = find(quads.get(0), "coordinates");
            List<GeoPoint> quad = coordinates.isEmpty() ? Collections.emptyList() : parseCoordinates(coordinates.get(0).getTextContent());
            // With fewer than four points the quad cannot be placed, so the overlay is reported as
            // missing.
            if (quad.size() < 4) {
                return null;
            }
            // gx:LatLonQuad runs counter-clockwise from the lower left.
            List<GeoPoint> corners = new ArrayList<>();
            // Reading indexes 3, 2, 1, 0 turns lower-left, lower-right, upper-right, upper-left
            // into the top-left-first order the method returns.
            corners.add(quad.get(3));
            corners.add(quad.get(2));
            corners.add(quad.get(1));
            corners.add(quad.get(0));
            return corners;
        }
        List<Element> boxes = find(overlay, "LatLonBox");
        if (boxes.isEmpty()) {
            return null;
        }
        Element box = boxes.get(0);
        // The edges have empty fallbacks, so a box without north, south, east or west throws
        // NumberFormatException out of parseKmz.
        double north = Double.parseDouble(childText(box, "north", ""));
        double south = Double.parseDouble(childText(box, "south", ""));
        double east = Double.parseDouble(childText(box, "east", ""));
        double west = Double.parseDouble(childText(box, "west", ""));
        // rotation is given in degrees and defaults to 0, which leaves the corners at the plain
        // box.
        double rotation = Math.toRadians(Double.parseDouble(childText(box, "rotation", "0")));
        double centerLat = (north + south) / 2;
        double centerLon = (east + west) / 2;
        // Longitude offsets are scaled by cos(latitude) before rotating and divided by it again
        // afterwards; at 60° the factor is 0.5.
        double scale = Math.cos(Math.toRadians(centerLat));
        // Corners go in the same top-left, top-right, bottom-right, bottom-left order as the quad
        // branch.
        double[][] raw = {{north, west}, {north, east}, {south, east}, {south, west}};
        List<GeoPoint> corners = new ArrayList<>();
        for (double[] corner : raw) {
            // Rotation is counter-clockwise about the centre, in a frame with equal east/north scale.
            double x = (corner[1] - centerLon) * scale;
            double y = corner[0] - centerLat;
            double rx = x * Math.cos(rotation) - y * Math.sin(rotation);
            double ry = x * Math.sin(rotation) + y * Math.cos(rotation);
            corners.add(new GeoPoint(centerLat + ry, centerLon + rx / scale));
        }
        return corners;
    }

    private static List<GeoPoint> parseCoordinates(String text) {
        List<GeoPoint> points = new ArrayList<>();
        // Tuples are split on any run of whitespace, including newlines. The trim avoids an empty
        // first token, and blank text gives one empty token, which the check below skips.
        for (String tuple : text.trim().split("\\s+")) {
            if (tuple.isEmpty()) {
                continue;
            }
            String[] parts = tuple.split(",");
            // KML tuples are lon,lat[,alt], so parts[1] is the latitude and parts[0] the
            // longitude; any altitude is dropped.
            points.add(new GeoPoint(Double.parseDouble(parts[1]), Double.parseDouble(parts[0])));
        }
        return points;
    }

    private static String localName(Node node) {
        String name = node.getNodeName();
        // Drops a namespace prefix, so kml:Placemark becomes Placemark; with no colon, indexOf is
        // -1 and the whole name is kept.
        return name.substring(name.indexOf(':') + 1);
    }

    // Descendant elements (any depth) whose local name is one of names, in document order.
    private static List<Element> find(Element parent, String... names) {
        List<Element> found = new ArrayList<>();
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                for (String name : names) {
                    if (localName(child).equals(name)) {
                        found.add((Element) child);
                    }
                }
                // Recurses into every child element, matched or not, so nested matches are all
                // found, each parent before its descendants. parent itself is never included.
                found.addAll(find((Element) child, names));
            }
        }
        return found;
    }

    private static String childText(Element parent, String name, String fallback) {
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            // Unlike find, this checks only direct children. It returns the first match trimmed,
            // so an element that is present but empty gives an empty string, not the fallback.
            if (child instanceof Element && localName(child).equals(name)) {
                return child.getTextContent().trim();
            }
        }
        return fallback;
    }

    // ---- KMZ writing ----

    // Exports the track (GeoPoints or CSV rows "timestamp,latitude,longitude,..."), points, area,
    // scan points and photo notes as a KMZ with one doc.kml.
    public static void writeKmlDocument(OutputStream out, List<?> track, List<GeoRecord> points, List<GeoPoint> area, List<GeoPoint> scanPoints, List<PhotoNote> notes) throws IOException {
        List<GeoPoint> trackPoints = new ArrayList<>();
        for (Object item : track) {
            if (item instanceof GeoPoint) {
                trackPoints.add((GeoPoint) item);
            } else {
                // Other items are turned into text and split on commas. Fields 1 and 2 are
                // latitude and longitude, so 1000,41.0,29.0 gives GeoPoint(41.0, 29.0); rows with
                // fewer than three fields are skipped.
                String[] fields = String.valueOf(item).split(",");
                if (fields.length >= 3) {
                    trackPoints.add(new GeoPoint(Double.parseDouble(fields[1]), Double.parseDouble(fields[2])));
                }
            }
        }
        StringBuilder kml = new StringBuilder();
        // A LineString needs at least two points, so a single-point track is left out.
        if (trackPoints.size() > 1) {
            kml.append("<Placemark><name>İz Kaydı</name><LineString><coordinates>").append(coordinates(trackPoints, false)).append("</coordinates></LineString></Placemark>\n");
        }
        kml.append("<Folder><name>Kayıtlı Konumlar</name>\n");
        for (GeoRecord point : points) {
            placemark(kml, point.name, point.noteText, point.latitude, point.longitude);
        }
        kml.append("</Folder>\n");
        appendArea(kml, area, scanPoints);
        kml.append("<Folder><name>Fotoğraflı Notlar</name>\n");
        for (PhotoNote note : notes) {
            placemark(kml, note.title, note.noteText, note.latitude, note.longitude);
        }
        kml.append("</Folder>\n");
        writeKmz(out, "Welmetia Dışa Aktarım", kml);
    }

    public static void writeAreaKmz(OutputStream out, List<GeoPoint> area, List<GeoPoint> scanPoints) throws IOException {
        StringBuilder kml = new StringBuilder();
        appendArea(kml, area, scanPoints);
        writeKmz(out, "Welmetia Çizili Alan", kml);
    }

    private static void appendArea(StringBuilder kml, List<GeoPoint> area, List<GeoPoint> scanPoints) {
        // Below three vertices neither the polygon nor its area is written, but the scan point
        // folder is always emitted, even when it is empty.
        if (area.size() >= 3) {
            kml.append("<Placemark><name>Çizili Alan</name><description>").append(Math.round(computeArea(area))).append(" m²</description>")
                    .append("<Polygon><outerBoundaryIs><LinearRing><coordinates>").append(coordinates(area, true))
                    .append("</coordinates></LinearRing></outerBoundaryIs></Polygon></Placemark>\n");
        }
        kml.append("<Folder><name>Tarama Noktaları</name>\n");
        for (int i = 0; i < scanPoints.size(); i++) {
            GeoPoint point = scanPoints.get(i);
            // Scan points are numbered from 1 in list order; the null description means no
            // description element.
            placemark(kml, "Tarama Noktası " + (i + 1), null, point.getLatitude(), point.getLongitude());
        }
        kml.append("</Folder>\n");
    }

    private static void placemark(StringBuilder kml, String name, String description, double lat, double lon) {
        kml.append("<Placemark><name>").append(escape(name)).append("</name>");
        // A null or empty description is omitted.
        if (description != null && !description.isEmpty()) {
            kml.append("<description>").append(escape(description)).append("</description>");
        }
        // KML puts longitude before latitude.
        kml.append("<Point><coordinates>").append(number(lon)).append(',').append(number(lat)).append("</coordinates></Point></Placemark>\n");
    }

    private static String coordinates(List<GeoPoint> points, boolean closeRing) {
        StringBuilder text = new StringBuilder();
        for (GeoPoint point : points) {
            text.append(number(point.getLongitude())).append(',').append(number(point.getLatitude())).append(' ');
        }
        // Repeats the first vertex so the LinearRing ends where it starts, which is the form
        // parseKmz strips again on import. The final trim drops the trailing space when the ring
        // is not closed.
        if (closeRing) {
            text.append(number(points.get(0).getLongitude())).append(',').append(number(points.get(0).getLatitude()));
        }
        return text.toString().trim();
    }

    // Shortest exact decimal, never in exponent form.
    private static String number(double value) {
        return BigDecimal.valueOf(value).toPlainString();
    }

    private static String escape(String text) {
        // The ampersand is replaced first so the entities added afterwards are not escaped twice;
        // null becomes the text null through String.valueOf.
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // Zips one doc.kml into out; the caller closes out.
    private static void writeKmz(OutputStream out, String title, CharSequence body) throws IOException {
        // Only the title is escaped here; body is inserted as given, so every caller escapes its
        // own text, as placemark does.
        String kml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document><name>" + escape(title) + "</name>\n" + body + "</Document></kml>\n";
        ZipOutputStream zip = new ZipOutputStream(out);
        zip.putNextEntry(new ZipEntry("doc.kml"));
        zip.write(kml.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
        // finish() writes the zip's central directory without closing out; without it the archive
        // would be incomplete.
        zip.finish();
    }

    // ---- integrity and licence ----

    // Compares the SHA-256 of the app's signing certificate with the release fingerprint.
    public static boolean isSignatureValid(Context context) {
        String actual = signingCertSha256(context);
        // A null fingerprint, returned when the signers cannot be read, always counts as invalid.
        return actual != null && !RELEASE_CERT_SHA256.isEmpty() && RELEASE_CERT_SHA256.equalsIgnoreCase(actual);
    }

    // Bearer token for the stored licence. No licence, or a licence the server no longer knows,
    // means the device has to be activated again.
    public static String getLicenseToken(Context context, SurferApiClient client) {
        // client_id is read from the licence file that activateLicense writes; a blank or
        // whitespace-only value counts as no licence.
        String clientId = context.getSharedPreferences(LICENSE_STORE, 0).getString("client_id", "");
        if (clientId == null || clientId.trim().isEmpty()) {
            throw new ValidationStateException("Cihaz için etkin lisans yok. KPT lisans kodunu girin.");
        }
        try {
            // The token exchange signs with the stored device key and sends no public key.
            return client.authenticate(clientId, deviceIdentity(context, "")).accessToken;
        } catch (ScanException e) {
            // 401 and 403 become ValidationStateException with the server's detail text, the same
            // exception as a missing licence; other ScanException codes propagate unchanged.
            if (e.code == 401 || e.code == 403) {
                throw new ValidationStateException(e.detailText);
            }
            throw e;
        }
    }

    // Binds the licence code to this device; client_id is stored only when the server accepts.
    public static Account activateLicense(Context context, SurferApiClient client, String code) throws Exception {
        // The key pair is created here on first activation if it is absent, and its PEM is sent
        // along with the code, device id and device name.
        Identity identity = deviceIdentity(context, devicePublicKeyPem());
        JSONObject body = new JSONObject().put("code", code).put("device_id", identity.deviceId).put("device_name", identity.deviceName).put("public_key_pem", identity.publicKeyPem);
        JSONObject response = client.requestJson("POST", "/licenses/activate", body, null, 60_000);
        // Missing response fields fall back to the name Kullanıcı, 0 credits, inactive, an empty
        // device name and 0 analyses.
        Account account = new Account(response.optString("customer_name", "Kullanıcı"), response.optInt("credits", 0), response.optBoolean("active", false),
                response.optString("device_name", ""), response.optInt("analyses_completed", 0));
        // getString throws when client_id is absent, so nothing is stored and the exception
        // reaches the caller.
        context.getSharedPreferences(LICENSE_STORE, 0).edit().putString("client_id", response.getString("client_id")).apply();
        return account;
    }

    // Refreshes the account of the stored licence.
    public static Account activateLicense(Context context, SurferApiClient client) {
        // A new token is obtained on every call and passed straight to fetchAccount; nothing is
        // cached.
        return client.fetchAccount(getLicenseToken(context, client));
    }

    private static Identity deviceIdentity(Context context, String publicKeyPem) {
        // ANDROID_ID and the signing fingerprint fall back to empty strings. The device name is
        // the manufacturer and model joined by a space.
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String signature = signingCertSha256(context);
        return new Identity(deviceId == null ? "" : deviceId, (Build.MANUFACTURER + " " + Build.MODEL).trim(), publicKeyPem, context.getPackageName(),
                signature == null ? "" : signature);
    }

    // Public half of the device key that authenticate signs with, created the same way when absent.
    private static String devicePublicKeyPem() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        // Created only once, so later activations on this device send the same public key.
        if (!keyStore.containsAlias(DEVICE_KEY_ALIAS)) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore");
            generator.initialize(new KeyGenParameterSpec.Builder(DEVICE_KEY_ALIAS, KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY)
                    .setDigests(KeyProperties.DIGEST_SHA256).setAlgorithmParameterSpec(new ECGenParameterSpec("secp256r1")).setUserAuthenticationRequired(false).build());
            generator.generateKeyPair();
        }
        // The encoded public key is base64 without line breaks, then cut into 64-character PEM
        // lines. A 91-byte P-256 key gives 124 characters, so one line of 64 and one of 60.
        String base64 = Base64.encodeToString(keyStore.getCertificate(DEVICE_KEY_ALIAS).getPublicKey().getEncoded(), Base64.NO_WRAP);
        StringBuilder pem = new StringBuilder("-----BEGIN PUBLIC KEY-----\n");
        for (int i = 0; i < base64.length(); i += 64) {
            pem.append(base64, i, Math.min(base64.length(), i + 64)).append('\n');
        }
        return pem.append("-----END PUBLIC KEY-----\n").toString();
    }

    // Upper-case hex SHA-256 of the first signing certificate, or null when there is none.
    private static String signingCertSha256(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            Signature[] signatures;
            // API 28 and above read signingInfo; older releases use the signatures field.
            if (Build.VERSION.SDK_INT >= 28) {
                PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
                signatures = info.signingInfo == null ? null : info.signingInfo.getApkContentsSigners();
            } else {
                signatures = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            }
            if (signatures == null || signatures.length == 0) {
                return null;
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(signatures[0].toByteArray())) {
                // Locale.US keeps the digits ASCII, giving 64 upper-case hex characters.
                hex.append(String.format(Locale.US, "%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }

    // ---- JSON storage helpers ----

    private static SharedPreferences store(Context context) {
        return context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }

    private static <T> List<T> loadList(Context context, String key, JsonReader<T> reader) {
        List<T> items = new ArrayList<>();
        try {
            // A missing key reads as an empty array.
            JSONArray array = new JSONArray(store(context).getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                items.add(reader.read(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            Log.w("AppSupport", "Bozuk kayıt: " + key, e);
        }
        return items;
    }

    private static <T> void saveList(Context context, String key, List<T> items, JsonWriter<T> writer) {
        JSONArray array = new JSONArray();
        try {
            for (T item : items) {
                array.put(writer.write(item));
            }
        } catch (JSONException e) {
            // Rethrown unchecked; nothing is written when any item fails.
            throw new IllegalArgumentException(e);
        }
        store(context).edit().putString(key, array.toString()).apply();
    }

    private static String stringOrNull(JSONObject json, String key) {
        // Both a missing key and an explicit JSON null give null here, where optString would
        // return a non-null string.
        return json.isNull(key) ? null : json.optString(key);
    }

    private static JSONObject pointJson(GeoRecord point) throws JSONException {
        // JSONObject.put with a null value leaves the key out, and pointFrom reads that back as a
        // null type and an empty note.
        return new JSONObject().put("id", point.id).put("name", point.name).put("lat", point.latitude).put("lon", point.longitude).put("type", point.type)
                .put("timestamp", point.timestamp).put("note", point.noteText);
    }

    private static GeoRecord pointFrom(JSONObject json) throws JSONException {
        return new GeoRecord(json.getDouble("lat"), json.getDouble("lon"), json.optLong("timestamp"), json.getString("id"), json.optString("name"), stringOrNull(json, "type"), json.optString("note"));
    }

    private static JSONObject noteJson(PhotoNote note) throws JSONException {
        return new JSONObject().put("id", note.id).put("title", note.title).put("lat", note.latitude).put("lon", note.longitude).put("image", note.imagePath)
                .put("note", note.noteText).put("timestamp", note.timestamp);
    }

    private static PhotoNote noteFrom(JSONObject json) throws JSONException {
        // image keeps null for a missing value, while title and note become empty strings.
        return new PhotoNote(json.getDouble("lat"), json.getDouble("lon"), json.optLong("timestamp"), json.getString("id"), json.optString("title"), stringOrNull(json, "image"), json.optString("note"));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Reads in 8 KB chunks until end of stream; on a ZipInputStream that is the end of the
        // current entry, which is how parseKmz reads each entry separately.
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
