// Stands in for the operator's recharge server (voucher / payment recharge and recharge report),
// reached by the app's RechargeTask, RechargeUtil.processRecharge and RechargeReportActivity
// through the preference "recharge_url". Listens on 127.0.0.1 only.
//
// Run: java stubs/rechargeserver/RechargeServer.java [port] [data file]
// (defaults: 8086, stubs/rechargeserver/data.txt). Every POST is form-encoded:
//   CustomerID + PIN                                    -> voucher recharge, answers a result code
//   CustomerID + paymentType, Transaction_Ref, Amount, Currency -> payment recharge, answers a result code
//   CustomerID + Report=1                               -> one line "dd-MM-yyyy HH:mm:ss|text" per recharge
// Result codes (as the app maps them): 0 success, 103 invalid user, 105 insufficient parameter,
// 119 invalid information (unknown voucher), 120 payment failure (unknown payment), 123 amount
// mismatch, 124 currency mismatch, 125 duplicate request (voucher or payment already used).
// Started together with the switch stand-in, a credit also goes to the switch's account table
// (switchAccounts), so the next registration answers the new balance.
package rechargeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class RechargeServer {
    /** Account balances by customer id. */
    public final Map<String, Double> balances = new HashMap<>();
    /** Unused vouchers and paid-in payments: number or reference -> {amount, currency}. */
    private final Map<String, String[]> vouchers = new HashMap<>();
    private final Map<String, String[]> payments = new HashMap<>();
    private final Set<String> used = new HashSet<>();
    private final Map<String, List<String>> history = new HashMap<>();
    private final HttpServer server;
    /** The switch's account table, credited too when both stand-ins run together (SwitchServer::credit). */
    public java.util.function.BiConsumer<String, Double> switchAccounts;

    /** Loads the accounts, vouchers and payments of the data file and listens on 127.0.0.1:port (0 = any free port). */
    public RechargeServer(int port, Path data) throws IOException {
        for (String line : Files.readAllLines(data)) {
            String[] f = line.trim().split("\\s+");
            if (f[0].equals("account")) {
                balances.put(f[1], Double.parseDouble(f[2]));
            } else if (f[0].equals("voucher")) {
                vouchers.put(f[1], new String[]{f[2], f[3]});
            } else if (f[0].equals("payment")) {
                payments.put(f[1], new String[]{f[2], f[3]});
            } else if (f[0].equals("history")) {
                history.computeIfAbsent(f[1], k -> new ArrayList<>()).add(line.trim().split("\\s+", 3)[2]);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        String answer = form.containsKey("Report")
                ? String.join("\n", history.getOrDefault(form.get("CustomerID"), new ArrayList<>()))
                : String.valueOf(recharge(form));
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private int recharge(Map<String, String> form) {
        String customer = form.get("CustomerID");
        String pin = form.get("PIN");
        String reference = form.get("Transaction_Ref");
        if (customer == null || customer.isEmpty() || (isBlank(pin) && isBlank(reference))) {
            return 105;
        }
        if (!balances.containsKey(customer)) {
            return 103;
        }
        String key = isBlank(pin) ? "payment " + reference : "voucher " + pin;
        if (used.contains(key)) {
            return 125;
        }
        String[] credit = isBlank(pin) ? payments.get(reference) : vouchers.get(pin);
        if (credit == null) {
            return isBlank(pin) ? 120 : 119;
        }
        if (isBlank(pin)) {
            if (form.get("Amount") == null || Double.parseDouble(form.get("Amount")) != Double.parseDouble(credit[0])) {
                return 123;
            }
            if (!credit[1].equals(form.get("Currency"))) {
                return 124;
            }
        }
        used.add(key);
        double balance = balances.get(customer) + Double.parseDouble(credit[0]);
        balances.put(customer, balance);
        if (switchAccounts != null) {
            switchAccounts.accept(customer, Double.parseDouble(credit[0]));
        }
        String what = isBlank(pin) ? "Payment " + reference : "Voucher " + pin;
        history.computeIfAbsent(customer, k -> new ArrayList<>()).add(
                new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date()) + "|" + what + ": " + credit[0] + " "
                        + credit[1] + ", balance " + String.format("%.2f", balance));
        return 0;
    }

    private static boolean isBlank(String s) {
        return s == null || s.isEmpty();
    }

    public static void main(String[] args) throws IOException {
        RechargeServer server = new RechargeServer(args.length > 0 ? Integer.parseInt(args[0]) : 8086,
                Paths.get(args.length > 1 ? args[1] : "stubs/rechargeserver/data.txt"));
        System.out.println("recharge stand-in on 127.0.0.1:" + server.port());
    }
}
