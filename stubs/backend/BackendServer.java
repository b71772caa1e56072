// Stand-in for the app's backend server (and the place-suggestion service): in memory, on loopback.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Answers the app's REST calls from its own state: codes are issued per phone and checked,
 * logins issue tokens that every other call needs (code 401 otherwise), and each user has their
 * own devices, whose status the control calls change. Runs and tests set the state up through the
 * public Java methods. start() sets the system properties elecyc.api.url and elecyc.poi.url, so
 * it must run before the app's ApiClient class is first used.
 */
public class BackendServer {

    public static final int OK = 0;
    public static final int TOKEN_INVALID = 401;
    public static final int WRONG_CODE = 1001;
    public static final int WRONG_PASSWORD = 1002;
    public static final int NO_DEVICE = 1003;
    public static final int BAD_PARAMS = 1004;
    public static final int FILE_CHECK_FAILED = 1005;
    public static final int NOT_FOUND = 1006;
    public static final int BAD_PHONE = 1007;
    public static final int BOUND_ELSEWHERE = 1008;

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private String baseUrl;
    private String wxAppId = "";
    private int nextId = 1;

    private final Map<String, User> users = new LinkedHashMap<>();      // by phone key
    private final Map<String, String> codes = new HashMap<>();          // phone key -> last code
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();  // by did
    private final Map<String, Model> models = new HashMap<>();
    private final Map<Integer, Track> tracks = new HashMap<>();
    private final List<Station> stations = new ArrayList<>();
    private final List<Firmware> firmwares = new ArrayList<>();
    private final Map<Integer, Audio> audios = new LinkedHashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<Place> places = new ArrayList<>();
    private final List<String> placeQueries = new ArrayList<>();

    static class User {
        String uid, token, nickname, photo, phone;
        transient String password;
        transient ShareTip shareTip;
        transient List<String> dids = new ArrayList<>();
    }

    static class Device {
        String deviceName, brand, mac, did, bluetoothName, bluetoothPwd;
        Integer belong = 1, type, bluetooth = 1;
        transient String ownerUid;
        transient LocalDate expireDate = LocalDate.now().plusDays(365);
        transient Status status = new Status();
        transient Scu scu = new Scu();
        transient Map<String, Fence> fences = new LinkedHashMap<>();
        transient List<Message> messages = new ArrayList<>();
        transient Map<Integer, AudioConfig> audioConfig = new LinkedHashMap<>();
    }

    static class Status {
        String did, region, address, gpsTime, lastFindTime;
        Integer lock = 1, acc = 0, csq = 31, expired = 0, seat = 0, alarm = 0, online = 1;
        Double vol = 48.0, lat, lng, distance = 0.0;
    }

    static class Scu {
        String did, bf = "0", mf = "0", zf = "0", hf = "0";
    }

    static class Model {
        String model, features, payload;
    }

    static class ShareTip {
        Integer rid, shareType;
        String html;
    }

    static class Fence {
        String fid, did, fenceName;
        Double lat, lng;
        Integer radius;
    }

    static class Message {
        Integer mid;
        String did, msgContent, msgTime;
        int msgType;
    }

    static class Track {
        Integer tid;
        String did, startTime, endTime, startAddress, endAddress;
        Double distance, avgSpeed;
        List<Point> points = new ArrayList<>();
    }

    static class Point {
        double lat, lng, speed;
        String gpsTime;
    }

    static class Station {
        Integer id, distance;
        String serviceName, address, mainImage;
        double lat, lng;
    }

    static class Firmware {
        String hardType, hardVer, firmVerCode, firmDownloadUrl, sha256, description;
        transient int id;
        transient byte[] content;
    }

    static class Audio {
        Integer id, type;
        String name, url, md5;
        transient byte[] content;
    }

    static class AudioConfig {
        Integer audioType, fromSource, id;
        String name;
    }

    static class Order {
        String orderId, payType, prepayWithRequestData;
        transient String payChannel, did, uid, state = "unpaid";
        transient String packageId;
    }

    static class Place {
        String id, title, address, category;
        Location location = new Location();
    }

    static class Location {
        double lat, lng;
    }

