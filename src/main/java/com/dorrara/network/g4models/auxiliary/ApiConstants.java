/*
 * Collects integer command codes for device IO control messages, playback action values, two
 * server base addresses and a user-agent string. Being static final primitives and Strings, all of
 * them are compile-time constants inlined into the classes that use them, so changing a value
 * needs those classes rebuilt.
 */
package com.dorrara.network.g4models.auxiliary;

/**
 * No two IOTYPE codes here share a value, so all of them can serve as case labels in one switch.
 */
public class ApiConstants {
	/**
	 * 通用类命令 0 - 2048
	 */
	public static final int IOTYPE_YQ_IPCAM_LISTEVENT_REQ = 0x0718;
	/**
	 * Each response here is its request code plus one, for example 0x0718 then 0x0719, and most
	 * later pairs follow the same rule.
	 */
	public static final int IOTYPE_YQ_IPCAM_LISTEVENT_RESP = 0x0719;
	public static final int IOTYPE_YQ_RECORDINGMODE_REQ = 0x0700;
	public static final int IOTYPE_YQ_RECORDINGMODE_RESP = 0x0701;
	public static final int IOTYPE_YQ_GETSTREAMCTRL_REQ = 0x0702;
	public static final int IOTYPE_YQ_GETSTREAMCTRL_RESP = 0x0703;
	public static final int IOTYPE_YQ_SETSTREAMCTRL_REQ = 0x0704;
	public static final int IOTYPE_YQ_SETSTREAMCTRL_RESP = 0x0705;
	public static final int IOTYPE_YQ_SET_TIME_CONFIG_REQ = 0x0706;
	public static final int IOTYPE_YQ_SET_TIME_CONFIG_RESP = 0x0707;

	// 录音控制
	public static final int IOTYPE_USER_IPCAM_AUDIOSTART = 0x0300;
	/**
	 * Start and stop are two separate commands, not a request and its response.
	 */
	public static final int IOTYPE_USER_IPCAM_AUDIOSTOP = 0x0301;
	// 数据控制
	public static final int IOTYPE_USER_IPCAM_START = 0x01FF;
	/**
	 * Start is 0x01FF and stop is 0x02FF, outside the 0x07xx block that most commands use.
	 */
	public static final int IOTYPE_USER_IPCAM_STOP = 0x02FF;

	// 设置音频参数
	public static final int IOTYPE_YQ_SETAUDIOFREQUENCY_REQ = 0x0708;
	public static final int IOTYPE_YQ_SETAUDIOFREQUENCY_RESP = 0x0709;

	// 获取音频参数
	public static final int IOTYPE_YQ_GETAUDIOFREQUENCY_REQ = 0x0722;
	public static final int IOTYPE_YQ_GETAUDIOFREQUENCY_RESP = 0x0723;

	// 下载文件
	public static final int IOTYPE_YQ_DOWNLOAD_REQ = 0x0710;
	public static final int IOTYPE_YQ_DOWNLOAD_RESP = 0x0711;

	/**
	 * Written without a leading zero, 0x760 is the same value as 0x0760; this pair sits just below
	 * the recording responses 0x762 and 0x763.
	 */
	public static final int IOTYPE_YQ_DOWNLOAD_EXE_REQ = 0x760;
	public static final int IOTYPE_YQ_DOWNLOAD_EXE_RESP = 0x761;

	// 设置G-Sensor
	public static final int IOTYPE_YQ_SETGSENSOR_REQ = 0x0712;
	public static final int IOTYPE_YQ_SETGSENSOR_RESP = 0x0713;

	// 获取G-Sensor
	public static final int IOTYPE_YQ_GETGSENSOR_REQ = 0x724;
	public static final int IOTYPE_YQ_GETGSENSOR_RESP = 0x725;

	// 设置HDR
	public static final int IOTYPE_YQ_SETHDR_REQ = 0x714;
	public static final int IOTYPE_YQ_SETHDR_RESP = 0x715;

	// 获取HDR
	public static final int IOTYPE_YQ_GETHDR_REQ = 0x726;
	public static final int IOTYPE_YQ_GETHDR_RESP = 0x727;

	// 获取录像模式
	public static final int IOTYPE_YQ_GETRECORDINGMODE_REQ = 0x720;
	public static final int IOTYPE_YQ_GETRECORDINGMODE_RESP = 0x721;

	// 获取传输模式
	public static final int IOTYPE_YQ_GETTRANSMISSION_REQ = 0x728;
	public static final int IOTYPE_YQ_GETTRANSMISSION_RESP = 0x729;

	// 格式化卡
	public static final int IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_REQ = 0x0380;
	public static final int IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_RESP = 0x0381;

