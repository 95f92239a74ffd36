// Stand-in for the society's HTTP server, which can't be had: a small working replacement on the
// JDK's HttpServer. It answers every action the app calls (POST to /<action>, reply
// {"code","desc","data"}), keeps accounts, works, notices and notes in memory, seeds the lists the
// society manages from stubs/server/society-data.json, and serves uploaded images back over HTTP.
// Run alone: mvn -q test-compile exec:java -Dexec.mainClass=society.SocietyServer
//   -Dexec.classpathScope=test [-Dport=8080]
package society;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocietyServer {
    // Request params -> stored fields, for writers (register, updateadeebinfo), visitors and works.
    private static final String[][] ADEEB = {{"fullname", "full_name"}, {"lname", "last_name"}, {"ctryid", "country_id"},
            {"cityid", "city_id"}, {"place", "place"}, {"bd", "date_bd"}, {"gender", "gender"}, {"dsw", "date_start_work"},
            {"mobile", "mobile"}, {"placeid", "place_id"}, {"catadeebid", "catadeeb_id"}, {"about", "about"}};
    private static final String[][] VISITOR = {{"fname", "full_name"}, {"lname", "last_name"}, {"country", "country_id"},
            {"gender", "gender"}, {"mobile", "mobile"}};
    private static final String[][] WORK = {{"scopeid", "scope_id"}, {"subcatid", "subcat_id"}, {"ageid", "age_id"},
            {"catworkid", "catwork_id"}, {"title", "title"}, {"reason", "reason"}, {"datework", "date_work"},
            {"workcontent", "work_content"}, {"isvisible", "isvisible"}};
    private static final int PAGE = 30;

    // The lists the society manages, as the data file gives them; tests may add rows.
    public final JSONObject lists;
    // Uploaded images by the path they are served under.
    public final Map<String, byte[]> uploads = new HashMap<>();
    // Each request's path, in order, and the messages sent with addidea.
    public final List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<>();
    public final List<JSONObject> ideas = new ArrayList<>();
    private final List<JSONObject> clients = new ArrayList<>(), visitors = new ArrayList<>(), works = new ArrayList<>(),
            notes = new ArrayList<>();
    private final Map<String, JSONObject> sessions = new HashMap<>();
    private int lastId;
    private final HttpServer http;

    public SocietyServer(int port) throws IOException, JSONException {
        lists = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/society-data.json")), StandardCharsets.UTF_8));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        SocietyServer server = new SocietyServer(Integer.parseInt(System.getProperty("port", "8080")));
        System.out.println("Society server stand-in on http://127.0.0.1:" + server.port() + "/");
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        requests.add(path);
        byte[] body;
        if (uploads.containsKey(path)) {
            body = uploads.get(path);
        } else {
            Map<String, String> params = new HashMap<>();
            List<byte[]> files = new ArrayList<>();
            byte[] request = exchange.getRequestBody().readAllBytes();
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/form-data")) {
                readMultipart(request, type.substring(type.indexOf("boundary=") + 9), params, files);
            } else {
                for (String pair : new String(request, StandardCharsets.UTF_8).split("&")) {
                    String[] kv = pair.split("=", 2);
                    if (kv.length == 2) params.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
                }
            }
            try {
                body = act(path, params, files).toString().getBytes(StandardCharsets.UTF_8);
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void readMultipart(byte[] body, String boundary, Map<String, String> params, List<byte[]> files) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String headers = part.substring(0, split);
            byte[] value = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            String name = headers.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=")) {
                files.add(value);
            } else {
                params.put(name, new String(value, StandardCharsets.UTF_8));
            }
        }
    }

    private static JSONObject reply(String code, String desc) throws JSONException {
        return new JSONObject().put("code", code).put("desc", desc).put("data", new JSONArray());
    }

    private static JSONObject ok(JSONArray data) throws JSONException {
        return reply("1", "").put("data", data);
    }

    private static String param(Map<String, String> params, String name) {
        return params.getOrDefault(name, "");
    }

    private static void copy(Map<String, String> params, JSONObject row, String[][] fields) throws JSONException {
        for (String[] field : fields) row.put(field[1], param(params, field[0]));
    }

    private static JSONObject find(List<JSONObject> rows, String field, String value) {
        for (JSONObject row : rows) if (row.optString(field).equals(value)) return row;
        return null;
    }

    private JSONArray filter(String list, String field, String value) throws JSONException {
        JSONArray all = lists.getJSONArray(list), rows = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (value.equals("") || all.getJSONObject(i).getString(field).equals(value)) rows.put(all.getJSONObject(i));
        }
        return rows;
    }

    private String name(String list, String id) throws JSONException {
        JSONArray all = lists.getJSONArray(list);
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("id").equals(id)) return all.getJSONObject(i).getString("name");
        }
        return "";
    }

    // Up to a page of rows with an id above lastid ("" or "0": from the start).
    private static JSONArray page(List<JSONObject> rows, String lastid) {
        long after = lastid.equals("") ? 0 : Long.parseLong(lastid);
        JSONArray page = new JSONArray();
        for (JSONObject row : rows) {
            if (Long.parseLong(row.optString("id")) > after && page.length() < PAGE) page.put(row);
        }
        return page;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private void notice(JSONObject account, String text) throws JSONException {
        notes.add(new JSONObject().put("id", "" + ++lastId).put("owner", account.getString("id"))
                .put("note_text", text).put("note_date", now()));
    }

    private String store(List<byte[]> files) {
        String first = "";
        for (byte[] file : files) {
            String path = "uploads/" + ++lastId + ".jpg";
            uploads.put(path, file);
            if (first.equals("")) first = path;
        }
        return first;
    }

    private JSONObject act(String action, Map<String, String> p, List<byte[]> files) throws JSONException {
        switch (action) {
            case "getcountry": return ok(lists.getJSONArray("countries"));
            case "getcity": return ok(filter("cities", "country_id", param(p, "country_id")));
            case "getplaces": return ok(filter("places", "city_id", param(p, "city_id")));
            case "getscope": return ok(lists.getJSONArray("scopes"));
            case "getsubcat": return ok(filter("subcats", "scope_id", param(p, "scopeid")));
            case "getage": return ok(lists.getJSONArray("ages"));
            case "getcatadeeb": return ok(lists.getJSONArray("catadeeb"));
            case "getcatswork": return ok(lists.getJSONArray("catswork"));
            case "getinfo": return ok(new JSONArray().put(lists.getJSONObject("info")));
            case "addidea":
                ideas.add(new JSONObject().put("note", param(p, "note")).put("date", now()));
                return reply("1", "تم ارسال رسالتك، شكراً لك");
            case "getads": {
                List<JSONObject> ads = new ArrayList<>();
                for (int i = 0; i < lists.getJSONArray("ads").length(); i++) ads.add(lists.getJSONArray("ads").getJSONObject(i));
                return ok(page(ads, param(p, "lastid")));
            }
            case "register":
            case "registervisitor": {
                List<JSONObject> accounts = action.equals("register") ? clients : visitors;
                String mobile = param(p, "mobile");
                if (mobile.equals("") || find(accounts, "mobile", mobile) != null) {
                    return reply("0", "رقم الجوال مسجل مسبقاً");
                }
                JSONObject account = new JSONObject().put("id", "" + ++lastId).put("username", mobile).put("password", mobile);
                copy(p, account, accounts == clients ? ADEEB : VISITOR);
                accounts.add(account);
                notice(account, "مرحباً بك في المؤسسة");
                return reply("1", "تم التسجيل بنجاح، اسم الدخول وكلمة السر هما رقم الجوال: " + mobile);
            }
            case "login":
            case "loginvisitor": {
                for (JSONObject account : action.equals("login") ? clients : visitors) {
                    if (account.getString("username").equals(param(p, "username")) && account.getString("password").equals(param(p, "password"))) {
                        String token = UUID.randomUUID().toString();
                        sessions.put(token, account);
                        return ok(new JSONArray().put(new JSONObject().put("id", account.getString("id")).put("token", token)
                                .put("full_name", account.getString("full_name")).put("last_name", account.getString("last_name"))));
                    }
                }
                return reply("0", "اسم الدخول او كلمة السر غير صحيحة");
            }
            case "getworks": {
                JSONObject caller = sessions.get(param(p, "token"));
                List<JSONObject> shown = new ArrayList<>();
                for (JSONObject work : works) {
                    boolean own = caller != null && work.getString("adeeb_id").equals(caller.getString("id"));
                    if ((work.getString("isvisible").equals("1") || own)
                            && (param(p, "scopeid").equals("") || work.getString("scope_id").equals(param(p, "scopeid")))
                            && (param(p, "subcatid").equals("") || work.getString("subcat_id").equals(param(p, "subcatid")))
                            && (param(p, "ageid").equals("") || work.getString("age_id").equals(param(p, "ageid")))) {
                        JSONObject author = find(clients, "id", work.getString("adeeb_id"));
                        shown.add(new JSONObject(work.toString()).put("full_name", author.getString("full_name"))
                                .put("last_name", author.getString("last_name")).put("catadeebname", name("catadeeb", author.getString("catadeeb_id")))
                                .put("catworkname", name("catswork", work.getString("catwork_id"))).put("scopename", name("scopes", work.getString("scope_id")))
                                .put("subcatname", name("subcats", work.getString("subcat_id"))).put("agename", name("ages", work.getString("age_id"))));
                    }
                }
                return ok(page(shown, param(p, "lastid")));
            }
        }
        // The rest act for the caller that the session token names.
        boolean visitor = action.equals("getvisitorinfo") || action.equals("updatevisitor");
        JSONObject caller = sessions.get(param(p, visitor ? "vtoken" : "token"));
        if (caller == null) {
            return reply("0", "يجب تسجيل الدخول");
        }
        switch (action) {
            case "getusername": return reply("1", "").put("username", caller.getString("username"));
            case "updateusername": {
                JSONObject other = find(clients, "username", param(p, "username"));
                if (other != null && other != caller) return reply("0", "اسم الدخول مستخدم من قبل");
                caller.put("username", param(p, "username"));
                return reply("1", "تم تحديث اسم الدخول");
            }
            case "updatepass":
                if (!caller.getString("password").equals(param(p, "currpass"))) return reply("0", "كلمة السر الحالية غير صحيحة");
                if (!param(p, "newpass").equals(param(p, "cnewpass"))) return reply("0", "كلمة السر الجديدة غير متطابقة");
                caller.put("password", param(p, "newpass"));
                return reply("1", "تم تحديث كلمة السر");
            case "getadeebinfo":
            case "getvisitorinfo": return ok(new JSONArray().put(caller));
            case "updateadeebinfo":
                copy(p, caller, ADEEB);
                if (!files.isEmpty()) caller.put("path_img", store(files));
                return reply("1", "تم تحديث البيانات");
            case "updatevisitor":
                copy(p, caller, VISITOR);
                return reply("1", "تم تحديث البيانات");
            case "getmynotes": {
                JSONArray mine = new JSONArray();
                for (JSONObject note : notes) if (note.getString("owner").equals(caller.getString("id"))) mine.put(note);
                return ok(mine);
            }
            case "getwork": {
                JSONObject work = find(works, "id", param(p, "id"));
                if (work == null || !work.getString("adeeb_id").equals(caller.getString("id"))) return reply("0", "العمل غير موجود");
                return ok(new JSONArray().put(work));
            }
            case "addwork": {
                JSONObject work;
                if (param(p, "idget").equals("")) {
                    work = new JSONObject().put("id", "" + ++lastId).put("adeeb_id", caller.getString("id")).put("path_img", "").put("date_created", now());
                    works.add(work);
                } else {
                    work = find(works, "id", param(p, "idget"));
                    if (work == null || !work.getString("adeeb_id").equals(caller.getString("id"))) return reply("0", "لا يمكنك تعديل هذا العمل");
                }
                copy(p, work, WORK);
                if (!files.isEmpty()) work.put("path_img", store(files));
                notice(caller, "تم حفظ العمل: " + work.getString("title"));
                return reply("1", "تم حفظ العمل بنجاح");
            }
            default: return reply("0", "unknown action " + action);
        }
    }
}
