/*
 * Supplies a fresh HTTP server per test on the loopback address, plus static helpers that play the
 * host: open builds and starts a screen, runStartedService runs the load that screen queued, and
 * waitFor polls while background work finishes. A request path is answered from a body set with
 * put if there is one, otherwise from the matching file under stubs/feeds, gzipped when put asked
 * for it. Tests call open first, then runStartedService, then waitFor on the list.
 */
package com.mivorio.dev335074.app379241;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPOutputStream;

/** Test rule: serves stubs/feeds on localhost:8000, where the screens' feed URLs point, or a body a test sets. */
final class FeedServer extends ExternalResource {
    /**
     * Created in before and stopped in after, so each test gets its own server on the same port.
     */
    private HttpServer server;
    /**
     * Bodies set by tests, keyed by request path such as "/rss.xml"; a later put on the same path
     * replaces the earlier body.
     */
    private final Map<String, byte[]> bodies = new HashMap<>();
    /**
     * Whether the body for a path is sent gzip-compressed; paths never put default to plain.
     */
    private final Map<String, Boolean> gzipped = new HashMap<>();

    @Override
    protected void before() throws IOException {
        // Bound to port 8000 on loopback; a second server on that port cannot bind until after has
        // stopped this one.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8000), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The request path is appended to stubs/feeds, so "/rss58180.xml" reads
            // stubs/feeds/rss58180.xml relative to the working directory.
            byte[] body = bodies.containsKey(path) ? bodies.get(path) : Files.readAllBytes(Paths.get("stubs/feeds" + path));
            if (gzipped.getOrDefault(path, false)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
                    gzip.write(body);
                }
                // Read after the try block because closing the gzip stream is what writes its
                // trailer into the buffer.
                body = out.toByteArray();
                exchange.getResponseHeaders().add("Content-Encoding", "gzip");
            }
            // The declared length is that of the bytes actually sent, the compressed size when
            // gzipped.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    void put(String path, String body, boolean gzip) {
        // Encoded with the platform default charset.
        bodies.put(path, body.getBytes());
        gzipped.put(path, gzip);
    }

    @Override
    protected void after() {
        // Stops without waiting for open exchanges, freeing the port for the next test.
        server.stop(0);
    }

    /** Does the host's part: runs the service that the app last started, as the system would. */
    static RssService runStartedService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        RssService service = Robolectric.buildService(RssService.class, intent).create().get();
        service.onHandleIntent(intent);
        // Idling runs what the service posted to the main thread, such as toasts and the end of
        // the load, before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    /** Idles the main looper until the condition holds, while loaders work on their own threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 500 times with 10 ms sleeps, about five seconds, and returns without error
        // if the condition never holds.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen, ActivityIntents.createIntent(
                RuntimeEnvironment.getApplication(), screen)).setup().get();
    }
}
