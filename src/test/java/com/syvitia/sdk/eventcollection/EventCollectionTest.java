/*
 * Drives event collection end to end. Each test serves a server config through start, lets the SDK
 * initialize with it, and pushes game or internal events. It then checks the records the
 * StubBackend kept for each stream and the recorder files left in the cache. Work runs on the
 * collection executor and on the main looper, so drain flushes queued tasks before a test asserts
 * that something is absent, and awaitRecords polls until an expected count arrives. A config
 * change in the middle of a test goes through start again, which initializes the SDK once more.
 */
package com.syvitia.sdk.eventcollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.syvitia.sdk.CoreTestSupport;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.bean.IGGEasternStandardTime;
import com.syvitia.sdk.bean.IGGPrimaryAppConfig;
import com.syvitia.sdk.bean.IGGPrimaryAppConfigBackup;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.eventcollection.bean.IGGEventEscalation;
import com.syvitia.sdk.eventcollection.bean.IGGEventImportance;
import com.syvitia.sdk.eventcollection.bean.IGGPredefinedEvent;
import com.syvitia.sdk.eventcollection.internal.IGGDeviceEvent;
import com.syvitia.sdk.eventcollection.internal.IGGInternalEventCollection;
import com.syvitia.sdk.eventcollection.internal.bean.IGGInternalEvent;
import com.syvitia.sdk.eventcollection.internal.client.EventHub;
import com.syvitia.sdk.eventcollection.utils.EventCollectionExcutor;
import com.syvitia.sdk.utils.modules.PathModule;
import com.syvitia.stubs.backend.EventCollectionRoutes;
import com.syvitia.stubs.backend.StubBackend;
import com.syvitia.util.LocalStorage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** Events reach the stand-in's Kinesis streams as the served config says. */
@RunWith(RobolectricTestRunner.class)
public class EventCollectionTest {
    private static final String GAME_ID = CoreTestSupport.GAME_ID;
    /**
     * Two streams, each with its own region and key: type game goes to game-stream in ap-south-1,
     * and type sdk goes to sdk-stream in eu-west-1. The tests check which stream a record lands in
     * and which key signed the request.
     */
    private static final String STREAMS = "\"streams\":[{\"type\":\"game\",\"name\":\"game-stream\",\"region\":\"ap-south-1\","
            + "\"key\":\"AKGAME\",\"secret\":\"s1\"},{\"type\":\"sdk\",\"name\":\"sdk-stream\",\"region\":\"eu-west-1\","
            + "\"key\":\"AKSDK\",\"secret\":\"s2\"}]";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StubBackend backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        backend = CoreTestSupport.startBackend(folder.getRoot());
        app = RuntimeEnvironment.getApplication();
        // the singletons outlive a test's application: start each test from a fresh one
        Field device = IGGDeviceEvent.class.getDeclaredField("instance");
        device.setAccessible(true);
        device.set(null, null);
        EventHub.Companion.sharedInstance().reset();
        CoreTestSupport.setUpSdk();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void gameEventsReachTheGameStreamWithLevelAndContext() throws Exception {
        // With edges [1] a single record is enough for an upload, so the login event goes out on
        // its own.
        start("{\"flags\":{\"sdk\":0},\"ec\":{\"v1\":{" + STREAMS + ",\"game\":{\"edges\":[1]}}}}");
        IGGEventCollector collector = new IGGEventCollector();
        collector.initialize(Arrays.asList(new IGGPredefinedEvent("login", IGGEventImportance.IMPORTANT)));
        // "unknown" was not declared in initialize, and only one record reaches the stream, so the
        // undeclared event is never sent.
        collector.push("unknown", new JSONObject().put("k", 0));
        collector.push("login", new JSONObject().put("k", 1), IGGEventEscalation.LEVEL_1);

        JSONObject record = new JSONObject(awaitRecords("game-stream", 1).get(0));
        drain();
        assertEquals(1, EventCollectionRoutes.records(backend, "game-stream").size());
        assertEquals("game.login", record.getJSONObject("event").getString("name"));
        // An IMPORTANT event pushed with LEVEL_1 is expected to arrive with level 5.
        assertEquals(5, record.getJSONObject("event").getInt("level"));
        assertEquals(1, record.getJSONObject("event").getJSONObject("value").getInt("k"));
        assertEquals("127.0.0.1", record.getJSONObject("event").getString("ip"));
        assertEquals(GAME_ID, record.getJSONObject("context").getString("game_id"));
        // The request to the game stream's regional host must be signed with the game key AKGAME,
        // not the sdk key.
        assertTrue(backend.requests("/").stream().anyMatch(r -> "kinesis.ap-south-1.amazonaws.example".equals(r.host)
                && r.header("Authorization").contains("Credential=AKGAME/")));
    }

