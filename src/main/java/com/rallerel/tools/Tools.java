/*
 * Static helpers shared by the screens: one tracked progress dialog and toasts, device lookup in
 * GlobalData.devInfoVec, small parsers for device strings, a network-type check, and file access
 * for an HTTP download, assets and a storage folder. The dialog lives in the static
 * mSVProgressHUD, so every screen sees the same one and can read it to tell whether a request is
 * still waiting.
 */
package com.rallerel.tools;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.rallerel.datacenter.DeviceInfo;
import com.rallerel.datacenter.GlobalData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Tools {

	/** 数据库及临时文件目录，以分隔符结尾 */
	public static String MyBasePath = Environment.getExternalStorageDirectory().getPath()
			+ "/LongerSmartDevice/";

	/** 正在显示的进度框，没有时为null */
	public static ProgressDialog mSVProgressHUD = null;

	private static final String[] XQ_STR = { "Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun" };

	/**
	 * Any dialog already showing is dismissed first, so only one is tracked; the new one is
	 * indeterminate and not cancelable, so it stays until setProgressGone runs.
	 */
	public static void setProgressVisible(Activity act, String str) {
		setProgressGone();
		mSVProgressHUD = ProgressDialog.show(act, null, str, true, false);
	}

	public static void setProgressGone() {
		// Clearing the field matters as much as dismissing, because screens treat a non-null value
		// as a request in progress.
		if (mSVProgressHUD != null) {
			mSVProgressHUD.dismiss();
			mSVProgressHUD = null;
		}
	}

	public static void setProgressGoneWithStr(String str, Activity act) {
		setProgressGone();
		showToast(act, str, Toast.LENGTH_SHORT);
	}

	public static void showProgress(Activity act, String str) {
		setProgressVisible(act, str);
	}

	public static void goneProgress() {
		setProgressGone();
	}

	public static void goneProgress(Activity act, String str) {
		setProgressGoneWithStr(str, act);
	}

	public static void showToast(Context context, String str, int duration) {
		Toast.makeText(context, str, duration).show();
	}

	public static boolean isNull(String str) {
		// Besides null and "", the four-letter text "null" also counts as empty.
		return str == null || str.length() == 0 || str.equals("null");
	}

	public static void myLog(String str) {
		Log.d("Tools", str);
	}

	public static DeviceInfo getDevByDevNum(String devNum) {
		// Linear scan that returns the first device whose devNum equals the argument, or null when
		// none matches; each entry's devNum must be non-null.
		for (int i = 0; i < GlobalData.devInfoVec.size(); i++) {
			if (GlobalData.devInfoVec.get(i).devNum.equals(devNum)) {
				return GlobalData.devInfoVec.get(i);
			}
		}
		return null;
	}

	/** 低字节按位拆开，第i位在下标i */
	public static byte[] getD2B(int value) {
		// Only the low 8 bits are kept, least significant first; for 5 (binary 101) the result is
		// [1,0,1,0,0,0,0,0].
		byte[] arr = new byte[8];
		for (int i = 0; i < arr.length; i++) {
			arr[i] = (byte) ((value >> i) & 1);
		}
		return arr;
	}

	/** 版本字符串（如日期 20160518）中的数字转成可比较的整数 */
	public static int dataStrToInt(String str) {
		if (isNull(str)) {
			return 0;
		}
		// Every non-digit is dropped and the rest read as one number: "2016-05-18" becomes
		// 20160518; text with no digits gives 0, and a digit run beyond int range throws
		// NumberFormatException.
		String num = str.replaceAll("[^0-9]", "");
		return num.length() == 0 ? 0 : Integer.parseInt(num);
	}

	/** 周程序字符串，数字以逗号分隔 */
	public static int[] StrFL(String str) {
		// "1, 2,3" gives [1,2,3]; each piece is trimmed, and a piece that is not an integer throws
		// NumberFormatException.
		String[] strArr = str.split(",");
		int[] arr = new int[strArr.length];
		for (int i = 0; i < strArr.length; i++) {
			arr[i] = Integer.parseInt(strArr[i].trim());
		}
		return arr;
	}

	public static String getXQStr(int day) {
		// day must be 0..6, with 0 meaning Mon; any other value throws
		// ArrayIndexOutOfBoundsException.
		return XQ_STR[day];
	}

	/** 1 WIFI，2 移动网络，0 无网络 */
	public static int getCurrentNetType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}

	public static void addRootDirectoryFile(String userName) {
		new File(MyBasePath).mkdirs();
	}

	/** 从服务器下载文件，成功发1000，失败发1001 */
	public static void downLoadFile4Web(File file, String fileName, Handler handler) {
		// Starts as the failure code, so every path that does not finish a successful copy reports
		// 1001.
		int what = 1001;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(DataManager.downLoadFile
					+ fileName).openConnection();
			// Five-second limits for connecting and for each read; a timeout arrives as an
			// IOException and ends in the catch.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			// A non-200 answer leaves what at 1001 without opening the target file.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(file);
				copy(in, out);
				out.close();
				in.close();
				what = 1000;
			}
			conn.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
			// Removes whatever part of the file was written before the failure.
			file.delete();
		}
		// The handler gets exactly one message on every path; the network work runs on the calling
		// thread, so callers must not be on the main thread.
		handler.sendEmptyMessage(what);
	}

	public static void downLoadFile4Web(String fileName, Handler handler) {
		addRootDirectoryFile(ConfigData.userName);
		downLoadFile4Web(new File(MyBasePath + ConfigData.userName + ".db"), fileName, handler);
	}

	public static String getStringFromAssets(String fileName, Context context) {
		try {
			InputStream in = context.getAssets().open(fileName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out);
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static Bitmap getImageFromAssetsFile(String fileName, Context context) {
		try {
			InputStream in = context.getAssets().open(fileName);
			Bitmap bmp = BitmapFactory.decodeStream(in);
			in.close();
			return bmp;
		} catch (IOException e) {
			return null;
		}
	}

	public static void exitApp(Activity act) {
		act.finish();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[4096];
		int len;
		// Copies in 4096-byte chunks until end of stream; neither stream is closed here, so
		// callers close them.
		while ((len = in.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
	}
}
