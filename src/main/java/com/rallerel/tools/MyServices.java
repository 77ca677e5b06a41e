/*
 * An Android Service that links the MQTT singleton to the app's screens. On binding, two
 * background threads subscribe to the user's push topic and to "pub/type/num" for each usable
 * device. The static myHandler receives MyMQTT's codes and does one of four things: it subscribes
 * again after a reconnect, shows a toast on disconnect, subscribes a single topic, or decodes an
 * incoming "topic---json" message. A decoded message either marks a device as bound by others, or
 * stores its JSON and tells the open list screens to refresh. A polling thread keeps isHT in step
 * with whether the app is in the foreground, so toasts appear only while it is.
 */
package com.rallerel.tools;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.common.uiview.MainFragment;
import com.common.uiview.RoomDevsListViewActivity;
import com.rallerel.datacenter.DeviceInfo;
import com.rallerel.datacenter.GlobalData;
import com.rallerel.fragment.DeviceListFragment;
import com.rallerel.fragment.TrialFragment;
import com.rallerel.longer.wifidevs.en.R;

import java.util.List;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class MyServices extends Service {
    public static final String ACTION = "com.rallerel.tools.MyServices";
    private ActivityManager activityManager;
    private String packageName;
    /**
     * Static so that MyMQTT can reach it. It is assigned in onCreate, on the service's main
     * thread. While it is null, MyMQTT sends FWQ_ERROR to the activity handler.
     */
    public static Handler myHandler;
    private boolean isStop = false;
    /**
     * True while no process of this package is at foreground importance.
     */
    private boolean isHT = false;

    @Override
    public void onCreate() {
        super.onCreate();
        myHandler = new MyHandler();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The subscribe runs off the main thread because Paho subscribe blocks. The call does
        // nothing if MyMQTT has not yet connected.
        new Thread(new Runnable() {
            @Override
            public void run() {
                MyMQTT.getInstance().subscribeDev(ConfigData.userName, myHandler);
            }
        }).start();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only devices with isCanUse are included, each at QoS 1. For example, two usable
                // devices give two topics with qos {1, 1}.
                if (GlobalData.devInfoVec != null && GlobalData.devInfoVec.size() > 0) {
                    Vector<String> dataVec = new Vector<>();
                    for (int i = 0; i < GlobalData.devInfoVec.size(); i++) {
                        DeviceInfo devInfo = GlobalData.devInfoVec.get(i);
                        if (devInfo.isCanUse) {
                            dataVec.add("pub/" + devInfo.devType + "/" + devInfo.devNum);
                        }
                    }
                    int size = dataVec.size();
                    if (size > 0) {
                        String[] strArr = new String[size];
                        int[] dataArr = new int[size];
                        for (int i = 0; i < size; i++) {
                            strArr[i] = dataVec.get(i);
                            dataArr[i] = 1;
                        }
                        MyMQTT.getInstance().subscribeDev(strArr, dataArr, myHandler);
                    }
                }
            }
        }).start();

        // Returning null means clients that bind get no interface.
        return null;
    }

    /**
     * Single-element arrays reused to subscribe or unsubscribe one topic at QoS 1.
     */
    private String[] tempOnlyStrArr = new String[1];
    private int[] tempOnlyDataArr = new int[1];

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Needed because the clean session drops every subscription on reconnect. The
                // device list is rebuilt from GlobalData each time, so devices marked unusable
                // since the last connection are left out.
                case RESTART_SUBSCRIBE://连接服务器或重新连接服务后订阅设备
                    if (!isHT) {
                        Tools.showToast(getApplicationContext(), getString(R.string.bc300), Toast.LENGTH_SHORT);
                    }
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (GlobalData.devInfoVec != null && GlobalData.devInfoVec.size() > 0) {
                                Vector<String> dataVec = new Vector<>();
                                for (int i = 0; i < GlobalData.devInfoVec.size(); i++) {
                                    DeviceInfo devInfo = GlobalData.devInfoVec.get(i);
                                    if (devInfo.isCanUse) {
                                        dataVec.add("pub/" + devInfo.devType + "/" + devInfo.devNum);
                                    }
                                }
                                int size = dataVec.size();
                                if (size > 0) {
                                    String[] strArr = new String[size];
                                    int[] dataArr = new int[size];
                                    for (int i = 0; i < size; i++) {
                                        strArr[i] = dataVec.get(i);
                                        dataArr[i] = 1;
                                    }
                                    MyMQTT.getInstance().subscribeDev(strArr, dataArr, myHandler);
                                }
                            }
                        }
                    }).start();
                    break;
                case MyMQTT.FWQ_ERROR://断开服务器
                    if (!isHT) {
                        Tools.showToast(getApplicationContext(), "Disconnect the server,re-connecting", Toast.LENGTH_SHORT);
                    }
                    break;
                // A message with this code carries a topic string in obj. That topic is subscribed
                // on its own on a new thread.
                case 80808://服务器推送
                    tempOnlyStrArr[0] = (String) msg.obj;
                    tempOnlyDataArr[0] = 1;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            MyMQTT.getInstance().subscribeDev(tempOnlyStrArr, tempOnlyDataArr, myHandler);
                        }
                    }).start();
                    break;
                default://服务器推送信息
                    // Arriving messages come here under MyMQTT.MSG_TYPE, which is -888 or the
                    // latest publish type.
                    String str = (String) msg.obj;
                    Tools.myLog(msg.what + "=======推送=======" + str);
                    if (Tools.isNull(str)) return;
                    try {
                        // "pub/A/12---{...}" splits into the device number "12" and the JSON
                        // payload "{...}".
                        String devNum = str.split("---")[0];
                        devNum = devNum.substring(devNum.lastIndexOf("/") + 1);
                        JSONObject jsonObj = new JSONObject(str.split("---")[1]);
                        int cmd = jsonObj.getInt("cmd");
                        // Marking the device unusable keeps it out of later subscription lists,
                        // and its "pub/type/num" topic is unsubscribed at once.
                        if (cmd == 110) {//设备被他人绑定
                            String value = jsonObj.getString("value");
                            DeviceInfo devInfo = Tools.getDevByDevNum(value);
                            if (devInfo != null) {
                                Tools.getDevByDevNum(value).isCanUse = false;
                                Tools.showToast(getApplicationContext(), "The ID is" + value + "Device was bound by others.", Toast.LENGTH_LONG);
                                tempOnlyStrArr[0] = "pub/" + devInfo.devType + "/" + devInfo.devNum;
                                MyMQTT.getInstance().unSubscribeDev(tempOnlyStrArr);
                            }
                        } else {
                            DeviceInfo devInfo = Tools.getDevByDevNum(devNum);
                            str = str.split("---")[1];
                            if (devInfo != null && DeviceListFragment.msgHandler != null) {
                                // The payload is stored on the shared DeviceInfo, and each open
                                // list screen is told to refresh with DevList_NUM.
                                devInfo.JsonString = str;
                                Message newMsg = new Message();
                                newMsg.what = MainFragment.DevList_NUM;
                                DeviceListFragment.msgHandler.sendMessage(newMsg);
                            }
                            if (devInfo != null && TrialFragment.msgHandler != null) {
                                devInfo.JsonString = str;
                                Message newMsg = new Message();
                                newMsg.what = MainFragment.DevList_NUM;
                                TrialFragment.msgHandler.sendMessage(newMsg);
                            }
                            if (devInfo != null && RoomDevsListViewActivity.msgHandler != null) {
                                devInfo.JsonString = str;
                                Message newMsg = new Message();
                                newMsg.what = MainFragment.DevList_NUM;
                                RoomDevsListViewActivity.msgHandler.sendMessage(newMsg);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The fields are set before the thread starts, because isAppOnForeground reads them. Each
        // start command launches another polling thread, and all of them stop once onDestroy sets
        // isStop.
        activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        packageName = getPackageName();
        new Thread() {
            public void run() {
                try {
                    while (!isStop) {
                        Thread.sleep(50);
                        if (isAppOnForeground()) {
                            isHT = false;
                        } else {
                            isHT = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns false when the system returns no process list. Otherwise it returns true only if a
     * process named after this package has IMPORTANCE_FOREGROUND.
     */
    public boolean isAppOnForeground() {
        boolean pd = false;
        // Application processes currently running on the device
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return pd;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                pd = true;
                break;
            }
        }
        return pd;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isStop = true;
    }

    /**
     * MyMQTT sends this code after a reconnect succeeds.
     */
    public static final int RESTART_SUBSCRIBE = 90909;
}
