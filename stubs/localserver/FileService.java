/*
 * Stand-in (stubs/): plain files (images, downloads) for LocalServer. GET or HEAD /files/NAME answers
 * dataDir/files/NAME with a Content-Type guessed from its name; a missing file answers 404.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.file.Files;

final class FileService implements HttpHandler {
    private final LocalServer server;

    FileService(LocalServer server) {
        this.server = server;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        File file = new File(server.dataFile("files"), name);
        if (name.contains("..") || !file.isFile()) {
            LocalServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        byte[] body = Files.readAllBytes(file.toPath());
        exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        LocalServer.send(exchange, 200, type == null ? "application/octet-stream" : type, body);
    }
}
