/*
 * Caches string response bodies on disk, keyed by request URL, and replays them through
 * conditional requests. Only requests that carry the STRING_CONTENT_CACHE_ENABLE header take part.
 * On the way out, interceptRequest looks up the stored ETag and sends it as If-None-Match. On the
 * way back, a 200 with an ETag and a non-empty body is written to a JSON file, and a 304 gets its
 * body and content type from that file. ResponseCacher owns the file layout: one file per URL,
 * named by the URL's MD5, under the app cache directory.
 */
package com.syvitia.sdk.service.interceptors;

import android.text.TextUtils;

import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.service.network.http.HTTPException;
import com.syvitia.sdk.service.network.http.HTTPInterceptor;
import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.sdk.service.network.http.response.HTTPResponse;
import com.syvitia.sdk.service.network.http.response.HTTPResponseStringBody;
import com.syvitia.util.FileHelper;
import com.syvitia.util.LogUtils;
import com.syvitia.util.MD5;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 该拦截器用于缓存http 请求返回的 字符串类型内容，本质上就是基于 eTag 的缓存，通过文件缓存。
 */
public class IGGStringContentCacheInterceptor implements HTTPInterceptor {

	private static final String HTTP_RESPONSE_CACHE_PATH_NAME = "http_response_cache";

    /**
     * Ready-made header map that holds only the enable marker, so a request's headers can be
     * merged with it to opt that request into caching.
     */
    public final static Map<String, String> HEADERS = new HashMap<>();
    //如果引用该拦截器，哪个请求需要缓存请在该请求中添加此字段
    private static final String STRING_CONTENT_CACHE_ENABLE = "STRING_CONTENT_CACHE_ENABLE";

	private static final String TAG = "StringContentCacheInterceptor";

	static {
		HEADERS.put(STRING_CONTENT_CACHE_ENABLE, "true");
	}

	private ResponseCacher cacher;

	public IGGStringContentCacheInterceptor() {
		// Resolves to the app cache directory plus http_response_cache with a trailing separator.
		// It needs IGGSDKFundamental to already hold the Application when the interceptor is
		// constructed.
		String cachePath =
                IGGSDKFundamental.sharedInstance().getApplication().getCacheDir().getPath() + File.separator + HTTP_RESPONSE_CACHE_PATH_NAME + File.separator;
		LogUtils.d(TAG,"cachePath:"+cachePath);
		cacher = new ResponseCacher(cachePath);
	}

    @Override
    public void interceptRequest(HTTPRequest request) {
        if(!isEnable(request)){
            return ;
        }
        long start = System.currentTimeMillis();
        // Comes back as an empty string when the stored body no longer matches its stored MD5, or
        // when nothing usable is cached for this URL.
        String eTag = cacher.getEtagFromCache(request.getUrl().toString());
        LogUtils.d(TAG,"get eTag from cache elapsed time (ms):"+(System.currentTimeMillis()-start));
        request.getHeaders().addHeader("If-None-Match", eTag);
        // Takes the opt-in marker out of this request's header map before the request goes out. In
        // HTTPClientImpl this method receives the rebuilt request, while interceptResponse
        // receives the caller's original request, which is where isEnable is checked again.
        request.getHeaders().getHeaders().remove(STRING_CONTENT_CACHE_ENABLE);

    }

	@Override
	public void interceptResponse(HTTPRequest request, HTTPResponse response) {
		if (!isEnable(request)) {
			return;
		}
		// Guards the toString below. HTTPClientImpl already fails a request with a null URL before
		// it calls any response interceptor.
		if (request.getUrl() == null) {
			return;
		}
		String url = request.getUrl().toString();
		// Only two statuses matter: 200 refreshes the cache and 304 restores the body from it. Any
		// other code leaves the response untouched.
		switch (response.getCode()) {
		case 200:
			interceptHttpOk(response, url);
			break;
		case 304:
			interceptHttpNotModified(response, url);
			break;
		default:
			break;
		}
	}

	/**
	 * Opt-in depends only on the key being present; the header's value is never checked.
	 */
	private boolean isEnable(HTTPRequest request) {
        Map<String,String> headerMap = request.getHeaders().getHeaders();
        return headerMap !=null &&headerMap.containsKey(STRING_CONTENT_CACHE_ENABLE);
	}

