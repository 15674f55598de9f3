/*
 * One synchronized answer method serves every request from in-memory maps of scans and jobs, so
 * ids count up from scan-1 and job-1 for each server started. A job must be polled with GET
 * /jobs/{id} three times, seeing queued, running and then completed, before its result or ack is
 * served; earlier requests for those get 409. The third poll also raises the analyses count that
 * /account/me reports. Each analyze takes one credit and needs an active account with credits
 * left, else 402. Failures become a JSON body with a detail message and the Refused status, or 400
 * for any other exception.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * STAND-IN for the Surfer backend (not the real server). HTTPS on 127.0.0.1:443 for the client's
 * fixed host api.backend.example, which the test settings point here (hosts file, trust store,
 * -Dtest.tls.keystore). Every answer is computed from the request: scan geometry around lat/lon,
 * DAT rows from the stored scan, analysis jobs walking queued -> running -> completed, a result
 * KMZ with six solid-colour GroundOverlays over the scan's bounds, and the direction preview.
 * Licence parts always refuse (/licenses/activate, /auth/challenge, /auth/token). Other calls need
 * a Bearer header; /account/me is unpaid unless a test calls {@link #account}.
 */
public final class SurferServer {
    static final double EARTH_M = 6371008.8;
    static final double[] RINGS = {5, 10, 15, 20};
    static final String[] LAYERS = {"Rölyef", "Eğim", "Yoğunluk", "Boşluk", "Nem", "Anomali"};
    static final int[] COLORS = {0xD32F2F, 0xF57C00, 0xFBC02D, 0x388E3C, 0x1976D2, 0x7B1FA2};

    final HttpsServer server;
    final Map<String, JSONObject> scans = new HashMap<>();
    final Map<String, JSONObject> jobs = new HashMap<>();
    volatile boolean active;
    volatile int credits;
    int analyses;

    static final class Refused extends RuntimeException {
        final int status;
        Refused(int status, String detail) { super(detail); this.status = status; }
    }

