/*
 * Sends numbered commands through the TutkClient singleton and exposes most exchanges as RxJava
 * Observables. Most public methods choose a request struct and a response struct and hand them to
 * commonCommunication. That helper packs the request little-endian, sends it, unpacks the reply
 * into the response object and emits it. Small mappers then turn that object into a Boolean (a
 * result or channel field compared with 0), an Integer or the object itself. A few getters and the
 * two list methods build their own callables in the same pack, send and unpack shape, and the list
 * methods keep reading further replies until one carries end flag 1. Every Observable here is
 * subscribed on Schedulers.single(), so exchanges run one after another on one shared thread, and
 * nothing is sent until subscription.
 */
package com.dorrara.network.g4models;

import com.google.gson.Gson;
import com.dorrara.network.g4models.auxiliary.ApiConstants;
import com.dorrara.network.g4models.entity.SAEvent;
import com.dorrara.network.g4models.entity.SAMenuList;
import com.dorrara.network.g4models.entity.TimeDay;
import com.dorrara.network.g4models.protocol.CommonReqIC;
import com.dorrara.network.g4models.protocol.CommonReqICC;
import com.dorrara.network.g4models.protocol.CommonRespIC;
import com.dorrara.network.g4models.protocol.CommonRespICC;
import com.dorrara.network.g4models.protocol.CommonRespIC_RES;
import com.dorrara.network.g4models.protocol.CommonRespIIC;
import com.dorrara.network.g4models.protocol.DownloadExeReq;
import com.dorrara.network.g4models.protocol.DownloadReq;
import com.dorrara.network.g4models.protocol.DownloadResp;
import com.dorrara.network.g4models.protocol.GetVenderReps;
import com.dorrara.network.g4models.protocol.ListDeviceEventReq;
import com.dorrara.network.g4models.protocol.ListDeviceEventResp;
import com.dorrara.network.g4models.protocol.ListDeviceStatusResp;
import com.dorrara.network.g4models.protocol.ListSettingMenuResp;
import com.dorrara.network.g4models.protocol.OTAFillReq;
import com.dorrara.network.g4models.protocol.OTAMsgReq;
import com.dorrara.network.g4models.protocol.WifiPwdReq;
import com.dorrara.network.g4models.protocol.WifiPwdResp;
import com.dorrara.utils.CommonUtil;
import com.tutk.TutkClient;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import struct.JavaStruct;
import struct.StructException;

/**
 * All members are static and the class holds no fields; the only state shared between calls is the
 * TutkClient singleton, its needReceive flag, and the single scheduler thread that every
 * Observable here runs on.
 */
public class DeviceService {

