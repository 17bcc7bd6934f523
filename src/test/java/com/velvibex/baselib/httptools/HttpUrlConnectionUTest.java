/*
 * Tests HttpUrlConnectionU against a JDK HttpServer on a free loopback port. The server's single
 * handler records the method, raw query, x-amz-acl header and body into seen. It answers 404 "no
 * such thing" for /missing and 200 "done" for any other path. Recorder turns each callback into
 * one string and releases a latch, so the test thread waits for the call made on the worker
 * thread. The tests cover query encoding with error reporting, and a file upload with its method,
 * header, body and progress.
 */
package com.velvibex.baselib.httptools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class HttpUrlConnectionUTest {
    private HttpServer server;
    private String base;
    /**
     * Synchronized because the server's handler thread writes to it and the test thread reads it.
     */
    private final Map<String, Object> seen = Collections.synchronizedMap(new HashMap<>());

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when base is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            seen.put("method", exchange.getRequestMethod());
            seen.put("query", exchange.getRequestURI().getRawQuery());
            seen.put("acl", exchange.getRequestHeaders().getFirst("x-amz-acl"));
            // The whole body is read before replying, so an upload's bytes can be compared
            // exactly.
            seen.put("body", exchange.getRequestBody().readAllBytes());
            boolean missing = exchange.getRequestURI().getPath().equals("/missing");
            byte[] answer = (missing ? "no such thing" : "done").getBytes(StandardCharsets.UTF_8);
            // Passing the length gives the reply a fixed content length.
            exchange.sendResponseHeaders(missing ? 404 : 200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server at once, so each test gets its own server.
        server.stop(0);
    }

    @Test
    public void getAddsEncodedParamsAfterTheUrlsQueryAndReportsHttpErrors() throws Exception {
        Recorder ok = new Recorder();
        HttpUrlConnectionU.get(base + "upload/amazonS3?file_name=a.png", null,
                Collections.singletonMap("token", "a b&c"), ok);
        ok.await();
        assertEquals("GET", seen.get("method"));
        // Params are appended to the existing query with & and form-encoded; for example, "a b&c"
        // becomes "a+b%26c".
        assertEquals("file_name=a.png&token=a+b%26c", seen.get("query"));
        assertEquals("response done", ok.result);
        // The callback must run on a thread other than the test thread.
        assertTrue(ok.onWorkerThread);

        Recorder missing = new Recorder();
        HttpUrlConnectionU.get(base + "missing", null, null, missing);
        missing.await();
        // On a 404, the failure callback carries both the code and the reply body.
        assertEquals("failure 404 no such thing", missing.result);
    }

    @Test
    public void uploadFileSendsTheFileAsBodyWithMethodHeadersAndProgress() throws Exception {
        // 20000 bytes following the pattern i mod 256, so a dropped or reordered chunk breaks the
        // comparison.
        byte[] content = new byte[20000];
        fillPattern(content);
        File file = File.createTempFile("pic", ".png");
        file.deleteOnExit();
        Files.write(file.toPath(), content);

        Recorder up = new Recorder();
        HttpUrlConnectionU.uploadFile(base + "bucket/a.png", "PUT", file, null, null, null,
                Collections.singletonMap("x-amz-acl", "public-read"), up);
        up.await();
        assertEquals("PUT", seen.get("method"));
        assertEquals("public-read", seen.get("acl"));
        assertArrayEquals(content, (byte[]) seen.get("body"));
        assertEquals("response done", up.result);
        // The last progress report is 100 with a count of 20000, the file's size.
        assertEquals(100f, up.lastProcess, 0.001f);
        assertEquals(20000L, up.lastCount);
    }

    private static void fillPattern(byte[] content) {
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) i;
        }
    }

    private static class Recorder extends OnResponse.OnResponseString {
        private final CountDownLatch done = new CountDownLatch(1);
        /**
         * Captured at construction, which happens on the test thread, so finish can tell which
         * thread called it.
         */
        private final Thread testThread = Thread.currentThread();
        volatile String result;
        volatile boolean onWorkerThread;
        volatile float lastProcess = -1;
        volatile long lastCount = -1;

        Recorder() {
            super(null);
        }

        @Override
        public void onFailure(int code, String msg) {
            finish("failure " + code + " " + msg);
        }

        @Override
        public void onResponse(String response) {
            finish("response " + response);
        }

        @Override
        public void onProgress(float process, long count) {
            // The base onProgress still runs before the values are recorded.
            super.onProgress(process, count);
            lastProcess = process;
            lastCount = count;
        }

        private void finish(String value) {
            onWorkerThread = Thread.currentThread() != testThread;
            result = value;
            done.countDown();
        }

        void await() throws InterruptedException {
            // Fails with "no callback" after 10 seconds instead of hanging.
            assertTrue("no callback", done.await(10, TimeUnit.SECONDS));
        }
    }
}
