/*
 * Holds numeric values for recording modes, event types, quality levels and current device states,
 * grouped by name prefix.
 */
package com.dorrara.network.g4models.auxiliary;

/**
 * The fields are static but not final, so they are not compile-time constants: they cannot be
 * switch case labels, and any assignment changes them for every reader.
 */
public class EntityConstants {
	// 录像模式
	public static int AVIOCTRL_RECORDING_ONE = 0x01;
	public static int AVIOCTRL_RECORDING_TWO = 0x02;
	public static int AVIOCTRL_RECORDING_THREE = 0x03;

	public static int AVIOCTRL_EVENT_ALL = 0x00;
	public static int AVIOCTRL_EVENT_MOTIONDECT = 0x01;
	public static int AVIOCTRL_EVENT_VIDEOLOST = 0x02;
	public static int AVIOCTRL_EVENT_IOALARM = 0x03;
	public static int AVIOCTRL_EVENT_MOTIONPASS = 0x04;
	public static int AVIOCTRL_EVENT_VIDEORESUME = 0x05;
	public static int AVIOCTRL_EVENT_IOALARMPASS = 0x06;
	public static int AVIOCTRL_EVENT_EXPT_REBOOT = 0x10;
	public static int AVIOCTRL_EVENT_SDFAULT = 0x11; // SD卡状态
	/**
	 * Event values continue from 0x10 and 0x11, which are 16 and 17, so these decimal 18, 19 and
	 * 20 carry on the sequence; 7 to 15 are unused.
	 */
	public static int AVIOCTRL_EVENT_VIDEO_URGENT = 18; // 紧急录像
	public static int AVIOCTRL_EVENT_VIDEO = 19; // 普通录像
	public static int AVIOCTRL_EVENT_PICTURE = 20; // 拍照

	public static int AVIOCTRL_YQ_QUALITY_DOUBLE_HIGH = 0x01;
	public static int AVIOCTRL_YQ_QUALITY_DOUBLE_LOW = 0x02;
	public static int AVIOCTRL_YQ_QUALITY_SINGLE_HIGH = 0x03;
	public static int AVIOCTRL_YQ_QUALITY_SINGLE_LOW = 0x04;

	public static int CUR_STATUS_NORMAL = 0x00;
	public static int CUR_STATUS_PLAYING = 0x01;
	public static int CUR_STATUS_SETTING = 0x02;
	public static int CUR_STATUS_BUSY = 0x03;
}
