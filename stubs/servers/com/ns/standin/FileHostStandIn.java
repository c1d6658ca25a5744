// Stand-in for a host that serves files: the daily status feed host (status-feed.example, the feed
// file and the media it names) and Facebook's video host (video.xx.fbcdn.net, the videos the page
// hands to the FBDownloader bridge). A GET of https://<host>/<path> answers the file <folder>/<path>
// of the folder it was given, with a content type from the file name, or 404; the query is ignored.
package com.ns.standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.file.Files;

public final class FileHostStandIn {

    private FileHostStandIn() {
    }

    /** Serves host from folder from now on. */
    public static void serve(String host, File folder) throws IOException {
        File root = folder.getCanonicalFile();
        StandInServer.register(host, exchange -> answer(exchange, root));
    }

    /** Serves host from the folder the system property names, when it is set. */
    public static void serveFromProperty(String property, String host) throws IOException {
        String folder = System.getProperty(property, "");
        if (!folder.isEmpty()) {
            serve(host, new File(folder));
            System.out.println("serving " + host + " from " + folder);
        }
    }

    private static void answer(HttpExchange exchange, File root) throws IOException {
        File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
        if (!file.isFile() || !file.getPath().startsWith(root.getPath() + File.separator)) {
            StandInServer.send(exchange, 404, "text/plain", ("no file " + exchange.getRequestURI().getPath()).getBytes("UTF-8"));
            return;
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        if (type == null) {
            type = file.getName().endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
        }
        StandInServer.send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }
}