    /**
     * 发送指令并把应答解析到entity
     *
     * @param cmd
     * @return
     */
    private static Observable<Object> commonCommunication(final int cmd, final Object params, final Object entity) {
        // fromCallable defers the exchange until subscription, and each subscription repeats it:
        // params is packed again and the same entity object is filled again, since both are fixed
        // when this method is called.
        return Observable.fromCallable(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                // On Schedulers.single() the callables of this class run one after another on one
                // thread, so this sleep leaves at least 30 ms before each command sent through
                // this helper.
                Thread.sleep(30);

                // result stays null when packing the request fails; sendCommand is then never
                // called and nothing goes out.
                byte[] result = null;
                try {
                    // Exceptions other than StructException, from sendCommand or the sleep, are
                    // not caught and reach the subscriber as onError.
                    result = TutkClient.getInstance().sendCommand(cmd, JavaStruct.pack(params, ByteOrder.LITTLE_ENDIAN));
                } catch (StructException e) {
                    CommonUtil.xxxlog("StructException pack==" + cmd);
                }
                try {
                    // With no reply the entity is not filled and keeps the values it was built
                    // with, yet it is still emitted, so the mapping helpers read those values as
                    // if the device had answered.
                    if (result != null) {
                        JavaStruct.unpack(entity, result, ByteOrder.LITTLE_ENDIAN);
                    }
                    // The decoded entity is packed and unpacked once more, passing its fields
                    // through its own struct layout a second time; this also runs when there was
                    // no reply.
                    byte[] data = JavaStruct.pack(entity, ByteOrder.LITTLE_ENDIAN);
                    JavaStruct.unpack(entity, data, ByteOrder.LITTLE_ENDIAN);
                } catch (StructException e) {
                    CommonUtil.xxxlog("StructException unpack==" + cmd);
                }
                // A StructException in either stage is only logged with the command number; the
                // subscriber still receives the entity and sees no error.
                return entity;
            }
        }).subscribeOn(Schedulers.single());

    }

    /**
     * 应答只有result
     *
     * @param cmd
     * @return
     */
    private static Observable<Boolean> doDeviceCtrlCommand_I_C_2_I_C_RES(final int cmd) {
        // Sends a CommonReqIC whose int field is 0 and decodes the reply as CommonRespIC_RES;
        // emits true only when its result field is 0, e.g. result 0 gives true and result 1 or -1
        // gives false.
        return commonCommunication(cmd, new CommonReqIC(0), new CommonRespIC_RES()).map(new Function<Object, Boolean>() {
            @Override
            public Boolean apply(Object o) throws Exception {
                CommonRespIC_RES reply = (CommonRespIC_RES) o;
                return reply.getResult() == 0;
            }
        });

    }

    /**
     * 应答只有result
     *
     * @return
     */
    private static Observable<Boolean> doDeviceCtrlCommand_I_C_C_2_I_C_RES(final int cmd, final byte value) {
        // Same as the helper above, but the request is a CommonReqICC carrying the given byte
        // after the 0 int field; setters pass their new setting as value.
        return commonCommunication(cmd, new CommonReqICC(0, value), new CommonRespIC_RES()).map(new Function<Object, Boolean>() {
            @Override
            public Boolean apply(Object o) throws Exception {
                CommonRespIC_RES reply = (CommonRespIC_RES) o;
                return reply.getResult() == 0;
            }
        });

    }


    /**
     * 应答只有result
     *
     * @return
     */
    private static Observable<Boolean> doDeviceCtrlCommand_I_C_2_I_I_C(final int cmd) {
        // Sends CommonReqIC(0), decodes the reply into CommonRespIIC and emits true when that
        // object's result field is 0.
        return commonCommunication(cmd, new CommonReqIC(0), new CommonRespIIC()).map(new Function<Object, Boolean>() {
            @Override
            public Boolean apply(Object o) throws Exception {
                CommonRespIIC reply = (CommonRespIIC) o;
                return reply.getResult() == 0;
            }
        });
    }


    /**
     * 应答只有result
     *
     * @return
     */
    private static Observable<Boolean> doDeviceCtrlCommand_I_C_C_2_I_I_C_RES(final int cmd, final byte value) {
        // The request carries value as in the ICC helper, the reply is decoded as CommonRespIIC,
        // and true means its result field was 0.
        return commonCommunication(cmd, new CommonReqICC(0, value), new CommonRespIIC()).map(new Function<Object, Boolean>() {
            @Override
            public Boolean apply(Object o) throws Exception {
                CommonRespIIC reply = (CommonRespIIC) o;
                return reply.getResult() == 0;
            }
        });
    }

    /**
     * 应答取值
     *
     * @return
     */
    private static Observable<Integer> getDeviceCtrlMode_I_C_2_I_C_C(final int cmd) {
        // Reads a setting: sends CommonReqIC(0), decodes into CommonRespICC and emits its value
        // field as an Integer, with no check of any result field.
        return commonCommunication(cmd, new CommonReqIC(0), new CommonRespICC()).map(new Function<Object, Integer>() {
            @Override
            public Integer apply(Object o) throws Exception {
                CommonRespICC reply = (CommonRespICC) o;
                return (int) reply.getValue();
            }
        });
    }

    /**
     * 应答取值
     *
     * @return
     */
    private static Observable<Integer> getDeviceCtrlMode_I_C_2_I_I_C_RES(final int cmd) {
        // Builds exactly the same exchange as getDeviceCtrlMode_I_C_2_I_C_C, CommonReqIC(0) in and
        // the value field of CommonRespICC out; callers differ only in the command number they
        // pass.
        return commonCommunication(cmd, new CommonReqIC(0), new CommonRespICC()).map(new Function<Object, Integer>() {
            @Override
            public Integer apply(Object o) throws Exception {
                CommonRespICC reply = (CommonRespICC) o;
                return (int) reply.getValue();
            }
        });
    }

    /**
     * 1792
     */
    public static Observable<Boolean> setRecordMode(final byte mode) {
        return doDeviceCtrlCommand_I_C_C_2_I_C_RES(ApiConstants.IOTYPE_YQ_RECORDINGMODE_REQ, mode);
    }


    /**
     * 1794
     */
    public static Observable<Integer> getStreamCtrl() {
        return getDeviceCtrlMode_I_C_2_I_C_C(ApiConstants.IOTYPE_YQ_GETSTREAMCTRL_REQ);
    }

    /**
     * 1796
     */
    public static Observable<Boolean> setStreamCtrl(final byte mode) {
        return doDeviceCtrlCommand_I_C_C_2_I_C_RES(ApiConstants.IOTYPE_YQ_SETSTREAMCTRL_REQ, mode);
    }


    /**
     * 1798
     */
    public static Observable<Boolean> setTimeConfig() {
        // Always sends the byte 0 as the value, so the caller cannot choose one; the reply is
        // judged by the result field of CommonRespIIC.
        return doDeviceCtrlCommand_I_C_C_2_I_I_C_RES(ApiConstants.IOTYPE_YQ_SET_TIME_CONFIG_REQ, (byte) 0x00);
    }

    /**
     * 1800
     */
    public static Observable<Boolean> setAudioFrequency(final byte frequency) {
        return doDeviceCtrlCommand_I_C_C_2_I_C_RES(ApiConstants.IOTYPE_YQ_SETAUDIOFREQUENCY_REQ, frequency);
    }


    /**
     * 1810
     */
    public static Observable<Boolean> setGsensor(final byte value) {
        return doDeviceCtrlCommand_I_C_C_2_I_C_RES(ApiConstants.IOTYPE_YQ_SETGSENSOR_REQ, value);
    }

    /**
     * 1812
     */
    public static Observable<Boolean> setHDR(final byte value) {
        return doDeviceCtrlCommand_I_C_C_2_I_C_RES(ApiConstants.IOTYPE_YQ_SETHDR_REQ, value);
    }


    /**
     * 1816
     */
    public static Observable<List<ListDeviceEventResp>> IpcamListEvent(TimeDay start, TimeDay end, byte event_type, byte event_level) {
        // The request is built when IpcamListEvent is called, from the given start and end TimeDay
        // and the type and level bytes, with 0 in its first int field.
        final ListDeviceEventReq deviceEventReq = new ListDeviceEventReq(0, start, end, event_type, event_level);
        // events is created once per call, so every subscription of the returned Observable
        // appends to this same list and emits it again.
        final List<ListDeviceEventResp> events = new ArrayList<>();
        return Observable.fromCallable(new Callable<List<ListDeviceEventResp>>() {
            @Override
            public List<ListDeviceEventResp> call() throws Exception {
                byte[] result = null;
                try {
                    // This first exchange has no 30 ms sleep, unlike commonCommunication.
                    result = TutkClient.getInstance().sendCommand(ApiConstants.IOTYPE_YQ_IPCAM_LISTEVENT_REQ, JavaStruct.pack(deviceEventReq, ByteOrder.LITTLE_ENDIAN));
                } catch (StructException e) {
                    CommonUtil.xxxlog("StructException pack==" + ApiConstants.IOTYPE_YQ_IPCAM_LISTEVENT_REQ);
                }
                try {
                    ListDeviceEventResp entity = new ListDeviceEventResp();
                    boolean endflag;
                    // When the request could not be packed or no reply came, the unfilled first
                    // entity is still added to the list below, and its end flag decides whether to
                    // keep reading.
                    if (result != null) {
                        JavaStruct.unpack(entity, result, ByteOrder.LITTLE_ENDIAN);
                        byte[] data = JavaStruct.pack(entity, ByteOrder.LITTLE_ENDIAN);
                        JavaStruct.unpack(entity, data, ByteOrder.LITTLE_ENDIAN);
                    }
                    events.add(entity);
                    endflag = entity.getEndFlag() == 1;
                    // needReceive lives on the shared client instance: setting it true lets the
                    // loop run, and clearing it stops the loop, whether that happens here on a
                    // null read or from any other code.
                    TutkClient.getInstance().needReceive=true;
                    // Each further reply is read with receivedCommand, without sending anything,
                    // and becomes one more list entry; the loop ends once an entry has end flag 1.
                    // E.g. replies with flags 0, 0, 1 yield a list of three entries.
                    while (!endflag&&TutkClient.getInstance().needReceive) {
                        result = TutkClient.getInstance().receivedCommand();
                        // A null read ends the listing early, and the entries gathered so far are
                        // returned.
                        if(result==null){
                            TutkClient.getInstance().needReceive=false;
                            break;
                        }
                        ListDeviceEventResp entityNow = new ListDeviceEventResp();
                        if (result != null) {
                            JavaStruct.unpack(entityNow, result, ByteOrder.LITTLE_ENDIAN);
                            byte[] data = JavaStruct.pack(entityNow, ByteOrder.LITTLE_ENDIAN);
                            JavaStruct.unpack(entityNow, data, ByteOrder.LITTLE_ENDIAN);
                            endflag = entityNow.getEndFlag() == 1;
                            events.add(entityNow);
                        }
                    }
                    TutkClient.getInstance().needReceive=false;
                } catch (StructException e) {
                    CommonUtil.xxxlog("StructException unpack==" + ApiConstants.IOTYPE_YQ_IPCAM_LISTEVENT_REQ);
                }
                // A StructException while decoding stops the reading and is only logged; the
                // entries collected so far are emitted, and needReceive is then left as it was
                // inside the loop.
                return events;
            }
        }).subscribeOn(Schedulers.single());
    }

    /**
     * 1808
     */
    public static Observable<DownloadResp> SdcardDownload(int channel, int index, TimeDay day) {
        // The emitted DownloadResp is whatever commonCommunication decoded; no result check is
        // made here.
        return commonCommunication(ApiConstants.IOTYPE_YQ_DOWNLOAD_REQ, new DownloadReq(0, channel, index, day), new DownloadResp()).map(new Function<Object, DownloadResp>() {
            @Override
            public DownloadResp apply(Object o) throws Exception {
                return (DownloadResp) o;
            }
        });

    }

    /**
     * 1824
     */
    public static Observable<Integer> getRecordingMode() {
        return getDeviceCtrlMode_I_C_2_I_C_C(ApiConstants.IOTYPE_YQ_GETRECORDINGMODE_REQ);
    }

    /**
     * 1826
     */
    public static Observable<Integer> getAudioFrequency() {
        return getDeviceCtrlMode_I_C_2_I_C_C(ApiConstants.IOTYPE_YQ_GETAUDIOFREQUENCY_REQ);
    }


    /**
     * 1828
     */
    public static Observable<Integer> getGensor() {
        return getDeviceCtrlMode_I_C_2_I_C_C(ApiConstants.IOTYPE_YQ_GETGSENSOR_REQ);
    }

    /**
     * 1830
     */
    public static Observable<Integer> getHDR() {
        return getDeviceCtrlMode_I_C_2_I_C_C(ApiConstants.IOTYPE_YQ_GETHDR_REQ);
    }

    /**
     * 1832
     */
    public static Observable<Integer> getTranSmission() {
        return getDeviceCtrlMode_I_C_2_I_C_C(ApiConstants.IOTYPE_YQ_GETTRANSMISSION_REQ);
    }

    /**
     * 1840
     */
    public static Observable<Boolean> setResetReq() {
        return doDeviceCtrlCommand_I_C_2_I_C_RES(ApiConstants.IOTYPE_YQ_RESET_REQ);
    }


    /**
     * 1844
     */
    public static void setRecordingStart() {
        // Sends at once on the caller's thread with 8 zero bytes as payload and drops any reply;
        // unlike setRecordingStartObservable there is no scheduler, delay or result.
        TutkClient.getInstance().sendCommand(ApiConstants.IOTYPE_YQ_RECORDING_START, new byte[8]);
    }

    /**
     * 1845
     */
    public static void setRecordingStop() {
        // Same immediate, reply-less send as setRecordingStart, with the stop command number.
        TutkClient.getInstance().sendCommand(ApiConstants.IOTYPE_YQ_RECORDING_STOP, new byte[8]);
    }

    /**
     * 1844
     */
    public static Observable<Boolean> setRecordingStartObservable() {
        // Success is read from the reply's channel field: channel 0 gives true, any other value
        // false.
        return commonCommunication(ApiConstants.IOTYPE_YQ_RECORDING_START, new CommonReqIC(0), new CommonRespIC()).map(new Function<Object, Boolean>() {
            @Override
            public Boolean apply(Object o) throws Exception {
                CommonRespIC reply = (CommonRespIC) o;
                return reply.getChannel() == 0;
            }
        });
    }

    /**
     * 1845
     */
    public static Observable<Boolean> setRecordingStopObservable() {
        // Same channel test as setRecordingStartObservable, with the stop command number.
        return commonCommunication(ApiConstants.IOTYPE_YQ_RECORDING_STOP, new CommonReqIC(0), new CommonRespIC()).map(new Function<Object, Boolean>() {
            @Override
            public Boolean apply(Object o) throws Exception {
                CommonRespIC reply = (CommonRespIC) o;
                return reply.getChannel() == 0;
            }
        });
    }

    /**
     * 1846
     */
    public static Observable<Boolean> setSendOTAFileStart(final int miniOTAVersion) {
        // The request holds 0 and miniOTAVersion; it is packed only inside the callable, on the
        // single thread.
        final OTAFillReq otaFillReq = new OTAFillReq(0, miniOTAVersion);
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                Thread.sleep(30);
                try {
                    // sendCommandNoRecv sends without reading a reply, so true only means the
                    // request packed and the send call returned without throwing.
                    TutkClient.getInstance().sendCommandNoRecv(ApiConstants.IOTYPE_YQ_SENDOTAFILE_START, JavaStruct.pack(otaFillReq, ByteOrder.LITTLE_ENDIAN));
                } catch (StructException e) {
                    CommonUtil.xxxlog("StructException pack==" + ApiConstants.IOTYPE_YQ_SENDOTAFILE_START);
                    return false;
                }
                return true;
            }
        }).subscribeOn(Schedulers.single()).map(new Function<Boolean, Boolean>() {
            @Override
            public Boolean apply(Boolean aBoolean) throws Exception {
                // Identity mapping; the emitted value is the callable's result unchanged.
                return aBoolean;
            }
        });
    }

    /**
     * 0x0380 SET_SDCARD_FORMAT 存储格式化
     */
    public static Observable<Boolean> setUserIpcamFormatExTStorage() {
        // Uses a CommonRespIIC reply and reports true when its result field is 0.
        return doDeviceCtrlCommand_I_C_2_I_I_C(ApiConstants.IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_REQ);
    }


    /**
     * 1860
     */
    public static Observable<ListDeviceStatusResp> getAllStatus() {
        // This log line runs when getAllStatus is called, not when the returned Observable is
        // subscribed and the command is sent.
        CommonUtil.log("--getAllStatus start");
        return commonCommunication(ApiConstants.IOTYPE_YQ_IPCAM_GETALLSTATUS_REQ, new CommonReqIC(0), new ListDeviceStatusResp()).map(new Function<Object, ListDeviceStatusResp>() {
            @Override
            public ListDeviceStatusResp apply(Object o) throws Exception {
                return (ListDeviceStatusResp) o;
            }
        });
    }

    /**
     * 1862
     */
    public static Observable<WifiPwdResp> getWifiPwd() {
        return commonCommunication(ApiConstants.IOTYPE_YQ_IPCAM_GETWIFIPWD_REQ, new CommonReqIC(0), new WifiPwdResp()).map(new Function<Object, WifiPwdResp>() {
            @Override
            public WifiPwdResp apply(Object o) throws Exception {
                return (WifiPwdResp) o;
            }
        });
    }

    /**
     * 1864
     */
    public static Observable<CommonRespIIC> setWifiPwd(String pwd) {
        // pwd.getBytes() uses the platform default charset and runs at call time, so a null pwd
        // throws here rather than through onError; the whole CommonRespIIC reply is emitted for
        // the caller to inspect.
        return commonCommunication(ApiConstants.IOTYPE_YQ_IPCAM_SETWIFIPWD_REQ, new WifiPwdReq(0, pwd.getBytes()), new CommonRespIIC()).map(new Function<Object, CommonRespIIC>() {
            @Override
            public CommonRespIIC apply(Object o) throws Exception {
                return (CommonRespIIC) o;
            }
        });
    }

    /**
     * 1872
     */
    public static Observable<Integer> getStreamMode() {
        // Goes through getDeviceCtrlMode_I_C_2_I_I_C_RES, so the emitted Integer is the value
        // field of CommonRespICC.
        return getDeviceCtrlMode_I_C_2_I_I_C_RES(ApiConstants.IOTYPE_YQ_IPCAM_GETSTREAMMODE_REQ);
    }

    /**
     * 1874
     */
    public static Observable<Boolean> setStreamMode(final byte mode) {
        return doDeviceCtrlCommand_I_C_C_2_I_I_C_RES(ApiConstants.IOTYPE_YQ_IPCAM_SETSTREAMMODE_REQ, mode);
    }


    /**
     * 1876 获取当前状态
     */
    public static Observable<Integer> setIpcamGetCurStatus() {
        // It only reads: it emits the value field of CommonRespICC for this command.
        return getDeviceCtrlMode_I_C_2_I_I_C_RES(ApiConstants.IOTYPE_YQ_IPCAM_GETCURSTATUS_REQ);
    }

    /**
     * 1878 获取厂商信息
     */
    public static Observable<GetVenderReps> getVenderRep() {
        // Emits the decoded GetVenderReps as it is, with no result check.
        return commonCommunication(ApiConstants.IOTYPE_YQ_IPCAM_GETVENDORMSG_REQ, new CommonReqIC(0), new GetVenderReps()).map(new Function<Object,GetVenderReps>() {
            @Override
            public GetVenderReps apply(Object o) throws Exception {
                return (GetVenderReps)o;
            }
        });
    }

    /**
     * 1880 发送OTA升级信息
     */
    public static Observable<Integer> IpCamSendOTAMsgReq(int otaType,String otaMsg) {
        // otaMsg is turned into bytes with the platform default charset at call time; the emitted
        // Integer is the raw result field of CommonRespIIC, not a Boolean.
        return commonCommunication(ApiConstants.IOTYPE_YQ_IPCAM_SENDOTAMSG_REQ, new OTAMsgReq(0,otaType,otaMsg.getBytes()), new CommonRespIIC()).map(new Function<Object,Integer>() {
            @Override
            public Integer apply(Object o) throws Exception {
                return ((CommonRespIIC)o).getResult();
            }
        });
    }

    /**
     * 1888
     */
    public static Observable<Integer> downloadExeReq(int command,SAEvent event) {
        // The request carries command and event after the leading 0; the emitted Integer is the
        // raw result field, and the whole reply is logged as JSON first.
        return commonCommunication(ApiConstants.IOTYPE_YQ_DOWNLOAD_EXE_REQ, new DownloadExeReq(0,command,event), new CommonRespIIC()).map(new Function<Object,Integer>() {
            @Override
            public Integer apply(Object o) throws Exception {
                CommonRespIIC commonRespIIC=(CommonRespIIC)o;
                CommonUtil.xxxlog("downloadExeReq=="+ new Gson().toJson(commonRespIIC));
                return commonRespIIC.getResult();
            }
        });
    }

    /**
     * 拍3秒视频
     * 1892
     */
    public static Observable<Boolean> takePhotos3sVideo(int picType) {
        // The request carries picType (0 photo, 1 3-s video) in its first field. Success means the
        // reply's channel field is 0.
        return commonCommunication(ApiConstants.IOTYPE_YQ_TAKE_PHOTOS_3SVIDEO_REQ, new CommonReqIC(picType), new CommonRespIC()).map(new Function<Object, Boolean>() {
            @Override
            public Boolean apply(Object o) throws Exception {
                CommonRespIC reply = (CommonRespIC) o;
                return reply.getChannel() == 0;
            }
        });
    }

    /**
     * 1894
     * 获取设置菜单列表
     */
    public static Observable<List<SAMenuList>> getSettingList() {
        // menus is created once per call, so resubscribing appends to the same list and emits it
        // again.
        final List<SAMenuList> menus = new ArrayList<>();
        return Observable.fromCallable(new Callable<List<SAMenuList>>() {
            @Override
            public List<SAMenuList> call() throws Exception {
                try {
                    // Unlike IpcamListEvent, this first request is an 8-byte zero payload rather
                    // than a packed struct, and there is no 30 ms sleep.
                    byte[] result = TutkClient.getInstance().sendCommand(ApiConstants.IOTYPE_YQ_GET_SETTTINGLIST_REQ, new byte[8]);
                    // A null reply makes result.length throw here; the catch below turns that into
                    // an early return of the empty list.
                    CommonUtil.xxxlog("ListSettingMenuResp 0=="+result.length);
                    // The response object is obtained from the reply's length before unpacking, so
                    // each reply is decoded into an object chosen for its size.
                    ListSettingMenuResp entity=ListSettingMenuResp.getByByteLength(result.length);
                    JavaStruct.unpack(entity, result, ByteOrder.LITTLE_ENDIAN);

                    CommonUtil.xxxlog("ListSettingMenuResp 1=="+ new Gson().toJson(entity));

                    byte[] data = JavaStruct.pack(entity, ByteOrder.LITTLE_ENDIAN);
                    JavaStruct.unpack(entity, data, ByteOrder.LITTLE_ENDIAN);
                    CommonUtil.xxxlog("ListSettingMenuResp 2=="+ new Gson().toJson(entity));
                    // Every SAMenuList decoded from this reply is appended in order; entries from
                    // later replies follow after it.
                    SAMenuList[] saMenuLists=entity.getMenuLists();
                    for (SAMenuList info:saMenuLists){
                        menus.add(info);
                    }

                    // Follow-up replies are read while the end flag is not 1 and needReceive stays
                    // true, as in IpcamListEvent; each one is again sized by its length and its
                    // menu entries are appended.
                    boolean endflag = entity.getEndFlag() == 1;
                    TutkClient.getInstance().needReceive=true;
                    while (!endflag&&TutkClient.getInstance().needReceive) {
                        result = TutkClient.getInstance().receivedCommand();
                        if(result==null){
                            TutkClient.getInstance().needReceive=false;
                            break;
                        }
                        CommonUtil.xxxlog("ListSettingMenuResp 4=="+result.length);
                        ListSettingMenuResp entityNow = ListSettingMenuResp.getByByteLength(result.length);
                        if (result != null) {
                            JavaStruct.unpack(entityNow, result, ByteOrder.LITTLE_ENDIAN);
                            data = JavaStruct.pack(entityNow, ByteOrder.LITTLE_ENDIAN);
                            JavaStruct.unpack(entityNow, data, ByteOrder.LITTLE_ENDIAN);
                            SAMenuList[] saMenuListsN=entityNow.getMenuLists();
                            for (SAMenuList info:saMenuListsN){
                                menus.add(info);
                            }
                            endflag = entityNow.getEndFlag() == 1;
                            CommonUtil.xxxlog("ListSettingMenuResp 5=="+ new Gson().toJson(entityNow));
                        }
                    }
                    TutkClient.getInstance().needReceive=false;
                } catch (Exception e) {
                    // Every exception is caught here, not only StructException, and only logged;
                    // the menus gathered before it are still emitted, and needReceive is left as
                    // it was.
                    CommonUtil.xxxlog("getSettingList StructException unpack==" + ApiConstants.IOTYPE_YQ_GET_SETTTINGLIST_REQ);
                }
                return menus;
            }
        }).subscribeOn(Schedulers.single());
    }

    /**
     * 1896
     */
    public static Observable<Boolean> getHostpot() {
        // entity is created once per call and refilled on each subscription; a channel of 0 is
        // emitted as false and any other value as true, e.g. 1 gives true.
        final CommonRespIC entity = new CommonRespIC();
        return Observable.fromCallable(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                // The request is 8 zero bytes and there is no sleep; nothing in this callable is
                // caught, so any exception from sending or decoding reaches the subscriber as
                // onError.
                byte[] result = TutkClient.getInstance().sendCommand(ApiConstants.IOTYPE_YQ_GET_HOTSPOT_REQ, new byte[8]);
                JavaStruct.unpack(entity, result);
                byte[] data = JavaStruct.pack(entity, ByteOrder.LITTLE_ENDIAN);
                JavaStruct.unpack(entity, data, ByteOrder.LITTLE_ENDIAN);
                return entity;
            }
        }).subscribeOn(Schedulers.single()).map(new Function<Object, Boolean>() {
            @Override
            public Boolean apply(Object o) throws Exception {
                CommonRespIC reply = (CommonRespIC) o;
                return reply.getChannel() != 0;
            }
        });
    }

    /**
     * 1904
     */
    public static Observable<Boolean> setHostpot(int value) {
        // The new setting goes in the request's int field, and success means the result field of
        // CommonRespIC_RES is 0.
        return commonCommunication(ApiConstants.IOTYPE_YQ_SET_HOTSPOT_REQ,new CommonReqIC(value), new CommonRespIC_RES()).map(new Function<Object, Boolean>() {
            @Override
            public Boolean apply(Object o) throws Exception {
                CommonRespIC_RES reply = (CommonRespIC_RES) o;
                return reply.getResult() == 0;
            }
        });
    }

    /**
     * 1906
     */
    public static Observable<Integer> getPhotoResolution() {
        // Same shape as getHostpot, but every unpack names little-endian and the channel field is
        // emitted as a raw Integer rather than a Boolean.
        final CommonRespIC entity = new CommonRespIC();
        return Observable.fromCallable(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                byte[] result = TutkClient.getInstance().sendCommand(ApiConstants.IOTYPE_YQ_GET_PHOTORESOLUTION_REQ, new byte[8]);
                JavaStruct.unpack(entity, result, ByteOrder.LITTLE_ENDIAN);
                byte[] data = JavaStruct.pack(entity, ByteOrder.LITTLE_ENDIAN);
                JavaStruct.unpack(entity, data, ByteOrder.LITTLE_ENDIAN);
                return entity;
            }
        }).subscribeOn(Schedulers.single()).map(new Function<Object,Integer>() {
            @Override
            public Integer apply(Object o) throws Exception {
                return ((CommonRespIC)o).getChannel();
            }
        });
    }

    /**
     * 1908
     */
    public static Observable<Boolean> setPhotoResolution(int value) {
        // The requested resolution value travels in the int field; true when the reply's result is
        // 0.
        return commonCommunication(ApiConstants.IOTYPE_YQ_SET_PHOTORESOLUTION_REQ,new CommonReqIC(value), new CommonRespIC_RES()).map(new Function<Object, Boolean>() {
            @Override
            public Boolean apply(Object o) throws Exception {
                CommonRespIC_RES reply = (CommonRespIC_RES) o;
                return reply.getResult() == 0;
            }
        });
    }

    /**
     * 1910
     */
    public static Observable<Boolean> getDateImPrint() {
        // Read like getHostpot: channel 0 becomes false, and anything else becomes true.
        final CommonRespIC entity = new CommonRespIC();
        return Observable.fromCallable(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                byte[] result = TutkClient.getInstance().sendCommand(ApiConstants.IOTYPE_YQ_GET_DATEIMPRINT_REQ, new byte[8]);
                JavaStruct.unpack(entity, result);
                byte[] data = JavaStruct.pack(entity, ByteOrder.LITTLE_ENDIAN);
                JavaStruct.unpack(entity, data, ByteOrder.LITTLE_ENDIAN);
                return entity;
            }
        }).subscribeOn(Schedulers.single()).map(new Function<Object, Boolean>() {
            @Override
            public Boolean apply(Object o) throws Exception {
                CommonRespIC reply = (CommonRespIC) o;
                return reply.getChannel() != 0;
            }
        });
    }

    /**
     * 1912
     */
    public static Observable<Boolean> setDateImPrint(int value) {
        // The value goes in the request's int field, and result 0 in the reply gives true.
        return commonCommunication(ApiConstants.IOTYPE_YQ_SET_DATEIMPRINT_REQ,new CommonReqIC(value), new CommonRespIC_RES()).map(new Function<Object, Boolean>() {
            @Override
            public Boolean apply(Object o) throws Exception {
                CommonRespIC_RES reply = (CommonRespIC_RES) o;
                return reply.getResult() == 0;
            }
        });
    }


    /**
     * 1920
     */
    public static Observable<Boolean> getADAS() {
        // Read like getHostpot: the reply's channel field is tested against 0.
        final CommonRespIC entity = new CommonRespIC();
        return Observable.fromCallable(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                byte[] result = TutkClient.getInstance().sendCommand(ApiConstants.IOTYPE_YQ_GET_ADAS_REQ, new byte[8]);
                JavaStruct.unpack(entity, result);
                byte[] data = JavaStruct.pack(entity, ByteOrder.LITTLE_ENDIAN);
                JavaStruct.unpack(entity, data, ByteOrder.LITTLE_ENDIAN);
                return entity;
            }
        }).subscribeOn(Schedulers.single()).map(new Function<Object, Boolean>() {
            @Override
            public Boolean apply(Object o) throws Exception {
                CommonRespIC reply = (CommonRespIC) o;
                return reply.getChannel() != 0;
            }
        });
    }

    /**
     * 1922
     */
    public static Observable<Boolean> setADAS(int value) {
        // Write like setHostpot: the value is sent in CommonReqIC, and result 0 gives true.
        return commonCommunication(ApiConstants.IOTYPE_YQ_SET_ADAS_REQ,new CommonReqIC(value), new CommonRespIC_RES()).map(new Function<Object, Boolean>() {
            @Override
            public Boolean apply(Object o) throws Exception {
                CommonRespIC_RES reply = (CommonRespIC_RES) o;
                return reply.getResult() == 0;
            }
        });
    }

    /**
     * 1924
     */
    public static Observable<Integer> getSensorPark() {
        // Read like getPhotoResolution: the channel field comes back as a raw Integer.
        final CommonRespIC entity = new CommonRespIC();
        return Observable.fromCallable(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                byte[] result = TutkClient.getInstance().sendCommand(ApiConstants.IOTYPE_YQ_GET_GSENSOR_PARK_REQ, new byte[8]);
                JavaStruct.unpack(entity, result, ByteOrder.LITTLE_ENDIAN);
                byte[] data = JavaStruct.pack(entity, ByteOrder.LITTLE_ENDIAN);
                JavaStruct.unpack(entity, data, ByteOrder.LITTLE_ENDIAN);
                return entity;
            }
        }).subscribeOn(Schedulers.single()).map(new Function<Object,Integer>() {
            @Override
            public Integer apply(Object o) throws Exception {
                return ((CommonRespIC)o).getChannel();
            }
        });
    }

    /**
     * 1926
     */
    public static Observable<Boolean> setSensorPark(int value) {
        // The value is sent in the int field, and success is a result of 0.
        return commonCommunication(ApiConstants.IOTYPE_YQ_SET_GSENSOR_PARK_REQ,new CommonReqIC(value), new CommonRespIC_RES()).map(new Function<Object, Boolean>() {
            @Override
            public Boolean apply(Object o) throws Exception {
                CommonRespIC_RES reply = (CommonRespIC_RES) o;
                return reply.getResult() == 0;
            }
        });
    }

    /**
     * 1928
     */
    public static Observable<Boolean> getParkSetting() {
        // Read like getHostpot: channel 0 gives false, and any other value true.
        final CommonRespIC entity = new CommonRespIC();
        return Observable.fromCallable(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                byte[] result = TutkClient.getInstance().sendCommand(ApiConstants.IOTYPE_YQ_GET_PARKSETTING_REQ, new byte[8]);
                JavaStruct.unpack(entity, result);
                byte[] data = JavaStruct.pack(entity, ByteOrder.LITTLE_ENDIAN);
                JavaStruct.unpack(entity, data, ByteOrder.LITTLE_ENDIAN);
                return entity;
            }
        }).subscribeOn(Schedulers.single()).map(new Function<Object, Boolean>() {
            @Override
            public Boolean apply(Object o) throws Exception {
                CommonRespIC reply = (CommonRespIC) o;
                return reply.getChannel() != 0;
            }
        });
    }

    /**
     * 1936
     */
    public static Observable<Boolean> setParkSetting(int value) {
        // The value is sent in the int field, and success is a result of 0.
        return commonCommunication(ApiConstants.IOTYPE_YQ_SET_PARKSETTING_REQ,new CommonReqIC(value), new CommonRespIC_RES()).map(new Function<Object, Boolean>() {
            @Override
            public Boolean apply(Object o) throws Exception {
                CommonRespIC_RES reply = (CommonRespIC_RES) o;
                return reply.getResult() == 0;
            }
        });
    }

    /**
     * 1938
     */
    public static Observable<Integer> getShutdownVoltage() {
        // Read like getPhotoResolution: the raw channel value is emitted as an Integer.
        final CommonRespIC entity = new CommonRespIC();
        return Observable.fromCallable(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                byte[] result = TutkClient.getInstance().sendCommand(ApiConstants.IOTYPE_YQ_GET_SHUTDOWN_VOLTAGE_REQ, new byte[8]);
                JavaStruct.unpack(entity, result, ByteOrder.LITTLE_ENDIAN);
                byte[] data = JavaStruct.pack(entity, ByteOrder.LITTLE_ENDIAN);
                JavaStruct.unpack(entity, data, ByteOrder.LITTLE_ENDIAN);
                return entity;
            }
        }).subscribeOn(Schedulers.single()).map(new Function<Object,Integer>() {
            @Override
            public Integer apply(Object o) throws Exception {
                return ((CommonRespIC)o).getChannel();
            }
        });
    }

    /**
     * 1940
     */
    public static Observable<Boolean> setShutdownVoltage(int value) {
        // The value is sent in the int field, and success is a result of 0.
        return commonCommunication(ApiConstants.IOTYPE_YQ_SET_SHUTDOWN_VOLTAGE_REQ,new CommonReqIC(value), new CommonRespIC_RES()).map(new Function<Object, Boolean>() {
            @Override
            public Boolean apply(Object o) throws Exception {
                CommonRespIC_RES reply = (CommonRespIC_RES) o;
                return reply.getResult() == 0;
            }
        });
    }

    /**
     * 1942
     */
    public static Observable<Boolean> getCollisionWarning() {
        // Read like getHostpot: a nonzero channel is emitted as true.
        final CommonRespIC entity = new CommonRespIC();
        return Observable.fromCallable(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                byte[] result = TutkClient.getInstance().sendCommand(ApiConstants.IOTYPE_YQ_GET_COLLISION_WARNING_REQ, new byte[8]);
                JavaStruct.unpack(entity, result);
                byte[] data = JavaStruct.pack(entity, ByteOrder.LITTLE_ENDIAN);
                JavaStruct.unpack(entity, data, ByteOrder.LITTLE_ENDIAN);
                return entity;
            }
        }).subscribeOn(Schedulers.single()).map(new Function<Object, Boolean>() {
            @Override
            public Boolean apply(Object o) throws Exception {
                CommonRespIC reply = (CommonRespIC) o;
                return reply.getChannel() != 0;
            }
        });
    }

    /**
     * 1944
     */
    public static Observable<Boolean> setCollisionWarning(int value) {
        // The value is sent in the int field, and success is a result of 0.
        return commonCommunication(ApiConstants.IOTYPE_YQ_SET_COLLISION_WARNING_REQ,new CommonReqIC(value), new CommonRespIC_RES()).map(new Function<Object, Boolean>() {
            @Override
            public Boolean apply(Object o) throws Exception {
                CommonRespIC_RES reply = (CommonRespIC_RES) o;
                return reply.getResult() == 0;
            }
        });
    }

    /**
     * 2048
     */
    public static Observable<Boolean> getDeviceWarning() {
        // Read like getHostpot: a nonzero channel is emitted as true and 0 as false.
        final CommonRespIC entity = new CommonRespIC();
        return Observable.fromCallable(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                byte[] result = TutkClient.getInstance().sendCommand(ApiConstants.IOTYPE_YQ_GET_DEVICE_WARNING_REQ, new byte[8]);
                JavaStruct.unpack(entity, result);
                byte[] data = JavaStruct.pack(entity, ByteOrder.LITTLE_ENDIAN);
                JavaStruct.unpack(entity, data, ByteOrder.LITTLE_ENDIAN);
                return entity;
            }
        }).subscribeOn(Schedulers.single()).map(new Function<Object, Boolean>() {
            @Override
            public Boolean apply(Object o) throws Exception {
                CommonRespIC reply = (CommonRespIC) o;
                return reply.getChannel() != 0;
            }
        });
    }

    /**
     * 2050
     */
    public static Observable<Boolean> setDeviceWarning(int value) {
        // The value is sent in the int field, and success is a result of 0.
        return commonCommunication(ApiConstants.IOTYPE_YQ_SET_DEVICE_WARNING_REQ,new CommonReqIC(value), new CommonRespIC_RES()).map(new Function<Object, Boolean>() {
            @Override
            public Boolean apply(Object o) throws Exception {
                CommonRespIC_RES reply = (CommonRespIC_RES) o;
                return reply.getResult() == 0;
            }
        });
    }

}
