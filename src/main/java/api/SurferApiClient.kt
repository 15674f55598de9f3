/*
 * Talks to a JSON-over-HTTPS backend for account data, scan creation, analysis jobs and result
 * download, and starts GPS track files in app storage. Each request method builds its body and
 * goes through requestJson or executeRequest. executeRequest opens one connection per call, sets
 * headers and timeouts, and turns any non-2xx status into ScanException. authenticate trades a
 * device-key signature for the access token that the other calls take as token. Track state is
 * shared through the track_store preferences: startTracking stores the current file path, and
 * loadTrackFile and readTrackPoints read it back.
 */
package api

import android.content.Context
import android.content.ContextWrapper
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.PrivateKey
import java.security.SecureRandom
import java.security.Signature
import java.security.spec.ECGenParameterSpec
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import org.json.JSONObject

class SurferApiClient @JvmOverloads constructor(session: SurferSession? = null) {
    companion object {
        /**
         * A single process-wide instance created with no session.
         */
        val shared = SurferApiClient()

        /**
         * Returns null when no path is stored or when the stored file no longer exists on disk.
         */
        fun loadTrackFile(context: Context): File? =
            context.getSharedPreferences("track_store", Context.MODE_PRIVATE).getString("current_track_file", null)?.let(::File)?.takeIf(File::exists)

        @JvmStatic
        fun readTrackPoints(context: Context): List<String> {
            val file = loadTrackFile(context) ?: return emptyList()
            // The first line is the CSV header
            return file.useLines { lines -> lines.drop(1).mapNotNull { line -> line.takeIf(String::isNotBlank) }.toList() }
        }
    }

    /**
     * Missing fields fall back to defaults such as 0 credits and inactive, so a sparse account
     * object does not throw here.
     */
    fun fetchAccount(token: String): Account = requestJson("GET", "/account/me", null, token).let { Account(it.optString("customer_name", "Kullanıcı"), it.optInt("credits", 0), it.optBoolean("active", false), it.optString("device_name", ""), it.optInt("analyses_completed", 0)) }

    /**
     * Rings, points and lines become empty lists when their arrays are absent. Each point or line
     * object must carry all its coordinates, or getDouble throws. point_count defaults to the
     * number of parsed points, and angle and angle_mode fall back to the values that were sent.
     */
    fun createScan(lat: Double, lon: Double, angle: Double, angleMode: Boolean, token: String): ScanResult {
        val body = JSONObject().put("lat", lat).put("lon", lon).put("angle", angle).put("angle_mode", angleMode)
        val response = requestJson("POST", "/scans", body, token, timeout = 60_000)
        val rings = buildList<Double> { response.optJSONArray("rings")?.let { array -> repeat(array.length()) { add(array.optDouble(it)) } } }
        val points = buildList<ScanPoint> { response.optJSONArray("points")?.let { array -> repeat(array.length()) { index -> val item = array.getJSONObject(index); add(ScanPoint(item.getDouble("lat"), item.getDouble("lon"), item.optString("kind", "radial"))) } } }
        val lines = buildList<ScanLine> { response.optJSONArray("lines")?.let { array -> repeat(array.length()) { index -> val item = array.getJSONObject(index); add(ScanLine(item.getDouble("start_lat"), item.getDouble("start_lon"), item.getDouble("end_lat"), item.getDouble("end_lon"))) } } }
        return ScanResult(response.getString("scan_id"), response.optInt("point_count", points.size), response.optDouble("angle", angle), response.optBoolean("angle_mode", angleMode), rings, points, lines)
    }

    /**
     * Returns the raw bytes of the scan's data file without any JSON parsing.
     */
    fun fetchScanData(scanId: String, token: String): ByteArray = executeRequest("GET", "/scans/$scanId/dat", token = token, timeout = 60_000)

    /**
     * requestId is sent as the X-Request-ID header. charged defaults to true when the server omits
     * it.
     */
    fun startAnalysis(scanId: String, token: String, requestId: String): AnalysisJob {
        val body = JSONObject().put("mode", "relief").toString().toByteArray(Charsets.UTF_8)
        val response = JSONObject(executeRequest("POST", "/scans/$scanId/analyze", body, "application/json; charset=utf-8", token, requestId, 60_000).toString(Charsets.UTF_8))
        return AnalysisJob(response.getString("job_id"), response.optInt("credits_remaining", 0), response.optBoolean("charged", true), response.optInt("queue_position", 0))
    }

