// Stand-in for the MiveTro ad server (not available here): api.php answers the requests that MiveTro,
// VideoViewController, MotivatedRewardManager and analytics.EventSender send, and /files/ serves the ad's files (the
// placeholder images in stubs/servers/files, a minimal MP4 made here for the video) with resume by Range.
//
// Its answers name: closeButtonURL url("/files/close.png"), soundOnButtonURL url("/files/sound_on.png"),
// soundOffButtonURL url("/files/sound_off.png"); imageURL url("/files/image.png"), videoURL url("/files/video.mp4"),
// targetURL url("/target"), motivationInfo.currencyIconURL url("/files/currency.png"); skipVideo 1, soundEnable true.
// Any POST to a .php path is the api (so a newURL of url("/v2/api.php") works); a /files/*.png is the file of that name
// in stubs/servers/files, else image.png; any /files/*.mp4 the 140-byte MP4; a name starting with "chunked" goes
// chunked, without Content-Length.
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdServer {
    private static final String INVALID_MD5 = "Invalid MD5.Server MD5:";
    private static final int VIDEO_SECONDS = 3;
    private static final Path FILES = Paths.get("stubs", "servers", "files");
    private static final byte[] MP4 = mp4(VIDEO_SECONDS * 1000);
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");

    // guards what is recorded; changed wakes the waits of StubServers.await
    private final ReentrantLock lock = new ReentrantLock();
    private final Condition changed = lock.newCondition();
    private final List<JSONObject> requests = new ArrayList<>();
    private final Map<String, Object> initializationExtras = new LinkedHashMap<>();
    private final Map<String, JSONObject> rewards = new LinkedHashMap<>();
    private final Map<String, Integer> cuts = new HashMap<>();
    private final List<String> rangeRequests = new ArrayList<>();
    private Integer videoError;
    private int adCount;
    private volatile boolean failing;

    AdServer() {
    }

    /** Each request's parsed Params JSON ({"<topKey>": {...}}), in arrival order. */
    public List<JSONObject> requests() {
        lock.lock();
        try {
            return new ArrayList<>(requests);
        } finally {
            lock.unlock();
        }
    }

    /** The first request whose top key is topKey (the whole {"<topKey>": {...}}), waiting up to timeoutMs; null if none. */
    public JSONObject awaitRequest(String topKey, long timeoutMs) {
        List<JSONObject> found = awaitRequests(topKey, 1, timeoutMs);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The requests whose top key is topKey, once count of them came or timeoutMs passed. */
    public List<JSONObject> awaitRequests(String topKey, int count, long timeoutMs) {
        return StubServers.await(lock, changed, requests, request -> request.has(topKey), count, timeoutMs);
    }

    /** An extra key of the getInitialization answers from now on: "newURL" (String), "error" (String), "removeFiles" (JSONArray or List of URLs). */
    public void putInitialization(String key, Object value) {
        lock.lock();
        try {
            initializationExtras.put(key, JSONObject.wrap(value));
        } finally {
            lock.unlock();
        }
    }

    /** Non-null: getVideo answers {"error": error} (an AdError ordinal). */
    public void setVideoError(Integer error) {
        lock.lock();
        try {
            videoError = error;
        } finally {
            lock.unlock();
        }
    }

    /** A reward that getMotivatedRewards answers until removeMotivatedRewards names it. */
    public void grantReward(String rewardId, int amount, String appName) {
        lock.lock();
        try {
            rewards.put(rewardId, new JSONObject().put("rewardId", rewardId).put("amount", amount).put("appName", appName));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        } finally {
            lock.unlock();
        }
    }

    /** The ids of the rewards still granted. */
    public List<String> rewards() {
        lock.lock();
        try {
            return new ArrayList<>(rewards.keySet());
        } finally {
            lock.unlock();
        }
    }

    /** While true every request (api and files) is answered 503 and nothing is kept. */
    public void setFailing(boolean failing) {
        this.failing = failing;
    }

    /** The absolute https URL of a path of this server, e.g. url("/files/video.mp4"). */
    public String url(String path) {
        return "https://ads.example" + path;
    }

    /** The next GET without Range of that file ("video.mp4" or "/files/video.mp4") sends only its first bytes, then closes. */
    public void cutNextDownload(String fileName, int bytes) {
        lock.lock();
        try {
            cuts.put(fileName.substring(fileName.lastIndexOf('/') + 1), bytes);
        } finally {
            lock.unlock();
        }
    }

    /** Each "<file name> <Range header>" received, e.g. "video.mp4 bytes=50-". */
    public List<String> rangeRequests() {
        lock.lock();
        try {
            return new ArrayList<>(rangeRequests);
        } finally {
            lock.unlock();
        }
    }

    /** The duration written in the served MP4's mvhd. */
    public int videoDurationSeconds() {
        return VIDEO_SECONDS;
    }

    void reset() {
        lock.lock();
        try {
            requests.clear();
            initializationExtras.clear();
            rewards.clear();
            cuts.clear();
            rangeRequests.clear();
            videoError = null;
            adCount = 0;
            failing = false;
        } finally {
            lock.unlock();
        }
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if (method.equals("POST") && path.endsWith(".php")) { // api.php, or where a newURL points
            handleApi(exchange);
        } else if (method.equals("GET") && path.startsWith("/files/")) {
            serveFile(exchange, path.substring("/files/".length()));
        } else {
            StubServers.send(exchange, 404, "Not found");
        }
    }

    // "Params=<json>&md5=<md5 of the URL-decoded json>", as com.mivetro.utilities.net.HTTPRequest sends it
    private void handleApi(HttpExchange exchange) throws IOException {
        String body = StubServers.readBody(exchange);
        if (failing) {
            StubServers.send(exchange, 503, "Service Unavailable");
            return;
        }
        int md5At = body.lastIndexOf("&md5=");
        if (!body.startsWith("Params=") || md5At < 0) {
            StubServers.send(exchange, 400, "Params and md5 are required");
            return;
        }
        String answer;
        try {
            String params = URLDecoder.decode(body.substring("Params=".length(), md5At), StandardCharsets.UTF_8);
            String serverMd5 = StubServers.md5(params);
            if (!serverMd5.equals(body.substring(md5At + "&md5=".length()))) {
                StubServers.send(exchange, 200, INVALID_MD5 + serverMd5);
                return;
            }
            JSONObject request = new JSONObject(params);
            answer = answer(request);
        } catch (Exception e) {
            StubServers.send(exchange, 400, "Can't read the request: " + e);
            return;
        }
        if (answer == null) {
            StubServers.send(exchange, 400, "Unknown request");
            return;
        }
        StubServers.send(exchange, 200, answer);
    }

    private String answer(JSONObject request) throws Exception {
        String topKey = request.keys().next();
        JSONObject values = request.getJSONObject(topKey);
        JSONObject answer = new JSONObject();
        lock.lock();
        try {
            switch (topKey) {
                case "getInitialization":
                    answer.put("closeButtonURL", url("/files/close.png"));
                    answer.put("soundOnButtonURL", url("/files/sound_on.png"));
                    answer.put("soundOffButtonURL", url("/files/sound_off.png"));
                    for (Map.Entry<String, Object> extra : initializationExtras.entrySet()) {
                        answer.put(extra.getKey(), extra.getValue());
                    }
                    break;
                case "getVideo":
                    if (videoError != null) {
                        answer.put("error", videoError.intValue());
                        break;
                    }
                    answer.put("adId", "ad" + (++adCount));
                    answer.put("imageURL", url("/files/image.png"));
                    answer.put("videoURL", url("/files/video.mp4"));
                    answer.put("targetURL", url("/target"));
                    answer.put("skipVideo", 1);
                    answer.put("soundEnable", true);
                    answer.put("motivationInfo", new JSONObject().put("currencyIconURL", url("/files/currency.png")));
                    break;
                case "getMotivatedRewards":
                    answer.put("rewards", new JSONArray(rewards.values()));
                    break;
                case "removeMotivatedRewards":
                    JSONArray ids = values.getJSONArray("rewardIds");
                    for (int i = 0; i < ids.length(); i++) {
                        rewards.remove(ids.getString(i));
                    }
                    break;
                case "clickAd":
                case "eventPurchase":
                case "startWatchingAd":
                case "watchedAd":
                    break;
                default:
                    return null;
            }
            requests.add(request);
            changed.signalAll();
        } finally {
            lock.unlock();
        }
        return answer.toString();
    }

    private void serveFile(HttpExchange exchange, String name) throws IOException {
        byte[] file = name.endsWith(".png") ? png(name) : name.endsWith(".mp4") ? MP4 : null;
        if (failing || file == null) {
            StubServers.send(exchange, failing ? 503 : 404, failing ? "Service Unavailable" : "Not found");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png" : "video/mp4");
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher matcher = range == null ? null : RANGE.matcher(range);
        int start = 0;
        int length = file.length;
        lock.lock();
        try {
            if (range != null) {
                rangeRequests.add(name + " " + range);
            }
            if (matcher != null && matcher.matches()) {
                start = Integer.parseInt(matcher.group(1));
            } else if (cuts.containsKey(name)) {
                length = Math.min(cuts.remove(name), file.length);
            }
        } finally {
            lock.unlock();
        }
        if (start >= file.length) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + file.length);
            exchange.sendResponseHeaders(416, -1);
            return;
        }
        if (start > 0) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (file.length - 1) + "/" + file.length);
            exchange.sendResponseHeaders(206, file.length - start);
        } else if (length < file.length) {
            // A connection lost mid-file. The JDK's HttpURLConnection takes a body cut short of its Content-Length as
            // complete, but fails a chunked body that ends without its last chunk ("Premature EOF"): so the cut file
            // goes chunked, still naming its full size in Content-Length, and the connection drops after `length` bytes.
            exchange.getResponseHeaders().set("Content-Length", Integer.toString(file.length));
            exchange.sendResponseHeaders(200, 0);
            OutputStream out = exchange.getResponseBody();
            out.write(file, 0, length);
            out.flush();
            throw new CutDownload(name);
        } else {
            exchange.sendResponseHeaders(200, name.startsWith("chunked") ? 0 : file.length);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(file, start, file.length - start);
        }
    }

    /** Thrown past the server's handler so that it drops the connection (without the chunked body's end). */
    static final class CutDownload extends IOException {
        CutDownload(String name) {
            super("download of " + name + " cut short on purpose");
        }
    }

    // the files -------------------------------------------------------------------------------------------------------

    private static byte[] png(String name) throws IOException {
        Path file = FILES.resolve(name);
        return Files.readAllBytes(Files.exists(file) ? file : FILES.resolve("image.png"));
    }

    // ftyp, then moov holding mvhd version 0: timescale 1000, the duration in ms
    private static byte[] mp4(int durationMs) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(24);
            out.writeBytes("ftyp");
            out.writeBytes("isom");
            out.writeInt(0x200);
            out.writeBytes("isommp41");

            out.writeInt(8 + 108);
            out.writeBytes("moov");
            out.writeInt(108);
            out.writeBytes("mvhd");
            out.writeInt(0);                // version 0, flags
            out.writeInt(0);                // creation time
            out.writeInt(0);                // modification time
            out.writeInt(1000);             // timescale
            out.writeInt(durationMs);       // duration
            out.writeInt(0x00010000);       // rate 1.0
            out.writeShort(0x0100);         // volume 1.0
            out.write(new byte[10]);        // reserved
            for (int value : new int[]{0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000}) {
                out.writeInt(value);        // unity matrix
            }
            out.write(new byte[24]);        // pre-defined
            out.writeInt(2);                // next track id
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
