/*
 * Stand-in backend, event collection: the Kinesis stream endpoint that the recorder replacement
 * posts PutRecords requests to (it keeps what it receives, per stream), the encryption of the "_"
 * metadata of the configs it serves with the config server's private key (ConfigKeyImage made the
 * pair and the key image in the host's assets at build time), and the APK update-channel API.
 */
package com.syvitia.stubs.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.crypto.Cipher;

public final class EventCollectionRoutes {
    /** The SDK's built-in stream (DefaultStreamConfig) exists from the start. */
    static final String DEFAULT_STREAM = "sdk-default";
    private static final String DIGITS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    /** The streams that exist: the built-in one and those that a served config names. */
    private static final Set<String> STREAMS = Collections.synchronizedSet(new HashSet<>(Collections.singleton(DEFAULT_STREAM)));

    private EventCollectionRoutes() {
    }

    static void install(StubBackend backend) {
        backend.route("amazonaws.example", "/", request -> putRecords(backend, request));
        backend.route(".vendor.example", "/apk-channel/1.0/gp/", request -> updateChannel(backend, request));
    }

    /**
     * The config as served: a "_" metadata object given in the config's file is replaced by its
     * encryption with the private key, two base-62 digits a byte. The streams it names are
     * created on the stream endpoint. Another body is served as it is.
     */
    static byte[] encryptMetaData(byte[] config) throws Exception {
        JSONObject json;
        try {
            json = new JSONObject(new String(config, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            return config;
        }
        JSONObject metaData = json.optJSONObject("_");
        if (metaData == null) {
            return config;
        }
        JSONObject ec = metaData.optJSONObject("ec");
        JSONArray named = ec == null ? null : new JSONObject(ec.getString("v1")).optJSONArray("streams");
        for (int i = 0; named != null && i < named.length(); i++) {
            STREAMS.add(named.getJSONObject(i).getString("name"));
        }
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, ConfigKeyImage.privateKey(keyFile()));
        byte[] plain = metaData.toString().getBytes(StandardCharsets.UTF_8);
        int block = 1024 / 8 - 11;
        StringBuilder out = new StringBuilder();
        for (int offset = 0; offset < plain.length; offset += block) {
            for (byte b : cipher.doFinal(plain, offset, Math.min(block, plain.length - offset))) {
                out.append(DIGITS.charAt((b & 0xff) / 62)).append(DIGITS.charAt((b & 0xff) % 62));
            }
        }
        return json.put("_", out.toString()).toString().getBytes(StandardCharsets.UTF_8);
    }

    /** The records a stream received, in order. */
    @SuppressWarnings("unchecked")
    public static List<String> records(StubBackend backend, String stream) {
        return (List<String>) backend.store.computeIfAbsent("kinesis:" + stream,
                k -> Collections.synchronizedList(new ArrayList<String>()));
    }

    private static StubBackend.Response putRecords(StubBackend backend, StubBackend.Request request) throws Exception {
        String authorization = request.header("Authorization");
        // Only the X-Amz-Target header and the start of the Authorization header are checked here,
        // and the signature is never verified. Kinesis, by contrast, rejects a request whose
        // Signature Version 4 signature does not match.
        if (!"Kinesis_20131202.PutRecords".equals(request.header("X-Amz-Target"))
                || authorization == null || !authorization.startsWith("AWS4-HMAC-SHA256 Credential=")) {
            return error("MissingAuthenticationTokenException", "Missing authentication token");
        }
        JSONObject body = new JSONObject(request.bodyText());
        String stream = body.getString("StreamName");
        if (!STREAMS.contains(stream)) {
            return error("ResourceNotFoundException", "Stream " + stream + " not found");
        }
        JSONArray records = body.getJSONArray("Records");
        JSONArray results = new JSONArray();
        List<String> kept = records(backend, stream);
        for (int i = 0; i < records.length(); i++) {
            kept.add(new String(Base64.getDecoder().decode(records.getJSONObject(i).getString("Data")), StandardCharsets.UTF_8));
            // The sequence number is only the count of records the stream has kept, the shard id
            // is always the same, and the PartitionKey of each record is ignored. Kinesis instead
            // gives long opaque sequence numbers and places records on shards by their partition
            // key.
            results.put(new JSONObject().put("SequenceNumber", String.valueOf(kept.size())).put("ShardId", "shardId-000000000000"));
        }
        // FailedRecordCount is always 0 here. Kinesis may report some records as failed, for
        // example when throttled, and gives an ErrorCode for each of them.
        return StubBackend.Response.json(new JSONObject().put("FailedRecordCount", 0).put("Records", results).toString())
                .header("Content-Type", "application/x-amz-json-1.1");
    }

    /** A game listed under "apk-channel:<gameId>" in the store is installed from the backup channel. */
    private static StubBackend.Response updateChannel(StubBackend backend, StubBackend.Request request) throws Exception {
        String[] parts = request.path.substring("/apk-channel/1.0/gp/".length()).split("/");
        if (parts.length < 2 || request.param("udid") == null) {
            return StubBackend.Response.json("{\"error\":{\"code\":400}}");
        }
        boolean backup = Boolean.TRUE.equals(backend.store.get("apk-channel:" + parts[0]));
        return StubBackend.Response.json(new JSONObject().put("error", new JSONObject().put("code", 0))
                .put("data", new JSONObject().put("from_backup_channel", backup)).toString());
    }

    private static StubBackend.Response error(String type, String message) throws Exception {
        return StubBackend.Response.text(400, new JSONObject().put("__type", type).put("message", message).toString());
    }

    /** The private key, in the build folder beside the host's assets (Robolectric's android_merged_assets). */
    private static File keyFile() throws Exception {
        Properties config = new Properties();
        try (InputStream in = EventCollectionRoutes.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
            if (in != null) {
                config.load(in);
            }
        }
        return new File(new File(config.getProperty("android_merged_assets", "target/assets")).getParentFile(),
                "stub-backend/config-key.der");
    }
}
