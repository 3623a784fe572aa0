/*
 * Stand-in for the SDK's cloud API (the hosts that Utilities and Config name), which cannot be had
 * here. It listens on 127.0.0.1 on the JDK's HTTP server and answers every endpoint of the SDK's
 * Retrofit interfaces (rest.auth.service.IAuthWebService and rest.service.I*WebService), building
 * its replies from the SDK's own rest model classes so that the JSON names are theirs. It keeps
 * its state in memory, seeded through the Java API below, and computes each answer from that state
 * and the request. Tests point the SDK at getUrl() through WelbeZoManager.setAPIEndpoint.
 */
package server.cloud;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.annotations.SerializedName;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.welbezo.rest.model.WelbeZo;
import com.welbezo.rest.model.account.Account;
import com.welbezo.rest.model.account.BluemixApp;
import com.welbezo.rest.model.location.GeofenceInfo;
import com.welbezo.rest.model.location.OnyxGeofence;
import com.welbezo.rest.model.response.AccountResponse;
import com.welbezo.rest.model.response.BeaconsLocationResponse;
import com.welbezo.rest.model.response.CouponMetricsContent;
import com.welbezo.rest.model.response.CouponMetricsResponse;
import com.welbezo.rest.model.response.DeviceInfoResponse;
import com.welbezo.rest.model.response.DeviceTokenResponse;
import com.welbezo.rest.model.response.EventLogContent;
import com.welbezo.rest.model.response.EventLogResponse;
import com.welbezo.rest.model.response.LogsResponse;
import com.welbezo.rest.model.response.NearbyGeofencesResponse;
import com.welbezo.rest.model.response.SysInfoResponse;
import com.welbezo.rest.model.response.TimingsResponse;
import com.welbezo.rest.model.response.TimingsResponseContent;
import com.welbezo.rest.model.response.UserMetricsResponse;
import com.welbezo.rest.model.response.UserMetricsResponseContent;
import com.welbezo.rest.model.wayfinder.Path;
import com.welbezo.rest.model.wayfinder.PointOfInterest;
import com.welbezo.rest.model.wayfinder.PointOfInterestWrapper;
import com.welbezo.rest.model.wayfinder.responese.PathResponse;
import com.welbezo.rest.model.wayfinder.responese.PoiResponse;
import com.welbezo.service.config.BeaconConfig;
import com.welbezo.service.config.ConfigData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class CloudServer {

    private static final Pattern API = Pattern.compile("/api/v[^/]+(/.*)");
    private static final Pattern CONFIGS = Pattern.compile("/beacons/([^/]+)/configs/(-?\\d+)");

    /** The client re-asks for nearby geofences when it leaves its 50 km large geofence. */
    private static final double NEARBY_METRES = 50000;

    /** The account's lists, by item class, under the JSON names of Account's fields. */
    private static final Map<Class<?>, String> LISTS = new LinkedHashMap<>();

    static {
        for (Field field : Account.class.getFields()) {
            ParameterizedType type = (ParameterizedType) field.getGenericType();
            LISTS.put((Class<?>) type.getActualTypeArguments()[0], field.getAnnotation(SerializedName.class).value());
        }
    }

    /** One account item with the account versions at which it was created and last changed. */
    private static class Item {
        JsonObject json;
        long created;
        long changed;
        boolean deleted;
    }

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final String etagPrefix = UUID.randomUUID().toString().substring(0, 8) + "-";

    private final Map<String, String> clients = new HashMap<>();
    private final List<String> pins = new ArrayList<>();
    private final Map<String, Long> tokens = new HashMap<>();
    /** The installid that each token was issued to, and the device token saved for each install. */
    private final Map<String, String> installs = new HashMap<>();
    private final Map<String, String> deviceTokens = new HashMap<>();
    private int tokenLifetime = 3600;

    private final Map<String, Map<Long, Item>> account = new LinkedHashMap<>();
    private final Map<String, Long> etags = new HashMap<>();
    private long version;

    private final List<OnyxGeofence> geofences = new ArrayList<>();
    private final List<PointOfInterest[]> links = new ArrayList<>();
    private final Map<String, List<ConfigData>> beaconConfigs = new HashMap<>();
    private final Map<String, Integer> appliedRevs = new HashMap<>();
    private BluemixApp bluemixApp;

    private final Map<String, List<JsonElement>> received = new HashMap<>();
    /** HTTP status of the request being answered; handle() runs one request at a time. */
    private int status;
    /** While true every request is answered 503 and not recorded, as by a server that cannot be reached. */
    private boolean down;

    public CloudServer(int port) throws IOException {
        for (String list : LISTS.values())
            account.put(list, new LinkedHashMap<Long, Item>());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The endpoint to give WelbeZoManager.setAPIEndpoint. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Makes the server unreachable (every request fails) or reachable again. */
    public synchronized void setDown(boolean down) {
        this.down = down;
    }

    public synchronized void addClient(String clientId, String secret) {
        clients.put(clientId, secret);
    }

    public synchronized void addDemoPin(String pin) {
        pins.add(pin);
    }

    /** Lifetime in seconds of the tokens issued from now on. */
    public synchronized void setTokenLifetime(int seconds) {
        tokenLifetime = seconds;
    }

    /**
     * Adds or changes one account item, an object of an Account list's class (WelbeZo, Tag,
     * IBeaconUUID, EddystoneNamespace, Campaign, Coupon, Trigger, Location, Timeframe,
     * SocialProfile, DeviceName); the item keeps its id. Null lists are sent as empty ones.
     */
    public synchronized void put(Object item) {
        try {
            for (Field field : item.getClass().getDeclaredFields()) {
                if (field.getType() == ArrayList.class && !Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    if (field.get(item) == null)
                        field.set(item, new ArrayList<>());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        change(LISTS.get(item.getClass()), gson.toJsonTree(item).getAsJsonObject(), false);
    }

    /** Deletes the account item of this class with this item's id. */
    public synchronized void delete(Object item) {
        change(LISTS.get(item.getClass()), gson.toJsonTree(item).getAsJsonObject(), true);
    }

    public synchronized void putGeofence(OnyxGeofence geofence) {
        geofences.add(geofence);
    }

    /** Joins two account beacons both ways; /paths/find walks these links. */
    public synchronized void link(WelbeZo a, WelbeZo b) {
        links.add(new PointOfInterest[]{poi(gson.toJsonTree(a).getAsJsonObject()), poi(gson.toJsonTree(b).getAsJsonObject())});
    }

    /**
     * Offers a configuration revision to the beacon with this system id; the account's beacon gets
     * have_new_config until a revision at least this high is posted back or reported by a sync.
     */
    public synchronized void putBeaconConfig(String systemId, int rev, String config) {
        ConfigData data = new ConfigData();
        data.config = config;
        data.rev = rev;
        data.msg = "Config revision " + rev;
        List<ConfigData> configs = beaconConfigs.get(systemId.toLowerCase());
        if (configs == null)
            beaconConfigs.put(systemId.toLowerCase(), configs = new ArrayList<>());
        configs.add(data);
        Item beacon = beaconBySystemId(systemId);
        if (beacon != null) {
            beacon.json.addProperty("have_new_config", true);
            change("beacons", beacon.json, false);
        }
    }

    /** The push app sent back by save-device-token. */
    public synchronized void setBluemixApp(BluemixApp app) {
        bluemixApp = app;
    }

    /** The device token last saved for this install (the installid of the token's client). */
    public synchronized String deviceToken(String installId) {
        return deviceTokens.get(installId);
    }

    /**
     * What the SDK sent to one endpoint, oldest first, keyed by its path without the /api/vX
     * prefix ("/oauth/client", "/account", "/metrics", "/beacons/sync", ...; the configs calls
     * under "/beacons/configs"). Bodies are kept as sent; an account request is kept as its Etag
     * header and a log upload as its reporter, file name and the text of each file in its zip
     * ("files", by entry name).
     */
    public synchronized List<JsonElement> received(String endpoint) {
        List<JsonElement> list = received.get(endpoint);
        return list == null ? new ArrayList<JsonElement>() : new ArrayList<>(list);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = read(exchange.getRequestBody());
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        byte[] reply;
        int code;
        synchronized (this) {
            status = 200;
            Matcher api = API.matcher(path);
            Object answer;
            // The client gets an HTTP 503 reply with a JSON body. A host that cannot be reached
            // would instead make the connection itself fail, with no HTTP status at all.
            if (down) {
                answer = refuse(503, "unavailable");
            } else if (method.equals("POST") && (path.equals("/oauth/client") || path.equals("/oauth/demo"))) {
                answer = token(path, record(path, parse(body)).getAsJsonObject());
            } else if (!api.matches()) {
                answer = refuse(404, "not_found");
            } else if (!authorized(exchange.getRequestHeaders().getFirst("Authorization"))) {
                answer = refuse(401, "unauthorized");
            } else {
                try {
                    answer = api(method, api.group(1), exchange, body);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    answer = refuse(500, String.valueOf(e));
                }
            }
            code = status;
            reply = (answer instanceof JsonElement ? answer.toString() : gson.toJson(answer)).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private Object api(String method, String path, HttpExchange exchange, byte[] body) {
        Matcher configs = CONFIGS.matcher(path);
        if (method.equals("GET") && path.equals("/account")) {
            String etag = exchange.getRequestHeaders().getFirst("Etag");
            record(path, etag == null ? JsonNull.INSTANCE : new JsonPrimitive(etag));
            return account(etag);
        } else if (method.equals("GET") && path.equals("/beacons")) {
            record(path, JsonNull.INSTANCE);
            PoiResponse poi = new PoiResponse();
            poi.pointOfInterestList = wayfinderBeacons();
            return poi;
        } else if (configs.matches()) {
            JsonObject call = new JsonObject();
            call.addProperty("system_id", configs.group(1));
            if (method.equals("POST")) {
                call.addProperty("rev", Integer.parseInt(configs.group(2)));
                call.add("sysinfo", parse(body));
            }
            record("/beacons/configs", call);
            return configs(configs.group(1), method.equals("GET") ? -1 : Integer.parseInt(configs.group(2)));
        } else if (!method.equals("POST")) {
            return refuse(404, "not_found");
        } else if (path.equals("/logs")) {
            return logs(exchange.getRequestHeaders().getFirst("Content-Type"), body);
        }
        JsonElement request = record(path, parse(body));
        switch (path) {
            case "/metrics":
                return metrics(request.getAsJsonObject());
            case "/realtime":
                return timings("Realtime data saved");
            case "/beacons/location-update":
                BeaconsLocationResponse located = new BeaconsLocationResponse();
                located.result = true;
                located.msg = request.getAsJsonArray().size() + " beacon locations saved";
                return located;
            case "/locations/regions/check":
                return nearby(request.getAsJsonObject());
            case "/locations/regions/enter":
                return enter(gson.fromJson(request, GeofenceInfo.class));
            case "/consumer/save-device-token":
                DeviceTokenResponse token = new DeviceTokenResponse();
                token.status = "success";
                token.status_code = 200;
                token.status_text = "OK";
                token.message = "Device token saved";
                token.device_token = string(request.getAsJsonObject(), "device_token");
                deviceTokens.put(installs.get(exchange.getRequestHeaders().getFirst("Authorization").substring(7)), token.device_token);
                token.bluemix_app = bluemixApp;
                return token;
            case "/beacons/sync":
                return sync(request.getAsJsonObject(), false);
            case "/beacons/telemetrics/sync":
                return sync(request.getAsJsonObject(), true);
            case "/paths/find":
                return path(gson.fromJson(request, PointOfInterestWrapper.class));
            default:
                return refuse(404, "not_found");
        }
    }

    /** A token for known credentials of the "client_credentials" grant; 401 otherwise. */
    private Object token(String path, JsonObject request) {
        boolean known = "client_credentials".equals(string(request, "grant_type"))
                && (path.equals("/oauth/demo") ? pins.contains(string(request, "demo_token"))
                : string(request, "client_secret") != null && string(request, "client_secret").equals(clients.get(string(request, "client_id"))));
        if (!known)
            return refuse(401, "invalid_client");
        String token = UUID.randomUUID().toString();
        tokens.put(token, System.currentTimeMillis() + tokenLifetime * 1000L);
        installs.put(token, string(request, "installid"));
        JsonObject reply = new JsonObject();
        reply.addProperty("access_token", token);
        reply.addProperty("token_type", "Bearer");
        reply.addProperty("expires_in", tokenLifetime);
        return reply;
    }

    private boolean authorized(String header) {
        Long expiry = header != null && header.startsWith("Bearer ") ? tokens.get(header.substring(7)) : null;
        return expiry != null && expiry > System.currentTimeMillis();
    }

    /**
     * The whole account (init true) for a missing or unknown Etag, what changed since an issued
     * Etag, or status_code 304 when nothing did.
     */
    private JsonObject account(String etag) {
        Long since = etag == null ? null : etags.get(etag);
        AccountResponse response = new AccountResponse();
        response.etag = etagPrefix + version;
        etags.put(response.etag, version);
        response.init = since == null;
        boolean changed = since == null || since < version;
        response.status = changed ? "success" : "not_modified";
        response.status_code = changed ? 200 : 304;
        response.status_text = changed ? "OK" : "Not Modified";
        JsonObject reply = gson.toJsonTree(response).getAsJsonObject();
        if (changed) {
            JsonObject lists = new JsonObject();
            for (Map.Entry<String, Map<Long, Item>> list : account.entrySet()) {
                JsonArray items = new JsonArray();
                for (Item item : list.getValue().values()) {
                    boolean send = since == null ? !item.deleted : item.changed > since && !(item.deleted && item.created > since);
                    if (send) {
                        item.json.addProperty("state", item.deleted ? "deleted" : since == null || item.created > since ? "created" : "updated");
                        items.add(item.json);
                    }
                }
                lists.add(list.getKey(), items);
            }
            reply.add("account", lists);
        }
        return reply;
    }

    private void change(String list, JsonObject json, boolean deleted) {
        long id = json.get("id").getAsLong();
        Item item = account.get(list).get(id);
        if (deleted && (item == null || item.deleted))
            return;
        version++;
        if (item == null || item.deleted) {
            item = new Item();
            item.created = version;
            account.get(list).put(id, item);
        }
        if (!deleted)
            item.json = json;
        item.deleted = deleted;
        item.changed = version;
    }

    /** The four bodies posted to /metrics differ by their one key, and so do their replies. */
    private Object metrics(JsonObject request) {
        if (request.has("couponMetrics")) {
            CouponMetricsResponse reply = new CouponMetricsResponse();
            reply.couponMetrics = new CouponMetricsContent();
            reply.couponMetrics.result = true;
            reply.couponMetrics.msg = "Coupon metrics saved";
            return reply;
        } else if (request.has("eventLog")) {
            EventLogResponse reply = new EventLogResponse();
            reply.eventLog = new EventLogContent();
            reply.eventLog.result = true;
            reply.eventLog.msg = request.getAsJsonArray("eventLog").size() + " events saved";
            return reply;
        } else if (request.has("userMetrics")) {
            UserMetricsResponse reply = new UserMetricsResponse();
            reply.userMetrics = new UserMetricsResponseContent();
            reply.userMetrics.result = true;
            reply.userMetrics.msg = "User profile saved";
            return reply;
        }
        return timings("Visit timings saved");
    }

    private TimingsResponse timings(String msg) {
        TimingsResponse reply = new TimingsResponse();
        reply.timings = new TimingsResponseContent();
        reply.timings.result = true;
        reply.timings.msg = msg;
        return reply;
    }

    private NearbyGeofencesResponse nearby(JsonObject position) {
        NearbyGeofencesResponse reply = new NearbyGeofencesResponse();
        reply.status = "success";
        reply.status_code = 200;
        reply.status_text = "OK";
        reply.regions = new ArrayList<>();
        for (OnyxGeofence geofence : geofences) {
            if (metres(position.get("lat").getAsDouble(), position.get("lng").getAsDouble(), geofence.lat, geofence.lng) <= NEARBY_METRES)
                reply.regions.add(geofence);
        }
        reply.message = reply.regions.size() + " regions nearby";
        return reply;
    }

    private DeviceInfoResponse enter(GeofenceInfo info) {
        DeviceInfoResponse reply = new DeviceInfoResponse();
        for (OnyxGeofence geofence : geofences) {
            if (geofence.id.equals(info.id))
                reply.region = geofence;
        }
        reply.status = reply.region != null ? "success" : "error";
        reply.status_code = reply.region != null ? 200 : 404;
        reply.status_text = reply.region != null ? "OK" : "Not Found";
        reply.message = reply.region != null ? "Entered region " + info.id : "Unknown region " + info.id;
        reply.device_info_keys = new ArrayList<>(Arrays.asList("bluetooth"));
        reply.bluetooth = info.device_info != null && info.device_info.bluetooth;
        return reply;
    }

    /**
     * Beacon info (/beacons/sync, found by uuid, major and minor or by namespace and instance) or
     * telemetry (/beacons/telemetrics/sync, found by system id) is written into the account's
     * beacons, which therefore change. The revision a beacon sync reads from the beacon is applied
     * there, as if posted to its configs.
     */
    private SysInfoResponse sync(JsonObject request, boolean telemetry) {
        String[][] fields = telemetry
                ? new String[][]{{"battery", "battery_raw"}, {"temperature", "temperature"}, {"packets_sent", "packets_sent"}, {"uptime", "uptime"}}
                : new String[][]{{"batt", "battery_raw"}, {"freq", "frequency_id"}, {"fwver", "firmware_version"}, {"hwver", "hardware_version"}, {"power", "power_id"}, {"device_name", "device_name"}};
        List<String> unknown = new ArrayList<>();
        for (Map.Entry<String, JsonElement> entry : request.getAsJsonObject("sysids").entrySet()) {
            JsonObject info = entry.getValue().getAsJsonObject();
            Item beacon = telemetry ? beaconBySystemId(entry.getKey()) : beaconByInfo(info);
            if (beacon == null) {
                unknown.add(entry.getKey());
                continue;
            }
            for (String[] field : fields) {
                String value = string(info, field[0]);
                if (value != null && !value.equals("null"))
                    beacon.json.add(field[1], number(value));
            }
            beacon.json.addProperty(telemetry ? "tm_sync_required" : "sync_required", false);
            if (!telemetry) {
                beacon.json.addProperty("system_id", entry.getKey());
                String rev = string(info, "rev");
                if (rev != null && rev.matches("\\d+"))
                    configs(entry.getKey(), Integer.parseInt(rev));
            }
            change("beacons", beacon.json, false);
        }
        SysInfoResponse reply = new SysInfoResponse();
        reply.status = unknown.isEmpty() ? "success" : "error";
        reply.status_code = unknown.isEmpty() ? 200 : 404;
        reply.status_text = unknown.isEmpty() ? "OK" : "Not Found";
        reply.message = unknown.isEmpty() ? "Beacons synced" : "Unknown beacons " + unknown;
        reply.etag_state = (int) version;
        return reply;
    }

    /**
     * GET (rev -1) answers the revisions not yet applied; POST of a revision records it as applied
     * on the beacon and answers what is left.
     */
    private Object configs(String systemId, int rev) {
        String key = systemId.toLowerCase();
        if (rev >= 0) {
            appliedRevs.put(key, rev);
        }
        Integer applied = appliedRevs.get(key);
        BeaconConfig reply = new BeaconConfig();
        reply.configs = new ArrayList<>();
        if (beaconConfigs.containsKey(key)) {
            for (ConfigData config : beaconConfigs.get(key)) {
                if (applied == null || config.rev > applied)
                    reply.configs.add(config);
            }
        }
        Item beacon = beaconBySystemId(systemId);
        if (rev >= 0 && beacon != null) {
            beacon.json.addProperty("revision", rev);
            beacon.json.addProperty("have_new_config", !reply.configs.isEmpty());
            change("beacons", beacon.json, false);
        }
        reply.serverStatus = "success";
        reply.statusCode = 200;
        reply.statusText = "OK";
        reply.etagState = (int) version;
        return rev >= 0 ? new ArrayList<>(Arrays.asList(reply)) : reply;
    }

    /** The shortest chain of linked account beacons from beacon_start to beacon_end. */
    private PathResponse path(PointOfInterestWrapper request) {
        ArrayList<PointOfInterest> wayfinderBeacons = wayfinderBeacons();
        int start = wayfinderIndex(wayfinderBeacons, request.getStartPoint());
        int end = wayfinderIndex(wayfinderBeacons, request.getEndPoint());
        int[] previous = new int[wayfinderBeacons.size()];
        Arrays.fill(previous, -2);
        List<Integer> queue = new ArrayList<>();
        if (start >= 0) {
            previous[start] = -1;
            queue.add(start);
        }
        for (int i = 0; i < queue.size(); i++) {
            for (PointOfInterest[] link : links) {
                for (int side = 0; side < 2; side++) {
                    int next = wayfinderIndex(wayfinderBeacons, link[1 - side]);
                    if (wayfinderIndex(wayfinderBeacons, link[side]) == queue.get(i) && next >= 0 && previous[next] == -2) {
                        previous[next] = queue.get(i);
                        queue.add(next);
                    }
                }
            }
        }
        PathResponse reply = new PathResponse();
        reply.path = new ArrayList<>();
        for (int at = end >= 0 ? end : -1; at >= 0 && previous[at] != -2; at = previous[at]) {
            Path step = new Path();
            step.beacon_major = wayfinderBeacons.get(at).beacon_major;
            step.beacon_minor = wayfinderBeacons.get(at).beacon_minor;
            step.beacon_uuid = wayfinderBeacons.get(at).beacon_uuid;
            step.beacon_name = wayfinderBeacons.get(at).beacon_name;
            reply.path.add(0, step);
        }
        boolean found = !reply.path.isEmpty();
        reply.status = found ? "success" : "error";
        reply.status_code = found ? "200" : "404";
        reply.status_text = found ? "OK" : "Not Found";
        reply.message = found ? reply.path.size() + " steps" : "No path found";
        return reply;
    }

    /**
     * The multipart upload of ILogsWebService: a "logFile" part holding a zip and a "reporter" part
     * holding a JSON string.
     */
    private LogsResponse logs(String contentType, byte[] body) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String all = new String(body, StandardCharsets.ISO_8859_1);
        JsonObject upload = new JsonObject();
        for (String part : all.split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(part);
            if (split < 0 || !name.find())
                continue;
            byte[] content = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            if (name.group(3) != null) {
                upload.addProperty("filename", name.group(3));
                upload.add("files", unzip(content));
            } else {
                upload.add(name.group(1), parse(content));
            }
        }
        record("/logs", upload);
        LogsResponse reply = new LogsResponse();
        reply.result = upload.has("files") && !upload.getAsJsonObject("files").entrySet().isEmpty();
        reply.msg = reply.result ? "Log file saved" : "No log file";
        return reply;
    }

    /** The text of each entry of a zip, by entry name; none when the bytes are no zip. */
    private static JsonObject unzip(byte[] zip) {
        JsonObject files = new JsonObject();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; )
                files.addProperty(entry.getName(), new String(read(in), StandardCharsets.UTF_8));
        } catch (IOException e) {
            return new JsonObject();
        }
        return files;
    }

    private Item beaconBySystemId(String systemId) {
        for (Item item : account.get("beacons").values()) {
            if (!item.deleted && systemId.equalsIgnoreCase(string(item.json, "system_id")))
                return item;
        }
        return null;
    }

    private Item beaconByInfo(JsonObject info) {
        for (Item item : account.get("beacons").values()) {
            JsonObject beacon = item.json;
            boolean byMajorMinor = string(info, "uuid") != null && string(info, "uuid").equalsIgnoreCase(string(beacon, "uuid"))
                    && string(info, "major").equals(string(beacon, "major")) && string(info, "minor").equals(string(beacon, "minor"));
            boolean byNamespace = string(info, "namespaceid") != null && string(info, "namespaceid").equalsIgnoreCase(string(beacon, "namespaceid"))
                    && string(info, "instanceid") != null && string(info, "instanceid").equalsIgnoreCase(string(beacon, "instanceid"));
            if (!item.deleted && (byMajorMinor || byNamespace))
                return item;
        }
        return null;
    }

    /** The account's beacons as wayfinder points of interest (GET /beacons). */
    private ArrayList<PointOfInterest> wayfinderBeacons() {
        ArrayList<PointOfInterest> pois = new ArrayList<>();
        for (Item item : account.get("beacons").values()) {
            if (!item.deleted)
                pois.add(poi(item.json));
        }
        return pois;
    }

    private PointOfInterest poi(JsonObject beacon) {
        PointOfInterest poi = gson.fromJson(beacon, PointOfInterest.class);
        poi.beacon_name = string(beacon, "name");
        return poi;
    }

    private static int wayfinderIndex(List<PointOfInterest> wayfinderBeacons, PointOfInterest point) {
        for (int i = 0; point != null && i < wayfinderBeacons.size(); i++) {
            PointOfInterest beacon = wayfinderBeacons.get(i);
            if (beacon.beacon_major == point.beacon_major && beacon.beacon_minor == point.beacon_minor
                    && beacon.beacon_uuid.equalsIgnoreCase(point.beacon_uuid))
                return i;
        }
        return -1;
    }

    private JsonObject refuse(int code, String error) {
        status = code;
        JsonObject reply = new JsonObject();
        reply.addProperty("error", error);
        return reply;
    }

    private JsonElement record(String endpoint, JsonElement element) {
        List<JsonElement> list = received.get(endpoint);
        if (list == null)
            received.put(endpoint, list = new ArrayList<>());
        list.add(element);
        return element;
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonPrimitive number(String value) {
        try {
            return new JsonPrimitive(new BigDecimal(value));
        } catch (NumberFormatException e) {
            return new JsonPrimitive(value);
        }
    }

    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static JsonElement parse(byte[] body) {
        return new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; )
            bytes.write(buffer, 0, n);
        return bytes.toByteArray();
    }
}