	/**
	 * A failed request leaves any existing cache file as it was.
	 */
	@Override
	public void interceptException(HTTPRequest request, HTTPException exception) {

	}

	private void interceptHttpOk(HTTPResponse response, String url) {
		String eTag = response.getHeaders().get("ETag");
		String data = response.getBody().getString();
		String type = response.getBody().getContentType();
		if (url == null || "".equals(url)) {
			LogUtils.w(TAG,"URL is null, ignore cache.");
			return;
		}
		// Without an ETag there is nothing to send as If-None-Match later, so the response is not
		// stored and an older file for the URL stays in place.
		if (eTag == null || "".equals(eTag)) {
			LogUtils.w(TAG,"response didn`t contain eTag, ignore cache.");
			return;
		}
		if (data == null || "".equals(data)) {
			LogUtils.w(TAG,"response data is null, ignore cache.");
			return;
		}
		long start = System.currentTimeMillis();
		cacher.cacheResponse(url, eTag, data, type);
		LogUtils.d(TAG,"cache response elapsed time (ms):"+(System.currentTimeMillis()-start));
	}

	/**
	 * A 304 comes without a body, so a fresh string body is built from the file written by an
	 * earlier 200. If that file or a key in it cannot be read, both body and type are empty
	 * strings, not null.
	 */
	private void interceptHttpNotModified(HTTPResponse response, String url) {
		long start = System.currentTimeMillis();
		HTTPResponseStringBody body = new HTTPResponseStringBody();
		String data = cacher.readResponseBody(url);
		String type = cacher.readResponseType(url);
		body.setBodyString(data);
		body.setContentType(type);
		LogUtils.d(TAG, "Get data type from cache:" + type);
		LogUtils.d(TAG, "Get data from cache:" + data);
		response.setBody(body);
		LogUtils.d(TAG,"recovery data from cache elapsed time (ms):"+(System.currentTimeMillis()-start));
	}
	
	/**
	 * Maps a URL to one cache file named by the URL's MD5 and stores four JSON entries in it. Each
	 * key is a prefix plus that same MD5: for hash h the keys are etag_h, md5_h, response_h and
	 * response_typeh.
	 */
	private static class ResponseCacher {
		
		private static final String PRE_RESPONSE = "response_";
		private static final String PRE_RESPONSE_ETAG = "etag_";
		private static final String PRE_RESPONSE_MD5 = "md5_";
		private static final String PRE_RESPONSE_TYPE = "response_type";
		
		
		private MD5 md5;
		
		private String cachePath;
		
		/**
		 * @param cachePath 缓存文件存储路径
		 */
		ResponseCacher(String cachePath) {
			// Keeps a trailing separator so that cachePath plus an MD5 names a file inside the
			// directory.
			if (cachePath.endsWith(File.separator)) {
				this.cachePath = cachePath;
			} else {
				this.cachePath = cachePath + File.separator;
			}
			LogUtils.d(TAG,"HttpReponseCacher cachePath:" + this.cachePath);
			md5 = new MD5();
		}
		
		/**
		 * @param url 请求URL
		 * @param eTag 响应循环码
		 * @param response 响应value 数据
		 */
		void cacheResponse(String url, String eTag, String response, String type) {
			try {
				// The URL hash serves as both the file name and the key suffix. The body hash is
				// stored so that getEtagFromCache can detect a body that no longer matches.
				String md5Key = md5.getMD5ofStr(url);
				String responseMD5 = md5.getMD5ofStr(response);
				String input = formatCache(md5Key, eTag, response, responseMD5,type);
				// formatCache returns an empty string when building the JSON fails, and then
				// nothing is written.
				if (!TextUtils.isEmpty(input)) {
					LogUtils.d(TAG,"cacheHttpResponse cachePath-" + cachePath);
					LogUtils.d(TAG,"cacheHttpResponse requestId-" + md5Key);
					String filePath = cachePath + md5Key;
					LogUtils.d(TAG,"cacheHttpResponse filePath:" + filePath);
					// The file is written only when FileHelper.createFileIfNotExist reports true.
					// Any exception is logged and kept inside this method.
					if (FileHelper.createFileIfNotExist(filePath)) {
						FileHelper.writeStringToFile(filePath, input);
					}
				}
			} catch (Exception e) {
				LogUtils.e(TAG,"cacheHttpResponse Exception", e);
			}
		}//将eTag和数据的md5缓存为json文件