    /** A failed call: its code and message go back in the envelope. */
    static class Failure extends Exception {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    // ---- lifecycle ----

    /**
     * Starts on a free loopback port and points the app at it. Returns the base URL, ending in /.
     */
    public synchronized String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty("elecyc.api.url", baseUrl);
        System.setProperty("elecyc.poi.url", baseUrl + "ws/place/v1/suggestion");
        return baseUrl;
    }

    private final Set<String> failNext = new HashSet<>();

    /** The next call of path (e.g. "/device/list") fails as a server in trouble answers it. */
    public synchronized void failNext(String path) {
        failNext.add(path);
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    public synchronized String getBaseUrl() {
        return baseUrl;
    }

    // ---- run and test hooks ----

    /** Adds a domestic user; returns the uid. */
    public synchronized String addUser(String phone, String password, String nickname) {
        return addIntlUser(null, phone, password, nickname);
    }

    /** Adds a user with an area code (null or empty for domestic); returns the uid. */
    public synchronized String addIntlUser(String areaCode, String phone, String password, String nickname) {
        User user = createUser(areaCode, phone);
        user.password = password;
        user.nickname = nickname;
        return user.uid;
    }

    /** The last verification code sent to a domestic phone, or null. */
    public synchronized String lastCode(String phone) {
        return codes.get(key(null, phone));
    }

    public synchronized String lastCode(String areaCode, String phone) {
        return codes.get(key(areaCode, phone));
    }

    /** The token of the user's latest login, or null. */
    public synchronized String tokenOf(String phone) {
        User user = userByPhone(phone);
        return user != null ? user.token : null;
    }

    public synchronized boolean isTokenValid(String token) {
        return token != null && tokens.containsKey(token);
    }

    /** Gives the user a device of the given type (see DeviceEntity.type); the user is its master. */
    public synchronized void addDevice(String phone, String did, String deviceName, int type, String bluetoothName) {
        User user = userByPhone(phone);
        if (user == null) throw new IllegalArgumentException("no user " + phone);
        Device device = bind(user, did);
        device.deviceName = deviceName;
        device.type = type;
        device.bluetoothName = bluetoothName;
    }

    /** The vehicle's Bluetooth MAC and password, as the device list gives them to the app. */
    public synchronized void setBluetooth(String did, String mac, String bluetoothPwd) {
        Device device = device(did);
        device.mac = mac;
        device.bluetoothPwd = bluetoothPwd;
    }

    /** The devices of a user as the device list returns them. */
    public synchronized JsonElement devicesOf(String phone) {
        return gson.toJsonTree(devicesOf(userByPhone(phone)));
    }

    /** The device's status as the status call returns it. */
    public synchronized JsonObject deviceStatus(String did) {
        return statusJson(device(did));
    }

    /** Sets one status field (lock, acc, vol, csq, lat, lng, region, address, gpsTime, distance, alarm, seat). */
    public synchronized void setStatus(String did, String field, Object value) {
        JsonObject json = gson.toJsonTree(device(did).status).getAsJsonObject();
        json.add(field, gson.toJsonTree(value));
        device(did).status = gson.fromJson(json, Status.class);
    }

    /** A new position report from the vehicle. */
    public synchronized void setLocation(String did, double lat, double lng, String region, String address) {
        Status status = device(did).status;
        status.lat = lat;
        status.lng = lng;
        status.region = region;
        status.address = address;
        status.gpsTime = now();
    }

    /** The service ends in days days (negative: expired). */
    public synchronized void setExpireDays(String did, int days) {
        device(did).expireDate = LocalDate.now().plusDays(days);
    }

    /** features: a JSON array of feature names; payload: a JSON object, may be null. */
    public synchronized void setModel(String model, String features, String payload) {
        Model entry = new Model();
        entry.model = model;
        entry.features = features;
        entry.payload = payload;
        models.put(model, entry);
    }

    public synchronized void setScu(String did, String bf, String mf, String zf, String hf) {
        Scu scu = device(did).scu;
        scu.bf = bf;
        scu.mf = mf;
        scu.zf = zf;
        scu.hf = hf;
    }

    /** Adds a device message; returns its mid. */
    public synchronized int addMessage(String did, int msgType, String content) {
        Message message = new Message();
        message.mid = nextId++;
        message.did = did;
        message.msgType = msgType;
        message.msgContent = content;
        message.msgTime = now();
        device(did).messages.add(message);
        return message.mid;
    }

    /** The user's profile photo, as a URL (user info returns it). */
    public synchronized void setPhoto(String phone, String url) {
        userByPhone(phone).photo = url;
    }

    /** A car (shareType 1) or key (2) waiting for the user; html is the dialog text. */
    public synchronized void setShareTip(String phone, int rid, int shareType, String html) {
        ShareTip tip = new ShareTip();
        tip.rid = rid;
        tip.shareType = shareType;
        tip.html = html;
        userByPhone(phone).shareTip = tip;
    }

    public synchronized JsonElement fencesOf(String did) {
        return gson.toJsonTree(new ArrayList<>(device(did).fences.values()));
    }

    /**
     * Adds a trip; each point is {lat, lng, speed km/h}, intervalSeconds apart from startTime
     * ("yyyy-MM-dd HH:mm:ss"). Distance and average speed follow from the points. Returns the tid.
     */
    public synchronized int addTrack(String did, String startTime, int intervalSeconds, String startAddress,
                                     String endAddress, double[][] points) {
        device(did);
        Track track = new Track();
        track.tid = nextId++;
        track.did = did;
        track.startAddress = startAddress;
        track.endAddress = endAddress;
        long start = parseTime(startTime);
        double km = 0;
        for (int i = 0; i < points.length; i++) {
            Point point = new Point();
            point.lat = points[i][0];
            point.lng = points[i][1];
            point.speed = points[i][2];
            point.gpsTime = format(start + i * intervalSeconds * 1000L);
            if (i > 0) km += meters(points[i - 1][0], points[i - 1][1], point.lat, point.lng) / 1000;
            track.points.add(point);
        }
        track.startTime = format(start);
        long seconds = Math.max(0, points.length - 1) * (long) intervalSeconds;
        track.endTime = format(start + seconds * 1000L);
        double hours = seconds / 3600.0;
        track.distance = Math.round(km * 100) / 100.0;
        track.avgSpeed = hours > 0 ? Math.round(km / hours * 10) / 10.0 : 0.0;
        tracks.put(track.tid, track);
        return track.tid;
    }

    /** Adds a repair station; returns its id. */
    public synchronized int addStation(String serviceName, String address, double lat, double lng, String mainImage) {
        Station station = new Station();
        station.id = nextId++;
        station.serviceName = serviceName;
        station.address = address;
        station.lat = lat;
        station.lng = lng;
        station.mainImage = mainImage;
        stations.add(station);
        return station.id;
    }

    /** Publishes firmware for a hardware type and version; returns its download URL. */
    public synchronized String addFirmware(String hardType, String hardVer, String firmVerCode, byte[] content, String description) {
        Firmware firmware = new Firmware();
        firmware.id = nextId++;
        firmware.hardType = hardType;
        firmware.hardVer = hardVer;
        firmware.firmVerCode = firmVerCode;
        firmware.content = content;
        firmware.sha256 = hex(digest("SHA-256", content));
        firmware.description = description;
        firmware.firmDownloadUrl = baseUrl + "firmware/file/" + firmware.id;
        firmwares.add(firmware);
        return firmware.firmDownloadUrl;
    }

    /** Adds a sound the user can pick on the H5 page (sounds are not kept per user here); returns its id. */
    public synchronized int addAudio(String phone, String name, byte[] content, int type) {
        return storeAudio(name, content, hex(digest("MD5", content)), type).id;
    }

    /** The sounds uploaded or added, with their URLs. */
    public synchronized JsonElement audios() {
        return gson.toJsonTree(new ArrayList<>(audios.values()));
    }

    /** The sound slots saved for a device: audioType -> {audioType, fromSource, id, name}. */
    public synchronized JsonElement audioConfigOf(String did) {
        return gson.toJsonTree(device(did).audioConfig);
    }

    /** Orders created so far, with their state (always unpaid here). */
    public synchronized JsonElement orders() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Order order : orders) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("orderId", order.orderId);
            row.put("payType", order.payType);
            row.put("payChannel", order.payChannel);
            row.put("packageId", order.packageId);
            row.put("did", order.did);
            row.put("uid", order.uid);
            row.put("state", order.state);
            list.add(row);
        }
        return gson.toJsonTree(list);
    }

    /** The WeChat app id put in prepay data. */
    public synchronized void setWxAppId(String appId) {
        wxAppId = appId;
    }

    /** Adds a place the suggestion service can find; returns its id. */
    public synchronized String addPlace(String title, String address, String category, double lat, double lng) {
        Place place = new Place();
        place.id = String.valueOf(nextId++);
        place.title = title;
        place.address = address;
        place.category = category;
        place.location.lat = lat;
        place.location.lng = lng;
        places.add(place);
        return place.id;
    }

    /** The keywords the place-suggestion service was asked for so far, oldest first. */
    public synchronized List<String> placeQueries() {
        return new ArrayList<>(placeQueries);
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        boolean isFile = path.startsWith("/firmware/file/") || path.startsWith("/audio/file/");
        try {
            if (isFile) {
                byte[] file;
                synchronized (this) {
                    file = file(path, query);
                }
                send(exchange, 200, "application/octet-stream", file);
                return;
            }
            Object reply;
            synchronized (this) {
                reply = route(path, query, exchange.getRequestHeaders().getFirst("Content-Type"), body);
            }
            send(exchange, 200, "application/json;charset=UTF-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (Failure failure) {
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("code", failure.code);
            reply.put("message", failure.getMessage());
            // A file download fails at the HTTP level, so its body is never taken for the file.
            int status = failure.code == 404 ? 404 : isFile ? (failure.code == TOKEN_INVALID ? 401 : 404) : 200;
            send(exchange, status, "application/json;charset=UTF-8",
                    gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object route(String path, Map<String, String> q, String contentType, byte[] body) throws Failure {
        if (failNext.remove(path)) throw new Failure(500, "服务器繁忙");
        if (path.equals("/ws/place/v1/suggestion")) return suggest(q);
        JsonObject json = contentType != null && contentType.startsWith("application/json") && body.length > 0
                ? JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject() : new JsonObject();
        switch (path) {
            case "/user/sendCode":
                if (!required(q, "phone").matches("^1\\d{10}$")) throw new Failure(BAD_PHONE, "手机号不正确");
                return sendCode(null, q.get("phone"));
            case "/user/sendIntlCode":
                return sendCode(required(q, "areaCode"), required(q, "phone"));
            case "/user/login":
                return login(json);
            case "/user/loginByCode":
                return loginByCode(json);
        }
        User user = tokens.get(q.get("token"));
        if (user == null) throw new Failure(TOKEN_INVALID, "登录已失效，请重新登录");
        switch (path) {
            case "/user/info":
                return ok(user);
            case "/user/logout":
                tokens.remove(q.get("token"));
                if (q.get("token").equals(user.token)) user.token = null;
                return ok(null);
            case "/user/pushToken":
                return ok(null);
            case "/device/list":
                return ok(devicesOf(user));
            case "/device/detail":
                return ok(own(user, q.get("did")));
            case "/device/bind": {
                String did = string(json, "did");
                if (did == null || did.isEmpty()) throw new Failure(BAD_PARAMS, "参数错误");
                Device device = devices.get(did);
                if (device != null && !user.uid.equals(device.ownerUid)) {
                    throw new Failure(BOUND_ELSEWHERE, "设备已被其他用户绑定");
                }
                bind(user, did).mac = string(json, "mac");
                return ok(null);
            }
            case "/device/reset": {
                Device device = own(user, q.get("did"));
                device.mac = null;
                device.status = new Status();
                return ok(null);
            }
            case "/device/rename":
                own(user, q.get("did")).deviceName = required(q, "name");
                return ok(null);
            case "/device/status":
                return ok(statusJson(own(user, q.get("did"))));
            case "/device/model":
                return ok(models.get(q.get("model")));
            case "/device/expireInfo": {
                Device device = own(user, string(json, "did"));
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("did", device.did);
                info.put("remainDay", remainDays(device));
                info.put("curUserIsMaster", device.belong != null && device.belong == 1);
                info.put("expireTime", device.expireDate.toString());
                return ok(info);
            }
            case "/device/scu": {
                Device device = own(user, q.get("did"));
                device.scu.did = device.did;
                return ok(device.scu);
            }
            case "/device/shareTip":
                return ok(user.shareTip);
            case "/device/lastMessage": {
                List<Message> messages = own(user, q.get("did")).messages;
                return ok(messages.isEmpty() ? null : messages.get(messages.size() - 1));
            }
            case "/device/lock":
                own(user, q.get("did")).status.lock = 1;
                return ok(null);
            case "/device/unlock":
                own(user, q.get("did")).status.lock = 0;
                return ok(null);
            case "/device/turnOn":
                own(user, q.get("did")).status.acc = 1;
                return ok(null);
            case "/device/turnOff":
                own(user, q.get("did")).status.acc = 0;
                return ok(null);
            case "/device/findCar":
                own(user, q.get("did")).status.lastFindTime = now();
                return ok(null);
            case "/device/openSeat":
                own(user, q.get("did")).status.seat = 1;
                return ok(null);
            case "/fence/add":
            case "/fence/update":
                return saveFence(user, json, path.equals("/fence/update"));
            case "/fence/detail": {
                Fence fence = own(user, q.get("did")).fences.get(q.get("fid"));
                if (fence == null) throw new Failure(NOT_FOUND, "围栏不存在");
                return ok(fence);
            }
            case "/track/detail": {
                Track track = tracks.get(parseInt(q.get("tid")));
                if (track == null || !user.dids.contains(track.did)) throw new Failure(NOT_FOUND, "轨迹不存在");
                return ok(track);
            }
            case "/firmware/check":
                return ok(newestFirmware(required(q, "hardType"), required(q, "hardVer"), q.get("firmVer")));
            case "/audio/upload":
                return uploadAudio(contentType, body);
            case "/audio/saveConfig": {
                Device device = own(user, string(json, "did"));
                AudioConfig config = new AudioConfig();
                config.audioType = integer(json, "audioType");
                config.fromSource = integer(json, "fromSource");
                config.id = integer(json, "id");
                config.name = string(json, "name");
                if (config.audioType == null) throw new Failure(BAD_PARAMS, "参数错误");
                device.audioConfig.put(config.audioType, config);
                return ok(null);
            }
            case "/order/create":
                return createOrder(user, json);
            case "/repair/nearby":
                return nearby(q);
        }
        throw new Failure(404, "not found: " + path);
    }

    private Map<String, Object> sendCode(String areaCode, String phone) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 6; i++) code.append(random.nextInt(10));
        codes.put(key(areaCode, phone), code.toString());
        return ok(null);
    }

    private Map<String, Object> login(JsonObject json) throws Failure {
        User user = users.get(key(string(json, "areaCode"), string(json, "phone")));
        if (user == null || user.password == null || !user.password.equals(string(json, "password"))) {
            throw new Failure(WRONG_PASSWORD, "账号或密码错误");
        }
        return ok(issueToken(user));
    }

    /** A right code signs the phone in, creating the account when the phone is new. */
    private Map<String, Object> loginByCode(JsonObject json) throws Failure {
        String areaCode = string(json, "areaCode");
        String phone = string(json, "phone");
        String expected = codes.get(key(areaCode, phone));
        if (expected == null || !expected.equals(string(json, "code"))) {
            throw new Failure(WRONG_CODE, "验证码错误");
        }
        codes.remove(key(areaCode, phone));
        User user = users.get(key(areaCode, phone));
        if (user == null) user = createUser(areaCode, phone);
        return ok(issueToken(user));
    }

    private Map<String, Object> saveFence(User user, JsonObject json, boolean update) throws Failure {
        Device device = own(user, string(json, "did"));
        Fence fence;
        if (update) {
            fence = device.fences.get(string(json, "fid"));
            if (fence == null) throw new Failure(NOT_FOUND, "围栏不存在");
        } else {
            fence = new Fence();
            fence.fid = String.valueOf(nextId++);
            fence.did = device.did;
        }
        fence.fenceName = string(json, "fenceName");
        fence.lat = number(json, "lat");
        fence.lng = number(json, "lng");
        fence.radius = integer(json, "radius");
        if (fence.lat == null || fence.lng == null || fence.radius == null || fence.radius <= 0) {
            throw new Failure(BAD_PARAMS, "参数错误");
        }
        device.fences.put(fence.fid, fence);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("fid", fence.fid);
        return ok(data);
    }

    /** The firmware with the highest version above current for the type and hardware version. */
    private Firmware newestFirmware(String hardType, String hardVer, String current) {
        Firmware best = null;
        for (Firmware firmware : firmwares) {
            if (!firmware.hardType.equals(hardType) || !firmware.hardVer.equals(hardVer)) continue;
            if (current != null && compareVersions(firmware.firmVerCode, current) <= 0) continue;
            if (best == null || compareVersions(firmware.firmVerCode, best.firmVerCode) > 0) best = firmware;
        }
        return best;
    }

    private Map<String, Object> uploadAudio(String contentType, byte[] body) throws Failure {
        Map<String, byte[]> parts = new HashMap<>();
        parseMultipart(contentType, body, parts);
        byte[] content = parts.get("file");
        String name = parts.containsKey("name") ? new String(parts.get("name"), StandardCharsets.UTF_8) : null;
        String md5 = parts.containsKey("md5") ? new String(parts.get("md5"), StandardCharsets.UTF_8) : null;
        if (content == null || name == null || md5 == null) throw new Failure(BAD_PARAMS, "参数错误");
        String actual = hex(digest("MD5", content));
        if (!actual.equalsIgnoreCase(md5.trim())) throw new Failure(FILE_CHECK_FAILED, "文件校验失败");
        int type = parts.containsKey("type") ? parseInt(new String(parts.get("type"), StandardCharsets.UTF_8)) : 0;
        return ok(storeAudio(name, content, actual, type));
    }

    /** md5: the content's MD5 as lowercase hex. */
    private Audio storeAudio(String name, byte[] content, String md5, int type) {
        Audio audio = new Audio();
        audio.id = nextId++;
        audio.name = name;
        audio.type = type;
        audio.content = content;
        audio.md5 = md5;
        audio.url = baseUrl + "audio/file/" + audio.id;
        audios.put(audio.id, audio);
        return audio;
    }

    /** An unpaid order; for wechat it carries the prepay data the pay SDK needs. */
    private Map<String, Object> createOrder(User user, JsonObject json) throws Failure {
        Device device = own(user, string(json, "did"));
        Order order = new Order();
        order.orderId = "O" + System.currentTimeMillis() + (nextId++);
        order.payType = string(json, "payType");
        order.payChannel = string(json, "payChannel");
        order.packageId = string(json, "packageId");
        order.did = device.did;
        order.uid = user.uid;
        if (order.payType == null || order.packageId == null) throw new Failure(BAD_PARAMS, "参数错误");
        if ("wechat".equals(order.payType)) {
            Map<String, String> prepay = new LinkedHashMap<>();
            prepay.put("appid", wxAppId);
            prepay.put("partnerId", "standin");
            prepay.put("prepayId", "wx" + UUID.randomUUID().toString().replace("-", ""));
            prepay.put("nonceStr", UUID.randomUUID().toString().replace("-", ""));
            prepay.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            prepay.put("packageVal", "Sign=WXPay");
            // The sign here is the uppercase MD5 of the values alone, joined by &, with no
            // merchant key, and partnerId is the fixed value standin. WeChat Pay instead signs the
            // key=value pairs sorted by key, with the merchant API key appended, and puts the
            // merchant's own number in partnerId.
            prepay.put("sign", hex(digest("MD5", String.join("&", prepay.values()).getBytes(StandardCharsets.UTF_8))).toUpperCase());
            order.prepayWithRequestData = gson.toJson(prepay);
        }
        orders.add(order);
        return ok(order);
    }

    /** Stations within radius metres of lat/lng, nearest first, page (from 0) of size. */
    private Map<String, Object> nearby(Map<String, String> q) throws Failure {
        double lat = parseDouble(required(q, "lat"));
        double lng = parseDouble(required(q, "lng"));
        int radius = parseInt(required(q, "radius"));
        int page = q.containsKey("page") ? parseInt(q.get("page")) : 0;
        int size = q.containsKey("size") ? parseInt(q.get("size")) : 10;
        List<Station> within = new ArrayList<>();
        for (Station station : stations) {
            int distance = (int) Math.round(meters(lat, lng, station.lat, station.lng));
            if (distance > radius) continue;
            Station copy = gson.fromJson(gson.toJson(station), Station.class);
            copy.distance = distance;
            within.add(copy);
        }
        within.sort(Comparator.comparingInt(s -> s.distance));
        Map<String, Object> data = new LinkedHashMap<>();
        int from = Math.min(Math.max(0, page) * size, within.size());
        data.put("rows", within.subList(from, Math.min(from + size, within.size())));
        data.put("total", within.size());
        return ok(data);
    }

    /** The place-suggestion reply: places whose title or address holds the keyword. */
    private Map<String, Object> suggest(Map<String, String> q) throws Failure {
        // This stub ignores any developer key parameter, unlike the public place-suggestion
        // service, which refuses calls without a valid key. Matching here is a plain substring
        // test of the trimmed keyword on title or address. Each result carries only id, title,
        // address, category, location and, when a location is given, _distance, where the real
        // service also returns further fields such as its administrative-area data.
        Map<String, Object> reply = new LinkedHashMap<>();
        String keyword = q.get("keyword");
        placeQueries.add(keyword);
        if (keyword == null || keyword.trim().isEmpty()) {
            reply.put("status", 310);
            reply.put("message", "keyword is required");
            return reply;
        }
        double[] from = null;
        if (q.get("location") != null && q.get("location").contains(",")) {
            String[] parts = q.get("location").split(",");
            from = new double[]{parseDouble(parts[0]), parseDouble(parts[1])};
        }
        List<JsonObject> data = new ArrayList<>();
        for (Place place : places) {
            if (!place.title.contains(keyword.trim()) && (place.address == null || !place.address.contains(keyword.trim()))) continue;
            JsonObject item = gson.toJsonTree(place).getAsJsonObject();
            if (from != null) item.addProperty("_distance", Math.round(meters(from[0], from[1], place.location.lat, place.location.lng)));
            data.add(item);
        }
        reply.put("status", 0);
        reply.put("message", "query ok");
        reply.put("count", data.size());
        reply.put("data", data);
        return reply;
    }

    /** The bytes behind a firmware or sound URL; needs a valid token like the other calls. */
    private byte[] file(String path, Map<String, String> q) throws Failure {
        if (tokens.get(q.get("token")) == null) throw new Failure(TOKEN_INVALID, "登录已失效，请重新登录");
        int id = parseInt(path.substring(path.lastIndexOf('/') + 1));
        if (path.startsWith("/audio/file/")) {
            Audio audio = audios.get(id);
            if (audio != null) return audio.content;
        } else {
            for (Firmware firmware : firmwares) if (firmware.id == id) return firmware.content;
        }
        throw new Failure(404, "not found: " + path);
    }

    // ---- helpers ----

    private User createUser(String areaCode, String phone) {
        User user = new User();
        user.uid = String.valueOf(10000 + nextId++);
        user.phone = phone;
        users.put(key(areaCode, phone), user);
        return user;
    }

    private User issueToken(User user) {
        user.token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(user.token, user);
        return user;
    }

    private List<Device> devicesOf(User user) {
        List<Device> list = new ArrayList<>();
        if (user != null) for (String did : user.dids) list.add(devices.get(did));
        return list;
    }

    private Device bind(User user, String did) {
        Device device = devices.get(did);
        if (device == null) {
            device = new Device();
            device.did = did;
            device.deviceName = did;
            device.ownerUid = user.uid;
            devices.put(did, device);
        }
        if (!user.dids.contains(did)) user.dids.add(did);
        return device;
    }

    /** The user with this phone, domestic first. */
    private User userByPhone(String phone) {
        User user = users.get(key(null, phone));
        if (user != null) return user;
        for (User candidate : users.values()) if (candidate.phone.equals(phone)) return candidate;
        return null;
    }

    private Device device(String did) {
        Device device = devices.get(did);
        if (device == null) throw new IllegalArgumentException("no device " + did);
        return device;
    }

    private Device own(User user, String did) throws Failure {
        if (did == null || !user.dids.contains(did)) throw new Failure(NO_DEVICE, "设备不存在");
        return devices.get(did);
    }

    private JsonObject statusJson(Device device) {
        device.status.did = device.did;
        device.status.expired = remainDays(device) < 0 ? 1 : 0;
        return gson.toJsonTree(device.status).getAsJsonObject();
    }

    private static int remainDays(Device device) {
        return (int) ChronoUnit.DAYS.between(LocalDate.now(), device.expireDate);
    }

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", OK);
        reply.put("message", "success");
        if (data != null) reply.put("data", data);
        return reply;
    }

    private static String normalize(String areaCode) {
        return areaCode == null ? "" : areaCode.trim().replaceFirst("^\\+", "");
    }

    private static String key(String areaCode, String phone) {
        String area = normalize(areaCode);
        return area.isEmpty() ? phone : "+" + area + " " + phone;
    }

    private static String required(Map<String, String> q, String name) throws Failure {
        String value = q.get(name);
        if (value == null || value.isEmpty()) throw new Failure(BAD_PARAMS, "参数错误");
        return value;
    }

    private static String string(JsonObject json, String name) {
        return json.has(name) && !json.get(name).isJsonNull() ? json.get(name).getAsString() : null;
    }

    private static Integer integer(JsonObject json, String name) throws Failure {
        String value = string(json, name);
        return value == null ? null : parseInt(value);
    }

    private static Double number(JsonObject json, String name) throws Failure {
        String value = string(json, name);
        return value == null ? null : parseDouble(value);
    }

    private static int parseInt(String value) throws Failure {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            throw new Failure(BAD_PARAMS, "参数错误");
        }
    }

    private static double parseDouble(String value) throws Failure {
        try {
            return Double.parseDouble(value.trim());
        } catch (RuntimeException e) {
            throw new Failure(BAD_PARAMS, "参数错误");
        }
    }

    /** Compares dotted versions number by number: 1.10.0 is above 1.9.3. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int u = i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0;
            int v = i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0;
            if (u != v) return Integer.compare(u, v);
        }
        return 0;
    }

    /** Great-circle distance in metres. */
    static double meters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static String now() {
        return format(System.currentTimeMillis());
    }

    private static String format(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    private static long parseTime(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
        } catch (Exception e) {
            throw new IllegalArgumentException("time must be yyyy-MM-dd HH:mm:ss: " + time);
        }
    }

    private static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) out.append(String.format("%02x", b));
        return out.toString();
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            query.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return query;
    }

    /** Splits a multipart/form-data body into its parts by name. */
    private static void parseMultipart(String contentType, byte[] body, Map<String, byte[]> parts) throws Failure {
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) throw new Failure(BAD_PARAMS, "参数错误");
        byte[] boundary = ("--" + contentType.substring(at + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, boundary, 0);
        while (pos >= 0) {
            int start = pos + boundary.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, boundary, start);
            if (headerEnd < 0 || next < 0) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            String name = headerValue(headers, "name");
            int end = next - 2; // the CRLF before the boundary
            byte[] content = new byte[Math.max(0, end - (headerEnd + 4))];
            System.arraycopy(body, headerEnd + 4, content, 0, content.length);
            if (name != null) parts.put(name, content);
            pos = next;
        }
    }

    private static String headerValue(String headers, String name) {
        int at = headers.indexOf(" " + name + "=\"");
        if (at < 0) at = headers.indexOf(";" + name + "=\"");
        if (at < 0) return null;
        int start = at + name.length() + 3;
        return headers.substring(start, headers.indexOf('"', start));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int len;
        while ((len = in.read(buf)) != -1) out.write(buf, 0, len);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
