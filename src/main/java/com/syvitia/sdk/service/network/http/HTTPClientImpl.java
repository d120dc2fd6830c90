/*
 * Runs HTTP requests over an HTTPConnection, passing them through a chain of interceptors with at
 * most one retry. request only builds a deferred HTTPTask whose work is requestInnerWithRetry, so
 * nothing touches the network until the returned HTTPCall is executed or enqueued. Each attempt
 * merges client and delegate headers, lets the interceptors rewrite a rebuilt copy of the request,
 * then opens and configures the connection. It then sends by method, reads the response and
 * reports the outcome to the interceptors. Failures come back inside a RequestResult rather than
 * being thrown.
 */
package com.syvitia.sdk.service.network.http;

import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.sdk.service.network.http.request.HTTPRequestHeaders;
import com.syvitia.sdk.service.network.http.response.HTTPResponse;
import com.syvitia.sdk.service.network.http.response.HTTPResponseBody;
import com.syvitia.sdk.service.network.http.response.HTTPResponseStreamBody;
import com.syvitia.sdk.service.network.http.response.HTTPResponseStringBody;
import com.syvitia.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class HTTPClientImpl implements HTTPClient {

	/**
	 * Client-wide defaults of 15 seconds. The minimums below are floors that the setters enforce.
	 */
	public static final int CONNECTION_TIMEOUT_DEFAULT = 15 * 1000;
	public static final int SO_TIMEOUT_DEFAULT = 15 * 1000;
	private static final int SO_TIMEOUT_MIN = 3 * 1000;
	private static final int CONNECTION_TIMEOUT_MIN = 3 * 1000;

	public static final String TAG = "HTTPClientImpl";

	/**
	 * Copy-on-write, so interceptors can be added or removed while another thread iterates. Each
	 * loop works on a snapshot.
	 */
	private List<HTTPInterceptor> iggInterceptors = new CopyOnWriteArrayList<>();

    private HTTPRequestHeaders headers = new HTTPRequestHeaders();

	private int soTimeout = SO_TIMEOUT_DEFAULT;

	private int connectionTimeout = CONNECTION_TIMEOUT_DEFAULT;


    /**
     * Logs the request protocol. The constructor registers it, so it runs before any interceptor
     * added later.
     */
    private HTTPInterceptor protocolLogInterceptor = new HTTPInterceptor() {
        @Override
        public void interceptException(HTTPRequest request, HTTPException exception) {
        }

        @Override
        public void interceptResponse(HTTPRequest request, HTTPResponse response) {
        }

        @Override
        public void interceptRequest(HTTPRequest request) {
            LogUtils.i(TAG, "pre Protocol:" + request.getUrl().getProtocol());
            LogUtils.i(TAG, "after Protocol:" + request.getUrl().getProtocol());
        }
    };
    public HTTPClientImpl(){
        this.addHTTPInterceptor(protocolLogInterceptor);
    }

	public void setSoTimeout(int soTimeout) {
		// Values at or below the floor are raised to it: 2000 or 3000 becomes 3000, while 5000 is
		// kept.
		if (soTimeout > SO_TIMEOUT_MIN ) {
			this.soTimeout = soTimeout;
		} else {
			this.soTimeout = SO_TIMEOUT_MIN;
		}
	}

	public void setConnectionTimeout(int connectionTimeout) {
		if (connectionTimeout > CONNECTION_TIMEOUT_MIN) {
			this.connectionTimeout = connectionTimeout;
		} else {
			this.connectionTimeout = CONNECTION_TIMEOUT_MIN;
		}
	}

	@Override
    public void setHeaders(final Map<String, String> headers) {
        this.headers.setHeaders(headers);
    }

	@Override
	public HTTPCall request(final HTTPRequest request) {
		return request(request,null);
	}

	
	public HTTPCall request(final HTTPRequest request , HTTPConnection httpConnection) {
		// Without a supplied connection, each HTTPCall gets its own HTTPConnectionImpl, and a
		// retry within that call reuses it.
		final HTTPConnection conn = (httpConnection == null? new HTTPConnectionImpl() : httpConnection);
		HTTPTask task = new HTTPTask(new HTTPTask.TaksRunnable() {

			@Override
			RequestResult httpRequest() {
				return requestInnerWithRetry(request, conn);
			}
		});
		return new HTTPCallImpl(task);
		
	}

	private RequestResult requestInnerWithRetry(HTTPRequest request, HTTPConnection conn) {
        RequestResult requestResult = requestInner(request, conn);
        // A second attempt happens only when the first attempt got past the null-URL check with
        // the flag on and then hit a non-runtime exception or a 4xx/5xx status. For example, 503
        // is retried once, while 304 and runtime errors are not. The second result is returned
        // whatever it is.
        if (requestResult.shouldRetry) {
            boolean isIOExcpetional = (requestResult.exception != null) && !requestResult.hasRuntimeError;
            boolean isErrorStatus =
                    (requestResult.response != null) && (400 <= requestResult.response.getCode())
                            && (requestResult.response.getCode() < 600);
            if (isIOExcpetional || isErrorStatus) {
                LogUtils.d(TAG, "request 基础重试机制 尝试重试");
                requestResult = requestInner(request, conn);
            }
        }
		return requestResult;
    }

    private RequestResult requestInner(final HTTPRequest httpRequest , HTTPConnection httpConnection) {
        // Client headers are added first and the delegate's second, on every attempt including a
        // retry.
        if (httpRequest.getHeaders() == null) {
            httpRequest.setHeaders(new HTTPRequestHeaders());
        }

        if (this.headers != null) {
            httpRequest.getHeaders().addHeaders(this.headers.getHeaders());
        }

        try {
            RequestResult result = new RequestResult();

            if (httpRequest.getHeadersDelegate() != null) {
                LogUtils.d(TAG,"custom headers delegate.");
                Map<String, String> delegateHeaders = httpRequest.getHeadersDelegate().getHeaders();
                httpRequest.getHeaders().addHeaders(delegateHeaders);
            }

            result.request = httpRequest;

            // A null URL fails here, before the interceptors (which read it) and without opening
            // a connection.
            if (httpRequest.getUrl() == null) {
                result.exception = new HTTPException(HTTPExceptionCode.INVALID_REQUEST_URL, "domain is null.");
                interceptExcetption(result);
                return result;
            }

            // The interceptors work on a rebuilt copy. result.request stays the caller's request,
            // and that is what interceptResponse and interceptException receive.
            HTTPRequest request = interceptRequest(result);
            result.processedRequest = request;
	        LogUtils.i(TAG, "Resource api:" + request.getUrl());

            // With no per-request config, retry is on by default.
            if (request.getHttpRequestConfig() != null) {
                result.shouldRetry = request.getHttpRequestConfig().isShouldRetry();
            } else {
                result.shouldRetry = true;
            }
			LogUtils.i(TAG, "request 基础重试机制：" + result.shouldRetry);

            try {
                httpConnection.openConnection(request);
				config(httpConnection, request);
				httpConnection.headers(request.getHeaders().getHeaders());
            } catch (IOException e) {
                result.exception = new HTTPException(HTTPExceptionCode.CREATE_REQUEST_FAIL, new Exception("http connect error." ,e));
                interceptExcetption(result);
                return result;
            }

            if (!httpConnection.isConnected()) {
                LogUtils.e(TAG, "Connection is closed!");
                result.exception = new HTTPException(HTTPExceptionCode.CREATE_REQUEST_FAIL, new Exception("http connect closed."));
                interceptExcetption(result);
                return result;
            }

			boolean openStream = false;
            try {

                // Only GET, POST, PUT and PATCH map to connection calls. Any other method fails
                // without a response, and the finally block still disconnects.
                switch (request.getMethod()) {
                    case "GET":
                        httpConnection.list(request);
                        break;
                    case "POST":
						httpConnection.create(request);
                        break;
                    case "PUT":
						httpConnection.update(request);
                        break;
                    case "PATCH":
						httpConnection.patch(request);
                        break;
                    default:
                        result.exception = new HTTPException(HTTPExceptionCode.REQUEST_METHOD_UNSUPPORT, new Exception("unsupport request " + request.getMethod()));
                        interceptExcetption(result);
                        return result;
                }

                HTTPResponse httpResponse = new HTTPResponse();
                int code = httpConnection.getResponseCode();
                httpResponse.setCode(code);
                Map<String, List<String>> header = httpConnection.getHeaderFields();
				httpResponse.getHeaders().setOriginalHeaders(header);
				httpResponse.getHeaders().parseHeaderFileds();

                HTTPResponseBody body = null;
				// Only a 200 gets a body attached here. Other statuses, including 304, reach the
				// interceptors without one; the string cache relies on this to fill in a 304's
				// body.
				if (code == 200) {
					String contenttType = httpConnection.getContentType();
					if (contenttType != null && contenttType.contains("application/octet-stream")) {//包含流
						LogUtils.i(TAG, "Response is stream.");
						// A stream body takes over the open connection, so openStream stops the
						// finally block from disconnecting it.
						body = new HTTPResponseStreamBody(httpConnection.getInputStream(), httpConnection);
						openStream = true;//不主动关闭流
					} else {//字符串
						body = new HTTPResponseStringBody();
						byte[] bytes = streamToBytes(httpConnection.getInputStream());
						((HTTPResponseStringBody) body).setBodyBytes(bytes);
						((HTTPResponseStringBody) body).parseString();
						LogUtils.i(TAG, "Response is String.");
					}
					body.setContentType(httpConnection.getContentType());
					httpResponse.setBody(body);
				}
                result.response = httpResponse;
                // This call sits inside the try, so an interceptor that throws here turns the
                // result into a REQUEST_THROW_EXCEPTION_FAIL while result.response stays set.
                interceptResponse(result);
            } catch (Exception e) {
                result.exception =
                        new HTTPException(HTTPExceptionCode.REQUEST_THROW_EXCEPTION_FAIL, new Exception("http read error." ,e));
                interceptExcetption(result);
            } finally {
                if (!openStream) {
                    httpConnection.disconnect();
                }
            }
            return result;
        } catch (RuntimeException e) {
	        LogUtils.e(TAG, "Exception in network thread.", e);
            RequestResult requestResult = new RequestResult();
            requestResult.request = httpRequest;
            requestResult.exception = new HTTPException(HTTPExceptionCode.REQUEST_THROW_RUNTIME_EXCEPTION_FAIL, new Exception("http error for RuntimeException!!",e));
            requestResult.hasRuntimeError = true;
            return requestResult;
        }
    }

	/**
	 * A request config replaces both client timeouts outright, so the 3-second floors apply only
	 * to the client values. The caching and input/output flags are set only when the request
	 * enables output.
	 */
	private void config(HTTPConnection httpConnection, HTTPRequest request) {
		if (request.getHttpRequestConfig() == null) {
			httpConnection.setConnectTimeout(connectionTimeout);
			httpConnection.setReadTimeout(soTimeout);
		}else {
			httpConnection.setConnectTimeout(request.getHttpRequestConfig().getConnectTimeOut());
			httpConnection.setReadTimeout(request.getHttpRequestConfig().getReadTimeOut());
			if (request.enableDoOutput()) {
				httpConnection.setUseCaches(request.getHttpRequestConfig().isUseCaches());
				httpConnection.setDoOutput(request.getHttpRequestConfig().isDoOutput());
				httpConnection.setDoInput(request.getHttpRequestConfig().isDoInput());
			}
		}
	}

	private void interceptExcetption(RequestResult result){
		// The try wraps the whole loop, so an interceptor that throws skips the ones after it. The
		// error is logged and not rethrown.
		try {
			for (HTTPInterceptor iggInterceptor : iggInterceptors) {
				iggInterceptor.interceptException(result.request, result.exception);
			}
		} catch (Exception e) {
			LogUtils.e(TAG, "interceptExcetption Exception happend!!!", e);
		}
	}
	private void interceptResponse(RequestResult result) {
		for (HTTPInterceptor iggInterceptor : iggInterceptors) {
			iggInterceptor.interceptResponse(result.request, result.response);
		}
    }

	private HTTPRequest interceptRequest(RequestResult result) {
		HTTPRequest request = result.request.newBuilder().build();
		for (HTTPInterceptor iggInterceptor : iggInterceptors) {
			iggInterceptor.interceptRequest(request);
		}
		return request;
    }

	/**
	 * Copies in 4096-byte chunks until read returns 0 or -1. For example, 10,000 bytes arriving in
	 * full reads go in as 4096, 4096 and 1808. The input stream is not closed here.
	 */
	private byte[] streamToBytes(InputStream httpinputStream) throws IOException {
		byte[] buffer = new byte[4096];
		int len = 0;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			while ((len = httpinputStream.read(buffer)) > 0) {
				bos.write(buffer, 0, len);
			}
			return bos.toByteArray();
		} finally {
			try {
				bos.close();
			} catch (IOException e) {
				LogUtils.e(TAG, "",e);
			}
		}
	}

	/**
	 * Outcome of one attempt. request is the caller's request and processedRequest is the
	 * intercepted copy. shouldRetry stays false for a failure before the config check, such as a
	 * null URL.
	 */
	static class RequestResult {
		HTTPRequest request;
		HTTPRequest processedRequest;
		HTTPResponse response;
		HTTPException exception;
		boolean shouldRetry;
		boolean hasRuntimeError = false;

	}

    @Override
	public void addHTTPInterceptor(HTTPInterceptor interceptor) {
		if (interceptor == null) {
			return;
		}
		// Appends at the end, so interceptors run in registration order. A null is ignored and a
		// duplicate is kept.
		iggInterceptors.add(iggInterceptors.size(),interceptor);
	}

    @Override
	public void removeHTTPInterceptor(HTTPInterceptor interceptor) {
		// List.remove drops only the first matching registration.
		iggInterceptors.remove(interceptor);
	}

}
