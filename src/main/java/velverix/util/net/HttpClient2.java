package velverix.util.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * The SDK's HTTP client over HttpURLConnection: GET a text body, POST a body, GET an image. Each call
 * keeps the status of its answer for getResponseCode() (-1 when no answer came).
 */
public class HttpClient2 {

    private static final int TIMEOUT_MS = 30000;

    private int responseCode = -1;

    public HttpClient2(Context context) {
    }

    public int getResponseCode() {
        return responseCode;
    }

    /** GETs url followed by query; gives the body text, or "" when none could be read. */
    public String request(String url, String query, Map<String, String> headers) {
        byte[] body = send("GET", url + (query != null ? query : ""), null, headers);
        return body != null ? new String(body, java.nio.charset.StandardCharsets.UTF_8) : "";
    }

    /** POSTs body (a form unless the headers give another Content-Type); gives the answer text. */
    public String post(String url, String body, Map<String, String> headers) {
        byte[] answer = send("POST", url, body != null ? body : "", headers);
        return answer != null ? new String(answer, java.nio.charset.StandardCharsets.UTF_8) : "";
    }

    /** GETs an image; null when the answer is not one. */
    public Bitmap getBitmap(String url, Map<String, String> headers) {
        byte[] body = send("GET", url, null, headers);
        return body != null ? BitmapFactory.decodeByteArray(body, 0, body.length) : null;
    }

    private byte[] send(String method, String url, String body, Map<String, String> headers) {
        responseCode = -1;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (body != null) {
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            }
            if (headers != null) {
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    conn.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            if (body != null) {
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
                out.close();
            }
            responseCode = conn.getResponseCode();
            InputStream in = responseCode < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) > 0) {
                buf.write(chunk, 0, n);
            }
            in.close();
            return buf.toByteArray();
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
