/*
 * Stand-in for the velverix SDK backend (api.nimbus.example, api.sdk-host.example, api.sdk-backend.example: one
 * backend under three names), which can't be had here. It registers devices (initialize), keeps what the SDK puts
 * (app data, device data with custom variables, user and push token, events and sessions, campaign answers) and
 * answers pulls (getAppAndUserData: user profile, competing apps, campaigns, transactional campaigns) from what it
 * holds. The competing apps come from stubs/sdk-backend.json (if present); campaigns and profiles come from the
 * tests through the static methods below, and tests read back what was received the same way.
 */
package server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public final class SdkBackend {
    private static final Map<String, JSONObject> devices = new LinkedHashMap<>();
    private static final Map<String, JSONObject> profiles = new LinkedHashMap<>();
    private static final Map<String, JSONObject> sessions = new LinkedHashMap<>();
    private static final List<JSONObject> campaigns = new ArrayList<>();
    private static final List<JSONObject> transCampaigns = new ArrayList<>();
    private static final List<JSONObject> events = new ArrayList<>();
    private static final List<JSONObject> answers = new ArrayList<>();
    private static final List<JSONObject> requests = new ArrayList<>();
    private static final Map<String, byte[]> files = new LinkedHashMap<>();
    private static JSONArray competingApps = new JSONArray();
    private static long clock;
    private static int users;
    private static boolean down;

    static {
        load();
    }

    private SdkBackend() {
    }

    // ---- static API for tests ----

    /** Forgets everything, the data file's content too (tests start from here). */
    public static synchronized void reset() {
        devices.clear(); profiles.clear(); sessions.clear(); campaigns.clear(); transCampaigns.clear();
        events.clear(); answers.clear(); requests.clear(); files.clear(); competingApps = new JSONArray(); down = false;
    }

    /** What the backend holds at start: the competing apps of stubs/sdk-backend.json. */
    private static synchronized void load() {
        try {
            JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(
                    System.getProperty("stubs.dir", "stubs"), "sdk-backend.json")), StandardCharsets.UTF_8));
            competingApps = data.optJSONArray("competingApps") != null ? data.getJSONArray("competingApps") : competingApps;
        } catch (IOException ignored) {
            // no data file: start empty
        } catch (Exception e) {
            throw new IllegalStateException("stubs/sdk-backend.json: " + e, e);
        }
    }

    /** While down, every call gets 503, as when the backend can't be reached. */
    public static synchronized void setDown(boolean isDown) {
        down = isDown;
    }

    /** Publishes a campaign (t: PUSH, IN-APP, RATING, SURVEY, FEEDBACK; data; rules); gives it _id, st (now) and d. */
    public static synchronized String addCampaign(JSONObject campaign) throws Exception {
        return publish(campaigns, campaign);
    }

    /** A transactional campaign; its st (ms) is when it is sent: devices pull those sent after their last pull. */
    public static synchronized String addTransactionalCampaign(JSONObject campaign) throws Exception {
        return publish(transCampaigns, campaign);
    }

    /** The profile the backend computed for a device (null: the part every device of the app gets). */
    public static synchronized void setProfile(String deviceId, JSONObject profile) {
        profiles.put(String.valueOf(deviceId), copy(profile));
    }

    /** A file (e.g. a campaign image) served on cdn.example and the backend's hosts under this path. */
    public static synchronized void putFile(String path, byte[] body) {
        files.put(path, body);
    }

    public static synchronized void setCompetingApps(JSONArray apps) {
        competingApps = apps;
    }

    /** What the backend holds on a device: device_id, user_id, registered, appData, deviceData, gcmid, userinfo. */
    public static synchronized JSONObject device(String deviceId) {
        JSONObject d = devices.get(deviceId);
        return d == null ? null : copy(d);
    }

    /** Received event records (with key, sid, timestamp, segmentation, campid, device_id), optionally of one key. */
    public static synchronized List<JSONObject> events(String key) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject e : events) if (key == null || key.equalsIgnoreCase(e.optString("key"))) out.add(copy(e));
        return out;
    }

    /** Sessions by sid: device_id, start, duration (s), end. */
    public static synchronized List<JSONObject> sessions() {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject s : sessions.values()) out.add(copy(s));
        return out;
    }

    /** Campaign answers from bulkResponse: {device_id, campid, response:[{qid, value, extra}]}. */
    public static synchronized List<JSONObject> answers() {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject a : answers) out.add(copy(a));
        return out;
    }

    /** Requests received on a path (e.g. "putAppAndUserData"), each {method, host, path, params}. */
    public static synchronized List<JSONObject> requests(String pathPart) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : requests) if (r.optString("path").contains(pathPart)) out.add(copy(r));
        return out;
    }

    // ---- HTTP ----

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        JSONObject params = new JSONObject();
        String reply;
        int code = 200;
        synchronized (SdkBackend.class) {
            try {
                parse(ex.getRequestURI().getRawQuery(), params);
                String body = StubServers.body(ex).trim();
                if (body.startsWith("{")) {
                    JSONObject json = new JSONObject(body);
                    for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                        String k = it.next();
                        params.put(k, json.get(k));
                    }
                } else if (body.startsWith("[")) {
                    params.put("events", new JSONArray(body));
                } else {
                    parse(body, params);
                }
                requests.add(new JSONObject().put("method", ex.getRequestMethod()).put("path", path)
                        .put("host", String.valueOf(ex.getRequestHeaders().getFirst("Host"))).put("params", params));
                if (down) {
                    StubServers.reply(ex, 503, "application/json", "{\"result\":\"Failure\",\"message\":\"unavailable\"}");
                    return;
                }
                String did = params.optString("device_id", "");
                JSONObject device = devices.get(did);
                if (ex.getRequestMethod().equals("GET") && files.containsKey(path)) {
                    ex.getResponseHeaders().set("Content-Type", path.endsWith(".gif") ? "image/gif" : "image/png");
                    ex.sendResponseHeaders(200, files.get(path).length);
                    ex.getResponseBody().write(files.get(path));
                    return;
                } else if (path.endsWith("/initialize")) {
                    reply = initialize(params, did);
                } else if (path.endsWith("/campaigns/bulkResponse")) {
                    reply = bulkResponse(params, did);
                } else if (path.endsWith("/getAppAndUserData") || path.endsWith("/putAppAndUserData")) {
                    if (device == null || !device.optBoolean("registered")) {
                        code = 403;
                        reply = failure("device not registered");
                    } else {
                        reply = path.endsWith("/getAppAndUserData") ? pull(params, device) : put(params, device);
                    }
                } else if (path.endsWith("/i/V1/events")) {
                    reply = analytics(params, did);
                } else {
                    code = 404;
                    reply = failure("unknown path");
                }
            } catch (Exception e) {
                code = 400;
                reply = failure(e.getMessage());
            }
        }
        StubServers.reply(ex, code, "application/json", reply);
    }

    private static String initialize(JSONObject p, String did) throws Exception {
        String appKey = p.optString("app_key", "");
        if (did.isEmpty() || appKey.isEmpty() || appKey.equals("null")) {
            throw new IllegalArgumentException("app_key and device_id are needed");
        }
        JSONObject device = devices.get(did);
        String old = p.optString("old_device_id", "");
        if (device == null && devices.containsKey(old)) {
            device = devices.remove(old);
            if (profiles.containsKey(old)) profiles.put(did, profiles.remove(old));
        }
        if (device == null) {
            device = new JSONObject().put("user_id", "u" + (++users)).put("appData", new JSONObject())
                    .put("deviceData", new JSONObject());
        }
        device.put("device_id", did).put("registered", true).put("app_key", appKey)
                .put("android_id", p.optString("android_id")).put("updated", System.currentTimeMillis());
        devices.put(did, device);
        return new JSONObject().put("result", "Success").put("user_id", device.getString("user_id")).toString();
    }

    private static String pull(JSONObject p, JSONObject device) throws Exception {
        JSONObject out = new JSONObject();
        String did = device.getString("device_id");
        if (p.optBoolean("competingApps")) out.put("competingApps", competingApps);
        if (p.optBoolean("userProfile")) {
            JSONArray profile = new JSONArray();
            // the part every device of the app gets (attribution, session recording) also comes as its own entry
            if (profiles.get("null") != null) profile.put(copy(profiles.get("null")));
            SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            iso.setTimeZone(TimeZone.getTimeZone("UTC"));
            JSONObject own = merge(new JSONObject(), profiles.get("null")).put("did", did)
                    .put("lastupdated", new JSONObject().put("date", iso.format(new Date(device.getLong("updated")))));
            JSONObject user = device.optJSONObject("userinfo");
            if (user != null && user.optString("g").length() > 0) own.put("gender", user.getString("g"));
            profile.put(merge(own, profiles.get(did)));
            out.put("userProfile", profile);
        }
        if (p.optBoolean("activeCampaigns")) {
            long since = p.optLong("lastPullTime", -1);
            JSONArray commands = p.optJSONArray("command");
            JSONArray list = new JSONArray();
            for (JSONObject c : campaigns) {
                boolean asked = false;
                for (int i = 0; commands != null && i < commands.length(); i++) {
                    asked |= c.getString("_id").equals(commands.getJSONObject(i).optString("cid"));
                }
                if (asked || c.getLong("st") > since) list.put(c);
            }
            out.put("activeCampaigns", list);
        }
        if (p.optBoolean("activeTransactional")) {
            long since = p.optLong("lastTPullTime", -1);
            JSONArray list = new JSONArray();
            for (JSONObject c : transCampaigns) if (c.getLong("st") > since) list.put(c);
            out.put("activeTransCampaigns", list);
        }
        return out.toString();
    }

    private static String put(JSONObject p, JSONObject device) throws Exception {
        JSONObject appData = p.optJSONObject("appData");
        JSONObject deviceData = p.optJSONObject("deviceData");
        if (appData != null) merge(device.getJSONObject("appData"), appData);
        if (deviceData != null) {
            if (deviceData.has("gcmid")) device.put("gcmid", deviceData.remove("gcmid"));
            if (deviceData.has("userinfo")) device.put("userinfo", deviceData.remove("userinfo"));
            merge(device.getJSONObject("deviceData"), deviceData);
        }
        if (appData != null || deviceData != null) device.put("updated", System.currentTimeMillis());
        return "{\"result\":\"Success\"}";
    }

    private static String bulkResponse(JSONObject p, String did) throws Exception {
        if (did.isEmpty()) throw new IllegalArgumentException("device_id is needed");
        JSONObject args = p.optJSONObject("args");
        JSONArray data = args == null ? null : args.optJSONArray("data");
        if (data == null) throw new IllegalArgumentException("args.data is needed");
        for (int i = 0; i < data.length(); i++) {
            answers.add(merge(new JSONObject().put("device_id", did).put("received", System.currentTimeMillis()),
                    data.getJSONObject(i)));
        }
        return "{\"result\":\"Success\"}";
    }

    private static String analytics(JSONObject p, String did) throws Exception {
        JSONArray list = p.optJSONArray("events");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject e = list.getJSONObject(i);
            if (!e.has("device_id")) e.put("device_id", did);
            events.add(e);
            String key = e.optString("key");
            if (key.matches("(?i)C?Session_(Start|End)")) {
                JSONObject s = session(e.optString("sid"), e.optString("device_id"));
                if (key.toLowerCase().endsWith("start") && !s.has("start")) s.put("start", e.optLong("timestamp"));
                if (key.toLowerCase().endsWith("end")) s.put("end", e.optLong("timestamp"));
            }
        }
        String sid = p.optString("session_id", p.optString("sid", list != null && list.length() > 0
                ? list.getJSONObject(0).optString("sid") : ""));
        JSONObject s = session(sid, did);
        if (p.has("begin_session") && !s.has("start")) s.put("start", p.optLong("timestamp", System.currentTimeMillis() / 1000));
        if (p.has("session_duration")) s.put("duration", s.optLong("duration") + p.optLong("session_duration"));
        if (p.has("end_session")) s.put("end", p.optLong("timestamp", System.currentTimeMillis() / 1000));
        if (s.length() <= 2) sessions.remove(sid);
        return "{\"result\":\"Success\"}";
    }

    // ---- helpers ----

    private static JSONObject session(String sid, String did) throws Exception {
        JSONObject s = sessions.get(sid);
        if (s == null) sessions.put(sid, s = new JSONObject().put("sid", sid).put("device_id", did));
        return s;
    }

    private static String publish(List<JSONObject> list, JSONObject campaign) throws Exception {
        JSONObject c = new JSONObject(campaign.toString());
        if (!c.has("_id")) c.put("_id", "c" + (campaigns.size() + transCampaigns.size() + 1) + "-" + Long.toHexString(System.nanoTime()));
        c.put("st", c.has("st") ? c.getLong("st") : tick()).put("d", c.optBoolean("d"));
        list.add(c);
        return c.getString("_id");
    }

    /** Server time in ms, strictly increasing, so that each change is newer than the last pull. */
    private static long tick() {
        return clock = Math.max(clock + 1, System.currentTimeMillis());
    }

    /** k=v pairs into params; values that hold JSON become JSON. */
    private static void parse(String text, JSONObject params) throws Exception {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            String value = pair.substring(eq + 1);
            try {
                value = URLDecoder.decode(value, "UTF-8");
            } catch (IllegalArgumentException ignored) {
                // kept as sent
            }
            Object v = value;
            try {
                if (value.startsWith("{")) v = new JSONObject(value);
                else if (value.startsWith("[")) v = new JSONArray(value);
            } catch (Exception ignored) {
                // not JSON
            }
            params.put(pair.substring(0, eq), v);
        }
    }

    private static JSONObject merge(JSONObject into, JSONObject from) throws Exception {
        for (Iterator<String> it = from == null ? null : from.keys(); it != null && it.hasNext(); ) {
            String k = it.next();
            into.put(k, from.get(k));
        }
        return into;
    }

    private static JSONObject copy(JSONObject o) {
        try {
            return new JSONObject(o.toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String failure(String message) {
        try {
            return new JSONObject().put("result", "Failure").put("message", message).toString();
        } catch (Exception e) {
            return "{\"result\":\"Failure\"}";
        }
    }
}
