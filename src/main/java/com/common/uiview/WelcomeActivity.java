/*
 * Shows a splash screen that loads the device model catalogue from an asset into global lists,
 * then logs in with this device's UUID and opens MainFragment. Network and database work run on
 * worker threads and report back as Messages to MyHandler, whose handleMessage drives every next
 * step on the main thread. A short login reply can lead to registration, which then runs the login
 * again. A server version above the installed one leads to an update prompt: downLoadManager, then
 * packageUpdate, then the download listener's messages, then install. Otherwise toLoad and
 * loadSuccess read or fetch the per-user database before switching screens.
 */
package com.common.uiview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.ab.http.AbFileHttpResponseListener;
import com.rallerel.callback.SoftCallback;
import com.rallerel.datacenter.DevCanUseList;
import com.rallerel.datacenter.DevModelListInfo;
import com.rallerel.datacenter.DevsTypeInfo;
import com.rallerel.datacenter.GlobalData;
import com.rallerel.download.DownloadUtil;
import com.rallerel.download.VersionInfo;
import com.rallerel.longer.database.MyDataBase;
import com.rallerel.longer.wifidevs.en.R;
import com.rallerel.tools.ConfigData;
import com.rallerel.tools.DataManager;
import com.rallerel.tools.GetUUID;
import com.rallerel.tools.Tools;
import com.zf.iosdialog.widget.MyAlertDialog;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends Activity {
    /**
     * Sent as the fourth argument of registerUser4Web when the login reply asks for registration.
     */
    private final String JUMP_CODE_STR = ",,,,,,";
    /**
     * Set in onCreate after the storage check and used as the Context inside the handler, dialogs
     * and callbacks.
     */
    private WelcomeActivity instance = null;

    /**
     * Parallel with strID: the catalogue loop uses the same index i for both, so the two arrays
     * must keep the same length and order.
     */
    private final String[] typeStrArr = {"heatctrl", "centralair",
            "touchplug", "plugbase", "leddrv"};
    private final int[] strID = {R.string.heatctrl, R.string.centralair,
            R.string.touchplug, R.string.plugbase, R.string.leddrv};

    private Button reloadBtn = null;

    /**
     * Holds the "force" value from the login reply. When it is 1, declining the update exits the
     * process instead of continuing with toLoad.
     */
    private int forceData = 0;
    private Handler myHandler;
    /**
     * Kept so that toLoad can run later from a dialog button after the user declines an optional
     * update.
     */
    private JSONObject loadDataJsonObj;
    /**
     * Message code posted by getDataBase once the device and room tables are read. The handler
     * then starts the main screen.
     */
    private final int LOAD_DATA_STATE = 2;

    // 下载对话框
    private ProgressDialog downDialog;
    /**
     * Set by downLoadManager before DOWNLOAD_MANAGER is posted. Read again by packageUpdate and by
     * the DOWN_SUCCESS case.
     */
    private VersionInfo versionInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow()
                .addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.act_welcome);

        // Without mounted external storage, a dialog whose only button exits is shown. The early
        // return means the handler, reload button and login timer are never set up.
        if (!CheckSDCard()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.bc236));
            builder.setTitle(getString(R.string.bc162));
            builder.setCancelable(false);
            builder.setNegativeButton(getString(R.string.bc162),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            System.exit(0);
                        }
                    });
            builder.create().show();
            return;
        }

        reloadBtn = (Button) findViewById(R.id.reload);
        reloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeActivity();
            }
        });

        downDialog = new ProgressDialog(this);
        instance = this;
        myHandler = new MyHandler();

        // The UUID later serves as user name, password and mobile id, so it must be in place
        // before any login or registration call.
        ConfigData.UUID = GetUUID.id(this);
        Tools.myLog("============" + ConfigData.UUID);
        ConfigData.PAGE_NAME = getPackageName();
        try {
            // This versionCode is compared with the server's "version" field to decide whether an
            // update is offered. If the lookup fails, VERSION keeps whatever value it already had.
            ConfigData.VERSION = getPackageManager().getPackageInfo(
                    getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String strLayout = Tools.getStringFromAssets("LongerDeviceModel.txt",
                instance);
        try {
            // getJSONArray throws if any of the five keys is missing, which ends the loop early.
            // Types added before that point stay in GlobalData.
            JSONObject json = new JSONObject(strLayout);
            for (int i = 0; i < typeStrArr.length; i++) {
                JSONArray jsonArr = json.getJSONArray(typeStrArr[i]);

                DevsTypeInfo devsTypeInfo = new DevsTypeInfo();
                devsTypeInfo.typeStr = typeStrArr[i];
                devsTypeInfo.listTitleStr = getString(strID[i]);
                for (int j = 0; j < jsonArr.length(); j++) {
                    JSONObject sonJsonObj = jsonArr.getJSONObject(j);
                    DevModelListInfo dm = new DevModelListInfo();
                    dm.isShow = sonJsonObj.getInt("IsShow");
                    // Entries with IsShow 0 are skipped before their other fields are read, so
                    // hidden entries need not carry them. For example, three entries with one
                    // hidden give a list of two.
                    if (dm.isShow == 0) {
                        continue;
                    }
                    dm.devsShowModel = sonJsonObj.getString("DevsShowModel");
                    dm.chipShowModel = sonJsonObj.getString("ChipShowModel");
                    dm.devType = devsTypeInfo.typeStr;
                    dm.imgName = sonJsonObj.getString("ImageName");
                    dm.oneShotConfigType = sonJsonObj
                            .getInt("OneShotConfigType");
                    dm.definiteTimeType = sonJsonObj
                            .getInt("DefiniteTimeType");

                    devsTypeInfo.devModListVec.add(dm);
                }
                GlobalData.devsTypeInfoVec.add(devsTypeInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Starts the login after 2000 ms on the main thread. The reload button calls the same
        // method to retry after a failure.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                changeActivity();
            }
        }, 2000);
    }

    private void changeActivity() {
        // Nothing happens in debug mode, so the splash screen stays.
        if (!ConfigData.isDebug) {
            Tools.showProgress(this, getString(R.string.bc237));
            loading();
        }
    }


    /**
     * 登陆
     */
    private void loading() {
        // The web login runs off the main thread. MyHandler's LOGIN_MSG_STATE case handles the
        // reply.
        new Thread(new Runnable() {
            @Override
            public void run() {
                DataManager.getInstance().loginUser4Web(ConfigData.UUID,
                        ConfigData.UUID, ConfigData.PAGE_NAME,
                        ConfigData.UUID, myHandler, new SoftCallback());
            }
        }).start();
    }

    /**
     * 登陆成功
     */
    private void loadSuccess() {
        // Marks the user as logged in and uses the UUID as both credentials, matching the values
        // given to the login call.
        ConfigData.isLoading = true;
        ConfigData.userName = ConfigData.UUID;
        ConfigData.password = ConfigData.UUID;

        Tools.addRootDirectoryFile(ConfigData.userName);

        // The database file is named after the user, for example MyBasePath + "<uuid>.db".
        final String dbPath = Tools.MyBasePath + ConfigData.userName + ".db";
        final File dbPF = new File(dbPath);

        Tools.showProgress(this, getString(R.string.bc33));

        // If the file is missing, "<user>.data" is downloaded into it on a worker thread and this
        // method returns. The handler's 1000 and 1001 cases both continue with getDataBase.
        if (!dbPF.exists()) {// 数据库文件是否存在
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Tools.downLoadFile4Web(dbPF, ConfigData.userName + ".data",
                            myHandler);
                }
            }).start();
            return;
        }
        getDataBase();
    }

    /**
     * 获取数据库
     */
    private void getDataBase() {
        // Reads devices and then rooms from the user's database off the main thread, then posts
        // LOAD_DATA_STATE so the screen switch happens on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                MyDataBase.getInstance(ConfigData.userName)
                        .getMyDeviceiInfo4DB();
                MyDataBase.getInstance(ConfigData.userName).getMyRoomInfo4DB();

                Message msg = new Message();
                msg.what = LOAD_DATA_STATE;
                myHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 加载主页
     *
     * @param jsonObj jsonObj
     */
    private void toLoad(JSONObject jsonObj) {
        try {
            JSONArray jsonArr = jsonObj.getJSONArray("devlist");
            // The list is cleared first so that calling this again does not duplicate it. Each
            // entry adds two elements, devno then version, so even indices hold device numbers and
            // odd indices hold versions. Two devices give four elements.
            DevCanUseList.devCanUseListVec.removeAllElements();
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject js = jsonArr.getJSONObject(i);
                DevCanUseList.devCanUseListVec.add(js.getString("devno"));
                DevCanUseList.devCanUseListVec.add(js.getString("version"));
            }
            Tools.goneProgress(instance, getString(R.string.bc238));
            loadSuccess();
        } catch (JSONException e) {
            e.printStackTrace();
            Tools.goneProgress(instance, getString(R.string.bc240));
        }
    }

    /**
     * Used both as the category compared with versionInfo.getCategory() and as the request code
     * for the installer activity.
     */
    private static final int UPDATE_CATEGORY_PACKAGE = 0;

    /**
     * Message codes posted by onDownListener to drive the progress dialog and its outcome.
     */
    private static final int DOWN_DIALOG_SHOW = 18;
    private static final int DOWN_PROGRESS = 22;
    private static final int DOWN_SUCCESS = 21;
    private static final int DOWN_ERROR = 23;
    // 下载管理
    private static final int DOWNLOAD_MANAGER = 12;

    /**
     * @param urlStr      下载地址
     * @param fileName    文件名
     * @param versionCode 版本code
     */
    private void downLoadManager(String urlStr, String fileName, int versionCode) {
        // Stores the update description and hands off to the handler. The DOWNLOAD_MANAGER case
        // then checks the category and the version code before calling packageUpdate.
        versionInfo = new VersionInfo(urlStr, getString(R.string.bc40),
                fileName, 1, 0, versionCode);
        Message m = new Message();
        m.what = DOWNLOAD_MANAGER;
        myHandler.sendMessage(m);
    }

    private void packageUpdate() {
        // The local file name is the last URL path segment: ".../app-2.apk" becomes "app-2.apk"
        // inside the configuration path.
        File file = new File(DownloadUtil.getConfigurationPath(instance),
                versionInfo.getUrl().substring(
                        versionInfo.getUrl().lastIndexOf("/") + 1
                )
        );
        int apkVersion = DownloadUtil.apkVersion(instance, file);
        // The prompt can be dismissed unless getIsMustDownLoad returns 1.
        boolean cancelable = !(versionInfo.getIsMustDownLoad() == 1);

        // If a file already there reports exactly the advertised version code, the download is
        // skipped and installation is offered. A result of 0 never counts as a match.
        if (apkVersion != 0 && apkVersion == versionInfo.getvCode()) {
            if (forceData == 1) {
                softSetupTips(getString(R.string.bc241),
                        getString(R.string.bc43),
                        getString(R.string.bc162), cancelable, file);
            } else {
                softSetupTips(getString(R.string.bc242),
                        getString(R.string.bc43),
                        getString(R.string.bc44), cancelable, file);
            }
        } else {
            // Otherwise the APK is downloaded, and onDownListener reports progress through the
            // handler.
            DownloadUtil.download(versionInfo, new onDownListener(file),
                    instance);
        }
    }

    /**
     * The second button text is tips1 when the dialog can be cancelled and tips2 when it cannot.
     * The positive button installs the file. The other button closes the download dialog, then
     * exits for a forced update or continues the login with the stored reply.
     */
    private void softSetupTips(String tips0, String tips1, String tips2,
                               boolean cancelable, final File file) {
        DownloadUtil.showDialog(instance, getString(R.string.bc243),
                tips0, getString(R.string.bc244), (cancelable ? tips1 : tips2),
                cancelable, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        install(file);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissDialog();
                        if (forceData == 1) {
                            System.exit(0);
                        } else {
                            toLoad(loadDataJsonObj);
                        }
                    }
                });
    }

    /**
     * Turns each download callback into a handler message, so all dialog changes happen in
     * handleMessage.
     */
    private class onDownListener extends AbFileHttpResponseListener {
        public onDownListener(File file) {
            super(file);
        }

        @Override
        public void onStart() {
            super.onStart();
            // 显示进度框
            myHandler.sendEmptyMessage(DOWN_DIALOG_SHOW);
        }

        @Override
        public void onSuccess(int statusCode, File file) {
            super.onSuccess(statusCode, file);
            Message msg = new Message();
            msg.what = DOWN_SUCCESS;
            msg.obj = file;
            myHandler.sendMessage(msg);
        }

        @Override
        public void onProgress(int bytesWritten, int totalSize) {
            super.onProgress(bytesWritten, totalSize);
            Message msg = new Message();
            msg.what = DOWN_PROGRESS;
            // arg1 carries the total size and arg2 the bytes written. The DOWN_PROGRESS case uses
            // them as the dialog's maximum and progress.
            msg.arg1 = totalSize;
            msg.arg2 = bytesWritten;
            myHandler.sendMessage(msg);
        }

        @Override
        public void onFailure(int statusCode, String content,
                              Throwable error) {
            super.onFailure(statusCode, content, error);
            myHandler.sendEmptyMessage(DOWN_ERROR);
        }
    }

    public void install(File file) {
        // ACTION_VIEW with the APK MIME type hands the file to the system package installer.
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        this.startActivityForResult(install, UPDATE_CATEGORY_PACKAGE);
    }

    private void dismissDialog() {
        // downDialog is only created after the storage check, hence the null guard.
        if (downDialog != null) {
            downDialog.dismiss();
        }
    }

    /**
     * Created in onCreate on the main thread, so the default Handler constructor ties it to the
     * main looper. Worker threads may post here safely and UI work runs there.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SoftCallback.LOGIN_MSG_STATE: // 登陆结果
                    String jsonStr4Logon = (String) msg.obj;
                    // An empty reply shows an error and reveals the reload button so the user can
                    // retry the login.
                    if (Tools.isNull(jsonStr4Logon)) {
                        Tools.goneProgress(instance,
                                getString(R.string.bc239));
                        reloadBtn.setVisibility(View.VISIBLE);
                    } else {
                        try {
                            // Replies longer than two characters are parsed as a JSON object.
                            // Shorter ones are taken as an integer status. For example, "-3" has
                            // length 2 and leads to registration.
                            if (jsonStr4Logon.length() > 2) {
                                loadDataJsonObj = new JSONObject(jsonStr4Logon);
                                // A non-empty mobileid means the account is bound to a phone. If
                                // that id is not this device's UUID, loading stops with a message
                                // and nothing further runs.
                                if (!Tools.isNull(loadDataJsonObj
                                        .getString("mobileid"))) {
                                    ConfigData.isBangdingPhone = true;
                                    if (!ConfigData.UUID
                                            .equals(loadDataJsonObj
                                                    .getString("mobileid"))) {
                                        Tools.goneProgress(instance,
                                                getString(R.string.bc189));
                                        return;
                                    }
                                } else {
                                    ConfigData.isBangdingPhone = false;
                                }
                                ConfigData.USERID = loadDataJsonObj.getInt("userid");

                                int netVersion = Integer.parseInt(loadDataJsonObj.getString("version"));
                                // For example, server 12 with installed 12 continues straight to
                                // toLoad, while 13 leads to an update prompt.
                                if (netVersion <= ConfigData.VERSION) {
                                    toLoad(loadDataJsonObj);
                                } else {
                                    final String url = loadDataJsonObj.getString("url");
                                    // An empty url skips the update and continues loading.
                                    if (!Tools.isNull(url)) {
                                        final String apkName = url.substring(
                                                url.lastIndexOf("/") + 1);
                                        forceData = loadDataJsonObj.getInt("force");
                                        // With force 1 the dialog offers only exit or update. Any
                                        // other value also offers to skip and continue with
                                        // toLoad.
                                        if (forceData == 1) {
                                            Tools.goneProgress();
                                            new MyAlertDialog(instance)
                                                    .builder()
                                                    .setTitle(getString(R.string.bc41))
                                                    .setMsg(getString(R.string.bc190))
                                                    .setCancelable(false)
                                                    .setNegativeButton(
                                                            getString(R.string.bc162),
                                                            new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    System.exit(0);
                                                                }
                                                            })
                                                    .setPositiveButton(getString(R.string.bc43), new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            downLoadManager(url, apkName, netVersion);
                                                        }
                                                    }).show();
                                        } else {
                                            new MyAlertDialog(instance)
                                                    .builder()
                                                    .setTitle(getString(R.string.bc191))
                                                    .setMsg(getString(R.string.bc192))
                                                    .setCancelable(false)
                                                    .setNegativeButton(
                                                            getString(R.string.bc44),
                                                            new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    toLoad(loadDataJsonObj);
                                                                }
                                                            })
                                                    .setPositiveButton(getString(R.string.bc43), new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            Tools.goneProgress();
                                                            downLoadManager(url, apkName, netVersion);
                                                        }
                                                    }).show();
                                        }
                                    } else {
                                        toLoad(loadDataJsonObj);
                                    }
                                }
                            } else {
                                // Only -3 is acted on: it registers this UUID on a worker thread,
                                // and the reply comes back as USER_REGISTER_TO_WEB. Other codes
                                // are ignored.
                                int type = Integer.parseInt(jsonStr4Logon);
                                switch (type) {
                                    case -3:
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                DataManager.getInstance().registerUser4Web(
                                                        ConfigData.UUID, ConfigData.UUID,
                                                        ConfigData.UUID, JUMP_CODE_STR,
                                                        myHandler, new SoftCallback());
                                            }
                                        }).start();
                                        break;

                                    default:
                                        break;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Tools.goneProgress(instance,
                                    getString(R.string.bc240));
                        }
                    }

                    break;
                case SoftCallback.USER_REGISTER_TO_WEB: // 注册结果
                    String jsonStr = (String) msg.obj;
                    if (Tools.isNull(jsonStr)) {
                        Tools.goneProgress(instance,
                                getString(R.string.bc239));
                        reloadBtn.setVisibility(View.VISIBLE);
                        return;
                    }
                    // Replies longer than one character mean success. The user id and credentials
                    // are stored, the user directory and database are prepared, and loading() runs
                    // the login again with the new account.
                    if (jsonStr.length() > 1) { // 注册成功
                        try {
                            JSONObject json = new JSONObject(jsonStr);
                            ConfigData.USERID = json.getInt("userid");
                            ConfigData.userName = ConfigData.UUID;
                            ConfigData.password = ConfigData.UUID;

                            Tools.setProgressGoneWithStr(getString(R.string.bc238), instance);

                            Tools.addRootDirectoryFile(ConfigData.userName);
                            MyDataBase.getInstance(ConfigData.userName);
                            loading();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Tools.goneProgress(instance, getString(R.string.bc239));
                            reloadBtn.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // The single-character codes 0, 2, 3 and 4 show a failure and the reload
                        // button. Any other code does nothing.
                        int type = Integer.parseInt(jsonStr);
                        switch (type) {
                            case 0:
                            case 2:
                            case 3:
                            case 4:
                                Tools.goneProgress(instance, getString(R.string.bc239));
                                reloadBtn.setVisibility(View.VISIBLE);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case LOAD_DATA_STATE:// 加载主页
                    Tools.goneProgress();
                    Intent intent = new Intent(WelcomeActivity.this,
                            MainFragment.class);
                    startActivity(intent);
                    // finish() removes the splash screen so Back from the main screen does not
                    // return to it.
                    finish();
                    break;

                // Both codes continue with the database read, for example after the user database
                // download in loadSuccess.
                case 1000:
                case 1001:
                    getDataBase();
                    break;

                case DOWN_DIALOG_SHOW:
                    // Closes any earlier showing and sets the dialog up again, so the same
                    // instance is reused for each download start.
                    downDialog.dismiss();
                    downDialog.setTitle(getString(R.string.bc194));
                    downDialog.setIcon(com.ai.android.picker.R.drawable.ic_launcher);
                    downDialog
                            .setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    downDialog.setMessage(getString(R.string.bc36));
                    downDialog.setCancelable(false);
                    downDialog.show();
                    break;
                case DOWN_PROGRESS:
                    // For example, total 2048000 and written 512000 fill a quarter of the bar.
                    downDialog.setMax(msg.arg1);
                    downDialog.setProgress(msg.arg2);
                    break;
                case DOWN_SUCCESS:
                    File file = (File) msg.obj;
                    // Only a package-category download is installed. The download helper's dialog
                    // and the progress dialog are both closed first.
                    if (versionInfo.getCategory() == UPDATE_CATEGORY_PACKAGE) {
                        DownloadUtil.disMissDialog();
                        dismissDialog();
                        install(file);
                    }
                    break;

                case DOWN_ERROR:
                    // A failed download shows a dialog whose only button exits the app.
                    dismissDialog();
                    DownloadUtil.showDialog(instance, getString(R.string.bc37),
                            getString(R.string.bc38), getString(R.string.bc162),
                            false, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    System.exit(0);
                                }
                            });
                    break;

                case DOWNLOAD_MANAGER:
                    if (versionInfo.getCategory() == UPDATE_CATEGORY_PACKAGE) {
                        // Downloads only when the advertised version code is above the installed
                        // one. Otherwise the message has no effect.
                        if (versionInfo.getvCode() > ConfigData.VERSION) {
                            packageUpdate();
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 判断SD卡是否存在
     *
     * @return 是否存在
     */
    private boolean CheckSDCard() {
        // True only in the MEDIA_MOUNTED state, so storage mounted read-only also counts as
        // missing.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    @Override
    public boolean onKeyDown(int keyCoder, KeyEvent event) {
        // Swallows the first press of Back or Home, so the splash cannot be left while loading.
        // Repeated key events go to the default handling.
        if ((keyCoder == KeyEvent.KEYCODE_BACK || keyCoder == KeyEvent.KEYCODE_HOME)
                && event.getRepeatCount() == 0) {
            return true;
        }
        return super.onKeyDown(keyCoder, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
