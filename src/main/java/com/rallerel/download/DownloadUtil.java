/*
 * Static helpers that fetch a file through AbHttpUtil, pick and create a working directory, keep
 * int values in one shared-preferences file, show alert dialogs, read an APK archive's version
 * code and extract a zip archive. unZip writes into the res folder under the directory returned by
 * getConfigurationPath. Both showDialog variants and disMissDialog share the static dialog field.
 * Each new dialog dismisses the one shown before it.
 */
package com.rallerel.download;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.ab.http.AbFileHttpResponseListener;
import com.ab.http.AbHttpUtil;
import com.ai.android.picker.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DownloadUtil {
	
	
	//存放数据库
	public static SQLiteDatabase db;
	
	//保存配置文件及版本信息
	public final static String PREFERENCES = "smartDeviceApp";
	public final static String FILE_NAME = "LongerSmartDevice";
	public final static String RES_KEY = "resVersion";
	/**
	 * Holds the most recently created dialog; disMissDialog leaves it set after dismissing.
	 */
	private static AlertDialog dialog = null;
	
	//下载文件到手机中
	public static void download(VersionInfo versionInfo,AbFileHttpResponseListener abFileHttpResponseListener,Context conetext){
		//超时时间
		int timeout = 5000;

	    // The request carries no parameters, and the listener receives the response and its
	    // outcome.
	    AbHttpUtil abHttpUtil = AbHttpUtil.getInstance(conetext);      
	    abHttpUtil.setTimeout(timeout);
	    //下载文件
	    abHttpUtil.get(versionInfo.getUrl(), null, abFileHttpResponseListener);
	}
	
	//获取配置目录路径，不存在则创建
	public static String getConfigurationPath(Context context){  
	    File parent = new File(Environment.getExternalStorageDirectory(),FILE_NAME);
	    // Falls back to the app-private directory whenever external storage is not mounted,
	    // including read-only.
	    if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
	    	parent = context.getDir(FILE_NAME, Context.MODE_PRIVATE);
	    }
	    
	    if(!parent.exists()){
	    	// mkdir creates only the last path level, and its result is not checked.
	    	parent.mkdir();
	    }
	    return parent.getAbsolutePath();
	}
	
	public static void preferencesPut(String key,int value,Context context) {
		SharedPreferences preferences=context.getSharedPreferences(PREFERENCES, 0);
		SharedPreferences.Editor edit = preferences.edit();
		edit.putInt(key, value);
		edit.commit();
	}

	public static int preferencesGetInt(String key,Context context) {
		SharedPreferences preferences=context.getSharedPreferences(PREFERENCES, 0);
		// Returns 0 when the key has never been stored, so callers cannot tell 0 from absent.
		return preferences.getInt(key, 0);

	}
	
	
	/***********************************消息对话框***************************************/
	//包含一个取消按钮一个确定按钮
	public static void showDialog(Context context,String title,String message,String negative,String positive,boolean cancelable,DialogInterface.OnClickListener nega_listener ,DialogInterface.OnClickListener listener){
		// Closes any earlier dialog first, so opening a new one replaces it rather than stacking.
		disMissDialog();
		AlertDialog.Builder	builder	= new AlertDialog.Builder(context);
		//设置对话框显示的内容
		builder.setMessage(message);
		//设置对话框的标题
		builder.setTitle(title);
		//设置对话框的图标
		builder.setIcon(R.drawable.ic_launcher);
		//设置对话框是否可取消
		builder.setCancelable(cancelable);
		
		//确定
		builder.setPositiveButton(positive, listener);
		//取消
		builder.setNegativeButton(negative, nega_listener);
		//生成对话框
		dialog	= builder.create();
		//显示对话框
		dialog.show();
	}
	
	//只有一个确定按钮
	public static void showDialog(Context context,String title,String message,String positive,boolean cancelable,DialogInterface.OnClickListener listener){
		// Closes any earlier dialog first, as the two-button variant does.
		disMissDialog();
		AlertDialog.Builder	builder	= new AlertDialog.Builder(context);
		//设置对话框显示的内容
		builder.setMessage(message);
		//设置对话框的标题
		builder.setTitle(title);
		//设置对话框的图标
		builder.setIcon(R.drawable.ic_launcher);
		//设置对话框是否可取消
		builder.setCancelable(cancelable);
		
		//确定
		builder.setPositiveButton(positive, listener);
		
		//生成对话框
		dialog	= builder.create();
		//显示对话框
		dialog.show();
	}
	
	public static void disMissDialog(){
		if (dialog!=null) {
		dialog.dismiss();
		}
	}
	
	//获取下载程序的版本号
	 public static int apkVersion(Context context,File file){	     	
		 // Returns 0 when the file is missing or cannot be parsed as a package archive.
		 if (file.exists()) {
			 PackageManager pm = context.getPackageManager();   
			 PackageInfo packageInfo =pm.getPackageArchiveInfo(file.getAbsolutePath(),    
					PackageManager.GET_ACTIVITIES);
			 if (packageInfo!=null) {
				 return packageInfo.versionCode;
			}
		}
		 
       	 return 0;
     }
	 
	 public static boolean unZip(File unZipfile,Context context){
		String configPath = getConfigurationPath(context);
		boolean result=false;
		File file2=new File(configPath+"/res");
		int BUFFER = 1024;
		 // 定义输出流对象
	    OutputStream output = null;
	    File path=null;
	    
	    try {
	      // Any IOException here or inside the loop is caught below, making the method return
	      // false.
	      ZipInputStream zipInput = new ZipInputStream(new BufferedInputStream(new FileInputStream(unZipfile)));
	      ZipEntry entry = null;
	      byte data[] = new byte[BUFFER];// 缓冲区
	      // The trailing separator keeps a sibling such as "res2" from passing the prefix test for
	      // "res".
	      String basePath = file2.getCanonicalPath() + File.separator;
	      
	      while ((entry = zipInput.getNextEntry()) != null) {
	        path=new File(file2, entry.getName());
	        // For example, entry "../x" resolves to configPath/x/, which lacks the configPath/res/
	        // prefix. The method then throws, and the catch makes it return false. Entries
	        // extracted before that point stay on disk.
	        if (!(path.getCanonicalPath() + File.separator).startsWith(basePath)) {
	          zipInput.close();
	          throw new IOException("Zip entry outside target directory: " + entry.getName());
	        }
	        
	        if (entry.isDirectory()) {// 文件夹
	          path.mkdirs();
	        } else {// 文件
	          File parent=path.getParentFile();//文件夹
	          // Parent folders are created here because archives may omit explicit directory
	          // entries.
	          if(!parent.exists()){
	        	  parent.mkdirs();
	          }
	          output = new FileOutputStream(path);// 获取文件输出流
	          int count=0;
	          // read returns -1 at the end of the current entry, ending the copy loop for that
	          // entry.
	          while((count=zipInput.read(data))>0){
	        	  output.write(data, 0, count);
	          }
	          output.close();
	        }
	        zipInput.closeEntry();
	      }
	      zipInput.close();
	      // Reached only after every entry has been written without an exception.
	      result=true;
	    } catch (IOException e) {
	      e.printStackTrace();
	    }
	    
		return result;
	}

}