	// 启动
	public static final int IOTYPE_YQ_RECORDING_START = 0x734;
	/**
	 * Breaks the plus-one rule: the start command is 0x734, but its response is 0x762.
	 */
	public static final int IOTYPE_YQ_RECORDING_START_RESP = 0x762;

	// 停止
	public static final int IOTYPE_YQ_RECORDING_STOP = 0x735;
	/**
	 * In the same way, 0x735 is answered by 0x763, so these responses cannot be derived by adding
	 * one to the command.
	 */
	public static final int IOTYPE_YQ_RECORDING_STOP_RESP = 0x763;

	// 重置
	public static final int IOTYPE_YQ_RESET_REQ = 0x0730;
	public static final int IOTYPE_YQ_RESET_RESP = 0x0731;

	// sendotafile
	public static final int IOTYPE_YQ_SENDOTAFILE_START = 0x0736;

	// 通知设备更新状态
	public static final int IOTYPE_YQ_IPCAM_GETCURSTATUS_REQ = 0x754;
	/**
	 * Names in this block end in RESQ, not RESP; callers must use the spelling as declared.
	 */
	public static final int IOTYPE_YQ_IPCAM_GETCURSTATUS_RESQ = 0x755;

	// 获取wifi账号密码
	public static final int IOTYPE_YQ_IPCAM_GETWIFIPWD_REQ = 0x746;
	public static final int IOTYPE_YQ_IPCAM_GETWIFIPWD_RESQ = 0x747;

	// 设置wifi账号密码
	public static final int IOTYPE_YQ_IPCAM_SETWIFIPWD_REQ = 0x748;
	public static final int IOTYPE_YQ_IPCAM_SETWIFIPWD_RESQ = 0x749;

	// 获取码流模式、码流控制
	public static final int IOTYPE_YQ_IPCAM_GETSTREAMMODE_REQ = 0x750;
	public static final int IOTYPE_YQ_IPCAM_GETSTREAMMODE_RESQ = 0x751;

	// 设置码流模式、码流控制
	public static final int IOTYPE_YQ_IPCAM_SETSTREAMMODE_REQ = 0x752;
	public static final int IOTYPE_YQ_IPCAM_SETSTREAMMODE_RESQ = 0x753;

	// 获取设备当前状态
	public static final int IOTYPE_YQ_IPCAM_GETALLSTATUS_REQ = 0x744;
	public static final int IOTYPE_YQ_IPCAM_GETALLSTATUS_RESQ = 0x745;

	// 获取厂商信息
	public static final int IOTYPE_YQ_IPCAM_GETVENDORMSG_REQ = 0x756;
	public static final int IOTYPE_YQ_IPCAM_GETVENDORMSG_RESQ = 0x757;

	// 发送ota信息
	public static final int IOTYPE_YQ_IPCAM_SENDOTAMSG_REQ = 0x758;
	public static final int IOTYPE_YQ_IPCAM_SENDOTAMSG_RESQ = 0x759;
	/**
	 * Playback actions use their own small numbering, 0x00 to 0x07 and then 0x10, which is 16;
	 * they are not IOTYPE codes.
	 */
	public static final int AVIOCTRL_RECORD_PLAY_PAUSE = 0x00;
	public static final int AVIOCTRL_RECORD_PLAY_STOP = 0x01;
	public static final int AVIOCTRL_RECORD_PLAY_STEPFORWARD = 0x02;
	public static final int AVIOCTRL_RECORD_PLAY_STEPBACKWARD = 0x03;
	public static final int AVIOCTRL_RECORD_PLAY_FORWARD = 0x04;
	public static final int AVIOCTRL_RECORD_PLAY_BACKWARD = 0x05;
	public static final int AVIOCTRL_RECORD_PLAY_SEEKTIME = 0x06;
	public static final int AVIOCTRL_RECORD_PLAY_END = 0x07;
	public static final int AVIOCTRL_RECORD_PLAY_START = 0x0010;


	/* 设备状态更新 */
	public final static int IOTYPE_YQ_GET_DEVICE_WARNING_REQ = 0x800;
	/**
	 * The request above is 0x800, which is exactly 2048, the top of the 0 - 2048 range in the
	 * header comment; 0x801 to 0x803 lie just past it.
	 */
	public final static int IOTYPE_YQ_GET_DEVICE_WARNING_RESP = 0x801;
	public final static int IOTYPE_YQ_SET_DEVICE_WARNING_REQ = 0x802;
	public final static int IOTYPE_YQ_SET_DEVICE_WARNING_RESP = 0x803;

	/**
	 * Both base addresses use plain http on distinct ports, and newer Android releases refuse
	 * cleartext traffic unless the app's network security configuration permits it.
	 */
	public static final String LIVE_BASE_URL = "http://live.example:9025";
	public static final String DEVICE_BASE_URL = "http://device.example:9028";

