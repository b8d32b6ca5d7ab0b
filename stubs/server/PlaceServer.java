package server;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for the map and search server that the application talks to (WF-Server), a plain
 * stand-in on 127.0.0.1. "/xmlfile" reads the request XML and answers it (README: request types):
 * searches from a small places file, a sign-in that accepts any user, a licence (activation) code
 * that is always refused, and registrations and each user's favourites kept in memory. Its errors come from its own rules
 * only: a request that is no XML or of an unknown type (-302), a request of a user without a
 * session (-202), details of an unknown place (-303), a sign-in without a user number (-208, which
 * gives one). Start: java -cp target/classes server.PlaceServer PORT [PLACES FILE]
 */
public final class PlaceServer implements HttpHandler {
    /** Degrees to the application's position unit. */
    private static final double UNIT = 4294967296.0 / 360;
    /** Places of a name search in one reply. */
    private static final int PAGE = 5;
    private static final String OK = "status=\"0\"";
    private final List<String[]> places = new ArrayList<>();
    /** Session to user number. */
    private final Map<Integer, String> sessions = new HashMap<>();
    /** User number to the request types the user registered with. */
    private final Map<String, Set<Integer>> registrations = new HashMap<>();
    /** User number to the user's favourites: id to the place element. */
    private final Map<String, Map<Integer, String>> favourites = new HashMap<>();
    private int nextId = 1000;
    private final Random random = new Random();