		private String formatCache(String requesetKey, String eTag, String response, String responseMD5,String type) {
			String input = "";
			try {
                JSONObject cacheJson = new JSONObject();
                cacheJson.put(PRE_RESPONSE_ETAG + requesetKey, eTag);
                cacheJson.put(PRE_RESPONSE_MD5 + requesetKey, responseMD5);
                cacheJson.put(PRE_RESPONSE + requesetKey, response);
                cacheJson.put(PRE_RESPONSE_TYPE + requesetKey, type);

                input = cacheJson.toString();

			} catch (Exception e) {
				LogUtils.e(TAG,"formatCache Exception",e);
			}
			return input;
		}

		/**
		 * Checks the body before trusting the ETag. If the stored md5 entry differs from the MD5
		 * recomputed over the stored body, the ETag is reset to an empty string, so the request
		 * carries no claim to a cached copy. On an exception it logs and returns whatever eTag
		 * held at that point.
		 */
		String getEtagFromCache(String url) {
            String eTag = "";
            String eTagKey = "";
            String rawResponse = "";
			String rawResponseMD5 = "";
			JSONObject json = null;
			try {
                String keySuffix = md5.getMD5ofStr(url);
				String filePath = cachePath + keySuffix;
				LogUtils.d(TAG,"readETagFromCache filePath:" + filePath);
				String cacheStr = FileHelper.readStringFromFile(filePath);
				if (TextUtils.isEmpty(cacheStr)) {
					return eTag;
				}

				json = new JSONObject(cacheStr);
				eTagKey = PRE_RESPONSE_ETAG + keySuffix;
				eTag = json.getString(eTagKey);

				rawResponse = json.getString(PRE_RESPONSE + keySuffix);
				rawResponseMD5 = json.getString(PRE_RESPONSE_MD5 + keySuffix);
				if(!rawResponseMD5.equals(md5.getMD5ofStr(rawResponse))){
                    eTag = "";
                }
				LogUtils.d(TAG, "interceptRequest-keySuffix:" + keySuffix);
				LogUtils.d(TAG, "interceptRequest-eTag:" + eTag);
				LogUtils.d(TAG, "interceptRequest-rawResponse:" + rawResponse);
				LogUtils.d(TAG, "interceptRequest-rawResponseMD5:" + rawResponseMD5);
			} catch (Exception e) {
				LogUtils.e(TAG,"readETagFromCache Exception", e);
			}

			return eTag;
		}

        /**
         * Uses the same file lookup as readResponseBody. An unreadable file or a missing key ends
         * in a logged exception and an empty string.
         */
        String readResponseType(String url) {
            String type = "";
            try {
                String key = md5.getMD5ofStr(url);
                String filePath = cachePath + key;
                LogUtils.d(TAG,"readResponseFromCache filePath:" + filePath);
                String cacheResult = FileHelper.readStringFromFile(filePath);
                JSONObject json = new JSONObject(cacheResult);
                type = json.getString(PRE_RESPONSE_TYPE + key);

            } catch (Exception e) {
                LogUtils.e(TAG,"readResponseFromCache Exception", e);
            }
            return type;
        }
		
		/**
		 * Reads the stored body for a 304. Failures are logged and give an empty string.
		 */
		String readResponseBody(String url) {
			String response = "";
			try {
				String key = md5.getMD5ofStr(url);
				String filePath = cachePath + key;
				LogUtils.d(TAG,"readResponseFromCache filePath:" + filePath);
				String cacheResult = FileHelper.readStringFromFile(filePath);
				JSONObject json = new JSONObject(cacheResult);
				response = json.getString(PRE_RESPONSE + key);

			} catch (Exception e) {
				LogUtils.e(TAG,"readResponseFromCache Exception", e);
			}
			return response;
		}
		
	}

}
