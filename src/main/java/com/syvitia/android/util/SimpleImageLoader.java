/*
 * Shows images from URLs in ImageViews and keeps the decoded bitmaps in one in-memory LRU cache,
 * keyed by the URL string and shared by the whole process. displayImage checks the cache first. On
 * a miss, an asynchronous OkHttp GET decodes the response body in its callback, caches the bitmap
 * and posts it to the view.
 */
package com.syvitia.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 *简单的图片加载工具
 *
 */
public class SimpleImageLoader {
    /**
     * volatile so the double-checked lock in getInstance hands other threads a fully constructed
     * instance.
     */
    private static volatile SimpleImageLoader sInstance = null;
    private LruCache<String, Bitmap> mLruCache;
    public static SimpleImageLoader getInstance() {

        if (sInstance == null){
            synchronized (SimpleImageLoader.class){
                if (sInstance == null){
                    sInstance = new SimpleImageLoader();

                }

            }
        }

        return sInstance;
    }

    private SimpleImageLoader(){
        long maxMemory = Runtime.getRuntime().maxMemory();
        // The budget is one eighth of the maximum heap, so a 256 MB heap gives 32 MB; min guards
        // the int cast.
        int cacheSize = (int) Math.min(maxMemory / 8, Integer.MAX_VALUE);

        mLruCache = new LruCache<String, Bitmap>(cacheSize){
            @Override
            protected int sizeOf(String key, Bitmap value){
                // Counting entries by their byte size makes the limit a byte total rather than an
                // entry count.
                return value.getByteCount();
            }
        };
    }

    public void displayImage(ImageView imageView, String url){

        // 1. 需要看一下是否内存里面已经有了
        // 1.1 没有 ----> 从网络下载资源显示
        // 1.2 有 -----> 直接设置给imageView
        Bitmap bitmap = getBitmapFromCache(url);
        // On a hit the bitmap is set on the calling thread, so calls are expected on the UI
        // thread.
        if (bitmap != null){
            imageView.setImageBitmap(bitmap);
        }else{
            downloadImage(imageView, url);
        }


    }

    //从内存缓存中取出图片
    private Bitmap getBitmapFromCache(String url) {


        return mLruCache.get(url);
    }

    //把图片添加到内存缓存里面去
    private void putBitmapToCache(Bitmap bitmap, String url){
        if (null != bitmap){
            mLruCache.put(url, bitmap);
        }

    }

    private void downloadImage(final ImageView imageView, final String url){

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().get().url(url).build();
        Call call = client.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                byte[] bytes = response.body().bytes();
                if (bytes != null){
                    // This callback runs on an OkHttp worker thread. decodeByteArray returns null
                    // for data it cannot decode; putBitmapToCache skips a null bitmap, but the
                    // null is still posted and clears the view.
                    final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    //放入内存缓存，下次直接从缓存读取
                    putBitmapToCache(bitmap, url);
                    if (imageView != null){
                        // post moves the update onto the view's UI thread, because views must not
                        // be changed from the worker thread.
                        imageView.post(new Runnable() {
                            @Override
                            public void run() {

                                imageView.setImageBitmap(bitmap);
                            }
                        });
                    }


                }



            }
        });


    }
}
