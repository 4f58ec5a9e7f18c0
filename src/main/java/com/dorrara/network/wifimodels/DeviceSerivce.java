/*
 * Caches a dash camera's settings and status in the public fields of one shared instance and turns
 * them into device commands. check_deviceStatus and getSettingValue read from NVTKitModel and fill
 * the fields, with get_deviceMenu translating numbered status keys into booleans and list
 * positions. The setter Observables later send whatever the matching field currently holds,
 * mapping positions back through ProfileItem's lists. Each Observable is cold and runs its call on
 * the io scheduler when subscribed; most emit success as a non-null reply, or as a parsed status
 * of "0" for the commands built as raw URLs. A setter therefore needs its field loaded or assigned
 * by the caller before it is subscribed.
 */
package com.dorrara.network.wifimodels;

import android.util.Log;

import com.tortetec.nvtkit.NVTKitModel;
import com.tortetec.nvtkit.ak;
import com.tortetec.util.ParseResult;
import com.tortetec.util.ProfileItem;
import com.tortetec.util.Util;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * 存储摄像头的所有设置参数，并提供获取和设置方法
 */


public class DeviceSerivce {

    private static String TAG = DeviceSerivce.class.getName() ; //调试用Tag

    //单例
    private static DeviceSerivce _instance = null;


    public boolean isTvFormat = false;
    public boolean isSupGsensor = false;
    /**
     * Recomputed by check_deviceStatus: cleared first, then set true only when the card status
     * reply is "1".
     */
    public boolean isRecAble;


    /**
     * Keeps the last non-null battery reply, so a failed query leaves the previous reading in
     * place.
     */
    public String battery;

    public String fmVersion;

    /**
     * Integer fields such as this one stay null until get_deviceMenu meets their status key.
     */
    public Integer powerOff;

    public boolean isMotionDetect;
    public boolean isAudio;
    public boolean isTime;

    public boolean isWDR;

    public Integer gSensor;

    /**
     * Holds the raw value of status key "1002"; setPictureReSolution uses it directly as a
     * position in ProfileItem.list_capturesize_index.
     */
    public Integer captureSizeIndex = 0;

    /**
     * Holds a position in ProfileItem.list_movie_rec_size_index found from key "2002", not the
     * device value itself; it is 0 when no entry matches.
     */
    public Integer movie_rec_size_index = 0;

    /**
     * Follows the same scheme as movie_rec_size_index, using key "2003" and list_cyclic_rec_index.
     */
    public Integer cyclicRecord = 0;

    /**
     * Holds the raw value of key "8005"; setParkGseonor uses it as a position in
     * list_parkgsensor_index.
     */
    public Integer partGsonsorIndex;

    /**
     * Starts true and changes only when key "2012" is reported.
     */
    public boolean isAutoRecord = true;

    /**
     * Set by check_deviceStatus from the status map, and by switchRecordState after the device
     * acknowledges a start or stop.
     */
    public boolean isRecording = false;


    /**
     * Holds the raw value of key "2010"; setVideoSolution uses it as a position in
     * list_videoresolution_index.
     */
    public Integer videoSolutionIndex;

    public Integer tvFormat;

    /**
     * Filled only when NVTKitModel.isRecAble is true during check_deviceStatus.
     */
    private String max_rec_time;
    private String free_capture_num;


    /**
     * Both lists are replaced by the record-size query on each get_deviceMenu run.
     */
    public ArrayList<String> movie_res_indexList;
    public ArrayList<String> movie_res_infoList;

    /**
     * Created on the first getSettingValue run; later runs call get_pofile on it instead of
     * creating a new one.
     */
    private ProfileItem profileItem;

    /**
     * Creates the instance on first use and returns the same one afterwards, so all callers share
     * the cached fields.
     */
    public static DeviceSerivce getInstance(){
        if(_instance == null){
            _instance = new DeviceSerivce();
        }
        return _instance;
    }

    private DeviceSerivce(){
    }

    //设置时间
    public void setSystemTime(){
        // Sends the phone's local clock in two steps: the date through NVTKitModel.setMovieDate
        // and the time through setDeviceTime. Both results are only logged, so a failure is not
        // reported to the caller.
        Calendar calendar = Calendar.getInstance();

        String year = ""+calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so March reads as 2 and is sent as "3". No field is
        // zero-padded, so 09:05:03 goes out as 9, 5 and 3.
        String month = ""+(calendar.get(Calendar.MONTH)+1);
        String day = ""+calendar.get(Calendar.DAY_OF_MONTH);
        String hour = ""+calendar.get(Calendar.HOUR_OF_DAY);
        String minute = ""+calendar.get(Calendar.MINUTE);
        String second = ""+calendar.get(Calendar.SECOND);

        String result = NVTKitModel.setMovieDate(year, month, day);

        String time_result = setDeviceTime(hour, minute, second);

        Log.i(TAG, "setMovieDate = " + "year = " + year + "year = " + month + "year = " + day + "result = " + result);
        Log.i(TAG, "setMovieTime = " + "hour = " + hour + "minute = " + minute + "second = " + second + "result = " + time_result);


    }

