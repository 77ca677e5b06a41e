/*
 * Keeps one shared Paho MQTT client that connects to port 4009 of the configured server host and
 * passes its traffic on as Android Handler messages. mqttCreat builds the client and an internal
 * handler, then starts a one-thread scheduler that calls connect whenever the client is
 * disconnected. Connect results and arriving messages reach the internal handler as codes 1, 2 and
 * 3. It passes them on to actHandler, serviceHandler or MyServices.myHandler. Subscribe,
 * unsubscribe and publish do nothing until the first successful connect sets isClient. removeMQTT
 * stops the scheduler, disconnects, and clears the singleton so the next getInstance builds a new
 * one.
 */
package com.rallerel.tools;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MyMQTT {
    private static MyMQTT instance = null;

    /**
     * The instance is built on the first call, and again after removeMQTT has set it back to null.
     */
    public static MyMQTT getInstance() {
        if (instance == null) instance = new MyMQTT();
        return instance;
    }

    //服务器地址（协议+地址+端口号）
    private String host = "tcp://" + ConfigData.SERVER_HOST + ":4009";

    public static final int FWQ_SUCCESS = 9090;//连接网页服务器成功
    public static final int FWQ_ERROR = 9091;//连接网页服务器失败

    private Handler handler = null;

    private MqttClient client = null;
    private MqttConnectOptions options;
    private ScheduledExecutorService scheduler;

    private String mySubscribeTopic = "pub/";//订阅消息
    private String myPublishTopic = "cmd/";//发布消息
    /**
     * This is the what code of every arriving message passed on from case 1. publishDev overwrites
     * it with the caller's msgType, so later messages reach the handlers under the code of the
     * latest publish. Until then it stays at MSG_NOT_SEND (-888).
     */
    public static int MSG_TYPE = -888;//消息类型判断
    public static final int MSG_NOT_SEND = -888;

    private Handler actHandler = null;//发布消息
    /**
     * Set to true when the internal handler takes its first success message, and set to false
     * after any failed attempt. Every subscribe, unsubscribe and publish method checks this flag
     * first.
     */
    private boolean isClient = false;
    private Handler serviceHandler = null;//订阅消息
    /**
     * The scheduler sets this each time it finds the client disconnected, including before the
     * very first connect. For that reason, the first success also sends RESTART_SUBSCRIBE.
     */
    private boolean isRestart = false;//是否重连

    public static final int SUBSCRIBE_SUCCESS = 8080;//订阅设备成功
    public static final int SUBSCRIBE_ERROR = -8080;//订阅设备失败
    public static final int PUBLISH_ERROR = -2;//发布消息出错

    /**
     * Returns early once a client exists, so a second call keeps the first actHand and does not
     * start a second scheduler. init must run before startReconnect, because the scheduled task
     * reads client. handler is assigned before the scheduler starts, because connect posts to it.
     */
    public void mqttCreat(Handler actHand) {
        if (client != null) {
            return;
        }
        Tools.myLog("===========mqttCreat============");
        init();
        actHandler = actHand;
        // A Handler built with no Looper binds to the calling thread's Looper, so mqttCreat must
        // be called on a thread that has one.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Message actMsg;
                switch (msg.what) {
                    // Code 1 comes from messageArrived. The same "topic---payload" string is sent
                    // to both the activity and the service handler.
                    case 1://接收订阅
                        if (actHandler != null) {
                            actMsg = new Message();
                            actMsg.what = MSG_TYPE;
                            actMsg.obj = msg.obj;
                            actHandler.sendMessage(actMsg);
                        }
                        if (serviceHandler != null) {
                            actMsg = new Message();
                            actMsg.what = MSG_TYPE;
                            actMsg.obj = msg.obj;
                            serviceHandler.sendMessage(actMsg);
                        }
                        break;
                    case 2://连接服务器成功
                        // Example: the first run sees the client disconnected and sets isRestart,
                        // connect succeeds and posts code 2. Here RESTART_SUBSCRIBE goes out, and
                        // because isClient is still false, FWQ_SUCCESS follows.
                        if (client != null && isRestart && client.isConnected()) {
                            isRestart = false;
                            if (MyServices.myHandler != null) {
                                actMsg = new Message();
                                actMsg.what = MyServices.RESTART_SUBSCRIBE;
                                MyServices.myHandler.sendMessage(actMsg);
                            }
                            if (actHandler != null) {
                                actMsg = new Message();
                                actMsg.what = MyServices.RESTART_SUBSCRIBE;
                                actHandler.sendMessage(actMsg);
                            }
                        }
                        if (!isClient) {//首次连接成功，给主界面提示
                            if (actHandler != null && !isClient) {
                                actMsg = new Message();
                                actMsg.what = FWQ_SUCCESS;
                                actMsg.obj = "Server Connected";
                                actHandler.sendMessage(actMsg);
                            }
                            isClient = true;
                        }
                        break;
                    case 3://连接服务器失败
                        // Clearing isClient turns subscribe and publish into no-ops until the next
                        // success, which will also send FWQ_SUCCESS again. The error goes to the
                        // service when one exists, otherwise to the activity.
                        isClient = false;
                        actMsg = new Message();
                        actMsg.what = FWQ_ERROR;
                        actMsg.obj = "Disconnect the server, re-connecting";
                        if (MyServices.myHandler == null) {
                            if (actHandler != null) {
                                actHandler.sendMessage(actMsg);
                            }
                        } else {
                            MyServices.myHandler.sendMessage(actMsg);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        startReconnect();
    }

    //订阅设备
    public void subscribeDev(String devType, String devNum, Handler handler) {
        // MqttClient.subscribe blocks, so SUBSCRIBE_SUCCESS is sent only after the broker accepts
        // the request. Calls made before the connection is up are dropped without any result code.
        if (isClient) {
            this.actHandler = handler;
            try {
                // For example, devType "A" and devNum "12" give topic "pub/A/12" at QoS 1.
                client.subscribe(mySubscribeTopic + devType + "/" + devNum, 1);
                sendMsg(SUBSCRIBE_SUCCESS);
            } catch (MqttException e) {
                e.printStackTrace();
                sendMsg(SUBSCRIBE_ERROR);
            }
        }
    }

    //订阅设备//重载
    public void subscribeDev(String[] topicArr, int[] qosArr, Handler handler) {
        if (isClient) {
            this.serviceHandler = handler;
            try {
                client.subscribe(topicArr, qosArr);
                sendMsg(SUBSCRIBE_SUCCESS);
            } catch (MqttException e) {
                e.printStackTrace();
                sendMsg(SUBSCRIBE_ERROR);
            }
        }
    }

    //订阅设备//重载（服务器消息推送专用）
    public void subscribeDev(String userName, Handler handler) {
        if (isClient) {
            this.serviceHandler = handler;
            try {
                client.subscribe(mySubscribeTopic + "servicesvr/" + userName, 1);
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
    }

    //取消订阅设备
    public void unSubscribeDev(String devType, String devNum) {
        if (isClient) {
            try {
                client.unsubscribe(mySubscribeTopic + devType + "/" + devNum);
                actHandler = null;
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
    }

    //取消订阅设备//重载
    public void unSubscribeDev(String[] topicArr) {
        if (isClient) {
            try {
                client.unsubscribe(topicArr);
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Result codes are dropped when no activity handler is registered.
     */
    private void sendMsg(int code) {
        if (actHandler == null) {
            return;
        }
        Message msg = new Message();
        msg.what = code;
        actHandler.sendMessage(msg);
    }

    //发布设备
    public void publishDev(String devType, String devNum, String msg, Handler handler, int msgType) {
        if (isClient) {
            this.actHandler = handler;
            MSG_TYPE = msgType;
            try {
                MqttMessage message = new MqttMessage();
                message.setPayload(msg.getBytes());
                message.setQos(0);
                message.setRetained(false);
                client.publish(myPublishTopic + devType + "/" + devNum, message);
            } catch (MqttException e) {
                e.printStackTrace();
                Message mqMsg = new Message();
                mqMsg.what = PUBLISH_ERROR;
                actHandler.sendMessage(mqMsg);
            }
        }
    }

    //断线检测与重连
    private void startReconnect() {
        scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                if (!client.isConnected()) {
                    isRestart = true;
                    connect();
                }
            }
        }, 0 * 1000, 1000, TimeUnit.MILLISECONDS);
    }

    /**
     * With a clean session the broker drops subscriptions on each reconnect, which is why case 2
     * asks for a new subscription. If an exception occurs here, it is printed and client keeps its
     * earlier value.
     */
    private void init() {
        try {
            client = new MqttClient(host, ConfigData.UUID, new MemoryPersistence());//设置默认的客户端id！
            options = new MqttConnectOptions();
            options.setCleanSession(true);//设置是否清空session,false表示服务器会保留客户端的连接记录，true表示每次连接到服务器都以新的身份连接
            // Paho counts both of these values in seconds.
            options.setConnectionTimeout(10);//设置连接超时时间
            options.setKeepAliveInterval(10);//设置会话心跳时间
            client.setCallback(new MqttCallback() {
                @Override
                public void connectionLost(Throwable cause) {
                    System.out.println("connectionLost----------");

                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {//publish后会执行到这里
                    System.out.println("deliveryComplete---------"
                            + token.isComplete());
                }

                @Override
                public void messageArrived(String topicName, MqttMessage message) throws Exception {//subscribe后得到的消息会执行到这里面
                    System.out.println("messageArrived----------");
                    Message msg = new Message();
                    msg.what = 1;
                    // MyServices splits this on "---" to get the topic and the JSON payload back.
                    msg.obj = topicName + "---" + message.toString();
                    handler.sendMessage(msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Runs on the reconnect scheduler's thread, so an attempt ends before the next check starts.
    private void connect() {
        try {
            client.connect(options);
            Message msg = new Message();
            msg.what = 2;
            handler.sendMessage(msg);
        }
        catch (Exception e) {
            e.printStackTrace();
            Message msg = new Message();
            msg.what = 3;
            handler.sendMessage(msg);
        }
    }
  /**
   * The scheduler keeps running, so it reconnects within about a second of this call.
   */
  public void mqttDisconnect(){
      try {
          if (client != null) {
              if (client.isConnected()) {
                  client.disconnect();
              }
          }
      } catch (Exception e) {
          e.printStackTrace();
      }
  }

    //清除Mqtt服务
    public void removeMQTT(String devType, String devNum) {
        try {
            if (client != null) {
                unSubscribeDev(devType, devNum);
                scheduler.shutdown();
                if (client.isConnected()) {
                    client.disconnect();
                }
                instance = null;
                client = null;
            }
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    //清除Mqtt服务
    public void removeMQTT() {
        try {
            if (client != null) {
                scheduler.shutdown();
                if (client.isConnected()) {
                    client.disconnect();
                }
                instance = null;
                client = null;
            }
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }
}
