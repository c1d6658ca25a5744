// Stand-in for a plain file host (for example the image address a push message carries): serves the
// files of a folder under their names at https://HOST/NAME, and 404 for what the folder lacks.
package com.ns.standin;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.file.Files;

public final class FolderStandIn {

    private FolderStandIn() {
    }

    public static void start(String host, File dir) throws IOException {
        StandInServer.register(host, exchange -> {
            File file = new File(dir, exchange.getRequestURI().getPath());
            if (file.isFile()) {
                String type = URLConnection.guessContentTypeFromName(file.getName());
                StandInServer.send(exchange, 200, type == null ? "application/octet-stream" : type,
                        Files.readAllBytes(file.toPath()));
            } else {
                StandInServer.send(exchange, 404, "text/plain", new byte[0]);
            }
        });
    }
}