    /**
     * Runs its queries one after another on the calling thread and refreshes card state, live-view
     * URLs, battery, remaining capacity and the recording flag.
     */
    public void check_deviceStatus(){
        isRecAble = false;
        String ack = NVTKitModel.qryCardStatus();
        // Only the reply "1" enables recording; "-1", "0" or any other value leaves the flag
        // false.
        switch(ack){
            case "-1":
                isRecAble = false;
                break;
            case "0":
                isRecAble = false;
                break;
            case "1":
                isRecAble = true;
                break;
        }
        // Each live-view link is copied into Util's static fields only when present, so a missing
        // link keeps the earlier URL.
        Map<String, String> result = NVTKitModel.get_liveView_FMT();
        if(result != null){
            if(result.get("MovieLiveViewLink") != null){
                Util.movie_url = result.get("MovieLiveViewLink");
            }
            if(result.get("PhotoLiveViewLink") != null){
                Util.photo_url = result.get("PhotoLiveViewLink");
            }
        }
        ack=NVTKitModel.qryBatteryStatus();
        if(ack!=null){
            battery=ack;
        }

        // This tests NVTKitModel's own isRecAble flag, not the field set just above.
        if(NVTKitModel.isRecAble){
            //get Max Rec Sec
            max_rec_time = NVTKitModel.qryMaxRecSec();
            free_capture_num = NVTKitModel.qryMaxPhotoNum();
        }

        Map<String,String> statusMap = NVTKitModel.qryDeviceStatus();

        // Recording is true when key "2016" or key "2001" is "1": the first test sets the flag
        // from 2016, and the second keeps it or raises it from 2001. For example, 2016 = "0" with
        // 2001 = "1" gives true, and a null map gives false.
        if(statusMap!=null&&"1".equals(statusMap.get("2016"))){
            isRecording = true;
        }else{
            isRecording = false;
        }

        if(isRecording||(statusMap!=null&&"1".equals(statusMap.get("2001")))){
            isRecording = true;
        }else{
            isRecording = false;
        }

        Log.e(TAG, "check_deviceStatus isRecording==》"+isRecording);


    }


    /**
     * Called only from getSettingValue, on its io thread. It loads the record-size lists and
     * firmware version, then walks the device status map and copies recognised keys into the
     * fields. A null map returns early and leaves all status fields as they were.
     */
    private void get_deviceMenu(){
        /**
         * Demo Get Record Size List
         */
        ParseResult list = NVTKitModel.qryDeviceRecSizeList();    // 构造 parseResult，获取解析后的信息
        movie_res_indexList = list.getRecIndexList();   // 获取信息列表
        movie_res_infoList = list.getRecInfoList();
        // Only an empty list is logged; a null list passes without a message.
        if (movie_res_indexList != null && movie_res_indexList.isEmpty()) {
            //get movie size fail
            Log.e(TAG, "query_movie_size fail");
        }

        fmVersion = NVTKitModel.qryFWVersion();
        Log.e(TAG, "qryFWVersion fmVersion==" + fmVersion);
        Map<String, String> result = NVTKitModel.qryDeviceStatus();
        if (result == null) {
            return;
        }
        Set<?> entrySet = result.entrySet();
        // 遍历键值对对象的集合，得到每一个键值对对象
        Iterator<?> it = entrySet.iterator();
        if (result != null) {
            Log.e(TAG, "result2 size==" + result.size());
        }
        while (it.hasNext()) {
            @SuppressWarnings("rawtypes")
            Map.Entry entry = (Map.Entry) it.next();
            String key = entry.getKey().toString();
            String value = entry.getValue().toString();
            Log.e(TAG, "qryDeviceStatus key: " + key + " value = " + value);
            // Keys not listed here fall to default and are ignored. Integer.valueOf on a
            // non-numeric value throws NumberFormatException, which ends the getSettingValue
            // stream with an error.
            switch(key){
                case "1002"://照片解析度
                    captureSizeIndex = Integer.valueOf(value);
                    break;
                case "2002"://循环录像
                    // The value is parsed and prefixed with "0" before the lookup, so "1" becomes
                    // "01" and "12" becomes "012". The position of that string in the list is
                    // stored, and a miss (-1) falls back to 0.
                    movie_rec_size_index=ProfileItem.list_movie_rec_size_index.indexOf("0"+Integer.valueOf(value));
                    Log.e(TAG, "find movie_rec_size_index : " + movie_rec_size_index);
                    if(movie_rec_size_index<0){
                        movie_rec_size_index=0;
                    }
                    break;
                case "2003"://循环录像
                    // Uses the same parse, prefix and fallback lookup, against the cyclic record
                    // list.
                    cyclicRecord=ProfileItem.list_cyclic_rec_index.indexOf("0"+Integer.valueOf(value));
                    Log.e(TAG, "cyclicRecord : " + cyclicRecord);
                    if(cyclicRecord<0){
                        cyclicRecord=0;
                    }
                    break;
                case "2004"://WDR
                    // For the on/off keys, only the exact string "1" means on.
                    isWDR = value.equals("1") ;
                    break;
                case "2006":
                    isMotionDetect = value.equals("1") ;
                    break;
                case "2007"://录音
                    isAudio = value.equals("1") ;
                    break;
                case "2008"://时间水印
                    isTime = value.equals("1");
                    break;
                case "2011"://移动监测GSENSOR灵敏度
                    gSensor=Integer.valueOf(value);
                    break;
                case "3007":
                    powerOff=Integer.valueOf(value);
                    break;
                case "2012":
                    isAutoRecord = value.equals("1");
                    break;
                case "3009":
                    tvFormat=Integer.valueOf(value);
                    break;
                case "2026":
                    break;
                case "2010"://影片解析度
                    videoSolutionIndex=Integer.valueOf(value);
                    break;
                case "8005"://停車監控GSENSOR
                    partGsonsorIndex= Integer.valueOf(value);
                    break;
                default:
                    break;
            }

        }
    }


