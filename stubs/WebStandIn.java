/*
 * Acts as a local proxy that makes up the replies of each web site from a tab-separated song
 * catalogue. main reads rows of artist, title, video id and lyrics, where " / " marks a line break
 * and an empty field means no lyrics. It then loads the key store, listens on the loopback
 * address, prints the READY line that the tests wait for and serves each connection on its own
 * thread. handle gets the real request either directly or inside TLS after CONNECT, and respond
 * picks a reply by host and path, falling back to 404. A search matches a song when every
 * lower-cased word of the query is among the words of its title and artist.
 */
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Stand-in for every web site that the app reads (none can be reached here): a forward proxy on
 * 127.0.0.1 that answers each request itself, computed from the catalogue stubs/catalogue.tsv.
 *   http:  absolute-form request line, "GET http://host/path?query HTTP/1.1"
 *   https: "CONNECT host:443", then TLS on the same socket with the key of stubs/standin-keystore.sh
 * The JVM's proxy settings (http(s).proxyHost/Port) point the app at it, so no address in the code
 * changes. Usage, from the project folder: java stubs/WebStandIn.java PORT KEYSTORE.p12 PASSWORD
 * (prints "READY PORT"; exits when its stdin closes).
 */
public class WebStandIn {

    /** One video of the catalogue; lyrics null when AZLyrics lacks the song. */
    record Song(String artist, String title, String videoId, String lyrics) {
        String videoTitle() {
            return title + " - " + artist + " (Official Lyrics Video)";
        }

        String lyricsLink() {
            return "http://www.azlyrics.com/lyrics/" + slug(artist) + "/" + slug(title) + ".html";
        }

        String lyricsPageTitle() {
            return artist.toUpperCase(Locale.ENGLISH) + " LYRICS - " + title;
        }
    }

    private static final List<Song> catalogue = new ArrayList<>();
    private static SSLContext tls;

