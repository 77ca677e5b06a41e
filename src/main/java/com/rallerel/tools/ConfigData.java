/*
 * Collects app-wide constants and mutable static fields in one holder with no methods. The final
 * values fix device-type codes, storage key names, bucket names, device-kind strings, a command
 * string and default flag strings. The non-final statics start as false, null, 0 or -1. Because
 * they are static, a value assigned anywhere is what every other reader then sees.
 */
package com.rallerel.tools;

public class ConfigData {
	/**
	 * 是否开发环境
	 */
	public static final boolean DEVELOPMENT = false;
	/** 配置类设备 对应app类型 */
	public static final int ACT_SHOW_THERMOSTAT = 2;
	/** 是否是自由行  0->缺省  1->自由行 */
	public static final int ACT_TRIAL = 1;
    /**
     * These three codes take the values 0, 1 and 2, so each device kind has a distinct small
     * integer.
     */
    public static final int THERMOSTAT = 0;
    public static final int ACSWITCH = 1;
    public static final int LAMP = 2;
	/** 服务器主机地址，系统属性 server.host 可指向其他主机 */
	public static final String SERVER_HOST = System.getProperty("server.host", "203.0.113.10");
	/**
	 * This is a store name; the SHARED_KEY_ strings that follow are separate key names.
	 */
	public static final String SHARED_STR = "Longer_Wifi_Shared";
	public static final String SHARED_KEY_USERNAME = "UserNameOfPhoneNum";
	
	public static final String SHARED_KEY_PASSWORD = "Password";
	
	public static final String SHARED_KEY_ISCHEDKED_AUTO = "IsCheckedAuto";
	
	public static final String SHARED_KEY_ISCHECKED = "IsChecked";
	
	public static final String SHARED_KEY_WIFI_SSID = "WIFI_SSID";
	public static final String SHARED_KEY_WIFI_PASSWORD = "WIFI_PASSWORD";
	public static final String SHARED_KEY_ISCHECKED_WIFI = "Wifi_IsChecked";
	public static final String DEVICE_UPLOAD_DATA = "daily_device_data";
	//是否第一次获取service回来的所有设备数据
	public static boolean isGetServiceDevData = false;
	//设备类型
	public static final int DEVICE_TYPE_THERMOSTAT = 0;
	public static final int DEVICE_TYPE_LET = 1;
	/**
	 * The listen and send buckets use different names, so the two directions never share a name.
	 */
	public static final String THERMOSTAT_LISTEN_BUCKET = "thermostatControl";
	public static final String THERMOSTAT_SEND_BUCKET= "thermostatReport";
	public static final String WIFI_THERMOSTAT = "heatctrl";
	public static final String WIFI_CENTER_AIR = "centralair";
	public static final String WIFI_PLUG = "plugbase";
	public static final String WIFI_AC_SWITCH = "touchplug";
	public static final String WIFI_LED = "leddrv";
	public static final String DEVICE_LIST_BUCKET_NAME = "DeviceList";
	
	//是否第一次获取所有设备数据
	public static boolean isFirstGetAllDevDataOver;
	/**
	 * These flags all start false and the user name starts null until something assigns them.
	 */
	public static boolean isDebug = false;
	public static boolean isHaveUploadData = false;
	public static boolean isBangdingPhone = false;
	public static boolean isLoading = false;
	public static String userName = null;
	public static boolean isLanLoading = false;//内网连接是否超时

	/**
	 * NET_OFF is 88, the same number that DEVICE_DED carries in its cmd field.
	 */
	public static final int NET_OFF = 88;

	public static final String DEVICE_DED = "{\"cmd\":88}";
	/**
	 * Each default is seven characters of 1 or 0; for example "0111110" has zeros only at both
	 * ends.
	 */
	public static final String DEF_TIME_STR_TYPE0 = "1111111";
	public static final String DEF_TIME_STR_TYPE1 = "0111110";
	public static final String DEF_TIME_STR_TYPE2 = "1000001";
	public static final int ClientFWQTimeOut = 6000;
	/**
	 * Holds five comma-separated digits in a single string.
	 */
	public static final String DEVICE_MODEL_STR = "1,0,1,0,0";
	public static int TIME = 0;
	public static int USERID = 0;
	public static String password = null;
	public static String UUID = null;
	public static String PAGE_NAME = null;

	/**
	 * VERSION starts at -1 rather than a valid-looking number.
	 */
	public static int VERSION = -1;
	/**
	 * IS_DEVICE and IS_APP are not final, so any code can reassign them.
	 */
	public static String IS_DEVICE = "0";//设备
	public static String IS_APP = "1";//手机

	/**
	 * COMM_TOOLS starts at -1, like VERSION.
	 */
	public static int COMM_TOOLS = -1;
	
}
