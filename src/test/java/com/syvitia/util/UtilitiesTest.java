/*
 * Checks several utilities on their own. LocalStorage keeps values per file name and holds
 * transaction writes back until end(). IGGSDKTask reports a result, a failing task and a full
 * shared pool through its listener. JsonParserUtils answers null or 0 instead of throwing.
 * UploadFileRequest posts multipart data to a local HttpServer, and IGGMetaConfigDecryptor yields
 * empty text when its key stream is null.
 */
package com.syvitia.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;
import com.syvitia.sdk.error.IGGException;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    @Test
    public void localStorageKeepsValuesPerFileAndCommitsTransactionsAtEnd() {
        Application app = RuntimeEnvironment.getApplication();
        // Instances opened on the same file name share values, while "b.profile" below sees none
        // of them.
        LocalStorage storage = new LocalStorage(app, "a.profile");
        storage.writeString("name", "x");
        storage.writeInt("count", 3);
        LocalStorage.Transaction transaction = storage.getTransaction();
        transaction.writeLong("time", 5L);
        assertFalse(storage.keyExists("time"));
        transaction.end();

        LocalStorage again = new LocalStorage(app, "a.profile");
        assertEquals("x", again.readString("name"));
        assertEquals(Integer.valueOf(3), again.readInt("count"));
        assertEquals(Long.valueOf(5L), again.readLong("time"));
        again.remove("name");
        // A remove through one instance is seen by another on the same file, and a missing string
        // reads as "" rather than null.
        assertEquals("", storage.readString("name"));
        assertFalse(new LocalStorage(app, "b.profile").keyExists("count"));
    }

    @Test
    public void sdkTaskReportsResultTaskFailureAndRejection() throws Exception {
        // Capacity 4 fits the four results this test expects. add throws IllegalStateException if
        // a fifth arrives.
        BlockingQueue<String> results = new ArrayBlockingQueue<>(4);
        IGGSDKTask.IGGSDKTaskResultListener<String> listener =
                (exception, result) -> results.add(exception.isNone() ? "ok:" + result : exception.getCode());
        new IGGSDKTask().excuteForTimeConsuming(() -> "done", listener);
        // poll gives null after 20 seconds with no result, failing the comparison instead of
        // hanging.
        assertEquals("ok:done", results.poll(20, TimeUnit.SECONDS));
        new IGGSDKTask().excuteForTimeConsuming(() -> { throw new IllegalStateException(); }, listener);
        assertEquals(IGGSDKTask.ERROR_TASK, results.poll(20, TimeUnit.SECONDS));

        // the frequent pool runs 2 * CPUs + 1 tasks and queues 10; one more is rejected
        CountDownLatch release = new CountDownLatch(1);
        IGGSDKTask task = new IGGSDKTask();
        // For example, with 4 processors, 4 * 2 + 1 = 9 running plus 10 queued makes 19 tasks,
        // which fill the pool.
        int capacity = Runtime.getRuntime().availableProcessors() * 2 + 1 + 10;
        for (int i = 0; i < capacity; i++) {
            // Each task blocks on the latch for up to 20 seconds, keeping every slot taken; no
            // listener is passed.
            task.excuteForFrequently(() -> release.await(20, TimeUnit.SECONDS), null);
        }
        task.excuteForFrequently(() -> "late", listener);
        // every instance shares that one pool, so another instance's task is turned away too
        new IGGSDKTask().excuteForFrequently(() -> "other", listener);
        // Released only after both rejected calls, so the pool is still full when they are made.
        // The two polls then read their ERROR_EXECUTOR results.
        release.countDown();
        assertEquals(IGGSDKTask.ERROR_EXECUTOR, results.poll(20, TimeUnit.SECONDS));
        assertEquals(IGGSDKTask.ERROR_EXECUTOR, results.poll(20, TimeUnit.SECONDS));
    }

    @Test
    public void jsonParserUtilsIsLenient() throws Exception {
        JSONObject json = new JSONObject("{\"names\":[\"a\",\"b\"],\"empty\":[],\"n\":\"x\",\"ints\":[1,\"y\",3]}");
        assertEquals(List.of("a", "b"), JsonParserUtils.getStringListFromJson(json, "names"));
        assertArrayEquals(new String[] {"a", "b"}, JsonParserUtils.getStringArrayFromJson(json, "names"));
        // An empty array gives null, as does a missing key.
        assertNull(JsonParserUtils.getStringListFromJson(json, "empty"));
        assertNull(JsonParserUtils.getStringArrayFromJson(json, "missing"));
        assertEquals(0, JsonParserUtils.getIntFromJSON(json, "n"));
        // The length stays 3, and the non-number "y" becomes 0.
        assertArrayEquals(new int[] {1, 0, 0}, JsonParserUtils.getIntArrayFromJson(json, "ints"));
    }

    @Test
    public void uploadFileRequestPostsPartsToALoopbackServer() throws Exception {
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        // Port 0 lets the system pick a free port, which is read back from getAddress() for the
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler copies the whole request body for the later checks and replies 200 with two
        // lines of text.
        server.createContext("/upload", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(received);
            }
            byte[] body = "stored\nok".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            File file = File.createTempFile("shot", ".png");
            Files.write(file.toPath(), new byte[] {'P', 'N', 'G', '!'});
            List<Double> progress = new ArrayList<>();
            String[] finish = new String[1];
            // upload has finished when it returns: finish and progress are read right after it
            // with no waiting.
            UploadFileRequest.upload("http://127.0.0.1:" + server.getAddress().getPort() + "/upload", file,
                    Collections.singletonMap("note", "hello"), new UploadFileRequest.FileUploadListener() {
                        public void onProgress(long cur, double percent) { progress.add(percent); }
                        public void onFinish(int code, String content, Map<String, List<String>> header) {
                            finish[0] = code + ":" + content;
                        }
                    });
            // The reply's line break is missing from content, so "stored\nok" arrives as
            // "storedok".
            assertEquals("200:storedok", finish[0]);
            assertEquals(Double.valueOf(1.0), progress.get(progress.size() - 1));
            String body = received.toString("UTF-8");
            // In the multipart body, the note field's value sits between a blank line and CRLF,
            // and the file part is named img with the temp file's name.
            assertTrue(body, body.contains("name=\"note\"") && body.contains("\r\n\r\nhello\r\n"));
            assertTrue(body, body.contains("name=\"img\"; filename=\"" + file.getName() + "\""));
            // The four file bytes are followed by CRLF and the leading dashes of the next
            // boundary.
            assertTrue(body, body.contains("\r\n\r\nPNG!\r\n--"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void metaConfigDecryptorGivesEmptyTextWithoutAKeyImage() {
        IGGMetaConfigDecryptor decryptor = new IGGMetaConfigDecryptor(RuntimeEnvironment.getApplication()) {
            @Override
            protected InputStream decryptKeyFile() {
                return null;
            }
        };
        assertEquals("", decryptor.decrypt("1z2y3x"));
    }
}
