// Stand-in for the shop's server (not the real shop): a plain JDK HTTP server on this machine that
// answers the app-version call (POST index.php?act=index&op=app_version_info) from the version and
// download URL it is started with.
package shop;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class ShopStandIn {

    public static HttpServer start(int port, String version, String url) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/index.php", exchange -> {
            boolean versionCall = "POST".equals(exchange.getRequestMethod())
                    && "act=index&op=app_version_info".equals(exchange.getRequestURI().getQuery());
            byte[] body = versionCall
                    ? ("{\"version\":\"" + version + "\",\"url\":\"" + url + "\"}").getBytes(StandardCharsets.UTF_8)
                    : new byte[0];
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(versionCall ? 200 : 404, body.length > 0 ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }
}
