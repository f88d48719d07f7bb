package com.garvevo.mobilesdk.analytics.net;

import com.garvevo.mobilesdk.commons.io.IOUtils;
import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.commons.threading.SafeRunnable;

import java.net.HttpURLConnection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Object abstraction to resolve HTTP requests using GET and POST methods asynchronously. The
 * requests are submitted to a throttler to avoid freezing UI thread.
 */
public class HttpRequestResolver {

    /**
     * Static reference to SDKLogger instance.
     */
    private static final SDKLogger LOGGER = SDKLogger.getInstance(HttpRequestResolver.class);

    /**
     * Default thread pool size for throttling engine.
     */
    private static final int THREAD_POOL_SIZE = 3;

    /**
     * Static counter used to label the requests.
     */
    private static int requestCounter = 1;

    /**
     * Throttling engine to submit requests in background.
     */
    private ExecutorService throttlingEngine = Executors.newFixedThreadPool(THREAD_POOL_SIZE);

    /**
     * Constant representing HTTP OK code to check if request has succeeded or not.
     */
    private static final int HTTP_OK = 200;

    /**
     * Constructs and submits a request through HTTP "GET" method.
     *
     * @param urlAddress Destination URL.
     * @param callback   {@link HttpRequestResolverCallback} implementation to be called upon success or failure.
     */
    public void doHttpGet(String urlAddress, HttpRequestResolverCallback callback) {
        // GET passes no body content.
        doHttpRequest("GET", urlAddress, null, callback);
    }

    /**
     * Constructs and submits a request to the throttler through HTTP "POST" method. Accepts a raw content which is formatted
     * as "application/json".
     *
     * @param urlAddress  Destination URL.
     * @param bodyContent JSON body content.
     * @param callback    {@link HttpRequestResolverCallback} implementation to be called upon success or failure.
     */
    public void doHttpPost(String urlAddress, String bodyContent, HttpRequestResolverCallback callback) {
        doHttpRequest("POST", urlAddress, bodyContent, callback);
    }

    /**
     * Utility to construct HTTP method calls which are submitted to throttling engine.
     *
     * @param httpMethod  HTTP method, can be GET or POST.
     * @param urlAddress  Destination URL.
     * @param bodyContent Body content, can be null if method is GET.
     * @param callback    Implementation of {@link HttpRequestResolverCallback} to be called upon success or failure.
     */
    private void doHttpRequest(final String httpMethod, final String urlAddress, final String bodyContent, final HttpRequestResolverCallback callback) {
        // The id only labels this request's log lines.
        final int requestId = requestCounter++;
        final String requestLog = "HTTP " + httpMethod + " @ " + urlAddress + (bodyContent != null ? " content: " + bodyContent : "");

        // Runs on the pool, so callbacks are invoked on a pool thread and never on the caller's
        // thread. Only HTTP 200 counts as success; any other code, including other 2xx codes, goes
        // to the failure branch.
        SafeRunnable task = new SafeRunnable() {
            @Override
            public void safeRun() {
                HttpURLConnection urlConnection = null;
                // Set once a callback has been called, so an exception thrown by that callback is
                // not reported again as a failure.
                boolean callbackCalled = false;

                try {

                    LOGGER.d("RQ" + requestId + " - Executing http request: " + requestLog);

                    // Create an HTTP URL connection based on GET or POST
                    HttpURLConnectionBuilder builder = new HttpURLConnectionBuilder();

                    // Both JSON headers are sent on every request, GET included.
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json");
                    headers.put("Accept", "application/json");

                    urlConnection = builder
                            .setURL(urlAddress)
                            .setRequestMethod(httpMethod)
                            .setRequestBody(bodyContent != null ? bodyContent.getBytes() : null)
                            .addHeaders(headers).build();

                    // Submit connection
                    urlConnection.connect();

                    // Analyze server response
                    int httpCode = urlConnection.getResponseCode();
                    String messageCode = urlConnection.getResponseMessage();

                    // Server responds with a proper HTTP code
                    if (httpCode == HTTP_OK) {

                        // Read contents and provide response to callback
                        String responseContent = IOUtils.toString(urlConnection.getInputStream());

                        LOGGER.d("RQ" + requestId + " - Received response: " + "HTTP" + httpCode + (messageCode != null ? ": " + messageCode : ""));
                        // The verbose line also carries the response body; the debug line only the
                        // status.
                        LOGGER.v("RQ" + requestId + " - Received response: " + "HTTP" + httpCode + (messageCode != null ? ": " + messageCode : "") + (responseContent != null ? " content: " + responseContent : ""));

                        // Report success to callback
                        callbackCalled = true;
                        callback.onSuccess(urlAddress, bodyContent, responseContent);

                        // Server responded with any other type of error code
                    } else {

                        // Process HTTP Headers searching for Retry-After
                        Map<String, List<String>> headerFields = urlConnection.getHeaderFields();
                        // Stays null when the header is absent, unparsable or already past, and
                        // the failure is then reported without a retry time.
                        Date retryAfter = null;

                        // Header names are compared with equals, so only the exact spelling
                        // "Retry-After" matches.
                        for (String header : headerFields.keySet()) {
                            if ("Retry-After".equals(header)) {
                                List<String> headerValues = headerFields.get(header);

                                if (headerValues.size() > 0) {
                                    // Only the first value is used. It may be an HTTP date or a
                                    // number of seconds from now.
                                    retryAfter = HttpDateFactory.createDate(headerValues.get(0), System.currentTimeMillis());
                                }
                            }
                        }

                        // Report failure to callback
                        callbackCalled = true;
                        callback.onFailure(urlAddress, bodyContent, new HttpRequestResolverException("Server response code = " + httpCode), retryAfter);
                    }

                } catch (Throwable e) {
                    // Catch all exceptions and send them to the callback, unless it was already
                    // called for this request
                    if (!callbackCalled) {
                        callback.onFailure(urlAddress, bodyContent, e, null);
                    }

                } finally {
                    // Disconnect from the server
                    if (urlConnection != null) {
                        // Runs after success, failure or a throwing callback, so the connection is
                        // always released once it was built.
                        urlConnection.disconnect();
                    }
                }
            }
        };

        // Submits the task to the throttler
        throttlingEngine.execute(task);
    }
}
