package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the unit (a network audio streamer), which cannot be had here. It keeps a unit's
 * state of its own and speaks SMoIP on this machine: the WebSocket at ws://HOST/smoip and the HTTP
 * GETs under http://HOST/smoip/ on port 80, the firmware-progress socket ws://HOST:81/uui, the
 * lookup service (GET /cgi-bin/lookup-ip?format=json) on port 80 too, and an mDNS advertisement of
 * _smoip._tcp with TXT serial and cast-setup.
 *
 * A request that changes the state changes it; each path that a socket subscribed to (update 1) is
 * pushed to that socket again whenever it changes. A request the unit cannot carry out gets a
 * reply whose result is not 200, with {code, message} as params.
 *
 * Start: java standin.UnitStandIn [--unconfigured] [--update-available] [--access-point] [--no-mdns]
 * [--host ADDRESS]
 */
public class UnitStandIn {
    private static final Gson GSON = new Gson();
    private static final String ZONE = "ZONE1";
    private static final java.util.logging.Logger SERVER_LOG = java.util.logging.Logger.getLogger(MockWebServer.class.getName());

    /** The options the unit starts with. */
    public static class Options {
        public String host = "127.0.0.1";
        public int httpPort = 80;
        public int progressPort = 81;
        public boolean configured = true;
        public boolean updateAvailable = false;
        public boolean mdns = true;
        /** NETWORK (standby keeps the unit on the network) or ECO_MODE (standby turns it off). */
        public String standbyMode = "NETWORK";
        /** On its own set-up access point: not on a network, so not advertised, until given one. */
        public boolean accessPoint = false;
        /** How long each firmware-update step takes. */
        public long updateStepMillis = 700;
    }

    private final Options options;
    private MockWebServer http;
    private final MockWebServer progress = new MockWebServer();
    private final List<WebSocket> sockets = new CopyOnWriteArrayList<>();
    private final Map<WebSocket, Set<String>> subscriptions = new ConcurrentHashMap<>();
    private final List<WebSocket> progressSockets = new CopyOnWriteArrayList<>();
    private final List<JsonObject> received = new CopyOnWriteArrayList<>();
    private final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor();
    private JmDNS jmdns;

    // The unit's state: each object is the data of its path.
    private final JsonObject info = new JsonObject();
    private final JsonObject power = new JsonObject();
    private final JsonObject update = new JsonObject();
    private final JsonObject display = new JsonObject();
    private final JsonObject cast = new JsonObject();
    private final JsonObject network = new JsonObject();
    private final JsonObject wireless = new JsonObject();
    private final JsonArray sources = new JsonArray();
    private final JsonObject zoneState = new JsonObject();
    private final JsonObject zoneAudio = new JsonObject();
    private final JsonObject playState = new JsonObject();
    private final JsonArray presets = new JsonArray();
    private final List<JsonObject> queue = new ArrayList<>();
    private int nextQueueId = 1;
    private int servicePack = 103;