    SurferServer() throws Exception {
        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("test.tls.keystore"))) { ks.load(in, pw); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, pw);
        SSLContext ctx = SSLContext.getInstance("TLS");   // Conscrypt under Robolectric
        ctx.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ctx));
        server.createContext("/", this::handle);
        server.start();
    }

    public static SurferServer start() throws Exception { return new SurferServer(); }
    public void stop() { server.stop(0); }

    /** The account /account/me reports (a test's own setting; nothing in the app reaches it). */
    public void account(boolean active, int credits) { this.active = active; this.credits = credits; }

    void handle(HttpExchange ex) {
        int status = 200;
        byte[] out;
        String path = ex.getRequestURI().getPath();
        try {
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Object answer = answer(ex.getRequestMethod() + " " + path, text.isEmpty() ? new JSONObject() : new JSONObject(text),
                    ex.getRequestHeaders().getFirst("Authorization"));
            out = answer instanceof byte[] ? (byte[]) answer : answer.toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = e instanceof Refused ? ((Refused) e).status : 400;
            out = new JSONObject(Map.of("detail", String.valueOf(e.getMessage()))).toString().getBytes(StandardCharsets.UTF_8);
        }
        try {
            ex.getResponseHeaders().add("Content-Type", status == 200 && path.endsWith("/result") ? "application/vnd.google-earth.kmz"
                    : status == 200 && path.endsWith("/dat") ? "text/plain; charset=utf-8" : "application/json");
            ex.sendResponseHeaders(status, out.length);
            ex.getResponseBody().write(out);
        } catch (Exception ignored) {
        } finally {
            ex.close();
        }
    }

    synchronized Object answer(String call, JSONObject in, String auth) throws Exception {
        if (call.equals("POST /licenses/activate")) throw new Refused(403, "Lisans kodu geçersiz veya etkinleştirme reddedildi");
        if (call.startsWith("POST /auth/")) throw new Refused(403, "Bu cihaz için lisans bulunamadı");
        if (auth == null || !auth.startsWith("Bearer ") || auth.substring(7).isBlank()) throw new Refused(401, "Oturum gerekli");
        String[] p = call.split("[ /]");          // e.g. ["GET", "", "scans", "<id>", "dat"]
        if (call.equals("GET /account/me")) return account();
        if (call.equals("POST /scans")) return scan(in);
        if (call.equals("POST /geometry/preview")) {
            double lat = in.getDouble("lat"), lon = in.getDouble("lon");
            double angle = in.has("target_lat") ? bearing(lat, lon, in.getDouble("target_lat"), in.getDouble("target_lon")) : in.getDouble("angle");
            double[] end = dest(lat, lon, angle, in.optDouble("distance_m", 50));
            return new JSONObject().put("angle", angle).put("end_lat", end[0]).put("end_lon", end[1]);
        }
        if (p.length == 5 && p[2].equals("scans")) {
            JSONObject scan = scans.get(p[3]);
            if (scan == null) throw new Refused(404, "Tarama bulunamadı");
            if (call.startsWith("GET") && p[4].equals("dat")) return dat(scan);
            if (call.startsWith("POST") && p[4].equals("analyze")) {
                if (!active || credits <= 0) throw new Refused(402, "Yetersiz kredi");
                credits--;
                String id = "job-" + (jobs.size() + 1);
                jobs.put(id, new JSONObject().put("scan", p[3]).put("polls", 0));
                return new JSONObject().put("job_id", id).put("credits_remaining", credits).put("charged", true).put("queue_position", 1);
            }
        }
        if (p.length >= 4 && p[2].equals("jobs") && jobs.containsKey(p[3])) {
            JSONObject job = jobs.get(p[3]);
            int polls = job.getInt("polls");
            if (p.length == 4 && call.startsWith("GET")) {   // each poll moves the job one step on; no error is sent as null
                job.put("polls", polls + 1);
                JSONObject status = new JSONObject().put("error", JSONObject.NULL);
                if (polls == 1) return status.put("status", "running").put("percent", 50).put("message", "Analiz ediliyor").put("credits", credits);
                if (polls == 0) return status.put("status", "queued").put("percent", 0).put("message", "Sırada").put("queue_position", 1);
                if (polls == 2) analyses++;
                return status.put("status", "completed").put("percent", 100).put("message", "Tamamlandı").put("credits", credits);
            }
            if (polls < 3) throw new Refused(409, "Analiz henüz tamamlanmadı");
            if (p[4].equals("result")) return kmz(scans.get(job.getString("scan")), p[3]);
            if (p[4].equals("ack")) return new JSONObject().put("ok", true);
        }
        throw new Refused(404, "Bulunamadı: " + call);
    }

    JSONObject account() throws Exception {
        return new JSONObject().put("customer_name", "Deneme Müşteri").put("credits", credits).put("active", active)
                .put("device_name", "Robolectric").put("analyses_completed", analyses);
    }

    /** Rings every 30°, radial points between the rings, lines toward the door fan or 8 ways. */
    JSONObject scan(JSONObject in) throws Exception {
        double lat = in.getDouble("lat"), lon = in.getDouble("lon"), angle = ((in.optDouble("angle", 0) % 360) + 360) % 360;
        boolean mode = in.optBoolean("angle_mode");
        JSONArray rings = new JSONArray(), points = new JSONArray(), lines = new JSONArray();
        for (double r : RINGS) {
            rings.put(r);
            for (int a = 0; a < 360; a += 30) points.put(point(dest(lat, lon, a, r), "ring"));
        }
        double[] dirs = mode ? new double[] {angle - 45, angle, angle + 45} : new double[] {0, 45, 90, 135, 180, 225, 270, 315};
        for (double d : dirs) {
            for (double r : RINGS) points.put(point(dest(lat, lon, d, r - 2.5), "radial"));
            double[] end = dest(lat, lon, d, RINGS[RINGS.length - 1]);
            lines.put(new JSONObject().put("start_lat", lat).put("start_lon", lon).put("end_lat", end[0]).put("end_lon", end[1]));
        }
        JSONObject scan = new JSONObject().put("scan_id", "scan-" + (scans.size() + 1)).put("point_count", points.length())
                .put("angle", angle).put("angle_mode", mode).put("rings", rings).put("points", points).put("lines", lines);
        scans.put(scan.getString("scan_id"), scan);
        return scan;
    }

    static JSONObject point(double[] p, String kind) throws Exception {
        return new JSONObject().put("lat", p[0]).put("lon", p[1]).put("kind", kind);
    }

    /** Surfer XYZ rows: longitude, latitude, point number. */
    static byte[] dat(JSONObject scan) throws Exception {
        StringBuilder sb = new StringBuilder();
        JSONArray points = scan.getJSONArray("points");
        for (int i = 0; i < points.length(); i++)
            sb.append(String.format(Locale.US, "%.8f %.8f %d\n", points.getJSONObject(i).getDouble("lon"), points.getJSONObject(i).getDouble("lat"), i + 1));
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** doc.kml with six LatLonBox GroundOverlays over the scan points' bounds + one PNG each. */
    static byte[] kmz(JSONObject scan, String jobId) throws Exception {
        double n = -90, s = 90, e = -180, w = 180;
        JSONArray points = scan.getJSONArray("points");
        for (int i = 0; i < points.length(); i++) {
            double lat = points.getJSONObject(i).getDouble("lat"), lon = points.getJSONObject(i).getDouble("lon");
            n = Math.max(n, lat); s = Math.min(s, lat); e = Math.max(e, lon); w = Math.min(w, lon);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        StringBuilder kml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document><name>Surfer analizi " + jobId + "</name>");
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < LAYERS.length; i++) {
                kml.append(String.format(Locale.US, "<GroundOverlay><name>%s</name><color>b3ffffff</color><Icon><href>layers/%d.png</href></Icon>"
                        + "<LatLonBox><north>%.8f</north><south>%.8f</south><east>%.8f</east><west>%.8f</west></LatLonBox></GroundOverlay>", LAYERS[i], i, n, s, e, w));
                BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
                java.awt.Graphics g = img.getGraphics();
                g.setColor(new Color(COLORS[i]));
                g.fillRect(0, 0, 16, 16);
                zip.putNextEntry(new ZipEntry("layers/" + i + ".png"));
                ImageIO.write(img, "png", zip);
            }
            zip.putNextEntry(new ZipEntry("doc.kml"));
            zip.write(kml.append("</Document></kml>").toString().getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    static double[] dest(double lat, double lon, double bearingDeg, double metres) {
        double d = metres / EARTH_M, b = Math.toRadians(bearingDeg), f1 = Math.toRadians(lat);
        double f2 = Math.asin(Math.sin(f1) * Math.cos(d) + Math.cos(f1) * Math.sin(d) * Math.cos(b));
        double l2 = Math.toRadians(lon) + Math.atan2(Math.sin(b) * Math.sin(d) * Math.cos(f1), Math.cos(d) - Math.sin(f1) * Math.sin(f2));
        return new double[] {Math.toDegrees(f2), Math.toDegrees(l2)};
    }

    static double bearing(double lat1, double lon1, double lat2, double lon2) {
        double f1 = Math.toRadians(lat1), f2 = Math.toRadians(lat2), dl = Math.toRadians(lon2 - lon1);
        double b = Math.toDegrees(Math.atan2(Math.sin(dl) * Math.cos(f2), Math.cos(f1) * Math.sin(f2) - Math.sin(f1) * Math.cos(f2) * Math.cos(dl)));
        return (b + 360) % 360;
    }
}
