// Replacement of the renamed networking library (Fast Android Networking's request and builder):
// POSTs the parameters form-encoded with HttpURLConnection on its own thread and delivers the
// reply (as a String, or parsed with Gson) on the main looper.
package netrequest;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import neterror.ApiError;
import netlistener.ResponseListener;
import netlistener.StringResponseListener;

public class ApiRequest {

    public static class Builder {
        /** Kept for the caller; each request runs on its own thread, so there is no queue to order. */
        public RequestPriority priority;
        private final String url;
        private final Map<String, String> params = new LinkedHashMap<>();

        public Builder(String url) {
            this.url = url;
        }

        public Builder addParameter(String key, String value) {
            params.put(key, value);
            return this;
        }

        public ApiRequest build() {
            return new ApiRequest(url, params);
        }
    }

    private interface Reply {
        void deliver(String body) throws Exception;
    }

    private interface Failure {
        void deliver(ApiError error);
    }

    private final String url;
    private final Map<String, String> params;

    private ApiRequest(String url, Map<String, String> params) {
        this.url = url;
        this.params = params;
    }

    public void fetchAsString(StringResponseListener listener) {
        send(body -> onMain(() -> listener.onResponse(body)), listener::onError);
    }

    public <T> void fetchAsObject(Class<T> type, ResponseListener<T> listener) {
        send(body -> {
            T parsed = new Gson().fromJson(body, type);
            onMain(() -> listener.onResponse(parsed));
        }, listener::onError);
    }

    private void send(Reply reply, Failure failure) {
        new Thread(() -> {
            try {
                StringBuilder form = new StringBuilder();
                for (Map.Entry<String, String> p : params.entrySet()) {
                    if (form.length() > 0) form.append('&');
                    form.append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(p.getValue(), "UTF-8"));
                }
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.toString().getBytes("UTF-8"));
                }
                int code = connection.getResponseCode();
                InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                if (in != null) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
                    in.close();
                }
                connection.disconnect();
                // The listener gets the status and body only inside the message, unlike Fast
                // Android Networking's error, which keeps the error code and the error body as
                // separate fields.
                if (code >= 400) throw new ApiError("HTTP " + code + ": " + body.toString("UTF-8"), null);
                reply.deliver(body.toString("UTF-8"));
            } catch (Exception e) {
                ApiError apiError = e instanceof ApiError ? (ApiError) e : new ApiError(e.toString(), e);
                onMain(() -> failure.deliver(apiError));
            }
        }).start();
    }

    private static void onMain(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