    public UnitStandIn(Options options) {
        this.options = options;
        info.addProperty("name", "Living Room");
        info.addProperty("model", "Edge NQ");
        info.addProperty("udn", "uuid:5f9ec1b3-ed3b-4a8b-9d47-0000edge0001");
        info.addProperty("unit_id", "EDGE0001");
        info.addProperty("timezone", "UTC+00:00");
        setVersions();

        power.addProperty("power", "ON");
        power.addProperty("standby_mode", options.standbyMode);
        power.addProperty("auto_power_down", 1200);

        update.addProperty("updating", false);
        update.addProperty("update_available", options.updateAvailable);
        update.addProperty("early_update", false);

        display.addProperty("brightness", "bright");

        cast.addProperty("cast_setup_state", options.configured ? "enabled" : "not_set_up");
        cast.addProperty("tutorials_seen", false);
        cast.addProperty("share_usage_data", false);

        network.addProperty("connection", options.accessPoint ? "ap" : "wireless");
        JsonObject ipInfo = new JsonObject();
        ipInfo.addProperty("dhcp", true);
        JsonObject ipv4 = new JsonObject();
        ipv4.addProperty("address", options.host);
        ipv4.addProperty("netmask", "255.0.0.0");
        ipv4.addProperty("gateway", options.host);
        ipInfo.add("ipv4", ipv4);
        network.add("ip_info", ipInfo);
        JsonArray available = new JsonArray();
        available.add(wifi("Home Network", "HomeNetwork", "wpa2", 80));
        available.add(wifi("Guest", "Guest", "none", 40));
        available.add(wifi("Upstairs", "Upstairs", "wpa2", 15));
        wireless.add("current", available.get(0).deepCopy());
        wireless.add("available", available);

        // Every source has a trim.
        addSource("MEDIA_PLAYER", "Media Player", null, false, 0);
        addSource("AIRPLAY", "AirPlay", 1, false, 0);
        addSource("SPOTIFY", "Spotify", 2, false, 0);
        addSource("IR", "Internet Radio", 3, false, 0);
        addSource("CAST", "Chromecast", 4, false, 0);
        addSource("BLUETOOTH", "Bluetooth", 5, false, 0);
        addSource("ANALOGUE1", "Analogue 1", 6, true, 0);
        addSource("SPDIF_COAX", "Coax", 7, true, 0);
        addSource("HDMI1", "TV", 8, true, 0);

        zoneState.addProperty("source", "MEDIA_PLAYER");
        zoneState.addProperty("power", true);
        zoneState.addProperty("mute", false);
        zoneState.addProperty("pre_amp_mode", true);
        zoneState.addProperty("volume_step", 30);
        zoneState.addProperty("volume_percent", 30);
        zoneState.addProperty("volume_db", -50);

        zoneAudio.addProperty("digital_filter", "fast_linear");
        zoneAudio.addProperty("phase_invert", false);
        zoneAudio.addProperty("bass", 0);
        zoneAudio.addProperty("treble", 0);
        zoneAudio.addProperty("balance", 0);
        zoneAudio.addProperty("volume_limit_percent", 100);

        String[][] tracks = {{"Blue in Green", "Miles Davis", "Kind of Blue", "337"},
                {"So What", "Miles Davis", "Kind of Blue", "562"},
                {"Naima", "John Coltrane", "Giant Steps", "261"},
                {"Take Five", "The Dave Brubeck Quartet", "Time Out", "324"}};
        for (String[] track : tracks) {
            JsonObject metadata = new JsonObject();
            metadata.addProperty("class", "md.track.library");
            metadata.addProperty("source", "MEDIA_PLAYER");
            metadata.addProperty("title", track[0]);
            metadata.addProperty("artist", track[1]);
            metadata.addProperty("album", track[2]);
            metadata.addProperty("duration", Integer.parseInt(track[3]));
            metadata.addProperty("sample_format", "PCM");
            metadata.addProperty("encoding", "flac");
            metadata.addProperty("lossless", true);
            metadata.addProperty("sample_rate", 44100);
            metadata.addProperty("bit_depth", 16);
            metadata.addProperty("bitrate", 1411000);
            metadata.addProperty("codec", "FLAC");
            JsonObject item = new JsonObject();
            item.addProperty("id", nextQueueId++);
            item.add("metadata", metadata);
            queue.add(item);
        }

        playState.addProperty("state", "play");
        playState.addProperty("presettable", true);
        playState.addProperty("position", 0);
        playState.addProperty("position_min", 0);
        playState.addProperty("mode_repeat", "off");
        playState.addProperty("mode_shuffle", "off");
        playState.addProperty("skip_track", 0);
        playState.addProperty("skip_repeat", 0);
        playState.addProperty("skip_interval", 0);
        playQueueItem(0);

        for (int id = 1; id <= 20; id++) {
            JsonObject preset = new JsonObject();
            preset.addProperty("id", id);
            preset.addProperty("name", "");
            presets.add(preset);
        }
        setPreset(1, "Jazz Radio", "Radio", "IR");
        setPreset(2, "Classic FM", "Radio", "IR");
        setPreset(3, "Kind of Blue", "Library", "MEDIA_PLAYER");
    }

    public static void main(String[] args) throws Exception {
        Options options = new Options();
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--unconfigured": options.configured = false; break;
                case "--update-available": options.updateAvailable = true; break;
                case "--no-mdns": options.mdns = false; break;
                case "--access-point": options.accessPoint = true; break;
                case "--host": options.host = args[++i]; break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        new UnitStandIn(options).start();
        System.out.println("unit stand-in listening on " + options.host + " (ports " + options.httpPort + ", "
                + options.progressPort + ")");
        Thread.currentThread().join();
    }