    @Test
    public void internalEventsUsePlanBBeforeTheConfigAndPurgeDropsTheBuffer() throws Exception {
        // start(null) deletes the config file, so the SDK initializes with no streams configured.
        start(null);
        IGGInternalEventCollection internal = IGGInternalEventCollection.Companion.sharedInstance();
        // With no client the plain push is not sent, while pushWithPlanB goes to sdk-default. The
        // device event from init goes there too, which makes two records.
        internal.push(new IGGInternalEvent("no_client", new JSONObject()), IGGEventEscalation.NONE, IGGEventImportance.BASIC);
        internal.pushWithPlanB(new IGGInternalEvent("plan_b", new JSONObject()), IGGEventEscalation.NONE, IGGEventImportance.BASIC);
        List<String> names = names(awaitRecords("sdk-default", 2));
        assertEquals(Arrays.asList("sdk.device", "sdk.plan_b"), names);

        // Once streams are configured, the device event from this start goes to sdk-stream, and
        // "dropped" is on the sdk discarded list.
        start("{\"ec\":{\"v1\":{" + STREAMS + ",\"sdk\":{\"discarded\":[\"dropped\"]}}}}");
        awaitRecords("sdk-stream", 1);
        internal.push(new IGGInternalEvent("dropped", new JSONObject()), IGGEventEscalation.NONE, IGGEventImportance.BASIC);
        internal.push(new IGGInternalEvent("kept", new JSONObject()), IGGEventEscalation.NONE, IGGEventImportance.BASIC);
        drain();
        // One file is left in the sdk recorder directory after the two pushes; purgeBuffer removes
        // it. The unchanged sdk-default records show that neither event went to the plan B stream.
        assertEquals(1, recorderFiles("sdk").length);
        internal.purgeBuffer();
        drain();
        assertEquals(0, recorderFiles("sdk").length);
        assertEquals(Arrays.asList("sdk.device", "sdk.plan_b"), names(EventCollectionRoutes.records(backend, "sdk-default")));
    }

    @Test
    public void deviceEventAtInitAfterADayOnChangeAndOnIGGIdChange() throws Exception {
        String meta = "{\"ec\":{\"v1\":{" + STREAMS + "}}}";
        start(meta);
        // The first start sends one device event; a second start within a day, with the same
        // device info, sends none.
        assertEquals(1, names(awaitRecords("sdk-stream", 1)).size());
        start(meta);
        drain();
        assertEquals(1, EventCollectionRoutes.records(backend, "sdk-stream").size());

        LocalStorage profile = new LocalStorage(app, "device_event_info.profile");
        // Moving the last-send time back by just over a day (86400001 ms) makes the next start
        // send again.
        profile.writeLong("device_event_last_send_timestamp", System.currentTimeMillis() - 86400001L);
        start(meta);
        awaitRecords("sdk-stream", 2);
        // Changing the stored md5 makes the device look different, which also triggers a send.
        profile.writeString("device_event_info_md5", "other device");
        start(meta);
        awaitRecords("sdk-stream", 3);

        // Creating a session for IGG ID 2088 produces the fourth device event without another
        // start.
        IGGSession.quickCreate(IGGSDKConstant.IGGLoginType.GUEST, "2088", "key", false, "", null, null);
        List<String> names = names(awaitRecords("sdk-stream", 4));
        assertEquals(Arrays.asList("sdk.device", "sdk.device", "sdk.device", "sdk.device"), names);
    }

