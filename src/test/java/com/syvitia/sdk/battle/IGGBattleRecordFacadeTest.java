/*
 * Drives IGGBattleRecordFacade uploads and downloads against a StubBackend whose files live under
 * a JUnit TemporaryFolder, which is removed after each test. Each listener is turned into an
 * Object[] outcome and awaited. Counts of /push.php requests show how many sends reached the
 * backend, both for refused records and for retried ones.
 */
package com.syvitia.sdk.battle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.syvitia.sdk.account.AccountTestSupport;
import com.syvitia.sdk.compliance.FeaturesTestSupport;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.stubs.backend.StubBackend;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class IGGBattleRecordFacadeTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StubBackend backend;

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The upload's outcome: "finished" and the attempts, or "failed", errcode and the exception's code. */
    private Object[] upload(IGGBattleRecordFacade facade, IGGBattleRecord record, int retryTimes) throws Exception {
        // On finish the outcome holds the attempt count and e.getCode(), which the test expects to
        // be "0" on success. On failure it holds the errcode and the exception's code.
        AtomicReference<Object[]> result = new AtomicReference<>();
        facade.upload(record, retryTimes, new IGGBattleRecordUploader.IGGBattleRecordUpladerListener() {
            public void onUploadFinished(IGGException e, IGGBattleRecord r, int times) {
                result.set(new Object[]{"finished", times, e.getCode()});
            }
            public void onUplaoadFailed(IGGException e, IGGBattleRecord r, int errcode, String message) {
                result.set(new Object[]{"failed", errcode, e.getCode()});
            }
        });
        return AccountTestSupport.await(result);
    }

    /**
     * Writes size bytes where byte i is (byte)(i * 31). For example, i = 9 gives 279, which is
     * stored as 23 after truncation to 8 bits. The contents vary, so the downloaded copy is
     * compared byte for byte against real data.
     */
    private File file(String name, int size) throws Exception {
        File file = new File(folder.getRoot(), name);
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            data[i] = (byte) (i * 31);
        }
        Files.write(file.toPath(), data);
        return file;
    }

    @Test
    public void uploadsChecksRetriesAndDownloads() throws Exception {
        // The backend keeps its files under the temporary folder root.
        backend = FeaturesTestSupport.start(folder.getRoot().getPath());
        IGGBattleRecordFacade facade = new IGGBattleRecordFacade();

        // The four files are a 30-character name, a .txt extension, a file of 1,048,577 bytes (one
        // over 1024 × 1024), and a path that was never written.
        File[] refused = {file("a-name-longer-than-27-chars.gz", 10), file("replay.txt", 10),
                file("big.gz", 1024 * 1024 + 1), new File(folder.getRoot(), "missing.gz")};
        for (File f : refused) {
            // Each refused file, uploaded with zero retries, must fail with errcode 103 and code
            // 230202.
            assertArrayEquals(f.getName(), new Object[]{"failed", 103, "230202"}, upload(facade, new IGGBattleRecord(f), 0));
        }
        // None of the refused uploads produced a /push.php request.
        assertEquals(0, backend.requests("/push.php").size());

        IGGBattleRecord record = new IGGBattleRecord(file("replay.gz", 4096));
        // A 4096-byte .gz file uploaded with two retries allowed finishes on the first attempt:
        // times is 1 and the code is "0".
        assertArrayEquals(new Object[]{"finished", 1, "0"}, upload(facade, record, 2));

        AtomicReference<Object[]> downloaded = new AtomicReference<>();
        File target = folder.newFolder("downloads");
        IGGBattleRecordDownloader.IGGBattleRecordDownloaderListener listener =
                new IGGBattleRecordDownloader.IGGBattleRecordDownloaderListener() {
            public void onDownloadFinished(IGGException e, IGGBattleRecord r) { downloaded.set(new Object[]{"finished", r}); }
            public void onDownloadFailed(IGGException e, String name, int errcode, String message) {
                downloaded.set(new Object[]{"failed", errcode, e.getCode()});
            }
        };
        // Downloads by the record's unique name into a separate folder; the copy must hold exactly
        // the uploaded bytes.
        facade.download(record.uniqueName(), target.getPath(), listener);
        IGGBattleRecord copy = (IGGBattleRecord) AccountTestSupport.await(downloaded)[1];
        assertArrayEquals(Files.readAllBytes(record.getLocalFile().toPath()), Files.readAllBytes(copy.getLocalFile().toPath()));

        downloaded.set(null);
        // An unknown name fails with errcode 101 and code 230103.
        facade.download("none.gz", target.getPath(), listener);
        assertArrayEquals(new Object[]{"failed", 101, "230103"}, AccountTestSupport.await(downloaded));

        // the store refuses to write: each failure is retried, then reported (three attempts, each
        // of which the HTTP layer sends twice)
        backend.store.put("files", Collections.unmodifiableMap(Collections.emptyMap()));
        // The count is taken first so the earlier upload's requests are excluded.
        int before = backend.requests("/push.php").size();
        // After all retries fail, the upload reports errcode 101 and code 230204.
        assertArrayEquals(new Object[]{"failed", 101, "230204"}, upload(facade, new IGGBattleRecord(file("other.gz", 10)), 2));
        // Two retries make three attempts, and each attempt is sent twice, giving 3 × 2 = 6 new
        // /push.php requests.
        assertEquals(6, backend.requests("/push.php").size() - before);
    }
}
