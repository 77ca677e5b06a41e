/*
 * Shows one thermostat device's live state and sends it commands over MQTT, using the device
 * number passed in the starting intent. A background subscribe is answered by SUBSCRIBE_SUCCESS,
 * which sends a state read (cmd 0). Each reply goes through setAllInfoData, which refreshes the
 * power, child-key and mode buttons, the temperature text and the arc. User actions publish cmd 1
 * (settings), cmd 2 (firmware URL) or cmd 3 (weekly schedule) on worker threads. Every request
 * shares one static Timer whose tick posts TIME_OUT_TYPE unless a reply cancels it first through
 * setTimeOver. All replies and ticks arrive on MyHandler on the main thread.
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
import com.zf.iosdialog.widget.MyAlertDialog;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowThermostat8820LActivity extends Activity implements OnClickListener {

    /**
     * Static, and replaced on every onCreate. It is handed to subscribeDev and publishDev, so each
     * reply for this device comes back as a Message whose what is the type code given with the
     * request. MyTask also posts its timeout ticks here.
     */
    public static Handler myHandle = null;
    public static final int ERROR_STATION = 4000;
    /**
     * Context used by callbacks for toasts, dialogs and the progress indicator, so they attach to
     * the newest instance of this screen.
     */
    private static ShowThermostat8820LActivity instance = null;
    public static int Cur_Station = 0;
    /**
     * One pending timeout shared by all requests. While it is non-null, ClientDevTimeCount and
     * UploadDevTimeCount schedule nothing, so a second request sent before the first reply keeps
     * the first request's deadline.
     */
    private static Timer timer = null;
    private DeviceInfo devInfo = null;
    private CurThermostatData ctData = null;
    /**
     * Request codes passed to publishDev and read back as msg.what in MyHandler. TYPE_SET_INFO is
     * also the startActivityForResult code for the settings screen.
     */
    private final int TYPE_GET_BASE_DATA = 10000;
    private final int TYPE_SET_OPEN_OR_CLOSE = 10001;
    private final int TYPE_SET_HJ_AND_BH_TEMPERATURE = 10002;
    private final int TYPE_SET_BASE_DATA_ABOUT_CHILD_KEY = 10003;
    private final int TYPE_SEND_URL_TO_DEV_AND_WAIT_UPLOAD = 10005;
    private final int TYPE_SET_INFO=10009;
    private final int TYPE_GET_XH = 10006;
    private final int TYPE_GET_ZHOUCHENG = 10007;
    private String devType = null;
    private String devNum = null;
    /**
     * Bounds used by the +/- buttons and the arc: HJ runs from 8 to 33 and BH from 10 to 60. The
     * two setpoints below start at these minimums until the first device report overwrites them.
     */
    private int thermostat_HJ_Min=8;
    private int thermostat_HJ_Max=33;
    private int thermostat_BH_Min=10;
    private int thermostat_BH_Max=60;
    private int setCurHJThermostat = 8;
    private int setCurBHThermostat = 10;
    private int hjwendu = 5;
    private ImageButton closeBtn = null;
    private ImageButton childBtn = null;
    private Button setHJBtn = null;
    private Button setBHBtn = null;
    private TextView hjWenduTextView = null;
    private SeekArc mSeekArc = null;
    private LinearLayout sdLayout = null;
    private boolean isLongTouch = false;
    private boolean isLongChange = false;
    /**
     * Set by setSeekArc for the value being edited: thermostatMin is the arc's offset and
     * thermostatMax is the span (max minus min), not the upper limit.
     */
    private int thermostatMin = 5;
    private int thermostatMax = 28;
    private boolean isMoveChange = false;
    private int temp = 0;
    private Button modelTypeBtn = null;
    private final int TYPE_GET_TIME_SET = 0;
    /**
     * Picks which setpoint the arc and the +/- buttons edit: 0 for HJ, 1 for BH. Only the
     * sethjthermostat and setbhthermostat buttons change it.
     */
    private int SET_STATION = 0;
    private final int TIME_OUT_TYPE = 1000;
    private String FWQ_devVersionNew = null;
    /**
     * Copies of the last reported "power" and "child" values. The close and child buttons send the
     * opposite of what is stored here.
     */
    private int openOrClose=0;
    private int child=0;
    private Button model0=null;
    private Button model1=null;
    private Button model2=null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.act_showthermostat);
        // instance and myHandle must be set before the subscribe thread starts, because that
        // thread passes myHandle to MyMQTT.
        instance = this;
        myHandle = new MyHandler();
        // The intent must carry a "devnum" extra that Tools.getDevByDevNum can resolve, because
        // devInfo is dereferenced on the next line.
        devNum = getIntent().getExtras().getString("devnum");
        devInfo = Tools.getDevByDevNum(devNum);
        devType = devInfo.devType;
        ctData = new CurThermostatData();
        initView();
        Tools.setProgressVisible(ShowThermostat8820LActivity.this, getString(R.string.bc108));
        // The subscribe runs off the main thread, and the 6-second timeout starts with it. If no
        // reply cancels the timer in time, TIME_OUT_TYPE hides the progress indicator with the
        // timeout message.
        new Thread(new Runnable() {
            public void run() {
                MyMQTT.getInstance().subscribeDev(devInfo.devType, devNum, myHandle);
                ClientDevTimeCount();
            }
        }).start();
    }

    /**
     * Wires every button to this activity's onClick. The +/- buttons also get one ButtonListener
     * for touch and long-click, which drives press-and-hold stepping. The arc starts from the
     * default setpoints, and the mode button starts hidden (type 0) until a device report arrives.
     */
    private void initView() {
        model0 = (Button)findViewById(R.id.model001);
        model1 = (Button)findViewById(R.id.model002);
        model2 = (Button)findViewById(R.id.model003);
        model0.setOnClickListener(this);
        model1.setOnClickListener(this);
        model2.setOnClickListener(this);
        ButtonListener buttonListener = new ButtonListener();
        addBtn = (ImageButton)findViewById(R.id.addbtn);
        addBtn.setOnClickListener(this);
        addBtn.setOnTouchListener(buttonListener);
        addBtn.setOnLongClickListener(buttonListener);
        subBtn = (ImageButton)findViewById(R.id.subbtn);
        subBtn.setOnClickListener(this);
        subBtn.setOnTouchListener(buttonListener);
        subBtn.setOnLongClickListener(buttonListener);
        findViewById(R.id.uploaddevfile).setOnClickListener(this);
        findViewById(R.id.commbackbtn).setOnClickListener(this);
        childBtn = (ImageButton)findViewById(R.id.childbtn);
        childBtn.setOnClickListener(this);
        closeBtn = (ImageButton)findViewById(R.id.closebtn);
        closeBtn.setOnClickListener(this);
        sdLayout = (LinearLayout)findViewById(R.id.sdlayout);
        sdLayout.setVisibility(View.GONE);
        hjWenduTextView = (TextView)findViewById(R.id.tempnum);
        mSeekArc = (SeekArc)findViewById(R.id.seekArc);
        setSeekArc(setCurHJThermostat, setCurBHThermostat);
        setHJBtn = (Button)findViewById(R.id.sethjthermostat);
        setHJBtn.setOnClickListener(this);
        setBHBtn = (Button)findViewById(R.id.setbhthermostat);
        setBHBtn.setOnClickListener(this);
        showModelTypeLayout(0);
    }

    /**
     * Shows the selected setpoint on the arc, where the arc's progress is offset by the range
     * minimum. Example for HJ: thermostatMin is 8 and the span is 33-8=25; a setpoint of 20 puts
     * the thumb at 12 and the label at 20. The listener is replaced on each call, and its
     * callbacks read SET_STATION when they fire.
     */
    public void setSeekArc(int curHJWD, int curBHWD) {
        int curThermostat = 0;
        switch (SET_STATION) {
            case 0:
                thermostatMin = thermostat_HJ_Min;
                thermostatMax = thermostat_HJ_Max - thermostat_HJ_Min;
                curThermostat = curHJWD;
                mSeekArc.setNeedUnit(true, getString(R.string.bc117));
                break;
            case 1:
                thermostatMin = thermostat_BH_Min;
                thermostatMax = thermostat_BH_Max - thermostat_BH_Min;
                curThermostat = curBHWD;
                mSeekArc.setNeedUnit(true, getString(R.string.bc118));
                break;
            default:
                break;
        }
        mSeekArc.setMaxAndMin(thermostatMax, thermostatMin);
        // A setpoint below the minimum (for example 5 while HJ starts at 8) is shown as the
        // minimum, with the thumb at 0.
        if(curThermostat < thermostatMin) curThermostat = thermostatMin;
        mSeekArc.setThumb(curThermostat - thermostatMin);
        mSeekArc.setCurValues(curThermostat);
        isMoveChange = false;
        // temp is the value shown when the arc was last set. onStopTrackingTouch compares the
        // edited setpoint against it, so a drag that ends on the starting value sends nothing.
        temp = curThermostat;
        mSeekArc.setOnSeekArcChangeListener(new OnSeekArcChangeListener() {
            public void onStopTrackingTouch(SeekArc seekArc) {
                switch (SET_STATION) {
                    case 0:
                        if (temp != setCurHJThermostat)
                            isMoveChange = true;
                        break;
                    case 1:
                        if (temp != setCurBHThermostat)
                            isMoveChange = true;
                        break;
                    default:
                        break;
                }
                // On release, sends both setpoints in one cmd 1 message only if the drag moved the
                // selected one away from temp.
                if (isMoveChange) setWanTemperatureData();
            }

            public void onStartTrackingTouch(SeekArc seekArc) {}

            public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
                // Progress 0 is the left end of the arc, so it is shown and stored as the range
                // minimum rather than as 0.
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
                    // Any other progress is shown and stored as the setpoint directly, without
                    // adding thermostatMin back.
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

    /**
     * Highlights the button for the reported mode. Mode 0 lights model001, mode 1 lights model003
     * and mode 2 lights model002; onClick uses the same mapping. It then configures the extra mode
     * button for type.
     */
    private void showModelTypeLayout(int type) {
        modelTypeBtn = (Button)findViewById(R.id.setmodelbtn);
        switch(ctData.model){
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
            default:break;
        }
        showModelBtn(type);
    }

    /**
     * type is the reported mode: 0 hides the button, 1 labels it for the one-off timer and 2
     * labels it for the weekly schedule. The click listener captures type, so each refresh
     * installs a new listener.
     */
    private void showModelBtn(final int type) {
        if(type == 0) {
            modelTypeBtn.setVisibility(View.GONE);
        }
        else {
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
            public void onClick(View v) {
                if (devInfo.isCanUse) {
                    switch (type) {
                        case 1:
                            readTimeSetSuccess();
                            break;
                        case 2:
                            Tools.setProgressVisible(instance, getString(R.string.bc115));
                            // The weekly schedule is read from the device only once per DeviceInfo
                            // (cmd 3, answered as TYPE_GET_ZHOUCHENG). Later clicks open the
                            // editor straight from the cached data.
                            if (!devInfo.deviceData.getWeekTimeSetSuccess()) {
                                new Thread(new Runnable() {
                                    public void run() {
                                        JsonStrObj jsonStr = new JsonStrObj();
                                        jsonStr.setJsonInteger("cmd", 3);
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
     * The first time only, fills the device's shared time array with the hour, minute and on/off
     * state from the last report, then opens TimeSetActivity. Later visits keep whatever that
     * screen left in the array.
     */
    private void readTimeSetSuccess() {
        if (!devInfo.deviceData.getTimeSetSuccess()) {
            devInfo.deviceData.getTimeArr()[0] = ctData.TM_hour;
            devInfo.deviceData.getTimeArr()[1] = ctData.TM_minute;
            devInfo.deviceData.getTimeArr()[2] = ctData.state2;
            devInfo.deviceData.setTimeSetSuccess(true);
        }
        Intent intent = new Intent(this, TimeSetActivity.class);
        intent.putExtra("devnum", devInfo.devNum);
        startActivityForResult(intent, TYPE_GET_TIME_SET);
    }

    /**
     * vec holds 13 values for each schedule entry i, starting at i*13. Slot 0 gets only a
     * temperature from vec[i*13]. Slot h≥1 reads hour, minute and temperature from offsets 3h-2,
     * 3h-1 and 3h. Example: i=1, h=2 reads vec[17], vec[18] and vec[19]. The last slot of each
     * array is left untouched.
     */
    private void readWeekTimeSuccess(int[] vec) {
        Vector<WeekTimeData> wtDataVec = devInfo.deviceData.getWeekTimeDataVec();
        int wtLen = wtDataVec.size();
        for (int i = 0; i < wtLen; i++) {
            WeekTimeData data = wtDataVec.get(i);
            int[] hourArr = data.getHourArr();
            int[] minuteArr = data.getMinuteArr();
            int[] temperatureArr = data.getTemperatureArr();
            for (int h = 0; h < hourArr.length - 1; h++) {
                if (h == 0) {
                    temperatureArr[h] = vec[i * 13];
                } else {
                    hourArr[h] = vec[h * 3 - 2 + i * 13];
                    minuteArr[h] = vec[h * 3 - 1 + i * 13];
                    temperatureArr[h] = vec[i * 13 + h * 3];
                }
            }
        }
        // Marks the schedule as cached so the next click on the mode button skips the device read.
        devInfo.deviceData.setWeekTimeSetSuccess(true);
        jumpToWeekSetActivity();
    }

    /**
     * Hides the progress indicator shown by the mode-button click before the editor opens. Its
     * result uses the same request code as the timer editor, and onActivityResult ignores both.
     */
    private void jumpToWeekSetActivity() {
        Tools.setProgressGone();
        Intent intent = new Intent(this, WeekTimeSetActivity.class);
        intent.putExtra("devnum", devInfo.devNum);
        startActivityForResult(intent, TYPE_GET_TIME_SET);
    }

    /**
     * The 6-second deadline for ordinary requests. The period is 10 ms, so ticks keep coming until
     * cancelled; MyHandler acts only while timer is non-null, and setTimeClose nulls it, so later
     * queued ticks are ignored.
     */
    private void ClientDevTimeCount() {
        if (timer == null) {
            MyTask task = new MyTask();
            timer = new Timer(true);
            timer.schedule(task, 6000, 10);
        }
    }

    /**
     * The firmware-upload request gets a longer 25-second deadline, with the same single-timer
     * rule.
     */
    private void UploadDevTimeCount() {
        if (timer == null) {
            MyTask task = new MyTask();
            timer = new Timer(true);
            timer.schedule(task, 25000, 10);
        }
    }

    /**
     * Publishes cmd 2 with the download URL. The reply comes back as
     * TYPE_SEND_URL_TO_DEV_AND_WAIT_UPLOAD, and the 25-second timer is armed only after the
     * publish call returns.
     */
    public void sendURL2DevAndWaitUpload(final String url) {
        new Thread(new Runnable() {
            public void run() {
                JsonStrObj jsonStr = new JsonStrObj();
                jsonStr.setJsonInteger("cmd", 2);
                jsonStr.setJsonString("url", url);
                MyMQTT.getInstance().publishDev(devType, devNum, jsonStr.getJsonStr(), myHandle, TYPE_SEND_URL_TO_DEV_AND_WAIT_UPLOAD);
                UploadDevTimeCount();
            }
        }).start();

    }

    /**
     * Sends both setpoints together, HJ as "settemp" and BH as "pro_temp", whichever one was
     * edited. The arc's release handler and every +/- path call this.
     */
    private void setWanTemperatureData() {
        Tools.setProgressVisible(ShowThermostat8820LActivity.this, getString(R.string.bc126));
        new Thread(new Runnable() {
            public void run() {
                JsonStrObj jsonStr = new JsonStrObj();
                jsonStr.setJsonInteger("cmd", 1);
                jsonStr.setJsonInteger("settemp", setCurHJThermostat);
                jsonStr.setJsonInteger("pro_temp", setCurBHThermostat);
                MyMQTT.getInstance().publishDev(devType, devNum, jsonStr.getJsonStr(), myHandle, TYPE_SET_HJ_AND_BH_TEMPERATURE);
                ClientDevTimeCount();
            }
        }).start();
    }

    /**
     * The +/- step buttons. They are assigned in initView and share ButtonListener for
     * press-and-hold.
     */
    private ImageButton addBtn = null;
    private ImageButton subBtn = null;
   
    /**
     * While devInfo.isCanUse is false, only the back button works; every other control shows the
     * bc295 toast.
     */
    public void onClick(View v) {
        if (!devInfo.isCanUse) {
            switch(v.getId()){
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
                        if (SET_STATION == 0) {
                            // A single tap steps the setpoint by one and sends at once, stopping
                            // at the range limits. Unlike press-and-hold, it does not redraw the
                            // arc here; the arc updates when the device's reply goes through
                            // setAllInfoData.
                            if (setCurHJThermostat < thermostat_HJ_Max) {
                                setCurHJThermostat++;
                                setWanTemperatureData();
                            } else {
                                Tools.showToast(instance, getString(R.string.bc307), Toast.LENGTH_SHORT);
                            }
                        } else {
                            if (setCurBHThermostat < thermostat_BH_Max) {
                                setCurBHThermostat++;
                                setWanTemperatureData();
                            } else {
                                Tools.showToast(instance, getString(R.string.bc307), Toast.LENGTH_SHORT);
                            }
                        }
                    }
                    // Cleared on every click, so a later tap after a long press steps normally.
                    isLongTouch = false;
                    break;
                case R.id.subbtn:
                    if (!isLongTouch) {
                        if (SET_STATION == 0) {
                            if (setCurHJThermostat > thermostat_HJ_Min) {
                                setCurHJThermostat--;
                                setWanTemperatureData();
                            } else {
                                Tools.showToast(instance, getString(R.string.bc308), Toast.LENGTH_SHORT);
                            }
                        } else {
                            if (setCurBHThermostat > thermostat_BH_Min) {
                                setCurBHThermostat--;
                                setWanTemperatureData();
                            } else {
                                Tools.showToast(instance, getString(R.string.bc308), Toast.LENGTH_SHORT);
                            }
                        }
                    }
                    isLongTouch = false;
                    break;
                // The action sheet offers two items: the settings screen, which returns updated
                // JSON through onActivityResult, and a firmware version check.
                case R.id.uploaddevfile:
                    new MyActionSheetDialog(ShowThermostat8820LActivity.this).builder().setCancelable(false).setCanceledOnTouchOutside(false).
                        addSheetItem(getString(R.string.bc304), MyActionSheetDialog.SheetItemColor.Blue,
                            new MyActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    Intent intent = new Intent(ShowThermostat8820LActivity.this, ThermostatSetTools.class);
                                    // Passes the last reported "adjust" value to the settings
                                    // screen as "pyliang".
                                    intent.putExtra("pyliang", ctData.temp_jiaozhun);
                                    intent.putExtra("devnum", devNum);
                                    intent.putExtra("devtype", devType);
                                    startActivityForResult(intent, TYPE_SET_INFO);
                                }
                            }).
                        addSheetItem(getString(R.string.bc119), MyActionSheetDialog.SheetItemColor.Blue,
                            new MyActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    // Both versions must be present. They are compared as whole
                                    // numbers, for example newest "105" against installed "104",
                                    // and the confirm dialog appears only when the newest is
                                    // greater. Otherwise the "bc298" message is shown.
                                    if (!Tools.isNull(devInfo.uploadData) && !Tools.isNull(devInfo.devNewestVersion)) {
                                        if (Integer.parseInt(devInfo.devNewestVersion) > Integer.parseInt(devInfo.uploadData)) {
                                            Tools.setProgressGone();
                                            new MyAlertDialog(instance).builder().setTitle(getString(R.string.bc296)).setMsg(getString(R.string.bc297)).setCancelable(false)
                                                .setNegativeButton(getString(R.string.bc44), new View.OnClickListener() {
                                                    public void onClick(View v) {}})
                                                .setPositiveButton(getString(R.string.bc43), new View.OnClickListener() {
                                                    public void onClick(View v) {
                                                        Tools.setProgressVisible(instance, getString(R.string.bc123));
                                                        // The download address is built from
                                                        // devInfo.devModel. Confirming shows progress and
                                                        // publishes it with the 25-second upload timeout.
                                                        String url = "http://203.0.113.10:8080/axis2/" + devInfo.devModel + "_X.bin";
                                                        sendURL2DevAndWaitUpload(url);
                                                    }
                                                }).show();
                                        } else {
                                            Tools.setProgressGoneWithStr(getString(R.string.bc298), ShowThermostat8820LActivity.this);
                                        }
                                    } else {
                                        Tools.setProgressGoneWithStr(getString(R.string.bc298), ShowThermostat8820LActivity.this);
                                    }
                                }
                            }).show();
                    break;
                case R.id.closebtn:
                    // Power is toggled from the last reported state, not from what was last sent,
                    // so repeated taps before a reply send the same value.
                    if(openOrClose==0){
                        setWancloseOrOpenDevice(1);
                    }
                    else{
                        setWancloseOrOpenDevice(0);
                    }
                    break;
                // Switching the edited setpoint only redraws the arc and the two tab backgrounds;
                // nothing is sent to the device.
                case R.id.sethjthermostat:
                    if (SET_STATION != 0) {
                        SET_STATION = 0;
                        setSeekArc(setCurHJThermostat, setCurBHThermostat);
                        setHJBtn.setBackgroundResource(R.drawable.touchsetthermostat);
                        setBHBtn.setBackgroundResource(R.drawable.unsetthermostat);
                    }
                    break;
                case R.id.setbhthermostat:
                    if (SET_STATION != 1) {
                        SET_STATION = 1;
                        setSeekArc(setCurHJThermostat, setCurBHThermostat);
                        setHJBtn.setBackgroundResource(R.drawable.unsetthermostat);
                        setBHBtn.setBackgroundResource(R.drawable.touchsetthermostat);
                    }
                    break;
                // model002 requests mode 2 and model003 requests mode 1, matching the highlight
                // mapping in showModelTypeLayout. A tap on the mode already reported sends
                // nothing.
                case R.id.model001:
                    if(ctData.model != 0){
                        setWanBaseDataAboutModel(0);
                    }
                    break;
                case R.id.model002:
                    if(ctData.model != 2){
                        setWanBaseDataAboutModel(2);
                    }
                    break;
                case R.id.model003:
                    if(ctData.model != 1){
                        setWanBaseDataAboutModel(1);
                    }
                    break;
                case R.id.childbtn:
                    // Sends the opposite of the last reported child-key state.
                    if(child==1){
                        setWanBaseDataAboutChildKeyDevice(0);
                    }
                    else{
                        setWanBaseDataAboutChildKeyDevice(1);
                    }
                    break;
            }
        }
    }

    /**
     * Publishes cmd 1 with only "power". The device's full-state reply refreshes every control
     * through setAllInfoData.
     */
    private void setWancloseOrOpenDevice(final int data) {
        Tools.setProgressVisible(ShowThermostat8820LActivity.this, getString(R.string.bc126));
        new Thread(new Runnable() {
            public void run() {
                JsonStrObj jsonStr = new JsonStrObj();
                jsonStr.setJsonInteger("cmd", 1);
                jsonStr.setJsonInteger("power", data);
                MyMQTT.getInstance().publishDev(devType, devNum, jsonStr.getJsonStr(), myHandle, TYPE_SET_OPEN_OR_CLOSE);
                ClientDevTimeCount();
            }
        }).start();
    }
    
    private void setWanBaseDataAboutChildKeyDevice(final int data) {
        Tools.setProgressVisible(ShowThermostat8820LActivity.this, getString(R.string.bc126));
        new Thread(new Runnable() {
            public void run() {
                JsonStrObj jsonStr = new JsonStrObj();
                jsonStr.setJsonInteger("cmd", 1);
                jsonStr.setJsonInteger("child", data);
                MyMQTT.getInstance().publishDev(devType, devNum, jsonStr.getJsonStr(), myHandle, TYPE_SET_BASE_DATA_ABOUT_CHILD_KEY);
                ClientDevTimeCount();
            }
        }).start();
    }

    /**
     * The mode change reuses the child-key type code, so MyHandler treats its reply the same as
     * the other setting replies.
     */
    private void setWanBaseDataAboutModel(final int data) {
        Tools.setProgressVisible(ShowThermostat8820LActivity.this, getString(R.string.bc126));
        new Thread(new Runnable() {
            public void run() {
                JsonStrObj jsonStr = new JsonStrObj();
                jsonStr.setJsonInteger("cmd", 1);
                jsonStr.setJsonInteger("mode", data);
                MyMQTT.getInstance().publishDev(devType, devNum, jsonStr.getJsonStr(), myHandle, TYPE_SET_BASE_DATA_ABOUT_CHILD_KEY);
                ClientDevTimeCount();
            }
        }).start();
    }

    /**
     * Stops the shared timer and drops it, so the next request can arm a fresh deadline and ticks
     * still queued are ignored.
     */
    private static void setTimeClose() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Cancels any pending timeout so its ticks do not keep posting to myHandle after the screen is
     * gone.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Holds values from the last device report, set in setAllInfoData from JSON keys such as
     * "dsh", "mode", "currtemp" and "adjust". Some fields are never assigned here and stay 0.
     */
    class CurThermostatData {
        public int TM_hour;
        public int TM_minute;
        public int state2;
        public int model;
        public int protection_temp;
        public int set_protection_temp;
        public int set_ambient_temp;
        public int ambient_temp;
        public int temp_jiaozhun;
        public int state1;
        public int max_protection_temp;
        public int air_humidity;
        public int year;
        public int month;
        public int date;
        public int week;
        public int hour;
        public int mintue;
        public int second;
    }

    /**
     * Runs on the main thread, so it can update views directly. Every reply case except upload,
     * version and subscription calls setTimeOver first, so the timeout cannot fire after an
     * answer.
     */
    class MyHandler extends Handler {
        public void handleMessage(Message msg) {
            JSONObject jsonObj = null;
            String jsonStr = null;
            switch (msg.what) {
                case TIME_OUT_TYPE:
                    // A tick counts only while the timer is still set; ticks left in the queue
                    // after a reply or an earlier timeout are dropped.
                    if (timer != null) {
                        Tools.setProgressGoneWithStr(getString(R.string.bc136), ShowThermostat8820LActivity.this);
                        MyMQTT.MSG_TYPE = MyMQTT.MSG_NOT_SEND;
                        setTimeClose();
                    }
                    break;
                // Replies to power, child, mode and setpoint commands. An empty reply shows the
                // bc131 message; otherwise the reported state is applied before success is shown.
                case TYPE_SET_OPEN_OR_CLOSE:
                case TYPE_SET_BASE_DATA_ABOUT_CHILD_KEY:
                case TYPE_SET_HJ_AND_BH_TEMPERATURE:
                    setTimeOver();
                    jsonStr = (String)msg.obj;
                    if (Tools.isNull(jsonStr)) {
                        Tools.setProgressGoneWithStr(getString(R.string.bc131), ShowThermostat8820LActivity.this);
                    } else {
                        // A reply containing "clientDisconnected" means the device is offline. The
                        // handler returns before parsing, and the timer was already stopped above.
                        if (jsonStr.indexOf("clientDisconnected") != -1) {
                            Tools.setProgressGoneWithStr(getString(R.string.bc130), ShowThermostat8820LActivity.this);
                            return;
                        }
                        setAllInfoData(jsonStr, jsonObj);
                        Tools.setProgressGoneWithStr(getString(R.string.bc134), ShowThermostat8820LActivity.this);
                    }
                    break;
                case TYPE_GET_ZHOUCHENG:
                    setTimeOver();
                    jsonStr = (String)msg.obj;
                    if (Tools.isNull(jsonStr)) {
                        Tools.setProgressGoneWithStr(getString(R.string.bc129), ShowThermostat8820LActivity.this);
                    } else {
                        if (jsonStr.indexOf("clientDisconnected") != -1) {
                            Tools.setProgressGoneWithStr(getString(R.string.bc130), ShowThermostat8820LActivity.this);
                            return;
                        }
                        try {
                            // Replies carry a prefix, then "---", then JSON. The schedule arrives
                            // as a "value" string that Tools.StrFL turns into the int array for
                            // readWeekTimeSuccess.
                            JSONObject jsonObj1 = new JSONObject(jsonStr.split("---")[1]);
                            String arrStr = jsonObj1.getString("value");
                            readWeekTimeSuccess(Tools.StrFL(arrStr));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Tools.setProgressGoneWithStr(getString(R.string.bc129), ShowThermostat8820LActivity.this);
                        }
                    }
                    break;
                case TYPE_GET_XH:
                    setTimeOver();
                    jsonStr = (String)msg.obj;
                    if (Tools.isNull(jsonStr)) {
                        Tools.setProgressGoneWithStr(getString(R.string.bc129), ShowThermostat8820LActivity.this);
                    } else {
                        if (jsonStr.indexOf("clientDisconnected") != -1) {
                            Tools.setProgressGoneWithStr(getString(R.string.bc239), ShowThermostat8820LActivity.this);
                            return;
                        }
                        try {
                            JSONObject jsonObj1 = new JSONObject(jsonStr.split("---")[1]);
                            // Keeps only the first space-separated token of "hardver" as the
                            // installed version, then requests full state.
                            devInfo.uploadData = jsonObj1.getString("hardver").split(" ")[0];
                            getBaseData4FWQ();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // A server version reply. The first token of "version" and the installed version
                // are both converted with Tools.dataStrToInt; only a newer server version offers
                // the update, using the server's "download" URL.
                case SoftCallback.GET_LAST_VERSION:
                    jsonStr = (String)msg.obj;
                    if (!Tools.isNull(jsonStr)) {
                        try {
                            JSONObject jsonObj1 = new JSONObject(jsonStr);
                            FWQ_devVersionNew = jsonObj1.getString("version").split(" ")[0];
                            int FWQ_Data = Tools.dataStrToInt(FWQ_devVersionNew);
                            final String url = jsonObj1.getString("download");
                            if (FWQ_Data > Tools.dataStrToInt(devInfo.uploadData)) {
                                Tools.setProgressGone();
                                new MyAlertDialog(ShowThermostat8820LActivity.instance).builder()
                                    .setTitle(getString(R.string.bc296)).setMsg(getString(R.string.bc297)).setCancelable(false)
                                    .setNegativeButton(getString(R.string.bc44), new View.OnClickListener() {
                                        public void onClick(View v) {}})
                                    .setPositiveButton(getString(R.string.bc43), new View.OnClickListener() {
                                        public void onClick(View v) {
                                            Tools.setProgressVisible(instance, getString(R.string.bc123));
                                            sendURL2DevAndWaitUpload(url);
                                        }
                                    }).show();
                            } else {
                                Tools.setProgressGoneWithStr(getString(R.string.bc298), ShowThermostat8820LActivity.this);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Tools.setProgressGoneWithStr(getString(R.string.bc239), ShowThermostat8820LActivity.instance);
                    }
                    break;
                case TYPE_SEND_URL_TO_DEV_AND_WAIT_UPLOAD:
                    jsonStr = (String)msg.obj;
                    // The upload reply is logged before it is checked.
                    Tools.myLog("=======TYPE_SEND_URL_TO_DEV_AND_WAIT_UPLOAD========" + (String)msg.obj);
                    if (Tools.isNull(jsonStr)) {
                        setTimeOver();
                        Tools.setProgressGoneWithStr(getString(R.string.bc132), ShowThermostat8820LActivity.this);
                    } else {
                        // An offline notice here returns without stopping the timer, so the
                        // 25-second timeout still ends the wait.
                        if (jsonStr.indexOf("clientDisconnected") != -1)
                            return;
                        setTimeOver();
                        // After a successful upload, the server version read earlier becomes the
                        // installed version, then the state in the same reply is applied.
                        devInfo.uploadData = FWQ_devVersionNew;
                        setAllInfoData(jsonStr, jsonObj);
                        Tools.setProgressGoneWithStr(getString(R.string.bc133), ShowThermostat8820LActivity.this);
                    }
                    break;
                // Resubscribes on a worker thread when MyServices reports a restart; the toast
                // warns the user first.
                case MyServices.RESTART_SUBSCRIBE:
                    Tools.showToast(getApplicationContext(), getString(R.string.bc300), Toast.LENGTH_SHORT);
                    new Thread(new Runnable() {
                        public void run() {
                            MyMQTT.getInstance().subscribeDev(devInfo.devType, devNum, myHandle);
                        }
                    }).start();
                    break;
                // The subscription is ready, so the first state read (cmd 0) is sent.
                case MyMQTT.SUBSCRIBE_SUCCESS:
                    getBaseData4FWQ();
                    break;
                case TYPE_GET_BASE_DATA:
                    jsonStr = (String)msg.obj;
                    Tools.myLog("=====baseData======" + jsonStr);
                    // Unlike the setting replies, an empty state reply is not checked for
                    // "clientDisconnected" before being parsed.
                    setTimeOver();
                    if (Tools.isNull(jsonStr)) {
                        Tools.setProgressGoneWithStr(getString(R.string.bc107), ShowThermostat8820LActivity.this);
                    } else {
                        setAllInfoData(jsonStr, jsonObj);
                        Tools.setProgressGoneWithStr(getString(R.string.bc135), ShowThermostat8820LActivity.this);
                        // The update prompt is checked only after a state reply, because it needs
                        // "ver" from that reply.
                        showFirstUploadTips();
                    }
                    break;
                // Messages from the device that answer no pending request. A "{\"cmd\":88}"
                // payload shows the bc130 message; any other payload is applied as state without
                // touching the timer.
                case MyMQTT.MSG_NOT_SEND:
                    jsonStr = (String)msg.obj;
                    if (!Tools.isNull(jsonStr)) {
                        if (jsonStr.indexOf("{\"cmd\":88}") != -1) {
                            Tools.setProgressGoneWithStr(getString(R.string.bc130), ShowThermostat8820LActivity.this);
                            return;
                        }
                        setAllInfoData(jsonStr, jsonObj);
                    }
                    break;
                // Subscribe and publish failures stop the timer at once and report their own
                // message instead of waiting for the timeout.
                case MyMQTT.SUBSCRIBE_ERROR:
                    setTimeOver();
                    Tools.setProgressGoneWithStr(getString(R.string.bc127), ShowThermostat8820LActivity.this);
                    break;
                case MyMQTT.PUBLISH_ERROR:
                    setTimeOver();
                    Tools.setProgressGoneWithStr(getString(R.string.bc128), ShowThermostat8820LActivity.this);
                    break;
            }
        }
    }

    /**
     * Press-and-hold stepping. onLongClick sets isLongTouch, each touch event after that steps and
     * redraws the arc, and the lift sends the final value once. The click that follows the lift is
     * skipped by onClick.
     */
    class ButtonListener implements OnTouchListener, OnLongClickListener {
        public boolean onTouch(View v, MotionEvent event) {
            switch (v.getId()) {
                case R.id.addbtn:
                    // Every non-lift touch event during a hold moves the setpoint by one within
                    // the range and redraws the arc, so the step rate follows how often the touch
                    // system delivers events.
                    if (isLongTouch) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            // Sends only if the hold actually changed a value; a hold pinned at a
                            // limit sends nothing.
                            if (isLongChange)
                                setWanTemperatureData();
                        } else {
                            try {
                                if (SET_STATION == 0) {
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
                                // Sleeps 20 ms after each step inside this handler, which spaces
                                // out the repeated steps.
                                Thread.sleep(20);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                case R.id.subbtn:
                    if (isLongTouch) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            if (isLongChange)
                                setWanTemperatureData();
                        } else {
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
                    }
                    break;
            }
            // Returns false so the view still runs its own click and long-click detection, which
            // sets isLongTouch and produces the skipped click.
            return false;
        }

        @Override
        public boolean onLongClick(View view) {
            // Returns false, so the click after the lift is still delivered to onClick, which
            // clears isLongTouch.
            isLongTouch = true;
            isLongChange = false;
            return false;
        }
    }
    
    /**
     * Applies a full device report to the fields and views. The jsonObj argument is replaced
     * before use, so callers pass null. A missing key throws JSONException, which is printed, and
     * everything after that key in this method is skipped.
     */
    private void setAllInfoData(String jsonStr, JSONObject jsonObj) {
        try {
            // Reports that do not contain this screen's device number are ignored. This matters
            // for MSG_NOT_SEND pushes, which may concern other subscriptions.
            if (jsonStr.indexOf(devInfo.devNum) != -1) {
                jsonObj = new JSONObject(jsonStr.split("---")[1]);
                // "ver" is stored as the installed version that the update checks compare against.
                devInfo.uploadData = String.valueOf(jsonObj.getInt("ver"));
                ctData.TM_hour = jsonObj.getInt("dsh");
                ctData.TM_minute = jsonObj.getInt("dsm");
                ctData.state2 = jsonObj.getInt("dskg");
                openOrClose=jsonObj.getInt("power");
                if(openOrClose==0){
                    closeBtn.setBackgroundResource(R.drawable.o_close);
                }
                else{
                    closeBtn.setBackgroundResource(R.drawable.o_open);
                }
                child=jsonObj.getInt("child");
                if(child==0){
                    childBtn.setBackgroundResource(R.drawable.t_unchild);
                }
                else{
                    childBtn.setBackgroundResource(R.drawable.t_child);
                }
                ctData.model = jsonObj.getInt("mode");
                ctData.protection_temp = jsonObj.getInt("currtemp");
                ctData.ambient_temp = jsonObj.getInt("currpro");
                ctData.week = jsonObj.getInt("week");
                ctData.hour = jsonObj.getInt("hour");
                ctData.mintue = jsonObj.getInt("min");
                ctData.second = jsonObj.getInt("currpro");
                ctData.set_protection_temp = jsonObj.getInt("pro_temp");
                // The device's setpoints replace local edits, so a value stepped locally but not
                // yet confirmed is overwritten by the next report.
                setCurBHThermostat = ctData.set_protection_temp;
                ctData.set_ambient_temp = jsonObj.getInt("settemp");
                setCurHJThermostat = ctData.set_ambient_temp;
                ctData.temp_jiaozhun = jsonObj.getInt("adjust");
                hjwendu = ctData.protection_temp;
                // The text shows the value stored from "currtemp", with ℃ added.
                hjWenduTextView.setText(hjwendu + "℃");
                // The mode controls are refreshed before the arc is redrawn with the reported
                // setpoints for the selected target.
                showModelTypeLayout(ctData.model);
                setSeekArc(setCurHJThermostat, setCurBHThermostat);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Called when a reply arrives: stops the pending timeout and resets MyMQTT.MSG_TYPE. It does
     * nothing when no timer is running, for example for unsolicited messages.
     */
    private void setTimeOver() {
        if (timer != null) {
            MyMQTT.MSG_TYPE = MyMQTT.MSG_NOT_SEND;
            setTimeClose();
        }
    }

    /**
     * Runs on the caller's thread, so callers invoke it from worker threads. It publishes, then
     * arms the 6-second timeout unless one is already pending.
     */
    private void sendData(JsonStrObj jsonStr, final int type) {
        MyMQTT.getInstance().publishDev(devType, devNum, jsonStr.getJsonStr(), myHandle, type);
        ClientDevTimeCount();
    }

    /**
     * Each tick posts a fresh TIME_OUT_TYPE message. Only the first one handled while timer is set
     * has an effect.
     */
    class MyTask extends TimerTask {
        public void run() {
            Message message = new Message();
            message.what = TIME_OUT_TYPE;
            myHandle.sendMessage(message);
        }
    }

    /**
     * Requests full state with cmd 0. The reply arrives as TYPE_GET_BASE_DATA.
     */
    private void getBaseData4FWQ() {
        new Thread(new Runnable() {
            public void run() {
                JsonStrObj jsonStr = new JsonStrObj();
                jsonStr.setJsonInteger("cmd", 0);
                sendData(jsonStr, TYPE_GET_BASE_DATA);
            }
        }).start();
    }

    /**
     * Offers the update once per DeviceInfo, since isShowDevUpload is set before the comparison.
     * The comparison uses the device's "ver" against devNewestVersion, for example 105 > 104.
     */
    private void showFirstUploadTips() {
        if (!Tools.isNull(devInfo.devNewestVersion) && !devInfo.isShowDevUpload) {
            devInfo.isShowDevUpload = true;
            if (Integer.parseInt(devInfo.devNewestVersion) > Integer.parseInt(devInfo.uploadData)) {
                Tools.setProgressGone();
                new MyAlertDialog(instance).builder().setTitle(getString(R.string.bc296)).setMsg(getString(R.string.bc297)).setCancelable(false)
                    .setNegativeButton(getString(R.string.bc44), new View.OnClickListener() {
                        public void onClick(View v) {}})
                    .setPositiveButton(getString(R.string.bc43), new View.OnClickListener() {
                        public void onClick(View v) {
                            Tools.setProgressVisible(instance, getString(R.string.bc123));
                            String url = "http://203.0.113.10:8080/axis2/" + devInfo.devModel + "_X.bin";
                            sendURL2DevAndWaitUpload(url);
                        }
                    }).show();
            }
        }
    }

    /**
     * Only the settings screen's OK result is handled. Its "json" extra is applied as if it were a
     * device report.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            JSONObject jsonObj = null;
            switch (requestCode) {
                case TYPE_SET_INFO:
                    setAllInfoData(data.getExtras().getString("json"), jsonObj);
                    break;
            }
        }
    }

    /**
     * Back is ignored while Tools.mSVProgressHUD is non-null, so the screen cannot close during a
     * pending request's progress display.
     */
    private void goBackActivity() {
        if (Tools.mSVProgressHUD == null)
            finish();
    }

    /**
     * Back and Home presses that are not key repeats go through goBackActivity and are consumed;
     * other keys use the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCoder, KeyEvent event) {
        if ((keyCoder == KeyEvent.KEYCODE_BACK || keyCoder == KeyEvent.KEYCODE_HOME) && event.getRepeatCount() == 0) {
            goBackActivity();
            return true;
        } else {
            return super.onKeyDown(keyCoder, event);
        }
    }
}
