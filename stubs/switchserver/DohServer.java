// Stands in for the DNS-over-HTTPS resolver (JSON API: GET ?name=<name>&type=TXT) through which the
// app's SecureDnsThread finds its operator's switch (SwitchServer). The app reaches it through the
// "MobileDialer" preference "doh_url" (http://127.0.0.1:<port>/resolve?name=). Listens on 127.0.0.1 only.
//
// Run: java stubs/switchserver/DohServer.java [port] [switch port] [operator codes, comma-separated] [server list] [settings file]
// (defaults: 8053, 5060, 4711). TXT answers, in the form the app's parseTxtRecords reads:
//   prov.subdomain.list.<domain>, silver.prov.subdomain.list.<domain> -> the directory's host names,
//       ';'-separated (here the one host ".switch", which the app joins onto the operator code);
//   <operator code>.switch.<domain> -> "SWITCH_IP=<switch address>;SWITCH_PORT=<switch port>;RATE=1", plain
//       (the app's payload scrambling is not in its source), for the operator codes it serves;
//   stun.list.<domain> -> the directory servers "host:port;..." (4th argument, e.g. 127.0.0.1:<directory port>);
//   any other name -> no answer (Status 3, NXDOMAIN).
// The operator's further settings (SMS, IM, extensions, jitter buffer, signalling fields...) come from the
// data file [settings file] (default stubs/switchserver/operators.txt, beside this file; see load()).
package switchserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

public final class DohServer {
    static final String HOST = ".switch";
    /** The server-list lookup name (the app's setting "server_list_name", this its default), answered with serverList. */
    static final String LIST = "stun.list";
    /** The directory servers, "host:port;..." (SwitchServer.listenDirectory), or null for no answer. */
    public volatile String serverList;
    final HttpServer server;
    final InetSocketAddress switchAddress;
    final Set<String> operators = new HashSet<>();
    /** Further config fields by operator code, e.g. "signalingExtension=110" (the switch over TCP). */
    public final java.util.Map<String, String> extra = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * Answers for the switch listening on switchPort of the loopback address (where SwitchServer listens),
     * for operator codes "code" (SIP over UDP) or "code:extension" (the signalling extension to use).
     */
    public DohServer(int port, int switchPort, String... operators) throws IOException {
        this.switchAddress = new InetSocketAddress(InetAddress.getLoopbackAddress(), switchPort);
        for (String op : operators) {
            String[] f = op.split(":");
            this.operators.add(f[0]);
            if (f.length > 1) {
                extra.put(f[0], "signalingExtension=" + f[1]);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/resolve", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The base URL the app's "doh_url" setting takes. */
    public String url() {
        return "http://127.0.0.1:" + port() + "/resolve?name=";
    }

    /**
     * Reads the operator settings file: lines "<operator code> <field>=<value>;..." (StunInfo's field names),
     * added to that code's answer; '#' starts a comment line. Returns this.
     */
    public DohServer load(String file) throws IOException {
        for (String line : java.nio.file.Files.readAllLines(java.nio.file.Paths.get(file))) {
            String[] f = line.trim().split("\\s+", 2);
            if (f.length == 2 && !f[0].startsWith("#")) {
                extra.merge(f[0], f[1], (a, b) -> a + ";" + b);
            }
        }
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The TXT data for name, or null when there is none. */
    String txt(String name) {
        if (serverList != null && name.startsWith(LIST + ".")) {
            return serverList;
        }
        if (name.startsWith("prov.subdomain.list.") || name.startsWith("silver.prov.subdomain.list.")) {
            return HOST;
        }
        int i = name.indexOf(HOST + ".");
        if (i > 0 && (operators.contains(name.substring(0, i)) || extra.containsKey(name.substring(0, i)))) {
            String more = extra.get(name.substring(0, i));
            return "SWITCH_IP=" + switchAddress.getAddress().getHostAddress() + ";SWITCH_PORT=" + switchAddress.getPort() + ";RATE=1"
                    + (more == null ? "" : ";" + more);
        }
        return null;
    }

    void handle(HttpExchange exchange) throws IOException {
        String name = "";
        String type = "";
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : (query == null ? "" : query).split("&")) {
            String[] f = pair.split("=", 2);
            if (f.length == 2 && f[0].equals("name")) {
                name = URLDecoder.decode(f[1], StandardCharsets.UTF_8);
            } else if (f.length == 2 && f[0].equals("type")) {
                type = f[1];
            }
        }
        String data = type.equalsIgnoreCase("TXT") ? txt(name) : null;
        String question = "{\"name\": \"" + name + ".\", \"type\": 16}";
        String body = "{\"Status\": " + (data == null ? 3 : 0) + ", \"Question\": [" + question + "]"
                + (data == null ? "" : ", \"Answer\": [{\"name\": \"" + name + ".\", \"type\": 16, \"TTL\": 300, \"data\": \"\\\"" + data + "\\\"\"}]")
                + "}\n";
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    public static void main(String[] args) throws Exception {
        DohServer s = new DohServer(args.length > 0 ? Integer.parseInt(args[0]) : 8053,
                args.length > 1 ? Integer.parseInt(args[1]) : 5060, (args.length > 2 ? args[2] : "4711").split(","));
        s.serverList = args.length > 3 ? args[3] : null;
        s.load(args.length > 4 ? args[4] : "stubs/switchserver/operators.txt");
        System.out.println("DNS-over-HTTPS stand-in on 127.0.0.1:" + s.port() + ", doh_url " + s.url());
    }
}