    /**
     * 获取camera当前状态
     */
    public Observable<Boolean> getSettingValue(){
        // fromCallable defers the work until subscription. The stream emits true after
        // get_deviceMenu returns, and emits an error if anything it calls throws.
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                Log.e(TAG, "getSettingValue");
                if(profileItem == null){
                    profileItem = new ProfileItem();
                }else{
                    profileItem.get_pofile();
                }
                Log.e(TAG, "get_deviceMenu");

                get_deviceMenu();
                return true;
            }
        }).subscribeOn(Schedulers.io());
    }


    /**
     * 切换camera模式
     */
    public Observable<Boolean> changeMode(final int mode){
        // As with most commands here, any non-null reply counts as success and null as failure.
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                String result = NVTKitModel.changeMode(mode);
                return result!=null;
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * 拍照
     */
    public Observable<Boolean> takePhoto(){
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // A photo is triggered through movie_rec_trigger_rawenc, and success again means a
                // non-null reply.
                String result = NVTKitModel.movie_rec_trigger_rawenc();
                return result!=null;
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * 切换画中画模式
     */
    public Observable<Boolean> switchCameraView(){
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The picture-in-picture style is always set to 1, so repeated calls send the same
                // value.
                String result = NVTKitModel.setMoviePipStyle(1);
                return result!=null;
            }
        }).subscribeOn(Schedulers.io());
    }


    /**
     * 开启、关闭摄像头录像
     * @param state:
     *             true == 开始录像
     *             false== 停止录像
     * @return 当前录像状态
     */
    public Observable<Boolean> switchRecordState(final boolean state){
        // Emits the cached isRecording, not the command result. The field changes only when the
        // device acknowledges, so a failed stop while recording still emits true.
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {

                if(!state) {
                    String ack = NVTKitModel.recordStop();
                    Log.e(TAG, "switchRecordState" + state + " ack = " + ack);
                    if (ack != null) {
                        isRecording = state;
                    }
                }else{
                    String ack = NVTKitModel.recordStart();
                    Log.e(TAG, "switchRecordState" + state + " ack = " + ack);
                    if (ack != null) {
                        isRecording = state;
                    }
                }
                return isRecording;
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * 格式化SD卡
     */
    public Observable<Boolean> formatSDCard(){
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The storage argument is fixed at "1".
                String result = NVTKitModel.devFormatStorage("1");
                return result!=null;
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * 恢复出厂设置
     */
    public Observable<Boolean> resetSystem(){
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                String result = NVTKitModel.devSysReset();
                return result!=null;
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * 重设wifi密码
     * @param password:新密码
     */
    public Observable<Boolean> resetWifiPassword(final String password){
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                String result = NVTKitModel.netSetPassword(password);
                return result!=null;
            }
        }).subscribeOn(Schedulers.io());
    }


    /**
     * 开启关闭声音
     */
    public Observable<Boolean> setMovieAudio(){
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Sends the current isAudio value, so the caller sets the field before
                // subscribing. setMovieWDR and setMovieTimeWater follow the same rule with isWDR
                // and isTime.
                String result = NVTKitModel.setMovieAudio(isAudio);
                return result!=null;
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * 关闭开启循环录像
     */
    public Observable<Boolean> setMovieCycliRec(){
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // cyclicRecord is a list position, so a value of 1 sends
                // list_cyclic_rec_index.get(1).
                String result = NVTKitModel.setMovieCyclicRec(ProfileItem.list_cyclic_rec_index.get(cyclicRecord));
                return result!=null;
            }
        }).subscribeOn(Schedulers.io());

    }

    /**
     * 设置停车监控
     */
    public Observable<Boolean> setParkGseonor(){
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The URL carries cmd=8005 and, as par, the list entry at partGsonsorIndex, which
                // must already be set. A null reply gives false; otherwise the status of the
                // ParseResult from ak.b decides.
                String result=  ak.a("http://" + Util.getDeciceIP() + "/?custom=1&cmd=8005&par="+ProfileItem.list_parkgsensor_index.get(partGsonsorIndex));
                if(result==null){
                    return false;
                }else{
                    ParseResult r=ak.b(result);
                    // Success here means status "0".
                    return r.getStatus().equals("0");
                }
            }
        }).subscribeOn(Schedulers.io());

    }

    /**
     * 设置影片解析度
     */
    public Observable<Boolean> setVideoSolution(){
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Uses the same request shape as setParkGseonor, with cmd=2010 and the entry at
                // videoSolutionIndex.
                String result=  ak.a("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2010&par="+ProfileItem.list_videoresolution_index.get(videoSolutionIndex));
                if(result==null){
                    return false;
                }else{
                    ParseResult r=ak.b(result);
                    return r.getStatus().equals("0");
                }
            }
        }).subscribeOn(Schedulers.io());

    }

    /**
     * Sends cmd 3006 with the time as hour:min:sec, for example str=9:5:3. It returns "success"
     * only when the reply parses with status "0"; otherwise it returns null, which setSystemTime
     * logs.
     */
    private String setDeviceTime(String hour, String min, String sec){
        String result=ak.a("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3006&str=" + hour + ":" + min + ":" + sec);
        String result2=null;
        if(result!=null){
            ParseResult r=ak.b(result);
            if(r!=null&&r.getStatus().equals("0")){
                result2="success";
            }
        }
        return result2;
    }

    /**
     * 设置影片解析度
     */
    public Observable<Boolean> setMovieReSolution(){
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Converts the stored position back to its list entry, reversing the lookup made
                // for key "2002".
                String result=NVTKitModel.setMovieRecordSize(ProfileItem.list_movie_rec_size_index.get(movie_rec_size_index));
                return result!=null;
            }
        }).subscribeOn(Schedulers.io());

    }

    /**
     * 设置照片解析度
     */
    public Observable<Boolean> setPictureReSolution(){
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Success needs both a non-null reply and status "0" in the ParseResult that ak.b
                // returns.
                String result=ak.a("http://" + Util.getDeciceIP() + "/?custom=1&cmd=1002&par="+ProfileItem.list_capturesize_index.get(captureSizeIndex));
                return result!=null&&ak.b(result).getStatus().equals("0");
            }
        }).subscribeOn(Schedulers.io());

    }

    /**
     * 设置GSENSOR灵敏度
     */
    public Observable<Boolean> setMovieGSensorSens(){
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // gSensor is unboxed as the list position, so it must hold a value from key "2011"
                // or from the caller before subscribing.
                String result = NVTKitModel.setMovieGSensorSens(ProfileItem.list_movie_gsensor_sens_index.get(gSensor));
                return result!=null;
            }
        }).subscribeOn(Schedulers.io());

    }

    /**
     * 设置影片wdr
     */
    public Observable<Boolean> setMovieWDR(){
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                String result = NVTKitModel.setMovieWDR(isWDR);
                return result!=null;
            }
        }).subscribeOn(Schedulers.io());

    }

    /**
     * 设置影片时间水印
     */
    public Observable<Boolean> setMovieTimeWater(){
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                String result =NVTKitModel.setMovieDTOSD(isTime);
                return  result!=null;
            }
        }).subscribeOn(Schedulers.io());

    }

    /**
     * 设置语言
     * @param language  语言代码
     */
    public Observable<Boolean> setLaunguage(final String language){
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The language code goes to the device unchanged, and the reply is logged.
                String result = NVTKitModel.setDeviceLanguage(language);
                Log.i(TAG, "setLaunguage + " + language + " result " + result);
                return result!=null;
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * 得到摄像头wifi 显示模式
     */
    public Observable<Boolean> getWifiSwitchMode(){
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The check is inverted: any status other than "1", including "0", emits true,
                // while a null reply emits false.
                String result = ak.a("http://" + Util.getDeciceIP() + "/?custom=1&cmd=8073");
                if(result == null){
                    return false;
                }else{
                    ParseResult r = ak.b(result);
                    return !r.getStatus().equals("1");
                }
            }
        }).subscribeOn(Schedulers.io());
    }

}
