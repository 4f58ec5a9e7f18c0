// Stand-in for okhttputils: GET a URL with okhttp3 into a file, reporting progress and the result on the main thread.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Unlike okhttputils, the request built here is a GET with only a URL, and no onBefore or onAfter
 * callback is made around it.
 */
public class OkHttpUtils {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static class GetBuilder {
        private String url;

        public GetBuilder url(String url) {
            this.url = url;
            return this;
        }

        public RequestCall build() {
            return new RequestCall(new Request.Builder().url(url).get().build());
        }
    }

    public static class RequestCall {
        private final Request request;

        RequestCall(Request request) {
            this.request = request;
        }

        public void execute(final FileCallBack callback) {
            // The id handed to the callback is always 0 here, while okhttputils passes the one set
            // with the builder's id(), which is 0 by default.
            final int id = 0;
            final Handler main = new Handler(Looper.getMainLooper());
            CLIENT.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(final Call call, final IOException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(call, null, e, id);
                        }
                    });
                }

                @Override
                public void onResponse(final Call call, final Response response) {
                    try {
                        if (!response.isSuccessful()) {
                            throw new IOException("request failed, code " + response.code());
                        }
                        final File file = save(response, callback, id, main);
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponse(file, id);
                            }
                        });
                    } catch (final Exception e) {
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(call, response, e, id);
                            }
                        });
                    } finally {
                        response.close();
                    }
                }
            });
        }

        private static File save(Response response, final FileCallBack callback, final int id, Handler main)
                throws IOException {
            File dir = new File(callback.getDestFileDir());
            if (!dir.exists() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            File file = new File(dir, callback.getDestFileName());
            final long total = response.body().contentLength();
            long sum = 0;
            int lastPercent = -1;
            byte[] buf = new byte[8192];
            try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(file)) {
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                    sum += len;
                    if (total > 0) {
                        final float progress = sum * 1.0f / total;
                        int percent = (int) (progress * 100);
                        // Progress is posted only when the whole percent changes, where
                        // okhttputils posts it after every buffer read.
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.inProgress(progress, total, id);
                                }
                            });
                        }
                    }
                }
                out.flush();
            }
            return file;
        }
    }
}
