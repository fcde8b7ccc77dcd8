/*
 * Exercises Downloader's JSON request and file download calls against a JDK HttpServer on a free
 * loopback port. The handlers record what they received (request body, token header, number of
 * file fetches) in fields that the test thread reads after a callback completes a
 * CompletableFuture; volatile and AtomicInteger make the server thread's writes visible there. A
 * fresh server is started before each test and stopped after it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DownloaderTest {

    private HttpServer server;
    private String base;
    private final AtomicInteger fileHits = new AtomicInteger();
    private volatile String lastBody;
    private volatile String lastToken;

    @Before
    public void start() throws Exception {
        // Port 0 lets the OS choose a free port, so base is built from the port the started server
        // actually reports.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/ok", ex -> {
            lastBody = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            lastToken = ex.getRequestHeaders().getFirst("token");
            // The reply is the whole envelope (status, msg, data), and onSuccess receives it all,
            // which is why the test reads data.n from it.
            send(ex, 200, "{\"status\":0,\"msg\":\"ok\",\"data\":{\"n\":7}}".getBytes());
        });
        // An HTTP 500 carrying a JSON body, so the failure callback can be checked for both the
        // HTTP code and the parsed body.
        server.createContext("/api/broken", ex -> send(ex, 500, "{\"status\":100003,\"msg\":\"down\"}".getBytes()));
        server.createContext("/file.bin", ex -> {
            fileHits.incrementAndGet();
            // A fixed 200,000-byte body; fileHits counts how often the file is fetched.
            send(ex, 200, new byte[200_000]);
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static void send(com.sun.net.httpserver.HttpExchange ex, int code, byte[] body) throws java.io.IOException {
        // A positive length makes the server send a fixed Content-Length instead of chunked
        // encoding.
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void postSendsJsonAndHeadersAndHandsBackTheEnvelope() throws Exception {
        CompletableFuture<JSONObject> got = new CompletableFuture<>();
        // The map of headers is sent as HTTP headers and the parameter map as a JSON body. Only
        // onSuccess is overridden, so a failure leaves the future incomplete and get times out
        // after 10 s.
        Downloader.post(base + "/api/ok", Map.of("token", "t1"), Map.of("channelId", 3), new JsonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                got.complete(data);
            }
        });
        JSONObject env = got.get(10, TimeUnit.SECONDS);
        assertEquals(7, env.getJSONObject("data").getIntValue("n"));
        assertEquals(3, JSON.parseObject(lastBody).getIntValue("channelId"));
        assertEquals("t1", lastToken);
    }

    @Test
    public void httpErrorReachesOnFailedWithCodeAndBody() throws Exception {
        CompletableFuture<String> got = new CompletableFuture<>();
        Downloader.request(base + "/api/broken", null, null, new JsonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                got.complete("success");
            }

            @Override
            public void onFailed(int status, String msg, JSONObject jo) {
                // status is the HTTP code and jo the parsed body, which gives the expected string
                // 500:100003.
                got.complete(status + ":" + jo.getIntValue("status"));
            }
        });
        assertEquals("500:100003", got.get(10, TimeUnit.SECONDS));
    }

    @Test
    public void downloadReportsProgressAndKeepsAWholeFile() throws Exception {
        // The sub folder does not exist yet, so the download must create the parent directories
        // itself.
        File dest = new File(Files.createTempDirectory("dl").toFile(), "sub/f.bin");
        List<Long> progress = new ArrayList<>();
        CompletableFuture<File> got = new CompletableFuture<>();
        DownloadCallback<File> cb = new DownloadCallback<File>() {
            @Override
            public void onProgress(long done, long total) {
                // Progress is stored as a whole percentage; at the end done and total are both
                // 200000, which gives 100.
                progress.add(done * 100 / total);
            }

            @Override
            public void onSuccess(File file) {
                got.complete(file);
            }

            @Override
            public void onError(int code, String msg, File file) {
                got.completeExceptionally(new AssertionError(msg));
            }
        };
        Downloader.download(base + "/file.bin", dest, true, false, cb);
        assertEquals(200_000, got.get(10, TimeUnit.SECONDS).length());
        assertEquals(Long.valueOf(100), progress.get(progress.size() - 1));
        // No .part file is left next to the result after a successful download.
        assertFalse(new File(dest.getPath() + ".part").exists());

        CompletableFuture<File> again = new CompletableFuture<>();
        // With the third argument false and the file already on disk, the existing file is handed
        // back without a second request, so fileHits stays at 1.
        Downloader.download(base + "/file.bin", dest, false, false, again::complete);
        assertTrue(again.get(10, TimeUnit.SECONDS).isFile());
        assertEquals(1, fileHits.get());
    }
}
