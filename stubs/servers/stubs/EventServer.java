// Stand-in for the BackOffice events server and the MiveTro profiling events server (not available here): checks the
// md5 of the events that ConvertSavedEventForSend makes and the bo_HashSum of HTTPRequest.addAdditionParams, and keeps them.
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONObject;

public final class EventServer {
    private static final String ACCEPTED = "{\"Status\":\"Accepted\"}";

    private final String postPath;
    private final String getPath;

    // guards what is recorded; changed wakes the waits of StubServers.await
    private final ReentrantLock lock = new ReentrantLock();
    private final Condition changed = lock.newCondition();
    private final List<Map<String, Object>> events = new ArrayList<>();
    private final List<Map<String, String>> handleEvents = new ArrayList<>();
    private int rejected;
    private volatile boolean failing;

    EventServer(String postPath, String getPath) {
        this.postPath = postPath;
        this.getPath = getPath;
    }

    /** Accepted POSTed events in arrival order: "s" entries as String, "i" as Long, "d" as Double, and "AppId". */
    public List<Map<String, Object>> events() {
        lock.lock();
        try {
            return new ArrayList<>(events);
        } finally {
            lock.unlock();
        }
    }

    /** The first accepted event whose bo_Name is name, waiting up to timeoutMs for it; null if none came. */
    public Map<String, Object> awaitEvent(String name, long timeoutMs) {
        List<Map<String, Object>> found = awaitEvents(name, 1, timeoutMs);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The accepted events whose bo_Name is name, once count of them came or timeoutMs passed. */
    public List<Map<String, Object>> awaitEvents(String name, int count, long timeoutMs) {
        return StubServers.await(lock, changed, events, event -> name.equals(event.get("bo_Name")), count, timeoutMs);
    }

    /** HandleEvent.php GETs with a valid bo_HashSum: parameter name -> decoded value. */
    public List<Map<String, String>> handleEvents() {
        lock.lock();
        try {
            return new ArrayList<>(handleEvents);
        } finally {
            lock.unlock();
        }
    }

    /** How many requests were answered with an error status (bad md5, bad bo_HashSum, unreadable). */
    public int rejected() {
        lock.lock();
        try {
            return rejected;
        } finally {
            lock.unlock();
        }
    }

    /** While true every request is answered 503 and nothing is kept. */
    public void setFailing(boolean failing) {
        this.failing = failing;
    }

    void reset() {
        lock.lock();
        try {
            events.clear();
            handleEvents.clear();
            rejected = 0;
            failing = false;
        } finally {
            lock.unlock();
        }
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        boolean post = method.equals("POST") && path.equals(postPath);
        if (!post && !(method.equals("GET") && path.equals(getPath))) {
            StubServers.send(exchange, 404, "Not found");
            return;
        }
        String content = post ? StubServers.readBody(exchange) : exchange.getRequestURI().getRawQuery();
        if (failing) {
            StubServers.send(exchange, 503, "Service Unavailable");
            return;
        }
        String error;
        try {
            error = post ? acceptPost(content) : acceptGet(content);
        } catch (Exception e) {
            error = "Can't read the event: " + e;
        }
        if (error != null) {
            lock.lock();
            try {
                rejected++;
            } finally {
                lock.unlock();
            }
            StubServers.send(exchange, 200, "{\"Status\":\"Error\",\"Message\":" + JSONObject.quote(error) + "}");
            return;
        }
        StubServers.send(exchange, 200, ACCEPTED);
    }

    // "AppId=..&Params=<json>&md5=<md5 of the URL-decoded json>", as ConvertSavedEventForSend makes it
    private String acceptPost(String body) throws Exception {
        Map<String, String> form = StubServers.parseForm(body);
        String appId = form.get("AppId");
        String params = form.get("Params");
        String md5 = form.get("md5");
        if (appId == null || params == null || md5 == null) {
            return "AppId, Params and md5 are required";
        }
        String serverMd5 = StubServers.md5(params);
        if (!serverMd5.equals(md5)) {
            return "Invalid md5. Server md5: " + serverMd5;
        }
        JSONObject json = new JSONObject(params);
        Map<String, Object> event = new LinkedHashMap<>();
        event.put("AppId", appId);
        for (String kind : new String[]{"s", "i", "d"}) {
            JSONArray entries = json.optJSONArray(kind);
            for (int i = 0; entries != null && i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                for (Iterator<String> keys = entry.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    if (kind.equals("s")) {
                        event.put(key, entry.getString(key));
                    } else if (kind.equals("i")) {
                        event.put(key, entry.getLong(key));
                    } else {
                        event.put(key, entry.getDouble(key));
                    }
                }
            }
        }
        lock.lock();
        try {
            events.add(event);
            changed.signalAll();
        } finally {
            lock.unlock();
        }
        return null;
    }

    // "p1name=..&p1type=..&p1value=..&...": the last parameter, bo_HashSum, is the md5 of everything before it
    private String acceptGet(String query) {
        int hashName = query == null ? -1 : query.lastIndexOf("name=bo_HashSum&");
        int hashStart = hashName < 0 ? -1 : query.lastIndexOf("&p", hashName);
        if (hashStart < 0) {
            return "bo_HashSum is required";
        }
        Map<String, String> form = StubServers.parseForm(query);
        Map<String, String> params = new LinkedHashMap<>();
        for (int i = 1; form.containsKey("p" + i + "name"); i++) {
            params.put(form.get("p" + i + "name"), form.get("p" + i + "value"));
        }
        String serverHash = StubServers.md5(query.substring(0, hashStart));
        if (!serverHash.equals(params.get("bo_HashSum"))) {
            return "Invalid bo_HashSum. Server hash: " + serverHash;
        }
        lock.lock();
        try {
            handleEvents.add(params);
            changed.signalAll();
        } finally {
            lock.unlock();
        }
        return null;
    }
}