    @Test
    public void serverConfigSetsModeLimitsAndFilters() throws Exception {
        // With no streams and no sdk flag, nothing is written, not even a recorder file.
        start("{\"ec\":{\"v1\":{\"global\":{\"edges\":[1]}}}}");
        new IGGEventCollector().push("ignored", new JSONObject());
        IGGEventCollector collector = new IGGEventCollector();
        collector.initialize(Arrays.asList(new IGGPredefinedEvent("basic", IGGEventImportance.BASIC),
                new IGGPredefinedEvent("noisy", IGGEventImportance.CRUCIAL),
                new IGGPredefinedEvent("crucial", IGGEventImportance.CRUCIAL)));
        collector.push("crucial", new JSONObject());
        drain();
        assertEquals(0, recorderFiles("game").length);

        // With the sdk flag at 1, the event is kept in a recorder file but not uploaded, even
        // though streams are now configured.
        start("{\"flags\":{\"sdk\":1},\"ec\":{\"v1\":{" + STREAMS + ",\"global\":{\"edges\":[1]}}}}");
        collector.push("crucial", new JSONObject());
        drain();
        assertEquals(1, recorderFiles("game").length);
        assertEquals(0, EventCollectionRoutes.records(backend, "game-stream").size());

        // edges [2] with levels 64 is read back from EventHub as maxRecordCount 2, maxCacheSize 1
        // and eventLevel 64.
        start("{\"ec\":{\"v1\":{" + STREAMS + ",\"global\":{\"edges\":[2],\"levels\":64},"
                + "\"game\":{\"discarded\":[\"noisy\"]}}}}");
        EventHub hub = EventHub.Companion.sharedInstance();
        assertEquals(2, hub.getGameEventLimitConfig().maxRecordCount);
        assertEquals(1, hub.getGameEventLimitConfig().maxCacheSize);
        assertEquals(64, hub.getGameEventLimitConfig().eventLevel);
        // the record kept in OnlyRecord mode goes at init; basic's level and noisy's name are filtered
        assertEquals(1, awaitRecords("game-stream", 1).size());
        collector.push("basic", new JSONObject());
        collector.push("noisy", new JSONObject());
        // The two crucial pushes plus the record kept from before make three; basic and noisy
        // never arrive.
        collector.push("crucial", new JSONObject());
        collector.push("crucial", new JSONObject());
        assertEquals(Arrays.asList("game.crucial", "game.crucial", "game.crucial"), names(awaitRecords("game-stream", 3)));
    }

    @Test
    public void triggersFlushOnVolumeCycleAndGameIdChange() throws Exception {
        // With edges [3,1,4], three records trigger an upload, and once 4 s have passed since the
        // last upload, the next push flushes.
        start("{\"ec\":{\"v1\":{" + STREAMS + ",\"game\":{\"edges\":[3,1,4]}}}}");
        IGGEventCollector collector = new IGGEventCollector();
        collector.initialize(Arrays.asList(new IGGPredefinedEvent("e", IGGEventImportance.BASIC)));
        collector.push("e", new JSONObject());
        collector.push("e", new JSONObject());
        drain();
        assertEquals(0, EventCollectionRoutes.records(backend, "game-stream").size());
        // The third push reaches the count of 3, so all three go out together.
        collector.push("e", new JSONObject());
        awaitRecords("game-stream", 3);

        collector.push("e", new JSONObject());
        drain();
        assertEquals(3, EventCollectionRoutes.records(backend, "game-stream").size());
        // the cycle (4 s, long enough for a loaded machine to push within it) runs out from the last upload
        LocalStorage triggers = new LocalStorage(app, "event_collection_trigger.profile");
        // Polls the stored last-flush time until just over 4 s (4010 ms) have passed, so that the
        // next push falls after the cycle.
        while (System.currentTimeMillis() - triggers.readLong("last_flush_game") < 4010) {
            Thread.sleep(20);
        }
        collector.push("e", new JSONObject());
        // Five in total: the fourth, which was pending, and the fifth.
        awaitRecords("game-stream", 5);

        collector.push("e", new JSONObject());
        drain();
        assertEquals(5, EventCollectionRoutes.records(backend, "game-stream").size());
        // Changing the game ID flushes the one pending event, which makes six.
        IGGSDKFundamental.sharedInstance().setGameId("1051029903");
        awaitRecords("game-stream", 6);
    }

