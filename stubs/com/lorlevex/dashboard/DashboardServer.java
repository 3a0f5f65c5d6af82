// Stand-in for the dashboard server, which can't be had here: a loopback HTTP server that accepts
// the plugin's event POSTs at /hits, answers 200, keeps each JSON body with its Accept and
// Content-Type headers, and prints it.
package com.lorlevex.dashboard;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class DashboardServer {

    private final HttpServer server;
    private final BlockingQueue<Hit> hits = new LinkedBlockingQueue<Hit>();

    /** One event POST as it arrived. */
    public static class Hit {
        public final String accept;
        public final String contentType;
        public final String body;

        Hit(String accept, String contentType, String body) {
            this.accept = accept;
            this.contentType = contentType;
            this.body = body;
        }
    }

    /** Starts on a free loopback port. */
    public DashboardServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/hits", exchange -> {
            String body;
            try (InputStream in = exchange.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            System.out.println("dashboard received: " + body);
            hits.add(new Hit(exchange.getRequestHeaders().getFirst("Accept"),
                    exchange.getRequestHeaders().getFirst("Content-Type"), body));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }

    /** The URL that Config.URL_EVENT takes to post here. */
    public String getEventUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/hits";
    }

    /** The next event received, waiting up to the given seconds; null when none came. */
    public Hit nextHit(long seconds) throws InterruptedException {
        return hits.poll(seconds, TimeUnit.SECONDS);
    }

    public void stop() {
        server.stop(0);
    }
}