    public void start() throws IOException {
        SERVER_LOG.setLevel(java.util.logging.Level.WARNING);
        InetAddress address = InetAddress.getByName(options.host);
        startHttp();
        progress.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                    @Override
                    public void onOpen(WebSocket webSocket, Response response) {
                        progressSockets.add(webSocket);
                    }

                    @Override
                    public void onClosed(WebSocket webSocket, int code, String reason) {
                        progressSockets.remove(webSocket);
                    }

                    @Override
                    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                        progressSockets.remove(webSocket);
                    }
                });
            }
        });
        progress.start(address, options.progressPort);
        if (options.mdns && !options.accessPoint) {
            advertise();
        }
        clock.scheduleAtFixedRate(this::tick, 1, 1, TimeUnit.SECONDS);
    }

    public void stop() throws IOException, InterruptedException {
        clock.shutdown();
        clock.awaitTermination(10, TimeUnit.SECONDS);
        if (jmdns != null) {
            jmdns.unregisterAllServices();
            jmdns.close();
        }
        shutdown(http);
        shutdown(progress);
    }

    /** Closes a server; a connection that its client keeps open may outlive it. */
    private static void shutdown(MockWebServer server) {
        try {
            if (server != null) {
                server.shutdown();
            }
        } catch (IOException e) {
            SERVER_LOG.info("shut down with connections still open: " + e);
        }
    }

    private void startHttp() throws IOException {
        http = new MockWebServer();
        http.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return httpRequest(request);
            }
        });
        http.start(InetAddress.getByName(options.host), options.httpPort);
    }

    /** Every SMoIP request received so far, as {path, params}. */
    public List<JsonObject> received() {
        return received;
    }

    /** The data of a path as the unit would send it now. */
    public synchronized JsonObject data(String path) {
        return dataOf(path).deepCopy();
    }

    /** Eco-mode standby: the unit leaves the network until it is started again. */
    private void turnOff() {
        shutdown(http);
        http = null;
        if (jmdns != null) {
            jmdns.unregisterAllServices();
        }
    }

    /** Drops every connection at once, as a unit that goes away does, and listens again. */
    public void dropConnections() throws IOException {
        shutdown(http);
        sockets.clear();
        subscriptions.clear();
        startHttp();
    }

    private void advertise() throws IOException {
        jmdns = JmDNS.create(InetAddress.getByName(options.host), "edge-unit");
        Map<String, String> txt = new HashMap<>();
        txt.put("serial", info.get("unit_id").getAsString());
        txt.put("cast-setup", "enabled".equals(cast.get("cast_setup_state").getAsString()) ? "1" : "0");
        jmdns.registerService(ServiceInfo.create("_smoip._tcp.local.", info.get("name").getAsString(),
                options.httpPort, 0, 0, txt));
    }

    // ---------------------------------------------------------------- HTTP

    private MockResponse httpRequest(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        if ("/smoip".equals(path) && "websocket".equalsIgnoreCase(request.getHeader("Upgrade"))) {
            return new MockResponse().withWebSocketUpgrade(new SMoIPSocket());
        }
        synchronized (this) {
            switch (path) {
                case "/cgi-bin/lookup-ip":
                    JsonObject unit = new JsonObject();
                    unit.addProperty("serial", info.get("unit_id").getAsString());
                    unit.addProperty("internalip", options.host);
                    unit.addProperty("udn", info.get("udn").getAsString());
                    JsonArray units = new JsonArray();
                    units.add(unit);
                    return json(200, units);
                case "/smoip/system/info":
                    return ok(info);
                case "/smoip/system/info/spec":
                    JsonObject spec = new JsonObject();
                    spec.add("timezone", enumSpec("auto", "UTC-08:00", "UTC-05:00", "UTC+00:00", "UTC+01:00", "UTC+02:00", "UTC+05:30", "UTC+09:00"));
                    return ok(spec);
                case "/smoip/system/sources/CAST":
                    return ok(cast);
                case "/smoip/system/services":
                    JsonObject services = new JsonObject();
                    services.addProperty("tidal", true);
                    return ok(services);
                case "/smoip/system/network/wireless":
                    return ok(wireless);
                case "/smoip/system/update":
                    if ("UPDATE".equals(url.queryParameter("action"))) {
                        JsonObject error = startUpdate();
                        if (error != null) {
                            return json(400, error);
                        }
                    }
                    return ok(update);
                case "/smoip/zone/save_preset":
                    String preset = url.queryParameter("preset");
                    JsonObject error = savePreset(preset == null ? -1 : Integer.parseInt(preset));
                    return error == null ? ok(new JsonObject()) : json(400, error);
                default:
                    return json(404, error(404, "no such path: " + path));
            }
        }
    }

    private static MockResponse ok(JsonObject data) {
        JsonObject body = new JsonObject();
        body.add("data", data);
        return json(200, body);
    }

    private static MockResponse json(int code, JsonElement body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json")
                .setBody(GSON.toJson(body));
    }

    // ---------------------------------------------------------------- SMoIP socket

    private class SMoIPSocket extends WebSocketListener {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            sockets.add(webSocket);
            subscriptions.put(webSocket, ConcurrentHashMap.newKeySet());
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            JsonObject request = JsonParser.parseString(text).getAsJsonObject();
            received.add(request);
            String path = request.get("path").getAsString();
            JsonObject params = request.has("params") ? request.getAsJsonObject("params") : new JsonObject();
            handle(webSocket, path, params);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            forget(webSocket);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            forget(webSocket);
        }

        private void forget(WebSocket webSocket) {
            sockets.remove(webSocket);
            subscriptions.remove(webSocket);
        }
    }

    private void handle(WebSocket socket, String path, JsonObject params) {
        JsonElement tag = params.get("tag");
        if (params.has("update")) {
            Set<String> paths = subscriptions.get(socket);
            if (params.get("update").getAsInt() > 0) {
                paths.add(path);
                send(socket, "response", path, 200, dataParams(path, null));
            } else {
                paths.remove(path);
            }
            return;
        }
        List<String> changed = new ArrayList<>();
        JsonObject error;
        synchronized (this) {
            error = apply(path, params, changed);
        }
        if (error != null) {
            if (tag != null) {
                error.add("tag", tag);
            }
            send(socket, "response", path, 400, error);
            return;
        }
        send(socket, "response", path, 200, dataParams(path, tag));
        for (String changedPath : changed) {
            push(changedPath);
        }
    }

    /**
     * Carries out a request. Returns the error to send, or null; the paths whose data changed are
     * added to changed.
     */
    private JsonObject apply(String path, JsonObject params, List<String> changed) {
        switch (path) {
            case "/system/info":
                if (params.has("name")) {
                    String name = params.get("name").getAsString();
                    if (name.trim().isEmpty()) {
                        return error(1, "name must not be empty");
                    }
                    info.addProperty("name", name);
                    changed.add(path);
                }
                if (params.has("timezone")) {
                    info.addProperty("timezone", params.get("timezone").getAsString());
                    changed.add(path);
                }
                return null;
            case "/system/power":
                if (params.has("power")) {
                    // "ON" turns the unit on; anything else puts it in standby, which in eco mode
                    // turns it off: it goes away from the network.
                    boolean on = "ON".equals(params.get("power").getAsString());
                    boolean eco = "ECO_MODE".equals(power.get("standby_mode").getAsString());
                    power.addProperty("power", on ? "ON" : eco ? "OFF" : "NETWORK");
                    if (!on && eco) {
                        clock.schedule(this::turnOff, 500, TimeUnit.MILLISECONDS);
                    }
                    zoneState.addProperty("power", on);
                    playState.addProperty("state", on ? "play" : "stop");
                    changed.add(path);
                    changed.add("/zone/state");
                    changed.add("/zone/play_state");
                }
                if (params.has("standby_mode")) {
                    String mode = params.get("standby_mode").getAsString();
                    if (!mode.equals("NETWORK") && !mode.equals("ECO_MODE")) {
                        return error(2, "unknown standby mode " + mode);
                    }
                    power.addProperty("standby_mode", mode);
                    changed.add(path);
                }
                if (params.has("auto_power_down")) {
                    power.addProperty("auto_power_down", params.get("auto_power_down").getAsInt());
                    changed.add(path);
                }
                return null;
            case "/system/update":
                if (params.has("action") && "UPDATE".equals(params.get("action").getAsString())) {
                    return startUpdate();
                }
                return null;
            case "/system/display":
                if (params.has("brightness")) {
                    String brightness = params.get("brightness").getAsString();
                    if (!brightness.matches("off|dim|bright")) {
                        return error(2, "unknown brightness " + brightness);
                    }
                    display.addProperty("brightness", brightness);
                    changed.add(path);
                }
                return null;
            case "/system/sources":
                return changeSource(params, changed);
            case "/system/sources/CAST":
                if (params.has("accept_terms")) {
                    cast.addProperty("cast_setup_state", params.get("accept_terms").getAsBoolean() ? "enabled" : "disabled");
                }
                if (params.has("tutorials_seen")) {
                    cast.addProperty("tutorials_seen", params.get("tutorials_seen").getAsBoolean());
                }
                if (params.has("share_usage_data")) {
                    cast.addProperty("share_usage_data", params.get("share_usage_data").getAsBoolean());
                }
                return null;
            case "/system/network":
                return changeNetwork(params);
            case "/system/network/wireless":
                return null;
            case "/zone/state":
                return changeZoneState(params, changed);
            case "/zone/audio":
                if (params.has("volume_limit_percent")) {
                    int limit = params.get("volume_limit_percent").getAsInt();
                    if (limit < 0 || limit > 100) {
                        return error(2, "volume limit out of range");
                    }
                    zoneAudio.addProperty("volume_limit_percent", limit);
                    changed.add(path);
                    if (zoneState.get("volume_percent").getAsInt() > limit) {
                        setVolume(limit);
                        changed.add("/zone/state");
                    }
                }
                return null;
            case "/zone/play_control":
                return playControl(params, changed);
            case "/zone/recall_preset":
                return recallPreset(params.has("preset") ? params.get("preset").getAsInt() : -1, changed);
            case "/presets/delete":
                JsonObject preset = preset(params.has("preset") ? params.get("preset").getAsInt() : -1);
                if (preset == null) {
                    return error(3, "no such preset");
                }
                clearPreset(preset);
                return null;
            case "/queue/delete":
                if (params.has("delete_all") && params.get("delete_all").getAsBoolean()) {
                    queue.clear();
                } else if (params.has("ids")) {
                    for (JsonElement id : params.getAsJsonArray("ids")) {
                        queue.removeIf(item -> item.get("id").getAsInt() == id.getAsInt());
                    }
                }
                changed.add("/queue/info");
                if (queue.isEmpty()) {
                    playState.addProperty("state", "stop");
                    changed.add("/zone/play_state");
                }
                return null;
            case "/system/info/spec":
            case "/system/power/spec":
            case "/zone/state/spec":
            case "/zone/play_state":
            case "/zone/play_state/position":
            case "/zone/play_control/spec":
            case "/presets/list":
            case "/presets/spec":
            case "/queue/info":
            case "/queue/list":
                return null;
            default:
                return error(404, "no such path: " + path);
        }
    }

    private JsonObject changeZoneState(JsonObject params, List<String> changed) {
        if (params.has("zone") && !ZONE.equals(params.get("zone").getAsString())) {
            return error(5, "no such zone");
        }
        if (params.has("source")) {
            String id = params.get("source").getAsString();
            JsonObject source = source(id);
            if (source == null || !source.get("ui_selectable").getAsBoolean()) {
                return error(3, "no such source " + id);
            }
            selectSource(id);
            changed.add("/zone/play_state");
        }
        if (params.has("volume_percent")) {
            int volume = params.get("volume_percent").getAsInt();
            if (volume < 0 || volume > 100) {
                return error(2, "volume out of range");
            }
            setVolume(volume);
        }
        if (params.has("volume_percent_change")) {
            setVolume(zoneState.get("volume_percent").getAsInt() + params.get("volume_percent_change").getAsInt());
        }
        if (params.has("mute")) {
            zoneState.addProperty("mute", params.get("mute").getAsBoolean());
        }
        if (params.has("pre_amp_mode")) {
            zoneState.addProperty("pre_amp_mode", params.get("pre_amp_mode").getAsBoolean());
        }
        changed.add("/zone/state");
        return null;
    }

    /** Sets the volume within 0 and the volume limit. */
    private void setVolume(int volume) {
        int limited = Math.max(0, Math.min(volume, zoneAudio.get("volume_limit_percent").getAsInt()));
        zoneState.addProperty("volume_percent", limited);
        zoneState.addProperty("volume_step", limited);
        zoneState.addProperty("volume_db", limited == 0 ? -100 : (limited - 100) / 2);
    }

    private JsonObject changeSource(JsonObject params, List<String> changed) {
        if (!params.has("id")) {
            return null;
        }
        JsonObject source = source(params.get("id").getAsString());
        if (source == null) {
            return error(3, "no such source");
        }
        if (params.has("name")) {
            if (!source.get("nameable").getAsBoolean()) {
                return error(4, "this source cannot be renamed");
            }
            source.addProperty("name", params.get("name").getAsString());
        }
        if (params.has("ui_selectable")) {
            source.addProperty("ui_selectable", params.get("ui_selectable").getAsBoolean());
        }
        if (params.has("trim")) {
            JsonObject trim = source.getAsJsonObject("trim");
            int value = params.get("trim").getAsInt();
            if (value < trim.get("min").getAsInt() || value > trim.get("max").getAsInt()) {
                return error(2, "trim out of range");
            }
            trim.addProperty("current", value);
        }
        changed.add("/system/sources");
        return null;
    }

    private JsonObject changeNetwork(JsonObject params) {
        if (!params.has("wireless_ssid")) {
            return null;
        }
        String ssid = params.get("wireless_ssid").getAsString();
        for (JsonElement element : wireless.getAsJsonArray("available")) {
            JsonObject wifi = element.getAsJsonObject();
            if (wifi.get("ssid").getAsString().equals(ssid)) {
                boolean open = "none".equals(wifi.get("encryption").getAsString());
                String key = params.has("wireless_key") ? params.get("wireless_key").getAsString() : "";
                // The unit's networks take any password of 8 characters or more.
                if (!open && key.length() < 8) {
                    return error(7, "the password is wrong");
                }
                wireless.add("current", wifi.deepCopy());
                network.addProperty("connection", "wireless");
                if (options.accessPoint && options.mdns) {
                    // It joins that network and is found there.
                    options.accessPoint = false;
                    clock.schedule(() -> {
                        try {
                            advertise();
                        } catch (IOException e) {
                            throw new IllegalStateException(e);
                        }
                    }, 500, TimeUnit.MILLISECONDS);
                }
                return null;
            }
        }
        return error(6, "no such network " + ssid);
    }

    private JsonObject playControl(JsonObject params, List<String> changed) {
        if (queue.isEmpty() && "MEDIA_PLAYER".equals(zoneState.get("source").getAsString())
                && (params.has("action") || params.has("skip_track") || params.has("queue_id"))) {
            return error(8, "nothing to play");
        }
        if (params.has("action")) {
            String state = playState.get("state").getAsString();
            switch (params.get("action").getAsString()) {
                case "play": state = "play"; break;
                case "pause": state = "pause"; break;
                case "stop": state = "stop"; break;
                case "toggle": state = "play".equals(state) ? "pause" : "play"; break;
                default: return error(2, "unknown action");
            }
            playState.addProperty("state", state);
        }
        if (params.has("skip_track")) {
            int index = playState.has("queue_index") ? playState.get("queue_index").getAsInt() : 0;
            int next = index + params.get("skip_track").getAsInt();
            if (next < 0) {
                next = 0;
            }
            if (next >= queue.size()) {
                next = "all".equals(playState.get("mode_repeat").getAsString()) ? 0 : queue.size() - 1;
            }
            playQueueItem(next);
        }
        if (params.has("queue_id")) {
            int id = params.get("queue_id").getAsInt();
            int index = -1;
            for (int i = 0; i < queue.size(); i++) {
                if (queue.get(i).get("id").getAsInt() == id) {
                    index = i;
                }
            }
            if (index < 0) {
                return error(3, "no such queue item");
            }
            playQueueItem(index);
        }
        if (params.has("position")) {
            int position = params.get("position").getAsInt();
            if (position < 0 || position > playState.get("position_max").getAsInt()) {
                return error(2, "position out of range");
            }
            playState.addProperty("position", position);
            changed.add("/zone/play_state/position");
        }
        if (params.has("mode_shuffle")) {
            playState.addProperty("mode_shuffle", "all".equals(playState.get("mode_shuffle").getAsString()) ? "off" : "all");
        }
        if (params.has("mode_repeat")) {
            String repeat = playState.get("mode_repeat").getAsString();
            playState.addProperty("mode_repeat", repeat.equals("off") ? "all" : repeat.equals("all") ? "one" : "off");
        }
        changed.add("/zone/play_state");
        return null;
    }

    private JsonObject recallPreset(int id, List<String> changed) {
        JsonObject preset = preset(id);
        if (preset == null || preset.get("name").getAsString().isEmpty()) {
            return error(3, "no such preset");
        }
        for (JsonElement element : presets) {
            element.getAsJsonObject().addProperty("is_playing", element == preset);
        }
        String source = preset.get("source").getAsString();
        selectSource(source);
        if ("IR".equals(source)) {
            playState.getAsJsonObject("metadata").addProperty("station", preset.get("name").getAsString());
        }
        playState.addProperty("state", "play");
        changed.add("/zone/state");
        changed.add("/zone/play_state");
        return null;
    }

    /** Stores what plays now in the slot; an error when nothing presettable plays. */
    private JsonObject savePreset(int id) {
        JsonObject preset = preset(id);
        if (preset == null) {
            return error(3, "no such preset");
        }
        if (!playState.get("presettable").getAsBoolean()) {
            return error(114, "nothing presettable is playing");
        }
        String source = zoneState.get("source").getAsString();
        JsonObject metadata = playState.getAsJsonObject("metadata");
        String name = metadata.has("station") ? metadata.get("station").getAsString()
                : metadata.has("album") ? metadata.get("album").getAsString() : source(source).get("name").getAsString();
        setPreset(id, name, "IR".equals(source) ? "Radio" : "Library", source);
        return null;
    }

    private void setPreset(int id, String name, String type, String source) {
        JsonObject preset = preset(id);
        preset.addProperty("name", name);
        preset.addProperty("type", type);
        preset.addProperty("source", source);
        preset.addProperty("is_playing", false);
    }

    private static void clearPreset(JsonObject preset) {
        preset.addProperty("name", "");
        preset.remove("type");
        preset.remove("source");
        preset.remove("is_playing");
    }

    private JsonObject preset(int id) {
        for (JsonElement element : presets) {
            if (element.getAsJsonObject().get("id").getAsInt() == id) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** Switches the source: the play state shows what that source plays. */
    private void selectSource(String id) {
        zoneState.addProperty("source", id);
        if ("MEDIA_PLAYER".equals(id) && !queue.isEmpty()) {
            playQueueItem(0);
            return;
        }
        JsonObject metadata = new JsonObject();
        metadata.addProperty("source", id);
        switch (id) {
            case "IR":
                metadata.addProperty("class", "md.radio");
                metadata.addProperty("station", "Jazz Radio");
                metadata.addProperty("title", "Live");
                metadata.addProperty("codec", "AAC");
                metadata.addProperty("bitrate", 128000);
                break;
            case "BLUETOOTH":
                metadata.addProperty("class", "md.bluetooth");
                metadata.addProperty("state", "connected");
                metadata.addProperty("codec", "SBC");
                break;
            case "ANALOGUE1":
            case "SPDIF_COAX":
            case "HDMI1":
                metadata.addProperty("class", "md.input");
                metadata.addProperty("signal", true);
                metadata.addProperty("sample_rate", 48000);
                break;
            default:
                metadata.addProperty("class", "md.track");
                break;
        }
        playState.add("metadata", metadata);
        playState.addProperty("presettable", !"BLUETOOTH".equals(id) && !metadata.get("class").getAsString().equals("md.input"));
        playState.addProperty("position", 0);
        playState.addProperty("position_max", 0);
        playState.addProperty("state", "play");
    }

    private void playQueueItem(int index) {
        JsonObject item = queue.get(index);
        playState.addProperty("queue_index", index);
        playState.addProperty("queue_id", item.get("id").getAsInt());
        playState.addProperty("queue_length", queue.size());
        playState.addProperty("position", 0);
        playState.addProperty("position_max", item.getAsJsonObject("metadata").get("duration").getAsInt());
        playState.addProperty("presettable", true);
        playState.add("metadata", item.getAsJsonObject("metadata").deepCopy());
    }

    /** One second passes: a playing track moves on. */
    private void tick() {
        boolean moved;
        synchronized (this) {
            moved = "play".equals(playState.get("state").getAsString()) && playState.get("position_max").getAsInt() > 0;
            if (moved) {
                int position = playState.get("position").getAsInt() + 1;
                playState.addProperty("position", Math.min(position, playState.get("position_max").getAsInt()));
            }
        }
        if (moved) {
            push("/zone/play_state/position");
        }
    }

    // ---------------------------------------------------------------- firmware update

    private JsonObject startUpdate() {
        if (!update.get("update_available").getAsBoolean()) {
            return error(9, "no update available");
        }
        if (update.get("updating").getAsBoolean()) {
            return null;
        }
        update.addProperty("updating", true);
        clock.execute(this::runUpdate);
        return null;
    }

    /** Reports its progress on the progress socket, then restarts with the newer software. */
    private void runUpdate() {
        try {
            push("/system/update");
            String[] steps = {"DOWNLOAD\0Downloading\0", "DOWNLOAD\0Downloading\0", "INSTALL\0Installing\0", "INSTALL\0Installing\0"};
            for (int i = 0; i < steps.length; i++) {
                Thread.sleep(options.updateStepMillis);
                sendProgress(steps[i] + (i + 1) * 100 / (steps.length + 1));
            }
            Thread.sleep(options.updateStepMillis);
            sendProgress("$RESTART\u0000Restarting\u0000100");
            synchronized (this) {
                servicePack++;
                setVersions();
                update.addProperty("updating", false);
                update.addProperty("update_available", false);
            }
            dropConnections();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void sendProgress(String frame) throws InterruptedException {
        // The app's progress service may still be connecting: wait for it a little.
        for (int i = 0; i < 50 && progressSockets.isEmpty(); i++) {
            Thread.sleep(100);
        }
        for (WebSocket socket : progressSockets) {
            socket.send(frame);
        }
    }

    private void setVersions() {
        JsonArray versions = new JsonArray();
        versions.add(version("service-pack", "v014-a-" + servicePack));
        versions.add(version("MCU", "2.4." + servicePack));
        versions.add(version("cast", "1.52." + servicePack));
        versions.add(version("application", "4.1." + servicePack));
        info.add("versions", versions);
    }

    // ---------------------------------------------------------------- data of the paths

    private JsonObject dataOf(String path) {
        switch (path) {
            case "/system/info": return info;
            case "/system/power": return power;
            case "/system/update": return update;
            case "/system/display": return display;
            case "/system/sources":
                JsonObject sourceData = new JsonObject();
                sourceData.add("sources", sources);
                return sourceData;
            case "/system/sources/CAST": return cast;
            case "/system/network": return network;
            case "/system/network/wireless": return wireless;
            case "/zone/state": return zoneState;
            case "/zone/state/spec":
                JsonObject stateSpec = new JsonObject();
                String[] ids = new String[sources.size()];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = sources.get(i).getAsJsonObject().get("id").getAsString();
                }
                stateSpec.add("source", enumSpec(ids));
                stateSpec.add("power", boolSpec());
                stateSpec.add("mute", boolSpec());
                stateSpec.add("pre_amp_mode", boolSpec());
                stateSpec.add("volume_percent", intSpec(0, 100));
                return stateSpec;
            case "/zone/audio": return zoneAudio;
            case "/zone/play_state": return playState;
            case "/zone/play_state/position":
                JsonObject position = new JsonObject();
                position.add("position", playState.get("position"));
                return position;
            case "/zone/play_control/spec":
                JsonObject controlSpec = new JsonObject();
                String source = zoneState.get("source").getAsString();
                boolean track = "MEDIA_PLAYER".equals(source);
                controlSpec.add("action", track ? enumSpec("play", "pause", "toggle") : "IR".equals(source) ? enumSpec("play", "stop") : enumSpec());
                if (track) {
                    controlSpec.add("queue_index", boolSpec());
                    controlSpec.add("skip_track", intSpec(-1, 1));
                    controlSpec.add("position", boolSpec());
                    controlSpec.add("mode_repeat", boolSpec());
                    controlSpec.add("mode_shuffle", boolSpec());
                }
                return controlSpec;
            case "/presets/list":
                JsonObject presetData = new JsonObject();
                presetData.add("presets", presets);
                return presetData;
            case "/presets/spec":
                JsonObject presetSpec = new JsonObject();
                presetSpec.add("presets", intSpec(1, presets.size()));
                return presetSpec;
            case "/queue/info":
                JsonObject queueInfo = new JsonObject();
                JsonArray queueIds = new JsonArray();
                for (JsonObject item : queue) {
                    queueIds.add(item.get("id"));
                }
                queueInfo.add("ids", queueIds);
                queueInfo.addProperty("total", queue.size());
                queueInfo.addProperty("id_array_token", nextQueueId);
                return queueInfo;
            case "/queue/list":
                JsonObject queueList = new JsonObject();
                JsonArray items = new JsonArray();
                for (int i = 0; i < queue.size(); i++) {
                    JsonObject item = queue.get(i).deepCopy();
                    item.addProperty("position", i);
                    items.add(item);
                }
                queueList.addProperty("start", 0);
                queueList.addProperty("count", queue.size());
                queueList.addProperty("total", queue.size());
                queueList.add("items", items);
                return queueList;
            default:
                return new JsonObject();
        }
    }

    private synchronized JsonObject dataParams(String path, JsonElement tag) {
        JsonObject params = new JsonObject();
        if (tag != null) {
            params.add("tag", tag);
        }
        params.add("data", dataOf(path).deepCopy());
        return params;
    }

    /** Sends the path's data again to each socket subscribed to it. */
    private void push(String path) {
        JsonObject params = dataParams(path, null);
        for (Map.Entry<WebSocket, Set<String>> entry : subscriptions.entrySet()) {
            if (entry.getValue().contains(path)) {
                send(entry.getKey(), "update", path, 200, params);
            }
        }
    }

    private static void send(WebSocket socket, String type, String path, int result, JsonObject params) {
        JsonObject message = new JsonObject();
        message.addProperty("type", type);
        message.addProperty("path", path);
        message.addProperty("result", result);
        message.add("params", params);
        socket.send(GSON.toJson(message));
    }

    // ---------------------------------------------------------------- helpers

    private void addSource(String id, String name, Integer order, boolean nameable, int trim) {
        JsonObject source = new JsonObject();
        source.addProperty("id", id);
        source.addProperty("name", name);
        source.addProperty("ui_selectable", true);
        source.addProperty("nameable", nameable);
        if (order != null) {
            source.addProperty("preferred_order", order);
        }
        JsonObject spec = intSpec(-60, 60);
        spec.addProperty("current", trim);
        source.add("trim", spec);
        sources.add(source);
    }

    private JsonObject source(String id) {
        for (JsonElement element : sources) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject wifi(String name, String ssid, String encryption, int signal) {
        JsonObject wifi = new JsonObject();
        wifi.addProperty("name", name);
        wifi.addProperty("ssid", ssid);
        wifi.addProperty("encryption", encryption);
        wifi.addProperty("signal", signal);
        return wifi;
    }

    private static JsonObject version(String component, String version) {
        JsonObject object = new JsonObject();
        object.addProperty("component", component);
        object.addProperty("version", version);
        return object;
    }

    private static JsonObject enumSpec(String... values) {
        JsonObject spec = boolSpec();
        spec.addProperty("type", "enum");
        JsonArray array = new JsonArray();
        for (String value : values) {
            array.add(value);
        }
        spec.add("values", array);
        return spec;
    }

    private static JsonObject intSpec(int min, int max) {
        JsonObject spec = boolSpec();
        spec.addProperty("type", "int");
        spec.addProperty("min", min);
        spec.addProperty("max", max);
        return spec;
    }

    private static JsonObject boolSpec() {
        JsonObject spec = new JsonObject();
        spec.addProperty("readonly", false);
        return spec;
    }

    private static JsonObject error(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        return error;
    }
}
