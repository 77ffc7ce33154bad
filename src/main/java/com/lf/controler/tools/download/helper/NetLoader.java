/*
 * Runs a subclass's HTTP request off the main thread and reports the outcome by broadcast. request
 * builds the URL from initDownloadTask() plus the caller's params and may reuse a cached body, as
 * NetRefreshBean allows. It hands the text to the subclass's parse on a worker thread, then posts
 * finish to the main thread to set the status, call onLoadFinished and send the Intent. The cache,
 * status and refresh bean are shared across the calling, worker and main threads, and a body that
 * parse rejects is never cached.
 */
package com.lf.controler.tools.download.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.lf.controler.tools.download.DownloadCheckTask;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Base of every loader: runs the request of initDownloadTask() plus the caller's params on a worker thread,
 * parses the answer there, then broadcasts Intent(getAction()) on the main thread with baseloader_status,
 * message (when not OK) and every request param.
 */
public abstract class NetLoader {
    public enum EnumLoadingStatus {
        UnLoad, Loading, LoadSuccess, LoadFail
    }

    public static final String EXTRA_STATUS = "baseloader_status";
    public static final String EXTRA_MESSAGE = "message";
    static final String OK = "OK";

    /**
     * Daemon threads, so pending loads never keep the JVM alive; the cached pool starts a thread
     * per concurrent request and reuses idle ones.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "net-loader");
            thread.setDaemon(true);
            return thread;
        }
    });
    /**
     * Bound to the main looper, so finish and onLoadFinished always run on the UI thread,
     * whichever thread called request.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context mContext;
    /**
     * Defaults to None, so a stored body is never reused until setRefreshTime picks another mode.
     */
    private NetRefreshBean mRefreshBean = new NetRefreshBean(NetEnumRefreshTime.None);
    /**
     * The key is the full URL plus "#" plus the sorted post body, so the same params in any map
     * order hit the same entry. It is a concurrent map because workers write to it while release
     * may clear it.
     */
    private final Map<String, CachedResponse> mCache = new ConcurrentHashMap<String, CachedResponse>();
    private volatile EnumLoadingStatus mStatus = EnumLoadingStatus.UnLoad;

    public NetLoader(Context context) {
        mContext = context.getApplicationContext();
    }

    protected abstract DownloadCheckTask initDownloadTask();

    /**
     * @param args args[0] the request's params, args[1] its post params
     * @return "OK" or the error message
     */
    public abstract String parse(String result, Object... args);

    public void setRefreshTime(NetRefreshBean bean) {
        mRefreshBean = bean == null ? new NetRefreshBean(NetEnumRefreshTime.None) : bean;
    }

    public void loadWithParams(HashMap<String, String> params) {
        loadWithParams(params, null);
    }

    public void loadWithParams(HashMap<String, String> params, HashMap<String, String> postParams) {
        request(params, postParams, false);
    }

    public String getAction() {
        return getClass().getName();
    }

    public EnumLoadingStatus getLoadingStatus() {
        return mStatus;
    }

    /**
     * Empties the cache, so the next request for any key goes to the network.
     */
    public void release() {
        mCache.clear();
        mStatus = EnumLoadingStatus.UnLoad;
    }

    protected Context getContext() {
        return mContext;
    }

    /**
     * The "data" of a success envelope; a failure envelope throws ServerFailure with the server's message.
     */
    protected static Object data(String result) throws Exception {
        // A "status" other than exactly "ok", including a missing one, is a failure, and its
        // "message" (or "fail" when absent) becomes the ServerFailure text. The returned data is
        // null when the key is missing.
        JSONObject json = new JSONObject(result);
        if (!"ok".equals(json.optString("status"))) {
            throw new ServerFailure(json.optString("message", "fail"));
        }
        return json.opt("data");
    }

    /** parse() of a loader that keeps nothing of the answer: "OK" for a success envelope, else the failure text. */
    protected static String checkEnvelope(String result) {
        try {
            data(result);
            return OK;
        } catch (Exception e) {
            return failure(e);
        }
    }

    /** The text parse() answers for a failure: the server's message, else the exception. */
    protected static String failure(Exception e) {
        // A ServerFailure yields the bare server text; any other exception yields its toString,
        // which begins with the class name.
        return e instanceof ServerFailure ? e.getMessage() : e.toString();
    }

    private static final class ServerFailure extends Exception {
        ServerFailure(String message) {
            super(message);
        }
    }

