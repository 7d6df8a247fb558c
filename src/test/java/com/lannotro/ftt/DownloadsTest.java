/*
 * Runs FTTHttpDownloadManager against a loopback HttpServer with fixed routes: a plain body, an
 * echo of method, X-Player header and body, a 404, a 302 to /table, and a handler that answers
 * after three seconds. Each download gets an id from Init, is configured, then started and polled
 * through GetState until it leaves state 1. The states seen here are 0 for an unknown id, 1
 * running, 2 done, 3 failed and 4 HTTP error.
 */
package com.lannotro.ftt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** Downloads from an HTTP server the test runs on this machine. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    private HttpServer server;
    private String base;
    private FTTHttpDownloadManager downloads;

    /**
     * The length passed to sendResponseHeaders is the UTF-8 byte count, which becomes
     * Content-Length. For an empty body that length is 0, which HttpServer treats as chunked
     * rather than as no body.
     */
    private static void answer(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Before
    public void startServerAndGame() throws IOException {
        // Port 0 lets the system pick a free port, which is read back into base. Binding to
        // loopback keeps the server off other interfaces.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/table", exchange -> answer(exchange, 200, "green baize"));
        server.createContext("/echo", exchange -> answer(exchange, 200, exchange.getRequestMethod() + " "
                + exchange.getRequestHeaders().getFirst("X-Player") + " "
                + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        server.createContext("/missing", exchange -> answer(exchange, 404, "no such\ntable"));
        server.createContext("/moved", exchange -> {
            exchange.getResponseHeaders().add("Location", "/table");
            answer(exchange, 302, "");
        });
        server.createContext("/slow", exchange -> {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException ignored) {
            }
            answer(exchange, 200, "late");
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The game starts after the server, so every test gets a fresh process and the manager
        // that process creates.
        GameHarness.start();
        downloads = (FTTHttpDownloadManager) FTTMainActivity.GetHttpDownloadManager();
    }

    @After
    public void stopServer() {
        // Stopping with no delay frees the port after each test.
        server.stop(0);
    }

    private void download(int id, String path) throws Exception {
        // StartDownload must mark the download as running before it returns, because state 1 is
        // asserted at once. The wait then runs the main looper until the state changes.
        downloads.StartDownload(id, base + path);
        assertEquals(1, downloads.GetState(id));
        GameHarness.await(() -> downloads.GetState(id) != 1);
    }

    @Test
    public void aGetDeliversTheBodyAndHeaders() throws Exception {
        int id = downloads.Init();
        download(id, "/table");

        assertEquals(2, downloads.GetState(id));
        assertEquals("green baize", new String(downloads.GetData(id), StandardCharsets.UTF_8));
        // Eleven is the byte length of green baize, both as received and as announced in
        // Content-Length.
        assertEquals(11, downloads.GetDataSize(id));
        assertEquals(11, downloads.GetExpectedDataSize(id));
        assertEquals(200, downloads.GetResponseCode(id));
        assertNotNull(downloads.GetDate(id));
        assertNull(downloads.GetError(id));
    }

    @Test
    public void postDataAndHeadersAreSent() throws Exception {
        int id = downloads.Init();
        // Setting post data makes the request a POST. The echo route returns the method, header
        // and body joined by spaces.
        downloads.SetPostData(id, "score=147");
        downloads.SetRequestProperty(id, "X-Player", "ann");
        download(id, "/echo");

        assertEquals("POST ann score=147", new String(downloads.GetData(id), StandardCharsets.UTF_8));
    }

    @Test
    public void anAnswerOtherThan200IsAnHttpErrorWithItsBody() throws Exception {
        int id = downloads.Init();
        download(id, "/missing");

        assertEquals(4, downloads.GetState(id));
        assertEquals(404, downloads.GetResponseCode(id));
        // A non-200 answer ends in state 4 with its code kept, and its body appears in the error
        // text with the line break removed.
        assertEquals("mResponseCode=404 errorString=no suchtable", downloads.GetError(id));
    }

    @Test
    public void redirectsAreFollowedOnlyWhenAsked() throws Exception {
        int id = downloads.Init();
        // Without SetFollowRedirects the 302 itself is the result. The same id is then reused for
        // a second download that follows it.
        download(id, "/moved");
        assertEquals(302, downloads.GetResponseCode(id));

        downloads.SetFollowRedirects(id, true);
        download(id, "/moved");
        assertEquals("green baize", new String(downloads.GetData(id), StandardCharsets.UTF_8));
    }

    @Test
    public void aDownloadPastItsTimeoutFails() throws Exception {
        int id = downloads.Init();
        // The handler sleeps three seconds before answering. Either of two error messages is
        // accepted, depending on where the failure is detected.
        downloads.SetTimeout(id, 1);
        download(id, "/slow");

        assertEquals(3, downloads.GetState(id));
        assertTrue(downloads.GetError(id), downloads.GetError(id).equals("Thread Timeout")
                || downloads.GetError(id).startsWith("Download Thread Exception:"));
    }

    @Test
    public void anUnknownIdHasNothing() {
        // An id never returned by Init reads as state 0, with no data, size 0 and no error.
        assertEquals(0, downloads.GetState(99));
        assertNull(downloads.GetData(99));
        assertEquals(0, downloads.GetDataSize(99));
        assertNull(downloads.GetError(99));
    }
}
