/*
 * Static helpers that drive Wi-Fi and hotspot features through the platform WifiManager. The
 * constructor stores the context, the system managers and the listener in static fields, so it
 * must run before any static method is called. startWps begins push-button WPS, and mWpsCallback
 * reports each outcome to the listener or retries. getClientList and checkDeviceConnect each work
 * on a new thread and post their result to the main looper. getClientList reads the kernel ARP
 * table. checkDeviceConnect either polls that table for a given MAC or waits on a TCP port for the
 * device to announce itself. The hotspot state, SSID, password and on/off switch are reached by
 * reflection on WifiManager.
 */
package com.tortetec.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WpsInfo;
import android.os.Handler;
import android.util.Log;

import com.tortetec.nvtkit.NVTKitModel;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

public class WifiAPUtil {
	/**
	 * These fields are static and shared by every instance, so the most recent constructor call
	 * replaces all of them.
	 */
	private static Context mContext;
	private static WifiListener mWifiListener;
	private static WifiManager mWifiManager;
	private static ConnectivityManager connManager;

	/**
	 * Clears the completion flag, which the callback sets again on success or failure. Results
	 * arrive only through mWpsCallback.
	 */
	public static void startWps() {
		mWpsComplete = false;
		WpsInfo wpsInfo = new WpsInfo();
		wpsInfo.setup = WpsInfo.PBC;

		if (!mWpsComplete) {
			mWifiManager.startWps(wpsInfo, mWpsCallback);
		
		}

	}

	public static void stopWps() {
		// Passing a null listener means no callback reports the outcome of the cancellation.
		mWifiManager.cancelWps(null);
	}

