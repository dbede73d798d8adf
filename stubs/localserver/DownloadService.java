/*
 * Stand-in (stubs/): a download server whose URLs carry no file name. GET or HEAD
 * /download?file=NAME answers dataDir/files/NAME and names it only in Content-Disposition;
 * a missing file answers 404.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;

final class DownloadService implements HttpHandler {
    private final LocalServer server;

    DownloadService(LocalServer server) {
        this.server = server;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String name = query == null || !query.startsWith("file=") ? "" : URLDecoder.decode(query.substring(5), "UTF-8");
        File file = new File(server.dataFile("files"), name);
        if (name.isEmpty() || name.contains("..") || !file.isFile()) {
            LocalServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String type = URLConnection.guessContentTypeFromName(name);
        byte[] body = Files.readAllBytes(file.toPath());
        exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + name + "\"");
        exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        LocalServer.send(exchange, 200, type == null ? "application/octet-stream" : type, body);
    }
}