    fun fetchJobStatus(jobId: String, token: String): JobStatus {
        // Percent is clamped, so a server value of 120 reads as 100 and -3 reads as 0.
        val response = requestJson("GET", "/jobs/$jobId", token = token, timeout = 30_000)
        // A missing, JSON null or blank error becomes null here. Credits stay null both
        // when absent and when explicitly JSON null.
        return JobStatus(response.optString("status", "unknown"), response.optInt("percent", 0).coerceIn(0, 100), response.optString("message", "İşleniyor"), response.optString("error").takeIf { !response.isNull("error") && it.isNotBlank() }, if (response.has("credits") && !response.isNull("credits")) response.optInt("credits") else null, response.optInt("queue_position", 0))
    }

    fun downloadKmz(file: File, jobId: String, token: String) {
        // The parent directory is created first so that writeBytes has somewhere to write. An
        // empty body, or a saved length that differs from the byte count, fails with
        // IllegalArgumentException.
        file.parentFile?.mkdirs()
        val bytes = executeRequest("GET", "/jobs/$jobId/result", token = token, timeout = 180_000)
        require(bytes.isNotEmpty()) { "Sunucudan boş KMZ döndü" }
        file.writeBytes(bytes)
        require(file.exists() && file.length() == bytes.size.toLong()) { "KMZ telefona tam kaydedilemedi" }
    }

    fun previewGeometry(
        lat: Double,
        lon: Double,
        token: String,
        angle: Double?,
        targetLat: Double?,
        targetLon: Double?,
    ): DirectionPreview {
        // The preview length is always 50 m. Angle and target are added only when given, and a
        // target is sent only when both of its coordinates are non-null.
        val body = JSONObject().put("lat", lat).put("lon", lon).put("distance_m", 50.0)
        if (angle != null) body.put("angle", angle)
        if (targetLat != null && targetLon != null) body.put("target_lat", targetLat).put("target_lon", targetLon)
        val response = requestJson("POST", "/geometry/preview", body, token, timeout = 30_000)
        return DirectionPreview(response.getDouble("angle"), response.getDouble("end_lat"), response.getDouble("end_lon"))
    }

