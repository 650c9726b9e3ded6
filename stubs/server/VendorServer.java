// Stand-in for the vendor's servers, which can't be reached from here: the InnCloud sync API
// (Common.serverUrl), the recovery mail (Common.recoveryMailUrl) and the list of the vendor's
// other apps (Common.appsListUrl, served from applist.json beside this file). Users and notes
// live in memory; a "mail" is appended to the outbox file. Listens on 127.0.0.1 only.
// Run from the project root: java stubs/server/VendorServer.java PORT OUTBOX_FILE
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class VendorServer {
    private static final String EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";
    private static final Map<String, String[]> users = new HashMap<>(); // name -> {id, password}
    private static final Map<String, Map<String, String>> notes = new LinkedHashMap<>(); // server id -> fields
    private static int lastNoteId;
    private static Path outbox;

    public static void main(String[] args) throws IOException {
        outbox = Paths.get(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/pocketpasswordmanager/index.php", exchange -> reply(exchange, syncApi(form(exchange))));
        server.createContext("/verify/forgetpassword.php", exchange -> reply(exchange, recoveryMail(form(exchange))));
        server.createContext("/apps/applist.json", exchange ->
                reply(exchange, new String(Files.readAllBytes(Paths.get("stubs/server/applist.json")), StandardCharsets.UTF_8)));
        server.start();
        System.out.println("vendor stand-in listening on 127.0.0.1:" + args[0]);
    }

    private static synchronized String syncApi(Map<String, String> form) throws IOException {
        String action = form.getOrDefault("action", "");
        String name = form.getOrDefault("username", "");
        String[] user = users.get(name);
        switch (action) {
            case "register":
                if (name.isEmpty() || form.getOrDefault("password", "").isEmpty())
                    return failure("Username and password are required");
                if (user != null)
                    return failure("This user already exists");
                user = new String[] {String.valueOf(users.size() + 1), form.get("password")};
                users.put(name, user);
                return success(",\"UserInfo\":{\"UserId\":" + quote(user[0]) + "}");
            case "login":
                if (user == null || !user[1].equals(form.get("password")))
                    return failure("Wrong username or password");
                return success(",\"UserInfo\":{\"UserId\":" + quote(user[0]) + "}");
            case "forgotpassword":
                if (user == null)
                    return failure("No account for " + name);
                mail(name, "Your InnCloud password is " + user[1]);
                return success("");
            case "savenote": {
                String userId = form.getOrDefault("userid", "");
                String serverId = form.get("serverid");
                Map<String, String> note = serverId == null ? null : notes.get(serverId);
                if (note == null || !note.get("userid").equals(userId)) {
                    serverId = String.valueOf(++lastNoteId);
                }
                note = new HashMap<>(form);
                note.put("userid", userId);
                notes.put(serverId, note);
                return success(",\"NoteId\":" + quote(serverId));
            }
            case "deletenote": {
                Map<String, String> note = notes.get(form.getOrDefault("serverid", ""));
                if (note == null || !note.get("userid").equals(form.get("userid")))
                    return failure("No such note");
                notes.remove(form.get("serverid"));
                return success("");
            }
            case "listnotes": {
                StringBuilder list = new StringBuilder();
                for (Map.Entry<String, Map<String, String>> entry : notes.entrySet()) {
                    Map<String, String> note = entry.getValue();
                    if (note.get("userid").equals(form.get("userid"))) {
                        list.append(list.length() == 0 ? "" : ",")
                                .append("{\"ServerId\":").append(quote(entry.getKey()))
                                .append(",\"Category\":").append(quote(note.get("category")))
                                .append(",\"Title\":").append(quote(note.get("title")))
                                .append(",\"DateAndTime\":").append(quote(note.get("dateandtime")))
                                .append(",\"Content\":").append(quote(note.get("content"))).append("}");
                    }
                }
                return success(",\"Notes\":[" + list + "]");
            }
            default:
                return failure("Unknown action " + action);
        }
    }

    private static synchronized String recoveryMail(Map<String, String> form) throws IOException {
        String email = form.getOrDefault("email", "");
        if (!email.matches(EMAIL))
            return "Invalid email address";
        mail(email, form.get("name") + ", your " + form.get("appname") + " password is " + form.get("passcode"));
        return "Message has been sent";
    }

    private static void mail(String to, String text) throws IOException {
        Files.write(outbox, ("To: " + to + "\n" + text + "\n\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    private static String success(String more) {
        return "{\"Output\":{\"Result\":{\"Status\":\"success\",\"ErrorMessage\":\"\"}" + more + "}}";
    }

    private static String failure(String message) {
        return "{\"Output\":{\"Result\":{\"Status\":\"failure\",\"ErrorMessage\":" + quote(message) + "}}}";
    }

    private static String quote(String text) {
        StringBuilder quoted = new StringBuilder("\"");
        for (char c : String.valueOf(text).toCharArray()) {
            if (c == '"' || c == '\\')
                quoted.append('\\').append(c);
            else if (c < 0x20)
                quoted.append(String.format("\\u%04x", (int) c));
            else
                quoted.append(c);
        }
        return quoted.append('"').toString();
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    private static void reply(HttpExchange exchange, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", text.startsWith("{") || text.startsWith("[") ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
