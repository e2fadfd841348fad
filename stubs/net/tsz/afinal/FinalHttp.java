// Stand-in for afinal's FinalHttp (afinal is not served by a registry): a real HTTP client over
// HttpURLConnection. post sends the params as a UTF-8 form, or as multipart/form-data when a File
// is among them. The callback's onStart, then onSuccess (the body as a string) or onFailure (an
// HTTP error status, or an I/O error with errorNo 0) run on the main thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.core.AsyncTask;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;

public class FinalHttp {
    private static final String UTF8 = "UTF-8";

    public <T> void post(final String url, final AjaxParams params, final AjaxCallBack<T> callBack) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... v) {
                try {
                    return send(url, params);
                } catch (IOException e) {
                    return e;
                }
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void onPostExecute(Object result) {
                if (result instanceof HttpError) {
                    HttpError e = (HttpError) result;
                    callBack.onFailure(e, e.status, e.getMessage());
                } else if (result instanceof IOException) {
                    callBack.onFailure((IOException) result, 0, result.toString());
                } else {
                    callBack.onSuccess((T) result);
                }
            }
        }.execute();
    }

    private static String send(String url, AjaxParams params) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            c.setConnectTimeout(10000);
            c.setReadTimeout(30000);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            byte[] body;
            if (params.getFiles().isEmpty()) {
                body = form(params).getBytes(UTF8);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            } else {
                String boundary = "----afinal" + UUID.randomUUID().toString().replace("-", "");
                body = multipart(params, boundary);
                c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            }
            c.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
            int status = c.getResponseCode();
            if (status >= 300) {
                throw new HttpError(status, status + " " + c.getResponseMessage());
            }
            try (InputStream in = c.getInputStream()) {
                return new String(readAll(in), UTF8);
            }
        } finally {
            c.disconnect();
        }
    }

    private static String form(AjaxParams params) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.getStrings().entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(e.getKey(), UTF8)).append('=').append(URLEncoder.encode(e.getValue(), UTF8));
        }
        return sb.toString();
    }

    private static byte[] multipart(AjaxParams params, String boundary) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, String> e : params.getStrings().entrySet()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                    + "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes(UTF8));
        }
        for (Map.Entry<String, File> e : params.getFiles().entrySet()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                    + "\"; filename=\"" + e.getValue().getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(UTF8));
            out.write(Files.readAllBytes(e.getValue().toPath()));
            out.write("\r\n".getBytes(UTF8));
        }
        out.write(("--" + boundary + "--\r\n").getBytes(UTF8));
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** An answer with an error status. */
    static class HttpError extends IOException {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
