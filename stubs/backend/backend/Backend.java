/*
 * Stand-in for the app's backend, which can't be had here: a small HTTP server, JDK only, that
 * loads seed.txt and keeps users, listings, orders and support messages in memory.
 *
 * Run from the repository root:  java stubs/backend/backend/Backend.java [port] [seedPath]
 * (defaults: 8080, stubs/backend/seed.txt). Every endpoint is POST /<name> with a multipart/form-data
 * body and answers a JSON object whose values are all strings, with "status" "1" (done) or "0"
 * (refused, with "message"). Exceptions: /terms (HTML) and GET /logo/<service_id> (JPEG). The method
 * is not checked (GET works too); an unknown path answers 404.
 * Java 8 language level and APIs only.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {
    static final String[] LISTING_FIELDS = {"service_id", "u_id", "service_title", "company_name", "description",
        "service_address", "service_phone", "service_fax", "service_email", "service_website", "service_zipcode",
        "service_state_id", "service_category_id", "latitude", "longitude", "isActive", "payment_flag", "exp_date",
        "amount", "order_id"};
    static final String[] USER_OUT = {"u_id", "f_name", "l_name", "email_id", "phone_no"};
    static final String CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";

    public final Map<String, Map<String, String>> users = new LinkedHashMap<>();
    public final Map<String, Map<String, String>> listings = new LinkedHashMap<>();
    public final Map<String, Map<String, String>> orders = new LinkedHashMap<>();
    public final List<Map<String, String>> support = new ArrayList<>();
    final Map<String, Map<String, String>> states = new LinkedHashMap<>();
    final Map<String, Map<String, String>> categories = new LinkedHashMap<>();
    final Map<String, Map<String, String>> events = new LinkedHashMap<>();
    final Map<String, String> pages = new HashMap<>();
    final Map<String, byte[]> logos = new HashMap<>();
    final SecureRandom random = new SecureRandom();
    HttpServer server;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Backend b = start(port, args.length > 1 ? args[1] : "stubs/backend/seed.txt");
        System.out.println("Backend listening on http://127.0.0.1:" + b.port() + "/");
    }

    public static Backend start(int port, String seedPath) throws IOException {
        Backend b = new Backend();
        b.load(seedPath);
        b.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        b.server.createContext("/", b::handle);
        b.server.start();
        return b;
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    // ---------------------------------------------------------------- seed

    void load(String seedPath) throws IOException {
        List<String> lines = Files.readAllLines(Paths.get(seedPath), StandardCharsets.UTF_8);
        for (int n = 0; n < lines.size(); n++) {
            String line = lines.get(n).trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            String at = seedPath + " line " + (n + 1) + ": ";
            switch (f[0]) {
                case "state": need(f, 3, at); states.put(f[1], rec("state_id", f[1], "name", f[2])); break;
                case "category": need(f, 5, at);
                    categories.put(f[1], rec("cat_id", f[1], "category", f[2], "freepaid", f[4].isEmpty() ? "0" : "1",
                        "urgent", f[3], "amount", f[4]));
                    break;
                case "user": need(f, 7, at);
                    users.put(f[1], rec("u_id", f[1], "f_name", f[2], "l_name", f[3], "email_id", f[4], "password", f[5],
                        "phone_no", f[6], "address", ""));
                    break;
                case "listing": need(f, 15, at);
                    Map<String, String> l = newListing(f[1], "0");
                    l.putAll(rec("service_state_id", f[2], "service_category_id", f[3], "service_title", f[4],
                        "company_name", f[5], "description", f[6], "service_address", f[7], "service_phone", f[8],
                        "service_fax", f[9], "service_email", f[10], "service_website", f[11], "service_zipcode", f[12],
                        "latitude", f[13], "longitude", f[14], "isActive", "1", "payment_flag", "1"));
                    listings.put(f[1], l);
                    break;
                case "event": need(f, 7, at);
                    events.put(f[1], rec("event_id", f[1], "event_title", f[2], "event_short_desc", f[3], "event_desc", f[4],
                        "event_date", f[5], "event_time", f[6]));
                    break;
                case "about": case "contact": case "terms": pages.put(f[0], line.substring(f[0].length() + 1)); break;
                default: throw new IOException(at + "unknown kind '" + f[0] + "'");
            }
        }
    }

    static void need(String[] f, int count, String at) throws IOException {
        if (f.length != count) throw new IOException(at + "expected " + count + " fields, found " + f.length);
    }

    static Map<String, String> rec(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, String> newListing(String id, String owner) {
        Map<String, String> l = new LinkedHashMap<>();
        for (String k : LISTING_FIELDS) l.put(k, "");
        l.put("service_id", id);
        l.put("u_id", owner);
        return l;
    }

    static String nextId(Map<String, ?> m) {
        long max = 0;
        for (String k : m.keySet()) {
            try { max = Math.max(max, Long.parseLong(k)); } catch (NumberFormatException ignored) { }
        }
        return String.valueOf(max + 1);
    }

    // ---------------------------------------------------------------- HTTP

    /** One request: multipart text parts, file parts and the Host header. */
    static class Req {
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        String host;
        String get(String k) { String v = params.get(k); return v == null ? "" : v; }
    }

    void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Req r = parse(ex);
            if (path.startsWith("/logo/")) {
                byte[] logo;
                synchronized (this) { logo = logos.get(path.substring(6)); }
                if (logo == null) send(ex, 404, "text/plain; charset=utf-8", bytes("Not found"));
                else send(ex, 200, "image/jpeg", logo);
            } else if (path.equals("/terms")) {
                send(ex, 200, "text/html; charset=utf-8", bytes(page("terms")));
            } else {
                Map<String, Object> answer = route(path, r);
                if (answer == null) send(ex, 404, "text/plain; charset=utf-8", bytes("Not found"));
                else send(ex, 200, "application/json; charset=utf-8", bytes(json(answer)));
            }
        } catch (RuntimeException e) { // a bug here: say so instead of dropping the connection
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", bytes("Internal error: " + e));
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    static byte[] bytes(String s) { return s.getBytes(StandardCharsets.UTF_8); }

    static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.host = ex.getRequestHeaders().getFirst("Host");
        if (r.host == null) r.host = "127.0.0.1:" + ex.getLocalAddress().getPort();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher bm = Pattern.compile("(?i)boundary=(?:\"([^\"]+)\"|([^;\\s]+))").matcher(type == null ? "" : type);
        if (buf.size() == 0 || type == null || !type.toLowerCase().startsWith("multipart/form-data") || !bm.find()) return r;
        // ISO-8859-1 maps bytes 1:1 to chars, so binary parts survive the round trip.
        String body = new String(buf.toByteArray(), StandardCharsets.ISO_8859_1);
        String delim = "--" + (bm.group(1) != null ? bm.group(1) : bm.group(2));
        int pos = body.indexOf(delim);
        while (pos >= 0 && !body.startsWith("--", pos + delim.length())) {
            int start = body.indexOf("\r\n", pos) + 2;
            int end = body.indexOf("\r\n" + delim, start);
            if (start < 2 || end < 0) break;
            int split = body.indexOf("\r\n\r\n", start);
            if (split >= 0 && split < end) {
                String headers = body.substring(start, split);
                byte[] content = body.substring(split + 4, end).getBytes(StandardCharsets.ISO_8859_1);
                String name = headerParam(headers, "name"), filename = headerParam(headers, "filename");
                if (name != null && filename != null) { if (content.length > 0) r.files.put(name, content); }
                else if (name != null) r.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = end + 2;
        }
        return r;
    }

    static String headerParam(String headers, String key) {
        Matcher m = Pattern.compile("(?i);\\s*" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    // ---------------------------------------------------------------- JSON

    static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        if (o instanceof Map) {
            sb.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (sb.length() > 1) sb.append(',');
                sb.append(json(String.valueOf(e.getKey()))).append(':').append(json(e.getValue()));
            }
            return sb.append('}').toString();
        }
        if (o instanceof List) {
            sb.append('[');
            for (Object v : (List<?>) o) sb.append(sb.length() > 1 ? "," : "").append(json(v));
            return sb.append(']').toString();
        }
        String s = o == null ? "" : o.toString();
        sb.append('"');
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", "1");
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> fail(String message) {
        Map<String, Object> m = ok("message", message);
        m.put("status", "0");
        return m;
    }

    static Map<String, String> pick(Map<String, String> src, String... keys) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String k : keys) m.put(k, src.get(k));
        return m;
    }

    static Map<String, Object> listingJson(Map<String, String> l, String host) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : LISTING_FIELDS) if (!k.equals("u_id")) m.put(k, l.get(k));
        String url = "http://" + host + "/logo/" + l.get("service_id");
        m.put("service_logo_small", url);
        m.put("service_logo_big", url);
        return m;
    }

    static Map<String, Object> services(List<Map<String, Object>> found, String none) {
        return found.isEmpty() ? fail(none) : ok("services", found);
    }

    // ---------------------------------------------------------------- endpoints

    synchronized String page(String name) { return pages.containsKey(name) ? pages.get(name) : ""; }

    /** Answer for a JSON endpoint, or null when the path is unknown. */
    synchronized Map<String, Object> route(String path, Req r) {
        switch (path) {
            case "/login": return login(r);
            case "/forgot_pwd": return forgotPassword(r);
            case "/registration": return registration(r);
            case "/about": case "/contact": return ok("content", page(path.substring(1)));
            case "/password_change": return passwordChange(r);
            case "/update_profile": return updateProfile(r);
            case "/support": return support(r);
            case "/states": return ok("states", new ArrayList<Object>(states.values()));
            case "/categories": return ok("categories", new ArrayList<Object>(categories.values()));
            case "/events": return ok("events", new ArrayList<Object>(events.values()));
            case "/home_services": return homeServices(r);
            case "/search_postcode": return searchPostcode(r);
            case "/my_services": return myServices(r);
            case "/submit_listing": return submitListing(r);
            case "/update_listing": return updateListing(r);
            case "/delete_service": return deleteService(r);
            case "/transaction_detail": return transactionDetail(r);
            default: return null;
        }
    }

    Map<String, String> userByEmail(String email) {
        for (Map<String, String> u : users.values()) if (u.get("email_id").equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    Map<String, Object> login(Req r) {
        Map<String, String> u = userByEmail(r.get("email"));
        if (u == null || !u.get("password").equals(r.get("password"))) return fail("Invalid email or password");
        return ok("message", "Login successful", "user", pick(u, USER_OUT));
    }

    Map<String, Object> forgotPassword(Req r) {
        Map<String, String> u = userByEmail(r.get("email"));
        if (u == null) return fail("This email is not registered");
        StringBuilder pwd = new StringBuilder();
        for (int i = 0; i < 8; i++) pwd.append(CHARS.charAt(random.nextInt(CHARS.length())));
        u.put("password", pwd.toString());
        System.out.println("New password for " + u.get("email_id") + ": " + pwd);
        return ok("message", "A new password has been sent to your email");
    }

    Map<String, Object> registration(Req r) {
        String email = r.get("email").trim();
        if (!email.isEmpty() && userByEmail(email) != null) return fail("This email is already registered");
        if (email.isEmpty() || r.get("password").trim().isEmpty()) return fail("Email and password are required");
        String id = nextId(users);
        Map<String, String> u = rec("u_id", id, "f_name", r.get("f_name"), "l_name", r.get("l_name"), "email_id", email,
            "phone_no", r.get("phone"), "password", r.get("password"), "address", r.get("address"));
        users.put(id, u);
        return ok("message", "Registration successful", "user", pick(u, USER_OUT));
    }

    Map<String, Object> passwordChange(Req r) {
        Map<String, String> u = users.get(r.get("u_id"));
        if (u == null) return fail("User not found");
        if (!u.get("password").equals(r.get("old_password"))) return fail("Current password is wrong");
        u.put("password", r.get("new_password"));
        return ok("message", "Password changed successfully");
    }

    Map<String, Object> updateProfile(Req r) {
        Map<String, String> u = users.get(r.get("u_id"));
        if (u == null) return fail("User not found");
        u.put("f_name", r.get("f_name"));
        u.put("l_name", r.get("l_name"));
        u.put("phone_no", r.get("phone"));
        return ok("message", "Profile updated successfully", "user", pick(u, USER_OUT));
    }

    Map<String, Object> support(Req r) {
        if (!users.containsKey(r.get("u_id"))) return fail("User not found");
        support.add(rec("u_id", r.get("u_id"), "subject", r.get("subject"), "comment", r.get("comment")));
        return ok("message", "Thank you, your message has been received");
    }

    Map<String, Object> homeServices(Req r) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, String> l : listings.values()) {
            if ("1".equals(l.get("isActive")) && l.get("service_state_id").equals(r.get("state_id"))
                && l.get("service_category_id").equals(r.get("cat_id"))) found.add(listingJson(l, r.host));
        }
        return services(found, "No service found");
    }

    Map<String, Object> searchPostcode(Req r) {
        List<Map<String, Object>> found = new ArrayList<>();
        String code = r.get("post_code").trim();
        for (Map<String, String> l : listings.values()) {
            if ("1".equals(l.get("isActive")) && l.get("service_zipcode").equals(code)) found.add(listingJson(l, r.host));
        }
        return services(found, "No record found");
    }

    Map<String, Object> myServices(Req r) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, String> l : listings.values()) {
            if (l.get("u_id").equals(r.get("u_id"))) found.add(listingJson(l, r.host));
        }
        return services(found, "No record found");
    }

    /** Copies the form fields shared by submit and update into the listing. */
    void applyListingFields(Map<String, String> l, Req r) {
        l.putAll(rec("service_title", r.get("company_name"), "company_name", r.get("company_name"),
            "description", html(r.get("description")), "service_state_id", r.get("state_id"),
            "service_category_id", r.get("cat_id"), "service_phone", r.get("phone"), "service_fax", r.get("fax"),
            "service_email", r.get("email"), "service_website", r.get("website"), "service_address", r.get("address"),
            "service_zipcode", r.get("zipcode").trim()));
        if (r.files.containsKey("logo")) logos.put(l.get("service_id"), r.files.get("logo"));
    }

    /** The description as stored: HTML of the plain text sent, each line break a {@code <br>}. */
    static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
    }

    Map<String, Object> submitListing(Req r) {
        String uid = r.get("u_id");
        if (!users.containsKey(uid)) return fail("User not found");
        Map<String, String> cat = categories.get(r.get("cat_id"));
        if (cat == null || !states.containsKey(r.get("state_id"))) return fail("Invalid state or category");
        String id = nextId(listings);
        Map<String, String> l = newListing(id, uid);
        applyListingFields(l, r);
        listings.put(id, l);
        if ("0".equals(cat.get("freepaid"))) {
            l.putAll(rec("isActive", "1", "payment_flag", "1"));
            return ok("message", "Your listing has been submitted", "service_id", id, "payment_flag", "1",
                "amount", "", "order_id", "");
        }
        String orderId = nextId(orders);
        orders.put(orderId, rec("order_id", orderId, "u_id", uid, "service_id", id, "amount", cat.get("amount"),
            "transaction_id", ""));
        l.putAll(rec("isActive", "0", "payment_flag", "0", "amount", cat.get("amount"), "order_id", orderId));
        return ok("message", "Your listing is waiting for payment", "service_id", id, "payment_flag", "0",
            "amount", cat.get("amount"), "order_id", orderId);
    }

    /** The listing when it exists and belongs to the (known) user u_id, else null. */
    Map<String, String> ownedListing(Req r) {
        Map<String, String> l = listings.get(r.get("service_id"));
        boolean mine = l != null && users.containsKey(r.get("u_id")) && l.get("u_id").equals(r.get("u_id"));
        return mine ? l : null;
    }

    Map<String, Object> updateListing(Req r) {
        Map<String, String> l = ownedListing(r);
        if (l == null) return fail("Listing not found");
        if (!categories.containsKey(r.get("cat_id")) || !states.containsKey(r.get("state_id"))) {
            return fail("Invalid state or category");
        }
        applyListingFields(l, r);
        return ok("message", "Your listing has been updated");
    }

    Map<String, Object> deleteService(Req r) {
        Map<String, String> l = ownedListing(r);
        if (l == null) return fail("Listing not found");
        listings.remove(l.get("service_id"));
        logos.remove(l.get("service_id"));
        return ok("message", "Listing deleted");
    }

    Map<String, Object> transactionDetail(Req r) {
        Map<String, String> o = orders.get(r.get("order_id"));
        if (o == null || !o.get("u_id").equals(r.get("u_id")) || !o.get("service_id").equals(r.get("service_id"))) {
            return fail("Order not found");
        }
        if (!o.get("transaction_id").isEmpty()) return fail("Order already paid");
        String tx = r.get("transaction_id").trim();
        if (tx.isEmpty()) return fail("Transaction id missing");
        o.put("transaction_id", tx);
        Map<String, String> l = listings.get(o.get("service_id"));
        if (l != null) {
            l.putAll(rec("payment_flag", "1", "isActive", "1", "exp_date", LocalDate.now().plusYears(1).toString()));
        }
        return ok("message", "Payment successful");
    }
}
