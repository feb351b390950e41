package zallavik.drawinganimebest;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import contentserver.ContentServer;

/**
 * Test helper: the content server stand-in on the port of the "content.server.url" setting, serving a
 * copy of stubs/server/data that a test may change (ads, settings), and a wait that runs the main
 * looper while the app's requests and background tasks finish.
 */
public final class TestServer {
    private static HttpServer server;
    private static Path data;
    private static boolean answering;

    private TestServer() {
    }

    /** Starts the server once per test run and puts the data back as shipped. */
    public static synchronized Path start() {
        try {
            Path shipped = Paths.get(System.getProperty("content.server.data", "stubs/server/data"));
            int port = URI.create(System.getProperty("content.server.url", "http://localhost:8765/")).getPort();
            if (server == null) {
                data = Files.createTempDirectory("content");
                server = ContentServer.start(port, data);
            } else if (answering) {
                server.stop(0);
                server = ContentServer.start(port, data);
            }
            answering = false;
            try (Stream<Path> files = Files.walk(shipped)) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    Path copy = data.resolve(shipped.relativize(file).toString());
                    if (Files.isDirectory(file)) {
                        Files.createDirectories(copy);
                    } else {
                        Files.copy(file, copy, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
            return data;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Answers the requests for path with handler, instead of from the data, until the next start(). */
    public static void answer(String path, HttpHandler handler) {
        server.removeContext(path);
        server.createContext(path, handler);
        answering = true;
    }

    /** Answers the requests for path with this status and body. */
    public static void answer(String path, int status, String body) {
        answer(path, ex -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
    }

    /** Rewrites one key=value line of a properties file in the served data. */
    public static void set(String file, String key, String value) {
        try {
            Path path = data.resolve(file);
            String text = Files.readString(path).replaceAll("(?m)^" + key + "=.*$", key + "=" + value);
            Files.writeString(path, text);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
