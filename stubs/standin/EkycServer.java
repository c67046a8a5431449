/*
 * Stand-in: the eKYC back end (the library's DeviceInfo.SERVER "/index.php/v1/..." and "/v1/log/check"
 * routes, the app's image_create_url, the OCR server's /readOCR and the pages the WebView loads), which
 * cannot be had here. It does the work itself: keeps uploads and serves them back at their links,
 * compares two stored faces from their pixels, opens and completes transactions, scores landmark crops
 * from what was sent and reads text with Debian's tesseract. The licence routes always refuse.
 * No android.* classes: it runs in the test JVM and standalone (main, default port 8765), on 127.0.0.1.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class EkycServer {

    /** Faces whose confidence (0..100) reaches this are answered as identical. */
    public static final double FACE_THRESHOLD = 90.0;
    /** A crop whose grey grid varies less than this (standard deviation, 0..255) counts as blank. */
    public static final double BLANK_STDDEV = 2.0;
    public static final int DEFAULT_PORT = 8765;

    /** One request as it arrived: method, path, and its body (JSON as sent; form and multipart fields as a JSON object). */
    public static final class Received {
        public final String method;
        public final String path;
        public final JsonElement body;

        Received(String method, String path, JsonElement body) {
            this.method = method;
            this.path = path;
            this.body = body;
        }

        public JsonObject json() {
            return body != null && body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        }

        @Override
        public String toString() {
            return method + " " + path + " " + body;
        }
    }

    private static final Map<Integer, EkycServer> RUNNING = new HashMap<>();

    public final int port;
    /** Every request in arrival order. */
    public final List<Received> requests = Collections.synchronizedList(new ArrayList<Received>());
    /** Stored image bytes by ref_id (library uploads, landmark crops, the app's images). */
    public final Map<String, byte[]> images = new ConcurrentHashMap<>();
    /** Transactions by service_reference_id: {"service_reference_id", "kind", "status", "references", ...}. */
    public final Map<String, JsonObject> transactions = new ConcurrentHashMap<>();

    private final HttpServer server;
    private final ExecutorService executor;
    private final AtomicInteger seq = new AtomicInteger(1000);

    private EkycServer(int port) throws IOException {
        this.port = port;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "ekyc-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on 127.0.0.1:port, or returns the one this JVM already runs there. */
    public static synchronized EkycServer start(int port) {
        EkycServer running = RUNNING.get(port);
        if (running != null) {
            return running;
        }
        try {
            running = new EkycServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on 127.0.0.1:" + port, e);
        }
        RUNNING.put(port, running);
        return running;
    }

    public void stop() {
        synchronized (EkycServer.class) {
            RUNNING.remove(port);
        }
        server.stop(0);
        executor.shutdownNow();
    }

    /** Forgets everything received and stored. */
    public void clear() {
        requests.clear();
        images.clear();
        transactions.clear();
    }

    /** The requests that arrived at path, in order. */
    public List<Received> received(String path) {
        List<Received> list = new ArrayList<>();
        synchronized (requests) {
            for (Received r : requests) {
                if (r.path.equals(path)) {
                    list.add(r);
                }
            }
        }
        return list;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port;
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        EkycServer s = start(port);
        System.out.println("EkycServer listening on " + s.baseUrl());
        new CountDownLatch(1).await();
    }

    // ---- dispatch ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            byte[] raw = ex.getRequestBody().readAllBytes();
            String type = "" + ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, byte[]> files = new HashMap<>();
            String query = ex.getRequestURI().getRawQuery();
            JsonElement body = raw.length == 0 && query != null ? form(query) : parseBody(type, raw, files);
            requests.add(new Received(method, path, body));

            if (method.equals("GET") && (path.equals("/index.html") || path.equals("/alt.html") || path.equals("/"))) {
                String title = path.equals("/alt.html") ? "Alternative page" : "eKYC";
                send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                        + "</title></head><body><h1>" + title + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (method.equals("GET") && path.startsWith("/app/image/")) {
                String name = path.substring("/app/image/".length());
                byte[] img = images.get(name.replaceFirst("\\.[a-z]+$", ""));
                if (img == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, isPng(img) ? "image/png" : "image/jpeg", img);
                }
                return;
            }
            JsonObject answer = route(path, body, files);
            if (answer == null) {
                send(ex, 404, "application/json", refuse("Unknown route " + path).toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json", refuse("Server error: " + e).toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- routes ----

    private JsonObject route(String path, JsonElement body, Map<String, byte[]> files) {
        switch (path) {
            case "/index.php/v1/auth/get-token":
            case "/index.php/v1/subscription/view":
            case "/index.php/v1/users/view/1":
                return refuse("Invalid licence: this server grants no token and no subscription");
            case "/index.php/v1/images/create":
                return imageCreate(member(body, "Image"));
            case "/index.php/v1/webservices/face-match":
                return faceMatch(member(body, "WebserviceForm"), "face-match");
            case "/index.php/v1/webservices/face-match2":
                return faceMatch(member(body, "ocrtran"), "face-match2");
            case "/index.php/v1/billing/initial":
                return billingInitial(member(body, "ocrtran"));
            case "/index.php/v1/billing/ocr-transaction":
                return billingComplete(member(body, "ocrtran"));
            case "/index.php/v1/images/landmatch":
                return landmatch(member(body, "Image"));
            case "/index.php/v1/webservices/id-info":
                return acknowledge(member(body, "data"), "data");
            case "/index.php/v1/webservices/ic-scan":
                return acknowledge(member(member(body, "icScanner"), "references"), "references");
            case "/index.php/v1/log/log-face-detail":
            case "/v1/log/check":
                return ok(new JsonPrimitive("ok"));
            case "/app/image/create":
                return appImageCreate(member(body, "Image"));
            case "/readOCR/":
                return readOcr(decodeImage(str(body, "imageFile")), str(body, "useLanguage"));
            case "/readOCR":
                return readOcr(files.get("file"), str(body, "language"));
            default:
                return null;
        }
    }

    private JsonObject imageCreate(JsonObject image) {
        byte[] bytes = image == null ? null : decodeImage(str(image, "file"));
        if (bytes == null || readImage(bytes) == null) {
            return refuse("Image.file holds no decodable image");
        }
        String ref = store(bytes);
        JsonObject data = new JsonObject();
        data.addProperty("ref_id", ref);
        data.addProperty("type", str(image, "type"));
        return ok(data);
    }

    private JsonObject appImageCreate(JsonObject image) {
        byte[] bytes = image == null ? null : decodeImage(str(image, "picture"));
        if (bytes == null || readImage(bytes) == null) {
            return refuse("Image.picture holds no decodable image");
        }
        String ref = store(bytes);
        JsonObject data = new JsonObject();
        data.addProperty("link", baseUrl() + "/app/image/" + ref + (isPng(bytes) ? ".png" : ".jpg"));
        data.addProperty("user_id", str(image, "user_id"));
        data.addProperty("type", str(image, "type"));
        return ok(data);
    }

    private JsonObject faceMatch(JsonObject form, String kind) {
        JsonObject refs = form == null ? null : member(form, "references");
        if (refs == null) {
            return refuse("No references");
        }
        String ref1 = str(refs, "ref1");
        String ref2 = str(refs, "ref2");
        BufferedImage a = images.containsKey(ref1) ? readImage(images.get(ref1)) : null;
        BufferedImage b = images.containsKey(ref2) ? readImage(images.get(ref2)) : null;
        if (a == null || b == null) {
            return refuse("Unknown reference " + (a == null ? ref1 : ref2));
        }
        double confidence = faceConfidence(a, b);
        boolean identical = confidence >= FACE_THRESHOLD;
        JsonObject t = transaction(kind, form);
        t.addProperty("status", "completed");
        t.addProperty("face_identical", identical);
        t.addProperty("face_confidence", confidence);
        JsonObject data = new JsonObject();
        data.addProperty("face_identical", identical ? "true" : "false");
        data.addProperty("face_confidence", confidence);
        data.addProperty("service_reference_id", t.get("service_reference_id").getAsString());
        return ok(data);
    }

    private JsonObject billingInitial(JsonObject form) {
        JsonObject refs = form == null ? null : member(form, "references");
        if (refs == null) {
            return refuse("No references");
        }
        for (String k : refs.keySet()) {
            if (k.startsWith("ref") && !images.containsKey(str(refs, k))) {
                return refuse("Unknown reference " + str(refs, k));
            }
        }
        JsonObject t = transaction("ocr", form);
        t.addProperty("status", "initial");
        return ok(publicView(t));
    }

    private JsonObject billingComplete(JsonObject form) {
        JsonObject refs = form == null ? null : member(form, "references");
        JsonObject t = refs == null ? null : transactions.get(str(refs, "service_reference_id"));
        if (t == null || !str(t, "kind").equals("ocr")) {
            return refuse("Unknown service_reference_id");
        }
        t.addProperty("status", "completed");
        t.add("completed_with", form.deepCopy());
        return ok(publicView(t));
    }

    /**
     * total_score: the share of checks the sent body passes: each crop f<n> is a decodable, non-blank image; each flag ocr<n>, fd, realIC is true.
     * Refused when hologramImageID names a hologram frame this server does not hold.
     */
    private JsonObject landmatch(JsonObject image) {
        if (image == null) {
            return refuse("No Image");
        }
        String hologramIds = str(image, "hologramImageID");
        for (JsonElement id : hologramIds.isEmpty() ? new JsonArray() : JsonParser.parseString(hologramIds).getAsJsonArray()) {
            if (!images.containsKey(id.getAsString())) {
                return refuse("Unknown hologram image " + id.getAsString());
            }
        }
        int crops = 0, goodCrops = 0, flags = 0, trueFlags = 0;
        JsonObject refs = new JsonObject();
        for (String k : image.keySet()) {
            String v = str(image, k);
            if (k.matches("f\\d+")) {
                crops++;
                byte[] bytes = decodeImage(v);
                BufferedImage img = bytes == null ? null : readImage(bytes);
                if (img != null) {
                    refs.addProperty(k, store(bytes));
                    if (stddev(grid(img)) >= BLANK_STDDEV) {
                        goodCrops++;
                    }
                }
            } else if (k.matches("ocr\\d+") || k.equals("fd") || k.equals("realIC")) {
                flags++;
                if (v.equalsIgnoreCase("true")) {
                    trueFlags++;
                }
            }
        }
        if (crops + flags == 0) {
            return refuse("Nothing to score");
        }
        double score = Math.round(10000.0 * (goodCrops + trueFlags) / (crops + flags)) / 10000.0;
        JsonObject data = new JsonObject();
        data.addProperty("total_score", score);
        data.addProperty("crops", crops);
        data.addProperty("crops_passed", goodCrops);
        data.addProperty("flags", flags);
        data.addProperty("flags_passed", trueFlags);
        data.add("crop_refs", refs);
        data.addProperty("onboarding_id", str(image, "onboarding_id"));
        return ok(data);
    }

    /** id-info ({"data": {...}}) and ic-scan ({"icScanner": {"references": {...}}}): kept in requests, answered with an id and what was kept. */
    private JsonObject acknowledge(JsonObject fields, String name) {
        if (fields == null) {
            return refuse("No " + name);
        }
        JsonObject data = new JsonObject();
        data.addProperty("id", "" + seq.incrementAndGet());
        data.add(name, fields.deepCopy());
        return ok(data);
    }

    private JsonObject readOcr(byte[] image, String language) {
        String lang = tesseractLanguage(language);
        if (image == null || readImage(image) == null) {
            return ocrAnswer("ERROR", "", "no decodable image");
        }
        File in = null, out = null;
        try {
            in = File.createTempFile("ekyc-ocr", isPng(image) ? ".png" : ".jpg");
            out = File.createTempFile("ekyc-ocr", ".txt");
            Files.write(in.toPath(), image);
            Process p = new ProcessBuilder("tesseract", in.getAbsolutePath(), "stdout", "-l", lang, "--psm", "6")
                    .redirectOutput(out).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            if (!p.waitFor(60, TimeUnit.SECONDS)) {
                p.destroyForcibly();
                return ocrAnswer("ERROR", "", "tesseract timed out");
            }
            if (p.exitValue() != 0) {
                return ocrAnswer("ERROR", "", "tesseract -l " + lang + " exited " + p.exitValue());
            }
            String text = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8).replace('\f', ' ').trim();
            return ocrAnswer("OK", text, "tesseract -l " + lang);
        } catch (IOException | InterruptedException e) {
            return ocrAnswer("ERROR", "", "" + e.getMessage());
        } finally {
            for (File f : new File[]{in, out}) {
                if (f != null) {
                    f.delete();
                }
            }
        }
    }

    private static JsonObject ocrAnswer(String status, String content, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("content", content);
        o.addProperty("message", message);
        return o;
    }

    /** "English", "Thai+English", "eng", "th" ... to tesseract's codes ("eng", "tha+eng"); an unknown name is passed on as it is. */
    static String tesseractLanguage(String language) {
        if (language == null || language.trim().isEmpty()) {
            return "eng";
        }
        StringBuilder sb = new StringBuilder();
        for (String part : language.trim().toLowerCase(Locale.ROOT).split("[+,\\s]+")) {
            String code;
            switch (part) {
                case "english": case "en": code = "eng"; break;
                case "thai": case "th": code = "tha"; break;
                case "malay": case "ms": code = "msa"; break;
                case "indonesian": case "id": code = "ind"; break;
                default: code = part;
            }
            sb.append(sb.length() > 0 ? "+" : "").append(code);
        }
        return sb.toString();
    }

    // ---- helpers ----

    private String store(byte[] bytes) {
        String ref = "" + seq.incrementAndGet();
        images.put(ref, bytes);
        return ref;
    }

    private JsonObject transaction(String kind, JsonObject form) {
        String id = String.format(Locale.ROOT, "SR%06d", seq.incrementAndGet());
        JsonObject t = new JsonObject();
        t.addProperty("service_reference_id", id);
        t.addProperty("kind", kind);
        t.add("references", member(form, "references").deepCopy());
        t.addProperty("onboarding_id", str(form, "onboarding_id"));
        transactions.put(id, t);
        return t;
    }

    private static JsonObject publicView(JsonObject t) {
        JsonObject data = new JsonObject();
        for (String k : new String[]{"service_reference_id", "status", "onboarding_id", "references"}) {
            data.add(k, t.get(k).deepCopy());
        }
        return data;
    }

    /** Mean absolute difference of two 16x16 grey grids, as a confidence 0..100 (two decimals). */
    static double faceConfidence(BufferedImage a, BufferedImage b) {
        double[] ga = grid(a), gb = grid(b);
        double sum = 0;
        for (int i = 0; i < ga.length; i++) {
            sum += Math.abs(ga[i] - gb[i]);
        }
        return Math.round(10000.0 * (1 - sum / ga.length / 255.0)) / 100.0;
    }

    /** The image area-averaged down to a 16x16 grid of grey levels 0..255 (a cell smaller than a pixel takes that pixel). */
    static double[] grid(BufferedImage img) {
        int n = 16, w = img.getWidth(), h = img.getHeight();
        double[] grid = new double[n * n];
        for (int cy = 0; cy < n; cy++) {
            for (int cx = 0; cx < n; cx++) {
                int x0 = cx * w / n, x1 = Math.max(x0 + 1, (cx + 1) * w / n);
                int y0 = cy * h / n, y1 = Math.max(y0 + 1, (cy + 1) * h / n);
                double sum = 0;
                for (int y = y0; y < y1; y++) {
                    for (int x = x0; x < x1; x++) {
                        int rgb = img.getRGB(x, y);
                        sum += 0.299 * ((rgb >> 16) & 255) + 0.587 * ((rgb >> 8) & 255) + 0.114 * (rgb & 255);
                    }
                }
                grid[cy * n + cx] = sum / ((x1 - x0) * (y1 - y0));
            }
        }
        return grid;
    }

    static double stddev(double[] v) {
        double mean = 0, sq = 0;
        for (double d : v) {
            mean += d / v.length;
        }
        for (double d : v) {
            sq += (d - mean) * (d - mean) / v.length;
        }
        return Math.sqrt(sq);
    }

    static BufferedImage readImage(byte[] bytes) {
        try {
            return ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** "data:image/...;base64,<data>" or bare base64 (line breaks allowed) to bytes; null if it is not base64. */
    static byte[] decodeImage(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        int comma = text.startsWith("data:") ? text.indexOf(',') : -1;
        try {
            byte[] bytes = Base64.getMimeDecoder().decode(text.substring(comma + 1).trim());
            return bytes.length == 0 ? null : bytes;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static boolean isPng(byte[] b) {
        return b.length > 4 && (b[0] & 255) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.add("data", data);
        return o;
    }

    private static JsonObject refuse(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject member(JsonElement e, String key) {
        if (e == null || !e.isJsonObject()) {
            return null;
        }
        JsonElement m = e.getAsJsonObject().get(key);
        return m != null && m.isJsonObject() ? m.getAsJsonObject() : null;
    }

    private static String str(JsonElement e, String key) {
        JsonElement m = e != null && e.isJsonObject() ? e.getAsJsonObject().get(key) : null;
        return m == null || m.isJsonNull() ? "" : m.isJsonPrimitive() ? m.getAsString() : m.toString();
    }

    private static JsonElement parseBody(String type, byte[] raw, Map<String, byte[]> files) {
        String text = new String(raw, StandardCharsets.UTF_8);
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (type.startsWith("multipart/") && boundary.find()) {
            return multipart(raw, boundary.group(1), files);
        }
        if (type.startsWith("application/x-www-form-urlencoded")) {
            return form(text);
        }
        if (text.trim().isEmpty()) {
            return new JsonObject();
        }
        try {
            return JsonParser.parseString(text);
        } catch (RuntimeException e) {
            JsonObject o = new JsonObject();
            o.addProperty("unparsed", text);
            return o;
        }
    }

    private static JsonObject form(String text) {
        JsonObject o = new JsonObject();
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            o.addProperty(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return o;
    }

    /** Text parts become fields; file parts go to files by name and appear as "<n bytes>". */
    private static JsonObject multipart(byte[] raw, String boundary, Map<String, byte[]> files) {
        JsonObject o = new JsonObject();
        String all = new String(raw, StandardCharsets.ISO_8859_1);   // one char per byte
        for (String part : all.split(Pattern.quote("--" + boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) {
                continue;
            }
            String headers = part.substring(0, head);
            String content = part.substring(head + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) {
                continue;
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (headers.contains("filename=")) {
                files.put(name.group(1), bytes);
                o.addProperty(name.group(1), "<" + bytes.length + " bytes>");
            } else {
                o.addProperty(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
        return o;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
