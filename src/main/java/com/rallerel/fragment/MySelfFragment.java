/*
 * Shows a settings screen whose rows open help, about and server-data screens or start an app
 * version check. The check runs on a background thread through DataManager and returns a JSON
 * string to MyHandler as a GET_LAST_VERSION message; if its version exceeds ConfigData.VERSION, a
 * dialog offers the download. Accepting stores a VersionInfo and posts DOWNLOAD_MANAGER, which
 * leads to packageUpdate: it either offers to install a same-version apk already on disk or starts
 * a download. The download listener reports start, progress, success and failure back through
 * myHandler, and versionInfo is shared state that must be set before those messages arrive.
 */
package com.rallerel.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ab.http.AbFileHttpResponseListener;
import com.common.uiview.AboutActivity;
import com.common.uiview.MainFragment;
import com.common.uiview.ShowDataFromFWQActivity;
import com.rallerel.callback.SoftCallback;
import com.rallerel.download.DownloadUtil;
import com.rallerel.download.VersionInfo;
import com.rallerel.help.HelpActivity;
import com.rallerel.longer.database.MyDataBase;
import com.rallerel.longer.wifidevs.en.R;
import com.rallerel.tools.ConfigData;
import com.rallerel.tools.DataManager;
import com.rallerel.tools.Tools;
import com.zf.iosdialog.widget.MyAlertDialog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class MySelfFragment extends Fragment implements OnClickListener {
	private View view = null ;
	private TextView bangdingTxt = null ;
	private static final int DOWNLOAD_MANAGER = 12;
	private static final int UPDATE_CATEGORY_PACKAGE = 0;
	private Handler myHandler ;
	
	private VersionInfo versionInfo;
	private static final int DOWN_DIALOG_SHOW = 18;
	private static final int DOWN_ERROR = 23;
	private static final int DOWN_PROGRESS = 22;
	private static final int DOWN_SUCCESS = 21;
	
	
	private ProgressDialog downDialog;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated with a null parent, so the root's layout parameters from XML are
		// not applied against the container.
		view = LayoutInflater.from(getActivity()).inflate(R.layout.act_setting_main,null);
		// Created without a Looper argument, the handler binds to the thread running onCreateView,
		// so background posts are handled on that thread.
		myHandler = new MyHandler();
		initMySettingView();
		return view;
	}
	
	private void initMySettingView(){
		
		// The one ProgressDialog reused for every download; it must exist before any download
		// message reaches the handler.
		downDialog = new ProgressDialog(getActivity());
		view.findViewById(R.id.helplay).setOnClickListener(this);
		view.findViewById(R.id.aboutlay).setOnClickListener(this);
		view.findViewById(R.id.uploadtxt).setOnClickListener(this);
		view.findViewById(R.id.dlchakan).setOnClickListener(this);
	
		
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.helplay:
			Intent i = new Intent(getActivity(),HelpActivity.class);
			startActivity(i);
			break;
		case R.id.uploadtxt:
			// The progress indicator shown here is hidden later by the GET_LAST_VERSION branch of
			// the handler.
			Tools.setProgressVisible(getActivity(), getString(R.string.bc278));
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					DataManager.getInstance().getLastVersion4Web(ConfigData.PAGE_NAME,ConfigData.IS_APP,myHandler,
							new SoftCallback());
					
				}
			}).start();
			
			break;
		case R.id.dlchakan:
			Intent intent = new Intent(getActivity(),ShowDataFromFWQActivity.class);
			startActivity(intent);
			break;
		case R.id.aboutlay:
			intent = new Intent(getActivity(),AboutActivity.class);
			startActivity(intent);
			break;
		}
		
	}
	/**
	 * Receives every result from worker threads and the download listener and picks the UI
	 * reaction by msg.what.
	 */
	class MyHandler extends Handler{
		public void handleMessage(Message msg){
			String str = null ;
			switch(msg.what){

			case MainFragment.LOAD_DATA_STATE:
				Tools.setProgressGoneWithStr(getString(R.string.bc281), getActivity());
				break;
			case MainFragment.RESET_DATA_BASE:
				Tools.setProgressGoneWithStr(getString(R.string.bc280), getActivity());
				break;
			case DOWNLOAD_MANAGER:
				// Only package-category updates proceed, and only when the stored version code is
				// still newer, e.g. vCode 5 against VERSION 4 calls packageUpdate.
				if(versionInfo.getCategory() == UPDATE_CATEGORY_PACKAGE){
					if(versionInfo.getvCode() > ConfigData.VERSION){
						packageUpdate();
						
					}
				}
				break;
			case DOWN_PROGRESS:
				// arg1 carries the total size and arg2 the bytes written, as set in onProgress;
				// e.g. total 2000 and written 500 shows a quarter-filled bar.
				downDialog.setMax(msg.arg1);
				downDialog.setProgress(msg.arg2);
				break;
			case DOWN_ERROR:
				dismissDialog();
				// The failure dialog is not cancelable, and its only button ends the whole process
				// with System.exit(0).
				DownloadUtil.showDialog(getActivity(), getString(R.string.bc37),
						getString(R.string.bc38), getString(R.string.bc162),
						false, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which)
							{
								System.exit(0);
							}
						});
				break;
			case DOWN_DIALOG_SHOW:
					
				// Any showing instance is hidden before the same dialog is restyled as a
				// horizontal bar and shown again.
				downDialog.dismiss();
				downDialog.setTitle(getString(R.string.bc194));
				downDialog.setIcon(com.ai.android.picker.R.drawable.ic_launcher);
				downDialog.setProgressStyle(
				ProgressDialog.STYLE_HORIZONTAL);
				downDialog.setMessage(getString(R.string.bc36));
				downDialog.setCancelable(false);	
				downDialog.show();
				
				break;
			case DOWN_SUCCESS:
				// The File placed in msg.obj by onDownListener.onSuccess.
				File file = (File) msg.obj;
				if(versionInfo.getCategory() == UPDATE_CATEGORY_PACKAGE){
					DownloadUtil.disMissDialog();
					dismissDialog();
					install(file);
				}
				break;
			case 1000:
				// Reloads the local database on a worker thread; getDataBase then posts
				// LOAD_DATA_STATE to hide the progress indicator.
				getDataBase();
				break;
				
			case 1001:
				Tools.setProgressGoneWithStr(getString(R.string.bc282), getActivity());
				break;
			case SoftCallback.GET_LAST_VERSION:
				try {
				str = (String)msg.obj;
				if(!Tools.isNull(str)){
					JSONObject jsonobj = new JSONObject(str);
					// The "version" field is read as a string and parsed to an int before
					// comparing with ConfigData.VERSION.
					int version = Integer.parseInt(jsonobj.getString("version"));
					final String url = jsonobj.getString("download");
					final String apkName = url.substring(url.lastIndexOf("/")+1);
					if(version > ConfigData.VERSION){
						// Only this branch hides the indicator silently; the other branches hide
						// it with a message.
						Tools.setProgressGone();
						new MyAlertDialog(getActivity()).builder()
						.setTitle(getString(R.string.bc41))
						.setMsg(getString(R.string.bc283))
						.setCancelable(false)
						.setNegativeButton(getString(R.string.bc44), new OnClickListener() {
							
							@Override
							public void onClick(View v) {	
								
							}
						}).
						setPositiveButton(getString(R.string.bc43), new OnClickListener() {
							@Override
							public void onClick(View v) {
								downLoadManager(url,apkName,version);
								
							}
						}).show();
						
					}else{
						Tools.setProgressGoneWithStr(getString(R.string.bc284), getActivity());
					}
				}else{
					Tools.setProgressGoneWithStr(getString(R.string.bc239), getActivity());
				}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case SoftCallback.UPLOAD_FILE:
				str = (String) msg.obj;
				// Three outcomes: an empty result from Tools.isNull and a one-character string
				// each show their own message; otherwise the text is parsed, e.g. "-1" (two
				// characters) reaches case -1, and other numbers show nothing.
				if(Tools.isNull(str)){
					Tools.setProgressGoneWithStr(getActivity().getString(R.string.bc165), getActivity());
					return ;
				}
				if(str.length() == 1){
					Tools.setProgressGoneWithStr(getActivity().getString(R.string.bc166), getActivity());
					return ;
				}
				int type = Integer.parseInt(str);
				switch(type){
				case -1:
					Tools.setProgressGoneWithStr(getActivity().getString(R.string.bc167), getActivity());
					break;
				}
				
				
				
			
			
			}
		}
	}
	/**
	 * Asks for confirmation, then downloads the file named after ConfigData.userName plus ".data"
	 * on a worker thread, with the result reported through myHandler.
	 */
	private void downloadDataBase() {
	
		new MyAlertDialog(getActivity()).builder()
		.setTitle(getString(R.string.bc273))
		.setMsg(getString(R.string.bc279))
		.setCancelable(false)
		.setNegativeButton(getString(R.string.bc44), new OnClickListener() {
			
			@Override
			public void onClick(View v) {				
			}
		}).
		setPositiveButton(getString(R.string.bc43), new OnClickListener() {
			@Override
			public void onClick(View v) {	
				Tools.setProgressVisible(getActivity(), getString(R.string.bc176));
				new Thread(new Runnable() {
					@Override
					public void run() {
						Tools.downLoadFile4Web(ConfigData.userName+".data",myHandler);
					}
				}).start();
			}
		}).show();
	}
	/**
	 * The cache is cleared before devices and rooms are read back, so the reload starts from an
	 * empty state.
	 */
	private void clearAndGetDataBase(){
		MyDataBase.getInstance(ConfigData.userName).clear();
		MyDataBase.getInstance(ConfigData.userName).getMyDeviceiInfo4DB();
		MyDataBase.getInstance(ConfigData.userName).getMyRoomInfo4DB();
	}
	/**
	 * The database work stays off the handler's thread, and the completion message lets the
	 * handler hide the progress indicator.
	 */
	private void getDataBase(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				clearAndGetDataBase();
				Message msg = new Message();
				msg.what = MainFragment.LOAD_DATA_STATE;
				myHandler.sendMessage(msg);
			}
		}).start();
	}
	/**
	 * Runs on the caller's thread, then posts RESET_DATA_BASE for the handler to show its message.
	 */
	private void getResetDataBase(){
		clearAndGetDataBase();
		Message msg = new Message();
		msg.what = MainFragment.RESET_DATA_BASE;
		myHandler.sendMessage(msg);
	}
	private void downLoadManager(String urlStr , String apkName ,int vCode ){
		// versionInfo is assigned before DOWNLOAD_MANAGER is posted because the handler reads it
		// when the message arrives.
		versionInfo = new VersionInfo(urlStr,getString(R.string.bc40),apkName ,1,0,vCode);
		Message m = new Message();
		m.what = DOWNLOAD_MANAGER;
		myHandler.sendMessage(m);
	}
	
	private void packageUpdate(){
		boolean cancelable = true;
		// The target path is the configuration directory plus the last URL segment, the same name
		// computed as apkName in the version check.
		File file = new File(DownloadUtil.getConfigurationPath(getActivity()),versionInfo.getUrl().substring(versionInfo.getUrl().lastIndexOf("/")+1));
		// A result of 0 is treated as no usable apk on disk, which forces a fresh download below.
		int apkVersion = DownloadUtil.apkVersion(getActivity(), file);
		// A mandatory update makes the dialog non-cancelable and swaps the label of its second
		// button.
		if (versionInfo.getIsMustDownLoad()==1) {
			cancelable = false;
		}
		// An already downloaded apk of the same version is offered for install instead of downloading again
		if (apkVersion != 0 && apkVersion == versionInfo.getvCode()) {
			DownloadUtil.showDialog(getActivity(),
					getString(R.string.bc243),
					getString(R.string.bc242), 
					getString(R.string.bc244),
					cancelable?getString(R.string.bc43):getString(R.string.bc44),
							cancelable,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface dialog, int which) {
							install(file);
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface dialog, int which) {
							dismissDialog();
						}
					});
		}else {
			// The listener gets the same target file, so a later run finds it through the version
			// check above.
			DownloadUtil.download(versionInfo , new onDownListener(file) , getActivity());
		}
	}
	
	
	/**
	 * Converts download callbacks into handler messages so dialog updates happen on the handler's
	 * thread rather than in the callbacks.
	 */
	private class onDownListener extends AbFileHttpResponseListener{
		
		
		public onDownListener(File file) {
			super(file);
		}
		public void onStart() {
			super.onStart();
			myHandler.sendEmptyMessage(DOWN_DIALOG_SHOW);
		};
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
			msg.arg1 = totalSize;
			msg.arg2 = bytesWritten;
			myHandler.sendMessage(msg);
		}

		@Override
		public void onFailure(int statusCode, String content, Throwable error) {			
			super.onFailure(statusCode, content, error);
			myHandler.sendEmptyMessage(DOWN_ERROR);
		}
	}
	
	public void install(File file) {
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        // Uses request code UPDATE_CATEGORY_PACKAGE (0); onActivityResult below only delegates to
        // the superclass.
        startActivityForResult(install, UPDATE_CATEGORY_PACKAGE);
    }
	private void dismissDialog(){
		// The check keeps dismissal harmless if a failure or success message arrives before the
		// dialog has been created.
		if (downDialog!=null) {
			downDialog.dismiss();
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {	
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
}
