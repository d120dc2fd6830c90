/*
 * Replacement for the relocated AWS Android SDK's Kinesis recorder (not served by any registry
 * here). It keeps each saved record as a file in its directory; submitAllRecords sends them, per
 * stream, as signed PutRecords requests to the region's stream endpoint (a placeholder host that
 * the stand-in backend answers), deletes what the stream accepted, keeps what failed for the next
 * submit, and hands what the stream refused for good to the dead-letter listener.
 */
package com.syvitia.aws.mobileconnectors.kinesis.kinesisrecorder;

import com.syvitia.aws.AmazonClientException;
import com.syvitia.aws.auth.AWSCredentials;
import com.syvitia.aws.auth.AWSCredentialsProvider;
import com.syvitia.aws.regions.Regions;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class KinesisRecorder {
    private static final int MAX_RECORDS_PER_REQUEST = 500;
    private static final String TARGET = "Kinesis_20131202.PutRecords";
    private static final String CONTENT_TYPE = "application/x-amz-json-1.1";
    private static final AtomicLong sequence = new AtomicLong();

    private final File directory;
    private final Regions region;
    private final AWSCredentialsProvider credentialsProvider;
    private final KinesisRecorderConfig config;

    public KinesisRecorder(File directory, Regions region, AWSCredentialsProvider credentialsProvider,
                           KinesisRecorderConfig config) {
        this.directory = directory;
        this.region = region;
        this.credentialsProvider = credentialsProvider;
        this.config = config;
        directory.mkdirs();
    }

    public synchronized void saveRecord(String data, String streamName) {
        // No storage cap is applied here, unlike the SDK, which limits saved records to the
        // config's maximum storage size.
        String name = String.format(Locale.US, "%013d-%09d.rec", System.currentTimeMillis(), sequence.incrementAndGet());
        try {
            directory.mkdirs();
            Files.write(new File(directory, name).toPath(), (streamName + "\n" + data).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new AmazonClientException("Cannot save the record", e);
        }
    }

    public synchronized void deleteAllRecords() {
        for (File file : records()) {
            file.delete();
        }
    }

    /** Sends every saved record; throws AmazonClientException when a request cannot be made. */
    public synchronized void submitAllRecords() {
        Map<String, List<File>> byStream = new LinkedHashMap<>();
        Map<File, byte[]> data = new LinkedHashMap<>();
        for (File file : records()) {
            String text;
            try {
                text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            } catch (IOException e) {
                continue;
            }
            int newline = text.indexOf('\n');
            if (newline < 0) {
                file.delete();
                continue;
            }
            byStream.computeIfAbsent(text.substring(0, newline), k -> new ArrayList<>()).add(file);
            data.put(file, text.substring(newline + 1).getBytes(StandardCharsets.UTF_8));
        }
        for (Map.Entry<String, List<File>> entry : byStream.entrySet()) {
            List<File> files = entry.getValue();
            for (int from = 0; from < files.size(); from += MAX_RECORDS_PER_REQUEST) {
                putRecords(entry.getKey(), files.subList(from, Math.min(files.size(), from + MAX_RECORDS_PER_REQUEST)), data);
            }
        }
    }

    private void putRecords(String streamName, List<File> files, Map<File, byte[]> data) {
        try {
            JSONArray records = new JSONArray();
            for (File file : files) {
                records.put(new JSONObject().put("Data", Base64.getEncoder().encodeToString(data.get(file)))
                        .put("PartitionKey", file.getName()));
            }
            byte[] body = new JSONObject().put("StreamName", streamName).put("Records", records).toString()
                    .getBytes(StandardCharsets.UTF_8);
            String host = "kinesis." + region.getName() + ".amazonaws.example";
            HttpURLConnection connection = (HttpURLConnection) new URL("http://" + host + "/").openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            sign(connection, host, body);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int status = connection.getResponseCode();
            InputStream in = status < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream();
            JSONObject reply = new JSONObject(in == null ? "{}" : read(in));
            if (status == HttpURLConnection.HTTP_OK) {
                JSONArray results = reply.getJSONArray("Records");
                for (int i = 0; i < files.size() && i < results.length(); i++) {
                    if (!results.getJSONObject(i).has("ErrorCode")) {
                        files.get(i).delete();
                    }
                }
                return;
            }
            String type = reply.optString("__type");
            if (status == HttpURLConnection.HTTP_BAD_REQUEST && (type.contains("ResourceNotFoundException") || type.contains("ValidationException"))) {
                List<byte[]> dropped = new ArrayList<>();
                for (File file : files) {
                    dropped.add(data.get(file));
                    file.delete();
                }
                if (config.getDeadLetterListener() != null) {
                    config.getDeadLetterListener().onRecordsDropped(streamName, dropped);
                }
                return;
            }
            throw new AmazonClientException("PutRecords failed: " + status + " " + type);
        } catch (IOException | org.json.JSONException e) {
            throw new AmazonClientException("PutRecords failed", e);
        }
    }

    /** Signs the request with AWS Signature Version 4. */
    private void sign(HttpURLConnection connection, String host, byte[] body) {
        AWSCredentials credentials = credentialsProvider.getCredentials();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String amzDate = format.format(new Date());
        String date = amzDate.substring(0, 8);
        String scope = date + "/" + region.getName() + "/kinesis/aws4_request";
        String signedHeaders = "content-type;host;x-amz-date;x-amz-target";
        String canonical = "POST\n/\n\ncontent-type:" + CONTENT_TYPE + "\nhost:" + host + "\nx-amz-date:" + amzDate
                + "\nx-amz-target:" + TARGET + "\n\n" + signedHeaders + "\n" + hex(sha256(body));
        String toSign = "AWS4-HMAC-SHA256\n" + amzDate + "\n" + scope + "\n"
                + hex(sha256(canonical.getBytes(StandardCharsets.UTF_8)));
        byte[] key = ("AWS4" + credentials.getAWSSecretKey()).getBytes(StandardCharsets.UTF_8);
        for (String part : new String[]{date, region.getName(), "kinesis", "aws4_request", toSign}) {
            key = hmac(key, part);
        }
        connection.setRequestProperty("Content-Type", CONTENT_TYPE);
        connection.setRequestProperty("X-Amz-Date", amzDate);
        connection.setRequestProperty("X-Amz-Target", TARGET);
        connection.setRequestProperty("Authorization", "AWS4-HMAC-SHA256 Credential=" + credentials.getAWSAccessKeyId()
                + "/" + scope + ", SignedHeaders=" + signedHeaders + ", Signature=" + hex(key));
    }

    private File[] records() {
        File[] files = directory.listFiles((dir, name) -> name.endsWith(".rec"));
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }

    private static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (Exception e) {
            throw new AmazonClientException("SHA-256", e);
        }
    }

    private static byte[] hmac(byte[] key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new AmazonClientException("HmacSHA256", e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) {
            s.append(String.format("%02x", b));
        }
        return s.toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
