/*
 * Stand-in for the Dakar Biennale's events server, which can't be had here. It answers the seven
 * addresses of the app's strings.xml (lien_*) on http://localhost:8642/ with JSON read from a data file.
 * Start: java [-Devents.today=yyyy-MM-dd] stubs/server/events/EventsServer.java [data file]
 * The data file defaults to stubs/server/events.tsv; today defaults to the machine's date.
 */
package events;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class EventsServer {

    /** The port that strings.xml's addresses name. */
    public static final int PORT = 8642;
    private static final int PAGE = 20;
    private static final Comparator<Map<String, String>> BY_TIME = Comparator.comparing(e -> e.get("time"));
    private static final Comparator<Map<String, String>> BY_DATE_TIME =
            Comparator.<Map<String, String>, String>comparing(e -> e.get("beginning")).thenComparing(BY_TIME);

    private final List<Map<String, String>> events = new ArrayList<>();

    /** Reads the data file (tab-separated, its first line the field names) and serves it on PORT. */
    public static HttpServer start(File data) throws IOException {
        EventsServer server = new EventsServer();
        List<String> lines = Files.readAllLines(data.toPath(), StandardCharsets.UTF_8);
        String[] fields = lines.get(0).split("\t");
        for (String line : lines.subList(1, lines.size())) {
            String[] values = line.split("\t", -1);
            Map<String, String> event = new HashMap<>();
            for (int i = 0; i < fields.length; i++) event.put(fields[i], values[i]);
            server.events.add(event);
        }
        HttpServer http = HttpServer.create(new InetSocketAddress(PORT), 0);
        http.createContext("/", server::handle);
        http.start();
        return http;
    }

    public static void main(String[] args) throws IOException {
        start(new File(args.length > 0 ? args[0] : "stubs/server/events.tsv"));
        System.out.println("Events server on http://localhost:" + PORT + "/, today " + today());
    }

    /** The date taken as today: the setting events.today, or the machine's date. */
    static LocalDate today() {
        String today = System.getProperty("events.today");
        return today == null ? LocalDate.now() : LocalDate.parse(today);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        int status = 200;
        try {
            List<String> path = new ArrayList<>();
            for (String part : exchange.getRequestURI().getRawPath().split("/"))
                if (!part.isEmpty()) path.add(URLDecoder.decode(part, "UTF-8"));
            body = json(answer(path)).getBytes(StandardCharsets.US_ASCII);
        } catch (RuntimeException e) {
            status = 404;
            body = String.valueOf(e).getBytes(StandardCharsets.US_ASCII);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private List<Map<String, String>> answer(List<String> path) {
        LocalDate today = today();
        if (path.get(0).equals("places")) {
            List<Map<String, String>> areas = new ArrayList<>();
            for (String area : events.stream().map(e -> e.get("area")).collect(Collectors.toCollection(TreeSet::new)))
                areas.add(Collections.singletonMap("area", area));
            return areas;
        }
        switch (path.get(1)) {
            case "today":
                return page(select(on(today), BY_TIME), path.get(2));
            case "tomorrow":
                return page(select(on(today.plusDays(1)), BY_TIME), path.get(2));
            case "other":
                return page(select(e -> LocalDate.parse(e.get("beginning")).isAfter(today.plusDays(1)), BY_DATE_TIME), path.get(2));
            case "day":
                return select(on(LocalDate.parse(path.get(2), DateTimeFormatter.ofPattern("yyyy-M-d"))), BY_TIME);
            case "search":
                String area = path.get(2);
                String text = path.size() > 3 ? path.get(3).toLowerCase(Locale.ROOT) : "";
                return select(e -> (area.equals("all") || area.equals(e.get("area")))
                        && e.get("title").toLowerCase(Locale.ROOT).contains(text), BY_DATE_TIME);
            case "associe":
                return select(e -> e.get("id_event").equals(path.get(2)) && !e.get("id_record").equals(path.get(3)), BY_DATE_TIME);
            default:
                throw new IllegalArgumentException("no such address: " + path);
        }
    }

    /** An event is on a day when it begins on or before it and ends on or after it, or begins on it when it has no end. */
    private static Predicate<Map<String, String>> on(LocalDate day) {
        return e -> {
            LocalDate beginning = LocalDate.parse(e.get("beginning"));
            LocalDate end = e.get("end").isEmpty() ? beginning : LocalDate.parse(e.get("end"));
            return !day.isBefore(beginning) && !day.isAfter(end);
        };
    }

    private List<Map<String, String>> select(Predicate<Map<String, String>> test, Comparator<Map<String, String>> order) {
        return events.stream().filter(test).sorted(order).collect(Collectors.toList());
    }

    private static List<Map<String, String>> page(List<Map<String, String>> list, String offset) {
        int from = Math.min(Integer.parseInt(offset), list.size());
        return list.subList(from, Math.min(from + PAGE, list.size()));
    }

    /** A JSON array of objects of strings, all its characters ASCII. */
    private static String json(List<Map<String, String>> list) {
        StringBuilder out = new StringBuilder("[");
        for (Map<String, String> object : list) {
            out.append(out.length() > 1 ? ",{" : "{");
            String comma = "";
            for (Map.Entry<String, String> field : object.entrySet()) {
                out.append(comma).append(quote(field.getKey())).append(':').append(quote(field.getValue()));
                comma = ",";
            }
            out.append('}');
        }
        return out.append(']').toString();
    }

    private static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') out.append('\\').append(c);
            else if (c < 0x20 || c > 0x7e) out.append(String.format("\\u%04x", (int) c));
            else out.append(c);
        }
        return out.append('"').toString();
    }
}
