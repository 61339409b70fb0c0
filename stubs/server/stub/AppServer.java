/*
 * Stand-in for the app's server (which can't be had here): the api/ calls that the app makes, on
 * the JDK's HTTP server, with settings, users and transactions kept in memory. Each call but
 * get_settings carries a `hash`: the Base64 of its fields joined by '@' or '='.
 * Start it alone with: java stubs/server/stub/AppServer.java [port]   (default 8080)
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppServer {
    /** the stand-in's own settings */
    static final String SETTINGS = "{\"bonus\":10,\"refer\":10,\"redeem\":100,"
            + "\"link\":\"https://app-site.example/app\",\"version\":1}";

    /** device id -> profile, in the fields and order that get_user answers */
    public static final Map<String, Map<String, String>> users = new HashMap<>();
    public static final List<Map<String, String>> txns = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).getAddress().getPort();
        System.out.println("app server stand-in on http://127.0.0.1:" + port + "/");
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", AppServer::handle);
        server.start();
        return server;
    }

    private static synchronized void handle(HttpExchange ex) throws IOException {
        String call = ex.getRequestURI().getPath().substring("/api/".length());
        String query = ex.getRequestURI().getRawQuery();
        String hash = query != null && query.startsWith("hash=") ? query.substring(5) : "";
        // the app sends Base64.DEFAULT text as it is: the MIME decoder passes over line breaks
        String data = new String(Base64.getMimeDecoder().decode(hash), StandardCharsets.UTF_8);
        String body;
        switch (call) {
            case "get_settings": body = SETTINGS; break;
            case "get_user": body = getUser(data); break;
            case "user_register": body = register(data.split("@", -1)); break;
            case "user_txn": body = txn(data.split("=", 3)); break;
            case "get_recent_posts": body = posts(data.split("@", -1)); break;
            case "check_refer": body = checkRefer(data.split("@", -1)); break;
            default: body = null;
        }
        byte[] out = (body == null ? "{\"error\":\"no such call\"}" : body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(body == null ? 404 : 200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static String result(String success, String msg) {
        return "{\"result\":[{\"success\":\"" + success + "\",\"msg\":" + quote(msg) + "}]}";
    }

    private static String getUser(String id) {
        Map<String, String> user = users.get(id);
        if (user == null) return result("0", "No such user");
        return "{\"result\":[{\"success\":\"1\",\"profile\":" + json(user) + "}]}";
    }

    /** id@deposit@withdraw@refercode@referby@checkin: creates or replaces that user */
    private static String register(String[] f) {
        if (f.length != 6) return result("0", "Bad user data");
        Map<String, String> user = new LinkedHashMap<>();
        user.put("deposit", f[1]);
        user.put("withdraw", f[2]);
        user.put("refercode", f[3]);
        user.put("mobile", f[5]);
        user.put("referby", f[4]);
        users.put(f[0], user);
        return result("1", "User saved");
    }

    /** id=status=txn */
    private static String txn(String[] f) {
        if (f.length != 3) return result("0", "Bad transaction");
        Map<String, String> t = new LinkedHashMap<>();
        t.put("id", String.valueOf(txns.size() + 1));
        t.put("userid", f[0]);
        t.put("status", f[1]);
        t.put("txn", f[2]);
        t.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        txns.add(t);
        return result("1", "Transaction saved");
    }

    /** id@page@count: one page of that user's transactions, newest first */
    private static String posts(String[] f) {
        List<String> rows = new ArrayList<>();
        for (int i = txns.size() - 1; i >= 0; i--)
            if (txns.get(i).get("userid").equals(f[0])) rows.add(json(txns.get(i)));
        int count = Integer.parseInt(f[2]), from = Math.min(rows.size(), (Integer.parseInt(f[1]) - 1) * count);
        return "{\"posts\":[" + String.join(",", rows.subList(from, Math.min(rows.size(), from + count))) + "]}";
    }

    /** id@code@amount: the code's owner and this user both get amount on their deposit balance */
    private static String checkRefer(String[] f) {
        Map<String, String> user = users.get(f[0]);
        if (user == null) return result("0", "Play a game first, then submit a refer code");
        if (!user.get("referby").isEmpty()) return result("0", "Already submitted");
        for (Map.Entry<String, Map<String, String>> owner : users.entrySet()) {
            if (owner.getValue().get("refercode").equals(f[1]) && !owner.getKey().equals(f[0])) {
                user.put("referby", f[1]);
                addDeposit(user, f[2]);
                addDeposit(owner.getValue(), f[2]);
                return result("1", "Refer code applied: ₹" + f[2] + " added");
            }
        }
        return result("0", "Invalid refer code");
    }

    private static void addDeposit(Map<String, String> user, String amount) {
        user.put("deposit", new BigDecimal(user.get("deposit")).add(new BigDecimal(amount)).toString());
    }

    private static String json(Map<String, String> fields) {
        List<String> pairs = new ArrayList<>();
        fields.forEach((k, v) -> pairs.add(quote(k) + ":" + quote(v)));
        return "{" + String.join(",", pairs) + "}";
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