    public static HttpServer start(int port, String placesFile) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/xmlfile", new PlaceServer(placesFile));
        http.createContext("/TMap", new TileServer(System.getProperty("tiles", "target/tiles")));
        http.start();
        return http;
    }

    public static void main(String[] args) throws IOException {
        System.out.println("listening on " + start(Integer.parseInt(args[0]),
                args.length > 1 ? args[1] : "stubs/server/places.txt").getAddress());
    }

    private PlaceServer(String placesFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(placesFile), UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                places.add(line.split("\\|", -1));
            }
        }
    }

    public synchronized void handle(HttpExchange exchange) throws IOException {
        StringBuilder out = new StringBuilder();
        String root;
        try {
            Element request = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(exchange.getRequestBody()).getDocumentElement();
            root = answer(request, out);
            System.out.println("request " + request.getAttribute("type") + ": " + root);
        } catch (Exception e) {
            root = error(-302);
            out.setLength(0);
        }
        byte[] reply = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><reply " + root + ">" + out + "</reply>").getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream o = exchange.getResponseBody()) {
            o.write(reply);
        }
    }

    /** Writes the reply's elements to out; the attributes of its root. */
    private String answer(Element request, StringBuilder out) {
        int type = number(request, "type");
        String query = request.getAttribute("query");
        int session = number(request, "session");
        String user = sessions.get(session);
        switch (type) {
        case 0:
        case 1:
        case 2:
        case 10:
            search(type, query, type == 10 ? number(request, "start") : 0, out);
            return OK;
        case 19:
            for (String[] p : places) {
                if (p[0].equals(query)) {
                    place(p, out);
                    return OK;
                }
            }
            return error(-303);
        case 21:
            if (!request.getAttribute("activation").isEmpty()) {
                return OK + " licence=\"1\"";
            }
            if (request.getAttribute("uin").isEmpty()) {
                return error(-208) + " data=\"" + (100000 + random.nextInt(900000)) + "\"";
            }
            session = 1 + random.nextInt(Integer.MAX_VALUE - 1);
            sessions.put(session, request.getAttribute("uin"));
            return OK + " session=\"" + session + "\"";
        case 3:
            System.out.println("route from " + degrees(request, "from_lat") + ", " + degrees(request, "from_lon") + " to "
                    + request.getAttribute("to") + " at " + degrees(request, "to_lat") + ", " + degrees(request, "to_lon"));
            return OK;
        case 9:
        case 20:
            return OK;
        case 4:
        case 5:
        case 6:
        case 8:
        case 13:
        case 15:
        case 16:
        case 17:
        case 22:
        case 23:
            if (user == null) {
                return error(-202);
            }
            if (type == 22) {
                sessions.remove(session);
            } else if (type == 8) {
                sync(favourites.computeIfAbsent(user, k -> new LinkedHashMap<>()), request, out);
            } else {
                registrations.computeIfAbsent(user, k -> new HashSet<>()).add(type);
            }
            return OK;
        default:
            return error(-302);
        }
    }

    /**
     * Places whose name (2: whose description) holds the words; 1 answers links to their details.
     * A name search answers a page and a link to the next (10).
     */
    private void search(int type, String query, int start, StringBuilder out) {
        List<String[]> hits = new ArrayList<>();
        for (String[] p : places) {
            if (!query.isEmpty() && p[type == 2 ? 2 : 1].toLowerCase().contains(query.toLowerCase())) {
                hits.add(p);
            }
        }
        int end = type == 0 || type == 10 ? Math.min(hits.size(), start + PAGE) : hits.size();
        for (int i = start; i < end; i++) {
            if (type == 1) {
                link(hits.get(i)[1], hits.get(i)[2], 19, hits.get(i)[0], out);
            } else {
                place(hits.get(i), out);
            }
        }
        if (end < hits.size()) {
            link("More hits", (hits.size() - end) + " more", 10, query, out);
        }
    }

    /**
     * Removes the favourites the request removes, adds those it adds (each gets an id), and
     * answers the list.
     */
    private void sync(Map<Integer, String> list, Element request, StringBuilder out) {
        NodeList removes = request.getElementsByTagName("remove");
        for (int i = 0; i < removes.getLength(); i++) {
            list.remove(number((Element) removes.item(i), "id"));
        }
        NodeList adds = request.getElementsByTagName("add");
        for (int i = 0; i < adds.getLength(); i++) {
            Element a = (Element) adds.item(i);
            StringBuilder p = new StringBuilder("<place id=\"" + nextId + "\"");
            for (String name : new String[] { "name", "description", "lat", "lon" }) {
                p.append(' ').append(name).append('=').append(quote(a.getAttribute(name)));
            }
            p.append('>');
            NodeList rows = a.getElementsByTagName("row");
            for (int j = 0; j < rows.getLength(); j++) {
                Element r = (Element) rows.item(j);
                row(r.getAttribute("name"), r.getAttribute("value"), r.getAttribute("tag"), p);
            }
            list.put(nextId++, p.append("</place>").toString());
        }
        list.values().forEach(out::append);
    }

    private static void place(String[] p, StringBuilder out) {
        out.append("<place id=").append(quote(p[0])).append(" name=").append(quote(p[1])).append(" description=")
                .append(quote(p[2])).append(" lat=\"").append(Math.round(Double.parseDouble(p[3]) * UNIT))
                .append("\" lon=\"").append(Math.round(Double.parseDouble(p[4]) * UNIT)).append("\">");
        row("Web", p[5], "url", out);
        for (String r : p[6].split(";")) {
            String[] f = r.split("=", 3);
            row(f[0], f[1], f.length > 2 ? f[2] : "", out);
        }
        out.append("</place>");
    }

    private static void row(String name, String value, String tag, StringBuilder out) {
        out.append("<row name=").append(quote(name)).append(" value=").append(quote(value)).append(" tag=")
                .append(quote(tag)).append("/>");
    }

    private static void link(String name, String detail, int type, String url, StringBuilder out) {
        out.append("<link name=").append(quote(name)).append(" detail=").append(quote(detail)).append(" type=\"")
                .append(type).append("\" url=").append(quote(url)).append("/>");
    }

    private static String error(int code) {
        return "status=\"1\" error=\"" + code + "\"";
    }

    private static int number(Element e, String name) {
        String s = e.getAttribute(name);
        return s.isEmpty() ? 0 : Integer.parseInt(s);
    }

    /** A position attribute in degrees. */
    private static String degrees(Element e, String name) {
        return String.format(java.util.Locale.ROOT, "%.4f", number(e, name) / UNIT);
    }

    private static String quote(String s) {
        return "\"" + s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;") + "\"";
    }
}
