// Stands in for the portal's PHP API, which can't be had here. It serves on the address of the
// system property portal.url only the calls that the app makes, under /admin/api/, and computes each
// answer from the posted form fields and the data in stubs/portal.json.
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class PortalStub {
    private static final String API = "/admin/api/";
    static JSONObject data;

    /** Starts the stand-in once per run. */
    public static synchronized void start() throws IOException, JSONException {
        if (data != null) {
            return;
        }
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs", "portal.json")), UTF_8));
        URI root = URI.create(System.getProperty("portal.url"));
        HttpServer server = HttpServer.create(new InetSocketAddress(root.getHost(), root.getPort()), 0);
        server.createContext(API, PortalStub::handle);
        server.start();
    }

    /** The student with that e-mail, as the portal keeps it now, or null. */
    public static synchronized JSONObject student(String email) throws JSONException {
        JSONArray students = data.getJSONArray("students");
        for (int i = 0; i < students.length(); i++) {
            if (students.getJSONObject(i).getString("email").equals(email)) {
                return students.getJSONObject(i);
            }
        }
        return null;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String call = exchange.getRequestURI().getPath().substring(API.length());
        String query = exchange.getRequestURI().getQuery();
        byte[] body;
        int status = 200;
        try {
            if (call.startsWith("que_images/")) {
                body = image(call.substring("que_images/".length()).replaceFirst("^/+", ""));
            } else {
                body = answer(query == null ? call : call + "?" + query, form(exchange)).toString().getBytes(UTF_8);
            }
        } catch (IOException | JSONException e) {
            body = e.toString().getBytes(UTF_8);
            status = 404;
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        }
        return fields;
    }

    private static synchronized JSONObject answer(String call, Map<String, String> form) throws JSONException {
        if (call.equals("forgot-pass/updt_pass.php")) {
            JSONObject student = student(form.get("email"));
            if (student == null || !data.getString("dbname").equals(form.get("dbname"))) {
                return message(true, "No student has this e-mail");
            }
            student.put("password", form.get("newpass"));
            return message(false, "Password changed. Sign in with the new password");
        }
        JSONObject student = signedIn(form);
        if (student == null) {
            return message(true, "Session expired. Please sign in again");
        }
        switch (call) {
            case "test.php":
                return new JSONObject().put("error", false).put("test", student.getJSONArray("tests"));
            case "attendance.php":
                return attendance(student.getJSONObject("attendance"), form.get("date"));
            case "onlinetest.php?task=data":
                return onlineTest(form.get("id"));
            case "onlinetest.php?task=result":
                if (!data.getJSONObject("online_tests").has(String.valueOf(form.get("id")))) {
                    return message(true, "No such test");
                }
                student.getJSONArray("results").put(new JSONObject().put("id", form.get("id"))
                        .put("subject", form.get("subject")).put("marks", form.get("marks")));
                return message(false, "Result submitted");
            default:
                return message(true, "Unknown call " + call);
        }
    }

    private static JSONObject signedIn(Map<String, String> form) throws JSONException {
        JSONArray students = data.getJSONArray("students");
        for (int i = 0; i < students.length(); i++) {
            JSONObject student = students.getJSONObject(i);
            if (data.getString("dbname").equals(form.get("dbname")) && student.getString("class").equals(form.get("class"))
                    && student.getString("rollno").equals(form.get("rollno"))
                    && student.getString("access_token").equals(form.get("access_token"))) {
                return student;
            }
        }
        return null;
    }

    /** The month comes as year and month number, "2026-12" (also "2026-1"). */
    private static JSONObject attendance(JSONObject marks, String date) throws JSONException {
        YearMonth month;
        try {
            month = YearMonth.parse(date, DateTimeFormatter.ofPattern("uuuu-M"));
        } catch (RuntimeException notAMonth) {
            return message(true, "Unknown month " + date);
        }
        JSONArray presenty = new JSONArray();
        for (int day = 1; day <= month.lengthOfMonth(); day++) {
            presenty.put(marks.optString(month.atDay(day).toString(), ""));
        }
        return new JSONObject().put("error", false).put("days", String.valueOf(month.lengthOfMonth()))
                .put("presenty", presenty);
    }

    private static JSONObject onlineTest(String id) throws JSONException {
        JSONObject test = data.getJSONObject("online_tests").optJSONObject(String.valueOf(id));
        if (test == null) {
            return message(true, "No such test");
        }
        JSONArray questions = test.getJSONArray("questions");
        JSONArray sent = new JSONArray();
        int maxMarks = 0;
        for (int i = 0; i < questions.length(); i++) {
            JSONObject question = questions.getJSONObject(i);
            JSONArray options = question.getJSONArray("options");
            JSONObject opts = new JSONObject();
            for (int o = 0; o < options.length(); o++) {
                opts.put("opt" + (o + 1), options.getString(o));
            }
            maxMarks += question.getInt("correct_score");
            sent.put(new JSONObject(question, new String[] {"que_id", "question", "image", "correct_score", "wrong_score"})
                    .put("answer", options.getString(question.getInt("answer") - 1)).put("options", opts));
        }
        return new JSONObject().put("duration", test.getInt("duration")).put("max_marks", maxMarks).put("test", sent);
    }

    /** The image of an image question, asked for as "dbname/file". */
    private static synchronized byte[] image(String path) throws IOException, JSONException {
        String[] parts = path.split("/");
        JSONObject tests = data.getJSONObject("online_tests");
        for (Iterator<String> ids = tests.keys(); parts.length == 2 && parts[0].equals(data.getString("dbname")) && ids.hasNext(); ) {
            JSONArray questions = tests.getJSONObject(ids.next()).getJSONArray("questions");
            for (int i = 0; i < questions.length(); i++) {
                JSONObject question = questions.getJSONObject(i);
                if (question.getString("image").equals("1") && question.getString("question").equals(parts[1])) {
                    return Files.readAllBytes(Paths.get("stubs", parts[1]));
                }
            }
        }
        throw new IOException("no image " + path);
    }

    private static JSONObject message(boolean error, String message) throws JSONException {
        return new JSONObject().put("error", error).put("message", message);
    }
}
