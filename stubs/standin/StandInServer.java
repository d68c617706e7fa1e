/*
 * Stand-in server (not part of the app): answers, on 127.0.0.1:80, for the hosts the code names
 * (stubs/hosts maps them here). Routes by Host header to one handler per host; each handler
 * computes its answers from the request and the data files beside it in stubs/standin/.
 * Tests and the start command run it in-process: start(), then stop().
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class StandInServer {

    /** Folder of the data files, relative to the project root (the working folder of builds). */
    public static final File DATA = new File("stubs/standin");

    private final HttpServer server;
    private final Map<String, HttpHandler> hosts = new HashMap<String, HttpHandler>();

    private StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        hosts.put("wthrcdn.etouch.cn", new WeatherApiHandler());
        hosts.put("api.example", new UpdateHandler());
        hosts.put("feed.skydata.example", new SkyFeedHandler());
        hosts.put("data.provider.example", new SkyDataHandler());
        hosts.put("api.skydata.example", new SkyApiHandler());
        hosts.put("msg.push-service.example", new PushMsgHandler());
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String host = exchange.getRequestHeaders().getFirst("Host");
                HttpHandler handler = host == null ? null : hosts.get(host.replaceFirst(":\\d+$", ""));
                try {
                    if (handler == null) {
                        send(exchange, 404, "text/plain", new byte[0]);
                    } else {
                        handler.handle(exchange);
                    }
                } catch (RuntimeException e) {
                    send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                }
            }
        });
    }

    public static StandInServer start() throws IOException {
        StandInServer s = new StandInServer(80);
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
    }

    /** The handler serving one host, for tests that look at what it was sent. */
    public HttpHandler host(String name) {
        return hosts.get(name);
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static String data(String name) throws IOException {
        return new String(Files.readAllBytes(new File(DATA, name).toPath()), StandardCharsets.UTF_8);
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
