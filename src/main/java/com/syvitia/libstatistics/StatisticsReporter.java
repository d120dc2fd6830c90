/*
 * Builds a JSON envelope holding the event class's simple name, the event serialized by Gson and a
 * time in seconds, and posts it asynchronously. A lazy singleton keeps one HTTP client and one
 * Gson for all reports.
 */
package com.syvitia.libstatistics;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The statistics reporter: getInstance() is the shared instance, report(event) sends one event,
 * named by its class, with its fields, in the background.
 */
public class StatisticsReporter {
    static final String URL = "http://stat.wegamers.example/api/stat/event";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static StatisticsReporter instance;

    private final OkHttpClient client = new OkHttpClient();
    private final Gson gson = new Gson();

    /**
     * synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized StatisticsReporter getInstance() {
        if (instance == null) {
            instance = new StatisticsReporter();
        }
        return instance;
    }

    public void report(Object event) {
        JsonObject body = new JsonObject();
        body.addProperty("event", event.getClass().getSimpleName());
        body.add("data", gson.toJsonTree(event));
        // Integer division gives whole seconds: 5999 ms becomes 5.
        body.addProperty("time", System.currentTimeMillis() / 1000);
        Request request = new Request.Builder().url(URL).post(RequestBody.create(JSON, body.toString())).build();
        // enqueue runs on OkHttp's thread pool, so report returns at once; failures are dropped,
        // and the response is closed to release its connection.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
            }
        });
    }
}
