/*
 * Sends SOAP requests to one web service endpoint, through a lazily created singleton. Each
 * request method builds a SoapObject for a named server method and adds its arguments as named
 * properties. It sends the object through commonSoap and passes the reply text, with the caller's
 * Handler, to a matching SoftCallback method. commonSoap turns transport and parse failures into a
 * null result, and every method except sayHello then passes null to its callback. Every call
 * blocks the current thread for the whole HTTP round trip.
 */
package com.rallerel.tools;

import android.os.Handler;

import com.rallerel.callback.SoftCallback;

import java.io.IOException;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class DataManager {

	public static final String DEV_MODEL_ID_FILE = "8808";
	public static final String APK_FILE_NAME = "longer";
	public static final String devsDownLoadFile = "http://203.0.113.10:8080/axis2/";
	/**
	 * Built from ConfigData.SERVER_HOST when the class is initialised and left non-final, so other
	 * code can reassign it.
	 */
	public static String downLoadFile = "http://" + ConfigData.SERVER_HOST + ":8080/axis2/";
	private static DataManager instance = null;
	/**
	 * Each SOAP action is this namespace string followed directly by the server method name, with
	 * no slash or other separator between them.
	 */
	private final String NAMESPACE = "http://service.example";// 命名空间
	/**
	 * An instance field, so the host is read once, when the singleton is constructed; every
	 * request method posts to this one endpoint.
	 */
	private final String URL = "http://" + ConfigData.SERVER_HOST + ":8080/axis2/services/Mqttsvr";// 服务器地址

	/**
	 * Process-wide mutable values that start as empty strings.
	 */
	public static String ACCOUNT = "";
	public static String PASSWORD = "";

	/**
	 * Private, so other classes obtain the object through getInstance.
	 */
	private DataManager() {

	}

	/**
	 * Synchronized so two threads racing on the first call cannot each create an instance; later
	 * calls return the same object.
	 */
	public static synchronized DataManager getInstance() {
		if (instance == null) {
			instance = new DataManager();
		}
		return instance;
	}

	

	/**
	 * Calls sayhello1 with no properties and only logs the reply; no callback is involved, so
	 * failures show up only as a printed stack trace.
	 */
	public void sayHello(String userID) {
		try {
			SoapObject rpc = new SoapObject(NAMESPACE, "sayhello1");
			String SOAP_ACTION = NAMESPACE + "sayhello1";
			Object detail = commonSoap(rpc, SOAP_ACTION);
			// Encodes the reply text with the platform default charset and decodes those bytes as
			// UTF-8. A null reply from commonSoap makes toString throw here, and the catch below
			// handles that.
			String dataStr = new String(detail.toString().getBytes(), "UTF-8");
			Tools.myLog("======================" + dataStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置或者移除 设备基本信息
	 * 
	 * @param userID
	 * @param uuid
	 * @param flag
	 * @param verCode
	 * @param handler
	 * @param callback
	 */
	public void setOrRemoveUserMobileId(String userID, String uuid, String flag, String verCode, Handler handler, SoftCallback callback) {
		try {
			SoapObject rpc = new SoapObject(NAMESPACE, "SetUserMobileId");
			// ksoap2 sends each property name as an element name, so names such as VeryCode must
			// match the server method's parameter names character for character.
			rpc.addProperty("UserId", userID);
			rpc.addProperty("MobileId", uuid);
			rpc.addProperty("flag", flag);
			rpc.addProperty("VeryCode", verCode);
			String SOAP_ACTION = NAMESPACE + "SetUserMobileId";
			// Blocks until the HTTP exchange finishes; a transport or XML failure comes back as
			// null rather than as an exception.
			Object detail = commonSoap(rpc, SOAP_ACTION);

			String dataStr = new String(detail.toString().getBytes(), "UTF-8");
			callback.setOrRemoveUserMobileIdCallback(handler, dataStr);
		} catch (Exception e) {
			e.printStackTrace();
			// Null tells the callback the call failed, whether the cause was a null reply from
			// commonSoap, which throws NullPointerException on toString, or any other exception.
			callback.setOrRemoveUserMobileIdCallback(handler, null);
		}
	}

	/**
	 * 立即检查更新 访问服务器的 最新版本号
	 * 
	 * @param appName
	 * @param isApp
	 */
	public void getLastVersion4Web(String appName, String isApp, Handler handler, SoftCallback callback) {
		try {
			SoapObject rpc = new SoapObject(NAMESPACE, "GetLastVersion");
			rpc.addProperty("appname", appName);
			rpc.addProperty("isapp", isApp);
			String SOAP_ACTION = NAMESPACE + "GetLastVersion";
			Object detail = commonSoap(rpc, SOAP_ACTION);
			String dataStr = new String(detail.toString().getBytes(), "UTF-8");
			Tools.myLog("====lastVersionCallback====" + dataStr);
			// The raw reply string is handed over unparsed; any version comparison happens in the
			// callback.
			callback.lastVersionCallback(handler, dataStr);
		} catch (Exception e) {
			e.printStackTrace();
			callback.lastVersionCallback(handler, null);
		}
	}

	/**
	 * Sends the user name, password, mobile number and user code as separate properties and
	 * reports the raw reply through registerCallback.
	 */
	public void registerUser4Web(String UserName, String Password, String Mobile, String UserCode, Handler handler, SoftCallback callback) {
		try {
			SoapObject rpc = new SoapObject(NAMESPACE, "UserRegister");
			rpc.addProperty("UserName", UserName);
			rpc.addProperty("Password", Password);
			rpc.addProperty("Mobile", Mobile);
			rpc.addProperty("UserCode", UserCode);
			String SOAP_ACTION = NAMESPACE + "UserRegister";
			Object detail = commonSoap(rpc, SOAP_ACTION);
			String dataStr = new String(detail.toString().getBytes(), "UTF-8");
			Tools.myLog("====UserRegister====" + dataStr);
			callback.registerCallback(handler, dataStr);
		} catch (Exception e) {
			e.printStackTrace();
			callback.registerCallback(handler, null);
		}
	}

	public void updatePassword4Web(String UserName, String Password, String Mobile, String UserCode, Handler handler, SoftCallback callback) {
		try {
			SoapObject rpc = new SoapObject(NAMESPACE, "UpdatePassword");
			rpc.addProperty("UserName", UserName);
			// The new password goes in NewPassword, and no old Password property is sent, unlike
			// userReset4Web.
			rpc.addProperty("NewPassword", Password);
			rpc.addProperty("Mobile", Mobile);
			rpc.addProperty("UserCode", UserCode);
			String SOAP_ACTION = NAMESPACE + "UpdatePassword";
			Object detail = commonSoap(rpc, SOAP_ACTION);
			String dataStr = new String(detail.toString().getBytes(), "UTF-8");
			Tools.myLog("====updatePassword4Web====" + dataStr);
			// Reports through registerCallback, the same callback that registration uses, so that
			// handler receives both kinds of reply.
			callback.registerCallback(handler, dataStr);
		} catch (Exception e) {
			e.printStackTrace();
			callback.registerCallback(handler, null);
		}
	}

	/**
	 * Sends the mobile number and the code supplied by the caller; the reply goes to
	 * sendUserCodeback.
	 */
	public void sendUserCode4Web(String Mobile, String UserCode, Handler handler, SoftCallback callback) {
		try {
			SoapObject rpc = new SoapObject(NAMESPACE, "UserCode");
			rpc.addProperty("Mobile", Mobile);
			rpc.addProperty("UserCode", UserCode);
			String SOAP_ACTION = NAMESPACE + "UserCode";
			Object detail = commonSoap(rpc, SOAP_ACTION);
			String dataStr = new String(detail.toString().getBytes(), "UTF-8");
			Tools.myLog("====UserCode====" + dataStr);
			callback.sendUserCodeback(handler, dataStr);
		} catch (Exception e) {
			e.printStackTrace();
			callback.sendUserCodeback(handler, null);
		}
	}

	public void loginUser4Web(String UserName, String Password, String appname, String uuid, Handler handler, SoftCallback callback) {
		try {
			SoapObject rpc = new SoapObject(NAMESPACE, "UserLogin");
			rpc.addProperty("UserName", UserName);
			rpc.addProperty("Password", Password);
			rpc.addProperty("appname", appname);
			// The device uuid is sent under the property name MobleId, not MobileId as in
			// setOrRemoveUserMobileId.
			rpc.addProperty("MobleId", uuid);
			String SOAP_ACTION = NAMESPACE + "UserLogin";
			Object detail = commonSoap(rpc, SOAP_ACTION);
			String dataStr = new String(detail.toString().getBytes(), "UTF-8");
			Tools.myLog("====UserLogin====" + dataStr);
			callback.loginCallback(handler, dataStr);
		} catch (Exception e) {
			e.printStackTrace();
			callback.loginCallback(handler, null);
		}
	}

	/**
	 * 
	 * @param UserId
	 * @param DevNo
	 * @param dev_kind
	 *            设备大类
	 * @param dev_type
	 *            设备种类
	 * @param handler
	 * @param callback
	 */
	public void BindingDevIDWithUser4Web(String UserId, String DevNo, String dev_kind, String dev_type, Handler handler, SoftCallback callback) {
		try {
			// dev_kind and dev_type are forwarded as given, with no checks made here.
			SoapObject rpc = new SoapObject(NAMESPACE, "UserBangdingDev");
			rpc.addProperty("UserId", UserId);
			rpc.addProperty("DevNo", DevNo);
			rpc.addProperty("dev_kind", dev_kind);
			rpc.addProperty("dev_type", dev_type);

			String SOAP_ACTION = NAMESPACE + "UserBangdingDev";
			Object detail = commonSoap(rpc, SOAP_ACTION);
			String dataStr = new String(detail.toString().getBytes(), "UTF-8");
			Tools.myLog("====UserBangdingDev====" + dataStr);
			callback.bindingDevNumCallback(handler, dataStr);
		} catch (Exception e) {
			e.printStackTrace();
			callback.bindingDevNumCallback(handler, null);
		}
	}

	/**
	 * position is not sent to the server; it is passed back unchanged to unBindingDevNumCallback
	 * on both success and failure.
	 */
	public void UnBindingDevIDWithUser4Web(String UserId, String DevNo, String dev_kind, Handler handler, SoftCallback callback, int position) {
		try {
			SoapObject rpc = new SoapObject(NAMESPACE, "UserDeleteDev");
			rpc.addProperty("UserId", UserId);
			rpc.addProperty("DevNo", DevNo);
			rpc.addProperty("dev_kind", dev_kind);
			String SOAP_ACTION = NAMESPACE + "UserDeleteDev";
			Object detail = commonSoap(rpc, SOAP_ACTION);
			String dataStr = new String(detail.toString().getBytes(), "UTF-8");
			Tools.myLog("====UserDeleteDev====" + dataStr);
			callback.unBindingDevNumCallback(handler, dataStr, position);
		} catch (Exception e) {
			e.printStackTrace();
			callback.unBindingDevNumCallback(handler, null, position);
		}
	}

	public void uploadFile(String userID, String fileBase64, String fileName, Handler handler, SoftCallback callback) {
		try {
			SoapObject rpc = new SoapObject(NAMESPACE, "UploadData");
			rpc.addProperty("user_id", userID);
			// The whole base64 text is sent as one string property, so the full encoded file
			// travels in a single SOAP body.
			rpc.addProperty("file", fileBase64);
			rpc.addProperty("filename", fileName);
			String SOAP_ACTION = NAMESPACE + "UploadData";
			Object detail = commonSoap(rpc, SOAP_ACTION);
			String dataStr = new String(detail.toString().getBytes(), "UTF-8");
			Tools.myLog("====UploadData====" + dataStr);
			callback.uploadFileCallback(handler, dataStr);
		} catch (Exception e) {
			e.printStackTrace();
			callback.uploadFileCallback(handler, null);
		}
	}

	/**
	 * Type and DateTime are sent exactly as the caller formats them; nothing here validates or
	 * converts them.
	 */
	public void getTimeByDev4Web(String DevNo, String type, String dataTime, Handler handler, SoftCallback callback) {
		try {
			SoapObject rpc = new SoapObject(NAMESPACE, "GetRecordByDevNo");
			rpc.addProperty("DevNo", DevNo);
			rpc.addProperty("Type", type);
			rpc.addProperty("DateTime", dataTime);
			String SOAP_ACTION = NAMESPACE + "GetRecordByDevNo";
			Object detail = commonSoap(rpc, SOAP_ACTION);
			String dataStr = new String(detail.toString().getBytes(), "UTF-8");
			Tools.myLog("====GetTimeSpanByDevNo====" + dataStr);
			callback.getDeviceUseTimeDataCallback(handler, dataStr);
		} catch (Exception e) {
			e.printStackTrace();
			callback.getDeviceUseTimeDataCallback(handler, null);
		}
	}

	public void getDefiniteTimeByDev4Web(String DevNo, Handler handler, SoftCallback callback) {
		try {
			SoapObject rpc = new SoapObject(NAMESPACE, "SearchdevTime");
			// This method's property name is lower-case devno, unlike the DevNo used by
			// getTimeByDev4Web.
			rpc.addProperty("devno", DevNo);
			String SOAP_ACTION = NAMESPACE + "SearchdevTime";
			Object detail = commonSoap(rpc, SOAP_ACTION);
			String dataStr = new String(detail.toString().getBytes(), "UTF-8");
			Tools.myLog("====getDefiniteTimeByDev4Web====" + dataStr);
			callback.getDefiniteTimeDataCallback(handler, dataStr);
		} catch (Exception e) {
			e.printStackTrace();
			callback.getDefiniteTimeDataCallback(handler, null);
		}
	}

	/**
	 * 
	 * @param devno
	 * @param operation
	 * @param week
	 * @param hour
	 * @param minute
	 * @param kg
	 * @param id
	 * @param enable
	 * @param handler
	 * @param callback
	 */
	public void setDefiniteTimeByDev4Web(String devno, int operation, String week, int hour, int minute, int kg, int id, int enable, Handler handler, SoftCallback callback) {
		try {
			SoapObject rpc = new SoapObject(NAMESPACE, "SetdevTime");
			rpc.addProperty("devno", devno);
			// operation is forwarded as given, whereas the overload below always sends 1.
			rpc.addProperty("operation", operation);
			rpc.addProperty("week", week);
			rpc.addProperty("hour", hour);
			rpc.addProperty("minute", minute);
			rpc.addProperty("kg", kg);
			rpc.addProperty("id", id);
			rpc.addProperty("enable", enable);
			String SOAP_ACTION = NAMESPACE + "SetdevTime";
			Object detail = commonSoap(rpc, SOAP_ACTION);
			String dataStr = new String(detail.toString().getBytes(), "UTF-8");
			Tools.myLog("====setDefiniteTimeByDev4Web====" + dataStr);
			callback.setDefiniteTimeDataCallback(handler, dataStr);
		} catch (Exception e) {
			e.printStackTrace();
			callback.setDefiniteTimeDataCallback(handler, null);
		}
	}

	/**
	 * Sends the same SetdevTime request as the overload above with operation fixed to 1, and
	 * reports through setDefiniteTimeEnableDataCallback instead.
	 */
	public void setDefiniteTimeByDev4Web(String devno, String week, int hour, int minute, int kg, int id, int enable, Handler handler, SoftCallback callback) {
		try {
			SoapObject rpc = new SoapObject(NAMESPACE, "SetdevTime");
			rpc.addProperty("devno", devno);
			rpc.addProperty("operation", 1);
			rpc.addProperty("week", week);
			rpc.addProperty("hour", hour);
			rpc.addProperty("minute", minute);
			rpc.addProperty("kg", kg);
			rpc.addProperty("id", id);
			rpc.addProperty("enable", enable);
			String SOAP_ACTION = NAMESPACE + "SetdevTime";
			Object detail = commonSoap(rpc, SOAP_ACTION);
			String dataStr = new String(detail.toString().getBytes(), "UTF-8");
			Tools.myLog("====setDefiniteTimeByDev4Web====" + dataStr);
			callback.setDefiniteTimeEnableDataCallback(handler, dataStr);
		} catch (Exception e) {
			e.printStackTrace();
			callback.setDefiniteTimeEnableDataCallback(handler, null);
		}
	}

	/**
	 * Calls the same UpdatePassword server method as updatePassword4Web, but also sends the old
	 * password as Password and reports through userResetCallback.
	 */
	public void userReset4Web(String UserName, String oldPassword, String newPassword, String Mobile, String UserCode, Handler handler, SoftCallback callback) {
		try {
			SoapObject rpc = new SoapObject(NAMESPACE, "UpdatePassword");
			rpc.addProperty("UserName", UserName);
			rpc.addProperty("Password", oldPassword);
			rpc.addProperty("Mobile", Mobile);
			rpc.addProperty("UserCode", UserCode);
			rpc.addProperty("NewPassword", newPassword);
			String SOAP_ACTION = NAMESPACE + "UpdatePassword";
			Object detail = commonSoap(rpc, SOAP_ACTION);
			String dataStr = new String(detail.toString().getBytes(), "UTF-8");
			Tools.myLog("====UserRegister====" + dataStr);
			callback.userResetCallback(handler, dataStr);
		} catch (Exception e) {
			e.printStackTrace();
			callback.userResetCallback(handler, null);
		}
	}

	
	/**
	 * Sends only the user name and mobile number; the reply is handed to
	 * userGetNewPasswordCallback as raw text.
	 */
	public void userGetNewPassword4Web(String UserName, String Mobile, Handler handler, SoftCallback callback) {
		try {
			SoapObject rpc = new SoapObject(NAMESPACE, "UserGetNewPassword");
			rpc.addProperty("UserName", UserName);
			rpc.addProperty("Mobile", Mobile);
			String SOAP_ACTION = NAMESPACE + "UserGetNewPassword";
			Object detail = commonSoap(rpc, SOAP_ACTION);
			String dataStr = new String(detail.toString().getBytes(), "UTF-8");
			Tools.myLog("====userGetNewPasswordCallback====" + dataStr);
			callback.userGetNewPasswordCallback(handler, dataStr);
		} catch (Exception e) {
			e.printStackTrace();
			callback.userGetNewPasswordCallback(handler, null);
		}
	}
	/**
	 * 网络网站通用 Soap通讯
	 * 
	 * @param rpc
	 * @param SOAP_ACTION
	 * @return 不抛出异常
	 */
	public Object commonSoap(SoapObject rpc, String SOAP_ACTION) {
		// Stays null unless both the HTTP call and the parsing of the response succeed.
		Object detail = null;
		try {
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
			envelope.bodyOut = rpc;
			// 设置是否调用的是.NET开发的Web Service
			envelope.dotNet = true;
			// setOutputSoapObject also assigns bodyOut, so the request body is rpc either way.
			envelope.setOutputSoapObject(rpc);

			HttpTransportSE ht = new HttpTransportSE(URL);
			// Debug mode keeps the raw request and response text on the transport object, which is
			// dropped when this method returns.
			ht.debug = true;
			// Blocking HTTP POST to URL, carrying the given value as the SOAPAction header.
			ht.call(SOAP_ACTION, envelope);

			// A SOAP fault in the reply is thrown here as SoapFault, a subclass of IOException, so
			// it ends in the catch below and yields null. Callers use only this object's toString.
			detail = envelope.getResponse();

		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		// Any exception other than the two caught above propagates to the calling method's catch
		// block.
		return detail;
	}
}