	/**
	 * Scans /proc/net/arp on a new thread and posts the clients found to the main looper. Each
	 * reachability probe blocks up to reachableTimeout ms, so a scan takes up to entries × timeout.
	 */
	public static void getClientList(final boolean onlyReachables, final int reachableTimeout,
									 final FinishScanListener finishListener) {
		Runnable runnable = new Runnable() {
			public void run() {
				BufferedReader br = null;
				final ArrayList<ClientScanResult> result = new ArrayList<ClientScanResult>();
				try {
					br = new BufferedReader(new FileReader("/proc/net/arp"));
					String line;
					while ((line = br.readLine()) != null) {
						// Splits on runs of spaces. Column 0 is the IP, column 3 is the hardware
						// address and column 5 is the interface.
						String[] splitted = line.split(" +");
						if ((splitted != null) && (splitted.length >= 4)) {
							String mac = splitted[3];
							// The regex dot matches any character, so the table's header row is
							// skipped only because its fourth column is not 17 characters in that
							// shape.
							if (mac.matches("..:..:..:..:..:..")) {
								// Every matching entry is probed, even when unreachable entries
								// will be dropped. For example, 6 entries with a 1000 ms timeout
								// can block for up to 6 seconds.
								boolean isReachable = InetAddress.getByName(splitted[0]).isReachable(reachableTimeout);
								if (!onlyReachables || isReachable) {
									result.add(new ClientScanResult(splitted[0], splitted[3], splitted[5], isReachable));
								}
							}
						}
					}
				} catch (Exception e) {
					// A failure ends the reading early, but the entries gathered so far are still
					// posted below.
					Log.e(this.getClass().toString(), e.toString());
				} finally {
					try {
						if (br != null) {
							br.close();
						}
					} catch (IOException e) {
						Log.e(this.getClass().toString(), e.getMessage());
					}
				}
				// Posting to the main looper means onFinishScan always runs on the UI thread, even
				// after an error.
				new Handler(mContext.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						finishListener.onFinishScan(result);
					}
				});
			}
		};

		Thread thread = new Thread(runnable);
		thread.start();
	}

	public static boolean mWpsComplete;
	
	/**
	 * Every outcome except onStarted sets mWpsComplete. Reason 1 and WPS_TIMED_OUT restart WPS
	 * without telling the listener. All other reasons send one message to the listener.
	 */
	private static final WifiManager.WpsCallback mWpsCallback = new WifiManager.WpsCallback() {

		@Override
		public void onStarted(String pin) {
			mWifiListener.onWpsCallback("WPS onStarted");
			
		}

		@Override
		public void onSucceeded() {
			mWpsComplete = true;
			mWifiListener.onWpsCallback("WPS onSucceeded");
			
		}

		@Override
		public void onFailed(int reason) {
			mWpsComplete = true;
			String msg ; 
			switch(reason) {
				case 2 :
					msg = "BUSY? Enable WIFI";	
					Log.e("WPS", msg);
					mWifiListener.onWpsCallback(msg);
			
					return;
				case WifiManager.WPS_TIMED_OUT :
					// The retry has no limit, and each restart clears mWpsComplete again through
					// startWps.
					startWps();
				break;
				case 1:
					// Cancels the current attempt before starting a new one.
					mWifiManager.cancelWps(null);
					startWps();
					return;
				case WifiManager.WPS_OVERLAP_ERROR:
					msg = "WPS_OVERLAP_ERROR";
					Log.e("WPS", msg);
					mWifiListener.onWpsCallback(msg);
			
					return;
				case WifiManager.WPS_WEP_PROHIBITED:
					msg = "WPS_WEP_PROHIBITED";
					Log.e("WPS", msg);
					mWifiListener.onWpsCallback(msg);
			
					return;
				case WifiManager.WPS_TKIP_ONLY_PROHIBITED:
					msg = "WPS_TKIP_ONLY_PROHIBITED";
					Log.e("WPS", msg);
					mWifiListener.onWpsCallback(msg);
					return;
				default: 
					msg = "wifi_wps_failed_generic , reason = " + reason;
					Log.e("WPS", msg);
					mWifiListener.onWpsCallback(msg);
					return; 
			}
			
			
		}

	};

	public WifiAPUtil(Context mContext, WifiListener listener) {
		WifiAPUtil.mContext = mContext;

		mWifiManager = (WifiManager) WifiAPUtil.mContext.getSystemService(Context.WIFI_SERVICE);

		connManager = (ConnectivityManager) WifiAPUtil.mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		mWifiListener = listener;
	}

	/**
	 * Returns the BSSID of the access point the phone is connected to, which is not the phone's
	 * own MAC. Returns null when Wi-Fi is not connected.
	 */
	public static String getDeviceMac() {
		NetworkInfo wifiInfo = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiInfo.isConnected()) {
			WifiInfo info = mWifiManager.getConnectionInfo();
			String mac = info.getBSSID();
			Log.e("mac", mac);
			return mac;
		}
		return null;
	}

	public static Util.WIFI_AP_STATE getWifiApState() {
		try {
			// getWifiApState is not public API, so it is found by name at run time. Any failure,
			// such as a missing method, yields WIFI_AP_STATE_FAILED.
			Method method = mWifiManager.getClass().getMethod("getWifiApState");

			int state = ((Integer) method.invoke(mWifiManager)).intValue();
			// Map states reported with an offset of 10 back onto the enum
			if (state >= 10) {
				state = state - 10;
			}

			// Indexes the enum by position, so its constant order must follow the platform's
			// numbering. For example, 13 becomes 3, which is the fourth constant. An index outside
			// the enum throws and falls to the catch.
			return Util.WIFI_AP_STATE.class.getEnumConstants()[state];
		} catch (Exception e) {
			Log.e("getWifiApState", "", e);
			return Util.WIFI_AP_STATE.WIFI_AP_STATE_FAILED;
		}
	}

	public static String getWifiApSSID() {
		try {
			Method method = mWifiManager.getClass().getMethod(
					"getWifiApConfiguration");
			WifiConfiguration config = (WifiConfiguration) method
					.invoke(mWifiManager);

			// A null configuration throws here and is caught, so the result is null.
			return config.SSID;
		} catch (Exception e) {
			Log.e("getWifiApSSID", "", e);
			return null;
		}
	}

	public static String getWifiApPWD() {
		try {
			Method method = mWifiManager.getClass().getMethod(
					"getWifiApConfiguration");
			WifiConfiguration config = (WifiConfiguration) method
					.invoke(mWifiManager);
			// Returns null on the same failures as getWifiApSSID.
			return config.preSharedKey;
		} catch (Exception e) {
			Log.e("getWifiApPWD", "", e);
			return null;
		}
	}

	/**
	 * Turns client Wi-Fi off before enabling the hotspot, and turns it back on after disabling the
	 * hotspot. Any exception returns false.
	 */
	public static boolean setWifiApEnabled(WifiConfiguration config,
                                           boolean enabled) {
		try {
			if (enabled)
				mWifiManager.setWifiEnabled(false);
			Method method = mWifiManager.getClass().getMethod(
					"setWifiApEnabled", WifiConfiguration.class, boolean.class);
			boolean result = (Boolean) method.invoke(mWifiManager, config,
					enabled);
			if (!enabled)
				mWifiManager.setWifiEnabled(true);
			return result;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Only a true argument is passed on. False does nothing and still returns true.
	 */
	public static boolean setWifiEnabled(boolean enabled) {
		try {
			if (enabled)
				mWifiManager.setWifiEnabled(enabled);

		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Finds the device's IP on a new thread, waiting up to timeout_ms, and always posts the result,
	 * possibly null, to the main looper.
	 */
	static public void checkDeviceConnect(final String device_mac,
										  final int timeout_ms,
										  final FinishScanListener finishListener
	) {
		Runnable runnable = new Runnable() {
			// Kept as a field of the runnable so that the runnable posted at the end can read
			// whatever either branch stored.
			String device_ip = null;

			public void run() {

				if (NVTKitModel.isMacHotSpotAble) {

					BufferedReader br = null;
					boolean cmdFinish = false;
					final ArrayList<ClientScanResult> result = new ArrayList<>();
					try {
						// The deadline is checked once per pass over the table. Each pass reopens
						// the file, probes each entry for up to 300 ms and then sleeps 500 ms, so
						// the real wait can exceed timeout_ms.
						long end = System.currentTimeMillis() + timeout_ms;
						while (!cmdFinish && System.currentTimeMillis() < end) {
							br = new BufferedReader(new FileReader("/proc/net/arp"));
							String line;
							while ((line = br.readLine()) != null) {
								Log.e("line", line);
								String[] splitted = line.split(" +");
								if ((splitted != null) && (splitted.length >= 4)) {
									//check valid ip list
									String mac = splitted[3];
									if (mac.matches("..:..:..:..:..:..")) {
										boolean isReachable = InetAddress.getByName(splitted[0]).isReachable(300);
										if (isReachable) {
											result.add(new ClientScanResult(splitted[0], splitted[3], splitted[5], isReachable));
										}
									}

									// A row with the wanted MAC sets device_ip and ends polling
									// after the current pass. Later matching rows in the same pass
									// overwrite it.
									if (mac.equals(device_mac)) {
										if (!splitted[0].equals("192.168.1.254"))// the 192.168.1.254 entry is ignored
										{
											device_ip = splitted[0];
											cmdFinish = true;

										}
									}
									// A row whose MAC is all zeros also ends polling and reports
									// that row's IP.
									if (mac.equals("00:00:00:00:00:00")) {
										device_ip = splitted[0];
										cmdFinish = true;
									}

								}
							}
							br.close();

							Thread.sleep(500);
						}
					} catch (Exception e) {
						Log.e(this.getClass().toString(), e.toString());
					} finally {
						try {
							if (br != null) {
								br.close();
							}
						} catch (IOException e) {
							Log.e(this.getClass().toString(), e.getMessage());
						}
					}
				} else if (NVTKitModel.isMacHotSpotAble == false) {
					// Listens on port 7777. If no client arrives within timeout_ms, accept throws,
					// the wait ends, and device_ip keeps the last accepted address or null. The
					// port is closed either way.
					try (ServerSocket socketServer = new ServerSocket(7777)) {
						socketServer.setSoTimeout(timeout_ms);
						boolean isConnectOK = false;
						// The inner loop always breaks after one client. This outer loop keeps
						// accepting clients until one completes the handshake or accept times out.
						while (!isConnectOK) {

							Log.i("socket test", "Waiting for client connection...");
							while (true) {
								final Socket client = socketServer.accept();

								device_ip = client.getInetAddress().getHostAddress();

								Log.i("socket test", "Accepted connection from "
										+ client.getInetAddress().getHostAddress());

								InputStream in_stream = client.getInputStream();
								OutputStream out_stream = client.getOutputStream();

								DataInputStream input = new DataInputStream(in_stream);
								DataOutputStream out = new DataOutputStream(out_stream);

								String message = null;
								while (!client.isClosed()) {

									message = input.readLine();
									Log.i("socket test", "Read client socket=[" + message + "]");
									if (message == null) {
										break;
									} else if (message.equals(device_ip)) {
										Log.i("socket test", "ip right!");
										// writeChars writes two bytes per character, so "OK" goes
										// out as four bytes.
										out.writeChars("OK");
										isConnectOK = true;
										break;
									}
								}

								input.close();
								out_stream.close();
								in_stream.close();
								Log.i("socket test", "Read data from client ok. Close connection from "
										+ client.getInetAddress().getHostAddress());
								client.close();
								break;
							}

						}
						socketServer.close();

					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Runs whichever branch was taken and whether or not a match was found, so
				// onDeviceConnect may receive null.
				new Handler(mContext.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						finishListener.onDeviceConnect(device_ip);
					}
				});


			}
		};

		Thread thread = new Thread(runnable);
		thread.start();
	}
}