    /**
     * Works in two steps without a bearer token. The server first returns a nonce, and the device
     * signs the string APP_TOKEN_V1|clientId|deviceId|nonce with a P-256 EC key held in Android
     * Keystore. The token call then sends that Base64 signature together with the package name and
     * the app signature hash. expires_in defaults to 1800 when absent.
     */
    fun authenticate(clientId: String, identity: Identity): AuthToken {
        val challengeResponse = requestJson("POST", "/auth/challenge", JSONObject().put("client_id", clientId).put("device_id", identity.deviceId))
        val nonce = challengeResponse.getString("nonce")
        val message = "APP_TOKEN_V1|$clientId|${identity.deviceId}|$nonce"
        val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        // The key pair is generated once under a fixed alias and reused by later calls. Signing
        // with it needs no user authentication.
        if (!keyStore.containsAlias("app_device_key_v1")) {
            KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore").apply {
                initialize(KeyGenParameterSpec.Builder("app_device_key_v1", KeyProperties.PURPOSE_SIGN or KeyProperties.PURPOSE_VERIFY).setDigests(KeyProperties.DIGEST_SHA256).setAlgorithmParameterSpec(ECGenParameterSpec("secp256r1")).setUserAuthenticationRequired(false).build())
                generateKeyPair()
            }
        }
        // The key is read back from a freshly loaded keystore. A missing key, or one that is not a
        // private key, stops with IllegalStateException.
        val privateKey = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }.getKey("app_device_key_v1", null) as? PrivateKey ?: error("Cihaz özel anahtarı bulunamadı")
        val signature = Signature.getInstance("SHA256withECDSA").apply { initSign(privateKey); update(message.toByteArray(Charsets.UTF_8)) }
        // NO_WRAP keeps the Base64 signature on one line with no newline characters.
        val tokenResponse = requestJson("POST", "/auth/token", JSONObject().put("client_id", clientId).put("device_id", identity.deviceId).put("nonce", nonce).put("signature", Base64.encodeToString(signature.sign(), Base64.NO_WRAP)).put("package_name", identity.packageName).put("app_signature_sha256", identity.appSignatureSha256))
        return AuthToken(tokenResponse.getString("access_token"), tokenResponse.optInt("expires_in", 1800), tokenResponse.optString("customer_name", "Kullanıcı"), tokenResponse.optInt("credits", 0))
    }

    /**
     * Synchronized on this client so that concurrent starts do not interleave their file creation
     * and preference writes. Each call begins a new CSV containing only the header and marks it as
     * current, with tracking_active set to true. Two calls within the same second produce the same
     * name, so the second call truncates the file.
     */
    @Synchronized
    fun startTracking(context: ContextWrapper) {
        val directory = File(context.filesDir, "tracks").apply(File::mkdirs)
        val file = File(directory, "iz_${SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())}.csv")
        file.writeText("timestamp,latitude,longitude,altitude,accuracy\n")
        context.getSharedPreferences("track_store", Context.MODE_PRIVATE).edit().putString("current_track_file", file.absolutePath).putBoolean("tracking_active", true).apply()
    }

    /**
     * An empty or non-object response body makes the JSONObject constructor throw JSONException,
     * even on a 2xx status.
     */
    fun requestJson(method: String, path: String, body: JSONObject? = null, token: String? = null, timeout: Int = 60_000): JSONObject {
        val bodyBytes = body?.toString()?.toByteArray(Charsets.UTF_8)
        val contentType = if (body != null) "application/json; charset=utf-8" else null
        return JSONObject(executeRequest(method, path, bodyBytes, contentType, token, timeout = timeout).toString(Charsets.UTF_8))
    }

    private fun executeRequest(method: String, path: String, body: ByteArray? = null, contentType: String? = null, token: String?, requestId: String? = null, timeout: Int): ByteArray {
        // Any scheme prefix and trailing slashes are stripped from the host, so the URL always has
        // exactly one https scheme and port 443.
        val domain = "api.backend.example".trim().removePrefix("http://").removePrefix("https://").trimEnd('/')
        val baseUrl = "https://$domain:443".trimEnd('/')
        val connection = URL(baseUrl + path).openConnection() as HttpURLConnection
        if (connection is HttpsURLConnection) {
            // Certificate pinning is applied only when a fingerprint is configured
            val fingerprint = ""
            if (fingerprint.isNotBlank()) {
                // Colons are removed and letters uppercased, so a 95-character colon-separated
                // fingerprint becomes 64 hex digits; any other length is rejected.
                val normalized = fingerprint.replace(":", "").uppercase(Locale.ROOT)
                require(normalized.length == 64) { "Sertifika SHA-256 değeri 64 karakter olmalı" }
                val trustManager = PinnedTrustManager(normalized)
                // For this connection only, the default trust managers are replaced by the single
                // pinned one.
                connection.sslSocketFactory = SSLContext.getInstance("TLS").apply {
                    init(null, arrayOf<TrustManager>(trustManager), SecureRandom())
                }.socketFactory
            }
        }
        connection.requestMethod = method
        // The connect timeout is fixed at 20 s, while timeout only bounds reads, so a KMZ download
        // may wait up to 180 s for data.
        connection.connectTimeout = 20_000
        connection.readTimeout = timeout
        connection.useCaches = false
        connection.doInput = true
        connection.setRequestProperty("Accept", "application/json, application/vnd.google-earth.kmz, */*")
        if (!token.isNullOrBlank()) connection.setRequestProperty("Authorization", "Bearer $token")
        if (!requestId.isNullOrBlank()) connection.setRequestProperty("X-Request-ID", requestId)
        if (contentType != null) connection.setRequestProperty("Content-Type", contentType)
        if (body != null) {
            connection.doOutput = true
            // Fixed-length streaming sends a Content-Length header and writes the body without
            // buffering it.
            connection.setFixedLengthStreamingMode(body.size)
        }
        try {
            if (body != null) connection.outputStream.use { it.write(body) }
            val status = connection.responseCode
            // Error statuses are read from errorStream, which can be null. Either stream being
            // null yields an empty array.
            val responseBody = (if (status in 200..299) connection.inputStream else connection.errorStream)?.use { it.readBytes() } ?: ByteArray(0)
            if (status !in 200..299) {
                // When the error body is JSON, its detail field becomes the message. Otherwise the
                // fallback text carries the status, so a 500 with an HTML body gives the generic
                // message with 500.
                val detail = runCatching { JSONObject(responseBody.toString(Charsets.UTF_8)).optString("detail") }.getOrNull().orEmpty()
                throw ScanException(status, detail.ifBlank { "Sunucu hatası $status" })
            }
            return responseBody
        } finally {
            // Disconnect runs after success and after every failure, including the thrown
            // ScanException.
            connection.disconnect()
        }
    }
}
