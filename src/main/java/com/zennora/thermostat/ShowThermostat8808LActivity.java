/*
 * Shows one thermostat, chosen by the "devnum" extra, and lets the user change its set
 * temperature, protection temperature, power, key lock and mode, and start a remote firmware
 * upgrade. Every change follows the same path. A new thread publishes a JSON command through
 * MyMQTT, tagged with a request code, and starts the shared timeout timer. MyHandler later
 * receives the reply on the main thread under that same code, stops the timer and redraws the
 * screen through setAllInfoData. Loading begins only after SUBSCRIBE_SUCCESS, which sends a cmd 0
 * request whose reply fills the screen. The arc, the +/- buttons and long presses all edit
 * setCurHJThermostat or setCurBHThermostat, whichever SET_STATION selects.
 */
package com.zennora.thermostat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallerel.callback.SoftCallback;
import com.rallerel.datacenter.DeviceInfo;
import com.rallerel.datacenter.WeekTimeData;
import com.rallerel.longer.wifidevs.en.R;
import com.rallerel.tools.JsonStrObj;
import com.rallerel.tools.MyMQTT;
import com.rallerel.tools.SeekArc;
import com.rallerel.tools.SeekArc.OnSeekArcChangeListener;
import com.rallerel.tools.Tools;
import com.rallerel.tools.MyServices;
import com.zf.iosdialog.widget.MyActionSheetDialog;
import com.zf.iosdialog.widget.MyActionSheetDialog.OnSheetItemClickListener;
import com.zf.iosdialog.widget.MyActionSheetDialog.SheetItemColor;
import com.zf.iosdialog.widget.MyAlertDialog;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device state is kept in plain fields, and these fields are only touched by the main thread and
 * the send threads. Each send thread reads setCurHJThermostat and setCurBHThermostat when it runs,
 * so the values sent are whatever the fields hold at that moment.
 */
public class ShowThermostat8808LActivity extends Activity implements OnClickListener {

