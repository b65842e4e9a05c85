// Stand-in for the app's backend server, which cannot be had here. A small HTTP server on 127.0.0.1:
// its state is loaded from a seed file (stubs/server/data.json) and kept in memory while it runs, and
// every answer is computed from that state and the request. Run alone: BackendServer PORT [DATA_FILE].
package backend;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BackendServer {

    private static final String TIME = "yyyy-MM-dd HH:mm:ss";
    private static final long MINUTE = 60_000L;
    private static final long DAY = 24 * 60 * MINUTE;

    private final JsonObject state;
    private final File dataDir;
    private final long startMillis = System.currentTimeMillis();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private HttpServer server;

    public BackendServer(File dataFile) throws IOException {
        dataDir = dataFile.getAbsoluteFile().getParentFile();
        state = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        // Times in the seed are minutes before the server started.
        for (JsonElement alarm : state.getAsJsonArray("alarms")) {
            for (String key : Arrays.asList("alarmTime", "alarmMeetTime", "alarmCloseTime")) {
                JsonElement minutes = alarm.getAsJsonObject().get(key);
                if (minutes != null && minutes.isJsonPrimitive() && minutes.getAsJsonPrimitive().isNumber()) {
                    alarm.getAsJsonObject().addProperty(key, format(startMillis - minutes.getAsLong() * MINUTE));
                }
            }
        }
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = new BackendServer(new File(args.length > 1 ? args[1] : "stubs/server/data.json"));
        int port = backend.start(Integer.parseInt(args[0]));
        System.out.println("backend stand-in on http://127.0.0.1:" + port + "/api/");
    }

    /** Binds 127.0.0.1:port (0 picks a free port) and answers the port bound. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The live state, for looking at what the requests changed. */
    public synchronized JsonObject state() {
        return state;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = readAll(exchange.getRequestBody());
            if (path.startsWith("/upload/") && uploads.containsKey(path.substring(8))) {
                send(exchange, 200, "image/jpeg", uploads.get(path.substring(8)));
                return;
            }
            if (path.equals("/api/downapk")) {
                String apk = state.getAsJsonObject("appVersion").get("apkFile").getAsString();
                send(exchange, 200, "application/vnd.android.package-archive",
                        Files.readAllBytes(new File(dataDir, apk).toPath()));
                return;
            }
            Map<String, String> params = new HashMap<>();
            parseQuery(exchange.getRequestURI().getRawQuery(), params);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            Object answer;
            if (path.equals("/api/alarmApi/uploadPic") && type != null && type.startsWith("multipart/form-data")) {
                Map<String, byte[]> files = new HashMap<>();
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), params, files);
                synchronized (this) {
                    answer = uploadPic(files, exchange.getRequestHeaders().getFirst("Host"));
                }
            } else {
                parseQuery(new String(body, StandardCharsets.UTF_8), params);
                synchronized (this) {
                    answer = route(path, params);
                }
            }
            if (answer == null) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json;charset=utf-8", new GsonBuilder().serializeNulls().create().toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object route(String path, Map<String, String> p) {
        switch (path) {
            case "/api/mobilelogin": return login(p);
            case "/api/getAppVersion": return ok(copy(state.getAsJsonObject("appVersion"), "version"));
            case "/api/updatePassword": return updatePassword(p);
            case "/api/companyInfoList": return companies(p.getOrDefault("searchTextApi", ""));
            case "/api/sysAreaList": return state.getAsJsonArray("areas");
            case "/api/devLinkApi/getRegisterDevs": return deviceList(p, "list");
            case "/api/devLinkApi/getRegisterDevsAndDatas": return deviceList(p, "datas");
            case "/api/devLinkApi/getRegisterDevsAndEnergys": return deviceList(p, "energys");
            case "/api/devLinkApi/getDevDatasForRegister": return devicePoints(p.get("serialNumber"));
            case "/api/devLinkApi/getOneActualData": return actualData(p.get("dataId"));
            case "/api/devLinkApi/getDataValueHistory": return history(p.get("dataId"));
            case "/api/devLinkApi/getRegisterDevByNo": return deviceByNumber(p.get("serialNumber"));
            case "/api/devLinkApi/submitRegisterDev": return register(p);
            case "/api/alarmApi/selectAlarmList": return alarmList(p);
            case "/api/alarmApi/selectAlarmDetail": return alarmDetail(p);
            case "/api/alarmApi/saveAdvance": return saveAdvance(p);
            case "/api/alarmApi/saveClose": return saveClose(p);
            case "/platform/api/v3/queryFromHbase": return queryFromHbase(p);
            default: return null;
        }
    }

    // ---- users

    private JsonObject user(String key, String value) {
        for (JsonElement user : state.getAsJsonArray("users")) {
            if (value != null && value.equals(str(user, key))) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject login(Map<String, String> p) {
        JsonObject user = user("userName", p.get("userName"));
        if (user == null || !str(user, "userPassword").equals(p.get("userPassword"))) {
            return fail("0", "用户名或密码错误！");
        }
        return ok(copy(user, "userId", "realName", "userEmail", "userTypeName", "orgName", "permssion"));
    }

    private JsonObject updatePassword(Map<String, String> p) {
        JsonObject user = user("userId", p.get("userId"));
        if (user == null || !str(user, "userPassword").equals(p.get("oldPassword"))) {
            return fail("0", "原密码错误！");
        }
        String newPassword = p.get("newPassword");
        if (newPassword == null || newPassword.isEmpty()) {
            return fail("0", "新密码不能为空！");
        }
        user.addProperty("userPassword", newPassword);
        return ok(JsonNull.INSTANCE);
    }

    // ---- companies

    private JsonObject company(String comId) {
        for (JsonElement company : state.getAsJsonArray("companies")) {
            if (str(company, "comId").equals(comId)) {
                return company.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonArray companies(String search) {
        JsonArray result = new JsonArray();
        for (JsonElement company : state.getAsJsonArray("companies")) {
            if (str(company, "comName").contains(search)) {
                result.add(copy(company.getAsJsonObject(), "comId", "comName"));
            }
        }
        return result;
    }

    // ---- devices

    private JsonObject device(String serialNumber) {
        for (JsonElement device : state.getAsJsonArray("devices")) {
            if (str(device, "serialNumber").equals(serialNumber)) {
                return device.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject deviceOfData(String dataId) {
        for (JsonElement device : state.getAsJsonArray("devices")) {
            if (point(device.getAsJsonObject(), dataId) != null) {
                return device.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject point(JsonObject device, String dataId) {
        for (JsonElement point : device.getAsJsonArray("dataPoints")) {
            if (str(point, "dataId").equals(dataId)) {
                return point.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject deviceList(Map<String, String> p, String kind) {
        String search = p.getOrDefault("devLocation", "");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement element : state.getAsJsonArray("devices")) {
            JsonObject device = element.getAsJsonObject();
            if (!str(device, "userId").equals(p.get("userId")) || !str(device, "devLocation").contains(search)) {
                continue;
            }
            JsonObject row = copy(device, "serialNumber", "modelNumber", "devLocation", "devStatus", "lat", "lng");
            JsonObject company = company(str(device, "comId"));
            row.addProperty("comName", company == null ? null : str(company, "comName"));
            if (kind.equals("datas")) {
                JsonArray points = new JsonArray();
                for (JsonElement point : device.getAsJsonArray("dataPoints")) {
                    if (registered(device, str(point, "dataId"))) {
                        points.add(pointRow(point.getAsJsonObject()));
                    }
                }
                row.add("devDataList", points);
            } else if (kind.equals("energys")) {
                row.add("energyCountInfo", energy(device));
            }
            rows.add(row);
        }
        return ok(page(rows, p));
    }

    private static boolean registered(JsonObject device, String dataId) {
        JsonElement ids = device.get("dataIds");
        return ids == null || Arrays.asList(ids.getAsString().split(",")).contains(dataId);
    }

    /** A data point with its latest reading (null without readings). */
    private JsonObject pointRow(JsonObject point) {
        JsonObject row = copy(point, "dataId", "dataName", "propParam", "dataIndex", "dataUnit");
        JsonArray readings = point.getAsJsonArray("readings");
        if (readings == null || readings.size() == 0) {
            row.add("dataValue", JsonNull.INSTANCE);
        } else {
            row.add("dataValue", latest(readings).get(1));
        }
        return row;
    }

    private static JsonArray latest(JsonArray readings) {
        JsonArray newest = readings.get(0).getAsJsonArray();
        for (JsonElement reading : readings) {
            if (reading.getAsJsonArray().get(0).getAsLong() < newest.get(0).getAsLong()) {
                newest = reading.getAsJsonArray();
            }
        }
        return newest;
    }

    /** Sums of the daily readings over the last three days, weeks and months; null without readings. */
    private JsonElement energy(JsonObject device) {
        JsonArray days = device.getAsJsonArray("dailyEnergy");
        if (days == null || days.size() == 0) {
            return JsonNull.INSTANCE;
        }
        String[] names = {"Day", "Week", "Month"};
        int[] lengths = {1, 7, 30};
        String[] order = {"first", "second", "third"};
        JsonObject info = new JsonObject();
        for (int n = 0; n < 3; n++) {
            for (int i = 0; i < 3; i++) {
                BigDecimal sum = BigDecimal.ZERO;
                for (JsonElement day : days) {
                    long ago = day.getAsJsonArray().get(0).getAsLong();
                    if (ago >= (long) i * lengths[n] && ago < (long) (i + 1) * lengths[n]) {
                        sum = sum.add(day.getAsJsonArray().get(1).getAsBigDecimal());
                    }
                }
                info.addProperty(order[i] + names[n] + "Data", sum.stripTrailingZeros().toPlainString());
            }
        }
        return info;
    }

    private JsonObject devicePoints(String serialNumber) {
        JsonObject device = device(serialNumber);
        if (device == null) {
            return fail("2000", "设备不存在！");
        }
        JsonArray points = new JsonArray();
        for (JsonElement point : device.getAsJsonArray("dataPoints")) {
            points.add(pointRow(point.getAsJsonObject()));
        }
        return ok(points);
    }

    private JsonObject actualData(String dataId) {
        JsonObject device = deviceOfData(dataId);
        if (device == null) {
            return fail("0", "数据点不存在！");
        }
        JsonObject row = pointRow(point(device, dataId));
        if (row.get("dataValue").isJsonNull()) {
            return fail("0", "暂无数据！");
        }
        return ok(copy(row, "dataId", "dataValue", "dataUnit"));
    }

    /** Readings of a data point between two times, oldest first, as {tInserted, curValue}. */
    private JsonArray readings(String dataId, long from, long to) {
        JsonObject device = deviceOfData(dataId);
        JsonArray stored = device == null ? null : point(device, dataId).getAsJsonArray("readings");
        List<JsonArray> found = new ArrayList<>();
        if (stored != null) {
            for (JsonElement reading : stored) {
                long time = startMillis - reading.getAsJsonArray().get(0).getAsLong() * MINUTE;
                if (time >= from && time <= to) {
                    found.add(reading.getAsJsonArray());
                }
            }
        }
        found.sort((a, b) -> Long.compare(b.get(0).getAsLong(), a.get(0).getAsLong()));
        JsonArray result = new JsonArray();
        for (JsonArray reading : found) {
            JsonObject row = new JsonObject();
            row.addProperty("tInserted", format(startMillis - reading.get(0).getAsLong() * MINUTE));
            row.add("curValue", reading.get(1));
            result.add(row);
        }
        return result;
    }

    private JsonObject history(String dataId) {
        return ok(readings(dataId, 0, Long.MAX_VALUE));
    }

    private JsonObject queryFromHbase(Map<String, String> p) {
        JsonArray result = new JsonArray();
        long from = parse(p.get("startTime"));
        long to = parse(p.get("endTime")) + 999;
        for (String dataId : p.getOrDefault("dataIds", "").split(",")) {
            result.addAll(readings(dataId, from, to));
        }
        JsonObject answer = fail("0", "ok");
        answer.addProperty("success", true);
        answer.add("result", result);
        return answer;
    }

    private JsonObject deviceByNumber(String serialNumber) {
        JsonObject device = device(serialNumber);
        if (device == null) {
            return fail("2000", "设备不存在！");
        }
        if (device.has("userId")) {
            return fail("2001", "该设备已被注册！");
        }
        return ok(copy(device, "serialNumber", "modelNumber"));
    }

    private JsonObject register(Map<String, String> p) {
        JsonObject device = device(p.get("serialNumber"));
        if (device == null || device.has("userId") || user("userId", p.get("userId")) == null
                || company(p.get("comId")) == null) {
            return fail("0", "该设备注册失败！");
        }
        for (String dataId : p.getOrDefault("dataIds", "").split(",")) {
            if (point(device, dataId) == null) {
                return fail("0", "数据点不存在！");
            }
        }
        for (String key : Arrays.asList("userId", "devLocation", "comId", "lat", "lng", "comProvince", "comCity", "comDistrict", "dataIds")) {
            device.addProperty(key, p.getOrDefault(key, ""));
        }
        device.addProperty("devStatus", "1");
        return ok(copy(device, "serialNumber"));
    }

    // ---- alarms

    private JsonObject alarm(String alarmId, String userId) {
        for (JsonElement alarm : state.getAsJsonArray("alarms")) {
            if (str(alarm, "alarmId").equals(alarmId) && ownedBy(alarm.getAsJsonObject(), userId)) {
                return alarm.getAsJsonObject();
            }
        }
        return null;
    }

    /** Whether the alarm's device is registered to the user. */
    private boolean ownedBy(JsonObject alarm, String userId) {
        JsonObject device = device(str(alarm, "serialNumber"));
        return device != null && str(device, "userId").equals(userId);
    }

    private JsonObject alarmRow(JsonObject alarm) {
        JsonObject row = copy(alarm, "alarmId", "alarmStatus", "alarmType", "alarmTime", "alarmContent", "alarmValue",
                "vpaasDevDataId", "receiveUser", "alarmMeetTime", "closeUser", "alarmCloseTime", "closePicUrl", "alarmNote");
        JsonObject names = state.getAsJsonObject("names");
        row.addProperty("alarmStatusName", str(names, str(alarm, "alarmStatus")));
        row.addProperty("alarmTypeName", str(names, str(alarm, "alarmType")));
        JsonObject device = device(str(alarm, "serialNumber"));
        JsonObject company = company(str(device, "comId"));
        row.addProperty("devLocation", str(device, "devLocation"));
        row.addProperty("companyName", company == null ? null : str(company, "comName"));
        JsonObject point = point(device, str(alarm, "vpaasDevDataId"));
        row.addProperty("dataUnit", point == null ? null : str(point, "dataUnit"));
        return row;
    }

    private JsonObject alarmList(Map<String, String> p) {
        String type = p.getOrDefault("alarmType", "");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement element : state.getAsJsonArray("alarms")) {
            JsonObject alarm = element.getAsJsonObject();
            if (!ownedBy(alarm, p.get("userId"))
                    || ("0".equals(p.get("closed")) && "ALARMSTATUS4".equals(str(alarm, "alarmStatus")))
                    || (!type.isEmpty() && !type.equals(str(alarm, "alarmType")))) {
                continue;
            }
            rows.add(alarmRow(alarm));
        }
        rows.sort((a, b) -> str(b, "alarmTime").compareTo(str(a, "alarmTime")));
        return ok(page(rows, p));
    }

    private JsonObject alarmDetail(Map<String, String> p) {
        JsonObject alarm = alarm(p.get("alarmId"), p.get("userId"));
        return alarm == null ? fail("0", "报警不存在！") : ok(alarmRow(alarm));
    }

    private JsonObject saveAdvance(Map<String, String> p) {
        JsonObject alarm = alarm(p.get("alarmId"), p.get("userId"));
        if (alarm == null || !Arrays.asList("ALARMSTATUS0", "ALARMSTATUS1").contains(str(alarm, "alarmStatus"))) {
            return fail("0", "接警操作失败！");
        }
        alarm.addProperty("alarmStatus", "ALARMSTATUS2");
        alarm.addProperty("receiveUser", str(user("userId", p.get("userId")), "realName"));
        alarm.addProperty("alarmMeetTime", format(System.currentTimeMillis()));
        return ok(alarmRow(alarm));
    }

    private JsonObject saveClose(Map<String, String> p) {
        JsonObject alarm = alarm(p.get("alarmId"), p.get("userId"));
        if (alarm == null || !"ALARMSTATUS2".equals(str(alarm, "alarmStatus"))) {
            return fail("0", "处理操作失败！");
        }
        alarm.addProperty("alarmStatus", "ALARMSTATUS4");
        alarm.addProperty("closeUser", str(user("userId", p.get("userId")), "realName"));
        alarm.addProperty("alarmCloseTime", format(System.currentTimeMillis()));
        alarm.addProperty("alarmNote", p.getOrDefault("alarmNote", ""));
        alarm.addProperty("closePicUrl", p.getOrDefault("closePicUrl", ""));
        return ok(alarmRow(alarm));
    }

    private JsonObject uploadPic(Map<String, byte[]> files, String host) {
        if (files.isEmpty()) {
            return fail("0", "未上传图片！");
        }
        JsonArray urls = new JsonArray();
        for (byte[] file : files.values()) {
            String name = (uploads.size() + 1) + ".jpg";
            uploads.put(name, file);
            urls.add("http://" + host + "/upload/" + name);
        }
        return ok(urls.size() == 1 ? urls.get(0) : urls);
    }

    // ---- answers

    private static JsonObject ok(JsonElement resultData) {
        JsonObject answer = new JsonObject();
        answer.addProperty("statusCode", "1");
        answer.addProperty("success", true);
        answer.addProperty("message", "操作成功");
        answer.add("resultData", resultData);
        return answer;
    }

    private static JsonObject fail(String statusCode, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("statusCode", statusCode);
        answer.addProperty("success", false);
        answer.addProperty("message", message);
        return answer;
    }

    private static JsonObject page(List<JsonObject> rows, Map<String, String> p) {
        int page = Math.max(1, Integer.parseInt(p.getOrDefault("page", "1")));
        int size = Math.max(1, Integer.parseInt(p.getOrDefault("row", "15")));
        JsonArray pageRows = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) {
            pageRows.add(rows.get(i));
        }
        JsonObject result = new JsonObject();
        result.addProperty("total", rows.size());
        result.addProperty("page", page);
        result.add("rows", pageRows);
        return result;
    }

    private static JsonObject copy(JsonObject from, String... keys) {
        JsonObject to = new JsonObject();
        for (String key : keys) {
            to.add(key, from.has(key) ? from.get(key).deepCopy() : JsonNull.INSTANCE);
        }
        return to;
    }

    private static String str(JsonElement object, String key) {
        JsonElement value = object.getAsJsonObject().get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static String format(long millis) {
        return new SimpleDateFormat(TIME).format(new Date(millis));
    }

    private static long parse(String time) {
        try {
            return new SimpleDateFormat(TIME).parse(time).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    // ---- HTTP

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parseQuery(String query, Map<String, String> params) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Splits a multipart/form-data body into its fields and files. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        List<Integer> starts = new ArrayList<>();
        for (int i = 0; i + delimiter.length <= body.length; i++) {
            if (Arrays.equals(Arrays.copyOfRange(body, i, i + delimiter.length), delimiter)) {
                starts.add(i);
                i += delimiter.length - 1;
            }
        }
        for (int k = 0; k + 1 < starts.size(); k++) {
            int from = starts.get(k) + delimiter.length + 2;
            int to = starts.get(k + 1) - 2;
            String part = new String(body, from, Math.max(0, to - from), StandardCharsets.ISO_8859_1);
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String name = headers.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
            byte[] content = Arrays.copyOfRange(body, from + headerEnd + 4, to);
            if (headers.contains("filename=")) {
                files.put(name + files.size(), content);
            } else {
                params.put(name, new String(content, StandardCharsets.UTF_8));
            }
        }
    }
}
