/*
 * Stand-in for the conference's web service, which can't be had here: a small HTTP server on
 * 127.0.0.1 that serves the schedule from a data file and keeps ratings, overall ratings and notice
 * mails in memory, answering each method as the service does.
 * Run: java -cp target/test-classes:$(cat target/cp.txt) stubs.ServiceStub [port] [data file]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceStub {
    static final String BASE = "/Service.asmx/";
    static final String DATE_FORMAT = "dd-MM-yyyy hh:mm:ss a";

    final HttpServer server;
    final File dataFile;
    /** Session and in-house ratings, keyed "session|id|adid" or "inhouse|id|adid". */
    public final Map<String, Map<String, String>> ratings = Collections.synchronizedMap(new HashMap<>());
    /** Overall ratings, keyed by adid. */
    public final Map<String, Map<String, String>> overall = Collections.synchronizedMap(new HashMap<>());
    /** Notice mails in order, each {subject, body}. */
    public final List<String[]> mails = Collections.synchronizedList(new ArrayList<>());

    public ServiceStub(int port, File dataFile) throws IOException {
        this.dataFile = dataFile;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(BASE, this::handle);
        server.start();
    }

    /** The base address that Globals' "server" property takes. */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + BASE;
    }

    void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestURI().getPath().substring(BASE.length());
        try {
            if (method.equals("placeholder.png")) {
                reply(ex, 200, "image/png", Files.readAllBytes(new File(dataFile.getParentFile(), method).toPath()));
                return;
            }
            Map<String, String> form = parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (method.equals("GetData")) {
                reply(ex, 200, "application/json", schedule().getBytes(StandardCharsets.UTF_8));
                return;
            }
            JSONObject answer;
            switch (method) {
                case "CheckRating":
                    answer = check("session", form);
                    break;
                case "CheckInhouseRating":
                    answer = check("inhouse", form);
                    break;
                case "SubmitRating":
                    answer = submit("session", form);
                    break;
                case "SubmitInhouseRating":
                    answer = submit("inhouse", form);
                    break;
                case "OverallRating":
                    answer = overall(form);
                    break;
                case "SendMail":
                    mails.add(new String[]{form.get("subject"), form.get("body")});
                    System.out.println("[mail] " + form.get("subject") + ": " + form.get("body"));
                    answer = new JSONObject().put("status", "true");
                    break;
                default:
                    reply(ex, 404, "text/plain", new byte[0]);
                    return;
            }
            String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<string xmlns=\"http://tempuri.org/\">" + answer + "</string>";
            reply(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The data file as it is, with the stand-in's own address where it says {server}. */
    String schedule() throws IOException {
        return new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8).replace("{server}", address());
    }

    /** The session or in-house entry with this id, or null. */
    JSONObject entry(String family, String id) throws IOException {
        try {
            JSONObject data = new JSONObject(schedule());
            String[] lists = family.equals("session") ? new String[]{"may3", "may4", "may5", "may6", "may7"} : new String[]{"inhouse"};
            for (String list : lists) {
                JSONArray rows = data.getJSONArray(list);
                for (int i = 0; i < rows.length(); i++)
                    if (rows.getJSONObject(i).optString("id").equals(id))
                        return rows.getJSONObject(i);
            }
        } catch (JSONException e) {
            // A data file that can't be read holds no entries.
        }
        return null;
    }

    JSONObject check(String family, Map<String, String> form) throws IOException, JSONException {
        Map<String, String> rated = ratings.get(family + "|" + form.get("id") + "|" + form.get("adid"));
        if (rated != null)
            return new JSONObject().put("status", "true").put("rat", rated.get("rat")).put("rev", rated.get("rev"));
        JSONObject entry = entry(family, form.get("id"));
        if (entry == null)
            return new JSONObject().put("message", "No such entry.");
        return new JSONObject().put("status", "false")
                .put("currTime", new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date()))
                .put("eveTime", entry.optString("eveTime")).put("cloTime", entry.optString("cloTime"));
    }

    JSONObject submit(String family, Map<String, String> form) throws IOException, JSONException {
        String key = family + "|" + form.get("id") + "|" + form.get("adid");
        JSONObject entry = entry(family, form.get("id"));
        String refusal = null;
        if (entry == null)
            refusal = "No such entry.";
        else if (new Date().before(date(entry.optString("eveTime"))))
            refusal = "Rating opens when the event starts.";
        else if (ratings.containsKey(key))
            refusal = "You have rated this already.";
        if (refusal != null)
            return new JSONObject().put("status", "false").put("title", "Sorry").put("message", refusal);
        ratings.put(key, form);
        return new JSONObject().put("status", "true").put("title", "Thank you!").put("message", "Your rating has been submitted.");
    }

    JSONObject overall(Map<String, String> form) throws IOException, JSONException {
        String refusal = null;
        int questions;
        try {
            questions = new JSONObject(schedule()).getJSONArray("overall").length() - 1;
        } catch (JSONException e) {
            questions = 0;
        }
        for (int i = 1; i <= questions; i++)
            if (!"1".equals(form.get("a" + i)) && !"-1".equals(form.get("a" + i)))
                refusal = "Please answer every question.";
        if (form.getOrDefault("rev", "").isEmpty())
            refusal = "Please write a review.";
        else if (overall.containsKey(form.get("adid")))
            refusal = "You have sent your overall rating already.";
        if (refusal != null)
            return new JSONObject().put("status", "false").put("title", "Sorry").put("message", refusal);
        overall.put(form.get("adid"), form);
        return new JSONObject().put("status", "true").put("title", "Thank you!").put("message", "Thanks for rating the event.");
    }

    static Date date(String text) {
        try {
            return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(text);
        } catch (java.text.ParseException e) {
            return new Date(Long.MAX_VALUE);
        }
    }

    static Map<String, String> parse(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        File data = new File(args.length > 1 ? args[1] : "stubs/schedule.json");
        ServiceStub stub = new ServiceStub(port, data);
        System.out.println("Service stand-in at " + stub.address() + " serving " + data);
    }
}
