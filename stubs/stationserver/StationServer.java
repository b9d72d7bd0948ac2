// A stand-in for the app's station server (the server behind RadioUtils.baseUrl), for running
// and testing the app here, where the real server cannot be reached. It serves the made-up
// stations in stations.json (next to this file, loaded from the class path) over plain HTTP:
//   GET /api/fmcolumn?...                      filter, group, sort and page the stations
//   GET /api/addlisten|addfav|adderror?fm_id=  add 1 to a station's listen, favourite or error count
// Counts live in memory per server instance; each start() begins from the data file's values.
package stationserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StationServer {

    /** Case-insensitive exact filters: {query parameter, station field}. */
    private static final String[][] EXACT_TEXT_FILTERS = {
            {"fm_country_name", "fm_country_name"},
            {"fm_genre_name", "fm_genre"},
            {"fm_language_name", "fm_language_name"},
            {"fm_city_name", "fm_city_name"},
            {"fm_state_name", "fm_state_name"},
    };
    private static final String[] EXACT_ID_FILTERS = {"fm_id", "fm_genre_id", "fm_city_id", "fm_language_id"};

    private final HttpServer server;
    private final ExecutorService executor;
    /** Stations in data-file order (the added order); guarded by {@code this}. */
    private final List<JSONObject> stations;

    private StationServer(HttpServer server, List<JSONObject> stations) {
        this.server = server;
        this.stations = stations;
        this.executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "station-server");
            t.setDaemon(true);
            return t;
        });
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    public static StationServer start(int port) throws IOException {
        List<JSONObject> stations = loadStations();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        StationServer s = new StationServer(http, stations);
        http.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StationServer s = start(port);
        System.out.println("http://127.0.0.1:" + s.port() + "/");
    }

    private static List<JSONObject> loadStations() throws IOException {
        try (InputStream in = StationServer.class.getResourceAsStream("stations.json")) {
            if (in == null) {
                throw new IOException("class path resource /stationserver/stations.json not found");
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            in.transferTo(buf);
            JSONArray array = new JSONObject(buf.toString(StandardCharsets.UTF_8)).getJSONArray("stations");
            List<JSONObject> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getJSONObject(i));
            }
            return list;
        } catch (JSONException e) {
            throw new IOException("bad stations.json: " + e.getMessage(), e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
            String body;
            switch (path) {
                case "/api/fmcolumn": body = fmColumn(params); break;
                case "/api/addlisten": body = addOne(params.get("fm_id"), "fm_listen_count"); break;
                case "/api/addfav": body = addOne(params.get("fm_id"), "fm_fav_count"); break;
                case "/api/adderror": body = addOne(params.get("fm_id"), "fm_error_count"); break;
                default: body = null;
            }
            if (body == null) {
                send(exchange, 404, "text/plain; charset=utf-8", "Not found");
            } else {
                send(exchange, 200, "application/json; charset=utf-8", body);
            }
        } catch (RuntimeException | JSONException e) {
            send(exchange, 500, "text/plain; charset=utf-8", "Server error: " + e);
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Splits a raw query into its decoded parameters. */
    static Map<String, String> parseQuery(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw == null) {
            return params;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            params.put(key, eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return params;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s; // malformed %-escape: take it as it came
        }
    }

    private synchronized String addOne(String id, String field) throws JSONException {
        for (JSONObject station : stations) {
            if (id != null && id.equals(station.optString("fm_id"))) {
                station.put(field, station.optLong(field) + 1);
                return new JSONObject().put("result", "success").toString();
            }
        }
        return new JSONObject().put("result", "error").toString();
    }

    private synchronized String fmColumn(Map<String, String> p) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject station : stations) {
            if (matches(station, p)) {
                rows.add(station);
            }
        }
        String group = p.getOrDefault("groupcolumn", "");
        if (!group.isEmpty()) {
            rows = group(rows, group);
        }
        Comparator<JSONObject> order = comparator(p.getOrDefault("sortcolumn", ""));
        if (order != null) {
            if (!"ASC".equalsIgnoreCase(p.getOrDefault("sorttype", ""))) {
                order = order.reversed();
            }
            rows.sort(order); // List.sort is stable: ties keep data-file order
        }
        int page = intParam(p, "page", 1);
        int size = intParam(p, "pagesize", 150);
        JSONArray data = new JSONArray();
        long from = (long) (page - 1) * size;
        for (long i = from; i < rows.size() && i < from + size; i++) {
            data.put(rows.get((int) i));
        }
        return new JSONObject().put("result", "success").put("data", data).toString();
    }

    private static boolean matches(JSONObject station, Map<String, String> p) {
        for (String[] filter : EXACT_TEXT_FILTERS) {
            String want = p.get(filter[0]);
            if (want != null && !want.isEmpty() && !want.equalsIgnoreCase(station.optString(filter[1]))) {
                return false;
            }
        }
        for (String key : EXACT_ID_FILTERS) {
            String want = p.get(key);
            if (want != null && !want.isEmpty() && !want.equals(station.optString(key))) {
                return false;
            }
        }
        String name = p.get("fm_name");
        return name == null || name.isEmpty()
                || station.optString("fm_name").toLowerCase().contains(name.toLowerCase());
    }

    /** One row per distinct value of the group column, in order of first appearance. */
    private static List<JSONObject> group(List<JSONObject> rows, String column) throws JSONException {
        String nameField;
        switch (column) {
            case "fm_genre_id": nameField = "fm_genre"; break;
            case "fm_city_id": nameField = "fm_city_name"; break;
            case "fm_language_id": nameField = "fm_language_name"; break;
            default: return new ArrayList<>(); // the app never groups by anything else
        }
        Map<String, List<JSONObject>> members = new LinkedHashMap<>();
        for (JSONObject station : rows) {
            members.computeIfAbsent(station.optString(column), id -> new ArrayList<>()).add(station);
        }
        List<JSONObject> groups = new ArrayList<>();
        for (Map.Entry<String, List<JSONObject>> e : members.entrySet()) {
            String name = e.getValue().get(0).optString(nameField);
            groups.add(new JSONObject().put(column, e.getKey()).put(nameField, name)
                    .put("fm_name", name).put("columncount", e.getValue().size()));
        }
        return groups;
    }

    /** Ascending order for a sort column, or null for data-file order. */
    private Comparator<JSONObject> comparator(String column) {
        switch (column) {
            case "fm_listen_count":
            case "fm_fav_count":
            case "columncount":
                return Comparator.comparingLong(row -> row.optLong(column));
            case "fm_name": return text("fm_name");
            case "fm_city.city": return text("fm_city_name");
            case "fm_language.language": return text("fm_language_name");
            case "fm_list_new.id": return Comparator.comparingInt(stations::indexOf); // grouped rows: -1
            default: return null;
        }
    }

    private static Comparator<JSONObject> text(String field) {
        return Comparator.comparing(row -> row.optString(field), String.CASE_INSENSITIVE_ORDER);
    }

    private static int intParam(Map<String, String> p, String key, int fallback) {
        try {
            int value = Integer.parseInt(p.getOrDefault(key, "").trim());
            return value >= 1 ? value : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