	// 文本上传和下载拍照的请求命令
	public static final int IOTYPE_YQ_GET_SETTTINGLIST_REQ  = 0x766;			//文本信息
	public static final int IOTYPE_YQ_GET_SETTTINGLIST_RESP = 0x767;			//文本信息响应
	public static final int IOTYPE_YQ_GET_HOTSPOT_REQ		= 0x768;
	public static final int IOTYPE_YQ_GET_HOTSPOT_RESP	= 0x769;
	/**
	 * The codes count like decimals but are hex: after 0x769 comes 0x770, so 0x76A to 0x76F, six
	 * values, go unused.
	 */
	public static final int IOTYPE_YQ_SET_HOTSPOT_REQ = 0x770;
	public static final int IOTYPE_YQ_SET_HOTSPOT_RESP = 0x771;
	public static final int IOTYPE_YQ_SET_PHOTORESOLUTION_REQ = 0x774;
	public static final int IOTYPE_YQ_SET_PHOTORESOLUTION_RESP = 0x775;
	/**
	 * The get photo resolution code is 0x772, below the set pair 0x774 listed above it, so
	 * declaration order does not follow code order.
	 */
	public static final int IOTYPE_YQ_GET_PHOTORESOLUTION_REQ = 0x772;
	public static final int IOTYPE_YQ_GET_PHOTORESOLUTION_RESP = 0x773;
	public static final int IOTYPE_YQ_SET_DATEIMPRINT_REQ = 0x778;
	public static final int IOTYPE_YQ_SET_DATEIMPRINT_RESP = 0x779;
	public static final int IOTYPE_YQ_GET_DATEIMPRINT_REQ = 0x776;
	public static final int IOTYPE_YQ_GET_DATEIMPRINT_RESP = 0x777;
	/**
	 * TAKE_PHOTOS_3SVIDEO uses 0x764 and 0x765, right after the recording responses 0x762 and
	 * 0x763.
	 */
	public static final int IOTYPE_YQ_TAKE_PHOTOS_3SVIDEO_REQ = 0x764;
	public static final int IOTYPE_YQ_TAKE_PHOTOS_3SVIDEO_RESP = 0x765;
	// ADAS设置
	public static final int IOTYPE_YQ_SET_ADAS_REQ					= 0x782;
	public static final int IOTYPE_YQ_SET_ADAS_RESP				= 0x783;
	/**
	 * Like the other settings, the get pair 0x780/0x781 comes before the set pair 0x782/0x783 in
	 * code order.
	 */
	public static final int IOTYPE_YQ_GET_ADAS_REQ				= 0x780;
	public static final int IOTYPE_YQ_GET_ADAS_RESP				= 0x781;
	// G-sensor停车设置
	public static final int IOTYPE_YQ_GET_GSENSOR_PARK_REQ		= 0x784;
	public static final int IOTYPE_YQ_GET_GSENSOR_PARK_RESP	= 0x785;
	public static final int IOTYPE_YQ_SET_GSENSOR_PARK_REQ		= 0x786;
	public static final int IOTYPE_YQ_SET_GSENSOR_PARK_RESP   = 0x787;
	public static final int IOTYPE_YQ_GET_PARKSETTING_REQ    	= 0x788;
	public static final int IOTYPE_YQ_GET_PARKSETTING_RESP    = 0x789;
	/**
	 * After 0x789 comes 0x790, skipping 0x78A to 0x78F, so this set pair is 0x788 plus 8 rather
	 * than plus 2.
	 */
	public static final int IOTYPE_YQ_SET_PARKSETTING_REQ    	= 0x790;
	public static final int IOTYPE_YQ_SET_PARKSETTING_RESP  	= 0x791;
	public static final int IOTYPE_YQ_GET_SHUTDOWN_VOLTAGE_REQ    	= 0x792;
	public static final int IOTYPE_YQ_GET_SHUTDOWN_VOLTAGE_RESP  	= 0x793;
	public static final int IOTYPE_YQ_SET_SHUTDOWN_VOLTAGE_REQ    	= 0x794;
	public static final int IOTYPE_YQ_SET_SHUTDOWN_VOLTAGE_RESP  	= 0x795;

	/**
	 * The collision warning codes end at 0x799, which is 1945, still inside the header's 0 - 2048
	 * range.
	 */
	public final static int IOTYPE_YQ_GET_COLLISION_WARNING_REQ        = 0x796;//智能预警 get
	public final static int IOTYPE_YQ_GET_COLLISION_WARNING_RESP        = 0x797;
	public final static int IOTYPE_YQ_SET_COLLISION_WARNING_REQ         = 0x798;//智能预警 set
	public final static int IOTYPE_YQ_SET_COLLISION_WARNING_RESP        = 0x799;

    public static final String COMMON_UA_STR = "";
}
