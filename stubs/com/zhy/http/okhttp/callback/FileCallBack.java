// Stand-in for okhttputils' file download callback: where to save the file, progress, and the result.
package com.zhy.http.okhttp.callback;

import java.io.File;

import okhttp3.Call;
import okhttp3.Response;

public abstract class FileCallBack {

    private final String destFileDir;
    private final String destFileName;

    public FileCallBack(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    public String getDestFileDir() {
        return destFileDir;
    }

    public String getDestFileName() {
        return destFileName;
    }

    public void inProgress(float progress, long total, int id) {
    }

    public abstract void onResponse(File response, int id);

    public abstract void onError(Call call, Response response, Exception e, int id);
}