    @Test
    public void backupChannelIsAskedOnlyWhenTheGameFlagIsSet() throws Exception {
        // The uuid set here is what the backup-channel request must send as udid.
        IGGSDKFundamental.IGGDeviceIdInfo device = new IGGSDKFundamental.IGGDeviceIdInfo();
        device.uuid = "device-1";
        device.isEmulator = true;
        IGGSDKFundamental.sharedInstance().setDeviceRegisterId(device);
        IGGSession.currentSession = IGGSession.quickCreate(IGGSDKConstant.IGGLoginType.GUEST, "2088", "key", false, "", null, null);
        // The first check expects this store entry to come back as true.
        backend.store.put("apk-channel:" + GAME_ID, true);

        AtomicReference<Object[]> result = new AtomicReference<>();
        // With the game flag at 1 the backup channel is asked, and the callback gets no error and
        // true.
        start("{\"flags\":{\"game\":1}}").shouldUpdateFromBackupChannel((e, fromBackup) -> result.set(new Object[]{e, fromBackup}));
        assertTrue(((IGGException) CoreTestSupport.await(result)[0]).isNone());
        assertEquals(true, result.get()[1]);
        assertEquals("device-1", backend.requests("/apk-channel/1.0/gp/" + GAME_ID + "/2088").get(0).param("udid"));

        result.set(null);
        // With the game flag at 0 the callback reports error 100107 and false.
        start("{\"flags\":{\"game\":0}}").shouldUpdateFromBackupChannel((e, fromBackup) -> result.set(new Object[]{e, fromBackup}));
        assertEquals("100107", ((IGGException) CoreTestSupport.await(result)[0]).getCode());
        assertEquals(false, result.get()[1]);
    }

    /** Serves the config with the given "_" metadata (none for null) and starts the SDK with it. */
    private IGGPrimaryAppConfig start(String metaData) throws Exception {
        // Draining first lets tasks from the previous config finish before the file changes.
        drain();
        File config = new File(folder.getRoot(), "server_config.json");
        if (metaData == null) {
            config.delete();
        } else {
            Files.write(config.toPath(), ("{\"_\":" + metaData + "}").getBytes(StandardCharsets.UTF_8));
        }
        AtomicReference<Object> loaded = new AtomicReference<>();
        // "server_config" is the name of the file written above, without its extension.
        IGGSDKFundamental.sharedInstance().initialize("server_config", new IGGSDKFundamental.IGGSDKInitFinishedListener() {
            @Override
            public void onInitialized(IGGPrimaryAppConfig appConf, IGGEasternStandardTime est) {
                loaded.set(appConf);
            }

            @Override
            public void onFailback(IGGPrimaryAppConfigBackup appConfBackup, IGGEasternStandardTime est) {
                // The failback path stores the time object rather than a config, so start returns
                // null in that case.
                loaded.set(est);
            }
        });
        Object result = CoreTestSupport.await(loaded);
        // A second drain lets work queued by initialization run before the test continues.
        drain();
        return result instanceof IGGPrimaryAppConfig ? (IGGPrimaryAppConfig) result : null;
    }

    private List<String> awaitRecords(String stream, int count) throws InterruptedException {
        // Polls for up to 20 s, idling the main looper each round so that work posted there can
        // run. The final assertEquals also fails if more records than count arrived.
        long end = System.currentTimeMillis() + 20000;
        while (EventCollectionRoutes.records(backend, stream).size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(count, EventCollectionRoutes.records(backend, stream).size());
        return EventCollectionRoutes.records(backend, stream);
    }

    /** Waits until the collection's thread has run what was queued so far. */
    private static void drain() throws InterruptedException {
        // Three rounds let work that moves between the main looper and the collection thread
        // settle. Each round idles the looper, queues a countdown behind the earlier tasks, and
        // waits up to 20 s for it.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            CountDownLatch done = new CountDownLatch(1);
            EventCollectionExcutor.instance().execute(done::countDown);
            assertTrue(done.await(20, TimeUnit.SECONDS));
        }
    }

    private static File[] recorderFiles(String type) {
        // listFiles gives null when the directory does not exist, and that case becomes an empty
        // array.
        File[] files = new File(PathModule.getInstance().getCacheRootDir(), "EventCollection/" + type + "/KinesisRecorder").listFiles();
        return files == null ? new File[0] : files;
    }

    private static List<String> names(List<String> records) throws Exception {
        List<String> names = new ArrayList<>();
        // Iterates over a copy, because the backend's list can grow while uploads are still
        // arriving.
        for (String record : new ArrayList<>(records)) {
            names.add(new JSONObject(record).getJSONObject("event").getString("name"));
        }
        return names;
    }
}
