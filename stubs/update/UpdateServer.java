// Stand-in for the app's update server (http://update.example:8091/, reached through stubs/hosts):
// answers appdeal/handle?action=check_version with the version described in its data file, read
// on every request; anything else gets {"r":0}.
//   java stubs/update/UpdateServer.java [--port 8091] [--data stubs/update/version.json]
package update;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Executors;

public class UpdateServer {
    private final HttpServer http;

    private UpdateServer(int port, File data) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", exchange -> {
            String body = "{\"r\":0}";
            if (exchange.getRequestURI().getPath().equals("/appdeal/handle")
                    && "action=check_version".equals(exchange.getRequestURI().getQuery()) && data.isFile()) {
                body = "{\"r\":1,\"d\":" + new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8).trim() + "}";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        http.start();
    }

    /** Serves data (the "d" object: version, zh_url, en_url, changelog) on 127.0.0.1:port. */
    public static UpdateServer start(int port, File data) throws IOException {
        return new UpdateServer(port, data);
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = 8091;
        File data = new File("stubs/update/version.json");
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) {
                port = Integer.parseInt(args[i + 1]);
            } else if (args[i].equals("--data")) {
                data = new File(args[i + 1]);
            }
        }
        start(port, data);
        System.out.println("update server on http://127.0.0.1:" + port + "/, version from " + data);
    }
}