    /** Called on the main thread after parse and before the broadcast; result is "OK" or the failure text. */
    protected void onLoadFinished(HashMap<String, String> params, String result) {
    }

    /**
     * Starts one request. Values of params are URL-encoded here unless they already are.
     */
    protected final void request(HashMap<String, String> params, HashMap<String, String> postParams,
                                 final boolean alreadyEncoded) {
        final HashMap<String, String> query = params == null ? new HashMap<String, String>() : params;
        final HashMap<String, String> post = postParams == null ? new HashMap<String, String>() : postParams;
        final DownloadCheckTask task = initDownloadTask();
        mStatus = EnumLoadingStatus.Loading;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String result;
                try {
                    String url = buildUrl(task, query, alreadyEncoded);
                    String body = encode(post, false);
                    String key = url + "#" + body;
                    CachedResponse cached = mCache.get(key);
                    String response;
                    // An Activity-mode entry is reused until release; a Time_Day entry is reused
                    // while it is younger than the set number of days.
                    if (cached != null && mRefreshBean.isFresh(cached.time, System.currentTimeMillis())) {
                        response = cached.body;
                    } else {
                        // An empty post map means GET; otherwise the encoded body is sent as a
                        // form POST.
                        response = fetch(url, post.isEmpty() ? null : body);
                    }
                    // parse receives the same query and post maps as args[0] and args[1], and it
                    // runs even when the body came from the cache.
                    result = parse(response, query, post);
                    if (OK.equals(result)) {
                        // Only a body that parse accepted is stored. Its saved time is reset on
                        // every accepted parse, including a parse of a cached body.
                        mCache.put(key, new CachedResponse(response, System.currentTimeMillis()));
                    }
                } catch (Exception e) {
                    // Any throw, whether from URL building, the network, a non-200 code or parse
                    // itself, is turned into its toString and reported as a failure.
                    result = e.toString();
                }
                final String finalResult = result;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        finish(finalResult, query, post);
                    }
                });
            }
        });
    }

    private void finish(String result, HashMap<String, String> query, HashMap<String, String> post) {
        boolean success = OK.equals(result);
        // Set before onLoadFinished and the broadcast, so both already see the final status.
        mStatus = success ? EnumLoadingStatus.LoadSuccess : EnumLoadingStatus.LoadFail;
        onLoadFinished(query, result);
        Intent intent = new Intent(getAction());
        for (Map.Entry<String, String> entry : query.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, String> entry : post.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        // Status and message are put after the params, so a param named baseloader_status or
        // message is overwritten. A post param also overwrites a query param of the same name.
        intent.putExtra(EXTRA_STATUS, success);
        if (!success) {
            intent.putExtra(EXTRA_MESSAGE, result);
        }
        mContext.sendBroadcast(intent);
    }

    private static String buildUrl(DownloadCheckTask task, HashMap<String, String> params, boolean encoded)
            throws UnsupportedEncodingException {
        // Example: mUrl host/list?a=1 with task params {b=2} and caller params {c=3} gives
        // host/list?a=1&b=2&c=3. With no params at all, the URL is left unchanged.
        StringBuilder url = new StringBuilder(task.mUrl);
        String taskQuery = encode(task.getParams(), false);
        String callerQuery = encode(params, encoded);
        String query = taskQuery.isEmpty() ? callerQuery
                : callerQuery.isEmpty() ? taskQuery : taskQuery + "&" + callerQuery;
        if (!query.isEmpty()) {
            url.append(task.mUrl.contains("?") ? "&" : "?").append(query);
        }
        return url.toString();
    }

    private static String encode(Map<String, String> params, boolean encoded) throws UnsupportedEncodingException {
        StringBuilder out = new StringBuilder();
        // A TreeMap orders the pairs by key, so the result does not depend on HashMap order, and
        // null values are skipped. Example: {b="x y", a="1"} gives a=1&b=x+y.
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            if (out.length() > 0) {
                out.append('&');
            }
            // Keys are always encoded; values are encoded only when the flag says they are not
            // encoded already.
            out.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(encoded ? entry.getValue() : URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return out.toString();
    }

    private static String fetch(String url, String postBody) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(20000);
        try {
            if (postBody != null) {
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(postBody.getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            // Any code other than 200, even another 2xx code, counts as a failure.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("HTTP " + code);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8, whatever charset the server declares.
            return bytes.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private static final class CachedResponse {
        final String body;
        final long time;

        CachedResponse(String body, long time) {
            this.body = body;
            this.time = time;
        }
    }
}