    public static void main(String[] args) throws Exception {
        for (String line : Files.readAllLines(Paths.get("stubs/catalogue.tsv"), StandardCharsets.UTF_8)) {
            if (line.startsWith("#") || line.isBlank()) continue;
            String[] f = line.split("\t", -1);
            catalogue.add(new Song(f[0], f[1], f[2], f[3].isEmpty() ? null : f[3].replace(" / ", "\n")));
        }
        char[] password = args[2].toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[1])) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
        Thread watchdog = new Thread(() -> { // parent gone (stdin closed): exit
            try {
                while (System.in.read() >= 0) { }
            } catch (IOException ignored) { }
            System.exit(0);
        });
        watchdog.setDaemon(true);
        watchdog.start();
        System.out.println("READY " + server.getLocalPort());
        System.out.flush();
        while (true) {
            Socket s = server.accept();
            new Thread(() -> handle(s)).start();
        }
    }

    private static void handle(Socket s) {
        try (Socket sock = s) {
            sock.setSoTimeout(10_000);
            InputStream in = sock.getInputStream();
            String[] line = readLine(in).split(" ");
            Map<String, String> headers = readHeaders(in);
            if (line[0].equals("CONNECT")) {
                String host = line[1].substring(0, line[1].lastIndexOf(':'));
                OutputStream out = sock.getOutputStream();
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                try (SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(sock, host, sock.getPort(), true)) {
                    ssl.setUseClientMode(false);
                    InputStream tin = ssl.getInputStream();
                    String[] inner = readLine(tin).split(" ");
                    respond(ssl.getOutputStream(), host, URI.create(inner[1]), readHeaders(tin));
                }
            } else {
                URI uri = URI.create(line[1]);
                respond(sock.getOutputStream(), uri.getHost(), uri, headers);
            }
        } catch (Exception e) {
            System.err.println("stand-in: " + e);
        }
    }

    /** Writes the answer of host for the request; 404 for unknown hosts, paths and ids. */
    private static void respond(OutputStream out, String host, URI uri, Map<String, String> headers) throws IOException {
        String path = uri.getRawPath();
        Map<String, String> query = parseQuery(uri.getRawQuery());
        String q = query.getOrDefault("q", "");
        int status = 200;
        String type = "text/html; charset=utf-8";
        String body = null;
        switch (host) {
            case "docs.google.com":
                if (path.equals("/document/d/DOCUMENT_ID/export")) {
                    type = "text/plain; charset=utf-8";
                    body = artistsDocument();
                }
                break;
            case "zazkov-youtube-grabber-v1.p.mashape.com":
                if (!headers.containsKey("x-mashape-key")) {
                    status = 401;
                    body = "{\"message\":\"Missing X-Mashape-Key header\"}";
                } else if (path.equals("/search")) {
                    type = "application/json";
                    StringBuilder json = new StringBuilder("{\"data\":[");
                    List<Song> found = search(q, false);
                    int limit = Integer.parseInt(query.getOrDefault("limit", "50"));
                    for (int i = 0; i < Math.min(limit, found.size()); i++) {
                        json.append(i > 0 ? "," : "").append("{\"videoId\":\"").append(found.get(i).videoId())
                                .append("\",\"title\":\"").append(found.get(i).videoTitle()).append("\"}");
                    }
                    body = json.append("]}").toString();
                }
                break;
            case "www.getlinkyoutube.com":
                if (path.equals("/search.html")) {
                    StringBuilder html = new StringBuilder();
                    for (Song song : search(q, false)) {
                        html.append("<div><a class=\"moviea\" href=\"/watch?v=").append(song.videoId()).append("\">")
                                .append(song.videoTitle()).append("</a></div>\n");
                    }
                    body = page("Search", html.toString());
                } else if (path.equals("/watch")) {
                    body = downloadPage(host, query.get("v"), "144p", "240p");
                }
                break;
            case "convert2mp3.net":
                if (path.equals("/en/index.php") && "search".equals(query.get("p"))) {
                    StringBuilder html = new StringBuilder("<ul>\n");
                    for (Song song : search(q, false)) {
                        html.append("<li><h3>").append(song.videoTitle()).append("</h3><a href=\"http://www.youtube.com/watch?v=")
                                .append(song.videoId()).append("\">Convert</a></li>\n");
                    }
                    body = page("Search", html.append("</ul>").toString());
                }
                break;
            case "search.azlyrics.com":
                if (path.equals("/search.php")) {
                    StringBuilder html = new StringBuilder();
                    for (Song song : search(q, true)) {
                        html.append("<div><a href=\"").append(song.lyricsLink()).append("\">")
                                .append(song.lyricsPageTitle()).append("</a></div>\n");
                    }
                    body = page("Search", html.toString());
                }
                break;
            case "www.azlyrics.com":
                for (Song song : catalogue) {
                    if (song.lyrics() != null && ("http://" + host + path).equals(song.lyricsLink())) {
                        body = page(song.lyricsPageTitle(), "<div>\n<!-- Lyrics of the web stand-in. Sorry about that. -->\n"
                                + song.lyrics().replace("\n", "<br>\n") + "\n</div>");
                    }
                }
                break;
            case "ytapi.com":
                if (path.matches("/api/[^/]+/")) {
                    body = downloadPage(host, path.split("/")[2], "240p", "360p");
                }
                break;
            case "www.genyoutube.net":
                if (path.equals("/watch")) {
                    body = downloadPage(host, query.get("v"), "144p", "240p");
                }
                break;
            case "keepvid.com":
                String url = query.getOrDefault("url", "");
                if (path.equals("/") && url.contains("watch?v=")) {
                    body = downloadPage(host, url.substring(url.indexOf("watch?v=") + 8), "144p", "240p");
                }
                break;
            default:
                break;
        }
        if (body == null) {
            status = 404;
            type = "text/plain; charset=utf-8";
            body = "Not found";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(bytes);
        out.flush();
    }

    /** The artists and their titles, as the app's document of presets lists them. */
    private static String artistsDocument() {
        Map<String, List<String>> titles = new LinkedHashMap<>();
        for (Song song : catalogue) {
            titles.computeIfAbsent(song.artist(), a -> new ArrayList<>()).add(song.title().toLowerCase(Locale.ENGLISH));
        }
        StringBuilder doc = new StringBuilder();
        titles.forEach((artist, list) -> {
            doc.append("START_______________").append(artist).append('\n');
            list.forEach(title -> doc.append(title).append('\n'));
            doc.append("END_______________\n\n"); // a blank line between the artists, as people write it
        });
        return doc.toString();
    }

    /** The songs whose title and artist hold every word of the query (only those with lyrics for AZLyrics). */
    private static List<Song> search(String query, boolean withLyrics) {
        List<String> wanted = words(query);
        List<Song> found = new ArrayList<>();
        for (Song song : catalogue) {
            if (!wanted.isEmpty() && words(song.title() + " " + song.artist()).containsAll(wanted)
                    && (!withLyrics || song.lyrics() != null)) {
                found.add(song);
            }
        }
        return found;
    }

    /** A download page with one link per quality, for a known video id; null (404) for others. */
    private static String downloadPage(String host, String videoId, String... qualities) {
        for (Song song : catalogue) {
            if (song.videoId().equals(videoId)) {
                StringBuilder html = new StringBuilder();
                for (String quality : qualities) {
                    html.append("<a href=\"/download/").append(videoId).append('/').append(quality).append(".mp4\">MP4 ")
                            .append(quality).append("</a>\n");
                }
                return page(song.videoTitle() + " - " + host, html.toString());
            }
        }
        return null;
    }

    private static String page(String title, String body) {
        return "<html><head><title>" + title + "</title></head><body>\n" + body + "\n</body></html>";
    }

    private static List<String> words(String text) {
        List<String> words = new ArrayList<>(Arrays.asList(text.toLowerCase(Locale.ENGLISH).split("[^\\p{L}\\p{N}]+")));
        words.remove("");
        return words;
    }

    private static String slug(String text) {
        return String.join("", words(text));
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> headers = new HashMap<>();
        for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
            int colon = h.indexOf(':');
            headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
        }
        return headers;
    }

    /** A byte at a time: nothing past the CONNECT headers may be read before the TLS handshake. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) throw new IOException("closed mid-line");
            if (c != '\r') buf.write(c);
        }
        return buf.toString(StandardCharsets.ISO_8859_1);
    }
}
