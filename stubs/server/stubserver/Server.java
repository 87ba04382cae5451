// Stand-in for the app's server, for local runs and tests: it serves, on loopback, every /api/ path
// the app calls, from the data in stubs/server/data.json held in memory. Not the real server.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The HTTP side: listens on 127.0.0.1, port from the system property {@code server.port} (3045),
 * data from {@code server.data} (stubs/server/data.json). Requests may arrive in the absolute form
 * a proxy gets (http://203.0.113.10:3045/api/...); only the path counts, so every host the app
 * names lands here. Errors are {"error":{"statusCode":..,"message":..}} with that HTTP status.
 */
public final class Server {

    /**
     * port() falls back to this when server.port is unset or not an integer, because that is what
     * Integer.getInteger does.
     */
    public static final int DEFAULT_PORT = 3045;
    /**
     * Relative to the working directory, and read once by start through Store.load.
     */
    public static final String DEFAULT_DATA = "stubs/server/data.json";

    /**
     * Null until start finishes and again after stop; both run under the class lock, so a non-null
     * value marks this JVM's instance as running.
     */
    private static HttpServer http;
    /**
     * Volatile because handler threads read it without the class lock; each request takes one
     * snapshot of it and locks that Store for the whole route, so requests touch the data one at a
     * time.
     */
    private static volatile Store store;

    /**
     * Each pattern is tested with matches() against the path after /api/, so it must cover all of
     * it; [^/]+ keeps the id to one segment, e.g. userBills/pdf/B7.pdf captures B7, while
     * userBills/pdf/a/b.pdf matches nothing.
     */
    private static final Pattern CUSTOMER = Pattern.compile("customerData/([^/]+)");
    private static final Pattern PDF = Pattern.compile("userBills/pdf/([^/]+)\\.pdf");
    private static final Pattern LOGO = Pattern.compile("projects/([^/]+)/logo\\.png");

    private Server() {
    }

    /**
     * Standalone use: the thread joins itself, which never returns, and that keeps the JVM up; the
     * handler threads are daemons and would not.
     */
    public static void main(String[] args) throws IOException, InterruptedException {
        start(port(), Path.of(System.getProperty("server.data", DEFAULT_DATA)));
        System.out.println("Server stand-in listening on http://127.0.0.1:" + port() + "/api/");
        Thread.currentThread().join();
    }

    public static int port() {
        return Integer.getInteger("server.port", DEFAULT_PORT);
    }

    /**
     * Starts the server unless it already runs in this JVM or something already answers on the
     * port (another instance); returns once the port answers.
     */
    public static synchronized void ensureRunning() throws IOException {
        // Any process that accepts a loopback connect on the port within 500 ms counts as the
        // server, whatever it is.
        if (http != null || answers(port())) {
            return;
        }
        // A BindException means the port was taken between the check and the bind, and it is
        // swallowed; other IOExceptions, such as a data file that fails to load, reach the caller.
        try {
            start(port(), Path.of(System.getProperty("server.data", DEFAULT_DATA)));
        } catch (BindException e) {
            // another process took the port meanwhile: it is the server then
        }
    }

    public static synchronized void start(int port, Path data) throws IOException {
        // A second call in the same JVM is ignored, even with another port or data path.
        if (http != null) {
            return;
        }
        // Loaded before binding, so a failing load leaves no socket bound and http still null.
        Store loaded = Store.load(data);
        // A backlog of 0 lets the system choose the queue length.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // Daemon threads let a test JVM exit without calling stop; the pool grows a thread per
        // concurrent request, although the Store lock still routes them one at a time.
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        // One context for every path; handle rejects anything outside /api/ with 404.
        server.createContext("/", Server::handle);
        // Set before the server starts listening, so the first request cannot see a null store
        // from a fresh start.
        store = loaded;
        server.start();
        // Assigned last, so if create or start throws, http stays null and a later call tries
        // again.
        http = server;
    }

    public static synchronized void stop() {
        if (http != null) {
            // stop(0) does not wait for exchanges in progress; a request that reads store after
            // the next line gets 503.
            http.stop(0);
            http = null;
            store = null;
        }
    }

    /**
     * For tests in the same JVM: the OTP last sent to that mobile and not yet used, or null. It is
     * what the SMS would carry; the server also prints it.
     */
    public static synchronized String pendingOtp(String mobile) {
        // Null before start and after stop.
        if (store == null) {
            return null;
        }
        // Locks the same Store object the handlers lock, so this read cannot interleave with a
        // request that is changing the OTPs.
        synchronized (store) {
            return store.pendingOtp(mobile);
        }
    }

    /**
     * A refused or timed-out connect, or any other IOException, gives false.
     */
    private static boolean answers(int port) {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Runs on a pool thread for each request and turns an ApiError or any other RuntimeException
     * from parsing or routing into an error reply; an IOException while reading the body is not
     * caught here.
     */
    private static void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String path = ex.getRequestURI().getPath();
            if (path == null || !path.startsWith("/api/")) {
                throw new Store.ApiError(404, "Not found: " + path);
            }
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // A missing or blank body becomes an empty object, so routes see absent fields rather
            // than a null body.
            JsonObject body = new JsonObject();
            if (!text.isBlank()) {
                JsonElement parsed;
                try {
                    parsed = JsonParser.parseString(text);
                } catch (RuntimeException e) {
                    throw new Store.ApiError(400, "Body is not JSON");
                }
                // Valid JSON that is not an object, such as an array, is also refused, since the
                // routes read named fields from it.
                if (!parsed.isJsonObject()) {
                    throw new Store.ApiError(400, "Body must be a JSON object");
                }
                body = parsed.getAsJsonObject();
            }
            // One read of the volatile field, so the null check and the lock below use the same
            // Store even if stop runs meanwhile.
            Store s = store;
            if (s == null) {
                throw new Store.ApiError(503, "Server is stopping");
            }
            synchronized (s) {
                // substring(5) drops the leading /api/, e.g. /api/tariffData becomes tariffData as
                // the keys in route expect; the method is upper-cased so that a lower-case verb
                // still matches.
                reply = route(s, ex.getRequestMethod().toUpperCase(), path.substring(5), query, body);
            }
        } catch (Store.ApiError e) {
            // An ApiError keeps its own status, e.g. 400 for a bad body.
            reply = Reply.error(e.status, e.getMessage());
        } catch (RuntimeException e) {
            // Any other runtime failure, including a malformed %-escape in the query, becomes 500,
            // with the exception's toString as the message.
            reply = Reply.error(500, String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        // -1 tells HttpServer there is no body, whereas 0 would mean chunked output of unknown
        // length; otherwise the exact byte count is sent.
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
        ex.close();
    }

    private static Reply route(Store s, String method, String p, Map<String, String> q, JsonObject body) {
        // Fixed routes need an exact "METHOD path" match, so a trailing slash or another letter
        // case in the path falls through to the patterns and then to 404.
        switch (method + " " + p) {
            case "POST customerData/getotp": return Reply.json(s.sendOtp(body));
            case "POST customerData/validateOtp": return Reply.json(s.validateOtp(body));
            case "GET customerData/getCustomerData": return Reply.json(s.customer(q.get("customerId")));
            case "POST userMeterData/getMeterdata": return Reply.json(s.meterSums(body));
            case "POST userMeterData/getMeterDataMonth": return Reply.json(s.daysOfMonth(body));
            case "POST userMeterData/getMeterDataYear": return Reply.json(s.monthsOfYear(body));
            case "POST userMeterData/getMeterDataAllYear": return Reply.json(s.years(body));
            case "POST userMeterData/getMeterDataCustomDate": return Reply.json(s.customRange(body));
            // The key is the decoded parameter name exactly as written, brackets included.
            case "GET tariffData": return Reply.json(s.tariffs(q.get("filter[where][projectId]")));
            case "GET tariffData/getTariffData":
            case "POST tariffData/getTariffData":
                // A projectId in the query wins whenever the key is present, even with an empty
                // value; otherwise the body's field is used.
                return Reply.json(s.tariffs(q.containsKey("projectId") ? q.get("projectId") : Store.str(body, "projectId")));
            case "GET paymentCharges": return Reply.json(s.paymentCharges(q.get("filter[where][projectId]")));
            case "GET userBills/getMyBills": return Reply.json(s.bills(q.get("block"), q.get("flatno")));
            case "GET userBills/getPendingBills": return Reply.json(s.pendingBills(q.get("block"), q.get("flatno")));
            case "POST userBills/peyBill": return Reply.json(s.payBill(body, false));
            // The Beta route calls the same Store method and differs only in the flag; each case
            // key must equal the requested path letter for letter.
            case "POST userBills/peyBillBeta": return Reply.json(s.payBill(body, true));
            case "GET meterdata/rechargeWallet1": return Reply.json(s.recharge(q, false));
            case "GET meterdata/rechargeWallet1Beta": return Reply.json(s.recharge(q, true));
            case "GET userPayments/getPayments": return Reply.json(s.payments(q.get("customerId")));
            case "POST notifications/getNotifications": return Reply.json(s.notifications(Store.str(body, "Id")));
            case "POST notifications/deleteNotifications": return Reply.json(s.deleteNotifications(Store.str(body, "CustomerId")));
            default:
        }
        Matcher m;
        // The assignment in the condition runs only when the method matches, so m is the matcher
        // whose group is read.
        if (method.equals("PATCH") && (m = CUSTOMER.matcher(p)).matches()) {
            return Reply.json(s.updateCustomer(m.group(1), body));
        }
        if (method.equals("GET") && (m = PDF.matcher(p)).matches()) {
            return new Reply(200, "application/pdf", s.billPdf(m.group(1)));
        }
        if (method.equals("GET") && (m = LOGO.matcher(p)).matches()) {
            return new Reply(200, "image/png", s.logo(m.group(1)));
        }
        // Reached when neither a fixed route nor a pattern matched, e.g. a DELETE.
        throw new Store.ApiError(404, "Not found: " + method + " /api/" + p);
    }

    /**
     * Splits on & and on the first =, so a=b=c gives a mapped to b=c and a bare flag gives an
     * empty value; keys and values are URL-decoded, with + turned into a space, and a repeated key
     * keeps its last value.
     */
    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    /**
     * Status, content type and bytes of one response; handle writes exactly one Reply per request.
     */
    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(JsonElement e) {
            return new Reply(200, "application/json; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
        }

        /**
         * e.g. error(404, "Not found: x") yields {"error":{"statusCode":404,"message":"Not found:
         * x"}} with HTTP status 404.
         */
        static Reply error(int status, String message) {
            JsonObject inner = new JsonObject();
            inner.addProperty("statusCode", status);
            inner.addProperty("message", message);
            JsonObject o = new JsonObject();
            o.add("error", inner);
            return new Reply(status, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
        }
    }
}
