// Stand-in for the app's remote content servers (config JSON, Norm feeds and frames, stats JSON,
// XML schedules, images, keyboard data): serves a folder over HTTP on localhost, JDK only.
package com.mirotor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * GET: a query value v first tries "<path without extension>/v", then the path; each tries the exact file, then
 * + ".json", + "/index.json", + ".xml". A missing "<list>/<id>" answers the item of that list whose "id" or
 * "<singular>_id"/"<singular>Id" is id; any other missing path, the nearest "default.png" up its folders, else 404.
 * "{{BASE}}" in text files becomes the base URL, "{{DAY+n}}" the date n days from today (yyyy-MM-dd, or the format after
 * "|" as in "{{DAY+n|yyyy.MM.dd}}") and "{{ZONE}}" this machine's offset, so sample games fall on the days the app asks for.
 * A missing ".../comments/<frame>" answers {"comments":[]} and the comments posted to it.
 * A JSON list (or an object's first list) is filtered by the query (a parameter with an empty value filters nothing):
 * a parameter naming an item field (or its singular, or either + "_id"/"Id") keeps items with one of its
 * comma-separated values; q, query, search, text, keyword keep items with a string containing it; date, day keep
 * items with a date-like field starting with it; startEpoch/endEpoch (ms) and start_epoch/end_epoch (s) bound that field's time; max, limit cut the
 * list; other parameters are ignored. In XML, date and day keep, of the elements with same-named siblings, those with
 * a date-like child on that day (numbers compared: "2026.03.02" is on "2026-3-2").
 * A POST with a body stores it and answers "<path>.post.json" or {"status":"ok"}; a later GET lists posted items
 * after the stored ones, for that path and (items holding the last segment as a value) for "<path>/<segment>".
 * An empty POST is answered like a GET (the keyboard downloads its files by POST).
 * A POST of {"frame_id","rating"} to a ".../ratings" path answers the frame's new average with the stored one, and so
 * does a later GET of ".../ratings/<frame>". A POST answered with a "token" issues it to the POST's "username"; a later
 * POST carrying that "token" is stored with that "username".
 */
public class ContentServer {

    private static final List<String> FREE_TEXT = Arrays.asList("q", "query", "search", "text", "keyword");
    private static final List<String> DATES = Arrays.asList("date", "day");
    private static final List<String> LIMITS = Arrays.asList("max", "limit");
    private static final java.util.regex.Pattern DAY = java.util.regex.Pattern.compile("\\{\\{DAY([+-]\\d+)(?:\\|([^}]+))?}}");
    private static final List<String> TYPES = Arrays.asList("json=application/json", "xml=text/xml", "html=text/html",
            "txt=text/plain", "smil=application/smil+xml", "vtt=text/vtt", "srt=text/plain", "css=text/css",
            "js=application/javascript", "png=image/png", "jpg=image/jpeg", "jpeg=image/jpeg", "gif=image/gif");

    private final File root;
    private final Map<String, List<Object>> posted = new ConcurrentHashMap<>();
    private final Map<String, Object> users = new ConcurrentHashMap<>();
    private HttpServer server;
    private ExecutorService executor;

    private ContentServer(File root) {
        this.root = root;
    }

    /** Port 0 picks a free port. */
    public static ContentServer start(File contentDir, int port) throws IOException {
        ContentServer cs = new ContentServer(contentDir);
        cs.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        cs.server.setExecutor(cs.executor = Executors.newCachedThreadPool());
        cs.server.createContext("/", ex -> {
            try {
                cs.handle(ex);
            } catch (RuntimeException e) {
                cs.send(ex, 500, "json", "{\"error\":" + write(e.toString()) + "}");
            }
        });
        cs.server.start();
        return cs;
    }

    public String baseUrl() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Arguments: the content folder and the port. */
    public static void main(String[] args) throws Exception {
        System.out.println(start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0).baseUrl());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> params = parseQuery(ex.getRequestURI().getRawQuery());
        params.values().removeIf(String::isEmpty);
        Scanner scanner = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A");
        String body = scanner.hasNext() ? scanner.next() : "";
        if (ex.getRequestMethod().equals("POST") && !body.isEmpty()) {
            Object json = parseOrNull(body);
            Object user = json instanceof Map ? users.get(String.valueOf(((Map<?, ?>) json).get("token"))) : null;
            if (user != null) {
                ((Map<String, Object>) json).put("username", user);
            }
            posted.computeIfAbsent(path, k -> new CopyOnWriteArrayList<>()).add(json != null ? json : body.contains("=") ? parseQuery(body) : body);
            if (path.endsWith("/ratings") && json instanceof Map) {
                send(ex, 200, "json", write(rate(String.valueOf(((Map<?, ?>) json).get("frame_id")), path)));
                return;
            }
            File answer = find(path + ".post.json");
            String reply = answer != null ? (String) read(answer, "json", path, null) : "{\"status\":\"ok\"}";
            Object replyJson = parseOrNull(reply);
            Object token = replyJson instanceof Map ? ((Map<?, ?>) replyJson).get("token") : null;
            if (token != null && json instanceof Map && ((Map<?, ?>) json).get("username") != null) {
                users.put(String.valueOf(token), ((Map<?, ?>) json).get("username"));
            }
            send(ex, 200, "json", reply);
            return;
        }
        Map<String, Object> rating = path.contains("/ratings/") && posted.containsKey(parent(path))
                ? rate(path.substring(path.lastIndexOf('/') + 1), parent(path)) : null;
        if (rating != null) {
            send(ex, 200, "json", write(rating));
            return;
        }
        int dot = path.lastIndexOf('.') > path.lastIndexOf('/') ? path.lastIndexOf('.') : path.length();
        File f = null;
        for (String v : params.values()) {
            f = f == null ? resolve(path.substring(0, dot) + "/" + v) : f;
        }
        if (f != null) {
            params.clear();
        }
        Object item = (f = f == null ? resolve(path) : f) == null ? itemById(path) : null;
        for (String p = parent(path); f == null && item == null && p.length() > 0; p = parent(p)) {
            f = find(p + "/default.png");
        }
        String ext = f == null ? "json" : f.getName().substring(f.getName().lastIndexOf('.') + 1).toLowerCase();
        boolean comments = f == null && item == null && parent(path).endsWith("/comments");
        send(ex, f != null || item != null || comments ? 200 : 404, ext, item != null ? write(item) : f != null ? read(f, ext, path, params)
                : comments ? filter("{\"comments\":[]}", path, params) : "{\"error\":\"not found\"}");
    }

    /** A frame's new rating: its stored average ("count" votes, one if not given) joined with the ratings posted for it; null if none. */
    private Map<String, Object> rate(String frame, String path) throws IOException {
        File f = resolve(path + "/" + frame);
        Object stored = f == null ? null : parseOrNull((String) read(f, "json", path, null));
        double sum = 0;
        int count = 0;
        if (stored instanceof Map && ((Map<?, ?>) stored).get("average") instanceof Number) {
            Object votes = ((Map<?, ?>) stored).get("count");
            count = votes instanceof Number ? ((Number) votes).intValue() : 1;
            sum = ((Number) ((Map<?, ?>) stored).get("average")).doubleValue() * count;
        }
        for (Object vote : posted.get(path)) {
            if (vote instanceof Map && frame.equals(String.valueOf(((Map<?, ?>) vote).get("frame_id"))) && ((Map<?, ?>) vote).get("rating") instanceof Number) {
                sum += ((Number) ((Map<?, ?>) vote).get("rating")).doubleValue();
                count++;
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("frame_id", frame);
        answer.put("average", sum / count);
        return count == 0 ? null : answer;
    }

    private File find(String path) {
        File f = new File(root, path);
        return f.isFile() ? f : null;
    }

    private File resolve(String path) {
        return Arrays.asList(path, path + ".json", path + "/index.json", path + ".xml").stream().map(this::find).filter(Objects::nonNull).findFirst().orElse(null);
    }

    private static String parent(String path) {
        return path.substring(0, Math.max(0, path.lastIndexOf('/')));
    }

    /** The bytes of a binary file, or the text of a text file with its "{{...}}" tokens replaced and, for JSON, filtered. */
    private Object read(File f, String ext, String path, Map<String, String> params) throws IOException {
        byte[] bytes = Files.readAllBytes(f.toPath());
        if (!type(ext).matches(".*(json|xml|script)|text/.*")) {
            return bytes;
        }
        String text = DAY.matcher(new String(bytes, StandardCharsets.UTF_8)).replaceAll(m -> {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DATE, Integer.parseInt(m.group(1)));
            return new java.text.SimpleDateFormat(m.group(2) != null ? m.group(2) : "yyyy-MM-dd").format(day.getTime());
        }).replace("{{ZONE}}", new java.text.SimpleDateFormat("Z").format(new Date())).replace("{{BASE}}", baseUrl());
        return ext.equals("json") && params != null ? filter(text, path, params) : ext.equals("xml") && params != null ? filterXml(text, params) : text;
    }

    private Object itemById(String path) throws IOException {
        String parent = parent(path), name = parent.substring(parent.lastIndexOf('/') + 1), id = path.substring(path.lastIndexOf('/') + 1);
        String single = name.endsWith("s") ? name.substring(0, name.length() - 1) : name;
        File f = resolve(parent);
        List<Object> list = f == null || !f.getName().endsWith(".json") ? null : mainList(parseOrNull((String) read(f, "json", parent, null)));
        return list == null ? null : list.stream().filter(i -> i instanceof Map && Arrays.asList("id", single + "_id", single + "Id").stream()
                .anyMatch(k -> id.equals(String.valueOf(((Map<?, ?>) i).get(k))))).findFirst().orElse(null);
    }

    private String filter(String text, String path, Map<String, String> params) {
        Object doc = parseOrNull(text);
        List<Object> list = mainList(doc);
        if (list == null) {
            return text;
        }
        List<Object> items = new ArrayList<>(list);
        String last = path.substring(path.lastIndexOf('/') + 1);
        items.addAll(posted.getOrDefault(path, Collections.emptyList()));
        posted.getOrDefault(parent(path), Collections.emptyList()).stream()
                .filter(i -> i instanceof Map && ((Map<?, ?>) i).values().contains(last)).forEach(items::add);
        if (params.isEmpty() && items.size() == list.size()) {
            return text;
        }
        for (Map.Entry<String, String> param : params.entrySet()) {
            String name = param.getKey(), value = param.getValue().toLowerCase(), field = fieldFor(items, name);
            List<String> values = Arrays.asList(value.split(","));
            if (FREE_TEXT.contains(name)) {
                items.removeIf(i -> !containsText(i, value));
            } else if (DATES.contains(name) && fieldFor(items, null) != null) {
                items.removeIf(i -> !(i instanceof Map) || ((Map<?, ?>) i).entrySet().stream()
                        .noneMatch(e -> dateLike(e.getKey()) && String.valueOf(e.getValue()).toLowerCase().startsWith(value)));
            } else if (name.toLowerCase().matches("(start|end)_?epoch") && value.matches("\\d+")) {
                long bound = Long.parseLong(value) * (name.contains("_") ? 1000 : 1);
                boolean lower = name.startsWith("start");
                items.removeIf(i -> {
                    Long time = epochOf(i);
                    return time != null && (lower ? time < bound : time > bound);
                });
            } else if (LIMITS.contains(name) && value.matches("\\d+")) {
                items = new ArrayList<>(items.subList(0, Math.min(items.size(), Integer.parseInt(value))));
            } else if (field != null && !DATES.contains(name)) {
                items.removeIf(i -> !(i instanceof Map) || !matches(((Map<?, ?>) i).get(field), values));
            }
        }
        list.clear();
        list.addAll(items);
        return write(doc);
    }

    /** The class comment's XML date filter; the text unchanged when it drops nothing or does not parse. */
    private static String filterXml(String text, Map<String, String> params) {
        String day = params.entrySet().stream().filter(p -> DATES.contains(p.getKey())).map(Map.Entry::getValue).findFirst().orElse(null);
        try {
            org.w3c.dom.Document doc = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
            org.w3c.dom.NodeList all = doc.getElementsByTagName("*");
            List<Node> off = new ArrayList<>();
            for (int i = 0; day != null && i < all.getLength(); i++) {
                Node item = all.item(i);
                List<Node> dates = children(item);
                dates.removeIf(d -> !dateLike(d.getNodeName()));
                if (children(item.getParentNode()).stream().filter(n -> n.getNodeName().equals(item.getNodeName())).count() > 1
                        && !dates.isEmpty() && dates.stream().noneMatch(d -> numbers(d.getTextContent()).startsWith(numbers(day)))) {
                    off.add(item);
                }
            }
            if (off.isEmpty()) {
                return text;
            }
            off.forEach(n -> n.getParentNode().removeChild(n));
            StringWriter out = new StringWriter();
            javax.xml.transform.TransformerFactory.newInstance().newTransformer()
                    .transform(new javax.xml.transform.dom.DOMSource(doc), new javax.xml.transform.stream.StreamResult(out));
            return out.toString();
        } catch (Exception e) {
            return text;
        }
    }

    private static List<Node> children(Node parent) {
        List<Node> elements = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                elements.add(n);
            }
        }
        return elements;
    }

    /** A date's numbers without leading zeros, each followed by "-": "2026.03.02" and "2026-3-2" both give "2026-3-2-". */
    private static String numbers(String date) {
        return date.trim().replaceAll("\\D+", "-").replaceAll("(^|-)0+(?=\\d)", "$1") + "-";
    }

    /** The item field a parameter names; for null, the first date-like field. */
    private static String fieldFor(List<Object> items, String name) {
        String single = name != null && name.endsWith("s") ? name.substring(0, name.length() - 1) : name;
        List<String> names = Arrays.asList(name, single, name + "_id", name + "Id", single + "_id", single + "Id");
        return items.stream().filter(i -> i instanceof Map).flatMap(i -> ((Map<?, ?>) i).keySet().stream()).map(String::valueOf)
                .filter(k -> name == null ? dateLike(k) : names.contains(k)).findFirst().orElse(null);
    }

    private static boolean matches(Object fieldValue, List<String> values) {
        List<?> candidates = fieldValue instanceof List ? (List<?>) fieldValue : Arrays.asList(String.valueOf(fieldValue).split(","));
        return fieldValue != null && candidates.stream().anyMatch(c -> values.contains(String.valueOf(c).trim().toLowerCase()));
    }

    private static boolean containsText(Object item, String text) {
        if (item instanceof Map || item instanceof List) {
            return (item instanceof Map ? ((Map<?, ?>) item).values() : (List<?>) item).stream().anyMatch(v -> !(v instanceof Map) && containsText(v, text));
        }
        return item instanceof String && ((String) item).toLowerCase().contains(text);
    }

    /** The time of an item's first date-like field ("yyyy-MM-dd'T'HH:mm:ssZ"), or null. */
    private static Long epochOf(Object item) {
        String field = item instanceof Map ? fieldFor(Collections.singletonList(item), null) : null;
        try {
            return field == null ? null : new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(String.valueOf(((Map<?, ?>) item).get(field))).getTime();
        } catch (java.text.ParseException e) {
            return null;
        }
    }

    private static boolean dateLike(Object key) {
        return String.valueOf(key).toLowerCase().matches(".*(date|day|time).*|start.*");
    }

    @SuppressWarnings("unchecked")
    private static List<Object> mainList(Object doc) {
        Collection<?> values = doc instanceof Map ? ((Map<?, ?>) doc).values() : Collections.singletonList(doc);
        return (List<Object>) values.stream().filter(v -> v instanceof List).findFirst().orElse(null);
    }

    private static Map<String, String> parseQuery(String query) throws UnsupportedEncodingException {
        Map<String, String> params = new LinkedHashMap<>();
        for (String part : query == null || query.isEmpty() ? new String[0] : query.split("&")) {
            String[] kv = part.split("=", 2);
            params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return params;
    }

    private static String type(String ext) {
        String t = TYPES.stream().filter(x -> x.startsWith(ext + "=")).findFirst().orElse("=application/octet-stream");
        return t.substring(t.indexOf('=') + 1);
    }

    private void send(HttpExchange ex, int status, String ext, Object body) throws IOException {
        System.err.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
        byte[] bytes = body instanceof byte[] ? (byte[]) body : ((String) body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", body instanceof byte[] ? type(ext) : type(ext) + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // Minimal JSON reading and writing (the JDK has none); objects keep their key order.

    private static Object parseOrNull(String text) {
        try {
            int[] pos = {0};
            Object value = parse(text, pos);
            return skip(text, pos) == 0 ? value : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Object parse(String s, int[] p) {
        char c = skip(s, p);
        if (c == '{' || c == '[') {
            Map<String, Object> map = new LinkedHashMap<>();
            List<Object> list = new ArrayList<>();
            for (p[0]++; skip(s, p) != (c == '{' ? '}' : ']'); p[0] += skip(s, p) == ',' ? 1 : 0) {
                if (c == '[') {
                    list.add(parse(s, p));
                } else {
                    String key = (String) parse(s, p);
                    p[0] += skip(s, p) == ':' ? 1 : 0;
                    map.put(key, parse(s, p));
                }
            }
            p[0]++;
            return c == '{' ? map : list;
        }
        StringBuilder b = new StringBuilder();
        for (char ch = c == '"' ? s.charAt(++p[0]) : '"'; ch != '"'; ch = s.charAt(++p[0])) {
            if (ch == '\\') {
                ch = s.charAt(++p[0]);
                p[0] += ch == 'u' ? 4 : 0;
                ch = ch == 'u' ? (char) Integer.parseInt(s.substring(p[0] - 3, p[0] + 1), 16) : "\"\\/\b\f\n\r\t".charAt("\"\\/bfnrt".indexOf(ch));
            }
            b.append(ch);
        }
        if (c == '"') {
            p[0]++;
            return b.toString();
        }
        int start = p[0];
        while (p[0] < s.length() && ",]} \t\r\n".indexOf(s.charAt(p[0])) < 0) {
            p[0]++;
        }
        String t = s.substring(start, p[0]);
        return t.equals("null") ? null : t.matches("true|false") ? (Object) Boolean.valueOf(t) : t.matches("-?\\d+") ? (Object) Long.valueOf(t) : (Object) Double.valueOf(t);
    }

    private static char skip(String s, int[] p) {
        while (p[0] < s.length() && Character.isWhitespace(s.charAt(p[0]))) {
            p[0]++;
        }
        return p[0] < s.length() ? s.charAt(p[0]) : 0;
    }

    private static String write(Object v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof Map || v instanceof List) {
            for (Object o : v instanceof Map ? ((Map<?, ?>) v).entrySet() : (List<?>) v) {
                b.append(b.length() == 0 ? "" : ",").append(o instanceof Map.Entry
                        ? write(String.valueOf(((Map.Entry<?, ?>) o).getKey())) + ":" + write(((Map.Entry<?, ?>) o).getValue()) : write(o));
            }
            return v instanceof Map ? "{" + b + "}" : "[" + b + "]";
        }
        for (char c : v instanceof String ? ((String) v).toCharArray() : new char[0]) {
            b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return v instanceof String ? "\"" + b + "\"" : String.valueOf(v);
    }
}
