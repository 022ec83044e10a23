/*
 * Holds one process-wide registry of services, each made once per class, plus static helpers for
 * the installed UPI apps and the PG API. execute runs a OneClickRequest on the background pool.
 * The request reaches the PG API through postToPgApi, and execute passes the outcome to a
 * OneClickCallback.
 */
package core;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import coroutines.Dispatchers;
import payment.OneClickCallback;
import request.OneClickRequest;
import upi.UpiApp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The SDK's shared services, the installed UPI apps and the PG API. */
public final class Services {
    private static final Services instance = new Services();
    private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    public static Services getInstance() {
        return instance;
    }

    public <T> T get(Class<T> type) {
        // computeIfAbsent makes each class at most once; the maker is a fresh ObjectFactory with
        // null params, so a strategy's init receives null.
        return type.cast(services.computeIfAbsent(type, key -> new ObjectFactory().get(key, null)));
    }

    /** The installed apps that handle upi://pay. */
    public static ArrayList<UpiApp> getUpiApps(ObjectFactory objectFactory) throws PackageManager.NameNotFoundException {
        // ObjectFactory.appContext must already be set, as BaseActivity.getObjectFactory does.
        PackageManager packageManager = ObjectFactory.appContext.getPackageManager();
        ArrayList<UpiApp> apps = new ArrayList<>();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("upi://pay"));
        for (ResolveInfo info : packageManager.queryIntentActivities(intent, 0)) {
            String packageName = info.activityInfo.packageName;
            apps.add(new UpiApp(packageName, String.valueOf(info.loadLabel(packageManager)),
                    packageManager.getPackageInfo(packageName, 0).getLongVersionCode()));
        }
        return apps;
    }

    /** Runs the request off the main thread and hands its answer, or its failure, to the callback. */
    public static void execute(ObjectFactory objectFactory, OneClickRequest request, OneClickCallback callback) {
        // The callback runs on a background thread; onResponse sits outside the try, so an
        // exception it throws does not turn into onError.
        Dispatchers.getIO().execute(() -> {
            String response;
            try {
                response = request.call();
            } catch (Exception e) {
                callback.onError(e);
                return;
            }
            callback.onResponse(response);
        });
    }

    /**
     * POSTs JSON to the PG API, whose base URL is the system property pg.api.url, and returns the
     * answer; an error status throws.
     */
    public static String postToPgApi(String path, String json) throws IOException {
        // With the property unset, the text starts with "null", which has no protocol, so the URL
        // constructor throws MalformedURLException, an IOException.
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("pg.api.url") + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            // A null json is sent as the text null.
            out.write(String.valueOf(json).getBytes(StandardCharsets.UTF_8));
        }
        int status = connection.getResponseCode();
        // Statuses of 400 and above read the error stream, which may be null and then gives an
        // empty body; a 404 with body x throws "PG API answered 404: x".
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (status >= 400) {
                throw new IOException("PG API answered " + status + ": " + body);
            }
            return body;
        } finally {
            connection.disconnect();
        }
    }
}