    private Button model0,model1,model2;
    private ImageButton addBtn;
    private ImageButton subBtn;
    /**
     * Static so that MyTask and the send threads can reach it. It is created in onCreate and
     * passed to MyMQTT with every subscribe and publish, which is how replies for this screen
     * arrive in MyHandler.
     */
    public static Handler myHandle = null;
    private DeviceInfo devInfo = null;
    private CurThermostatData ctData = null;
    /**
     * Request codes are passed with each publish and come back as Message.what, which lets
     * MyHandler tell which command a reply answers. Starting at 10000 keeps them apart from this
     * class's TIME_OUT_TYPE (1000) and TYPE_GET_TIME_SET (0).
     */
    private final int TYPE_GET_BASE_DATA = 10000;// 获取基础数据
    private final int TYPE_SET_OPEN_OR_CLOSE = TYPE_GET_BASE_DATA + 1;// 开/关
    private final int TYPE_SET_HJ_AND_BH_TEMPERATURE = TYPE_GET_BASE_DATA + 2;// 分别设置环境以及保护温度
    private final int TYPE_SET_BASE_DATA_ABOUT_CHILD_KEY = TYPE_GET_BASE_DATA + 3;// 设置童锁
    private final int TYPE_SEND_URL_TO_DEV_AND_WAIT_UPLOAD = TYPE_GET_BASE_DATA + 5;// 服务器文件远程升级
    /**
     * Also used as the activity request code for ThermostatSetTools, so its result is matched in
     * onActivityResult.
     */
    private final int TYPE_SET_INFO = TYPE_GET_BASE_DATA + 9;// 合并设置
    private final int TYPE_GET_XH = TYPE_GET_BASE_DATA + 6;// 升级信息
    private final int TYPE_GET_ZHOUCHENG = TYPE_GET_BASE_DATA + 7;// 获取周程
    public static final int ERROR_STATION = 4000;
    /**
     * Kept as the Context for dialogs, toasts and the progress indicator inside listeners and the
     * handler.
     */
    private static ShowThermostat8808LActivity instance = null;
    public static int Cur_Station = 0;
    private String devType = null;//产品类型
    private String devNum = null; // 设备编号
    /**
     * Allowed ranges are 8 to 33 for the set temperature and 10 to 60 for the protection
     * temperature. The +/- handlers stop at these bounds, and setSeekArc sizes the arc from them.
     */
    private int thermostat_HJ_Min = 8; // 环温最小温度
    private int thermostat_HJ_Max = 33; // 环温能设置的最大温度
    private int thermostat_BH_Min = 10; // 保护设置的最小温度
    private int thermostat_BH_Max = 60; // 保护能设置的最大温度
    /**
     * These start at the range minimums and are replaced by the device's values when the first
     * reply reaches setAllInfoData.
     */
    private int setCurHJThermostat = 8; // 当前用户设置的环温温度
    private int setCurBHThermostat = 10; // 当前用户设置的保护温度
    private int hjwendu = 5; // 环温实时温度
    private ImageButton closeBtn = null;
    private ImageButton childBtn = null;// 儿童锁
    private Button setHJBtn = null;
    private Button setBHBtn = null;
    private TextView hjWenduTextView = null;
    private SeekArc mSeekArc = null;
    private LinearLayout sdLayout = null;
    /**
     * isLongTouch is set by onLongClick and cleared by the click that follows the release.
     * isLongChange records whether any step happened during that press, so a long press without
     * movement sends nothing.
     */
    private boolean isLongTouch = false;// 是否是长按
    private boolean isLongChange = false;// 是否改变了值
    /**
     * Arc bounds for the current station. thermostatMin is the range minimum, but thermostatMax
     * holds the span: for example 33 - 8 = 25 for the set temperature.
     */
    private int thermostatMin = 5;
    private int thermostatMax = 28;
    private boolean isMoveChange = false;// 是否移动了感应条
    /**
     * The arc value when setSeekArc last ran. onStopTrackingTouch compares the edited value with
     * it to decide whether a drag really changed anything.
     */
    private int temp = 0; // 中间临时变量
    private Button modelTypeBtn = null;
    /**
     * One timeout timer shared by every request. Because it is static and only started while null,
     * a second request sent while one is pending keeps the first deadline. onDestroy must cancel
     * it.
     */
    private static Timer timer = null;
    private final int TYPE_GET_TIME_SET = 0;
    /**
     * 0 while the arc and the +/- buttons edit the set temperature, 1 while they edit the
     * protection temperature. The two tab buttons in onClick switch it.
     */
    private int SET_STATION = 0;
    private final int TIME_OUT_TYPE = 1000;
    /**
     * Filled from the GET_LAST_VERSION reply and copied into devInfo.uploadData when the upgrade
     * reply arrives.
     */
    private String FWQ_devVersionNew = null; // 服务器端文件版本
    /**
     * openOrClose and child mirror the last reported power and key-lock values. Clicks send the
     * opposite value, and these fields change only when a reply is parsed.
     */
    private int openOrClose = 0; // 开启或者关闭温控器
    private int child = 0;// 儿童锁

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.act_showthermostat);
        instance = this;
        myHandle = new MyHandler();
        // Needs the "devnum" extra. devInfo must be non-null here, because the next line reads its
        // devType.
        devNum = getIntent().getExtras().getString("devnum");
        devInfo = Tools.getDevByDevNum(devNum);
        devType = devInfo.devType;
        // Created before initView because showModelTypeLayout reads ctData.model.
        ctData = new CurThermostatData();
        initView();
        // The progress indicator stays up until a reply or the timeout hides it.
        Tools.setProgressVisible(instance,getString(R.string.bc108));
        // Subscribing runs off the main thread. The timer started right after it ends the wait
        // with a timeout message if nothing arrives within 6 seconds.
        new Thread(new Runnable() {
            public void run() {
                MyMQTT.getInstance().subscribeDev(devInfo.devType,devNum, myHandle);
                ClientDevTimeCount();
            }
        }).start();
    }

    private void initView() {
        model0 = (Button) findViewById(R.id.model001);
        model1 = (Button) findViewById(R.id.model002);
        model2 = (Button) findViewById(R.id.model003);
        model0.setVisibility(View.GONE);
        model1.setVisibility(View.GONE);
        model2.setVisibility(View.GONE);

        // One ButtonListener serves both the add and sub buttons. Each button also uses this
        // activity as its click listener, so a press reaches onTouch, possibly onLongClick, and
        // then onClick.
        ButtonListener buttonListener = new ButtonListener();
        addBtn = (ImageButton) findViewById(R.id.addbtn);
        addBtn.setOnClickListener(this);
        addBtn.setOnTouchListener(buttonListener);
        addBtn.setOnLongClickListener(buttonListener);
        subBtn = (ImageButton) findViewById(R.id.subbtn);
        subBtn.setOnClickListener(this);
        subBtn.setOnTouchListener(buttonListener);
        subBtn.setOnLongClickListener(buttonListener);
        findViewById(R.id.uploaddevfile).setOnClickListener(this);
        findViewById(R.id.commbackbtn).setOnClickListener(this);
        childBtn = (ImageButton) findViewById(R.id.childbtn);
        childBtn.setOnClickListener(this);
        closeBtn = (ImageButton) findViewById(R.id.closebtn);
        closeBtn.setOnClickListener(this);
        sdLayout = (LinearLayout) findViewById(R.id.sdlayout);
        sdLayout.setVisibility(View.GONE);
        hjWenduTextView = (TextView) findViewById(R.id.tempnum);
        mSeekArc = (SeekArc) findViewById(R.id.seekArc);

        // Draws the arc for station 0 with the starting minimum values until the device reports
        // its own.
        setSeekArc(setCurHJThermostat, setCurBHThermostat);
        setHJBtn = (Button) findViewById(R.id.sethjthermostat);
        setHJBtn.setOnClickListener(this);
        setBHBtn = (Button) findViewById(R.id.setbhthermostat);
        setBHBtn.setOnClickListener(this);
        // Type 0 hides the mode action button.
        showModelTypeLayout(0);
    }

    /**
     * 重新设置SeekArc
     */
    public void setSeekArc(int curHJWD, int curBHWD) {
        int curThermostat = 0;
        // Picks the range and unit for SET_STATION. For any other station value the previous
        // thermostatMin and thermostatMax stay, and curThermostat stays 0 until the clamp below
        // raises it to thermostatMin.
        switch (SET_STATION) {
            case 0: // 设置环境温度
                thermostatMin = thermostat_HJ_Min; // 设置最小值
                thermostatMax = thermostat_HJ_Max - thermostat_HJ_Min;
                curThermostat = curHJWD;
                mSeekArc.setNeedUnit(true, getString(R.string.bc117));
                break;
            case 1: // 保护温度
                thermostatMin = thermostat_BH_Min; // 设置最小值
                thermostatMax = thermostat_BH_Max - thermostat_BH_Min;
                curThermostat = curBHWD;
                mSeekArc.setNeedUnit(true, getString(R.string.bc118));
                break;
            default:
                break;
        }
        // The arc receives the span and the minimum, and the thumb is placed at the offset from
        // the minimum. Example: a set temperature of 20 in the range 8..33 gives max 25, min 8 and
        // thumb 12.
        mSeekArc.setMaxAndMin(thermostatMax, thermostatMin);
        // Values are only clamped upward to the minimum. A value above the range is passed on as
        // it is.
        if (curThermostat < thermostatMin) {
            curThermostat = thermostatMin;
        }
        mSeekArc.setThumb(curThermostat - thermostatMin);
        mSeekArc.setCurValues(curThermostat);
        isMoveChange = false;
        // Records the baseline and clears isMoveChange so the next drag starts fresh.
        temp = curThermostat;
        // The listener is replaced on every call, and it reads the fields as they stand when
        // events arrive.
        mSeekArc.setOnSeekArcChangeListener(new OnSeekArcChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekArc seekBar) {
                // Compares the baseline with the value that onProgressChanged wrote during the
                // drag. A drag that ends at its starting value sends nothing.
                switch (SET_STATION) {
                    case 0:
                        if (temp != setCurHJThermostat) {
                            isMoveChange = true;
                        }
                        break;
                    case 1:
                        if (temp != setCurBHThermostat) {
                            isMoveChange = true;
                        }
                        break;
                    default:
                        break;
                }

                if (isMoveChange) {
                    setWanTemperatureData();
                }

            }

            @Override
            public void onStartTrackingTouch(SeekArc seekBar) {

            }

            @Override
            public void onProgressChanged(SeekArc seekBar, int progress, boolean fromUser) {
                // A progress of 0 maps to the range minimum, so in station 1 it shows and stores
                // 10. Any other progress is stored as the temperature itself.
                if (progress == 0) {
                    mSeekArc.setCurValues(thermostatMin + progress);
                    switch (SET_STATION) {
                        case 0:
                            setCurHJThermostat = thermostat_HJ_Min;
                            break;
                        case 1:
                            setCurBHThermostat = thermostat_BH_Min;
                            break;
                        default:
                            break;
                    }
                } else {
                    mSeekArc.setCurValues(progress);
                    switch (SET_STATION) {
                        case 0:
                            setCurHJThermostat = progress;
                            break;
                        case 1:
                            setCurBHThermostat = progress;
                            break;
                        default:
                            break;
                    }
                }
            }

        });
    }

    private void showModelTypeLayout(final int type) {
        modelTypeBtn = (Button) findViewById(R.id.setmodelbtn);
        // Highlights the button for ctData.model: 0 lights model0, 1 lights model2 and 2 lights
        // model1. This matches onClick, where model002 sends mode 2 and model003 sends mode 1.
        switch (ctData.model) {
            case 0:
                model0.setBackgroundResource(R.drawable.m_setmodel);
                model1.setBackgroundResource(R.drawable.m_unsetmodel);
                model2.setBackgroundResource(R.drawable.m_unsetmodel);

                break;
            case 1:
                model0.setBackgroundResource(R.drawable.m_unsetmodel);
                model1.setBackgroundResource(R.drawable.m_unsetmodel);
                model2.setBackgroundResource(R.drawable.m_setmodel);
                break;
            case 2:
                model0.setBackgroundResource(R.drawable.m_unsetmodel);
                model1.setBackgroundResource(R.drawable.m_setmodel);
                model2.setBackgroundResource(R.drawable.m_unsetmodel);
                break;
            default:
                break;
        }
        showModelBtn(type);

    }

    /**
     * 设置模式按钮布局
     */
    private void showModelBtn(final int type) {
        // Type 1 labels the button bc114 and opens the time-set page. Type 2 labels it bc113 and
        // opens the weekly schedule. Any other type leaves the label unchanged.
        if (type == 0) {
            modelTypeBtn.setVisibility(View.GONE);
        } else {
            modelTypeBtn.setVisibility(View.VISIBLE);
        }
        switch (type) {
            case 1:
                modelTypeBtn.setText(getString(R.string.bc114));
                break;
            case 2:
                modelTypeBtn.setText(getString(R.string.bc113));
                break;
            default:
                break;
        }
        modelTypeBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Works only while devInfo.isCanUse is true; otherwise toast bc295 is shown.
                if (devInfo.isCanUse) {
                    switch (type) {
                        case 1:
                            readTimeSetSuccess();
                            break;
                        case 2:
                            Tools.setProgressVisible(instance,getString(R.string.bc115));
                            // The weekly schedule is read from the device (cmd 3) only until
                            // readWeekTimeSuccess sets the flag. After that the data cached in
                            // devInfo.deviceData is used directly.
                            if (!devInfo.deviceData.getWeekTimeSetSuccess()) {
                                new Thread(new Runnable() {
                                    public void run() {
                                        JsonStrObj jsonStr = new JsonStrObj();
                                        jsonStr.setJsonInteger("cmd", 3);
                                        // The reply arrives under TYPE_GET_ZHOUCHENG, whose branch
                                        // calls readWeekTimeSuccess.
                                        sendData(jsonStr, TYPE_GET_ZHOUCHENG);
                                    }
                                }).start();
                            } else {
                                jumpToWeekSetActivity();
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    Tools.showToast(instance, getString(R.string.bc295), Toast.LENGTH_LONG);
                }
            }
        });
    }

    /**
     * 读取TimeSet成功
     */
    private void readTimeSetSuccess() {
        // Seeds the shared time array from ctData only once, so values edited on the time-set page
        // survive later visits.
        if (devInfo.deviceData.getTimeSetSuccess() == false) {
            devInfo.deviceData.getTimeArr()[0] = ctData.TM_hour; // 时
            devInfo.deviceData.getTimeArr()[1] = ctData.TM_minute; // 分
            devInfo.deviceData.getTimeArr()[2] = ctData.state2; // 功能
            devInfo.deviceData.setTimeSetSuccess(true);
        }
        Intent intent = new Intent(this, TimeSetActivity.class);
        intent.putExtra("devnum", devInfo.devNum);
        // onActivityResult ignores this request code, so returning from the page changes nothing
        // here.
        startActivityForResult(intent, TYPE_GET_TIME_SET);
    }

    /**
     * 读取周指令成功
     */
    private void readWeekTimeSuccess(int[] vec) {
        // Writes the reply values into the existing per-day arrays in place, so
        // WeekTimeSetActivity sees them through devInfo.deviceData.
        Vector<WeekTimeData> wtDataVec = devInfo.deviceData.getWeekTimeDataVec();
        int wtLen = wtDataVec.size();
        for (int i = 0; i < wtLen; i++) {
            WeekTimeData data = wtDataVec.get(i);
            int[] hourArr = data.getHourArr();
            int[] minuteArr = data.getMinuteArr();
            int[] temperatureArr = data.getTemperatureArr();
            // 每天13个数值：首个为温度，其后每3个依次为时、分、温度
            for (int j = 0; j < hourArr.length - 1; j++) {
                // Example: day i = 1, entry j = 2 reads the hour from vec[17], the minute from
                // vec[18] and the temperature from vec[19]. Entry 0 reads only a temperature, from
                // vec[13]. vec must be long enough for every index read.
                if (j != 0) {
                    hourArr[j] = vec[(j * 3 - 2) + i * 13]; // 时
                    minuteArr[j] = vec[(j * 3 - 1) + i * 13]; // 分
                    temperatureArr[j] = vec[j * 3 + i * 13]; // 温度
                } else {
                    temperatureArr[j] = vec[j + i * 13]; // 温度
                }
            }
        }
        // Setting the flag before the jump lets later taps skip the fetch.
        devInfo.deviceData.setWeekTimeSetSuccess(true);
        jumpToWeekSetActivity();
    }

    private void jumpToWeekSetActivity() {
        // Hides the progress that the mode button showed before the fetch.
        Tools.setProgressGone();
        Intent intent = new Intent(this, WeekTimeSetActivity.class);
        intent.putExtra("devnum", devInfo.devNum);
        startActivityForResult(intent, TYPE_GET_TIME_SET);
    }

    /**
     * Turns a held add or sub button into repeated steps. onLongClick arms the mode, moves step
     * the value, and the release sends one combined command.
     */
    class ButtonListener implements OnTouchListener, OnLongClickListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (v.getId()) {
                case R.id.addbtn:
                    // This runs only after onLongClick has fired. Every touch event other than
                    // ACTION_UP then moves the value one step within its range and redraws the
                    // arc. ACTION_UP sends once if any step happened, and the click that follows
                    // clears isLongTouch.
                    if (isLongTouch) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            if (isLongChange) {
                                setWanTemperatureData();
                            }
                            break;
                        }
                        try {
                            if (SET_STATION == 0) {
                                // Steps stop at 33 for the set temperature or 60 for the
                                // protection temperature; without these checks the arc would show
                                // out-of-range values.
                                if (setCurHJThermostat < thermostat_HJ_Max) {
                                    setCurHJThermostat++;
                                    isLongChange = true;
                                    setSeekArc(setCurHJThermostat, setCurBHThermostat);
                                }
                            } else {
                                if (setCurBHThermostat < thermostat_BH_Max) {
                                    setCurBHThermostat++;
                                    isLongChange = true;
                                    setSeekArc(setCurHJThermostat, setCurBHThermostat);
                                }
                            }
                            // Sleeps 20 ms on the main thread after each step, which limits how
                            // fast moves can count.
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case R.id.subbtn:
                    if (isLongTouch) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            if (isLongChange) {
                                setWanTemperatureData();
                            }
                            break;
                        }
                        try {
                            if (SET_STATION == 0) {
                                if (setCurHJThermostat > thermostat_HJ_Min) {
                                    setCurHJThermostat--;
                                    isLongChange = true;
                                    setSeekArc(setCurHJThermostat, setCurBHThermostat);
                                }
                            } else {
                                if (setCurBHThermostat > thermostat_BH_Min) {
                                    setCurBHThermostat--;
                                    isLongChange = true;
                                    setSeekArc(setCurHJThermostat, setCurBHThermostat);
                                }
                            }
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }

            // Returning false lets the button's own touch handling run, which is what detects the
            // long press and the final click.
            return false;
        }

        @Override
        public boolean onLongClick(View view) {
            // Clears isLongChange so only steps taken during this press count. Returning false
            // lets the click still fire on release, and that click resets isLongTouch.
            isLongTouch = true;
            isLongChange = false;
            return false;
        }
    }

    /**
     * 开启计时器来获取温控器数据
     */
    private void ClientDevTimeCount() {
        // The first run comes after 6000 ms, then every 10 ms until the TIME_OUT_TYPE branch
        // cancels the timer. If a timer is already running, no new one is made.
        if (timer == null) {
            MyTask task = new MyTask();
            timer = new Timer(true);
            timer.schedule(task, 6000, 10);
        }
    }


    /***
     * 开启计时器来获取更新数据
     */
    private void UploadDevTimeCount() {
        // The same timeout, with a 25-second first run for the firmware upgrade, which takes
        // longer than a setting reply.
        if (timer == null) {
            MyTask task = new MyTask();
            timer = new Timer(true);
            timer.schedule(task, 25 * 1000, 10);
        }
    }


    /**
     * Sends cmd 2 with the firmware location. The reply comes back as
     * TYPE_SEND_URL_TO_DEV_AND_WAIT_UPLOAD, and the upgrade timer then bounds the wait.
     */
    public void sendURL2DevAndWaitUpload(final String url) {
        new Thread(new Runnable() {
            public void run() {
                JsonStrObj jsonStr = new JsonStrObj();
                jsonStr.setJsonInteger("cmd", 2);
                jsonStr.setJsonString("url", url);
                MyMQTT.getInstance().publishDev(devType,devNum, jsonStr.getJsonStr(), myHandle, TYPE_SEND_URL_TO_DEV_AND_WAIT_UPLOAD);
                UploadDevTimeCount();
            }
        }).start();
    }

    /**
     * 设置温度
     */
    private void setWanTemperatureData() {
        // Sends both temperatures together with cmd 1, so changing one also resends the other as
        // currently held.
        Tools.setProgressVisible(this,getString(R.string.bc126));
        new Thread(new Runnable() {
            public void run() {
                JsonStrObj jsonStr = new JsonStrObj();
                jsonStr.setJsonInteger("cmd", 1);
                jsonStr.setJsonInteger("settemp", setCurHJThermostat);
                jsonStr.setJsonInteger("pro_temp", setCurBHThermostat);
                MyMQTT.getInstance().publishDev(devType,devNum, jsonStr.getJsonStr(), myHandle, TYPE_SET_HJ_AND_BH_TEMPERATURE);
                ClientDevTimeCount();
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        // While the device cannot be used, only the back button works. Every other tap shows toast
        // bc295.
        if (!devInfo.isCanUse) {
            switch (v.getId()) {
                case R.id.commbackbtn:
                    goBackActivity();
                    break;
                default:
                    Tools.showToast(instance, getString(R.string.bc295), Toast.LENGTH_LONG);
                    break;
            }
        } else {
            switch (v.getId()) {
                case R.id.commbackbtn:
                    goBackActivity();
                    break;
                case R.id.addbtn:
                    // The click that ends a long press is skipped: the release already sent it.
                    if (!isLongTouch) {
                        // At 33 (or 60 in the protection station) the value stays and toast bc307
                        // shows. Otherwise a single step is sent at once. Every path here breaks
                        // early.
                        if (SET_STATION == 0) {
                            if (setCurHJThermostat < thermostat_HJ_Max) {
                                setCurHJThermostat++;
                                setWanTemperatureData();
                                break;
                            } else {
                                Tools.showToast(instance, getString(R.string.bc307), Toast.LENGTH_SHORT);
                                break;
                            }
                        } else {
                            if (setCurBHThermostat < thermostat_BH_Max) {
                                setCurBHThermostat++;
                                setWanTemperatureData();
                                break;
                            } else {
                                Tools.showToast(instance, getString(R.string.bc307), Toast.LENGTH_SHORT);
                                break;
                            }
                        }

                    }
                    // Reached only when the click ends a long press. Clearing the flag here makes
                    // the next tap count again.
                    isLongTouch = false;
                    break;
                case R.id.subbtn:
                    if (!isLongTouch) {
                        if (SET_STATION == 0) {
                            if (setCurHJThermostat > thermostat_HJ_Min) {
                                setCurHJThermostat--;
                                setWanTemperatureData();
                                break;
                            } else {
                                // At the minimum, 8 or 10, the value stays and toast bc308 shows
                                // instead of sending.
                                Tools.showToast(instance, getString(R.string.bc308), Toast.LENGTH_SHORT);
                                break;
                            }
                        } else {
                            if (setCurBHThermostat > thermostat_BH_Min) {
                                setCurBHThermostat--;
                                setWanTemperatureData();
                                break;
                            } else {
                                Tools.showToast(instance, getString(R.string.bc308), Toast.LENGTH_SHORT);
                                break;
                            }
                        }
                    }
                    isLongTouch = false;
                    break;
                case R.id.uploaddevfile: // 设置按钮
                    // The sheet offers two items: the settings page, and a version check against
                    // devNewestVersion.
                    new MyActionSheetDialog(this).builder().setCancelable(false).setCanceledOnTouchOutside(false)
                            .addSheetItem(getString(R.string.bc304), SheetItemColor.Blue, new OnSheetItemClickListener() {

                                @Override
                                public void onClick(int which) {
                                    // Passes the calibration value and the "double" state. The
                                    // page returns a "json" string that onActivityResult parses
                                    // like a device reply.
                                    Intent intent = new Intent(ShowThermostat8808LActivity.this, ThermostatSetTools.class);
                                    intent.putExtra("pyliang", ctData.temp_jiaozhun);
                                    intent.putExtra("double", ctData.state1);
                                    intent.putExtra("devnum", devNum);
                                    intent.putExtra("devtype", devType);
                                    startActivityForResult(intent, TYPE_SET_INFO);
                                }
                            }).addSheetItem(getString(R.string.bc119), SheetItemColor.Blue, new OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {// 版本提示对话框（远程升级文件）
                            // Offers the upgrade only when both versions are present and
                            // devNewestVersion is numerically greater than uploadData. Example:
                            // "12" versus "10" shows the dialog. A missing value, or an equal or
                            // older one, shows bc298.
                            if(!Tools.isNull(devInfo.uploadData)&&!Tools.isNull(devInfo.devNewestVersion)){
                                if (Integer.parseInt(devInfo.devNewestVersion)  > Integer.parseInt(devInfo.uploadData)) {
                                    Tools.setProgressGone();
                                    new MyAlertDialog(instance).builder().setTitle(getString(R.string.bc296)).setMsg(getString(R.string.bc297))
                                            .setCancelable(false).setNegativeButton(getString(R.string.bc44), new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                        }
                                    }).setPositiveButton(getString(R.string.bc43), new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // 远程升级
                                            Tools.setProgressVisible(instance,getString(R.string.bc123));
                                            // Builds the firmware file location from
                                            // devInfo.devModel.
                                            String url = "http://203.0.113.10:8080/axis2/" + devInfo.devModel + "_X.bin";
                                            sendURL2DevAndWaitUpload(url);

                                        }
                                    }).show();
                                } else {
                                    Tools.setProgressGoneWithStr(getString(R.string.bc298), ShowThermostat8808LActivity.this);
                                }
                            }else {
                                Tools.setProgressGoneWithStr(getString(R.string.bc298), ShowThermostat8808LActivity.this);
                            }

                        }

                    }).show();
                    break;
                case R.id.closebtn: // 开/关
                    // Sends the opposite of the last reported power state. The button image
                    // changes only after the reply is parsed.
                    if (openOrClose == 0) {
                        setWancloseOrOpenDevice(1);
                    } else {
                        setWancloseOrOpenDevice(0);
                    }
                    break;
                case R.id.sethjthermostat: // 设置环境温度
                    // Switches station only when it differs. setSeekArc then redraws the arc for
                    // the new range and baseline, and the tab backgrounds swap.
                    if (SET_STATION != 0) {
                        SET_STATION = 0;
                        setSeekArc(setCurHJThermostat, setCurBHThermostat);
                        setHJBtn.setBackgroundResource(R.drawable.touchsetthermostat);
                        setBHBtn.setBackgroundResource(R.drawable.unsetthermostat);
                    }
                    break;
                case R.id.setbhthermostat: // 设置保护温度
                    if (SET_STATION != 1) {
                        SET_STATION = 1;
                        setSeekArc(setCurHJThermostat, setCurBHThermostat);
                        setHJBtn.setBackgroundResource(R.drawable.unsetthermostat);
                        setBHBtn.setBackgroundResource(R.drawable.touchsetthermostat);
                    }
                    break;
                case R.id.model001:// 定时模式
                    // A mode is sent only when it differs from ctData.model.
                    if (ctData.model != 0) {
                        setWanBaseDataAboutModel(0);
                    }
                    break;
                case R.id.model002:// 手动模式
                    if (ctData.model != 2) {
                        setWanBaseDataAboutModel(2);
                    }
                    break;
                case R.id.model003:// 节能模式
                    if (ctData.model != 1) {
                        setWanBaseDataAboutModel(1);
                    }
                    break;
                case R.id.childbtn: // 按键锁
                    // Toggles against the last reported lock value: 1 sends 0, and anything else
                    // sends 1.
                    if (child == 1) {
                        setWanBaseDataAboutChildKeyDevice(0);
                    } else {
                        setWanBaseDataAboutChildKeyDevice(1);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 设置开启温控器
     */
    private void setWancloseOrOpenDevice(final int data) {
        Tools.setProgressVisible(this,getString(R.string.bc126));
        new Thread(new Runnable() {
            public void run() {
                JsonStrObj jsonStr = new JsonStrObj();
                jsonStr.setJsonInteger("cmd", 1);
                // The value is 1 or 0, chosen in onClick from openOrClose.
                jsonStr.setJsonInteger("power", data);
                MyMQTT.getInstance().publishDev(devType,devNum, jsonStr.getJsonStr(), myHandle, TYPE_SET_OPEN_OR_CLOSE);
                ClientDevTimeCount();
            }
        }).start();
    }

    /**
     * 设置锁
     */
    private void setWanBaseDataAboutChildKeyDevice(final int data) {
        Tools.setProgressVisible(this,getString(R.string.bc126));
        new Thread(new Runnable() {
            public void run() {
                JsonStrObj jsonStr = new JsonStrObj();
                jsonStr.setJsonInteger("cmd", 1);
                jsonStr.setJsonInteger("child", data);
                MyMQTT.getInstance().publishDev(devType,devNum, jsonStr.getJsonStr(), myHandle, TYPE_SET_BASE_DATA_ABOUT_CHILD_KEY);
                ClientDevTimeCount();
            }
        }).start();
    }

    /**
     * 设置模式
     */
    private void setWanBaseDataAboutModel(final int data) {
        Tools.setProgressVisible(this,getString(R.string.bc126));
        new Thread(new Runnable() {
            public void run() {
                JsonStrObj jsonStr = new JsonStrObj();
                jsonStr.setJsonInteger("cmd", 1);
                jsonStr.setJsonInteger("mode", data);
                // The mode reply is tagged with the child-lock code, so it is handled by the
                // shared set-reply branch in MyHandler.
                MyMQTT.getInstance().publishDev(devType,devNum, jsonStr.getJsonStr(), myHandle, TYPE_SET_BASE_DATA_ABOUT_CHILD_KEY);
                ClientDevTimeCount();
            }
        }).start();
    }

    /**
     * 关闭计时器
     */
    private static void setTimeClose() {
        // Setting timer to null lets ClientDevTimeCount start a fresh timer. It also makes the
        // TIME_OUT_TYPE branch ignore ticks already queued before the cancel.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * 计数器关闭后内部的方法执行
     */
    private void setTimeOver() {
        // Marks MyMQTT.MSG_TYPE as MSG_NOT_SEND and closes the timer, but only when one is
        // running. Each reply branch calls this first so the timeout cannot fire afterwards.
        if (timer != null) {
            MyMQTT.MSG_TYPE = MyMQTT.MSG_NOT_SEND;
            setTimeClose();
        }
    }

    /**
     * 请求数据
     *
     * @param type
     */
    private void sendData(JsonStrObj jsonStr, int type) {
        // Runs on the caller's thread; both callers invoke it from new threads. It starts the
        // 6-second timeout after publishing.
        MyMQTT.getInstance().publishDev(devType,devNum, jsonStr.getJsonStr(), myHandle, type);
        ClientDevTimeCount();
    }

    /**
     * 获取设备版本信息
     */
    private void getBaseData4FWQ() {
        new Thread(new Runnable() {
            public void run() {
                JsonStrObj jsonStr = new JsonStrObj();
                // cmd 0 asks for the full state, which comes back under TYPE_GET_BASE_DATA.
                jsonStr.setJsonInteger("cmd", 0);
                sendData(jsonStr, TYPE_GET_BASE_DATA);

            }
        }).start();
    }

    private void showFirstUploadTips() {
        // Shows at most once per DeviceInfo, because isShowDevUpload is set before the comparison.
        // It relies on uploadData having been set from "ver" by setAllInfoData just before, in the
        // base-data branch.
        if (!Tools.isNull(devInfo.devNewestVersion) && !devInfo.isShowDevUpload) {
            devInfo.isShowDevUpload = true;
            if (Integer.parseInt(devInfo.devNewestVersion)  > Integer.parseInt(devInfo.uploadData)) {
                Tools.setProgressGone();
                new MyAlertDialog(instance).builder().setTitle(getString(R.string.bc296)).setMsg(getString(R.string.bc297)).setCancelable(false)
                        .setNegativeButton(getString(R.string.bc44), new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).setPositiveButton(getString(R.string.bc43), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 远程升级
                        Tools.setProgressVisible(instance,getString(R.string.bc123));
                        String url = "http://203.0.113.10:8080/axis2/" + devInfo.devModel + "_X.bin";
                        sendURL2DevAndWaitUpload(url);


                    }
                }).show();
            }
        }
    }

    /***
     * 解析JSON，并将其显示到界面上
     *
     * @param jsonStr
     */
    private void setAllInfoData(String jsonStr,JSONObject jsonObj) {
        try {
            // Ignores any message whose text lacks this devNum. The text after the first "---"
            // must be the JSON payload.
            if(jsonStr.indexOf(devInfo.devNum)!=-1){
                String jsonInfo = jsonStr.split("---")[1];
                jsonObj = new JSONObject(jsonInfo);
                // "ver" is kept as a string, so later version checks can parse it back to a
                // number.
                devInfo.uploadData = String.valueOf(jsonObj.getInt("ver"));
                ctData.state1 =jsonObj.getInt("double");
                openOrClose = jsonObj.getInt("power");
                if (openOrClose == 0) {
                    closeBtn.setBackgroundResource(R.drawable.o_close);
                } else {
                    closeBtn.setBackgroundResource(R.drawable.o_open);
                }
                // Images follow the reported values: power 0 shows o_close, and child 0 shows
                // t_unchild.
                child = jsonObj.getInt("child"); // 按键锁
                if (child == 0) {
                    childBtn.setBackgroundResource(R.drawable.t_unchild);
                } else {
                    childBtn.setBackgroundResource(R.drawable.t_child);
                }
                // "currtemp" goes into protection_temp, which is shown as the live reading.
                // "currpro" goes into ambient_temp.
                ctData.protection_temp = jsonObj.getInt("currtemp");
                ctData.ambient_temp = jsonObj.getInt("currpro");
                ctData.set_protection_temp = jsonObj.getInt("pro_temp");
                // The reported set values replace the local ones, so a local edit that was not yet
                // sent is overwritten. The setSeekArc call below redraws the arc and resets its
                // baseline.
                setCurBHThermostat = ctData.set_protection_temp;
                ctData.set_ambient_temp = jsonObj.getInt("settemp");
                setCurHJThermostat = ctData.set_ambient_temp;
                ctData.temp_jiaozhun = jsonObj.getInt("adjust");
                Tools.myLog("=======ctData.temp_jiaozhun========="+ctData.temp_jiaozhun);
                hjwendu = ctData.protection_temp;
                hjWenduTextView.setText(hjwendu + "℃");
                setSeekArc(setCurHJThermostat, setCurBHThermostat);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 计数器所执行的线程
     */
    class MyTask extends TimerTask {
        /**
         * Each run posts TIME_OUT_TYPE, so the timeout is handled on the main thread.
         */
        public void run() {
            Message message = new Message();
            message.what = TIME_OUT_TYPE;
            myHandle.sendMessage(message);
        }
    }

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Passed as null to setAllInfoData, which builds its own object from the text.
            JSONObject jsonObj = null;
            switch (msg.what) {
                case MyMQTT.PUBLISH_ERROR: // 服务器通信有问题
                    // On a publish error the timeout is stopped and bc128 replaces the progress.
                    setTimeOver();
                    Tools.setProgressGoneWithStr(getString(R.string.bc128),ShowThermostat8808LActivity.this);
                    break;
                case MyServices.RESTART_SUBSCRIBE: // 重新订阅
                    Tools.showToast(getApplicationContext(),getString(R.string.bc300),Toast.LENGTH_SHORT);
                    // Resubscribes on a new thread without starting the timeout. SUBSCRIBE_SUCCESS
                    // then reloads the state.
                    new Thread(new Runnable() {
                        public void run() {
                            MyMQTT.getInstance().subscribeDev(devInfo.devType,devNum, myHandle);
                        }
                    }).start();
                    break;
                case TYPE_GET_BASE_DATA: { // 核心基础数据（返回成功）
                    Tools.myLog("=====baseData======" + msg.obj);
                    setTimeOver();
                    String jsonStr = (String) msg.obj;
                    // An empty base-data reply ends the load with bc107, and the screen is not
                    // changed.
                    if (Tools.isNull(jsonStr)) {
                        Tools.setProgressGoneWithStr(getString(R.string.bc107),ShowThermostat8808LActivity.this);
                        return;
                    }
                    setAllInfoData(jsonStr,jsonObj);
                    Tools.setProgressGoneWithStr(getString(R.string.bc135),ShowThermostat8808LActivity.this);
                    // Runs after setAllInfoData so that uploadData already holds the reported
                    // "ver".
                    showFirstUploadTips(); // 显示设备版本提示
                }
                break;
                case TYPE_SET_OPEN_OR_CLOSE: // 设置开启或者关闭温控器（返回成功）
                case TYPE_SET_HJ_AND_BH_TEMPERATURE: // 设置环境温度与保护温度（返回成功）
                case TYPE_SET_BASE_DATA_ABOUT_CHILD_KEY: { // 童锁（返回成功）
                    setTimeOver();
                    String jsonStr = (String) msg.obj;
                    Tools.myLog("=====other======" + msg.obj);
                    if (Tools.isNull(jsonStr)) {
                        Tools.setProgressGoneWithStr(getString(R.string.bc131),ShowThermostat8808LActivity.this);
                        return;
                    }
                    // A reply containing "clientDisconnected" shows bc130 and leaves the screen as
                    // it was.
                    if (jsonStr.indexOf("clientDisconnected") != -1) {
                        Tools.setProgressGoneWithStr(getString(R.string.bc130),ShowThermostat8808LActivity.this);
                        return;
                    }
                    setAllInfoData(jsonStr,jsonObj);
                    Tools.setProgressGoneWithStr(getString(R.string.bc134),ShowThermostat8808LActivity.this);
                }
                break;
                case MyMQTT.SUBSCRIBE_ERROR: // 数据提交失败
                    setTimeOver();
                    Tools.setProgressGoneWithStr(getString(R.string.bc127), ShowThermostat8808LActivity.this);
                    break;
                // Messages here are not tied to a request, so the timer is not touched. A payload
                // for this device still refreshes the screen, unless it contains the cmd 88
                // marker, in which case bc130 is shown.
                case MyMQTT.MSG_NOT_SEND: { // 离线状态
                    String jsonStr = (String) msg.obj;
                    if (Tools.isNull(jsonStr)) {
                        return;
                    }
                    if (jsonStr.indexOf("{\"cmd\":88}") != -1) {
                        Tools.setProgressGoneWithStr(getString(R.string.bc130), ShowThermostat8808LActivity.this);
                        return;
                    }
                    setAllInfoData(jsonStr,jsonObj);
                }
                break;
                case TYPE_GET_XH: { // 版本更新(返回成功）
                    setTimeOver();
                    String jsonStr1 = (String) msg.obj;
                    if (Tools.isNull(jsonStr1)) {
                        Tools.setProgressGoneWithStr(getString(R.string.bc129), ShowThermostat8808LActivity.this);
                        return;
                    }
                    if (jsonStr1.indexOf("clientDisconnected") != -1) {
                        Tools.setProgressGoneWithStr(getString(R.string.bc239), ShowThermostat8808LActivity.this);
                        return;
                    }
                    try {
                        // Takes the first space-separated word of "hardver" as uploadData, then
                        // requests the full state.
                        JSONObject jsonObj1 = new JSONObject(jsonStr1.split("---")[1]);
                        devInfo.uploadData = jsonObj1.getString("hardver").split(" ")[0]; // 版本号(远程升级)
                        getBaseData4FWQ();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
                case TYPE_GET_ZHOUCHENG: { // 周程
                    setTimeOver();
                    String jsonStr1 = (String) msg.obj;
                    if (Tools.isNull(jsonStr1)) {
                        Tools.setProgressGoneWithStr(getString(R.string.bc129), ShowThermostat8808LActivity.this);
                        return;
                    }
                    if (jsonStr1.indexOf("clientDisconnected") != -1) {
                        Tools.setProgressGoneWithStr(getString(R.string.bc130), ShowThermostat8808LActivity.this);
                        return;
                    }
                    try {
                        // Tools.StrFL turns "value" into an int array, which readWeekTimeSuccess
                        // unpacks into days. A parse failure ends the wait with bc129.
                        JSONObject jsonObj1 = new JSONObject(jsonStr1.split("---")[1]);
                        String arrStr = jsonObj1.getString("value");
                        readWeekTimeSuccess(Tools.StrFL(arrStr));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Tools.setProgressGoneWithStr(getString(R.string.bc129), ShowThermostat8808LActivity.this);
                    }
                }
                break;
                case TYPE_SEND_URL_TO_DEV_AND_WAIT_UPLOAD: { //版本更新（成功）
                    String jsonStr = (String) msg.obj;
                    if (Tools.isNull(jsonStr)) {
                        setTimeOver();
                        Tools.setProgressGoneWithStr(getString(R.string.bc132), ShowThermostat8808LActivity.this);
                        return;
                    }
                    // A disconnect notice is ignored while an upgrade is pending. The timer keeps
                    // running, so the 25-second timeout still ends the wait.
                    if (jsonStr.indexOf("clientDisconnected") != -1) {
                        return;
                    }
                    setTimeOver();
                    // Copies the server version from the GET_LAST_VERSION reply. setAllInfoData
                    // then overwrites uploadData from "ver" when the payload names this device.
                    devInfo.uploadData = FWQ_devVersionNew; // 重新赋值成功
                    setAllInfoData(jsonStr,jsonObj);
                    Tools.setProgressGoneWithStr(getString(R.string.bc133), ShowThermostat8808LActivity.this);
                }
                break;
                case MyMQTT.SUBSCRIBE_SUCCESS: // 继续获取更新数据
                    // Loading starts only here, once the subscription is confirmed.
                    getBaseData4FWQ();
                    break;
                case TIME_OUT_TYPE: // 计数器
                    // The null check makes ticks queued after a cancel do nothing. Otherwise the
                    // wait ends with bc136 and the timer is closed.
                    if (timer != null) {
                        Tools.setProgressGoneWithStr(getString(R.string.bc136), ShowThermostat8808LActivity.this);
                        MyMQTT.MSG_TYPE = MyMQTT.MSG_NOT_SEND;
                        setTimeClose();
                    }
                    break;
                case SoftCallback.GET_LAST_VERSION: // 服务器端版本信息（处理版本号）（成功）
                    Tools.myLog("===========" + msg.obj);
                    String jsonStr2 = (String) msg.obj;
                    if (Tools.isNull(jsonStr2)) {
                        Tools.setProgressGoneWithStr(getString(R.string.bc239), instance);
                        return;
                    }
                    try {
                        JSONObject jsonObj2 = new JSONObject(jsonStr2);
                        // Only the first space-separated word of "version" is kept. Both sides are
                        // compared through Tools.dataStrToInt, and the "download" address from the
                        // reply is what gets sent to the device.
                        FWQ_devVersionNew = jsonObj2.getString("version").split(" ")[0]; // 版本号(远程升级)
                        int FWQ_Data = Tools.dataStrToInt(FWQ_devVersionNew);
                        final String url = jsonObj2.getString("download");
                        if (FWQ_Data > Tools.dataStrToInt(devInfo.uploadData)) {
                            Tools.setProgressGone();
                            new MyAlertDialog(instance).builder().setTitle(getString(R.string.bc296)).setMsg(getString(R.string.bc297))
                                    .setCancelable(false).setNegativeButton(getString(R.string.bc44), new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }).setPositiveButton(getString(R.string.bc43), new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // 远程升级
                                    Tools.setProgressVisible(instance,getString(R.string.bc123));
                                    sendURL2DevAndWaitUpload(url);


                                }
                            }).show();
                        } else {
                            Tools.setProgressGoneWithStr(getString(R.string.bc298), ShowThermostat8808LActivity.this);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the shared static timer so it stops posting to the handler once the screen is
        // gone.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only TYPE_SET_INFO results are used. Their "json" string goes through setAllInfoData and
        // must have the same form as a device reply, including this devNum and the "---"
        // separator.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case TYPE_SET_INFO: // 智能设置
                    setAllInfoData(data.getExtras().getString("json"),null);
                    break;
                default:
                    break;
            }
        }
    }

    private void goBackActivity() {
        // Finishes only while Tools.mSVProgressHUD is null; otherwise the back button does
        // nothing.
        if (Tools.mSVProgressHUD == null) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the first BACK or HOME press. Key repeats fall through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) && event.getRepeatCount() == 0) {
            goBackActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Holds the last reported device values. setAllInfoData fills state1, protection_temp,
     * ambient_temp, set_protection_temp, set_ambient_temp and temp_jiaozhun. showModelTypeLayout
     * reads model, and readTimeSetSuccess reads TM_hour, TM_minute and state2.
     */
    class CurThermostatData {
        public int second;
        public int mintue;
        public int hour;
        public int date;
        public int month;
        public int week;
        public int year;
        public int state1;
        public int state2;
        public int set_protection_temp;// 保护温度
        public int air_humidity; // 内置湿度
        public int protection_temp; // 内置温度(返回温度)
        public int ambient_temp;
        public int model; // 模式(模式指令)
        public int set_ambient_temp; // 环温温度 (设置温度)
        public int max_protection_temp;
        public int TM_hour; // 开启时间  时
        public int TM_minute; // 开启时间 分
        public int temp_jiaozhun; // 校准
    }

}
