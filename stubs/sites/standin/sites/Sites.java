// Stand-in for every outside server the app names (the anime sites, their CDNs and video APIs, the
// update manifest, the notice, the schedule site, the library-sync services, covers, radio streams).
// One program: HTTPS on 127.0.0.1:443 and HTTP on 127.0.0.1:80 (another loopback address with
// -Dstandin.sites.ip, so that two runs on one machine keep apart), dispatching on the Host header to
// the Site that serves that host. At its start it writes target/sites/hosts (every served host on
// 127.0.0.1, read through -Djdk.net.hosts.file) and a key store plus trust store (keytool) that the
// JVM trusts through -Djavax.net.ssl.trustStore, so the app's URLs stay as written. HTTPS ends at a
// small front on :443 that hands each request on to the plain server, one request a connection, with
// the path's leading slashes merged as web servers do ("https://host//x" asks for /x), which the JDK's
// server would refuse before any site saw it. With -Dstandin.sites.airing=<seconds>, that long after
// the start every ongoing anime lists one more episode on every site, as a new episode airs.
package standin.sites;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Sites {

    /** One outside server: the hosts it answers for and how it answers. */
    public interface Site {
        String[] hosts();

        void handle(HttpExchange exchange) throws IOException;
    }

    public static final String PASSWORD = "changeit";
    private static final List<Site> SITES = new ArrayList<>();
    /** The running servers, kept in the system properties: Robolectric sandboxes share the JVM but not classes. */
    private static final String SERVERS = "standin.sites.servers";

    static {
        // one line a site: SITES.add(new XSite());
        SITES.add(new GogoAnimeSite());
        SITES.add(new GogoAnime2Site());
        SITES.add(new AnimeSeriesSite());
        SITES.add(new FourAnimeSite());
        SITES.add(new GenoAnimeSite());
        SITES.add(new UpdateSite());
        SITES.add(new NoticeSite());
        SITES.add(new StreamaniSite());
        SITES.add(new MyAnimeListSite());
        SITES.add(new AniListSite());
        SITES.add(new SimklSite());
        SITES.add(new ScheduleSite());
        SITES.add(new RadioSite());
        SITES.add(new VidstreamingSite());
    }

    private Sites() {
    }

    /** Every site the stand-in serves; each issue that brings a host adds its Site here. */
    static List<Site> all() {
        return SITES;
    }

    /**
     * Starts the servers, once per JVM and class loader: each Robolectric sandbox has its own copy of these
     * classes, so a call from another sandbox stops the servers of the last one and serves its own sites and data.
     */
    public static void start() throws Exception {
        synchronized (System.getProperties()) {
            Object[] running = (Object[]) System.getProperties().get(SERVERS);
            if (running != null && running[0] == Sites.class.getClassLoader()) return;
            if (running != null) for (int i = 1; i < running.length; i++) {
                if (running[i] instanceof HttpServer) ((HttpServer) running[i]).stop(0);
                else ((ServerSocket) running[i]).close();
            }
            System.getProperties().put(SERVERS, serve());
        }
    }

    private static Object[] serve() throws Exception {
        Map<String, Site> byHost = new LinkedHashMap<>();
        for (Site site : all()) for (String host : site.hosts()) byHost.put(host.toLowerCase(Locale.ROOT), site);
        File dir = directory();
        String ip = System.getProperty("standin.sites.ip", "127.0.0.1");
        writeFiles(dir, ip, byHost.keySet());
        HttpServer https = HttpServer.create(new InetSocketAddress(ip, 0), 50); // behind the TLS front
        HttpServer http = HttpServer.create(new InetSocketAddress(ip, 80), 50);
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "sites");
            t.setDaemon(true);
            return t;
        });
        for (HttpServer server : new HttpServer[]{https, http}) {
            server.createContext("/", exchange -> dispatch(byHost, exchange));
            server.setExecutor(pool);
            server.start();
        }
        ServerSocket front = sslContext(new File(dir, "sites.p12")).getServerSocketFactory()
                .createServerSocket(443, 50, InetAddress.getByName(ip));
        pool.execute(() -> {
            while (!front.isClosed()) {
                try {
                    Socket client = front.accept();
                    pool.execute(() -> relay(client, https.getAddress(), pool));
                } catch (IOException closed) {
                    // stopped
                }
            }
        });
        Integer airing = Integer.getInteger("standin.sites.airing");
        if (airing != null) pool.execute(() -> {
            try {
                Thread.sleep(airing * 1000L);
                Catalog.air();
            } catch (InterruptedException stopped) {
                // the servers stopped first
            }
        });
        return new Object[]{Sites.class.getClassLoader(), https, http, front};
    }

    /** One request from the TLS front to the plain server, and its response back; both ends close after. */
    private static void relay(Socket client, InetSocketAddress server, ExecutorService pool) {
        try (Socket c = client; Socket s = new Socket(server.getAddress(), server.getPort())) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            String request = head(in);
            if (request == null) return;
            OutputStream up = s.getOutputStream();
            up.write(close(request.replaceFirst("^(\\S+ )/+", "$1/")));
            up.flush();
            pool.execute(() -> { // the request's body, if any
                try {
                    in.transferTo(up);
                } catch (IOException done) {
                    // the exchange is over
                }
            });
            InputStream down = new BufferedInputStream(s.getInputStream());
            String response = head(down);
            if (response == null) return;
            OutputStream out = c.getOutputStream();
            out.write(close(response));
            down.transferTo(out);
            out.flush();
        } catch (IOException dropped) {
            // the client went away
        }
    }

    /** An HTTP head up to its blank line, or null if the stream ends first. */
    private static String head(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        for (int c = in.read(); c != -1; c = in.read()) {
            head.append((char) c);
            if (c == '\n' && head.length() >= 4 && head.lastIndexOf("\r\n\r\n") == head.length() - 4) return head.toString();
        }
        return null;
    }

    /** The head with "Connection: close" in place of its own Connection header. */
    private static byte[] close(String head) {
        String rest = head.replaceAll("(?im)^connection:[^\r\n]*\r\n", "");
        return (rest.substring(0, rest.length() - 2) + "Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1);
    }

    static File directory() {
        String hosts = System.getProperty("jdk.net.hosts.file", "target/sites/hosts");
        return new File(hosts).getAbsoluteFile().getParentFile();
    }

    private static void dispatch(Map<String, Site> byHost, HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            Site site = byHost.get(host);
            if (site == null) send(exchange, 404, "text/plain", "no such host: " + host);
            else site.handle(exchange);
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /** Answers with a whole body. */
    public static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(code, head ? -1 : body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        send(exchange, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void writeFiles(File dir, String ip, Iterable<String> hosts) throws Exception {
        dir.mkdirs();
        StringBuilder lines = new StringBuilder();
        StringBuilder san = new StringBuilder("SAN=dns:localhost,ip:" + ip);
        for (String host : hosts) {
            lines.append(ip).append(' ').append(host).append('\n');
            san.append(",dns:").append(host);
        }
        File hostsFile = new File(dir, "hosts");
        File keys = new File(dir, "sites.p12");
        File trust = new File(dir, "truststore.p12");
        String old = hostsFile.exists() ? new String(Files.readAllBytes(hostsFile.toPath()), StandardCharsets.UTF_8) : "";
        if (old.equals(lines.toString()) && keys.exists() && trust.exists()) return;
        keys.delete();
        trust.delete();
        File cert = new File(dir, "sites.crt");
        keytool("-genkeypair", "-alias", "sites", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=sites stand-in", "-ext", san.toString(), "-storetype", "PKCS12",
                "-keystore", keys.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD);
        keytool("-exportcert", "-alias", "sites", "-keystore", keys.getPath(), "-storepass", PASSWORD, "-file", cert.getPath());
        keytool("-importcert", "-noprompt", "-alias", "sites", "-file", cert.getPath(), "-storetype", "PKCS12",
                "-keystore", trust.getPath(), "-storepass", PASSWORD);
        Files.write(hostsFile.toPath(), lines.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void keytool(String... args) throws Exception {
        List<String> command = new ArrayList<>();
        command.add(new File(System.getProperty("java.home"), "bin/keytool").getPath());
        for (String a : args) command.add(a);
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
    }

    private static SSLContext sslContext(File keys) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keys)) {
            store.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        // The JDK's TLS engine sets up its named groups once per JVM, through the first EC provider
        // at that time; made here, before a test puts Robolectric's Conscrypt (which lacks some) first.
        context.createSSLEngine();
        return context;
    }

    /** Starts the sites, then runs the main class given (a desktop main of the app), or serves until stopped. */
    public static void main(String[] args) throws Exception {
        start();
        if (args.length > 0) {
            java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
            Class.forName(args[0]).getMethod("main", String[].class).invoke(null, (Object) java.util.Arrays.copyOfRange(args, 1, args.length));
            for (Thread t : Thread.getAllStackTraces().keySet()) if (!before.contains(t) && !t.isDaemon()) t.join(); // the main's own threads
            System.exit(0);
        }
        System.out.println("sites: serving " + all().size() + " sites on 127.0.0.1:443 and :80 (hosts file " + new File(directory(), "hosts") + ")");
        Thread.currentThread().join();
    }
}
