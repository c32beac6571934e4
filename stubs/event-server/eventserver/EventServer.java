/*
 * Replacement for the SDK's event server, which can't be had here: it receives what EventQueue
 * sends (events as JSON posts, trackings as GETs of their URLs) and prints each request.
 *
 * Run: java stubs/event-server/eventserver/EventServer.java [port]   (default port 8765)
 * then point the SDK at it: EventQueue.getInstance().setServerUrl("http://127.0.0.1:8765/event")
 */
package eventserver;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class EventServer {

    private final HttpServer server;
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();

    /** Listens on the loopback address; port 0 takes a free port. */
    public EventServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            String request = exchange.getRequestMethod() + " " + exchange.getRequestURI()
                    + (body.size() > 0 ? " " + body.toString(StandardCharsets.UTF_8.name()) : "");
            System.out.println(request);
            received.add(request);
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The next request received, as "METHOD URI [BODY]", or null after the timeout. */
    public String take(long timeoutMillis) throws InterruptedException {
        return received.poll(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        EventServer eventServer = new EventServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("event server listening on http://127.0.0.1:" + eventServer.getPort() + "/");
    }
}
