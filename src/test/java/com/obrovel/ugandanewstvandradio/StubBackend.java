package com.obrovel.ugandanewstvandradio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * A test rule: runs stubs/Backend.java on a free loopback port with tables that the test writes,
 * and points MainActivity's URL fields at that port (refused until start is called).
 */
class StubBackend extends ExternalResource {

    Path data;
    int port;
    final List<String> requests = new CopyOnWriteArrayList<>();
    private Process process;

    @Override
    protected void before() throws IOException {
        data = Files.createTempDirectory("backend");
        Files.createDirectories(data.resolve("img"));
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        MainActivity.URL = "http://localhost:" + port + "/";
        MainActivity.URL_IMG = MainActivity.URL + "img/";
        MainActivity.URL_BREAKING_NEWS = MainActivity.URL + "get_breaking_news.php";
        MainActivity.URL_BREAKING_NEWS_ALL = MainActivity.URL + "get_breaking_news_all.php";
    }

    /** Writes a table: each row's fields joined by tabs. */
    StubBackend table(String name, String... rows) throws IOException {
        Files.write(data.resolve(name + ".tsv"), Arrays.asList(rows), StandardCharsets.UTF_8);
        return this;
    }

    void start() throws IOException {
        process = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "stubs/Backend.java", data.toString(), String.valueOf(port)).redirectErrorStream(true).start();
        BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        String line = output.readLine();
        assertTrue("backend did not start: " + line, line != null && line.contains("listening"));
        Thread reader = new Thread(() -> {
            try {
                for (String request; (request = output.readLine()) != null; ) {
                    requests.add(request);
                }
            } catch (IOException ignored) {
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    void stop() throws InterruptedException {
        process.destroy();
        process.waitFor();
    }

    @Override
    protected void after() {
        if (process != null) {
            process.destroy();
        }
    }

    /** Runs the main looper, where Volley and the image loader deliver, until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
