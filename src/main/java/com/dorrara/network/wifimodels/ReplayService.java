/*
 * Wraps device file operations as RxJava Observables that run on the io scheduler: listing remote
 * files split into movies and photos, deleting a remote file by its device path, and downloading a
 * file with resumable progress. The static flag isDownloadFile is shared by all downloads; each
 * download sets it true, and setting it false elsewhere stops the copy loop. Downloads write into
 * a temp directory and move into the photo or movie directory only once every expected byte has
 * arrived.
 */
package com.dorrara.network.wifimodels;

import android.util.Log;

import com.tortetec.nvtkit.NVTKitModel;
import com.tortetec.util.ParseResult;
import com.tortetec.util.Util;
import com.dorrara.entity.FileInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class ReplayService {

    private static final String TAG = ReplayService.class.getName();

    /**
     * Set true at the start of each download; the read loop continues only while it stays true, so
     * clearing it stops the copy and leaves the partial temp file for a later resume.
     */
    public static boolean isDownloadFile;

    //获取设备文件列表
    public static Observable<Map<String, List<FileInfo>>> getRemoteFileList() {
        // Emits a single map and completes; the "movie" and "photo" keys are added only when the
        // device list is non-null, otherwise an empty map is emitted.
        return Observable.create((ObservableOnSubscribe<Map<String, List<FileInfo>>>) emitter -> {
            ParseResult pr = NVTKitModel.getFileList();
            Log.e(TAG, pr.toString());
            Log.e(TAG, pr.getFileItemList()+"");

            Map<String, List<FileInfo>> newMap = new HashMap<>();
            if (pr.getFileItemList() != null) {
                List<FileInfo> movies = new ArrayList<>();
                List<FileInfo> photo = new ArrayList<>();
                newMap.put("movie", movies);
                newMap.put("photo", photo);
                for (int i = 0; i < pr.getFileItemList().size(); i++) {

                    FileInfo fileInfo = new FileInfo();
                    Log.e(TAG,pr.getFileItemList().get(i).FPATH);
                    fileInfo.setUrl(pr.getFileItemList().get(i).FPATH.replace("A:", "http://" + Util.getDeciceIP()).replace("\\","/"));
                    fileInfo.setName(pr.getFileItemList().get(i).NAME);
                    fileInfo.setFpath(pr.getFileItemList().get(i).FPATH);
                    fileInfo.setTime(pr.getFileItemList().get(i).TIME);

                    // A non-numeric SIZE throws here and reaches the subscriber as onError;
                    // integer division gives whole units, e.g. 5,500,000 bytes shows "5M", exactly
                    // 1,048,576 shows "1024KB" and under 1024 bytes shows "0KB".
                    long size = Long.valueOf(pr.getFileItemList().get(i).SIZE);
                    if (size > 1024 * 1024) {
                        fileInfo.setSize(size / 1024 / 1024 + "M");
                    } else {
                        fileInfo.setSize(size / 1024 + "KB");
                    }
                    // Names matched by isContainExactWord against "JPG" count as photos; every
                    // other file goes into the movie list.
                    if(Util.isContainExactWord(pr.getFileItemList().get(i).NAME, "JPG")){
                        photo.add(fileInfo);
                    }else{
                        movies.add(fileInfo);
                    }

                }
            }
            emitter.onNext(newMap);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io());
    }

    //删除服务器的文件
    public static Observable<Boolean> deleteRemoteFile(FileInfo fileInfo) {
        // The device reply is only logged; true is emitted whenever the call returns without
        // throwing, and a thrown exception becomes onError.
        return Observable.fromCallable((Callable<Boolean>) () -> {
            String fullPath = fileInfo.getFpath();
            Log.i(TAG, "delete file = " + fullPath);
            // The device path is percent-encoded so characters such as backslash and colon can
            // travel in the request.
            String result = NVTKitModel.delFileFromUrl(URLEncoder.encode(fullPath, "ISO-8859-1"));
            Log.i(TAG, "delete file = " + fullPath + "  result = " + result);
            return true;
        }).subscribeOn(Schedulers.io());
    }

    //下载文件
    public static Observable<Integer> downloadMediaFile(FileInfo fileInfo) {
        return Observable.create((ObservableOnSubscribe<Integer>) emitter -> {
            isDownloadFile = true;
            try {
            fileInfo.isDownloading = true;
            String url = fileInfo.getUrl();
            String filename = fileInfo.getName();
            URL urlC = new URL(url);
            URLConnection conexion = urlC.openConnection();
            InputStream input = null;
            String path_temp = Util.local_temp_path + "/" + filename;
            String path_final = "";


            if (Util.isContainExactWord(filename, "JPG"))
                path_final = Util.local_photo_path + "/" + filename;
            else
                path_final = Util.local_movie_path + "/" + filename;

            String finalDir = Util.isContainExactWord(filename, "JPG") ? Util.local_photo_path : Util.local_movie_path;
            // Canonical-path checks reject names such as "../x" that would resolve outside the
            // temp or destination directory; the IOException is caught below and the stream just
            // completes.
            if (!isInsideDir(Util.local_temp_path, path_temp) || !isInsideDir(finalDir, path_final)) {
                throw new IOException("Invalid file name: " + filename);
            }

            // A file already in its final place is reported as 100 without connecting.
            if (new File(path_final).exists()) {
                emitter.onNext(100);
                emitter.onComplete();
                return;
            }

            File file = new File(path_temp);
            // The temp file's current length (0 if absent) is the resume offset, and the stream
            // appends so earlier bytes are kept.
            long fileThatExists = file.length();
            OutputStream output_file_temp = new FileOutputStream(path_temp, true);
            // Set range file that download could not finish or restart download
            conexion.setRequestProperty("Range", "bytes=" + fileThatExists + "-");

            // this will be useful to display download percentage
            long Readed = 0 + fileThatExists;
            // The Range header must be set before connect, since request properties cannot change
            // once connected.
            conexion.connect();
            // With Range honoured this is the remaining byte count, so the full size is
            // lenghtOfFile plus fileThatExists.
            int lenghtOfFile = conexion.getContentLength();

            Log.e(TAG, "fileThatExists: " + fileThatExists + " ,  lenghtOfFile: " + lenghtOfFile+" real size = "+fileInfo.getSize());

            input = new BufferedInputStream(conexion.getInputStream());
            byte[] data = new byte[1024];
            int count = 0;
            int progress = 0;
            //Save files
            while ((count = input.read(data)) != -1  && isDownloadFile == true) {
                Readed += count;
                output_file_temp.write(data, 0, count);
                // Progress is emitted only when the integer percent rises, e.g. 400 bytes on disk,
                // 600 remaining, after reading 100 more: 100*500/1000 = 50.
                if (progress < (int) (100 * Readed / (lenghtOfFile + fileThatExists))) {
                    progress = (int) (100 * Readed / (lenghtOfFile + fileThatExists));

                    Log.e(TAG, "downloadMediaFile:" + fileInfo.getName() + " progress:" + progress + "" );
                    emitter.onNext(progress);
                }
            }
            output_file_temp.flush();
            output_file_temp.close();
            input.close();

            // The file moves to its final place, and 100 is reported, only when the byte count
            // matches. Otherwise the temp file stays for a resume.
            if (Readed == lenghtOfFile + fileThatExists) {
                File f = new File(path_temp);
                File f2 = new File(path_final);

                f.renameTo(f2);
                emitter.onNext(100);
            }

            emitter.onComplete();
        } catch (Exception e) {
                // Errors are logged and the stream completes instead of signalling onError, so
                // subscribers see completion without a final 100.
                Log.e("Error: ", e.getMessage());
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Both paths are canonicalized, and the base gets a trailing separator so "/a/photo2/x" does
     * not pass for base "/a/photo".
     */
    private static boolean isInsideDir(String dir, String path) throws IOException {
        String base = new File(dir + "/").getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return new File(path).getCanonicalPath().startsWith(base);
    }



}
