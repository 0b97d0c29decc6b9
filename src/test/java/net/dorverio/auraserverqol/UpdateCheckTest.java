/*
 * Tests the update checker against a local HTTP server that answers each request to /latest with
 * the next of the given bodies. The handler holds each answer until the release latch opens,
 * waiting at most five seconds. This lets the first test show that the answer arrives after enable
 * has returned. The second test checks versions that must not be announced and a request that
 * fails.
 */
package net.dorverio.auraserverqol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.sun.net.httpserver.HttpServer;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class UpdateCheckTest extends ServerHarness {
    private final CountDownLatch release = new CountDownLatch(1);
    private HttpServer http;
    /**
     * Written on the HTTP server's thread and read by the test, hence volatile; true when the
     * harness's plugin field was already set as the answer went out.
     */
    private volatile boolean answeredAfterEnable;

    private void serve(String... answers) throws Exception {
        Iterator<String> next = List.of(answers).iterator();
        // Port 0 lets the system pick a free port, which is then read back into the configured
        // URL.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/latest", exchange -> {
            try {
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            answeredAfterEnable = plugin != null;
            // Each request takes the next body in order; a request beyond the given answers throws
            // inside the handler.
            byte[] body = next.next().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        configure("AuraUpdateChecker.url", "http://127.0.0.1:" + http.getAddress().getPort() + "/latest");
    }

    @AfterEach
    void stopHttp() {
        if (http != null) http.stop(0);
    }

    private List<String> version(Player player) {
        // Cleared first so the returned list holds only this command's reply, as plain text.
        player.messages.clear();
        server.dispatch(player, "/auraserverqol version");
        return player.messages.stream().map(ServerHarness::plain).toList();
    }

    private long logged(String text) {
        return server.log.stream().filter(line -> line.contains(text)).count();
    }

    @Test
    void announcesANewerReleaseReadOffTheMainThread() throws Exception {
        // Compared number by number, 1.10 is newer than the running 1.0.0 because 10 exceeds 0 in
        // the second place.
        serve("1.10\n");
        enable();
        release.countDown();
        server.getScheduler().awaitAsyncTasks();
        assertTrue(answeredAfterEnable);
        assertTrue(server.log.contains("[AuraServerQoL] A new version of AuraServerQoL is available: 1.10 (running 1.0.0)."));

        Player op = joinOp("Alex", 0.5, 64, 0.5);
        Player player = join("Sam", 0.5, 64, 0.5);
        assertEquals(1, op.messages.stream().filter(m -> plain(m).equals("A new version of AuraServerQoL is available: 1.10.")).count());
        assertTrue(player.messages.stream().noneMatch(m -> plain(m).contains("new version")));
        assertEquals(List.of("AuraServerQoL version 1.0.0", "A newer release is available: 1.10"), version(op));
    }

    @Test
    void staysQuietUnlessNewerNumberByNumberAndSurvivesAFailedRequest() throws Exception {
        release.countDown();
        // With 1.0.0 running, none of these is newer: 1.0 does not pass it, and 0.9.12 loses at
        // the first number even though 12 beats 0 in the last.
        List<String> answers = List.of("1.0.0", "1.0", "0.9.12");
        serve(answers.toArray(String[]::new));
        for (String answer : answers) {
            enable();
            server.getScheduler().awaitAsyncTasks();
            Player op = joinOp(answer, 0.5, 64, 0.5);
            assertTrue(op.messages.stream().noneMatch(m -> plain(m).contains("new version")), answer);
            assertEquals(List.of("AuraServerQoL version 1.0.0"), version(op), answer);
            server.disablePlugin(plugin);
        }
        // Neither the announcement nor the failure message may appear in the log across all three
        // runs.
        assertEquals(0, logged("new version") + logged("Could not check"));

        // Port 9 is used so the request fails; the failure is logged once, and the version command
        // still lists only the running version.
        configure("AuraUpdateChecker.url", "http://127.0.0.1:9/latest");
        enable();
        server.getScheduler().awaitAsyncTasks();
        assertEquals(1, logged("Could not check for updates"));
        assertEquals(List.of("AuraServerQoL version 1.0.0"), version(joinOp("Alex", 0.5, 64, 0.5)));
    }
}
