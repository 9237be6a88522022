package com.naver.plug.core.api.request;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.naver.glink.android.sdk.Glink;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One call to the community web API.
 * <p>
 * Usage (area request classes build these, usually through {@link RequestBuilder}):
 * <pre>
 *   RequestBuilder api = new RequestBuilder("/cafe");               // path prefix, may be ""
 *   Request&lt;MyResponse&gt; r = api.get("/articles", params, MyResponse.class); // or post/put/delete
 *   r.execute(context, new RequestListener&lt;MyResponse&gt;() {
 *       public void onSuccess(MyResponse response) { ... }          // main thread
 *       public void onFailure(PlugError error) { ... }              // main thread
 *   });
 * </pre>
 * The URL is {@link Glink#getApiBaseUrl(Context)} + prefix + path. GET and DELETE send the params as
 * the query string; POST and PUT send them as a form body.
 * The call runs off the main thread; a 2xx JSON body is read with Gson into the response type, any
 * other answer becomes a PlugError (errorCode/errorMessage read from the body when it is JSON).
 * The listener is answered on the main thread: onSuccess or onFailure, then onFinally. A cancelled
 * request answers nothing. {@link #getPendingCount()} tells tests whether calls are still running.
 */
public class Request<T extends Response> {

    public static final String GET = "GET";
    public static final String POST = "POST";
    public static final String PUT = "PUT";
    public static final String DELETE = "DELETE";

    private static final Gson GSON = new Gson();
    /**
     * Daemon threads, so running calls never keep the process alive. The cached pool grows with
     * the number of concurrent calls.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "plug-request");
        thread.setDaemon(true);
        return thread;
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final AtomicInteger PENDING = new AtomicInteger();
    private static final Map<String, String> COMMON_HEADERS = new LinkedHashMap<>();

    private final String method;
    private final String path;
    private final Map<String, String> params;
    private final Type responseType;
    private boolean showProgress;
    private boolean checkNetwork;
    private volatile boolean canceled;

    public Request(String method, String path, Map<String, String> params, Type responseType) {
        this.method = method;
        this.path = path;
        // Copied, so param() never changes the caller's map. Null params become an empty map.
        this.params = params == null ? new LinkedHashMap<>() : new LinkedHashMap<>(params);
        this.responseType = responseType;
    }

    /** A header sent with every request (e.g. the signed-in user); null removes it. */
    public static synchronized void setCommonHeader(String name, String value) {
        if (value == null) {
            COMMON_HEADERS.remove(name);
        } else {
            COMMON_HEADERS.put(name, value);
        }
    }

    /** Requests sent and not yet answered on the main thread. */
    public static int getPendingCount() {
        return PENDING.get();
    }

    public Request<T> param(String name, Object value) {
        // A null value is skipped, so optional params can be passed straight through. Any other
        // value is stored as its String.valueOf text and replaces an earlier value of the same
        // name.
        if (value != null) {
            params.put(name, String.valueOf(value));
        }
        return this;
    }

    /** Shows a progress dialog over the given activity while the request runs. */
    public Request<T> showProgress(boolean showProgress) {
        this.showProgress = showProgress;
        return this;
    }

    /** When set, a device without a network connection fails at once (no request sent). */
    public Request<T> checkNetworkConnected(boolean checkNetwork) {
        this.checkNetwork = checkNetwork;
        return this;
    }

    public void cancel() {
        canceled = true;
    }

    public void execute(Context context, final RequestListener<T> listener) {
        // Read on the calling thread. A null base URL fails later in perform with NO_API.
        final String baseUrl = Glink.getApiBaseUrl(context);
        // Incremented before any branch and decremented on both paths.
        PENDING.incrementAndGet();
        // Even this early failure is posted, so the listener is never called inside execute.
        if (checkNetwork && !isNetworkConnected(context)) {
            MAIN.post(() -> {
                if (!canceled && listener != null) {
                    deliver(listener, null, new PlugError(0, "NO_NETWORK", "No network connection"));
                }
            });
            PENDING.decrementAndGet();
            return;
        }
        // The dialog is created and shown on the calling thread, before the work starts.
        final ProgressDialog progress = createProgress(context);
        EXECUTOR.execute(() -> {
            T response = null;
            PlugError error = null;
            try {
                response = perform(baseUrl);
            } catch (PlugErrorException e) {
                error = e.error;
            } catch (Exception e) {
                error = new PlugError(0, "NETWORK", String.valueOf(e.getMessage()));
            }
            final T answer = response;
            final PlugError failure = error;
            MAIN.post(() -> {
                // The dialog is dismissed even for a cancelled request; cancel only silences the
                // listener.
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
                if (!canceled && listener != null) {
                    deliver(listener, answer, failure);
                }
            });
            PENDING.decrementAndGet();
        });
    }

    private void deliver(RequestListener<T> listener, T response, PlugError error) {
        // Success is decided by error alone. onFinally always follows either branch.
        if (error == null) {
            listener.onSuccess(response);
        } else {
            listener.onFailure(error);
        }
        listener.onFinally(response, error);
    }

    private static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a context or connectivity service the device counts as connected, and the
        // request is sent.
        if (cm == null) {
            return true;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private ProgressDialog createProgress(Context context) {
        // No dialog unless one was asked for and the context is an Activity that is not finishing.
        if (!showProgress || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return null;
        }
        ProgressDialog progress = new ProgressDialog(context);
        // Not cancelable, so the back key cannot hide it while the request runs.
        progress.setCancelable(false);
        progress.show();
        return progress;
    }

    /** Sends the request on the calling thread and reads the answer. */
    protected T perform(String baseUrl) throws IOException, PlugErrorException {
        if (baseUrl == null) {
            throw new PlugErrorException(new PlugError(0, "NO_API", "API address not set"));
        }
        boolean hasBody = POST.equals(method) || PUT.equals(method);
        String query = encode(params);
        String url = baseUrl + path;
        if (!hasBody && !query.isEmpty()) {
            // A path that already has a query is extended: "/a?x=1" with "b=2" gives "/a?x=1&b=2".
            url += (url.contains("?") ? "&" : "?") + query;
        }

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            // Milliseconds: 10 s to connect, 20 s for each read.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            // Set before the common headers, so a common "Accept" replaces it. Content-Type is set
            // after them, so a body always gets the form type.
            connection.setRequestProperty("Accept", "application/json");
            synchronized (Request.class) {
                for (Map.Entry<String, String> header : COMMON_HEADERS.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (hasBody) {
                byte[] body = query.getBytes(StandardCharsets.UTF_8);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }

            int status = connection.getResponseCode();
            // Statuses under 400 are read from the input stream, 400 and up from the error stream,
            // which may be null.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = in == null ? "" : read(in);
            // Anything outside 200–299, 3xx included, fails and carries the body's error fields.
            if (status < 200 || status >= 300) {
                throw new PlugErrorException(readError(status, text));
            }
            // An empty body parses as "{}", so a 2xx with no content succeeds with an all-default
            // response. A body such as "null" gives null.
            T response = GSON.fromJson(text.isEmpty() ? "{}" : text, responseType);
            if (response == null) {
                throw new PlugErrorException(new PlugError(status, "EMPTY", "empty answer"));
            }
            return response;
        } finally {
            connection.disconnect();
        }
    }

    private static PlugError readError(int status, String text) {
        // Defaults: status 404 gives errorCode "404" and message "HTTP 404". Fields the body
        // provides override them.
        PlugError error = new PlugError(status, String.valueOf(status), "HTTP " + status);
        try {
            // A body that is not a JSON object throws a RuntimeException, and the defaults stay.
            JsonObject body = JsonParser.parseString(text).getAsJsonObject();
            if (body.has("errorCode") && !body.get("errorCode").isJsonNull()) {
                error.errorCode = body.get("errorCode").getAsString();
            }
            if (body.has("errorMessage") && !body.get("errorMessage").isJsonNull()) {
                error.errorMessage = body.get("errorMessage").getAsString();
            }
        } catch (RuntimeException ignored) {
            // not a JSON body: keep the status text
        }
        return error;
    }

    private static String encode(Map<String, String> params) throws IOException {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append('&');
            }
            // Keys and values are URL-encoded as UTF-8, so "a b&c" becomes "a+b%26c".
            builder.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return builder.toString();
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** Carries a PlugError out of {@link #perform(String)}. */
    protected static class PlugErrorException extends Exception {
        final PlugError error;

        public PlugErrorException(PlugError error) {
            super(error.errorMessage);
            this.error = error;
        }
    }
}
