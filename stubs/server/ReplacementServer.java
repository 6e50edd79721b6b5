// Stands in for the apps' server, which can't be had: a small HTTP server on localhost that
// answers the GroupJump and Jumpsite apps from an in-memory store seeded by seed.json.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * The replacement server. Point the apps at it with the system property groupjump.api.url set to
 * getBaseUrl(). Requests are answered one at a time.
 */
public final class ReplacementServer {

    /** A mail the server would have sent (new passwords, invitations); kept in the outbox. */
    public static final class Mail {
        public final String to;
        public final String subject;
        public final String body;

        Mail(String to, String subject, String body) {
            this.to = to;
            this.subject = subject;
            this.body = body;
        }
    }

    private final HttpServer http;
    private Store store;

    private ReplacementServer(HttpServer http) {
        this.http = http;
        this.store = Store.load();
    }

    /** Starts the server on localhost; port 0 takes a free port. */
    public static ReplacementServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
            ReplacementServer server = new ReplacementServer(http);
            http.createContext("/", server::handle);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://localhost:" + getPort();
    }

    /** Back to the seed: the data of seed.json, no tokens, no uploads, an empty outbox. */
    public synchronized void reset() {
        store = Store.load();
    }

    /** The mails sent so far, oldest first. */
    public synchronized List<Mail> getOutbox() {
        return new ArrayList<>(store.outbox);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Http.Response response;
        try {
            response = new Api(store, getBaseUrl()).handle(Http.read(exchange));
        } catch (Http.ApiError e) {
            response = Http.Response.json(e.status, e.body());
        } catch (RuntimeException e) {
            e.printStackTrace();
            response = Http.Response.json(500, new Http.ApiError(500, "Server error: " + e).body());
        }
        Http.write(exchange, response);
    }
}
